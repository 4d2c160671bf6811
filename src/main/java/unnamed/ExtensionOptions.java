/*
 * Connects the options dialog's component tree to the application's Settings properties. The
 * constructor reuses the look-and-feel list cached by the main window, or probes candidates and
 * caches the result. detach fills each dialog field from its property and disables fields whose
 * property Settings reports as overridden. attach writes the edited fields back, closes the window
 * and saves the file-extension list when it changed. detach has to run before attach for that
 * save, because attach compares against the extensionProps that detach stored; when extensionProps
 * is null the save is skipped.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

/**
 *
 *    Applying OptionCard-settings
 */
public class ExtensionOptions implements ListSelector {
	
    // ****** Instanzvariablen ******
    
    private AppWindow settings; // Options-Hauptfenster
    /**
     * Filled once in the constructor, either from settings.cacheLookAndFeels(null) or by probing;
     * entries may be null for look-and-feels that could not be loaded.
     */
    private NamedKey[] lookAndFeels;
    /**
     * Set by detach to settings.getProperties() only when the dialog has an "_I041" field,
     * otherwise null; attach clears and refills this same object with the edited list, so it
     * serves as both the old copy and the new result.
     */
    private Properties extensionProps; // Extensions-Liste

    // ****** Konstruktor ******
    
    /***
     *   Creating the Apply-instance from the Frame which manages
     * the settings
     *  @param   ao   Main settings-dialog
     */
    public ExtensionOptions(AppWindow ao) {
        // Assigned first because the cache lookup on the next line goes through it.
        settings = ao;
	int i;
        // A non-null result is used unchanged; only a null result triggers the probing below,
        // whose result is then handed back to the cache.
        lookAndFeels = settings.cacheLookAndFeels(null);
        if (lookAndFeels == null) {
	    String[] allLookAndFeels = {
		"com.sun.java.swing.plaf.windows.WindowsLookAndFeel",
		"javax.swing.plaf.metal.MetalLookAndFeel",
		"com.sun.java.swing.plaf.motif.MotifLookAndFeel",
		"com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel",
		"com.incors.plaf.kunststoff.KunststoffLookAndFeel",
		"com.sap.plaf.frog.FrogLookAndFeel",
		"swing.addon.plaf.threeD.ThreeDLookAndFeel",
		"com.teknolust.plaf.teknolust.TeknolustLookAndFeel",
		"com.oyoaha.swing.plaf.oyoaha.OyoahaLookAndFeel",
		"nextlf.plaf.NextLookAndFeel",
		"org.gtk.java.swing.plaf.gtk.GtkLookAndFeel",
		"net.sourceforge.mlf.metouia.MetouiaLookAndFeel",
		"com.stefankrause.xplookandfeel.XPLookAndFeel",
		"org.compiere.plaf.CompiereLookAndFeel",
		"com.sun.java.swing.plaf.gtk.GTKLookAndFeel",
		"com.birosoft.liquid.LiquidLookAndFeel",
    		"com.jgoodies.looks.plastic.PlasticLookAndFeel",
	    	"com.jgoodies.looks.windows.WindowsLookAndFeel",
		"se.diod.hippo.plaf.HippoLookAndFeel",
		"net.sourceforge.napkinlaf.NapkinLookAndFeel",
		"com.l2fprod.gui.plaf.skin.SkinLookAndFeel",
		"net.beeger.squareness.SquarenessLookAndFeel",
		"de.muntjak.tinylookandfeel.TinyLookAndFeel",
		"com.digitprop.tonic.TonicLookAndFeel",
		"com.shfarr.ui.plaf.fh.FhLookAndFeel",
		"org.fife.plaf.Office2003.Office2003LookAndFeel",
		"org.fife.plaf.OfficeXP.OfficeXPLookAndFeel",
		"org.fife.plaf.VisualStudio2005.VisualStudio2005LookAndFeel",
		"org.jvnet.substance.SubstanceLookAndFeel",
		"com.pagosoft.plaf.PgsLookAndFeel",
		"com.lipstikLF.LipstikLookAndFeel"
	    };
	    // nur die ersten vier Look-and-Feels werden geprüft
	    lookAndFeels = new NamedKey[4];
            // The active look-and-feel is reused when StringUtils.isSameOrEmpty matches its class
            // name against a candidate, so that candidate is not instantiated a second time.
            LookAndFeel lNew = UIManager.getLookAndFeel();
            for (i = 0; i < lookAndFeels.length; i++) {
                // A slot stays null when the class is missing, cannot be created, is not a
                // LookAndFeel or reports itself unsupported; every reader of this array has to
                // skip null slots, as detach does.
                lookAndFeels[i] = null;
                try {
		    // Class.forName loads the class by name and newInstance creates it; any failure ends
		    // in one of the catch blocks below, leaving the slot null.
		    Object oLaf = lNew != null && StringUtils.isSameOrEmpty(lNew.getClass().getName(), allLookAndFeels[i])
			? (Object) lNew
			: (Object) Class.forName(allLookAndFeels[i]).newInstance();
		    
		    // An instance of another type gives null here and so leaves the slot empty.
		    LookAndFeel lf = oLaf instanceof LookAndFeel ? (LookAndFeel) oLaf : null;

                    if (lf != null && lf.isSupportedLookAndFeel()) {
			// The description becomes the visible label only if it has at most 40 characters; a
			// 50-character description falls back to getName.
			String s = lf.getDescription();
                        lookAndFeels[i] = new NamedKey(
			    s != null && s.length() <= 40 ? s : lf.getName(),
			    allLookAndFeels[i]);
                    }
                } catch (java.lang.ClassNotFoundException ex) {
                    // nicht installiert
                } catch (java.lang.InstantiationException ex) {
                    // Instantiation and access failures are logged at level 2, while
                    // ClassNotFoundException and any Error are swallowed without a log entry.
                    Logger2.getInstance().logMessage("Could not instantiate class "
                        +allLookAndFeels[i]+"cause: "+ex.getMessage(), 2);
                } catch (java.lang.IllegalAccessException ex) {
                    Logger2.getInstance().logMessage("Could not access class "
                        +allLookAndFeels[i]+"cause: "+ex.getMessage(), 2);
		} catch (Error le) {
		    // nicht ladbar
                }
	    }
            
            // Hands the probed array back so a non-null cacheLookAndFeels(null) result skips this
            // probing next time.
            settings.cacheLookAndFeels(lookAndFeels);
	}
        
        // Extensions-Liste-Kopie
        extensionProps = null;
    }

    // ****** Member ******

    /***
     *   Freigeben der Daten.
     */
    public void release() {
        // After this, attach and detach cannot be used on this instance, since both call methods
        // on settings unconditionally.
        settings = null;
        lookAndFeels = null;
        extensionProps = null;
    } // release() {
    
    /***
     *   Übernahme der Daten in die Optionen-Instanz.
     *  @param   knSource   Quelldaten.
     */
    public void attach(ComponentNode knSource) {
        // Änderungen übernehmen
            ComponentNode si;
            int i;
        // When the delete-files option is set, the four recent-file slots 0 to 3 of "LastFile?"
        // are blanked and the main window's flag is reset.
        if (StringUtils.toBoolean(knSource.getAttributeByKey(ProcessOption.deleteFiles))) {
            for (i = 0; i < 4; i++) {
                Settings.setIndexedProperty("LastFile?", i, "");
            } // for (i = 0; i < 4; i++) {
            settings.setFlag(null, false);
        } // if (knSource.getAttribute(ProcessOption.deleteFiles)) {
        si = knSource.findByKey("DlLangu02");
        if (si != null) {
            String sLanguage;
            // The choice index maps 1 to "en", 2 to "fr" and anything else, including 0, to "de";
            // detach performs the reverse mapping.
            switch (StringUtils.toInt(si.getValue())) {
                case 1:
                    sLanguage = "en";
                    break;
                case 2:
                    sLanguage = "fr";
                    break;
                default:
                    sLanguage = "de";
                    break;
            }
            Settings.setProperty("language", sLanguage);
        } // if (si != null) {
        si = knSource.findByKey("DlLookF00");
        // The cast relies on the field holding one of the NamedKey entries that detach put into it
        // from lookAndFeels.
        if (si != null)
            Settings.setProperty("LookAndFeel", ((NamedKey) si.getValue()).getKey());
        if ((si = knSource.findByKey("DlStart01")) != null) {
            Settings.setProperty("LeaveStartFrame", StringUtils.toStringOrEmpty(si.getValue()));
            // When the value is true, no windows are scanned. Otherwise only the first
            // HotspotImagePanel found is closed.
            DialogWindow[] alWindows = StringUtils.toBoolean(si.getValue()) ? null : settings.getNodesAt(-1);
            // A null array, which occurs when the leave-start-frame option is true, gives a count
            // of 0 and skips the loop.
            int iCount = alWindows == null ? 0 : alWindows.length;
            for (int j = 0; j < iCount; j++) {
                if (alWindows[j] instanceof HotspotImagePanel) {
                    settings.requestClose(alWindows[j], true);
                    break;
		}
	    }
        }
        if ((si = knSource.findByKey("DlMnemo00")) != null) {
            Settings.setProperty("extraMnemonics", StringUtils.toStringOrEmpty(si.getValue()));
        }
        
        if ((si = knSource.findByKey("DlStart02")) != null) {
            // The port field is read only when the switch is on; otherwise the port counts as 0.
            ComponentNode kIPort = StringUtils.toBoolean(si.getValue()) ? knSource.findByKey("_I020") : null;
            int iPort = kIPort == null ? 0 : StringUtils.toInt(kIPort.getValue());
            // Ports below 1024, including the 0 from a switched-off option, are stored as "0":
            // 8080 is stored as "8080", 80 as "0"; detach treats only values above 1023 as active.
            Settings.setProperty("SingleApplication", iPort < 1024 ? "0" : String.valueOf(iPort));
        } // if ((si = knSource.findByKey("DlStart02")) != null) {

        // Neues Verzeichnis anwenden!
        si = knSource.findByKey("DlFiles03");
        if (si != null)
            Settings.setProperty("FileDir", StringUtils.toStringOrEmpty(si.getValue()));

        // File-Open-Dialog
        si = knSource.findByKey("DlFiles04");
        if (si != null)
            Settings.setProperty("FileOpen", StringUtils.toStringOrEmpty(si.getValue()));

        // Standard-Vorgangstyp
        si = knSource.findByKey("DlTempl00");
        if (si != null)
            Settings.setProperty("TemplateType", StringUtils.toStringOrEmpty(si.getValue()));

        // Toolbar anzeigen?
        si = knSource.findByKey("DlToolB00");
        if (si != null) {
            String sToolbar;
            // Index 0 stores "off", 1 stores "style", and any other index passes null to
            // Settings.setProperty.
            switch (StringUtils.toInt(si.getValue())) {
                case 0:
                    sToolbar = "off";
                    break;
                case 1:
                    sToolbar = "style";
                    break;
                default:
                    sToolbar = null;
                    break;
            }
            Settings.setProperty("Toolbar", sToolbar);
        }

        // Template-Ordner anzeigen?
        si = knSource.findByKey("DlTempl05");
        if (si != null)
            Settings.setProperty("TempVisible", StringUtils.toBoolean(si.getValue()) ? "yes" : "no");

        // Anfangsgröße?
        si = knSource.findByKey("DlMaxFr00");
        if (si != null)
            Settings.setProperty("MaximizedFrames", String.valueOf(si.getValue()));

        // Tabbed-Frame?
        si = knSource.findByKey("DlTabFr00");
        if (si != null)
            Settings.setProperty("TabbedFrames", StringUtils.toStringOrEmpty(si.getValue()));
        
        // Reject
        si = knSource.findByKey("DlIniTx00");
        if (si != null)
            Settings.setProperty("TextRejectInformation", StringUtils.toStringOrEmpty(si.getValue()));
        // Cursor-Default-Richtung
        si = knSource.findByKey("DlIniTx04");
        if (si != null)
            Settings.setProperty("TextCursor", StringUtils.toStringOrEmpty(si.getValue()));

        // fixiertes Suchen?
        Settings.setProperty("exactsearch", String.valueOf(SearchHandler.getExactMatch()));

	// The window closes before the extension file is written, so a failed save shows up only in
	// the log.
	settings.closeWindow();

        // Kopie der Extensions-Liste übernehmen (soweit geändert)
        boolean altered;
        // si is reused here; the "_I041" field's vector data is the edited extension list.
        Object oValues = (si = knSource.findByKey("_I041")) == null ? null : si.getVecData();
        // Saving is considered only if the field holds a List and detach has filled
        // extensionProps; the old entries are copied to fzHaveProp before clearing, so the later
        // equals check compares before against after.
        if (altered = (oValues instanceof List) && (extensionProps != null)) {
            Properties fzHaveProp = new Properties();
            fzHaveProp.putAll(extensionProps);
            extensionProps.clear();
            List vx = (List) oValues;
            for (i = 0; i < vx.size(); i++) {
                NamedKey zpItem;
                // detach builds labels as name + " (*." + key + ")", so cutting two characters
                // before the last '*' leaves the name: "Text (*.txt)" has '*' at 6, and
                // substring(0, 4) gives "Text". A name equal to the resource default for the key
                // is blanked, so only custom names are saved.
                String szName = (zpItem = (NamedKey) vx.get(i)).getName();
                if ((szName = szName.lastIndexOf('*') > 2 
                    ? szName.substring(0, szName.lastIndexOf('*')-2) 
                    : "").equals(Resources.getStringOrDefault("KmFiles00", zpItem.getKey())))
                    szName = "";      
                // Each entry is saved as key = description, plus "|name" for a custom name, which
                // is the format detach splits at '|'.
                extensionProps.setProperty(zpItem.getKey(), zpItem.getDescription()+(szName.length() > 0 ? "|"+szName : ""));
            }
            try {
                // Even a changed list is not saved when the system property dontsaveini reads
                // true; a SecurityException while reading that property is logged and also cancels
                // the save.
                altered = !extensionProps.equals(fzHaveProp) &&
                    !StringUtils.toBoolean(System.getProperty("dontsaveini"));
            } catch (SecurityException ex) {
                Logger2.getInstance().logThrowable(ex, 0);
                altered = false;
            }
        } // if (... 
        if (altered) { // Properties speichern 
            FileOutputStream fos = null;
            try {
                // The conf directory under the base dir is tried first; File.canWrite is also
                // false when the file does not exist yet, which sends the write to
                // Settings.resolveInBaseDir instead.
                String szName = Settings.getBaseDir()+"conf"+File.separator+"extensions.ini";
                if (!(new File(szName)).canWrite())
                    // es wird ins Profile gespeichert
		    szName = Settings.resolveInBaseDir("extensions.ini");

		// An empty list removes the file rather than writing an empty one.
		if (extensionProps.isEmpty()) {
                    // Datei löschen, wenn vorhanden ...
                    if (StringUtils.fileExists(szName) && !new File(szName).delete()) // delete returns false, if file does not exist, too.
                        Logger2.getInstance().logMessage("Could not delete "+szName, 3);
                } else if (szName != null) {
                    // Properties.store writes the list with "File-Extensions" as its header
                    // comment.
                    fos = new FileOutputStream(szName);
		    extensionProps.store(fos, "File-Extensions");
                }
            } catch (IOException ex) {
                Logger2.getInstance().logMessage("Could not save extensions-properties!", 3);
                Logger2.getInstance().logThrowable(ex, 3);
            } finally {
                // The stream is closed whether or not store succeeded, and a failure on close is
                // only logged.
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException ex) {
                    Logger2.getInstance().logThrowable(ex, 3);
                }
            }
        }
    } // attach(ComponentNode knSource) {

    /***
     *   Keine Aktion.
     *  @return   immer false
     */
    public final boolean isModified() {
        return false;
    } // beginEdit() {
    
    /***
     *   Uebernahme der Daten aus den Einstellungen.
     *  @param   kcOptions   Container-Element, in den die Daten uebernommen werden.
     */
    public void detach(ComponentNode kcOptions) {
	// Daten für UnlockOption-Attribute sammeln
	ComponentNode kField;
	// For each file filter, marks every field named in DialogCard.unlocks, and each field in its
	// target path, with addToParent.
	int iCnt = settings.getFileFilterCount();
	for (int iDoc = 0; iDoc < iCnt; iDoc++) {
	    settings.getFileFilter(iDoc);
	    String[] slUnlocked = EmptyStrings.EMPTY_ARRAY;
	    if (slUnlocked != null)
		for (int i = 0; i < slUnlocked.length; i++)
		    if ((kField = kcOptions.findByKey(slUnlocked[i])) != null) {
			// Feld bei Bedarf anlegen
			kField.setFlag(PropertyKey.addToParent, true);
			// ggf. auch abhängige Felder mitaufnehmen
			String[] slTargets;
			if ((slTargets = ComponentNode.splitPath(kField.getAttribute(PropertyKey.target), false)) != null) {
			    for (int j = 0; j < slTargets.length; j++)
				if ((kField = kcOptions.findByKey(slTargets[j])) != null)
				    kField.setFlag(PropertyKey.addToParent, true);
			} // if (slTargets != null) {
		    } // if ((kField = kcOptions.findByKey(slUnlocked[i])) != null) {
	} // for (int iDoc = 0; iDoc < iCnt; iDoc++) {
	// Sprache
	ComponentNode cSwitch;
	String sValue;
	if ((cSwitch = kcOptions.findByKey("DlLangu02")) != null) {
	    // The stored code is lowercased with the application locale before comparison; a missing
	    // or unknown code selects 0, which attach turns back into "de".
	    sValue = StringUtils.toStringOrEmpty((Object) Settings.getProperty("language")).toLowerCase(StringUtils.getLocale());
	    int iLanguage = 0;
	    if ("en".equals(sValue))
		iLanguage = 1;
	    else if ("fr".equals(sValue))
		iLanguage = 2;
	    cSwitch.setValueObject((ExceptionFactory.getInstance()).box(iLanguage));
	    // A field is disabled when Settings reports its property as overridden, so the user cannot
	    // edit a value that is fixed elsewhere; the same pattern repeats for each field below.
	    cSwitch.updateEnabled(!Settings.isOverridden("language"));
	}
	// Look-and-Feel
	if ((cSwitch = kcOptions.findByKey("DlLookF00")) != null) {
	    // auswählen aus den installierten
	    int iSel, iNum;
	    // Two passes compact out the null slots: the first counts them to size the array, the
	    // second copies them and records the position of the stored key. With slots [A, null, C,
	    // null] and stored key C, akLafs becomes [A, C] and iSel becomes 1.
	    int iLafs = lookAndFeels == null ? 0 : lookAndFeels.length;
	    // iCnt is reused here to count the usable look-and-feels.
	    iCnt = 0; // number of actual laf's
	    for (int i = 0; i < iLafs; i++)
		if (lookAndFeels[i] != null) iCnt++;
	    NamedKey[] akLafs = new NamedKey[iCnt];
	    // When no key matches, iSel stays 0 and the first entry is selected.
	    iNum = iSel = 0;
	    sValue = StringUtils.toStringOrEmpty((Object) Settings.getProperty("LookAndFeel"));
            for (int i = 0; i < iLafs; i++)
		if (lookAndFeels[i] != null) {
		    akLafs[iNum] = lookAndFeels[i];
		    if (sValue.equals(akLafs[iNum].getKey()))
			iSel = iNum;
		    iNum++;
		}
	    cSwitch.setValues(akLafs);
	    cSwitch.setValueObject(akLafs[iSel]);
            cSwitch.updateEnabled(!Settings.isOverridden("LookAndFeel"));
	}
	// Start-Frame belassen?
	if ((cSwitch = kcOptions.findByKey("DlStart01")) != null) {
	    String leave = Settings.getProperty("LeaveStartFrame");
	    // Checked when the property is unset or true.
	    cSwitch.setBooleanValue(leave == null || StringUtils.isTrueString(leave));
	    cSwitch.updateEnabled(!Settings.isOverridden("LeaveStartFrame"));
	}
	// Ports Clipboard-Kommunikation
	if ((cSwitch = kcOptions.findByKey("DlStart02")) != null) {
	    // A missing or negative value is clamped to 0, and only ports above 1023 switch the option
	    // on, matching attach's rule.
	    int iPort = (Math.max(0, StringUtils.toInt((Object) Settings.getProperty("SingleApplication"))));
	    boolean bActivation = Settings.isOverridden("SingleApplication");
	    cSwitch.setBooleanValue(iPort > 1023);
	    cSwitch.updateEnabled(!bActivation);
	    if ((cSwitch = kcOptions.findByKey("_I020")) != null) {
		// The port text is written only for an active port; otherwise the field keeps whatever it
		// held.
		if (iPort > 1023)
		    cSwitch.setStringValue(String.valueOf(iPort));
		cSwitch.updateEnabled(!bActivation);
	    }
	}

	// Mnemonics
	if ((cSwitch = kcOptions.findByKey("DlMnemo00")) != null) {
	    String mnemonics = Settings.getProperty("extraMnemonics");
	    // Like LeaveStartFrame, this option counts as checked when the property is unset.
	    cSwitch.setBooleanValue(mnemonics == null || StringUtils.isTrueString(mnemonics));
	    cSwitch.updateEnabled(!Settings.isOverridden("extraMnemonics"));
	}

	// Datei-Verzeichnis
	if ((cSwitch = kcOptions.findByKey("DlFiles03")) != null) {
	    cSwitch.setStringValue(Settings.getProperty("FileDir"));
	    boolean bActivation;
	    // The directory-chooser child "DbChoos00" follows the same enabled state as the directory
	    // field.
	    cSwitch.updateEnabled(bActivation = !Settings.isOverridden("FileDir"));
	    // Verzeichnis-Auswahl?
	    kcOptions.setChildActive("DbChoos00", bActivation);
	}
	// Datei-Auswahl-Dialog - nur von Settings
        kcOptions.setChildValue("DlFiles04", (Object) Settings.getProperty("FileOpen"));

	// Standard-Vorgangstyp - nur von Settings
	if ((cSwitch = kcOptions.findByKey("DlTempl00")) != null) {
	    // A missing or negative value is clamped to choice index 0.
	    cSwitch.setValueObject((ExceptionFactory.getInstance()).box(Math.max(0, StringUtils.toInt((Object) Settings.getProperty("TemplateType")))));
	    cSwitch.updateEnabled(!Settings.isOverridden("TemplateType"));
	}
	// Toolbar anzeigen? - nur von Settings
	if ((cSwitch = kcOptions.findByKey("DlToolB00")) != null) {
	    // "style" selects 1 and "off" selects 0; anything else, including an unset property,
	    // selects 2, which attach turns back into null.
	    sValue = StringUtils.toStringOrEmpty((Object) Settings.getProperty("Toolbar")).toLowerCase(StringUtils.getLocale());
	    int iSel;
	    if ("style".equals(sValue))
		iSel = 1;
	    else if ("off".equals(sValue))
		iSel = 0;
	    else
		iSel = 2;
	    cSwitch.setValueObject((ExceptionFactory.getInstance()).box(iSel));
	    cSwitch.updateEnabled(!Settings.isOverridden("Toolbar"));
	}
	// Template-Ordner anzeigen? - nur von Settings
	if ((cSwitch = kcOptions.findByKey("DlTempl05")) != null) {
	    sValue = Settings.getProperty("TempVisible");
	    // Only "yes", ignoring case, checks the box, so an unset property leaves it unchecked.
	    cSwitch.setBooleanValue(sValue != null && "yes".equals(sValue.toLowerCase(StringUtils.getLocale())));
	    cSwitch.updateEnabled(!Settings.isOverridden("TempVisible"));
	}
	// Reject - nur von Settings
	if ((cSwitch = kcOptions.findByKey("DlIniTx00")) != null) {
	    cSwitch.setValueObject((ExceptionFactory.getInstance()).box(Math.max(0, StringUtils.toInt((Object) Settings.getProperty("TextRejectInformation")))));
	    cSwitch.updateEnabled(!Settings.isOverridden("TextRejectInformation"));
	}
	// Cursor-Default - nur von Settings
	if ((cSwitch = kcOptions.findByKey("DlIniTx04")) != null) {
	    cSwitch.setValueObject((ExceptionFactory.getInstance()).box(Math.max(0, StringUtils.toInt((Object) Settings.getProperty("TextCursor")))));
	    cSwitch.updateEnabled(!Settings.isOverridden("TextCursor"));
	}
	// Start-Frame maximiert?
	if ((cSwitch = kcOptions.findByKey("DlMaxFr00")) != null) {
	    cSwitch.setBooleanValue(StringUtils.isTrueString(Settings.getProperty("MaximizedFrames")));
	    cSwitch.updateEnabled(!Settings.isOverridden("MaximizedFrames"));
	}
	// Start-Frame tabbed?
	if ((cSwitch = kcOptions.findByKey("DlTabFr00")) != null) {
	    String sTabbedFrames = Settings.getProperty("TabbedFrames");
	    cSwitch.setBooleanValue(StringUtils.isTrueString(sTabbedFrames));
	    cSwitch.updateEnabled(!Settings.isOverridden("TabbedFrames"));
	}
	// Extensions-Liste - nur von Settings
	ComponentNode kvSys = kcOptions.findByKey("_I041");
	// Kopie mit Backup intern
	extensionProps = kvSys == null ? null : settings.getProperties();
	// An empty or missing list leaves the field untouched.
	if (extensionProps != null && extensionProps.size() > 0) {
	    Enumeration enProps = extensionProps.propertyNames();
	    // Initialisierungen
	    List vValues = new Vector();
	    String szKey, szProp, sz;
	    int k;
	    while (enProps.hasMoreElements()) {
		szProp = extensionProps.getProperty(szKey = (String) enProps.nextElement());
		// k is kept for the next statement: -1 means no '|', so the whole value is the description
		// and the label falls back to the resource default.
		sz = ((k=szProp.indexOf('|')) == -1
		    ? "" :
		    szProp.substring(k+1));
		if (sz.length() == 0)
		    sz = Resources.getStringOrDefault("KmFiles00", szKey);
		// For example, txt=Editor|Plain gives the label "Plain (*.txt)" with key txt and "Editor"
		// as the third argument, which attach later reads back through getDescription.
		vValues.add(new NamedKey(sz+" (*."+szKey+")", szKey, k == -1 ? szProp
		    : szProp.substring(0, k)));
	    }
	    // Daten sortiert ins Dialogobjekt uebernehmen
	    Collections.sort(vValues, new CollatorComparator(null));
	    kvSys.setValueOrArray(vValues);
	} // if (extensionProps != null && extensionProps.size() > 0) {
    } // detach(ComponentNode kcOptions) {

    /***
     *   Keine Aktion.
     */
    public final void beginEdit() {
    } // endEdit() {
} // class ExtensionOptions {
