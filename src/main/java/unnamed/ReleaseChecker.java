/*
 * Checks "DlWhen00" and then, only if that field is absent or valid, "DlArchi00" when event 1
 * arrives. The first field failing isValid gets an error message showing its value and is hidden,
 * and dispatch returns false; otherwise it returns true.
 */
package unnamed;

public final class ReleaseChecker implements InputHandler {

	public final void reset() {

	}


	public final boolean dispatch(int event, ComponentNode dest) {

		if(dest != null && event == 1) {

			ComponentNode date;
			if((date = dest.findByKey("DlWhen00")) != null && !date.isValid()) {
				XmlDialogs.showError(dest, "DtError00", Resources.getStringOrDefault("DlRelea02", StringUtils.toStringOrEmpty(date.getValue())));
				date.hide();
				
				return false;
				
			} else if((date = dest.findByKey("DlArchi00")) != null && !date.isValid()) {
			
				XmlDialogs.showError(dest, "DtError00", Resources.getStringOrDefault("DlArchi01", StringUtils.toStringOrEmpty(date.getValue())));
				date.hide();

				return false;
			}
		}

		return true;

	}

}
