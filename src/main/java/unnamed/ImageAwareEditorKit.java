/*
 * Renders HTML with its own view for IMG elements, built from the given context, and with the
 * standard HTML views for everything else.
 */
package unnamed;

import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

public final class ImageAwareEditorKit extends HTMLEditorKit implements ViewFactory
{
 private final transient DocumentContext source;
 private transient ViewFactory defaultFactory;

 public ImageAwareEditorKit(DocumentContext service)
 {
  this.defaultFactory = null;
  this.source = service;
 }

 /**
  * Keeps the standard factory for create to fall back on, so create works only after this has been
  * called.
  */
 public final ViewFactory getViewFactory()
 {
  this.defaultFactory = super.getViewFactory();
  return this;
 }

 public final View create(Element elem)
 {
  View result;
  if (elem.getAttributes().getAttribute(StyleConstants.NameAttribute) == HTML.Tag.IMG)
  {
   result = new ImageView(elem, this.source);
  }
  else
  {
   result = this.defaultFactory.create(elem);
  }
  return result;
 }
}
