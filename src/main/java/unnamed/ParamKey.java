package unnamed;

/**
 * The attribute keys for the params used in the process dialogs.
 */
public final class ParamKey extends AttributeKey {
	/**
	 * Keys are built in textual order during class initialization, including the two kept by no
	 * field in the static blocks. With a private constructor, no other class can create ParamKey
	 * keys.
	 */
	public static final AttributeKey actionListener = new ParamKey("actionlistener");
    
	public static final AttributeKey activities = new ParamKey("activities");
    
	public static final AttributeKey activityIndex = new ParamKey("activityindex");
	
	/**
	 * All actual key figures.
	 */
	public static final AttributeKey allActualKeyFigures = new ParamKey("allactualkeyfigures");
	
	public static final AttributeKey allActivityRiscTypes = new ParamKey("allactivityrisctypes");
	
	// the "buttons" key is created without being kept
	static {
		new ParamKey("buttons");
	}
	
	public static final AttributeKey change = new ParamKey("change");
	
	public static final AttributeKey changed = new ParamKey("changed");
	
	// the "controlflows" key is created without being kept
	static {
		new ParamKey("controlflows");
	}
    
	public static final AttributeKey dateMailList = new ParamKey("datemaillist");
	
	/**
	 * The document record shown in a document or process mask.
	 */
	public static final AttributeKey document = new ParamKey("document");
	
	public static final AttributeKey enabledImsMap = new ParamKey("enabledimsmap");
	
	public static final AttributeKey formular = new ParamKey("formular");
	
	public static final AttributeKey infoMail = new ParamKey("infomail");
	
	public static final AttributeKey inspectionFrame = new ParamKey("inspectionframe");
	
	/**
	 * The key figure configuration id.
	 */
	public static final AttributeKey keyFigureId = new ParamKey("keyfigureid");
	
	public static final AttributeKey language = new ParamKey("language");
	
	public static final AttributeKey maskTimer = new ParamKey("masktimer");
	
	public static final AttributeKey masterData = new ParamKey("masterdata");

	public static final AttributeKey minimumRiscId = new ParamKey("minimumriscid");
	
	public static final AttributeKey monitoringObject = new ParamKey("monitoringobject");
	
	public static final AttributeKey nodeTimer = new ParamKey("nodetimer");
	
	public static final AttributeKey nodeTypes = new ParamKey("nodetypes");
	
	/**
	 * A generic object attached to a component.
	 */
	public static final AttributeKey object = new ParamKey("object");
	
	public static final AttributeKey oldId = new ParamKey("oldid");
	
	public static final AttributeKey participantId = new ParamKey("participantid");
	
	/**
	 * The key text "processmodul" differs from the field name. Lookups by text must use it as
	 * written.
	 */
	public static final AttributeKey processModule = new ParamKey("processmodul");
	
	public static final AttributeKey resourceCategory = new ParamKey("resourcecategory");
	
	public static final AttributeKey resourceTypes = new ParamKey("resourcetypes");
	
	/**
	 * The table id.
	 */
	public static final AttributeKey tableId = new ParamKey("tableid");
	
	public static final AttributeKey text = new ParamKey("text");
	
	public static final AttributeKey textChange = new ParamKey("textchange");
	
	public static final AttributeKey parentComponent = new ParamKey("parentcomponent");
    
    public static final AttributeKey usedInFrame = new ParamKey("usedinframe");
    
	public static final AttributeKey restrictions = new ParamKey("restrictions");
	
	public static final AttributeKey listener = new ParamKey("listener");
	
    /**
	 * Creates a new key.
	 */
	private ParamKey(final String key) {
		// The key text is passed on unchanged, and every key here uses lowercase text.
		super(key);
	}


	// Keys the process chart (ActivityDialog) puts on its dialogs.

	/** The process whose table layout the diaTableLayout dialog shows. */
	public static final AttributeKey tableKey = new ParamKey("tablekey");

	/** Set on the arrow dialog shown in compact (details) mode. */
	public static final AttributeKey COMPACT = new ParamKey("compact");

	/** The process model of the activity dialog. */
	public static final AttributeKey model = new ParamKey("model");

	/** The index of the activity the activity panel shows (-2 for none). */
	public static final AttributeKey FUNCTION_ID = new ParamKey("functionid");


	/** The editors of the key figure table of the activity dialog. */
	public static final AttributeKey EDITORS = new ParamKey("editors");
}
