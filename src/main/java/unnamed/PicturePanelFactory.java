package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.io.IOException;

/**
This class is a specialized <code>PanelComponentFactory</code> instance used to configure
a PicturePanel instance.
**/
public final class PicturePanelFactory extends PanelComponentFactory {

  /**
  Creates a new <code>PicturePanel</code> object for the given node.
  The image and scaling properties are set by <code>configureComponent</code>.
  @param node the XML node whose component is requested
  to be created.
  @return The created component.
  **/
  public final Component createComponent (ComponentNode node) {
    // The node is not used here; the image and the scaling are set later in configureComponent.
    return new PicturePanel (null, (byte) 4);
  } //createComponent

  public final String getComponentClassName () {
    return "PicturePanel";
  } //getComponentClassName

  public final String getSuperClassName () {
    return "PicturePanel";
  } //getSuperClassName

  /**
  Sets the image and its scaling properties as configured for the
  node.
  @param component a <code>PicturePanel</code> instance.
  @param node the node from which all property values are to be taken.
  @param container the parent hosting the component.
  @param listener passed to the parent class.
  @param context passed to the parent class.
  @return the component.
  **/
  public final Container configureComponent (Component component, ComponentNode node,
  Container container,
  HelpEventListener listener, Object context) {
    if (component instanceof PicturePanel) {
      PicturePanel panel = (PicturePanel) component;
      // Without an img attribute no image is loaded, but the scaling flags are still set.
      String image = node.getAttribute (PropertyKey.img);
      if (image != null) {
        try {
          // A failed load is logged and leaves the panel without an image; configuration
          // continues.
          panel.loadImage (StringUtils.readResource (StringUtils.resourcePath (image), image, true));
        } catch (IOException ex) {
          //if image loading fails, the error is logged and no image is set.
          Logger2.getInstance ().logThrowable (ex, 4);
        } //catch
      } //if
      panel.fitToHeight = StringUtils.toBoolean (
        node.getAttribute (PropertyKey.scaleToHeight)
      );
      panel.fitToWidth = StringUtils.toBoolean (
        node.getAttribute (PropertyKey.scaleToWidth)
      );
      // For a PicturePanel the parent configures with the panel itself as the container; for other
      // components the given container is kept.
      container = panel;
    } //if
    return super.configureComponent (component, node, container, listener, context);
  } //configureComponent

} //PicturePanelFactory
