/*
 * Writes the HTML of a document range from start to end on unbroken lines with no indentation.
 */
package unnamed;

import java.io.Writer;

import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

public final class CompactHtmlWriter extends HTMLWriter {
   public CompactHtmlWriter(Writer writer, HTMLDocument document, int start, int end) {
      super(writer, document, start, end - start);
      super.setLineLength(2147483647);
      super.setIndentSpace(0);
   }
}
