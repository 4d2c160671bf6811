/*
 * Hosts document views as internal frames on one image-backed desktop pane and reports their frame
 * events back to the owning AppWindow controller. showDocument adds, sizes and selects a frame and
 * registers this manager as its listener. The internal-frame callbacks then pass activation, close
 * requests, removal and iconifying on to the controller, and closeAll, removeDocument and
 * internalFrameClosed detach the listener again. The suppressActivation flag is shared by
 * showDocument and internalFrameActivated, and is true only while a document is being shown.
 * closeAll nulls the desktop and controller, so it has to be the last call made on the manager.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JInternalFrame;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.plaf.InternalFrameUI;

/**
 * Manages open document handling.
 */
public final class DesktopWindowManager implements WindowManager, ComponentListener, InternalFrameListener
   {
      /**
       * Read once from the "fulldesktop" setting; when true, every shown frame also gets this
       * manager as a component listener, so componentMoved keeps the frame inside the desktop.
       */
      private final boolean fullDesktop;
      /**
       * True only inside showDocument, when the caller asks that the new view not become the
       * active document; internalFrameActivated passes its negation to the controller.
       */
      private boolean suppressActivation;

      private ImageDesktopPane desktop;
      private AppWindow controller;

      public DesktopWindowManager(AppWindow appWindow, TreeListener navTree)
         {
            this.desktop = new ImageDesktopPane();
            this.desktop.setBorder(BorderFactory.createEmptyBorder(3, 2, 3, 3));
            this.desktop.setBackground(Color.white);
            // Key presses on the empty desktop go to the navigation tree listener.
            this.desktop.addKeyListener(navTree);
            this.controller = appWindow;
            this.suppressActivation = false;
            this.fullDesktop = StringUtils.toBoolean(Settings.getProperty("fulldesktop"));
         }

      /**
       * Creates a frame on this desktop for the given widget controller.
       */
      public final InternalFrame openDocument(String xmlName, boolean modeler, DialogWindow fidoForm)
         {
            // The frame receives this manager and the controller, but it is not added to the
            // desktop until showDocument is called.
            return (new DesktopFrame(xmlName, modeler, fidoForm, this, controller));
         }

      public final void closeAll()
         {
            if (desktop != null)
               {
                  // This listener is detached from each frame before removeAll, because desktop
                  // and controller are nulled right after, and later frame events would otherwise
                  // still reach this manager.
                  for (int i=0; i<desktop.getComponentCount(); ++i)
                     {
                        Component c;
                        if ((c = desktop.getComponent(i)) instanceof JInternalFrame)
                           ((JInternalFrame)c).removeInternalFrameListener(this);
                     }
                  desktop.removeAll();
                  desktop = null;
               }

            controller = null;
         }

      public final Component getViewComponent(MainMenuBase fidoApp)
         {
            String splashPath;
            if ((splashPath = fidoApp.getSplashImage()) != null)
               try
                  {
                     // The splash resource is loaded into the desktop pane as its background
                     // image; a failed read is only logged, and the desktop is returned without
                     // the image.
                     desktop.loadImage(StringUtils.readResource(StringUtils.resourcePath(splashPath), splashPath, true), splashPath);
                  }
               catch (IOException ioe)
                  {
                     Logger2.getInstance().logThrowable(ioe, 3);
                  }

            return desktop;
         }

      /**
       * Returns all widget controllers for a specific type of views. The
       * returned array is never <CODE>null</CODE>.
       */
      public final DialogWindow[] getDocuments(MainMenuBase fidoApp, int type)
         {
            // Frames are walked from the last index to the first. A type of -1 accepts every frame
            // without asking fidoApp, and frames whose listener is null are skipped. The result is
            // trimmed to the number found; for example, 5 frames with 3 matches give a new array
            // of 3. It is empty when fidoApp is null or there are no frames.
            JInternalFrame[] frames = desktop.getAllFrames();
            int count = (frames == null ? 0 : frames.length);
            DialogWindow[] forms;
            if (fidoApp != null && count != 0)
               {
                  int size = 0;
                  forms = new DialogWindow[count];

                  for (int i=count-1; i>=0; --i)
                     {
                        JInternalFrame frame;
                        if ((frame = frames[i]) instanceof DesktopFrame)
                           {
                              DesktopFrame f;
                              if (type == -1 || fidoApp.acceptsDocument((f = (DesktopFrame)frame).listener, type))
                                 {
                                    forms[size] = (f = (DesktopFrame)frame).listener;
                                    if (forms[size] != null)
                                       ++size;
                                 }
                           }
                     }

                  if (size == 0)
                     forms = new DialogWindow[0];
                  else if (size != count)
                     {
                        DialogWindow[] all = forms;
                        forms = new DialogWindow[size];
                        System.arraycopy(all, 0, forms, 0, size);
                     }
               }
            else
               forms = new DialogWindow[0];

            return forms;
         }

      public final DialogWindow getActiveDocument()
         {
            DialogWindow fidoForm = null;
            // Returns the listener of the first selected DesktopFrame in component order, or null
            // when none is selected.
            for (int i=0; i<desktop.getComponentCount(); ++i)
               {
                  Component c;
                  if ((c = desktop.getComponent(i)) instanceof DesktopFrame &&
                      ((DesktopFrame)c).isSelected())
                     {
                        fidoForm = ((DesktopFrame)c).listener;
                        break;
                     }
               }

            return fidoForm;
         }

      /**
       * Shows a new view in the main desktop.
       *
       * @param appWindow <CODE>true</CODE> to keep the new view from being set
       * as the active document while it is shown.
       * @param fidoForm the widget controller to associate with the window.
       * @param fitDesktop <CODE>true</CODE> to maximize the new frame.
       * @param begin <CODE>true</CODE> to fit the new frame to the desktop,
       * unless it is an image view.
       * @param hSplitBar the JSplitPane to move in order to accomodate the new
       * window or <CODE>null</CODE>.
       * @param currentFrame a frame, whose offset will be used to shift the new
       * window, to avoid overlapping.
       * @param menuApp the MainMenuBase associated with the new window.
       */
      public final void showDocument(DialogWindow fidoForm, boolean appWindow, boolean fitDesktop, boolean begin,
            JSplitPane hSplitBar, DialogWindow currentFrame, MainMenuBase menuApp)
         {
            // When a split pane is given and the desktop is narrower than the frame's preferred
            // width, the divider is moved first, and w becomes the desktop width that results.
            DesktopFrame f = (DesktopFrame)fidoForm.window;
            int w = desktop.getWidth();

            if (hSplitBar != null && (w < f.getPreferredSize().width))
               w = adjustSplitDivider(hSplitBar, f.getPreferredSize().width);

            desktop.add(f);
            f.addInternalFrameListener(this);
         
            // Setting activation flag to avoid setting view as current
            suppressActivation = appWindow;

            Icon frameIcon;
            if ((frameIcon = IconLoader.loadIcon(menuApp.getIconPath())) != null)
               f.setFrameIcon(frameIcon);

            // An image view is never fitted by begin; only fitDesktop can still maximize it.
            begin = (begin && !(fidoForm instanceof HotspotImagePanel));

            int h = desktop.getHeight();
            if (begin || fitDesktop)
               f.setBounds(0, 0, w, h);
            else if (f.isResizable())
               {
                  int x = 0, y = 0;
                  // A resizable frame is offset from the current document and stretched to the
                  // desktop's bottom-right corner. A read-only current document gives a fixed
                  // 22,22 offset. Otherwise each axis shifts by 22 only if the current frame sits
                  // below 67 on that axis; for example, a current frame at (10, 80) gives x 32 and
                  // y 0, and a bounds of (32, 0, w-32, h).
                  if (currentFrame != null && !(currentFrame instanceof HotspotImagePanel))
                     if (((DialogWindow)currentFrame).isReadOnly())
                        x = y = 22;
                     else
                        {
                           InternalFrame curFrame = ((DialogWindow)currentFrame).window;
                           if (curFrame.getX() < 67)
                              x = Math.max(0, curFrame.getX()+22);

                           if (curFrame.getY() < 67)
                              y = Math.max(0, curFrame.getY()+22);
                        }

                  f.setBounds(x, y, w-x, h-y);
               }
            else
               {
                  // A non-resizable frame keeps its width, is cut down to the desktop height, and
                  // is centred; for example, a width of 400 on an 800-wide desktop gives x 200.
                  if (f.getHeight() > h)
                     f.setSize(f.getWidth(), h);
                  f.setLocation((w-f.getWidth())/2, (h-f.getHeight())/2);
               }

            // Closing is left to the controller: internalFrameClosing asks it through requestClose
            // instead of letting Swing dispose the frame.
            f.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
            f.show();

            // A hotspot image view stays behind the current document
            if (fitDesktop || begin || !appWindow || !(fidoForm instanceof HotspotImagePanel) || currentFrame== null)
               {
                  if (fitDesktop || begin)
                     f.setMaximized(true);
                  f.setSelected2(true);
               }
            else
               {
                  f.toBack();
                  ((DialogWindow)currentFrame).setVisible(true);
               }

            suppressActivation = false;

            if (fullDesktop)
               f.addComponentListener(this);
         }


      public final void removeDocument(DialogWindow fidoForm)
         {
            if (fidoForm != null)
               {
                  ((DesktopFrame)fidoForm.window).removeInternalFrameListener(this);
                  desktop.remove((DesktopFrame)fidoForm.window);
                  controller.onRemoved(fidoForm);
               }
         }

      public final void internalFrameActivated(InternalFrameEvent evt)
         {
            // Non-DesktopFrame sources are reported as a null document. The second argument is
            // false while showDocument suppresses activation.
            controller.onChanged((evt == null || !(evt.getSource() instanceof DesktopFrame) ?
               null : ((DesktopFrame)evt.getSource()).listener), !suppressActivation);
         }

      public final void internalFrameDeactivated(InternalFrameEvent evt)
         {
            // Any deactivation reports "no active document", with the flag always true.
            controller.onChanged(null, true);
         }

      public final void internalFrameOpened(InternalFrameEvent evt)
         {}

      public final void internalFrameClosing(InternalFrameEvent evt)
         {
            // Only asks the controller; because the frames use DO_NOTHING_ON_CLOSE, the frame
            // stays open unless the controller closes it.
            if (evt != null && evt.getSource() instanceof DesktopFrame)
               controller.requestClose(((DesktopFrame)evt.getSource()).listener, true);
         }

      public final void internalFrameClosed(InternalFrameEvent evt)
         {
            Object source;
            if ((source = (evt == null ? null : evt.getSource())) instanceof DesktopFrame)
               {
                  DesktopFrame frame;
                  (frame = (DesktopFrame)source).removeInternalFrameListener(this);
                  desktop.remove(frame);
                  controller.onRemoved(frame.listener);
                  frame.listener = null;
               }
         }

      public final void internalFrameIconified(InternalFrameEvent evt)
         {
            JInternalFrame frame;
            // When a frame and its desktop icon exist, the frame's UI is taken off while the icon
            // updates its own UI, and is then put back.
            if ((frame = (!StringUtils.getJavaAtLeast14() && evt == null ?
                null : evt.getInternalFrame())) != null && frame.getDesktopIcon()!= null)
               {
                  InternalFrameUI ui = frame.getUI();
                  frame.setUI(null);
                  frame.getDesktopIcon().updateUI();
                  frame.setUI(ui);
               }

            // Only DesktopFrames are reported to the controller as iconified. Deiconifying does
            // the same UI swap but tells the controller nothing.
            if (frame instanceof DesktopFrame)
               controller.onIconified(((DesktopFrame)frame).listener);
         }

      public final void internalFrameDeiconified(InternalFrameEvent evt)
         {
            JInternalFrame frame;
            if ((frame = (!StringUtils.getJavaAtLeast14() && evt == null ?
                null : evt.getInternalFrame())) != null && frame.getDesktopIcon()!= null)
               {
                  InternalFrameUI ui = frame.getUI();
                  frame.setUI(null);
                  frame.getDesktopIcon().updateUI();
                  frame.setUI(ui);
               }
         }

      public final void setViewMode(MainMenuBase fidoApp, int viewMode)
         {
            // Mode 1 stacks every document that is not minimized, is resizable and is not
            // read-only into full-width rows. It runs only if each row gets at least 22 pixels;
            // for example, a height of 600 with 4 such documents gives rows 150 high at y 0, 150,
            // 300 and 450. Tiled dialogs are made unmovable.
            if (viewMode == 1)
               {
                  // Counting
                  DialogWindow[] dialogs;
                  int length = (dialogs = getDocuments(fidoApp, -1)).length;
                  int size = 0;

                  for (int i=0; i<length; ++i)
                     {
                        DialogWindow dialog;
                        if (!(dialog = dialogs[i]).isMinimized() && dialog.isWindowResizable() && !dialog.isReadOnly())
                           ++size;
                     }

                  // Tiling
                  if (size > 0 && desktop.getHeight() >= 22*size)
                     {
                        int h = desktop.getHeight()/size, idx = 0;
                        for (int i=0; i<length; ++i)
                           {
                              DialogWindow dialog;
                              if (!(dialog = dialogs[i]).isMinimized() && dialog.isWindowResizable() && !dialog.isReadOnly())
                                 {
                                    dialog.setMovable(false);
                                    dialog.window.setBounds(0, idx++*h, desktop.getWidth(), h);
                                 }
                           }
                     }
               }
            else if (viewMode == 2)
               {
                  // Counting
                  DialogWindow[] dialogs;
                  int length = (dialogs = getDocuments(fidoApp, -1)).length;
                  int size = 0;

                  for (int i=0; i<length; ++i)
                     {
                        DialogWindow dialog;
                        if (!(dialog = dialogs[i]).isMinimized() && dialog.isWindowResizable() && !dialog.isReadOnly())
                           ++size;
                     }

                  // Tiling
                  if (size > 0 && desktop.getWidth() >= 22*size)
                     {
                        int w = desktop.getWidth()/size, idx = 0;
                        for (int i=0; i<length; ++i)
                           {
                              DialogWindow dialog;
                              if (!(dialog = dialogs[i]).isMinimized() && dialog.isWindowResizable() && !dialog.isReadOnly())
                                 {
                                    dialog.setMovable(false);
                                    dialog.window.setBounds(idx++*w, 0, w, desktop.getHeight());
                                 }
                           }
                     }
               }
            else
               {
                  // Counting
                  DialogWindow[] dialogs;
                  int size;
                  // Any other mode cascades, and returns early unless both desktop sides are at
                  // least max(220, 22 per document). Minimized documents are not excluded here.
                  if ((size = (dialogs = getDocuments(fidoApp, -1)).length) <= 0 ||
                      desktop.getWidth() < Math.max(220, 22*size) || desktop.getHeight() < Math.max(220, 22*size))
                     return;

                  int fixed = 0;
                  for (int i=0; i<size; ++i)
                     {
                        DialogWindow dialog;
                        if ((dialog = dialogs[i]).isReadOnly() || !dialog.isWindowResizable())
                           ++fixed;
                     }

                  int movable = size - fixed;

                  int runs;
                  // Each cascaded frame is shrunk by 22 pixels per movable document, or by a fixed
                  // 220 once there are 10 or more. For example, a width of 1000 with 3 movable
                  // documents gives w 934.
                  int w = desktop.getWidth()-((runs=movable/10) == 0 ? 22*movable : 220);
                  int h = desktop.getHeight()-(runs == 0 ? 22*movable : 220);

                  // Cascading
                  for (int j=runs; j>=0; --j)
                     {
                        int length2 = (j<runs ? 10 : size-runs*10);

                        for (int i=0; i<length2; ++i)
                           {
                              DialogWindow dialog;
                              if (!(dialog = dialogs[j*10+length2-i-1]).isReadOnly() && dialog.isWindowResizable())
                                 dialog.window.setBounds(22*i, 22*i, w, h);
                           }
                     }
               }
         }

      public final void setCursor3(DialogWindow fidoForm, Cursor inputMode)
         {
            // A null cursor re-enables every desktop child, and a custom cursor disables them all.
            // Any other cursor type leaves their enabled state as it is. Only the given document's
            // frame receives the cursor itself.
            for (int i=0; i<desktop.getComponentCount(); ++i)
               if (inputMode == null)
                  desktop.getComponent(i).setEnabled(true);
               else if (inputMode.getType() == Cursor.CUSTOM_CURSOR)
                  desktop.getComponent(i).setEnabled(false);

            InternalFrame frame;
            if ((frame = (fidoForm == null ? null : fidoForm.window)) instanceof DesktopFrame)
               ((DesktopFrame)frame).setCursor(inputMode);
         }

      public final Component getCurrentComponent()
         {
            return desktop.getSelectedFrame();
         }

      public final boolean isOpen(DialogWindow fidoForm)
         {
            InternalFrame frame;
            // A document counts as open only while its frame is a child of this desktop.
            if ((frame = (fidoForm == null ? null : fidoForm.window)) instanceof Component &&
                (desktop.getIndexOf((Component)frame) > -1))
               return true;

            return false;
         }

      public final boolean isVisible()
         {
            return true;
         }

      /**
       * Moves the divider of <CODE>splitPane</CODE> so that <CODE>desktop</CODE>
       * gets a given width, whether it is on the left or on the right of
       * <CODE>splitPane</CODE>. A visible component on the other side is kept
       * at least at its minimum width. Returns the resulting width of
       * <CODE>desktop</CODE>.
       */
      private int adjustSplitDivider(JSplitPane splitPane, int width)
         {
            // The divider position depends on the desktop's side. On the left it equals the wanted
            // width. On the right it is the parent's width minus the width, the divider size and
            // 1. For example, a parent of 1000, a divider of 5 and a width of 600 give 394; a left
            // component whose minimum width is 450 raises that to 450, which leaves the desktop
            // narrower than asked.
            boolean left = (splitPane.getLeftComponent() == desktop);

            int offset = (left ? width : splitPane.getParent().getWidth()-width-splitPane.getDividerSize()-1);

            Component auxComp;
            if ((auxComp = (left ? splitPane.getRightComponent() : splitPane.getLeftComponent())) != null &&
                auxComp.isVisible() && auxComp.getWidth() > 0)
               {
                  int sideWidth = auxComp.getMinimumSize().width;
                  if (left)
                     offset = Math.min(offset, splitPane.getParent().getWidth()-sideWidth-splitPane.getDividerSize()-1);
                  else
                     offset = Math.max(offset, sideWidth);
               }

            splitPane.setDividerLocation(offset);
            // Laying out now makes desktop.getWidth() return the new width straight away.
            splitPane.doLayout();

            return desktop.getWidth();
         }

      /**
       * Fits the frame of a document into a given width of the desktop. If the
       * frame is wider, the divider of <CODE>splitPane</CODE> is moved for the
       * fitting and restored afterwards.
       */
      public final void splitView(DialogWindow currentDocument, int lowerBound, JSplitPane splitPane)
         {
            if (currentDocument != null && (currentDocument.window instanceof DesktopFrame))
               {
                  DesktopFrame card = (DesktopFrame)currentDocument.window;

                  // If the card is wider than lowerBound, the divider is moved to fit it,
                  // lowerBound becomes the desktop width that results, and the divider location is
                  // read again. The final setDividerLocation therefore keeps the moved position.
                  int lastDivLoc = splitPane.getDividerLocation();
                  int cardWidth = card.getWidth();

                  if ((cardWidth > lowerBound))
                     {
                        lowerBound = adjustSplitDivider(splitPane, cardWidth);
                        lastDivLoc = splitPane.getDividerLocation();
                     }

                  // A read-only card is centred within lowerBound, with x kept at 0 or more; for
                  // example, a lowerBound of 600 and a card width of 400 give x 100. Other cards
                  // are narrowed so that their right edge, and that of their normal (unmaximized)
                  // bounds, ends at lowerBound.
                  if (currentDocument.isReadOnly())
                     card.setBounds(Math.max(0, lowerBound/2-card.getWidth()/2), card.getY(), card.getWidth(), card.getHeight());
                  else
                     {
                        if (lowerBound < (card.getX()+card.getWidth()))
                           card.setSize(lowerBound-card.getX(), card.getHeight());

                        Rectangle rect = card.getNormalBounds();
                        if (lowerBound < rect.x+rect.width)
                           {
                              rect.width = lowerBound-rect.x;
                              card.setNormalBounds(rect);
                           }
                     }

                  splitPane.setDividerLocation(lastDivLoc);
               }
         }

      public final void refresh()
         {
            if (this.desktop != null)
               {
                  // Steps the desktop mode through 0 to 3 and wraps, so mode 3 becomes 0.
                  this.desktop.setMode((byte)((this.desktop.mode+1)%4));
                  this.desktop.repaint();
               }
         }

      public final void addComponent(Component comp)
         {
            ComponentUtils.register(comp, true);
         }

      public final void removeComponent(Component comp)
         {
            ComponentUtils.unregister(comp, true);
         }

      public final void componentResized(ComponentEvent evt)
         {}

      public final void componentMoved(ComponentEvent evt)
         {
            Component comp;
            if ((comp = (evt == null ? null : evt.getComponent())) != null)
               {
                  // Shrinks the moved frame to the desktop's size and pulls it back inside the
                  // desktop. For example, on an 800x600 desktop a 300x200 frame at (700, -10) goes
                  // to (500, 0). Bounds are set only on a change, so the move event that setBounds
                  // itself raises finds nothing to change.
                  int w = Math.min(desktop.getWidth(), comp.getWidth());
                  int h = Math.min(desktop.getHeight(), comp.getHeight());
                  int x = Math.max(0, Math.min(comp.getX(), desktop.getWidth()-w));
                  int y = Math.max(0, Math.min(comp.getY(), desktop.getHeight()-h));

                  if (comp.getX() != x || comp.getWidth() != w || comp.getY() != y || comp.getHeight() != h)
                     {
                        comp.setBounds(x, y, w, h);
                        desktop.repaint();
                     }
               }
         }

      public final void componentShown(ComponentEvent evt)
         {}

      public final void componentHidden(ComponentEvent evt)
         {}

      /**
       * If the frame of a document reaches beyond the right edge of the
       * desktop, the desktop is widened through its split pane, and if that is
       * not enough, the frame is shifted to the left.
       */
      public final void fitIntoView(DialogWindow fidoForm)
         {
            InternalFrame frame;
            if ((frame = (fidoForm == null ? null : fidoForm.window)) instanceof DesktopFrame)
               {
                  DesktopFrame dialog;
                  int gap;
                  // gap is the frame's right edge. When it passes the desktop and the desktop sits
                  // in a split pane, the pane is widened first. If it still passes, the frame is
                  // moved left, with x kept at 0 or more; for example, a gap of 900 with a desktop
                  // widened only to 850 moves a 400-wide frame to x 450.
                  if ((gap = (dialog = (DesktopFrame)frame).getX()+dialog.getWidth()) > desktop.getWidth())
                     {
                        Container parent;
                        if ((parent = desktop.getParent()) instanceof JSplitPane)
                           adjustSplitDivider((JSplitPane)parent, gap);
                     }

                  if (gap > desktop.getWidth())
                     dialog.setLocation(Math.max(0, desktop.getWidth()-dialog.getWidth()), dialog.getY());
               }
         }
   }
