package unnamed;

import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** Displays a document in HTML, plain text or Rich Text Format (RTF). */
public final class DocumentViewer extends DialogWindow
		implements KeyListener, MouseListener, Printable, HyperlinkListener
{
	// constants
	// ************************************************************************

	/** The <tt>ComponentRegistry</tt> managing the menu commands. */
	private final static ComponentRegistry menuPictureCache = new ComponentRegistry();
	/** The <tt>ComponentRegistry</tt> managing the toolbar commands. */
	private final static ComponentRegistry toolPictureCache = new ComponentRegistry();


	// fields
	// ************************************************************************

	/** The editor being used. The only case this object is allowed to be the
	 * <code>null</code> reference is after cleaning up the resources being
	 * used. */
	private JEditorPane editor;
	/** The scroll pane wrapped around this object's
	 * <code>{@link #editor}</code>. */
	private JScrollPane scrollPane;
	/** A ring of pages that have been loaded, used for going back and
	 * forward. Is <code>null</code> if not used. */
	private URL[] history = null;
	/** The index of the current page in <code>history</code>. */
	private int historyIndex = 0;


	// methods
	// ************************************************************************

	/** Creates a new viewer for a specific document path. Files ending in
	 * <code>txt</code> or <code>rtf</code> are shown as plain text or RTF,
	 * all others as HTML.
	 * @throws IOException the file could not be loaded, or is empty */
	public DocumentViewer(String fileName, AppWindow parent) throws IOException
	{
		super(StringUtils.toStringOrEmpty(fileName), true, parent);

		// A dot at index 0, as in ".txt", gives no format, so such a name opens as HTML. The
		// extension is lower-cased so that "TXT" matches too.
		int dotIndex = fileName == null ? -1 : fileName.lastIndexOf('.');
		String format = dotIndex > 0
		    ? fileName.substring(dotIndex + 1).toLowerCase(StringUtils.getLocale())
		    : "";

		byte[] content = StringUtils.readFileBytes(fileName);

		// A missing or empty file aborts construction rather than showing a blank viewer.
		if ((content == null) || (content.length == 0))
			throw new IOException(Resources.getStringOrDefault("DlFileE01", fileName));

		// The bytes are decoded with the platform default charset.
		String temp = new String(content);

		if ("txt".equals(format))
		{
			editor = new JEditorPane("text/plain", temp);
		}
		else if ("rtf".equals(format))
		{
			editor = new JEditorPane("text/rtf", temp);
		}
		else
		{
			// extract the title text if available
			int startIndex = temp.indexOf("<TITLE>");
			// The tag search is case-sensitive, so a lower-case title tag is not found and the
			// file name stays the title. 7 is the length of "<TITLE>".
			int endIndex = temp.indexOf("</TITLE>");

			super.setTitle(
			    ((startIndex == -1) || (endIndex == -1)) ?
			    super.getTitle3() :
			    temp.substring(startIndex + 7, endIndex));
			// Only HTML documents get a history. For text and RTF it stays null, so back and
			// forward never enable and no links are followed.
			history = new URL[15];
			history[0] = new URL("file:" + fileName);
			// Loading through the URL lets the editor resolve relative links against the file's
			// location.
			editor = new JEditorPane(history[0]);
			editor.addHyperlinkListener(this);
		}

		editor.setEditable(false);
		editor.addKeyListener(this);
		editor.addMouseListener(this);
		scrollPane = new JScrollPane(editor);
		scrollPane.addKeyListener(this);
		super.setComponentText(scrollPane, "Center");
	}

	/** <p>Handles a command code. The following codes are supported, all
	 * others are passed on: </p>
	 * <ul>
	 * <li>
	 * <code>M2FullS00</code> full screen mode
	 * </li>
	 * <li>
	 * <code>M2Back00</code> previous page
	 * </li>
	 * <li>
	 * <code>M2Forwa00</code> next page
	 * </li>
	 * </ul> */
	public final void handleUnknownCommand(String orderCode)
	{
		if ("M2FullS00".equals(orderCode))
		{
			super.refreshContent();
		}
		else if ("M2Back00".equals(orderCode))
		{
			// Adding the length before the modulo keeps the index non-negative. Example: from
			// index 0, the previous slot of 15 is 14.
			if ((history != null)
			    && (history[(history.length + historyIndex - 1) % history.length] != null))
			{
				historyIndex
				    = (history.length + historyIndex - 1) % history.length;
				loadPage(history[historyIndex]);
			}
		}
		else if ("M2Forwa00".equals(orderCode))
		{
			if ((history != null)
			    && (history[(historyIndex + 1) % history.length] != null))
			{
				// From index 14, the next slot is 0.
				historyIndex = (historyIndex + 1) % history.length;
				loadPage(history[historyIndex]);
			}
		}
		else
		{
			super.handleUnknownCommand(orderCode);
		}
	}

	/** Frees all the resources taken by this object. */
	public final void release()
	{
		// The superclass is released first. The fields are then nulled, and the null checks in the
		// handlers below rely on that.
		super.release();

		if (scrollPane != null)
		{
			scrollPane.removeKeyListener(this);
			scrollPane = null;
		}

		if (editor != null)
		{
			editor.removeKeyListener(this);
			editor.removeMouseListener(this);
			editor.removeHyperlinkListener(this);
			editor = null;
		}
	}

	/** Retrieves the type code of this window. */
	public final byte getTypeCode()
	{
		return 3;
	}

	/** The position of a child to retrieve is of no importance to this
	 * implementation. This returns a menu component. */
	public final ComponentNode getChild(int orderNo)
	{
		ComponentNode result =
		    XmlDialogs.loadFromPath("kern/resources/menus/mnuPicture.xml");

		// The registries are static, so all viewers share them. Each call drops what was
		// registered before and keeps only the menu just loaded, which onStop then enables or
		// disables.
		menuPictureCache.clear();
		menuPictureCache.register(result);

		return result;
	}

	/** Retrieves the state of this window, which is always 1. */
	public final int getState()
	{
		return 1;
	}

	/** This returns a toolbar component. */
	public final ComponentNode getParentNode()
	{
		ComponentNode result =
		    XmlDialogs.loadFromPath("kern/resources/menus/toolPicture.xml");

		toolPictureCache.clear();
		toolPictureCache.register(result);
		return result;
	}

	/** Updates menu and toolbar item activations. */
	public final void onStop()
	{
		// This uses the same ring arithmetic as handleUnknownCommand. Without a history, both
		// commands stay disabled.
		boolean backward =
		    (history != null)
		    && (history[(history.length + historyIndex - 1) % history.length] != null);
		boolean forward =
		    (history != null)
		    && (history[(historyIndex + 1) % history.length] != null);

		menuPictureCache.setEnabled2("M2Back00", backward);
		menuPictureCache.setEnabled2("M2Forwa00", forward);
		toolPictureCache.setEnabled2("M2Back00", backward);
		toolPictureCache.setEnabled2("M2Forwa00", forward);
	}

	/** Rebuilds the window, adding the scroll pane again. */
	public final void recreateWindow()
	{
		super.recreateWindow();

		// After release the scroll pane is null and is not added again.
		if (scrollPane != null)
			super.setComponentText(scrollPane, "Center");

		super.packWindow();
	}

	/** Fired to handle a hyperlink event. */
	public final void hyperlinkUpdate(HyperlinkEvent event)
	{
		if ((history != null)
		    && (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
		    && (event.getURL() != null))
		{
			// Only activated links count, not hovering. The index advances first, then the slot
			// after it is cleared. That empty slot disables forward and limits back, so at most 14
			// pages, including the current one, stay reachable. Example: at index 3, a link stores
			// its URL at 4 and clears 5.
			historyIndex = (historyIndex + 1) % history.length;
			history[(historyIndex + 1) % history.length] = null;
			history[historyIndex] = event.getURL();
			loadPage(history[historyIndex]);
		}
	}

	/** Fired if a key is pressed. */
	public final void keyPressed(KeyEvent event)
	{
	}

	/** Fired if a key is released. The arrow keys scroll the document by a
	 * block. */
	public final void keyReleased(KeyEvent event)
	{
		if (event != null)
		{
			if (scrollPane != null)
			{
				// scrolling down or up
				if (((event.getKeyCode() == KeyEvent.VK_DOWN)
				    || (event.getKeyCode() == KeyEvent.VK_UP))
				    && scrollPane.getVerticalScrollBar().isVisible())
				{
					// Math.min keeps the new value at or below the maximum. When moving up, the
					// scroll bar itself clamps a value below its minimum. Consuming the event
					// stops further handling of the key.
					scrollPane.getVerticalScrollBar().setValue(
					    Math.min(scrollPane.getVerticalScrollBar().getValue()
					    + scrollPane.getVerticalScrollBar().getBlockIncrement()
					        * (event.getKeyCode() == KeyEvent.VK_DOWN ? 1 : -1),
					            scrollPane.getVerticalScrollBar().getMaximum()));
					event.consume();
				}
				else if (((event.getKeyCode() == KeyEvent.VK_RIGHT)
				    || (event.getKeyCode() == KeyEvent.VK_LEFT))
				    && scrollPane.getHorizontalScrollBar().isVisible())
				{
					scrollPane.getHorizontalScrollBar().setValue(
					    Math.min(scrollPane.getHorizontalScrollBar().getValue()
					    + scrollPane.getHorizontalScrollBar().getBlockIncrement()
					       * (event.getKeyCode() == KeyEvent.VK_RIGHT ? 1 : -1),
					           scrollPane.getHorizontalScrollBar().getMaximum()));
					event.consume();
				}
			}
		}
	}

	/** Fired if a key is typed. */
	public final void keyTyped(KeyEvent event)
	{
	}

	/** Fired on a mouse button click. */
	public final void mouseClicked(MouseEvent event)
	{
	}

	/** Fired if the mouse enters the editor. */
	public final void mouseEntered(MouseEvent event)
	{
	}

	/** Fired if the mouse leaves the editor. */
	public final void mouseExited(MouseEvent event)
	{
	}

	/** Fired on a mouse button being pressed. The right mouse button triggers
	 * a popup menu. */
	public final void mousePressed(MouseEvent event)
	{
		if ((event != null) && (editor != null))
		{
			// The equality test means the popup opens only for the right button with no modifier
			// key held.
			if (event.getModifiers() == MouseEvent.BUTTON3_MASK)
			{
				// A freshly loaded menu is trimmed here, so removing back or forward does not
				// touch the menu held by menuPictureCache.
				ComponentNode menu = XmlDialogs.loadFromPath("kern/resources/menus/mnuPicture.xml");

				if ((history == null)
				    || (history[(history.length + historyIndex - 1)
				    % history.length] == null))
				{
					menu.removeChild("M2Back00");
				}

				if ((history == null)
				    || (history[(historyIndex + 1) % history.length] == null))
				{
					menu.removeChild("M2Forwa00");
				}

				menu.placeAt(editor, event.getX(), event.getY());
			}
		}
	}

	/** Fired on a mouse button being released. */
	public final void mouseReleased(MouseEvent event)
	{
	}

	/** Prints the editor on page zero. For any other page index,
	 * <code>Printable.NO_SUCH_PAGE</code> is returned. */
	public final int print(Graphics g, PageFormat format, int pageIndex)
	{
		// The printing system asks for pages until NO_SUCH_PAGE, so the editor prints as a single
		// page. After release, page 0 still reports PAGE_EXISTS but nothing is drawn.
		if ((pageIndex == 0) && (editor != null))
			editor.print(g);

		return pageIndex == 0 ? Printable.PAGE_EXISTS : Printable.NO_SUCH_PAGE;
	}

	/** Loads a page into the editor and takes its title; errors are shown in
	 * a dialog. */
	private void loadPage(URL source)
	{
		try
		{
			// The content is read here only to check that it is not empty and to take the title.
			// setPage then loads the URL again for display.
			byte[] content = StringUtils.readAllBytes(source.openStream(), source.getFile(), true);

			if (content.length == 0)
				throw new IOException(Resources.getStringOrDefault("DlFileE01", source.toString()));

			String temp = new String(content);

			// extract the title text if available
			int startIndex = temp.indexOf("<TITLE>");
			int endIndex = temp.indexOf("</TITLE>");

			// Without both title tags, the URL's file part becomes the title.
			super.setTitle(
			    ((startIndex == -1) || (endIndex == -1)) ?
			    source.getFile() :
			    temp.substring(startIndex + 7, endIndex));
			editor.setPage(source);
			// Back and forward enablement is refreshed only after a successful load.
			onStop();
		}
		catch (IOException ioe)
		{
			XmlDialogs.showError(host.getProject(), "DtError00", ioe.getMessage());
		}
	}

	/** Retrieves the scroll pane of this viewer. */
	protected final Object getContent()
	{
		return scrollPane;
	}

	/** Passes the call on and gives the focus to the scroll pane. */
	public final void onDataChanged(Object source)
	{
		super.onDataChanged(source);

		// The scroll pane carries this key listener, so giving it focus lets the arrow keys reach
		// keyReleased.
		if (scrollPane != null)
			scrollPane.requestFocus();
	}
}
