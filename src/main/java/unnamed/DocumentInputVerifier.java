package unnamed;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Verifier of text fields whose document is a FormattedDocument: the input is accepted when the
 * document holds a valid value. Other components are always accepted.
 */
public final class DocumentInputVerifier extends InputVerifier {

    public boolean verify(JComponent input) {
        Document document = input instanceof JTextComponent ? ((JTextComponent) input).getDocument() : null;
        return !(document instanceof FormattedDocument) || ((FormattedDocument) document).isValid();
    }
}
