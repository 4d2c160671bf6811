/*
 * Maps a listener class name to a new listener instance, mostly built from the given component
 * node. Any name not matched is passed to the parent factory's create, which declares
 * ClassNotFoundException.
 */
package unnamed;

public class CommonListenerFactory
extends ListenerFactory {

	public Object create(final String className,
		final ComponentNode xml)
		throws ClassNotFoundException {
		Object result;

		if ("DateChooser".equals(className)) {
			result = new CalendarYearListener(xml);
		} else if ("FileChooser".equals(className)) {
			result = new FileChooserAction(xml);
		} else if ("KXMLListenerComponent".equals(className)) {
			result = new DialogWindowListener(xml);
		} else if ("KXMLListenerTextCopy".equals(className)) {
			result = new XmlListenerTextCopy(xml);
		} else if ("SimpleTreeExpansionListener".equals(className)) {
			// The expansion listener and the input verifier are built without the node.
			result = new TreeHelper();
		} else if ("SimpleTreePopupListener".equals(className)) {
			result = new TreePopupHandler(xml);
		} else if ("TextInputVerifier".equals(className)) {
			result = new DocumentInputVerifier();
		} else if ("TableSearchDialog".equals(className)) {
			result = new SearchResultHandler(xml, false, null, null);
		} else {
			result = super.create(className, xml);
		}

		return result;
	}
}
