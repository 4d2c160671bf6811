package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.util.Properties;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

import de.garrivik.kern.process.AppletProcess;
import de.garrivik.kern.process.AppletProcessHost;

/**
 * The applet start as the example host does it in place of a browser's plug-in: AppletProcess in a
 * frame, with the parameters user and logonlanguage, logs on to the demo database and shows its
 * start page. Runs under Xvfb.
 */
public class AppletStartTest {

    @Test
    public void theAppletTakesItsParametersAndLogsOn() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        Properties parameters = new Properties();
        parameters.setProperty("user", "Customizer");
        parameters.setProperty("logonlanguage", "de");
        final AppletProcessHost host = new AppletProcessHost(new File("."), parameters);
        final AppletProcess[] applet = new AppletProcess[1];
        final Frame frame = new Frame("AppletProcess");
        try {
            SwingUtilities.invokeAndWait(() -> {
                applet[0] = new AppletProcess();
                frame.add(applet[0]);
                frame.setSize(1000, 700);
                frame.setVisible(true);
                host.start(applet[0]);
            });
            // the start page opens once the logon has ended
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals("Customizer", Settings.getProperty("ProcessUser"));
            assertEquals("DE", Settings.getProperty("logon_language"));
            assertTrue(applet[0].getStrings().isConnected());
            assertEquals(1, applet[0].getNodesAt(13).length);
            assertTrue(applet[0].getJMenuBar().getMenuCount() >= 4);
        } finally {
            SwingUtilities.invokeAndWait(() -> {
                if (applet[0] != null) {
                    applet[0].closeAllFrames();
                }
                frame.dispose();
            });
        }
    }
}
