/*
 * Serves applet-style requests for parameters, code base, context, images and preferred size from
 * values given to the constructor. The context is an AppletNavigator built around the message
 * sink. After destroy, which runs the superclass destroy first, the parameters are cleared and
 * every reference is dropped, so the getters return null from then on.
 */
package unnamed;

import java.applet.AppletContext;
import java.awt.Dimension;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

public final class AppletPanel extends PlainComponent {
  private final transient int width, height;
  private transient Properties parameters;
  private transient URL codeBase;
  private transient AppletContext appletContext;

  public AppletPanel(Properties parameters, int width, int height, URL codeBase, MessageSink messageSink) {
    this.parameters = parameters;
    this.width = width;
    this.height = height;
    // The size is fixed here, and getPreferredSize reports the same width and height.
    super.setSize(width, height);
    this.codeBase = codeBase;
    this.appletContext = new AppletNavigator(messageSink);
  }

  public final void destroy() {
    super.destroy();
    if (this.parameters != null) {
      this.parameters.clear();
      this.parameters = null;
    }
    this.codeBase = null;
    this.appletContext = null;
  }

  public final AppletContext getAppletContext() {
    return this.appletContext;
  }

  public final URL getCodeBase() {
    return this.codeBase;
  }

  public final Image getImage(URL uri, String path) {
    Image image = null;
    try {
      // Only path is used, made absolute with a leading '/'. On IOException the error is logged at
      // level 3 and null is returned.
      image = IconLoader.loadImage('/' + path, -1, -1);
    } catch (IOException ioe) {
      Logger2.getInstance().logThrowable(ioe, 3);
    }
    return image;
  }

  public final String getParameter(String key) {
    // Returns null after destroy and for a null key.
    return this.parameters != null && key != null ? this.parameters.getProperty(key) : null;
  }

  public final Dimension getPreferredSize() {
    return new Dimension(this.width, this.height);
  }
}
