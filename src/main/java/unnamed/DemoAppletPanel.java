/*
 * A dialog that plays a packaged demo in an AppletPanel inside a scroll pane. The constructor
 * splits a semicolon-separated "title;project;width;height" string and finds the project as a
 * class-path resource. It then derives the project's base URL and passes it, with a fixed set of
 * properties, to the applet. isEnabled starts the applet and release destroys it.
 */
package unnamed;

import java.io.IOException;

public final class DemoAppletPanel extends DialogWindow {
    private AppletPanel applet;

    public DemoAppletPanel(String files, MessageSink usage, AppContext caller)
            throws IOException {
        super("Tutorial", true, caller);

        java.util.StringTokenizer params;
        String name, param = "";
        java.util.Properties props;
        int width = -1, height = -1;

        if (files != null) {
            params = new java.util.StringTokenizer(files, ";");
            super.setTitle(params.hasMoreTokens() ? params.nextToken() : "");
            param = params.hasMoreTokens() ? params.nextToken() : "";
            // A missing width or height stays -1; it is later replaced by the 1035 x 708 default,
            // as are zero or negative values.
            width = params.hasMoreTokens() ? StringUtils.toInt((Object) params.nextToken()) : -1;
            height = params.hasMoreTokens() ? StringUtils.toInt((Object) params.nextToken()) : -1;
        }

        props = new java.util.Properties();
        java.net.URL prefix = super.getClass().getResource(StringUtils.resourcePath(param));
        // A project that is not on the class path aborts construction with a localized message
        // naming it.
        if (prefix == null) {
            throw new IOException(Resources.getStringOrDefault("DlDemoE00", param));
        } else {
            name = prefix.toString();
            if (name != null && name.length() > param.length()) {
                // Cutting the project name off the end of its resolved URL leaves the base
                // directory: for "file:/app/res/intro.dat" and "intro.dat" the base is
                // "file:/app/res/". If the URL is not longer than the name, the full resource URL
                // is kept.
                name = name.substring(0, name.length() - param.length());
                if (name.charAt(name.length() - 1) != '/') {
                    name = name + '/';
                }
                prefix = new java.net.URL(name);
            }
        }
        props.setProperty("ProjectFile", param);
        props.setProperty("LB", "0xFFFFFF");
        props.setProperty("TC", "0x000000");
        props.setProperty("SynchLoad", "1");
        props.setProperty("FromSkin", "1");
        props.setProperty("LoadingMsg", "Demo wird geladen...");
        props.setProperty("ExpiredMsg", "Zeitlimit abgelaufen.");
        props.setProperty("CorruptedMsg", "Die Demodatei ist besch\u00e4digt.");
        props.setProperty("LoopMsg", "Wdhl.");
        props.setProperty("ProjectName", "Projektname");
        props.setProperty("ProjectVer", "Projektversion");
        props.setProperty("Author", "Autor");
        props.setProperty("AURL", "Homepage");
        props.setProperty("AEMail", "E-Mail");
        props.setProperty("StopMsg", "STOP! Die HTML Seite wurde ver\u00e4ndert.");
        props.setProperty("IsLoop", "0");

        applet = new AppletPanel(props, width > 0 ? width : 1035,
                height > 0 ? height : 708, prefix, usage);
        java.awt.ScrollPane panel = new java.awt.ScrollPane();
        panel.add(applet);
        super.setComponentText(panel, "Center");
    }

    public final void release() {
        super.release();

        // The applet is destroyed once and the field cleared, so later releases skip it.
        if (applet != null) {
            applet.destroy();
            applet = null;
        }
    }

    public final byte getTypeCode() {
        return 2;
    }

    /**
     * Method implementation from DialogWindow
     */
    public final boolean isEnabled() {
        // Each call runs init and start again before returning the inherited state.
        applet.init();
        applet.start();
        return super.isEnabled();
    }
}
