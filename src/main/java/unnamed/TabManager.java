/*
 * Shows each document window's frame as a tab in a JTabbedPane whose tabs sit at the bottom.
 * Splitting, fitting, view modes and refresh do nothing here. The updating flag silences
 * stateChanged while tabs are added or removed, and one explicit call afterwards tells the owner
 * about the new selection and recolors the selected tab. addComponent registers this as a key
 * listener on whole component trees, which gives Ctrl+PageUp/PageDown tab cycling. A right-click
 * on a closable tab opens a popup menu.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.TabbedPaneUI;

public final class TabManager implements WindowManager, KeyListener, MouseListener, ChangeListener
{


	private DialogWindow selectedPage;

	private Component lastKeyComponent;

	private JTabbedPane tabbedPane;

	private boolean updating;

	private AppWindow owner;

	private CachedColor selectedTabHighlight;

	public TabManager(AppWindow appWindow)
	{
		super();
		selectedPage = null;
		lastKeyComponent = null;

		// The CachedColor is placed in UIManager only while the pane is built, so this pane's UI
		// picks it up. The previous value is then put back so other tabbed panes are unaffected.
		// stateChanged later changes the color through setRgbValue.
		Color tmp1 = UIManager.getColor("TabbedPane.selected");
		// If the look and feel defines no selected color, a default pane's background is used.
		selectedTabHighlight = new CachedColor(tmp1 == null ? new JTabbedPane().getBackground() : tmp1);
		UIManager.put("TabbedPane.selected", selectedTabHighlight);
		tabbedPane = new JTabbedPane(JTabbedPane.BOTTOM);
		UIManager.put("TabbedPane.selected", tmp1);

		tabbedPane.setBorder(null);
		tabbedPane.addChangeListener(this);
		tabbedPane.addMouseListener(this);

		owner = appWindow;
		updating = false;
	}

	public final void closeAll()
	{
		selectedPage = null;

		if (tabbedPane != null)
		{
			tabbedPane.removeAll();
			tabbedPane = null;
		}
		owner = null;
		selectedTabHighlight = null;
	}

	public final void showDocument(DialogWindow d, boolean showInternalFrame,
			boolean makeAllInvisible, boolean useAntiDeadlockTimer,
			JSplitPane splitView, DialogWindow dToSplit, MainMenuBase centralController)
	{
		Component c;
		InternalFrame internalFrame;
		if (
			(internalFrame = d == null ? null : d.window)
			instanceof Component)
		{
			// Adding and selecting a tab fire change events. The flag suppresses them until the
			// tab is complete, and then stateChanged runs once.
			updating = true;
			tabbedPane.add(d.getDisplayTitle(), c = (Component)internalFrame);

			if (d.getBackgroundColor() != null)
			{
				tabbedPane.setBackgroundAt(tabbedPane.getTabCount() - 1, d.getBackgroundColor());
			}

			tabbedPane.setToolTipTextAt(tabbedPane.getTabCount() - 1, d.getTitle3());
			tabbedPane.setSelectedComponent(c);
			updating = false;
			stateChanged(null);
			d.onDataChanged((Object)c);
		}
	}

	public final InternalFrame openDocument(String windowName, boolean isMaximized, DialogWindow d)
	{
		return new TabFrame(windowName, isMaximized, d, this, owner);
	}

	public final void fitIntoView(DialogWindow d)
	{
		// n/a
	}

	public final boolean isOpen(DialogWindow d)
	{
		boolean ret = false;
		InternalFrame internalFrame;
		if (
			(internalFrame = d == null ? null : d.window)
			instanceof Component
			&&
			tabbedPane.indexOfComponent((Component)internalFrame) != -1
		)
		{
			ret = true;
		}
		return ret;
	}

	public final boolean isVisible()
	{
		return false;
	}

	public final DialogWindow[] getDocuments(MainMenuBase filter, int flags)
	{
		int key;
		DialogWindow[] ret;
		// A null filter gives an empty array, and flags of -1 accept every TabFrame without asking
		// the filter.
		if (filter == null || (key = tabbedPane == null ? 0 : tabbedPane.getTabCount()) == 0)
		{
			ret = new DialogWindow[0];
		}
		else
		{
			int n = 0;
			ret = new DialogWindow[key];
			{
				Component c;
				TabFrame frame;
				TabFrame tmpFrame;
				for (int i = 0; i < key; i++)
				{
					if ((c = tabbedPane.getComponentAt(i)) instanceof TabFrame && (
						flags == -1
						||
						filter.acceptsDocument((tmpFrame = (TabFrame)c).dialog, flags)
					))
					{
						ret[n++] = (frame = (TabFrame)c).dialog;
					}
				}
			}

			// The array is trimmed to the accepted count. For example, three tabs with two
			// accepted give a length of 2.
			if (n == 0)
			{
				ret = new DialogWindow[0];
			}
			else if (n != key)
			{
				DialogWindow[] tmp = new DialogWindow[n];
				System.arraycopy(ret, 0, tmp, 0, n);
				ret = tmp;
			}
		}
		return ret;
	}

	public final Component getViewComponent(MainMenuBase d)
	{
		return tabbedPane;
	}

	public final Component getCurrentComponent()
	{
		return tabbedPane.getSelectedComponent();
	}

	public final DialogWindow getActiveDocument()
	{
		DialogWindow ret = null;
		if (tabbedPane.getSelectedComponent() instanceof TabFrame)
		{
			TabFrame frame;
			ret = (frame = (TabFrame)tabbedPane.getSelectedComponent()).dialog;
		}
		return ret;
	}

	public final void removeDocument(DialogWindow d)
	{
		// This does nothing after closeAll, because the pane and owner are null then.
		// owner.onRemoved runs even when the window is not a Component.
		if (
			d != null
			&&
			tabbedPane != null
			&& owner != null
		)
		{
			updating = true;
			{
				InternalFrame tmp;
				if ((tmp = d.window) instanceof Component)
				{
					tabbedPane.remove((Component)tmp);
				}
				owner.onRemoved(d);
			}
			updating = false;
			stateChanged(null);
		}
	}

	public final void setViewMode(MainMenuBase d, int viewMode)
	{
		// n/a
	}

	public final void setCursor3(DialogWindow d, Cursor c)
	{
		InternalFrame internalFrame;
		if (
			(internalFrame = d == null ? null : d.window)
			instanceof TabFrame
		)
		{
			((TabFrame)internalFrame).setCursor(c);
		}
	}

	public final void stateChanged(ChangeEvent e)
	{
		// The owner is first told null, then the new page. The tab highlight takes the page's
		// kind, or 0 when no page is active.
		if (!updating)
		{
			owner.onChanged(null, true);
			selectedPage = getActiveDocument();
			selectedTabHighlight.setRgbValue(
				selectedPage == null ? 0 : selectedPage.getKind()
			);
			owner.onChanged(selectedPage, true);
			if (selectedPage != null)
			{
				selectedPage.onDataChanged(selectedPage.window);
			}
		}
	}

	public final void splitView(DialogWindow d, int splitType, JSplitPane splitView)
	{
		// n/a
	}

	// ...with MouseListener

	public final void mouseClicked(MouseEvent e)
	{
		// ignore
	}

	public final void mouseEntered(MouseEvent e)
	{
		// ignore
	}

	public final void mouseExited(MouseEvent e)
	{
		// ignore
	}

	public final void mousePressed(MouseEvent e)
	{
		TabbedPaneUI tabUI = null;
		// A modifier value of 4 is BUTTON3_MASK alone, meaning a right button press without Shift,
		// Ctrl or Alt.
		if (
			e != null
			&& e.getModifiers() == 4
			&&
			e.getSource() == tabbedPane
		)
		{
			tabUI = tabbedPane.getUI();
		}
		if (tabUI != null)
		{
			int clickedTabIndex;
			TabFrame frame;
			DialogWindow d = (clickedTabIndex = tabUI.tabForCoordinate(tabbedPane, e.getX(), e.getY())) == -1 ? null : (frame = (TabFrame)tabbedPane.getComponentAt(clickedTabIndex)).dialog;
			// The popup is offered only for tabs that allow closing and are not a
			// HotspotImagePanel. tabForCoordinate gives -1 off the tabs.
			if (d != null && d.allowsClose() && !(d instanceof HotspotImagePanel))
			{
				ComponentNode h = XmlDialogs.loadFromPath("kern/resources/menus/popTab.xml");
				h.placeAt(tabbedPane, e.getX(), e.getY());
			}
		}
	}

	public final void mouseReleased(MouseEvent e)
	{
		// ignore
	}

	// ...end of MouseListener

	public final void refresh()
	{
		// n/a
	}

	/**
	 * Recurses into containers, so every descendant present at call time reports keys here.
	 * Components added later are not covered.
	 */
	public final void addComponent(Component c)
	{
		if (c != null)
		{
			c.addKeyListener(this);
			if (c instanceof Container)
			{
				Container container = (Container)c;
				int n = container.getComponentCount();
				for (int i = 0; i < n; i++)
				{
					addComponent(container.getComponent(i));
				}
			}
		}
	}

	public final void removeComponent(Component c)
	{
		if (c != null)
		{
			c.removeKeyListener(this);
			if (c instanceof Container)
			{
				Container container = (Container)c;
				int n = container.getComponentCount();
				for (int i = 0; i < n; i++)
				{
					removeComponent(container.getComponent(i));
				}
			}
		}
	}

	// ...with KeyListener

	public final void keyPressed(KeyEvent e)
	{
		lastKeyComponent = e == null ? null : e.getComponent();
	}

	public final void keyReleased(KeyEvent e)
	{
		// The release must come from the component that saw the press. A JTabbedPane with two or
		// more tabs is left alone, so it keeps its own paging.
		if (
			e != null
			&& !e.isConsumed()
			&& e.isControlDown()
			&& (
				e.getKeyCode() == KeyEvent.VK_PAGE_DOWN
				||
				e.getKeyCode() == KeyEvent.VK_PAGE_UP
			)
			&& lastKeyComponent == e.getComponent()
			&& (
				!(lastKeyComponent instanceof JTabbedPane)
				||
				((JTabbedPane)lastKeyComponent).getTabCount() < 2
			)
		)
		{
			// Adding the tab count before the modulo wraps backward. For example, index 0 of 3
			// tabs with PageUp gives (0-1+3)%3 = 2, the last tab.
			Component newSelected = tabbedPane.getComponentAt(
				(
					tabbedPane.getSelectedIndex()
					+
					(e.getKeyCode() == KeyEvent.VK_PAGE_DOWN ? 1 : -1)
					+
					tabbedPane.getTabCount()
				)
				%
				tabbedPane.getTabCount()
			);
			tabbedPane.setSelectedComponent(newSelected);
			newSelected.requestFocus();
			// Consuming the event keeps other listeners from handling the same key again.
			e.consume();
		}
	}

	public final void keyTyped(KeyEvent e)
	{
		// ignore
	}

	// ...end of KeyListener
}
