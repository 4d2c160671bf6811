package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/***
 *   Listening to the document contents
 */
public final class DefaultsListener implements DocumentListener, ActionHandler2 {
    /**
     * Null after clear(); events are ignored from then on.
     */
    private ComponentNode node;

    public DefaultsListener(ComponentNode knBase) {
	this.node = knBase;
    } //  DefaultsListener(ComponentNode knBase) {

    // ****** Event-Handler ******

    /***
     *   Aktualisieren der Combo-Box-Inhalte bei Markup-Aenderung im Text-Feld.
     *  @param   e   DocumentEvent.
     */
    public final void changedUpdate(DocumentEvent e) {
	updateDefaults();
    } // changedUpdate(DocumentEvent e) {

    public final void release() { node = null; }

    /***
     *   Aktualisieren der Combo-Box-Inhalte bei Zeichen-Insert im Text-Feld.
     *  @param   e   DocumentEvent.
     */
    public final void insertUpdate(DocumentEvent e) {
	updateDefaults();
    } // insertUpdate(DocumentEvent e) {

    /***
     *   Aktualisieren der Combo-Box-Inhalte bei Zeichen-Remove im Text-Feld.
     *  @param   e   DocumentEvent.
     */
    public final void removeUpdate(DocumentEvent e) {
	updateDefaults();
    } // removeUpdate(DocumentEvent e) {

    /***
     *   Aktualisieren der Combo-Box-Inhalte bei Aenderung der Feldinhalte.
     */
    private void updateDefaults() {
	// Does nothing unless both the value field and the type combo exist.
	ComponentNode kfValue = node == null ? null : node.findByKey("DlDefau00");
	ComponentNode kcType = node == null ? null : node.findByKey("DlDefau01");
	if (kfValue == null || kcType == null)
	    return;

	// Parameter einlesen
	// Wird der alte Wert angezeigt, so soll die alte Einstellung beibehalten werden
	String sOld = StringUtils.toStringOrEmpty(kfValue.getValue());
	// The value is read before and after isValid(). If it is unchanged, iRes is -1 and the combo
	// keeps its current choice; negative numbers are also left alone.
	kfValue.isValid();
	int iRes;
	String sValue = StringUtils.toStringOrEmpty(kfValue.getValue());
	iRes = sValue.equals(sOld)
	    ? -1 : StringUtils.toInt((Object) sValue);

	// Stand/Links/...
	if (iRes == 0) {
	    String[] saValues = new String[] {
	    	    Resources.getString("DlStand01"),
		    Resources.getString("KrLeft00"),
		    Resources.getString("KrMiddl00"),
		    Resources.getString("KrRight00") };
	    kcType.setValues(saValues);		    
	    // Auswahl immer Stand!
	    kcType.setValueObject((ExceptionFactory.getInstance()).box(0));
	    kcType.isEditable();
	} // if (iRes == 0) => stand/links/...

	// Ansonsten Spaltennummerierung
	
	else if (iRes > -1) {
	    // For n columns this builds 2n+4 entries: the standard label followed by 1 to 2n+3. For
	    // example, n = 3 gives ten entries.
	    String[] saValues = new String[iRes*2+4];
	    saValues[0] = Resources.getString("DlStand01");
	    for (int i = 1; i < saValues.length; i++)
		saValues[i] = String.valueOf(i);
	    kcType.setValues(saValues);
	    // Auswahl immer Stand!
	    kcType.setValueObject((ExceptionFactory.getInstance()).box(0));
	    kcType.isEditable();
	} // else if (iRes > -1) => Spaltennummerierung
	
    } // updateDefaults() {
} // class DefaultsListener {
