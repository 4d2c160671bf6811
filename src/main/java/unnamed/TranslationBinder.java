package unnamed;

/**
 * Reads a title from a dialog field with translations (see SelectionUpdater).
 */
public final class TranslationBinder {

    private TranslationBinder() {
    }

    /**
     * @param editor the field of the title
     * @param translations the translations of the title, brought up to date with the field
     * @param untitled whether no title was entered: the text of the translations is taken
     * @return the title in the language of the session, "" for none
     */
    public static String collectTitle(ComponentNode editor, TranslationSet translations, boolean untitled) {
        String text = editor == null ? null : StringUtils.toTrimmedString(editor.getValue());
        // a panel holding the field (diaCreateProcess: _CP005 around DlTitle00) gives the field's text
        if (text == null && editor != null && editor.childCount() > 0) {
            text = StringUtils.toTrimmedString(editor.getChild(0).getValue());
        }
        return StringUtils.toStringOrEmpty(
                SelectionUpdater.renameEntry(editor, translations, untitled ? StringUtils.toStringOrEmpty(text) : text));
    }
}
