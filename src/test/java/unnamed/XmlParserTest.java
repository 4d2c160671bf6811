/*
 * Parses small XML texts with XmlParser and a table of element factories. Each dialog or button
 * element becomes a list holding its attributes first, then its children. The tests check the
 * attributes, entity decoding and nesting of the result. They also check that a text without
 * declaration, or with an unregistered tag, is refused with an IOException.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

public class XmlParserTest {

    /** Each element becomes a list holding its attributes and then its children. */
    private static Hashtable creators() {
        // Each factory call receives the stack of open elements, the tag and the attributes.
        ObjectFactory node = (stack, tag, attributes) -> {
            List element = new ArrayList();
            element.add(attributes);
            // A root element meets an empty stack and is only returned; every other element is
            // appended to the one on top.
            if (!stack.empty()) {
                ((List) stack.peek()).add(element);
            }
            return element;
        };
        Hashtable creators = new Hashtable();
        // Only these two tags are registered, so any other tag has no factory.
        creators.put("dialog", node);
        creators.put("button", node);
        return creators;
    }

    @Test
    public void readsElementsAttributesAndEntities() throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- a <comment> -->\n"
            + "<dialog id=\"diaTest\" title=\"A &amp; B &#65;\">\n"
            + "  <button id=\"butOk\" text=\"\"/>\n<button id=\"butCancel\"/>\n</dialog>";
        List dialog = (List) new XmlParser().parse(xml, xml.getBytes("UTF-8"), creators());
        Properties attributes = (Properties) dialog.get(0);
        assertEquals("diaTest", attributes.getProperty("id"));
        // "&amp;" decodes to "&" and the character reference "&#65;" to "A".
        assertEquals("A & B A", attributes.getProperty("title"));
        // One attributes entry plus the two buttons; the comment adds nothing.
        assertEquals(3, dialog.size());
        assertEquals("butOk", ((Properties) ((List) dialog.get(1)).get(0)).getProperty("id"));
        // An empty attribute value stays an empty string rather than being dropped.
        assertEquals("", ((Properties) ((List) dialog.get(1)).get(0)).getProperty("text"));
    }

    @Test
    public void refusesTextWithoutDeclarationAndUnknownTags() {
        // The first text lacks the XML declaration; the second uses "menu", which has no factory.
        for (String xml : new String[] {"<dialog/>", "<?xml version=\"1.0\"?><menu/>"}) {
            try {
                new XmlParser().parse(xml, null, creators());
                fail(xml);
            } catch (IOException expected) {
                // the parser names the fault
            }
        }
    }
}
