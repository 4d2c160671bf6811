/*
 * Builds a start page that shows one of two layouts once the session is connected: a welcome
 * picture with text, or a desktop of internal frames with one frame per panel kind. buildContent
 * reads the session selection's saved entries of type 10. With no entries it shows a
 * BackgroundPanel laid out by this class's own LayoutManager methods; otherwise it creates an
 * ImageDesktopPane and calls addFrame for each available entry, which parses that entry's stored
 * bounds string. The panels array, indexed by kind 0 to 12, is shared state: addFrame fills it;
 * internalFrameClosed, clearPanels and release empty it; collectItems and onSelect read it.
 * collectItems(true) encodes each frame's bounds back into the strings addFrame parses, while the
 * task table's column settings travel separately through the "starttask" setting.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;

/**
 * Start page logic for Process_Kernel.
 */
public final class ProcessStartFrame
    extends HotspotImagePanel
    implements SelectionCallback, LayoutManager,
    ActionListener, ComponentListener, FocusListener, HyperlinkListener, InternalFrameListener
{
    /**
     * Set when a new desktop is built. The desktop's first componentResized then turns
     * center-relative frame positions into real ones and iconifies frames marked ICONIFIED_FRAME,
     * and it clears the flag so this runs once per build.
     */
    private boolean hasPendingLayout = false;
    /**
     * Null before content is built and after disconnection or release. Otherwise it is either a
     * BackgroundPanel (welcome picture, no task panels) or a JPanel whose component 0 is the
     * header line, component 1 the ImageDesktopPane and component 2 the bottom line with the add
     * button. Several methods reach these parts by index.
     */
    private JPanel contentPanel = null;
    /**
     * Context from the constructor. release sets it to null, so methods that can run afterwards
     * test it first.
     */
    private AppContext host2;
    /**
     * One slot per panel kind, indexes 0 to 12, holding the root ComponentNode of each open frame.
     * It is null while no desktop is built; addFrame stores kinds above 12 in slot 12.
     */
    private ComponentNode[] panels;
    /**
     * File name given to IconLoader for each frame's title bar icon.
     */
    private String iconName;
    /**
     * Last component that gained focus inside a frame, or the field chosen in buildContent.
     * onDataChanged requests focus for it again, and internalFrameClosed forgets it when its frame
     * closes.
     */
    private Component focusedComponent;

    /**
     * Gives the welcome title only when the context exists and reports itself initialized;
     * otherwise it gives an empty title.
     */
    private static String titleFor(final AppContext ctx)
    {
        if ((ctx != null) && ctx.isInitialized()) {
            return Resources.getString("KrWelco00");
        }
        return "";
    }

    /**
     * Creates a new instance.
     * @param ctx the dialog context
     * @param doHotspot whether to use the welcome title instead of the start title and image
     * @param iconName file name of the icon to show in task frames
     * @param spaceForSearchButton whether to update the preferred size after building the content
     */
    public ProcessStartFrame(final AppContext ctx, final boolean doHotspot, final String iconName, final boolean spaceForSearchButton)
    {
        // With doHotspot the base panel gets the welcome title and no image; otherwise it gets the
        // start title and the process image.
        super(doHotspot? titleFor(ctx) : Resources.getString("KrStart00"),
            doHotspot? null : "kern/process/resources/KernProcess.png", ctx);
        host2 = ctx;
        panels = null;
        this.iconName = iconName;
        focusedComponent = null;

        final Session2 dc;

        // Content is built only for a connected session; otherwise contentPanel stays null, and
        // refresh builds it once the session is connected.
        if ((dc = ctx.getStrings()) != null && dc.isConnected()) {
            // The flag only decides whether updatePreferredSize runs at the end of buildContent.
            // The add button is created either way whenever saved panel entries exist.
            buildContent(spaceForSearchButton);
        }
    }

    /**
     * The command "KrWelco07", the same key as the add button's label, opens the panel chooser
     * exactly as a button press does; every other command goes to the base class.
     */
    public final void handleUnknownCommand(String cmd)
    {
        if ("KrWelco07".equals(cmd)) {
            actionPerformed(null);
        } else {
            super.handleUnknownCommand(cmd);
        }
    }

    /**
     * Rebuilds the page when connection state and content disagree. Connected with no content
     * builds the desktop or the welcome picture; disconnected drops the content and all panels and
     * restores the start title and image. Connected with content already present changes nothing.
     */
    public final void refresh()
    {
        final Session2 dc;
        // inDb is true only when the context is set and its session is connected.
        final boolean inDb = (((dc = (host2 == null? null : host2.getStrings())) != null) && dc.isConnected());

        if (!inDb || (contentPanel == null)) {
            // Runs on both branches, before the content is rebuilt or dropped; contentPanel may be
            // null here.
            super.attachComponent(contentPanel);

            if (inDb) {
                super.setImagePath(null);
                super.setTitle(titleFor(host2));
                buildContent(true);
                return;
            }
            super.setImagePath("kern/process/resources/KernProcess.png");
            super.setTitle(Resources.getString("KrStart00"));

            contentPanel = null;
            clearPanels();
        }
    }

    protected final String getTooltipText()
    {
        return Resources.getString("TrStart00");
    }

    /**
     * Reloads the context's tree each time the page is activated, unless the page was released.
     */
    public final void activate()
    {
        if (host2 != null) {
            host2.reloadTree();
        }
    }

    /**
     * Releases the base class first, then destroys every panel, including its table listener via
     * disposePanel, and drops all references. panels is already null when clearPanels runs at the
     * end, so no table settings are saved on this path.
     */
    public final void release()
    {
        super.release();

        contentPanel = null;
        host2 = null;

        if (panels != null) {
            for (int i = 0, iEND = panels.length; i < iEND; i++) {
                disposePanel(panels[i]);
                panels[i] = null;
            }
            panels = null;
        }

        iconName = null;
        focusedComponent = null;
        clearPanels();
    }

    public final String getHelpId()
    {
        return "ProcessStartFrame";
    }

    /**
     * If content exists, the title is refreshed and the content is rebuilt from the session before
     * the base class starts. buildContent(true) already calls updatePreferredSize, which runs once
     * more here.
     */
    public final void onStart()
    {
        if (contentPanel != null)
        {
            super.setTitle(titleFor(host2));
            super.attachComponent(contentPanel);
            buildContent(true);
            updatePreferredSize();
        }
        super.onStart();
    }

    /**
     * Reapplies the content's preferred size after the base class resumes.
     */
    public final void onResume()
    {
        super.onResume();
        updatePreferredSize();
    }

    /**
     * Falls back to the welcome text when the base title is blank.
     */
    public final String getDisplayTitle()
    {
        if (StringUtils.isBlank(super.getTitle3())) {
            return Resources.getString("KrWelco00");
        }
        return super.getTitle3();
    }

    /**
     * Checks whether a certain kind of panel can be shown as a task frame on start page.
     * @param dc dialog context
     * @param typecode numeric code of the kind of panel
     * @return whether the panel can be shown
     */
    private final static boolean isAvailable(final Session2 dc, final int typecode)
    {
        boolean ok = false;

        // Kinds 0 and 10 are always allowed. Kinds 1, 2, 4 and 7 need a positive session status
        // code; kinds 3, 5 and 6 also need a right; kind 11 needs only a right; kind 12 depends on
        // the session's confirm result. Kinds 8, 9 and any other value fall to default and are
        // never allowed.
        switch (typecode)
        {
            case 0:
            case 10:
                ok = true;
                break;

            case 1:
            case 4:
                ok = (dc.getStatusCode(0) > 0);
                break;

            case 2:
                ok = (dc.getStatusCode(2) > 0);
                break;

            case 3:
                ok = (dc.hasRight(4) && (dc.getStatusCode(13) > 0));
                break;

            case 5:
                ok = (dc.hasRight(3) && (dc.getStatusCode(14) > 0));
                break;

            case 6:
                ok = (dc.hasRight(2) && (dc.getStatusCode(4) > 0));
                break;

            case 7:
                ok = (dc.getStatusCode(1) > 0);
                break;

            case 11:
                ok = dc.hasRight(2);
                break;

            case 12:
                ok = dc.confirm(false, false);
                break;

            default:
                break;
        }
        return ok;
    }

    /**
     * Handles the start page's button click -> search window.
     * @param evt not used
     */
    public final void actionPerformed(final ActionEvent evt)
    {
        // The frames now open on the desktop, one entry per frame, used below to leave out kinds
        // that are already shown.
        final ListEntry[] items = collectItems(false);
        final int total = ((items == null)? 0 : items.length);
        // Only these seven kinds can be picked in the chooser; kinds 0, 5, 6 and 7 are not offered
        // here.
        final int[] kinds = new int[]{1, 2, 3, 4, 10, 11, 12};
        // Sized for the case where every kind is offered, and trimmed below once the real count is
        // known.
        NamedKey[] spl = new NamedKey[kinds.length];
        int pos = 0;
        final Session2 dc = host2.getStrings();
        int i, k;
        int typecode;
        boolean flag;

        for (i = 0; i < kinds.length; i++) {
            typecode = kinds[i];

            if (isAvailable(dc, typecode)) {
                // skip kinds that already have an open panel
                flag = false;
                for (k = 0; k < total; k++) {
                    if ((flag = (items[k].objectId == typecode))) {
                        break;
                    }
                }
                if (!flag) {
                    // Each choice pairs the localized list title with the kind number as its key,
                    // which is parsed back after the dialog closes. For example, kind 4 when
                    // available and not open gives the key "4".
                    spl[pos++] = new NamedKey(titleKeyFor(typecode, true), String.valueOf(typecode));
                }
            }
        }

        // we have to check for an empty result
        if (pos == 0) {
            // Every kind is either unavailable or already open, so an information box is shown
            // instead of the chooser.
            XmlDialogs.showInformation(host2.getProject(), "DtInfo00", Resources.getString("DlNoPan00"));
            return;
        }

        // Shrinks spl to its filled part so the dialog gets no null entries; for example, 3 of 7
        // kinds offered gives an array of 3.
        if (pos < spl.length) {
            final NamedKey[] newspl = new NamedKey[pos];
            System.arraycopy(spl, 0, newspl, 0, pos);
            spl = newspl;
        }

        final ComponentNode part, sel;

        // The chooser dialog is loaded from its XML description. Its list field _LS001 receives
        // the choices, and the first choice is preselected.
        part = XmlDialogs.loadFromPath("kern/process/resources/diaListSearch.xml");
        part.setTitle("KrWelco07");

        sel = part.findByKey("_LS001");
        sel.setValues(spl);
        sel.setValueObject(spl[0]);

        // Only a result of 1 from handleEvent goes on to add a panel; any other result just
        // destroys the dialog.
        if (part.handleEvent(host2.getProject(), null) == 1)
        {
            // let's pick the resulting panel kind
            final NamedKey t = (NamedKey)((List)sel.getValue()).get(0);
            // The selected value is read as a list whose first element is the chosen pair, and its
            // key string is turned back into the kind number.
            final int resulttype = StringUtils.toInt((Object)t.getKey());
            final ServerRecord set = dc.getSelection();

            // we need an object
            if ((resulttype == 11) && (set.getItemCount() == 0))
            {
                // Kind 11 shows the items of the session selection. When there are none, a record
                // of type 22 is saved through the session and its returned data fills the
                // selection. A ServiceException shows its messages joined with line breaks, and
                // the frame is still added afterwards.
                try {
                    set.fillFrom(true, dc.saveRecord(22, new FileEntry(dc.getDialogModel().segmentCount, -1, (byte)4, dc.getVersion(),
                        dc.getBuildInfo(), null, (short)0, null, null, 0L, 0, null)).data);
                } catch (ServiceException ex) {
                    XmlDialogs.showError(host2.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));
                }
            }
            else if ((resulttype == 12) && (set.getChildCount() == 0))
            {
                // Kind 12 works the same way for the selection's children, using an ExportRecord
                // and false as the first fillFrom argument.
                try {
                    set.fillFrom(false, dc.saveRecord(22, new ExportRecord((byte)0, dc.getDialogModel().segmentCount, 0L, false, 0L, false, null,
                        dc.getBuildInfo(), null, dc.getVersion(), null, null, 0, 0)).data);
                } catch (ServiceException ex) {
                    XmlDialogs.showError(host2.getProject(), "DtError09", StringUtils.joinWithBr(ex.messages));
                }
            }

            // While the welcome picture is shown there is no desktop yet. So an entry of type 10
            // for the chosen kind is stored in the selection and the content is rebuilt, and
            // buildContent reads that entry back as a saved panel.
            if (contentPanel instanceof BackgroundPanel)
            {
                // The first panel replaces the welcome picture by the desktop of panels.
                set.putEntry(new ListEntry((byte)10, resulttype, -1, dc.getDialogModel().segmentCount, null));
                // The old BackgroundPanel must leave the base content pane before buildContent
                // installs the new panel.
                super.getContentPane().remove(contentPanel);
                buildContent(true);
            }
            else
            {
                // Here component 1 of the content panel is the desktop. The frame is added with
                // null settings, which makes addFrame center it.
                addFrame((ImageDesktopPane)contentPanel.getComponent(1), resulttype, null, set);
            }

            // When only one kind was offered, the chosen kind was the last one, so the button is
            // disabled; internalFrameClosed enables it again.
            if (pos == 1)
            {
                setButtonEnabled(false);
            }
        }
        // The dialog is destroyed whether it was confirmed or not.
        part.destroy();
    }

    /**
     * Handles presses on the desktop, the welcome picture and the logo label. A null event,
     * missing content or a released context leaves the press to the base class.
     */
    public final void mousePressed(final MouseEvent evt)
    {
        ComponentNode popup;
        ListEntry[] items;

        if ((evt == null) || (contentPanel == null) || (host2 == null)) {
            super.mousePressed(evt);
            return;
        }
        // we implement the right-click option within this frame only
        if ((evt.getModifiers() & MouseEvent.BUTTON3_MASK) == 0)
        {
            // this must be left-click on label
            if (evt.getSource() instanceof JLabel)
            {
                // A left press on a label (the logo label, which only gets this listener when a
                // host or reference is set) passes the selection's URL to removeValue on the
                // context.
                host2.removeValue(host2.getStrings().getSelection().getUrl());
            }
        }
        else // right-click
        {
            // The popup is offered only when no frame is open or fewer than 8 are, the same limit
            // buildContent uses for the add button.
            if (((items = collectItems(false)) == null) || (items.length < 8))
            {
                // the page becomes the active window, which the popup's command goes to
                host2.showFrame(this, true);
                // The popup menu is loaded from its XML description and placed at the press
                // position; the event is consumed afterwards.
                popup = XmlDialogs.loadFromPath("kern/process/resources/menus/popStart.xml");
                popup.placeAt(evt.getComponent(), evt.getX(), evt.getY());
                evt.consume();
            }
        }
    }

    // --------------------------------------------
    // implementation of the LayoutManager interface

    public final void addLayoutComponent(final String name, final Component comp)
    {
    }

    /**
     * Used only for the welcome-picture panel, whose component 0 is the title label and component
     * 1 the text pane. The text pane's preferred width is centered, the title starts 30 pixels
     * further left, and both widths stretch to the right edge. For example, parent width 1000 and
     * text width 600 give x0 = 200 and indent = 170: the title sits at (170, 70) and is 830 wide,
     * and the text sits at x 200, 30 pixels below the title.
     */
    public final void layoutContainer(final Container parent)
    {
        // With fewer than two components there is nothing to place.
        if (parent == null || parent.getComponentCount() <= 1) {
            return;
        }

        final Component welcometext = parent.getComponent(0);
        final Component desktoparea = parent.getComponent(1);
        final Dimension paneldim = desktoparea.getPreferredSize();

        final int x0 = Math.max(0, (parent.getWidth() - paneldim.width) / 2);
        final int indent = Math.max(0, x0 - 30);
        final int welcomeheight = welcometext.getPreferredSize().height;

        welcometext.setBounds(indent, 70,
            Math.max(parent.getWidth() - indent, welcometext.getPreferredSize().width), welcomeheight);

        desktoparea.setBounds(x0, 70 + welcomeheight + 30,
            Math.max(parent.getWidth() - x0, paneldim.width), paneldim.height);
    }

    /**
     * Fixed sizes that do not depend on the components; buildContent also uses the preferred size
     * for the desktop of panels.
     */
    public final Dimension minimumLayoutSize(final Container parent)
    {
        return new Dimension(100, 400);
    }

    public final Dimension preferredLayoutSize(final Container parent)
    {
        return new Dimension(700, 600);
    }

    public final void removeLayoutComponent(final Component comp)
    {
    }

    /**
     * Only activated links are handled. Their description, not a URL, selects the action: "hilfe"
     * runs the help command, and any other description is passed to removeValue on the context.
     */
    public final void hyperlinkUpdate(final HyperlinkEvent evt)
    {
        final String protocol;

        if ((protocol = ((evt != null) && (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
            ? evt.getDescription(): null)) != null)
        {
            if ("hilfe".equals(protocol)) {
                host2.handleCommand("M2Help02");
            } else {
                host2.removeValue(protocol);
            }
        }
    }

    /**
     * Passes the frame layout to the session through serializeFrames before the base class decides
     * whether to close.
     */
    public final boolean tryClose()
    {
        if (host2 != null)
        {
            serializeFrames(host2.getStrings());
        }
        return super.tryClose();
    }

    /**
     * Works only with a connected session; otherwise it returns null. It merges, in slot order,
     * the list values of every panel marked SAVE_ITEMS into one array. It returns the session's
     * describeDiff of the encoded frame entries against that array.
     */
    public final String serializeFrames(final Session2 dc)
    {
        String result = null;

        if ((dc != null) && dc.isConnected())
        {
            final int total = ((panels == null)? 0 : panels.length);
            int count = 0;
            ListEntry[] newitems = null;
            ListEntry[] items;
            ComponentNode part;
            Object data;
            List l;
            int l2;

            for (int i = 0; i < total; i++)
            {
                // Panels whose _SL01 component is missing or holds no List add nothing; newitems
                // stays null when no panel contributes.
                if (((part = panels[i]) != null) && StringUtils.toBoolean(part.getAttributeByKey(ContextKeys.SAVE_ITEMS)))
                {
                    part = part.findByKey("_SL01");
                    data = ((part == null)? null: part.getVecData());

                    if (data instanceof List)
                    {
                        l2 = (l = (List)data).size();
                        // the items of all panels are merged into one array
                        if (newitems == null) {
                            newitems = new ListEntry[l2];
                        } else {
                            // expand the array and append the new items
                            items = new ListEntry[count + l2];
                            // Grows by copying. For example, 3 items already merged plus a panel
                            // with 2 gives a new array of 5 with the first 3 copied over.
                            System.arraycopy(newitems, 0, items, 0, count);
                            newitems = items;
                        }
                        for (int k = 0; k < l2; k++) {
                            newitems[count++] = (ListEntry)l.get(k);
                        }
                    }
                }
            }
            // collectItems(true) also saves or clears the stored task table settings as a side
            // effect.
            result = dc.describeDiff(collectItems(true), newitems);
        }
        return result;
    }

    /**
     * Builds one ListEntry of type 10 per internal frame, indexed like the frames; a frame whose
     * title maps to no kind leaves its slot null. Returns null without a desktop or without
     * frames. With serialize false an entry carries only the kind. With serialize true it also
     * carries the dialog model's segment count and the encoded bounds, and the stored task table
     * settings are refreshed or removed.
     */
    private ListEntry[] collectItems(final boolean serialize)
    {
        // Component 1 is the desktop only in the desktop layout. In the BackgroundPanel it is a
        // text pane, which fails the instanceof test below.
        final Component pane = ((contentPanel != null) && (contentPanel.getComponentCount() >= 2)
            ? contentPanel.getComponent(1): null);
        final ImageDesktopPane desktop = ((pane instanceof ImageDesktopPane)? (ImageDesktopPane)pane: null);
        final JInternalFrame[] frames = ((desktop == null)? null: desktop.getAllFrames());
        final int total = ((frames == null)? 0: frames.length);
        final ListEntry[] result = (total > 0? new ListEntry[total]: null);
        // segmentCount is read only when frames exist; otherwise handle stays 0.
        final PathModel counters = (((host2 != null) && (total >= 1))
            ? host2.getStrings().getDialogModel(): null);
        final int handle = ((counters == null)? 0: counters.segmentCount);
        int i, kind;
        boolean starttaskdeleted = false;
        String boundsstring;
        Rectangle bounds;
        Object prop;
        boolean isIcon;

        for (i = 0; i < total; i++)
        {
            if ((kind = indexForTitle(frames[i].getTitle())) >= 0)
            {
                // starttaskdeleted becomes true at the first frame of kind 11 while slot 11 is
                // filled, and stays true for the rest of the loop.
                if (!starttaskdeleted) {
                    starttaskdeleted = ((kind == 11) && (panels[11] != null));
                }

                if (!serialize)
                {
                    result[i] = new ListEntry((byte)10, kind, -1, -1, null);
                }
                else // serialize
                {
                    // The table settings are saved for that frame and again for each later frame;
                    // every call reads the current state of panels[11].
                    if (starttaskdeleted)
                    {
                        saveColumnFilterState();
                    }
                    // get the frame bounds
                    if ((isIcon = frames[i].isIcon()))
                    {
                        // For an iconified frame, the bounds it will return to are stored, taken
                        // from getNormalBounds.
                        bounds = frames[i].getNormalBounds();
                    }
                    else
                    {
                        bounds = frames[i].getBounds();
                    }

                    // The bounds are encoded as x,y,width,height, for example "40,20,310,250";
                    // addFrame reads them back in that order.
                    final StringBuffer enc = new StringBuffer(32);

                    enc.append(bounds.x);
                    enc.append(',');
                    enc.append(bounds.y);
                    enc.append(',');
                    enc.append(bounds.width);
                    enc.append(',');
                    enc.append(bounds.height);

                    prop = frames[i].getClientProperty("IconBounds");

                    // The icon part is appended when the frame is iconified, or when its
                    // IconBounds property differs from the icon's bounds and the icon lies outside
                    // a 20-pixel square centered on the frame's top-left corner. For example, a
                    // frame at (40,20) spans the square (30,10)-(50,30), so an icon at (45,25)
                    // adds nothing.
                    if (isIcon || ((prop != null) && !prop.equals(frames[i].getDesktopIcon().getBounds())
                        && !new Rectangle(bounds.x - 10, bounds.y - 10, 20, 20).contains(frames[i].getDesktopIcon().getLocation())))
                    {
                        // store the iconified flag and the icon bounds
                        bounds = frames[i].getDesktopIcon().getBounds();
                        enc.append(',');
                        enc.append(isIcon);
                        enc.append(',');
                        enc.append(bounds.x);
                        enc.append(',');
                        enc.append(bounds.y);
                        enc.append(',');
                        enc.append(bounds.width);
                        enc.append(',');
                        enc.append(bounds.height);
                    }
                    boundsstring = enc.toString();

                    // The entry holds the kind, the segment count read above and the encoded
                    // string.
                    result[i] = new ListEntry((byte)10, kind, -1, handle, boundsstring);
                }
            }
        }

        // Only the serialize mode touches the stored table settings.
        if (!serialize)
        {
            return result;
        }

        // forget the saved task table settings if the task panel is gone
        if (!starttaskdeleted) {
            Settings.setProperty("starttask", null);
        }
        return result;
    }

    /**
     * Reacts to a selection or data event according to the type of dta, checked in this order. A
     * BinaryRecord restyles the background and the logo. A ListEntry refreshes the list of the
     * panel showing that kind. A MenuTreeNode copies tree states and names into the selection's
     * entries. With fetching 0, a Record refreshes the task table and an ExportRecord removes its
     * row from the export table.
     */
    public final void onSelect(final Persistable dta, final int fetching)
    {
        if ((contentPanel == null) || (contentPanel instanceof BackgroundPanel))
        {
            // no task panels shown
            return;
        }

        if (dta instanceof BinaryRecord)
        {
            // the user chose a new color or image background
            final BinaryRecord bkgr = (BinaryRecord)dta;
            // The record's version field holds the background color as an RGB int, and 0 means
            // white; new Color(int) ignores the top byte and is always opaque.
            final int argb = bkgr.version;
            final Color color = ((argb == 0)? Color.white: new Color(argb));

            super.setBackgroundColor(color);

            // apply new background 1) image 2) color
            final ImageDesktopPane desktop = (ImageDesktopPane)contentPanel.getComponent(1);
            // The extra payload becomes the wallpaper, in mode 1 when it has bytes and mode 0
            // otherwise. A failing load is logged and shown, and the color below is still applied.
            try {
                desktop.loadImage(bkgr.getExtraPayload(), "global background");
                desktop.setMode((bkgr.getExtraPayloadLength() > 0? (byte)1: (byte)0));
            } catch (final IOException e) {
                Logger2.getInstance().logThrowable(e, 4);
                XmlDialogs.showError(host2.getProject(), "DtError00", e.getMessage());
            }
            desktop.setBackground(color);

            // scale the logo
            final ImageIcon icon = scaleIcon(bkgr.getPayload());

            // now replace the image if required
            JPanel panel;
            Component welcomeTextAndIcon;
            Component welcomeIcon;

            // The logo label is component 2 of the header line, which is component 0 of the
            // content panel. Each check leaves welcomeIcon null when the layout differs.
            welcomeTextAndIcon = (contentPanel.getComponentCount() > 0? contentPanel.getComponent(0): null);
            panel = (welcomeTextAndIcon instanceof JPanel? (JPanel)welcomeTextAndIcon: null);
            welcomeIcon = ((panel != null) && (panel.getComponentCount() > 2)? panel.getComponent(2): null);
            if (welcomeIcon instanceof JLabel)
            {
                ((JLabel)welcomeIcon).setIcon(icon);
                ((JLabel)welcomeIcon).setPreferredSize(null);
                // Clearing the preferred size first lets the label report the new icon's size;
                // matchWidths then gives the name label and the logo label the same width again.
                matchWidths((JLabel)panel.getComponent(0), (JLabel)welcomeIcon);
                ((JLabel)welcomeIcon).doLayout();
                panel.doLayout();
                // remove previous reference
                ((JLabel)welcomeIcon).removeMouseListener(this);
                // The hand cursor and the press listener are added only when the record has a
                // reference. The listener is removed first, so it is never registered twice.
                if (StringUtils.isBlank(bkgr.reference))
                {
                    ((JLabel)welcomeIcon).setCursor(Cursor.getDefaultCursor());
                }
                else
                {
                    ((JLabel)welcomeIcon).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    ((JLabel)welcomeIcon).addMouseListener(this);
                }
            }
            desktop.repaint();
        }
        else if (dta instanceof ListEntry) // a workspace item
        {
            final ListEntry ws = (ListEntry)dta;
            // Entry types above 10 are folded into 10, the kind of the open list panel; for
            // example, type 14 looks for the panel whose title maps to 10.
            final byte type = (byte)Math.min(ws.typeCode, 10);
            final int total = panelCount();
            ComponentNode part = null;
            int k;

            // find the panel showing this kind of item
            for (k = 0; k < total; k++) {
                // Panels are matched by their title, using the same mapping as the desktop frames.
                if (((part = panels[k]) != null) && (type == indexForTitle(part.getTitle()))) {
                    break;
                }
            }

            // No open panel shows this kind.
            if (k >= total) {
                // currently not opened
                return;
            }

            if ((part = part.findByKey("_SL01")) != null) {
                // Kind 10 lists the entries selected with -2, the same selector addFrame uses for
                // that panel; every other kind selects by its own type.
                part.setValues(host2.getStrings().getSelection().selectEntries((type == 10? -2: (int)type)));
                part.isEditable();
            }
        }
        else if (dta instanceof MenuTreeNode) // a tree node clicked
        {
            final MenuTreeNode item = (MenuTreeNode)dta;
            // Only a node with children is used. Its first child's kind chooses which node kinds
            // are searched and which selection entries are updated.
            MenuTreeNode property = (item.isLeaf()? null: (MenuTreeNode)item.getChildAt(0));
            final Session2 dc;
            final ServerRecord set;
            byte[] prevd = null;

            int exptype = -1;
            int coltype = -1;
            int ordno = -1;

            if (property != null) {
                // Each group gives prevd (the node kinds a positive id is searched under), ordno
                // (the single kind a negated id is searched under) and two selector types for the
                // selection's entries. For example, a first child of kind 7 gives prevd
                // {7,8,9,10}, ordno 6 and selectors 2 and 12. Any other kind clears property, so
                // nothing is applied.
                switch (property.kind)
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        prevd = new byte[] {2, 3, 4, 5};
                        ordno = 1;
                        exptype = 1;
                        coltype = 11;
                        break;

                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                        prevd = new byte[] {7, 8, 9, 10};
                        ordno = 6;
                        exptype = 2;
                        coltype = 12;
                        break;

                    case 28:
                    case 39:
                        prevd = new byte[] {28};
                        ordno = 39;
                        exptype = 4;
                        coltype = 14;
                        break;

                    case 31:
                    case 37:
                    case 40:
                        prevd = new byte[] {31, 37};
                        ordno = 40;
                        exptype = 3;
                        coltype = 13;
                        break;

                    default:
                        property = null;
                        break;
                }
            }

            // Without a matching kind or context, dc and set stay null and only the repaint runs.
            dc = (((property != null) && (host2 != null))? host2.getStrings(): null);
            set = ((dc == null)? null: dc.getSelection());

            if (set != null) {
                applyTreeState(item, prevd, (byte)ordno, set.selectEntries(exptype));
                applyTreeState(item, prevd, (byte)ordno, set.selectEntries(coltype));
            }
            contentPanel.repaint();
        }
        else if ((dta instanceof Record) && (fetching == 0))
        {
            int k;
            int l2;
            List l;
            Object flag;
            ComponentNode oldpart, tab;

            // Slot 11 holds the task table panel. Its values must be a List of rows, each a List
            // whose first element is a FileEntry.
            oldpart = ((panels == null)? null: panels[11]);
            tab = ((oldpart == null)? null: oldpart.findByKey("_TF001"));
            flag = ((tab == null)? null: tab.getVecData());

            if (!(flag instanceof List))
            {
                return;
            }

            l = (List)flag;
            l2 = l.size();
            // The record's kind is compared with each row's FileEntry code. The table is refilled
            // from the session only when a row matches and the context still exists.
            final int key = dta.getKind();

            for (k = 0; k < l2; k++) {
                // check each entry for same handle ID
                if (key == ((FileEntry)((List)l.get(k)).get(0)).code) {
                    break;
                }
            }

            if (k >= l2 || host2 == null) {
                return;
            }

            try {
                // A ServiceException shows its messages joined with line breaks.
                SelectionHandler.fillTable(host2.getStrings(), tab, true);
            } catch (ServiceException e) {
                XmlDialogs.showError(host2.getProject(), "DtError09", StringUtils.joinWithBr(e.messages));
            }
            return;
        }
        else if (dta instanceof ExportRecord && fetching == 0)
        {
            int k;
            int l2;
            List l;
            Object flag;
            ComponentNode oldpart, tab;

            // Same lookup in slot 12, the export table, matching rows by their ExportRecord rowId.
            oldpart = ((panels == null)? null: panels[12]);
            tab = ((oldpart == null)? null: oldpart.findByKey("_TF001"));
            flag = ((tab == null)? null: tab.getVecData());

            if (!(flag instanceof List))
            {
                return;
            }

            l = (List)flag;
            l2 = l.size();
            final int key = dta.getKind();

            for (k = 0; k < l2; k++) {
                // check each entry for same handle ID
                if (key == ((ExportRecord)((List)l.get(k)).get(0)).rowId) {
                    break;
                }
            }

            if (k >= l2) {
                return;
            }

            // Only the first matching row is removed, in place, from the table's list.
            l.remove(k);
            tab.isEditable();
        }
    }

    /**
     * For each entry, finds the tree node it refers to. That node's kind becomes the entry's
     * state, and its text, when not blank, becomes the entry's text. A positive objectId is
     * searched among the kinds in prevd; zero or a negative id is negated and searched under ordno
     * alone, so -5 with ordno 6 looks up id 5 of kind 6. Entries without a matching node, or a
     * null tree or item array, change nothing.
     */
    private static void applyTreeState(final MenuTreeNode tree, final byte[] prevd, final byte ordno, final ListEntry[] items)
    {
        final int total = (((tree == null) || (items == null))? 0: items.length);
        int i, key;
        ListEntry pdi;
        MenuTreeNode childnode;
        String newname;

        if (total > 0) {
            for (i = 0; i < total; i++) {
                pdi = items[i];

                if ((key = pdi.objectId) > 0) {
                    childnode = tree.findById(key, prevd);
                } else {
                    childnode = tree.findById(-key, new byte[] {ordno});
                }
                // apply the item's values on success
                if (childnode != null) {
                    pdi.setState(childnode.kind);

                    if (!StringUtils.isBlank((newname = StringUtils.toStringOrEmpty(childnode.getUserObject())))) {
                        pdi.text = newname;
                    }
                }
            }
        }
    }

    /**
     * Disposes all panels.
     */
    private void clearPanels()
    {
        final int total = panelCount();

        for (int i = 0; i < total; i++)
        {
            // Slot 11's table settings are saved before it is disposed, because
            // saveColumnFilterState reads panels[11].
            if (i == 11) {
                saveColumnFilterState();
            }

            disposePanel(panels[i]);
            panels[i] = null;
        }
        // Leaves the page without slots, so panelCount returns 0 until buildContent creates new
        // ones.
        panels = null;
    }

    /**
     * Given a frame title, this method returns the corresponding context
     * kind for the frame, or -1 if it is not supported as a start page panel.
     * @param title frame title obtained from {@link javax.swing.JInternalFrame}
     * @return kind value, or -1
     */
	private static int indexForTitle(final String title)
	{
        // Reverses titleKeyFor with listitem false by comparing the localized frame titles. Kinds
        // that titleKeyFor gives no title of their own (8, 9 and values above 12) get the kind-0
        // title and therefore read back as 0.
        final int index;
        
        if (Resources.getString("DbSearc01").equals(title)) {
            index = 0;
        } else if (Resources.getString("M2View11").equals(title)) {
            index = 1;
        } else if (Resources.getString("M2View12").equals(title)) {
            index = 2;
        } else if (Resources.getString("M2Manua00").equals(title)) {
            index = 3;
        } else if (Resources.getString("KrPrMap01").equals(title)) {
            index = 4;
        } else if (Resources.getString("M2KeyFi00").equals(title)) {
            index = 5;
        } else if (Resources.getString("M2View13").equals(title)) {
            index = 6;
        } else if (Resources.getString("DlRess00").equals(title)) {
            index = 7;
        } else if (Resources.getString("KrOpenL00").equals(title)) {
            index = 10;
        } else if (Resources.getString("DlMass02").equals(title)) {
            index = 11;
        }  else if (Resources.getString("KrMailO00").equals(title)) {
            index = 12;
        } else {
            index = -1;
        }
        return index;
	}

    /**
     * Disposes all panels and rebuilds contentPanel from the session's saved entries of type 10.
     * With entries it builds a header line (user name, welcome title, logo), a desktop with one
     * frame per available entry, and a bottom line with two HTML texts and the add button. Without
     * entries or without a session it builds the welcome picture with its title and text. The
     * result becomes the base class's center component; an IOException is logged and shown.
     */
    private void buildContent(final boolean buildButton)
    {
        final Session2 dc = (host2 == null? null: host2.getStrings());

        ListEntry item;
        ListEntry[] items;
        int total;
        JEditorPane box1, box2;
        int particons;
        Color color;
        JLabel name, title;
        ImageIcon icon;
        Dimension dim;
        ComponentNode focuspart;
        JPanel line, spacer;
        JButton button;
        Border border;

        try
        {
            // Saved entries of type 10 describe panels: objectId is the kind, and toString gives
            // the encoded bounds that addFrame parses.
            total = ((((items = ((dc == null)? null: dc.getSelection().selectEntries(10))) == null)) ? 0 : items.length);

            clearPanels();

            if (total > 0) {

                // The selection's count is used as an RGB background color, and 0 gives light grey
                // (215,215,215). particons is reused later as a loop index.
                particons = dc.getSelection().count;
                color = (particons == 0)? new Color(215, 215, 215): new Color(particons);
                border = BorderFactory.createEmptyBorder(5, 5, 5, 5);

                super.setBackgroundColor(color);
                contentPanel = new JPanel(new BorderLayout());
                contentPanel.setOpaque(false);

                line = new JPanel();
                line.setLayout(new BoxLayout(line, BoxLayout.X_AXIS));
                line.setOpaque(false);
                // The header line holds the user name on the left, the title in the middle and the
                // logo on the right; matchWidths gives both side labels the same width.
                name = new JLabel(Resources.getStringOrDefault("KrWelco02", dc.getUserName()));
                name.setFont(UiTheme.fontMedium);
                name.setBorder(border);
                line.add(name);
                title = new JLabel(Resources.getString("KrWelco01"), JLabel.CENTER);
                title.setFont(new Font("Arial", Font.PLAIN, 25));
                title.setForeground(new Color(0, 74, 144));
                title.setBorder(border);
                dim = title.getPreferredSize();
                // An unbounded maximum width lets BoxLayout give all spare width to the title.
                dim.width = Integer.MAX_VALUE;
                title.setMaximumSize(dim);
                line.add(title);

                icon = scaleIcon(dc.getSelection().getImageData());
                // Without logo data the label stays empty. The hand cursor and press listener are
                // added only when the selection's host is not blank.
                final JLabel welcomeIcon = ((icon == null)? new JLabel("", JLabel.RIGHT): new JLabel(icon, JLabel.RIGHT));
                welcomeIcon.setBorder(border);
                if (!StringUtils.isBlank(dc.getSelection().host))
                {
                    welcomeIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    welcomeIcon.addMouseListener(this);
                }
                line.add(welcomeIcon);
                matchWidths(name, welcomeIcon);
                contentPanel.add(line, BorderLayout.NORTH);

                final ImageDesktopPane desktop = new ImageDesktopPane();
                // Arms the one-time placement in componentResized, which needs the desktop's real
                // size.
                hasPendingLayout = true;
                desktop.addComponentListener(this);
                desktop.addMouseListener(this);
                desktop.setBackground(color);
                // set background wallpaper if available
                final byte[] wallpaper;
                // The selection's raw data, when present, becomes the wallpaper in mode 1.
                if ((wallpaper = dc.getSelection().getRawData()) != null)
                {
                    desktop.loadImage(wallpaper, "global background");
                    desktop.setMode((byte)1);
                }
                // 13 slots, one per kind from 0 to 12, filled by addFrame.
                panels = new ComponentNode[13];
                // create and add every supported content pane
                for (particons = 0; particons < total; particons++) {
                    item = items[particons];
                    // Saved entries whose kind is no longer available are skipped, and that kind's
                    // slot stays empty.
                    if (isAvailable(dc, item.objectId)) {
                        addFrame(desktop, item.objectId, item.toString(), dc.getSelection());
                    }
                }
                // set autofocus to list on first open
                if ((focuspart = getPanelPart(10)) == null) {
                    focuspart = getPanelPart(1);
                }
                if (focuspart == null) {
                    focuspart = getPanelPart(0);
                }
                for (particons = 2; (focuspart == null) && (particons < 13); particons++) {
                    focuspart = getPanelPart(particons);
                }
                if (focuspart != null)
                {
                    // The chosen component is remembered so that onDataChanged can move focus to
                    // it.
                    focusedComponent = focuspart.getComponent2();
                    focuspart.hide();
                }

                // apply the current selection of the active view
                final EditorView currentView;

                // The active view's model is passed to onSelect with fetching 0, as a selection
                // event would pass it.
                if (((currentView = host2.getModel()) != null) && currentView.isReady())
                {
                    onSelect(currentView.getModel(), 0);
                }
                desktop.setDesktopManager(new DesktopIconManager());
                // the desktop of panels takes the room of the welcome picture (preferredLayoutSize)
                desktop.setPreferredSize(preferredLayoutSize(contentPanel));
                contentPanel.add(desktop, BorderLayout.CENTER);

                // add the welcome etc. stuff to the bottom again
                line = new JPanel(new BorderLayout());
                line.setOpaque(false);
                box1 = new JEditorPane("text/html", Resources.getString("KrWelco04"));
                box1.setEditable(false);
                box1.setOpaque(false);
                box1.addHyperlinkListener(this);
                box1.setBorder(border);
                // applyFont makes the HTML body use the theme's medium font.
                applyFont(box1.getDocument(), UiTheme.fontMedium);
                line.add(box1, BorderLayout.WEST);

                spacer = new JPanel();
                spacer.setOpaque(false);
                button = new JButton(Resources.getString("KrWelco07"));
                button.addActionListener(this);
                // The button is disabled when 8 or more saved entries exist, the same limit
                // mousePressed uses for the popup.
                button.setEnabled(total < 8);
                spacer.add(button);
                line.add(spacer, BorderLayout.CENTER);

                box2 = new JEditorPane("text/html", Resources.getString("KrWelco08"));
                box2.setEditable(false);
                box2.setOpaque(false);
                box2.addHyperlinkListener(this);
                box2.setBorder(border);
                applyFont(box2.getDocument(), UiTheme.fontMedium);
                line.add(box2, BorderLayout.EAST);
                contentPanel.add(line, BorderLayout.SOUTH);
            } else {

                // Welcome-picture case: a light grey background and the installation's picture
                // inside a BackgroundPanel.
                super.setBackgroundColor(new Color(215, 215, 215));
                // use the installation's welcome picture in that case
                byte[] pic = StringUtils.readResource(StringUtils.resourcePath("kern/process/resources/welcome.jpg"),
                   "kern/process/resources/welcome.jpg", true);
                // This class is the layout manager, so layoutContainer places the title label
                // (component 0) and the text pane (component 1).
                contentPanel = new BackgroundPanel(pic, (byte)9);
                contentPanel.setLayout(this);
                // a right-click on the picture offers to add the first panel (popStart.xml)
                contentPanel.addMouseListener(this);
                name = new JLabel(Resources.getString("KrWelco01"));
                name.setFont(new Font("Arial", Font.PLAIN, 25));
                name.setForeground(new Color(0, 74, 144));
                contentPanel.add(name);
                // The greeting and four text parts, separated by blank lines, go into one span in
                // Arial at size 17; without a session the user name passed is null.
                box1 = new JEditorPane("text/html",
                    new StringBuffer().append("<span style=\"font-family:'Arial',sans-serif; font-size:17;\">").
                    append(Resources.getStringOrDefault("KrWelco02", (dc == null? null: dc.getUserName()))).append("<br><br>").
                    append(Resources.getString("KrWelco03")).append(Resources.getString("KrWelco04")).append("<br><br>").
                    append(Resources.getString("KrWelco05")).append(Resources.getString("KrWelco06")).toString());
                box1.setBorder(null);
                box1.setEditable(false);
                box1.setOpaque(false);
                box1.addHyperlinkListener(this);
                contentPanel.add(box1);
            }
            // Installs the new panel as the base class's center component; updatePreferredSize
            // follows only when buildButton is set.
            super.setComponentText(contentPanel, BorderLayout.CENTER);
            if (buildButton) {
                updatePreferredSize();
            }
        }
        catch (final IOException ex)
        {
            // Loading the picture or the wallpaper can throw. The panels were already disposed by
            // the time this runs.
            Logger2.getInstance().logThrowable(ex, 4);
            XmlDialogs.showError(host2.getProject(), "DtError00", ex.getMessage());
        }
    }

    /**
     * Returns the node that should receive focus in the panel of the given kind: _SS16 for the
     * search panel, _TF001 for the two tables, _SL01 for list panels. Returns null for kinds
     * outside 0 to 12, empty slots and panels still marked as iconified. For kinds in range,
     * panels must already exist.
     */
    private ComponentNode getPanelPart(final int kind)
    {
        ComponentNode part = null;
        final ComponentNode context = (((kind > -1) && (kind < 13))? panels[kind]: null);

        if ((context != null) && (context.getAttributeByKey(ContextKeys.ICONIFIED_FRAME) == null))
        {
            // only return if the panel is not iconified
            switch (kind)
            {
                case 0:
                    part = context.findByKey("_SS16");
                    break;

                case 11:
                case 12:
                    part = context.findByKey("_TF001");
                    break;

                default:
                    part = context.findByKey("_SL01");
                    break;
            }
        }
        return part;
    }

    /**
     * Decodes image bytes and shrinks the icon to fit 170 by 35 pixels, keeping its aspect ratio;
     * it never enlarges. For example, 340x35 exceeds only the width limit (factor 2 against 1) and
     * becomes 170x17, while 100x70 exceeds only the height limit and becomes 50x35. Returns null
     * for null, empty or undecodable data.
     */
    private static ImageIcon scaleIcon(final byte[] logo)
    {
        final int maxwidth = 170;
        final int maxheight = 35;
        ImageIcon icon = null;

        int width, height;

        if ((logo != null) && (logo.length > 0))
        {
            icon = new ImageIcon(logo);
            height = icon.getIconHeight();
            width = icon.getIconWidth();

            // ImageIcon reports -1 for a side when the bytes did not decode to an image.
            if ((width == -1) || (height == -1))
            {
                icon = null;
            }
            else
            {
                // The side exceeding its limit by the larger factor sets the scale. For example,
                // 200x70 exceeds both limits but the height more (2 against about 1.18), so the
                // height branch gives 100x35.
                if ((width > maxwidth) && (width / (double)maxwidth > height / (double)maxheight))
                {
                    icon.setImage(icon.getImage().getScaledInstance(maxwidth, (height * maxwidth) / width, Image.SCALE_SMOOTH));
                }
                else if (height > maxheight)
                {
                    icon.setImage(icon.getImage().getScaledInstance((width * maxheight) / height, maxheight, Image.SCALE_SMOOTH));
                }
            }
        }
        return icon;
    }

    /**
     * Returns the number of panel slots.
     */
    private int panelCount()
    {
        return (panels == null? 0: panels.length);
    }

    /**
     * Retrieves the panel title, either for the panel frame or for the selection list.
     * @param objectkey panel kind
     * @param listitem whether the title is intended for the selection list
     * @return the localized title
     */
    private final static String titleKeyFor(final int objectkey, final boolean listitem)
    {
        final String titlekey;

        // Kinds 10, 11 and 12 use the same key for both purposes; any kind without a case,
        // including 0, gets the search title.
        switch (objectkey)
        {
            case 1:
                titlekey = (listitem? "KrStPan01": "M2View11");
                break;

            case 2:
                titlekey = (listitem? "KrStPan02": "M2View12");
                break;

            case 3:
                titlekey = (listitem? "KrStPan03": "M2Manua00");
                break;

            case 4:
                titlekey = (listitem? "KrStPan04": "KrPrMap01");
                break;

            case 5:
                titlekey = (listitem? "KrStPan06": "M2KeyFi00");
                break;

            case 6:
                titlekey = (listitem? "KrStPan05": "M2View13");
                break;

            case 7:
                titlekey = (listitem? "KrStPan07": "DlRess00");
                break;

            case 10:
                titlekey = "KrOpenL00";
                break;

            case 11:
                titlekey = "DlMass02";
                break;

            case 12:
                titlekey = "KrMailO00";
                break;

            default:
                titlekey = "DbSearc01";
                break;
        }
        return Resources.getString(titlekey);
    }

    /**
     * Sets both labels' preferred and maximum size to the wider of the two widths, each label
     * keeping its own height; for example, a name 120 wide and a logo 170 wide both become 170
     * wide.
     */
    private static void matchWidths(final JLabel leftlabel, final JLabel rightlabel)
    {
        final Dimension namedim = leftlabel.getPreferredSize();
        final Dimension picturedim = rightlabel.getPreferredSize();

        // let the width match
        namedim.width = Math.max(namedim.width, picturedim.width);
        leftlabel.setPreferredSize(namedim);
        leftlabel.setMaximumSize(namedim);
        picturedim.width = namedim.width;
        rightlabel.setPreferredSize(picturedim);
        rightlabel.setMaximumSize(picturedim);
    }

    /**
     * Builds the panel for one kind from an XML description, fills it from the selection, stores
     * its root node in panels and shows it in a new internal frame on the desktop. Kind 0 is the
     * search panel, 11 the task table, 12 the export table, and every other kind a list. settings
     * is the encoded string from collectItems, or null; it sets position, size, the iconified flag
     * and the icon bounds.
     */
    private void addFrame(final ImageDesktopPane desktop, final int resulttype, final String settings, final ServerRecord set)
    {
        ComponentNode context, basecontext;
        boolean resizeable = true;
        final int prefwidth;
        ListEntry[] items;
        Object o;
        Object[] rows;
        int count;
        String propdata;
        ColumnFilterState ts;

        if (resulttype == 0)
        {
            basecontext = XmlDialogs.loadFromPath("kern/process/resources/comStartSearch.xml");
            basecontext.setChildValue("_SS11", ExceptionFactory.getInstance().box(0));
            basecontext.setChildValue("_SS15", ExceptionFactory.getInstance().box(0));
            context = basecontext.findByKey("_SS16");
            resizeable = false;
            // resizeable is false only for the search panel, and 560 is its default width.
            prefwidth = 560;
        }
        else if (resulttype == 11)
        {
            basecontext = XmlDialogs.loadFromPath("kern/process/resources/comStartTable.xml");
            basecontext.setAttributeByKey(ParamKey.tableId, ValueType.KIND_J);
            context = basecontext.findByKey("_TF001");

            // set the column order specified by user
            final ProcessSettings ws = host2.focusTemplateBar();
            // The column order comes from codes split out of the template settings, each known
            // code becoming a column index; for example, the codes PRIO then DESC give {3, 0}. An
            // unknown code leaves 0, the description column, at its position.
            final String[] colnames = ComponentNode.splitPath(ws.taskIndizes, false);
            final int colcount = ((colnames == null)? 0: colnames.length);
            final int[] order;

            // transform string identifiers to integer array that is used for the table
            order = ((colcount > 0)? new int[colcount]: null);

            for (int i = 0; i < colcount; i++)
            {
                if ("DESC".equals(colnames[i]))
                {
                    order[i] = 0;
                }
                else if ("DATE".equals(colnames[i]))
                {
                    order[i] = 1;
                }
                else if ("RESP".equals(colnames[i]))
                {
                    order[i] = 2;
                }
                else if ("PRIO".equals(colnames[i]))
                {
                    order[i] = 3;
                }
                else if ("STAT".equals(colnames[i]))
                {
                    order[i] = 4;
                }
                else if ("RELA".equals(colnames[i]))
                {
                    order[i] = 5;
                }
                else if ("PERS".equals(colnames[i]))
                {
                    order[i] = 6;
                }
                else if ("ORIG".equals(colnames[i]))
                {
                    order[i] = 7;
                }
            }

            // All four column attributes are built from the same eight-entry tables, reordered by
            // order or, when there are no codes, by the default indexes, so names, classes, combo
            // flags and widths stay aligned.
            context.setAttribute(PropertyKey.vecColumnNames, FileEntry.joinValues(
                    new String[]
                            {"DlTask00", "DlCDate01", "DlRespo05", "DlPrior00", "DlState00", "DlSubje01", "DlPers01", "KrOrigi00"},
                            ((order != null) && (order.length >= 0)? order: FileEntry.defaultIndexes())));
            context.setAttribute(PropertyKey.columnClass, FileEntry.joinValues(
                    new String[] {"String", "Date", "String", "Integer", "DataObject", "String", "String", "String"},
                    ((order != null) && (order.length >= 0)? order: FileEntry.defaultIndexes())));
            context.setAttribute(PropertyKey.comboSelection, FileEntry.joinValues(
                    new String[]
                            {"false", "false", "false", "true", "true", "false", "false", "false"},
                            ((order != null) && (order.length >= 0)? order: FileEntry.defaultIndexes())));
            context.setAttribute(PropertyKey.columnWidths, FileEntry.joinValues(
                    new String[] {"200", "40", "60", "30", "100", "100", "100", "100"},
                    ((order != null) && (order.length >= 0)? order: FileEntry.defaultIndexes())));

            // The order array itself, which may be null, is stored for the table too.
            context.setAttributeByKey(ParamKey.nodeTypes, order);

            // there might be saved settings (table column widths)
            propdata = Settings.getProperty("starttask");
            ts = null;

            if (propdata != null)
            {
                try
                {
                    // The fragment stored by saveColumnFilterState is parsed after an XML
                    // declaration is put in front. A result that is not a ColumnFilterState is
                    // ignored, and parse errors are only logged.
                    o = XmlDialogs.parseString(new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append(propdata).toString());

                    if (o instanceof ColumnFilterState)
                    {
                        ts = (ColumnFilterState)o;
                    }
                }
                catch (final IOException e)
                {
                    Logger2.getInstance().logThrowable(e, 3);
                }
            }
            // Without saved settings the table sorts ascending with sortCol "4".
            if (ts == null) {
                context.setAttribute(PropertyKey.sortCol, "4");
                context.setFlag(PropertyKey.sortAsc, true);
                context.setFlag(PropertyKey.sort, true);
            } else {
                if (context != null)
                {
                    if (ts.widths != null) {
                        context.setAttribute(PropertyKey.columnWidths, ts.widths);
                    }
                    // restore column sorting
                    if (ts.sort > -1)
                    {
                        context.setAttribute(PropertyKey.sortCol, String.valueOf(ts.sort));
                        context.setAttribute(PropertyKey.sortAsc, String.valueOf(ts.sortAscending));
                        context.setFlag(PropertyKey.sort, true);
                    }
                    // restore column filtering
                    if (ts.filter > -1)
                    {
                        // Only one filter is stored, so the array reaches just up to its column
                        // and only that slot is filled; for example, filter 2 gives {null, null,
                        // condition}.
                        final Condition[] entries = new Condition[ts.filter + 1];

                        entries[ts.filter] =
                                new Condition(ts.condition, ts.value, false);
                        context.setAttributeByKey(AttributeKey.filterObjects, entries);
                    }
                }
            }

            // Each selection item gives one row with its values in the chosen column order, and
            // the first row is preselected.
            rows = new Object[count = set.getItemCount()];

            for (int i = 0; i < count; i++)
            {
                rows[i] = set.items[i].getRowValues(order);
            }

            context.setValues(rows);
            if (count > 0)
            {
                context.setValueObject(rows[0]);
            }
            prefwidth = 560;

            // disposePanel releases this SelectionHandler when the panel goes away.
            context.setAttributeByKey(ContextKeys.TABLE_LISTENER, new SelectionHandler(context, host2));
        }
        else if (resulttype == 12)
        {
            basecontext = XmlDialogs.loadFromPath("kern/process/resources/comStartTable.xml");
            basecontext.setAttributeByKey(ParamKey.tableId, ValueType.KIND_G);
            context = basecontext.findByKey("_TF001");
            // The export table uses fixed column settings written as slash-separated strings.
            context.setAttribute(PropertyKey.vecColumnNames, "KeTitle01/KrOrigi00/KrMail03/DlSubje01");
            context.setAttribute(PropertyKey.columnClass, "String/String/Date/String");
            context.setAttribute(PropertyKey.comboSelection, "true/true");
            context.setAttribute(PropertyKey.columnWidths, "70/100/50/150");

            rows = new Object[count = set.getChildCount()];

            for (int i = 0; i < count; i++)
            {
                rows[i] = set.children[i].toExportRow();
            }

            context.setValues(rows);
            if (count > 0)
            {
                context.setValueObject(rows[0]);
            }
            prefwidth = 560;

            context.setAttributeByKey(ContextKeys.TABLE_LISTENER, new SelectionHandler(context, host2));
        }
        else
        {
            basecontext = XmlDialogs.loadFromPath("kern/process/resources/comStartList.xml");
            context = basecontext.findByKey("_SL01");

            if (resulttype == 10)
            {
                // The open list loses its add child and its popup menu and lists the entries
                // selected with -2; every other kind selects entries by its own type code.
                basecontext.removeChild("DbAdd01");

                if (context != null)
                {
                    context.setAttribute(PropertyKey.popupMenu, null);
                }
                items = set.selectEntries(-2);
            }
            else
            {
                items = set.selectEntries((byte)resulttype);
            }

            if (context != null)
            {
                // set the current panel kind
                context.setAttributeByKey(ParamKey.tableId, ExceptionFactory.getInstance().box(resulttype));
                // add the collected data to the dialog context component
                context.setValues(items);
                if ((items != null) && (items.length > 0))
                {
                    context.setValueObject(items[0]);
                }
            }
            prefwidth = 310;
        }

        // add panel to local array
        if (panels != null) {
            // Kinds above 12 share slot 12. Without slots the frame is still shown but not
            // tracked.
            panels[Math.min(12, resulttype)] = basecontext;
        }
        basecontext.setTitle(titleKeyFor(resulttype, false));

        // The constructor's argument order is resizable, closable, maximizable, iconifiable. So
        // every frame can be resized and iconified but not maximized, and the kind-0 frame cannot
        // be closed.
        final JInternalFrame frame = new JInternalFrame(basecontext.getTitle(), true, resizeable, false, true);
        // set frame default icon
        final Icon frameIcon;
        if ((frameIcon = IconLoader.loadIcon(iconName)) != null) {
            frame.setFrameIcon(frameIcon);
        }
        final Component content = basecontext.getComponent2();
        // The panel's component is registered with the context's document handler.
        host2.getDocumentHandler().addComponent(content);

        if (context != null) {
            // focusGained then records this field as the last focused one for onDataChanged.
            context.getComponent2().addFocusListener(this);
        }
        frame.getContentPane().add(content, BorderLayout.CENTER);

        // stored bounds: x, y, width, height, iconified flag, icon bounds
        final StringTokenizer tok = new StringTokenizer(StringUtils.toStringOrEmpty((Object)settings), ",");
        // A missing token gives -1 for x and y.
        int x = (tok.hasMoreTokens()? StringUtils.toInt((Object)tok.nextToken()): -1);
        int y = (tok.hasMoreTokens()? StringUtils.toInt((Object)tok.nextToken()): -1);
        // The minimum is the frame's own minimum, widened to the content's minimum width and
        // extended by the content's minimum height; stored sizes below it are raised to it.
        final Dimension dim = frame.getMinimumSize();
        final Dimension contentdim = content.getMinimumSize();
        dim.width = Math.max(dim.width, contentdim.width);
        dim.height += contentdim.height;

        // Without a stored width the kind's default width is used, still at least the minimum.
        // Without a stored height the frame's preferred height is used as it is.
        final int w = Math.max(dim.width, (tok.hasMoreTokens()? StringUtils.toInt((Object)tok.nextToken()): prefwidth));
        final int h = (tok.hasMoreTokens()? Math.max(dim.height, StringUtils.toInt((Object)tok.nextToken())):
             frame.getPreferredSize().height);

        // Only new frames (settings null) are centered, starting from -1; for example, a desktop
        // 900 wide and w 310 give x = -1 + 295 = 294. Stored negative values are kept, and the
        // desktop's first resize reads them as offsets from its center.
        if ((x < 0) && (settings == null)) {
            x += (desktop.getWidth() - w) / 2;
        }
        if ((y < 0) && (settings == null)) {
            y += (desktop.getHeight() - h) / 2;
        }
        frame.setBounds(x, y, w, h);
        frame.setVisible(true);
        desktop.add(frame);
        frame.toFront();
        // These listeners drive keepOnScreen, the minimum-size check and the cleanup in
        // internalFrameClosed.
        frame.addComponentListener(this);
        frame.addInternalFrameListener(this);
        frame.getDesktopIcon().addComponentListener(this);
        // iconified state info
        if (tok.hasMoreTokens()) {
        	// A true flag marks the node with its frame, and the desktop's first resize then
        	// iconifies it.
        	if (StringUtils.toBoolean(tok.nextToken())) {
                basecontext.setAttributeByKey(ContextKeys.ICONIFIED_FRAME, frame);
            }
            // Icon bounds are read only when at least four tokens follow the flag, as in
            // "40,20,310,250,true,600,400,160,30". They go into the IconBounds property that
            // collectItems compares against.
            if (tok.countTokens() > 3) {
                frame.putClientProperty("IconBounds", new Rectangle(
                    StringUtils.toInt((Object)tok.nextToken()),  // x
                    StringUtils.toInt((Object)tok.nextToken()),  // y
                    StringUtils.toInt((Object)tok.nextToken()),  // width
                    StringUtils.toInt((Object)tok.nextToken()))); // height
            }
        }
    }

    /**
     * Passes the content's preferred size to the base class through setLocation2, sizes the
     * content to it at the origin and lays it out again.
     */
    private void updatePreferredSize()
    {
        if (contentPanel != null) {
            final Dimension size = contentPanel.getPreferredSize();
            super.setLocation2(size.width, size.height);
            contentPanel.setBounds(0, 0, size.width, size.height);
            contentPanel.doLayout();
        }
    }

    public final void componentHidden(final ComponentEvent e)
    {
    }

    /**
     * Only frames and desktop icons are handled; other sources, including the desktop, are
     * ignored.
     */
    public final void componentMoved(final ComponentEvent e)
    {
        final Object o = (e == null)? null: e.getSource();

        if ((o instanceof JInternalFrame) || (o instanceof JInternalFrame.JDesktopIcon))
        {
            // we simply keep all frames on screen
            keepOnScreen((Component)o);
        }
    }

    /**
     * Moves a component that extends past its parent's area so that it lies inside, clamping each
     * axis to the range from 0 to the parent size minus the component size; when the component is
     * larger than the parent, 0 wins. For example, a parent 800 wide and an item 300 wide at x 650
     * move the item to x 500.
     */
    private static void keepOnScreen(final Component item)
    {
        final Component parent = (item == null)? null: item.getParent();
        Rectangle bounds;

        if ((parent == null) || ((bounds = new Rectangle(parent.getSize())).contains(item.getBounds())))
        {
            return;
        }

        item.setLocation(
            Math.max(0, Math.min(item.getX(), bounds.width - item.getWidth())),
            Math.max(0, Math.min(item.getY(), bounds.height - item.getHeight())));

        parent.repaint();
    }

    /**
     * A frame resized below its content's minimum is enlarged again. A desktop resize either runs
     * the one-time placement after a rebuild or keeps every frame, or its icon, inside the
     * desktop.
     */
    public final void componentResized(final ComponentEvent e)
    {
        final Object o = (e == null)? null: e.getSource();

        if (o instanceof JInternalFrame) // a panel was resized
        {
            final JInternalFrame pane = (JInternalFrame)o;
            final Dimension min = pane.getMinimumSize();
            Dimension contentmin;

            if (pane.getContentPane().getComponentCount() > 0)
            {
                contentmin = pane.getContentPane().getComponent(0).getMinimumSize();
                // For example, a frame minimum of 100x30 and a content minimum of 250x200 give
                // 270x230.
                min.width = Math.max(min.width, contentmin.width + 20);
                min.height += contentmin.height;
            }
            if ((min.width > pane.getWidth()) || (min.height > pane.getHeight()))
            {
                // Only the axes below the minimum grow; the resize event this causes then finds
                // nothing to change.
                pane.setSize(Math.max(min.width, pane.getWidth()), Math.max(min.height, pane.getHeight()));
            }
        }
        else if (o instanceof ImageDesktopPane)
        {
            final ImageDesktopPane pane = (ImageDesktopPane)o;
            final JInternalFrame[] frames;
            final int total;

            total = ((frames = pane.getAllFrames()) == null? 0: frames.length);

            if (hasPendingLayout)
            {
                int i;

                for (i = 0; i < total; i++)
                {
                    // negative positions are relative to the center
                    if ((frames[i].getX() < 0) || (frames[i].getY() < 0))
                    {
                        // Both axes shift even if only one is negative; for example, a desktop of
                        // 900x600 moves a frame at (-156, 40) to (294, 340).
                        frames[i].setLocation(pane.getWidth() / 2 + frames[i].getX(), pane.getHeight() / 2 + frames[i].getY());
                    }
                }

                final int panelcount = ((panels == null)? 0: panels.length);
                Object location;

                // deal with iconified panels
                for (i = 0; i < panelcount; i++)
                {
                    // Frames restored with the iconified flag are iconified now that the desktop
                    // has a size; a veto is only logged.
                    if ((panels[i] != null) && ((location = panels[i].getAttributeByKey(ContextKeys.ICONIFIED_FRAME)) != null))
                    {
                        if (location instanceof JInternalFrame)
                        {
                            try {
                                ((JInternalFrame)location).setIcon(true);
                            } catch (final PropertyVetoException ex) {
                                Logger2.getInstance().logThrowable(ex, 4);
                            }
                        }
                        // forget the info, so it will not be done twice!
                        panels[i].setAttributeByKey(ContextKeys.ICONIFIED_FRAME, null);
                    }
                }
                // these things only happen once
                hasPendingLayout = false;
                // The resize that runs this placement does not also clamp the frames.
                return;
            }
            else
            {
                // make sure they stay within bounds
                for (int i = 0; i < total; i++)
                {
                    // An iconified frame is shown as its desktop icon, so the icon is clamped
                    // instead.
                    keepOnScreen(frames[i].isIcon()? frames[i].getDesktopIcon(): frames[i]);
                }
            }
        }
    }

    public final void componentShown(final ComponentEvent e)
    {
    }

    public final void internalFrameActivated(final InternalFrameEvent evt)
    {
    }

    /**
     * Re-enables the add button, forgets the remembered focus if it lay inside the closed frame,
     * and disposes the frame's panel, found through its title.
     */
    public final void internalFrameClosed(final InternalFrameEvent evt)
    {
        final JInternalFrame source;
        int type;

        setButtonEnabled(true);

        if ((source = (evt == null? null: evt.getInternalFrame())) != null)
        {
            if ((focusedComponent != null) && source.isAncestorOf(focusedComponent))
            {
                focusedComponent = null;
            }

            // The table settings are saved before slot 11 is disposed, because saveColumnFilterState
            // reads panels[11].
            if ((type = indexForTitle(source.getTitle())) == 11)
            {
                // store current settings for table
                saveColumnFilterState();
            }

            // A title without a kind gives -1 and leaves the slots alone; panels must be set while
            // frames are open.
            if ((type > -1) && (type < panels.length))
            {
                disposePanel(panels[type]);
                panels[type] = null;
            }

            // Removing the listener stops the closed frame from reporting to this page.
            source.removeInternalFrameListener(this);
        }
    }

    /**
     * After the base class handles the change, a FocusRequester is created for the last focused
     * panel field, if there is one.
     */
    public final void onDataChanged(final Object o)
    {
        super.onDataChanged(o);
        if (focusedComponent != null)
        {
            new FocusRequester(focusedComponent, true);
        }
    }

    /**
     * Saves the task table's widths, sort column and direction, and one filter as a single
     * tablesettings XML element under the "starttask" setting, which addFrame parses back. sort is
     * written when at least 0, sortasc only when true, and the filter with its condition and value
     * when at least 0. For example, widths w, sort 2, ascending and no filter give <tablesettings
     * widths="w" sort="2" sortasc="true" />. An empty slot 11 writes nothing; panels must not be
     * null.
     */
    private void saveColumnFilterState()
    {
        final ComponentNode context;

        if ((context = panels[11]) != null)
        {
            final ColumnFilterState ts = new ColumnFilterState(context.findByKey("_TF001"));
            final StringBuffer buf = new StringBuffer(128);

            buf.append("<tablesettings widths=\"");
            buf.append(ts.widths);
            if (ts.sort > -1)
            {
                buf.append("\" sort=\"");
                buf.append(ts.sort);
            }
            if (ts.sortAscending)
            {
                buf.append("\" sortasc=\"");
                buf.append(ts.sortAscending);
            }
            if (ts.filter > -1)
            {
                buf.append("\" filter=\"");
                buf.append(ts.filter);
                buf.append("\" condition=\"");

                // Condition codes 1 to 9 are written by name; every other code, 0 included, is
                // written as EQUALS.
                switch (ts.condition)
                {
                    case 1: {
                        buf.append("LESS");
                        break;
                    }
                    case 2: {
                        buf.append("LESS_EQUALS");
                        break;
                    }
                    case 3: {
                        buf.append("GREATER");
                        break;
                    }
                    case 4: {
                        buf.append("GREATER_EQUALS");
                        break;
                    }
                    case 5: {
                        buf.append("NOT_EQUALS");
                        break;
                    }
                    case 6: {
                        buf.append("CONTAINS");
                        break;
                    }
                    case 7: {
                        buf.append("STARTS_WITH");
                        break;
                    }
                    case 8: {
                        buf.append("ENDS_WITH");
                        break;
                    }
                    case 9: {
                        buf.append("EQUALS_WILDCARDS");
                        break;
                    }
                    default: {
                        buf.append("EQUALS");
                        break;
                    }
                }

                buf.append("\" value=\"");
                // The filter value goes through escapeHtml before it is written into the
                // attribute.
                buf.append(StringUtils.escapeHtml(ts.value));
            }
            buf.append("\" />");
            Settings.setProperty("starttask", buf.toString());
        }
    }

    /**
     * Releases the table's SelectionHandler, if the panel has one, before destroying the panel's
     * node tree; null is ignored.
     */
    private static void disposePanel(ComponentNode context)
    {
        if (context != null)
        {
            ComponentNode tab;
            Object o;

            if (((tab = context.findByKey("_TF001")) != null) &&
                ((o = tab.getAttributeByKey(ContextKeys.TABLE_LISTENER)) instanceof SelectionHandler))
            {
                ((SelectionHandler)o).release();
            }
            context.destroy();
        }
    }

    /**
     * Reaches the add button by index: the bottom line (content component 2), its center spacer
     * (component 1), then the spacer's first child. If any step is missing the button is left
     * untouched, so nothing happens on the welcome picture, which has only two components.
     */
    private void setButtonEnabled(final boolean enabled)
    {
        Component c;
        JPanel grid;
        Component button;
        JPanel box;

        c = ((contentPanel != null) && (contentPanel.getComponentCount() > 2)? contentPanel.getComponent(2): null);
        grid = (c instanceof JPanel? (JPanel)c: null);
        button = ((grid != null) && (grid.getComponentCount() > 1)? grid.getComponent(1): null);
        box = (button instanceof JPanel? (JPanel)button: null);
        // query button
        button = (box != null) && (box.getComponentCount() > 0)? box.getComponent(0): null;
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Adds a body rule to the HTML document's style sheet with the font size in points and the
     * family, for example body { font: 12pt Dialog }. A null font or a non-HTML document is left
     * alone, and a read error is only logged.
     */
    private static void applyFont(final Document doc, final Font font)
    {
        if ((font != null) && ((doc instanceof HTMLDocument)))
        {
            try {
                ((HTMLDocument)doc).getStyleSheet().loadRules(new StringReader(
                    new StringBuffer().append("body { font: ").append(font.getSize()).append("pt ").append(font.getFamily()).append(" }").toString()), null);
            } catch (final IOException e) {
                Logger2.getInstance().logThrowable(e, 3);
            }
        }
    }

    public final void internalFrameClosing(final InternalFrameEvent evt)
    {
    }

    public final void internalFrameDeactivated(final InternalFrameEvent evt)
    {
    }

    public final void internalFrameDeiconified(final InternalFrameEvent evt)
    {
    }

    public final void internalFrameIconified(final InternalFrameEvent evt)
    {
    }

    public final void internalFrameOpened(final InternalFrameEvent evt)
    {
    }

    /**
     * Remembers the component that last gained focus; addFrame registers this listener only on
     * panel fields.
     */
    public final void focusGained(final FocusEvent e)
    {
        if (e != null)
        {
            focusedComponent = e.getComponent();
        }
    }

    public final void focusLost(final FocusEvent e)
    {
    }
}
