package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This listener adds one new actual value to the table. It opens a dialog to
 * enter the data.
 */
public final class ActualValueListener
	implements InputHandler, ActionListener, ActionHandler2 {
	/**
	 * The <code>ProcessContext</code> instance that stores the new values.
	 */
	private Session2 handler;
	
	private ComponentNode data;
	private final SimpleDateFormat dateFormat;
	
	/**
	 * Creates a new <code>ActualValueListener</code> instance.
	 * @param data the key figure table data.
	 * @param ph the <code>ProcessContext</code> instance that stores the new
	 *   values.
	 */
	public ActualValueListener(final ComponentNode data, 
							   final Session2 ph) {
		handler = ph;
		this.data = data;
		// The short "HH:mm" form is parsed in GMT, so a time of day becomes milliseconds since
		// midnight. For example, "01:30" gives 5,400,000, which can be added to the date's
		// milliseconds.
		dateFormat = new SimpleDateFormat("HH:mm", StringUtils.getLocale());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	}
    
    /**
     * Opens the dialog to enter a new actual value and adds the value.
     * @param e the <code>ActionEvent</code> instance.
     */
    public final void actionPerformed(final ActionEvent e) {
        ComponentNode keyFigures = null;
        if(data != null && e != null && e.getActionCommand() != null) {
            // The dialog is only handled when the key figure table was found. Otherwise it is
            // loaded and destroyed unused.
            keyFigures = data.findByKey("_KA001");
        }
		final ComponentNode pcDlg = XmlDialogs.loadFromPath(
											"kern/process/resources/diaAddActual.xml");
		final ComponentNode dateField = pcDlg.findByKey("_AA100");
		dateField.setStringValue(StringUtils.formatGermanDate(new Date()));
		
        if(keyFigures != null) {
            pcDlg.setAttributeByKey(ParamKey.allActualKeyFigures, 
                                    keyFigures.getVecData());
        }
        if(keyFigures != null && pcDlg.handleEvent(data, null) == 1) {
			// get the actual date...
			final String actualDate = StringUtils.toStringOrEmpty(dateField.getValue());
			
			// get the actual key figure configuration id
			final int configId = StringUtils.toInt(
					data.getAttributeByKey(ParamKey.keyFigureId));
			
			// get the actual date...
			long actual = 0L;
			// An empty date leaves the base time at 0.
			if(actualDate.length() > 0) {
			    actual = StringUtils.toMillis(actualDate, true);
			}
			
			// get the key figure value
			ComponentNode component = pcDlg.findByKey("DlActua04");
			final double dblActual = 
				(component == null) ? 0 : StringUtils.toDouble(component.getValue());

			// get the maybe included measured date...
			ComponentNode operator = pcDlg.findByKey("DlMeasu01");
			String charOperator = (operator == null) 
				? null
		        : StringUtils.toTrimmedString(operator.getValue());
			// Whitespace-only measured text counts as no measured time.
			if(StringUtils.isBlank(charOperator)) {
				charOperator = null;
			}
			
			// if something measured...
			if(charOperator != null) {
				Date clock = null;
				// The full date format is tried first, then the short time form. If both fail,
				// nothing is added and the value is stored without a measured time.
				try {
					clock = StringUtils.getTimeFormat().parse(charOperator);
				} catch (ParseException e1) {
				    try {
		                clock = dateFormat.parse(charOperator);				        
				    } catch (ParseException e2) {
				        Logger2.getInstance().logThrowable(e2, 4);
				    }
				}
				actual += (clock == null) ? 0 : clock.getTime();
				// The measured text is rewritten in the full date format, so later string
				// comparisons in isDuplicate see one format.
				charOperator = (clock == null)
			    				? null
			    			    : StringUtils.getTimeFormat().format(clock);
			}
			
			// If the table data is not a List, the new row goes into a fresh list that then
			// replaces the table contents.
			List v = (keyFigures.getVecData() instanceof List)
					? (List)keyFigures.getVecData()
					: new Vector();
			
			// if date+time already exisits, do not add the value...
			if(!isDuplicate(data, v, actualDate, charOperator)) {
				try {
					final int id = StringUtils.toInt(
							data.getAttributeByKey(ParamKey.tableId));
					// The record is stored before the row is added. On a ServiceException, the
					// table is left unchanged.
					handler.replaceRecord(
						id, 
						new DateValue(
						    configId, 
						    actual,
							charOperator != null,
							dblActual));
		
					// add the new row...
					List vecRow = new Vector();
					// Row layout: 0 is the value, 1 is the Date and 2 is the measured text.
					// isDuplicate reads columns 1 and 2.
					vecRow.add(new Double(dblActual));
					vecRow.add(new Date(actual));
					vecRow.add(charOperator);
					v.add(vecRow);
		
					// sort and update the table....
					Collections.sort(v, new RowComparator(1, 2, null));
					keyFigures.setValueOrArray(v);
					keyFigures.isEditable();
				} catch (ServiceException se) {
					XmlDialogs.showError(data, "DtError00", StringUtils.joinWithBr(se.messages));
				}
			}
        }
		// The dialog is destroyed on every path, including cancel and a failed save.
		pcDlg.destroy();
    }
    
    /**
     * Clears this listener.
     */
    public final void reset() {
        handler = null;
        data = null;
    }

    /**
     * Clears this listener when its dialog is destroyed.
     */
    public final void release() {
        reset();
    }
    
    /**
	 * Checks the measured time and whether the entered actual value already
	 * exists.
	 * @return <code>false</code> if the input is invalid or a duplicate.
	 */
	public final boolean dispatch(final int state,
								  final ComponentNode src) {
		boolean success = true;
		
		// Only state 1 is checked. Any other state, or a null source, returns true.
		ComponentNode field = (src == null || state != 1) 
									? null
									: src.findByKey("DlMeasu01");
		String retval = null;
		List vecData = null;
		if(field != null) {
		    field.isValid();
			String measured = StringUtils.toTrimmedString(field.getValue());
			if(measured != null && measured.length() > 0) {
				try {
					retval = StringUtils.getTimeFormat().format(
							 StringUtils.getTimeFormat().parse(measured));
				} catch(ParseException pe0) {
					// try it with the small formatter...
					try {
						retval = StringUtils.getTimeFormat().format(
								 dateFormat.parse(measured));
					} catch (ParseException pe1) {
						// here we still could not parse the num
						XmlDialogs.showError(src, "DtError05", Resources.getString("DlErrTi00"));
						success = false;
					}
				}
			}
		} 
		// The duplicate check only runs when a measured time was entered and parsed. It then
		// compares against the date field.
		if(retval != null && success) {
			final Object allActuals = src.getAttributeByKey(ParamKey.allActualKeyFigures);
			vecData = (allActuals instanceof List) 
					  ? (List)allActuals
					  : null;
			field = src.findByKey("_AA100");
		}
		if(field != null && vecData != null) {
			field.isValid();
			if(isDuplicate(src, vecData, StringUtils.toStringOrEmpty(field.getValue()), retval)) {
				success = false;
			}
		}
		return success;
	}
	
	/**
	 * Returns false when caller, rows or date is null. Each row must be a List with at least three
	 * entries. A match needs equal milliseconds and measured texts that are both null or equal.
	 * The error dialog is shown here.
	 */
	private static boolean isDuplicate(final ComponentNode caller,
									   final List vecData,
									   final String date,
									   final String measted) {
		boolean dup = false;
		if(caller == null || vecData == null || date == null) {
			;
		} else {
			long millis = StringUtils.toMillis(date, true);
			// Stored rows hold the date plus the measured time of day.
			if(measted != null) {
				try {
					millis += StringUtils.getTimeFormat().parse(measted).getTime();
				} catch (ParseException pe) {
					// the date alone is compared
				}
			}
			List vecRow = null;
			Object data = null;
			for(int i=0;i<vecData.size();i++) {
				vecRow = (List)vecData.get(i);
				data = vecRow.get(1);
				if((data instanceof Date) && ((Date)data).getTime() == millis 
						&& ((measted == null && vecRow.get(2) == null)
							||
							(measted != null && vecRow.get(2) != null &&
							 measted.equals(vecRow.get(2))))) {
					dup = true;
					break;
				}
			}
			// if dup, inform the user...
			if(dup) {
				XmlDialogs.showError(caller, 
							 "DtError05", 
							 Resources.getString("DlErrVa00"));
			}
			
		}
		return dup;
	}
}
