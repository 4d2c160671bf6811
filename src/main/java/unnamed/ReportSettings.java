package unnamed;

import java.util.Properties;

/**
* Defines certain settings for a report.
*/
public final class ReportSettings extends CloneableBase implements Persistable, ValueLookup
{
	// fields
	// ************************************************************************

	/** The language of this object. */
	public final String language;

	/** <code>true</code> if the process currency identified by field
	 * <code>{@link #processCurrency}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean processCurrencyActive;

	/** The process currency, which is to be presented with this report if
	 * field <code>{@link #processCurrencyActive}</code> equals
	 * <code>true</code>. */
	public String processCurrency;

	/** The <code>TranslationSet</code> to use for
	 * <code>processCurrency</code>. It is also the one created for an
	 * unmatched purpose in <code>{@link #getValue(int, int)}</code>. */
	public TranslationSet fallbackTranslation;

	/** The ID of the process currency. */
	private int processCurrencyId;

	/** The text stored for the process currency. */
	private String processCurrencyText;

	/** <code>true</code> if the process value 1 identified by field
	 * <code>{@link #processValue1}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean processValue1Active;

	/** The process value 1, which is to be presented with this report if
	 * field <code>{@link #processValue1Active}</code> equals
	 * <code>true</code>. */
	public String processValue1;

	/** The <code>TranslationSet</code> to use for
	 * <code>processValue1</code>. */
	public TranslationSet processValue1Translation;

	/** The ID of the process value 1. */
	private int processValue1Id;

	/** The text stored for the process value 1. */
	private String processValue1Text;

	/** <code>true</code> if the process value 2 identified by field
	 * <code>{@link #processValue2}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean processValue2Active;

	/** The process value 2, which is to be presented with this report if
	 * field <code>{@link #processValue2Active}</code> equals
	 * <code>true</code>. */
	public String processValue2;

	/** The <code>TranslationSet</code> to use for
	 * <code>processValue2</code>. */
	public TranslationSet processValue2Translation;

	/** The ID of the process value 2. */
	private int processValue2Id;

	/** The text stored for the process value 2. */
	private String processValue2Text;

	/** <code>true</code> if the process text 1 identified by field
	 * <code>{@link #processText1}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean processText1Active;

	/** The process text 1, which is to be presented with this report if
	 * field <code>{@link #processText1Active}</code> equals
	 * <code>true</code>. */
	public String processText1;

	/** The <code>TranslationSet</code> to use for
	 * <code>processText1</code>. */
	public TranslationSet processText1Translation;

	/** <code>true</code> if the process text 2 identified by field
	 * <code>{@link #processText2}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean processText2Active;

	/** The process text 2, which is to be presented with this report if
	 * field <code>{@link #processText2Active}</code> equals
	 * <code>true</code>. */
	public String processText2;

	/** The <code>TranslationSet</code> to use for
	 * <code>processText2</code>. */
	public TranslationSet processText2Translation;

	/** <code>true</code> if the activity currency identified by field
	 * <code>{@link #activityCurrency}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean activityCurrencyActive;

	/** The activity currency, which is to be presented with this report if
	 * field <code>{@link #activityCurrencyActive}</code> equals
	 * <code>true</code>. */
	public String activityCurrency;

	/** The <code>TranslationSet</code> to use for
	 * <code>activityCurrency</code>. */
	public TranslationSet activityCurrencyTranslation;

	/** The ID of the activity currency. */
	private int activityCurrencyId;

	/** The text stored for the activity currency. */
	private String activityCurrencyText;

	/** <code>true</code> if the activity value 1 identified by field
	 * <code>{@link #activityValue1}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean activityValue1Active;

	/** The activity value 1, which is to be presented with this report if
	 * field <code>{@link #activityValue1Active}</code> equals
	 * <code>true</code>. */
	public String activityValue1;

	/** The <code>TranslationSet</code> to use for
	 * <code>activityValue1</code>. */
	public TranslationSet activityValue1Translation;

	/** The ID of the activity value 1. */
	private int activityValue1Id;

	/** The text stored for the activity value 1. */
	private String activityValue1Text;

	/** <code>true</code> if the activity value 2 identified by field
	 * <code>{@link #activityValue2}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean activityValue2Active;

	/** The activity value 2, which is to be presented with this report if
	 * field <code>{@link #activityValue2Active}</code> equals
	 * <code>true</code>. */
	public String activityValue2;

	/** The <code>TranslationSet</code> to use for
	 * <code>activityValue2</code>. */
	public TranslationSet activityValue2Translation;

	/** The ID of the activity value 2. */
	private int activityValue2Id;

	/** The text stored for the activity value 2. */
	private String activityValue2Text;

	/** <code>true</code> if the activity text 1 identified by field
	 * <code>{@link #activityText1}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean activityText1Active;

	/** The activity text 1, which is to be presented with this report if
	 * field <code>{@link #activityText1Active}</code> equals
	 * <code>true</code>. */
	public String activityText1;

	/** The <code>TranslationSet</code> to use for
	 * <code>activityText1</code>. */
	public TranslationSet activityText1Translation;

	/** <code>true</code> if the activity text 2 identified by field
	 * <code>{@link #activityText2}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean activityText2Active;

	/** The activity text 2, which is to be presented with this report if
	 * field <code>{@link #activityText2Active}</code> equals
	 * <code>true</code>. */
	public String activityText2;

	/** The <code>TranslationSet</code> to use for
	 * <code>activityText2</code>. */
	public TranslationSet activityText2Translation;

	/** <code>true</code> if the resource currency identified by field
	 * <code>{@link #resourceCurrency}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean resourceCurrencyActive;

	/** The resource currency, which is to be presented with this report if
	 * field <code>{@link #resourceCurrencyActive}</code> equals
	 * <code>true</code>. */
	public String resourceCurrency;

	/** The <code>TranslationSet</code> to use for
	 * <code>resourceCurrency</code>. */
	public TranslationSet resourceCurrencyTranslation;

	/** The ID of the resource currency. */
	private int resourceCurrencyId;

	/** The text stored for the resource currency. */
	private String resourceCurrencyText;

	/** <code>true</code> if the resource value 1 identified by field
	 * <code>{@link #resourceValue1}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean resourceValue1Active;

	/** The resource value 1, which is to be presented with this report if
	 * field <code>{@link #resourceValue1Active}</code> equals
	 * <code>true</code>. */
	public String resourceValue1;

	/** The <code>TranslationSet</code> to use for
	 * <code>resourceValue1</code>. */
	public TranslationSet resourceValue1Translation;

	/** The ID of the resource value 1. */
	private int resourceValue1Id;

	/** The text stored for the resource value 1. */
	private String resourceValue1Text;

	/** <code>true</code> if the resource value 2 identified by field
	 * <code>{@link #resourceValue2}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean resourceValue2Active;

	/** The resource value 2, which is to be presented with this report if
	 * field <code>{@link #resourceValue2Active}</code> equals
	 * <code>true</code>. */
	public String resourceValue2;

	/** The <code>TranslationSet</code> to use for
	 * <code>resourceValue2</code>. */
	public TranslationSet resourceValue2Translation;

	/** The ID of the resource value 2. */
	private int resourceValue2Id;

	/** The text stored for the resource value 2. */
	private String resourceValue2Text;

	/** <code>true</code> if the resource text 1 identified by field
	 * <code>{@link #resourceText1}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean resourceText1Active;

	/** The resource text 1, which is to be presented with this report if
	 * field <code>{@link #resourceText1Active}</code> equals
	 * <code>true</code>. */
	public String resourceText1;

	/** The <code>TranslationSet</code> to use for
	 * <code>resourceText1</code>. */
	public TranslationSet resourceText1Translation;

	/** <code>true</code> if the resource text 2 identified by field
	 * <code>{@link #resourceText2}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean resourceText2Active;

	/** The resource text 2, which is to be presented with this report if
	 * field <code>{@link #resourceText2Active}</code> equals
	 * <code>true</code>. */
	public String resourceText2;

	/** The <code>TranslationSet</code> to use for
	 * <code>resourceText2</code>. */
	public TranslationSet resourceText2Translation;

	/** The activity entries of this report, or <code>null</code> if there
	 * are none. */
	public ActivityEntry[] items;

	/** <code>true</code> if role attribute 1 identified by field
	 * <code>{@link #roleAttribute1}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean roleAttribute1Active;

	/** The name of role attribute 1. */
	public String roleAttribute1;

	/** The <code>TranslationSet</code> to use for
	 * <code>roleAttribute1</code>. */
	public TranslationSet roleAttribute1Translation;

	/** <code>true</code> if role attribute 2 identified by field
	 * <code>{@link #roleAttribute2}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean roleAttribute2Active;

	/** The name of role attribute 2. */
	public String roleAttribute2;

	/** The <code>TranslationSet</code> to use for
	 * <code>roleAttribute2</code>. */
	public TranslationSet roleAttribute2Translation;

	/** <code>true</code> if role attribute 3 identified by field
	 * <code>{@link #roleAttribute3}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean roleAttribute3Active;

	/** The name of role attribute 3. */
	public String roleAttribute3;

	/** The <code>TranslationSet</code> to use for
	 * <code>roleAttribute3</code>. */
	public TranslationSet roleAttribute3Translation;

	/** <code>true</code> if role attribute 4 identified by field
	 * <code>{@link #roleAttribute4}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean roleAttribute4Active;

	/** The name of role attribute 4. */
	public String roleAttribute4;

	/** The <code>TranslationSet</code> to use for
	 * <code>roleAttribute4</code>. */
	public TranslationSet roleAttribute4Translation;

	/** <code>true</code> if role attribute 5 identified by field
	 * <code>{@link #roleAttribute5}</code> should be presented with this
	 * report; <code>false</code>, if that is not the case. */
	private boolean roleAttribute5Active;

	/** The name of role attribute 5. */
	public String roleAttribute5;

	/** The <code>TranslationSet</code> to use for
	 * <code>roleAttribute5</code>. */
	public TranslationSet roleAttribute5Translation;


	// methods
	// ************************************************************************

	/** Creates a new object with all attributes having been initialized with
	 * their respective default values. */
	public ReportSettings(String language)
	{
		// Every flag starts false, every ID 0, and every text, translation and the item array
		// null. A fresh object therefore reports all twenty slots as inactive.
		super();
		// language is the only final field. Every other field can still change after construction.
		this.language = language;

		processCurrencyActive = false;
		processCurrency = null;
		// The process currency has no translation field of its own. fallbackTranslation serves it,
		// and getTranslation2(0) returns it.
		fallbackTranslation = null;
		// IDs start at 0, not -1, so getId can tell a supported slot without an ID (0) from an
		// unsupported slot (-1).
		processCurrencyId = 0;
		processCurrencyText = null;

		processValue1Active = false;
		processValue1 = null;
		processValue1Translation = null;
		processValue1Id = 0;
		processValue1Text = null;

		processValue2Active = false;
		processValue2 = null;
		processValue2Translation = null;
		processValue2Id = 0;
		processValue2Text = null;

		processText1Active = false;
		processText1 = null;
		processText1Translation = null;
		processText2Active = false;
		processText2 = null;
		processText2Translation = null;

		activityCurrencyActive = false;
		activityCurrency = null;
		activityCurrencyTranslation = null;
		activityCurrencyId = 0;
		activityCurrencyText = null;

		activityValue1Active = false;
		activityValue1 = null;
		activityValue1Translation = null;
		activityValue1Id = 0;
		activityValue1Text = null;

		activityValue2Active = false;
		activityValue2 = null;
		activityValue2Translation = null;
		activityValue2Id = 0;
		activityValue2Text = null;

		activityText1Active = false;
		activityText1 = null;
		activityText1Translation = null;
		activityText2Active = false;
		activityText2 = null;
		activityText2Translation = null;

		resourceCurrencyActive = false;
		resourceCurrency = null;
		resourceCurrencyTranslation = null;
		resourceCurrencyId = 0;
		resourceCurrencyText = null;

		resourceValue1Active = false;
		resourceValue1 = null;
		resourceValue1Translation = null;
		resourceValue1Id = 0;
		resourceValue1Text = null;

		resourceValue2Active = false;
		resourceValue2 = null;
		resourceValue2Translation = null;
		resourceValue2Id = 0;
		resourceValue2Text = null;

		resourceText1Active = false;
		resourceText1 = null;
		resourceText1Translation = null;
		resourceText2Active = false;
		resourceText2 = null;
		resourceText2Translation = null;

		// items stays null until setItemCount is given a positive count.
		items = null;

		roleAttribute1Active = false;
		roleAttribute1 = null;
		roleAttribute1Translation = null;
		roleAttribute2Active = false;
		roleAttribute2 = null;
		roleAttribute2Translation = null;
		roleAttribute3Active = false;
		roleAttribute3 = null;
		roleAttribute3Translation = null;
		roleAttribute4Active = false;
		roleAttribute4 = null;
		roleAttribute4Translation = null;
		roleAttribute5Active = false;
		roleAttribute5 = null;
		roleAttribute5Translation = null;
	}

	/** Creates a new object from the data given as properties. IDs below
	 * zero are stored as zero; all translations and items are left
	 * <code>null</code>. */
	public ReportSettings(Properties source)
	{
		// Keys are the field names in lower case. For the plain text fields below, a missing key
		// yields null from getProperty.
		language = StringUtils.toStringOrEmpty(source.getProperty("language"));

		processCurrencyActive
			= StringUtils.toBoolean(source.getProperty("processcurrencyactive"));
		processCurrency = source.getProperty("processcurrency");
		// Negative IDs are raised to 0, so an ID read here is never negative and never equals the
		// -1 that getId returns for an unsupported slot. setData2 stores its id without this
		// clamp.
		processCurrencyId
			= Math.max(0, StringUtils.toInt(source.getProperty("processcurrencyid")));
		processCurrencyText = source.getProperty("processcurrencytext");

		processValue1Active
			= StringUtils.toBoolean(source.getProperty("processvalue1active"));
		processValue1 = source.getProperty("processvalue1");
		processValue1Id = Math.max(0
		    ,StringUtils.toInt(source.getProperty("processvalue1id")));
		processValue1Text = source.getProperty("processvalue1text");

		processValue2Active
			= StringUtils.toBoolean(source.getProperty("processvalue2active"));
		processValue2 = source.getProperty("processvalue2");
		processValue2Id
			= Math.max(0, StringUtils.toInt(source.getProperty("processvalue2id")));
		processValue2Text = source.getProperty("processvalue2text");

		// Text slots have no ID or name key; only currency and value slots read those.
		processText1Active
			= StringUtils.toBoolean(source.getProperty("processtext1active"));
		processText1 = source.getProperty("processtext1");
		processText2Active
			= StringUtils.toBoolean(source.getProperty("processtext2active"));
		processText2 = source.getProperty("processtext2");

		activityCurrencyActive
			= StringUtils.toBoolean(source.getProperty("activitycurrencyactive"));
		activityCurrency = source.getProperty("activitycurrency");
		activityCurrencyId
			= Math.max(0, StringUtils.toInt(source.getProperty("activitycurrencyid")));
		activityCurrencyText = source.getProperty("activitycurrencytext");

		activityValue1Active
			= StringUtils.toBoolean(source.getProperty("activityvalue1active"));
		activityValue1 = source.getProperty("activityvalue1");
		activityValue1Id
			= Math.max(0, StringUtils.toInt(source.getProperty("activityvalue1id")));
		activityValue1Text = source.getProperty("activityvalue1text");

		activityValue2Active
			= StringUtils.toBoolean(source.getProperty("activityvalue2active"));
		activityValue2 = source.getProperty("activityvalue2");
		activityValue2Id
			= Math.max(0, StringUtils.toInt(source.getProperty("activityvalue2id")));
		activityValue2Text = source.getProperty("activityvalue2text");

		activityText1Active
			= StringUtils.toBoolean(source.getProperty("activitytext1active"));
		activityText1 = source.getProperty("activitytext1");
		activityText2Active
			= StringUtils.toBoolean(source.getProperty("activitytext2active"));
		activityText2 = source.getProperty("activitytext2");

		resourceCurrencyActive
			= StringUtils.toBoolean(source.getProperty("resourcecurrencyactive"));
		resourceCurrency = source.getProperty("resourcecurrency");
		resourceCurrencyId
			= Math.max(0, StringUtils.toInt(source.getProperty("resourcecurrencyid")));
		resourceCurrencyText = source.getProperty("resourcecurrencytext");

		resourceValue1Active
			= StringUtils.toBoolean(source.getProperty("resourcevalue1active"));
		resourceValue1 = source.getProperty("resourcevalue1");
		resourceValue1Id
			= Math.max(0, StringUtils.toInt(source.getProperty("resourcevalue1id")));
		resourceValue1Text = source.getProperty("resourcevalue1text");

		resourceValue2Active
			= StringUtils.toBoolean(source.getProperty("resourcevalue2active"));
		resourceValue2 = source.getProperty("resourcevalue2");
		resourceValue2Id
			= Math.max(0, StringUtils.toInt(source.getProperty("resourcevalue2id")));
		resourceValue2Text = source.getProperty("resourcevalue2text");

		resourceText1Active
			= StringUtils.toBoolean(source.getProperty("resourcetext1active"));
		resourceText1 = source.getProperty("resourcetext1");
		resourceText2Active
			= StringUtils.toBoolean(source.getProperty("resourcetext2active"));
		resourceText2 = source.getProperty("resourcetext2");

		roleAttribute1Active
			= StringUtils.toBoolean(source.getProperty("roleattribute1active"));
		roleAttribute1 = source.getProperty("roleattribute1");
		roleAttribute2Active
			= StringUtils.toBoolean(source.getProperty("roleattribute2active"));
		roleAttribute2 = source.getProperty("roleattribute2");
		roleAttribute3Active
			= StringUtils.toBoolean(source.getProperty("roleattribute3active"));
		roleAttribute3 = source.getProperty("roleattribute3");
		roleAttribute4Active
			= StringUtils.toBoolean(source.getProperty("roleattribute4active"));
		roleAttribute4 = source.getProperty("roleattribute4");
		roleAttribute5Active
			= StringUtils.toBoolean(source.getProperty("roleattribute5active"));
		roleAttribute5 = source.getProperty("roleattribute5");

		// Translations are not part of the stored properties. They stay null until getValue
		// creates them, and items stays null until setItemCount.
		fallbackTranslation = null;
		processValue1Translation = null;
		processValue2Translation = null;
		processText1Translation = null;
		processText2Translation = null;
		activityCurrencyTranslation = null;
		activityValue1Translation = null;
		activityValue2Translation = null;
		activityText1Translation = null;
		activityText2Translation = null;
		resourceCurrencyTranslation = null;
		resourceValue1Translation = null;
		resourceValue2Translation = null;
		resourceText1Translation = null;
		resourceText2Translation = null;
		roleAttribute1Translation = null;
		roleAttribute2Translation = null;
		roleAttribute3Translation = null;
		roleAttribute4Translation = null;
		roleAttribute5Translation = null;
		items = null;
	}

	/** Compares this <code>ReportSettings</code> object to another one and
	 * returns a bit mask of the differences: bit #0 stands for the process
	 * data, bit #1 for the activity data, bit #2 for the resource data and
	 * bit #3 for the role attributes. A bit is set if the active flags or
	 * the texts of its group differ, or, for all groups but the roles, if
	 * the IDs of the currency or of the two values differ. Zero is returned
	 * if <code>other</code> is <code>null</code>. */
	public final int diffMask(ReportSettings other)
	{
		// The mask holds at most four bits, so it lies in 0 to 15. Example: if only the activity
		// value 2 text differs, the result is 2. If only the process and resource active flags
		// differ, it is 1 + 4 = 5.
		int result = 0; // mask bits
		int i = 0; // counter
		int j = 0; // counter
		boolean found1 = false; // a difference flag
		// first check: process elements
		if (other != null)
		{
			// Adding 1, 2, 4 and 8 to a mask that starts at 0 is the same as setting those bits.
			// Each is added at most once, and all before any OR below.
			if ((processCurrencyActive != other.processCurrencyActive)
			    || (processValue1Active != other.processValue1Active)
			    || (processValue2Active != other.processValue2Active)
			    || (processText1Active != other.processText1Active)
			    || (processText2Active != other.processText2Active))
			{
				result++;
			}
			// second check: activities
			if ((activityCurrencyActive != other.activityCurrencyActive)
			    || (activityValue1Active != other.activityValue1Active)
			    || (activityValue2Active != other.activityValue2Active)
			    || (activityText1Active != other.activityText1Active)
			    || (activityText2Active != other.activityText2Active))
			{
				result += 2;
			}
			// third check: resources
			if ((resourceCurrencyActive != other.resourceCurrencyActive)
			    || (resourceValue1Active != other.resourceValue1Active)
			    || (resourceValue2Active != other.resourceValue2Active)
			    || (resourceText1Active != other.resourceText1Active)
			    || (resourceText2Active != other.resourceText2Active))
			{
				result += 4;
			}
			// forth check: roles
			if ((roleAttribute1Active != other.roleAttribute1Active)
			    || (roleAttribute2Active != other.roleAttribute2Active)
			    || (roleAttribute3Active != other.roleAttribute3Active)
			    || (roleAttribute4Active != other.roleAttribute4Active)
			    || (roleAttribute5Active != other.roleAttribute5Active))
			{
				result += 8;
			}

			// item groups
			for (i = 0; i < 4; i++)
			{
				// Slot indices follow the layout group * 5 + slot, as in isActive2. Groups run
				// process, activity, resource, roles, matching bits 0 to 3. For i = 1, indices 5
				// to 9 are checked, from the activity currency to activity text 2.
				found1 = false;
				// The loop stops at the first differing text.
				for (j = 0; (j < 5) && (!found1); j++)
				{
					// Only the getText2 values are compared. The name texts returned by
					// getExtraText play no part in the mask.
					found1 = !StringUtils.isSameOrEmpty(
					    getText2(i * 5 + j), other.getText2(i * 5 + j));
				}
				if (found1)
				{
					// 1 << i gives 1, 2, 4 and 8 for groups 0 to 3. OR keeps a bit already set by
					// the flag checks from being counted twice.
					result = result | (1 << i);
				}
				else
				{
					// compare the IDs, except for the role group
					if (i != 3)
					{
						// Only slots 0 to 2 of a group (currency, value 1, value 2) carry IDs.
						// Asking getId for a text slot or a role slot would log an error and
						// return -1.
						found1 = false;
						for (j = 0; (j < 3) && (!found1); j++)
						{
							// Example: for i = 2 this checks getId(10), getId(11) and getId(12),
							// the resource currency and the two resource values.
							found1 = (getId(i * 5 + j) != other.getId(i * 5 + j));
						}
						if (found1)
						{
							result = result | (1 << i);
						}
					}
				}
			}
		}

		// Zero means either that other is null or that nothing differs.
		return result;
	}

	/** Sets this object's <code>items</code> field to a new array of length
	 * <code>ni</code> if that is greater than zero, and otherwise to
	 * <code>null</code>. */
	public final void setItemCount(int ni)
	{
		// Zero and negative counts both give null, matching the rule that items is null when there
		// are none. A new array starts with all entries null, and the previous entries are
		// dropped.
		items = ni > 0 ? new ActivityEntry[ni] : null;
	}

	/** Retrieves the number of role attributes which are activated. */
	public final int countActiveRoles()
	{
		// The result lies in 0 to 5. Only the role flags count.
		return (roleAttribute1Active ? 1 : 0)
			+ (roleAttribute2Active ? 1 : 0)
			+ (roleAttribute3Active ? 1 : 0)
			+ (roleAttribute4Active ? 1 : 0)
			+ (roleAttribute5Active ? 1 : 0)
			;
	}

	/** Creates a new <code>TranslationSet</code> if <code>which</code> lies
	 * between 30 and 49, stores it in the field matching that value and
	 * returns it; other values yield <code>null</code>. The
	 * <code>where</code> parameter is not used. */
	public final Object getValue(int which, int where)
	{
		// Only 30 to 49 create a set. Each call replaces the set stored before, so anything placed
		// in the old one is no longer reachable through this object.
		Object result = (which > 29) && (which < 50) ? new TranslationSet(0) : null;

		if (result != null)
		{
			// which maps to the field that getTranslation2(which - 30) returns. For example, 31
			// gives processValue1Translation (index 1), and 49 gives roleAttribute5Translation
			// (index 19).
			switch (which)
			{
				case 31: processValue1Translation = (TranslationSet) result;        break;
				case 32: processValue2Translation = (TranslationSet) result;        break;
				case 33: processText1Translation = (TranslationSet) result;         break;
				case 34: processText2Translation = (TranslationSet) result;         break;
				case 35: activityCurrencyTranslation = (TranslationSet) result;     break;
				case 36: activityValue1Translation = (TranslationSet) result;       break;
				case 37: activityValue2Translation = (TranslationSet) result;       break;
				case 38: activityText1Translation = (TranslationSet) result;        break;
				case 39: activityText2Translation = (TranslationSet) result;        break;
				case 40: resourceCurrencyTranslation = (TranslationSet) result;     break;
				case 41: resourceValue1Translation = (TranslationSet) result;       break;
				case 42: resourceValue2Translation = (TranslationSet) result;       break;
				case 43: resourceText1Translation = (TranslationSet) result;        break;
				case 44: resourceText2Translation = (TranslationSet) result;        break;
				case 45: roleAttribute1Translation = (TranslationSet) result;       break;
				case 46: roleAttribute2Translation = (TranslationSet) result;       break;
				case 47: roleAttribute3Translation = (TranslationSet) result;       break;
				case 48: roleAttribute4Translation  = (TranslationSet) result;      break;
				case 49: roleAttribute5Translation = (TranslationSet) result;       break;

				// Only 30 reaches this branch, since 31 to 49 each have a case and other values
				// produced null above. It fills fallbackTranslation, which getTranslation2(0)
				// returns for the process currency.
				default:
				{
					fallbackTranslation = (TranslationSet) result; break;
				}
			}
		}

		// The caller receives the same object that was just stored, so filling it fills this
		// object's translation.
		return result;
	}

	/** Retrieves the kind of this object, which is always -1. */
	public final int getKind()
	{
		return -1;
	}

	/** <p>Determines whether the data identified by <code>type</code> is
	 * activated. The following identifiers are supported: </p>
	 * <ul>
	 * <li>
	 * <code>0</code> Process currency
	 * </li>
	 * <li>
	 * <code>1</code> Process value 1
	 * </li>
	 * <li>
	 * <code>2</code> Process value 2
	 * </li>
	 * <li>
	 * <code>3</code> Process text 1
	 * </li>
	 * <li>
	 * <code>4</code> Process text 2
	 * </li>
	 * <li>
	 * <code>5</code> Activity currency
	 * </li>
	 * <li>
	 * <code>6</code> Activity value 1
	 * </li>
	 * <li>
	 * <code>7</code> Activity value 2
	 * </li>
	 * <li>
	 * <code>8</code> Activity text 1
	 * </li>
	 * <li>
	 * <code>9</code> Activity text 2
	 * </li>
	 * <li>
	 * <code>10</code> Resource currency
	 * </li>
	 * <li>
	 * <code>11</code> Resource value 1
	 * </li>
	 * <li>
	 * <code>12</code> Resource value 2
	 * </li>
	 * <li>
	 * <code>13</code> Resource text 1
	 * </li>
	 * <li>
	 * <code>14</code> Resource text 2
	 * </li>
	 * <li>
	 * <code>15</code> Role attribute 1
	 * </li>
	 * <li>
	 * <code>16</code> Role attribute 2
	 * </li>
	 * <li>
	 * <code>17</code> Role attribute 3
	 * </li>
	 * <li>
	 * <code>18</code> Role attribute 4
	 * </li>
	 * <li>
	 * <code>19</code> Role attribute 5
	 * </li>
	 * </ul>
	 * Any other value is logged as an error, and <code>false</code> is
	 * returned. */
	public final boolean isActive2(int type)
	{
		// A type outside 0 to 19 returns false after logging. The caller cannot tell this from an
		// inactive slot.
		boolean result = false;

		// The index layout is group * 5 + slot. Groups are process 0, activity 1 and resource 2;
		// slots are currency 0, value 1 1, value 2 2, text 1 3 and text 2 4. Indices 15 to 19 are
		// the five role attributes. diffMask relies on this layout.
		switch (type)
		{
			case 0:
			{
				result = processCurrencyActive;
				break;
			}

			case 1:
			{
				result = processValue1Active;
				break;
			}

			case 2:
			{
				result = processValue2Active;
				break;
			}

			case 3:
			{
				result = processText1Active;
				break;
			}

			case 4:
			{
				result = processText2Active;
				break;
			}

			case 5:
			{
				result = activityCurrencyActive;
				break;
			}

			case 6:
			{
				result = activityValue1Active;
				break;
			}

			case 7:
			{
				result = activityValue2Active;
				break;
			}

			case 8:
			{
				result = activityText1Active;
				break;
			}

			case 9:
			{
				result = activityText2Active;
				break;
			}

			case 10:
			{
				result = resourceCurrencyActive;
				break;
			}

			case 11:
			{
				result = resourceValue1Active;
				break;
			}

			case 12:
			{
				result = resourceValue2Active;
				break;
			}

			case 13:
			{
				result = resourceText1Active;
				break;
			}

			case 14:
			{
				result = resourceText2Active;
				break;
			}

			case 15:
			{
				result = roleAttribute1Active;
				break;
			}

			case 16:
			{
				result = roleAttribute2Active;
				break;
			}

			case 17:
			{
				result = roleAttribute3Active;
				break;
			}

			case 18:
			{
				result = roleAttribute4Active;
				break;
			}

			case 19:
			{
				result = roleAttribute5Active;
				break;
			}

			default:
			{
				Logger2.getInstance().reportError(
				    "invalid type in isActive() " + type, 6);
			}
		}

		return result;
	}

	/** Assigns new data to the attribute identified by <code>type</code>,
	 * using the identifiers of <code>{@link #isActive2(int)}</code>. The
	 * <code>id</code> and <code>name</code> parameters are only stored for
	 * currencies and values; texts and role attributes ignore them. */
	public final void setData2(int type, boolean enabled, String variable, int id, String name)
	{
		// An unsupported type only logs an error and leaves every field unchanged. Currency and
		// value slots store all four data arguments. The id is stored as given, so it can be
		// negative here, unlike IDs read from Properties.
		switch (type)
		{
			case 0:
			{
				processCurrencyActive = enabled;
				processCurrency = variable;
				processCurrencyId = id;
				processCurrencyText = name;
				break;
			}

			case 1:
			{
				processValue1Active = enabled;
				processValue1 = variable;
				processValue1Id = id;
				processValue1Text = name;
				break;
			}

			case 2:
			{
				processValue2Active = enabled;
				processValue2 = variable;
				processValue2Id = id;
				processValue2Text = name;
				break;
			}

			// Text slots keep no ID or name, so id and name are dropped here; the role slots drop
			// them too.
			case 3:
			{
				processText1Active = enabled;
				processText1 = variable;
				break;
			}

			case 4:
			{
				processText2Active = enabled;
				processText2 = variable;
				break;
			}

			case 5:
			{
				activityCurrencyActive = enabled;
				activityCurrency = variable;
				activityCurrencyId = id;
				activityCurrencyText = name;
				break;
			}

			case 6:
			{
				activityValue1Active = enabled;
				activityValue1 = variable;
				activityValue1Id = id;
				activityValue1Text = name;
				break;
			}

			case 7:
			{
				activityValue2Active = enabled;
				activityValue2 = variable;
				activityValue2Id = id;
				activityValue2Text = name;
				break;
			}

			case 8:
			{
				activityText1Active = enabled;
				activityText1 = variable;
				break;
			}

			case 9:
			{
				activityText2Active = enabled;
				activityText2 = variable;
				break;
			}

			case 10:
			{
				resourceCurrencyActive = enabled;
				resourceCurrency = variable;
				resourceCurrencyId = id;
				resourceCurrencyText = name;
				break;
			}

			case 11:
			{
				resourceValue1Active = enabled;
				resourceValue1 = variable;
				resourceValue1Id = id;
				resourceValue1Text = name;
				break;
			}

			case 12:
			{
				resourceValue2Active = enabled;
				resourceValue2 = variable;
				resourceValue2Id = id;
				resourceValue2Text = name;
				break;
			}

			case 13:
			{
				resourceText1Active = enabled;
				resourceText1 = variable;
				break;
			}

			case 14:
			{
				resourceText2Active = enabled;
				resourceText2 = variable;
				break;
			}

			case 15:
			{
				roleAttribute1Active = enabled;
				roleAttribute1 = variable;
				break;
			}

			case 16:
			{
				roleAttribute2Active = enabled;
				roleAttribute2 = variable;
				break;
			}

			case 17:
			{
				roleAttribute3Active = enabled;
				roleAttribute3 = variable;
				break;
			}

			case 18:
			{
				roleAttribute4Active = enabled;
				roleAttribute4 = variable;
				break;
			}

			case 19:
			{
				roleAttribute5Active = enabled;
				roleAttribute5 = variable;
				break;
			}

			default:
			{
				Logger2.getInstance().reportError(
				    "invalid type in setData() " + type, 6);
			}
		}
	}

	/** <p>Provides a specific text being used by this object. The following
	 * ids can be used: </p>
	 * <ul>
	 * <li>
	 * <code>0</code> Process currency
	 * </li>
	 * <li>
	 * <code>1</code> Process value 1
	 * </li>
	 * <li>
	 * <code>2</code> Process value 2
	 * </li>
	 * <li>
	 * <code>3</code> Process text 1
	 * </li>
	 * <li>
	 * <code>4</code> Process text 2
	 * </li>
	 * <li>
	 * <code>5</code> Activity currency
	 * </li>
	 * <li>
	 * <code>6</code> Activity value 1
	 * </li>
	 * <li>
	 * <code>7</code> Activity value 2
	 * </li>
	 * <li>
	 * <code>8</code> Activity text 1
	 * </li>
	 * <li>
	 * <code>9</code> Activity text 2
	 * </li>
	 * <li>
	 * <code>10</code> Resource currency
	 * </li>
	 * <li>
	 * <code>11</code> Resource value 1
	 * </li>
	 * <li>
	 * <code>12</code> Resource value 2
	 * </li>
	 * <li>
	 * <code>13</code> Resource text 1
	 * </li>
	 * <li>
	 * <code>14</code> Resource text 2
	 * </li>
	 * <li>
	 * <code>15</code> Role attribute 1
	 * </li>
	 * <li>
	 * <code>16</code> Role attribute 2
	 * </li>
	 * <li>
	 * <code>17</code> Role attribute 3
	 * </li>
	 * <li>
	 * <code>18</code> Role attribute 4
	 * </li>
	 * <li>
	 * <code>19</code> Role attribute 5
	 * </li>
	 * </ul>
	 */
	public final String getText2(int type)
	{
		// Null is returned both for an unset slot and, after logging, for an unsupported one.
		String result = null;

		switch (type)
		{
			case 0:
			{
				result = this.processCurrency;
				break;
			}

			case 1:
			{
				result = this.processValue1;
				break;
			}

			case 2:
			{
				result = this.processValue2;
				break;
			}

			case 3:
			{
				result = this.processText1;
				break;
			}

			case 4:
			{
				result = this.processText2;
				break;
			}

			case 5:
			{
				result = this.activityCurrency;
				break;
			}

			case 6:
			{
				result = this.activityValue1;
				break;
			}

			case 7:
			{
				result = this.activityValue2;
				break;
			}

			case 8:
			{
				result = this.activityText1;
				break;
			}

			case 9:
			{
				result = this.activityText2;
				break;
			}

			case 10:
			{
				result = this.resourceCurrency;
				break;
			}

			case 11:
			{
				result = this.resourceValue1;
				break;
			}

			case 12:
			{
				result = this.resourceValue2;
				break;
			}

			case 13:
			{
				result = this.resourceText1;
				break;
			}

			case 14:
			{
				result = this.resourceText2;
				break;
			}

			case 15:
			{
				result = this.roleAttribute1;
				break;
			}

			case 16:
			{
				result = this.roleAttribute2;
				break;
			}

			case 17:
			{
				result = this.roleAttribute3;
				break;
			}

			case 18:
			{
				result = this.roleAttribute4;
				break;
			}

			case 19:
			{
				result = this.roleAttribute5;
				break;
			}

			default:
			{
				Logger2.getInstance().reportError(
				    "invalid type in getText() " + type, 6);
			}
		}

		return result;
	}

	/** <p>Returns the text stored for a specific id. The following ids can
	 * be used: </p>
	 * <ul>
	 * <li>
	 * <code>0</code> Process currency text
	 * </li>
	 * <li>
	 * <code>1</code> Process value 1 text
	 * </li>
	 * <li>
	 * <code>2</code> Process value 2 text
	 * </li>
	 * <li>
	 * <code>5</code> Activity currency text
	 * </li>
	 * <li>
	 * <code>6</code> Activity value 1 text
	 * </li>
	 * <li>
	 * <code>7</code> Activity value 2 text
	 * </li>
	 * <li>
	 * <code>10</code> Resource currency text
	 * </li>
	 * <li>
	 * <code>11</code> Resource value 1 text
	 * </li>
	 * <li>
	 * <code>12</code> Resource value 2 text
	 * </li>
	 * </ul> */
	public final String getExtraText(int type)
	{
		// Only the currency and value slots (0 to 2, 5 to 7 and 10 to 12) hold a stored text. Any
		// other type logs an error and returns null.
		String result = null;

		switch (type)
		{
			case 0:
			{
				result = this.processCurrencyText;
				break;
			}

			case 1:
			{
				result = this.processValue1Text;
				break;
			}

			case 2:
			{
				result = this.processValue2Text;
				break;
			}

			case 5:
			{
				result = this.activityCurrencyText;
				break;
			}

			case 6:
			{
				result = this.activityValue1Text;
				break;
			}

			case 7:
			{
				result = this.activityValue2Text;
				break;
			}

			case 10:
			{
				result = this.resourceCurrencyText;
				break;
			}

			case 11:
			{
				result = this.resourceValue1Text;
				break;
			}

			case 12:
			{
				result = this.resourceValue2Text;
				break;
			}

			// Text slots 3, 4, 8, 9, 13 and 14 and the role slots 15 to 19 also land here.
			default:
			{
				Logger2.getInstance().reportError(
				    "invalid type in getObject() " + type, 6);
			}
		}

		return result;
	}

	/** <p>Returns the ID stored for a specific id, or -1 for an unsupported
	 * one. The following ids can be used: </p>
	 * <ul>
	 * <li>
	 * <code>0</code> Process currency
	 * </li>
	 * <li>
	 * <code>1</code> Process value 1
	 * </li>
	 * <li>
	 * <code>2</code> Process value 2
	 * </li>
	 * <li>
	 * <code>5</code> Activity currency
	 * </li>
	 * <li>
	 * <code>6</code> Activity value 1
	 * </li>
	 * <li>
	 * <code>7</code> Activity value 2
	 * </li>
	 * <li>
	 * <code>10</code> Resource currency
	 * </li>
	 * <li>
	 * <code>11</code> Resource value 1
	 * </li>
	 * <li>
	 * <code>12</code> Resource value 2
	 * </li>
	 * </ul> */
	public final int getId(int type)
	{
		// -1 marks an unsupported slot. Stored IDs are 0 by default and never negative when read
		// from Properties.
		int result = -1;

		switch (type)
		{
			case 0:
			{
				result = this.processCurrencyId;
				break;
			}

			case 1:
			{
				result = this.processValue1Id;
				break;
			}

			case 2:
			{
				result = this.processValue2Id;
				break;
			}

			case 5:
			{
				result = this.activityCurrencyId;
				break;
			}

			case 6:
			{
				result = this.activityValue1Id;
				break;
			}

			case 7:
			{
				result = this.activityValue2Id;
				break;
			}

			case 10:
			{
				result = this.resourceCurrencyId;
				break;
			}

			case 11:
			{
				result = this.resourceValue1Id;
				break;
			}

			case 12:
			{
				result = this.resourceValue2Id;
				break;
			}

			// diffMask never asks for text or role slots, so it does not reach this branch.
			default:
			{
				Logger2.getInstance().reportError(
				    "invalid type in getID() " + type, 6);
			}
		}

		return result;
	}

	/** <p>Returns a <code>TranslationSet</code> that is related to a specific
	 * ID, the following of which are available: </p>
	 * <ul>
	 * <li>
	 * <code>0</code> Process currency translation
	 * </li>
	 * <li>
	 * <code>1</code> Process value 1 translation
	 * </li>
	 * <li>
	 * <code>2</code> Process value 2 translation
	 * </li>
	 * <li>
	 * <code>3</code> Process text 1 translation
	 * </li>
	 * <li>
	 * <code>4</code> Process text 2 translation
	 * </li>
	 * <li>
	 * <code>5</code> Activity currency translation
	 * </li>
	 * <li>
	 * <code>6</code> Activity value 1 translation
	 * </li>
	 * <li>
	 * <code>7</code> Activity value 2 translation
	 * </li>
	 * <li>
	 * <code>8</code> Activity text 1 translation
	 * </li>
	 * <li>
	 * <code>9</code> Activity text 2 translation
	 * </li>
	 * <li>
	 * <code>10</code> Resource currency translation
	 * </li>
	 * <li>
	 * <code>11</code> Resource value 1 translation
	 * </li>
	 * <li>
	 * <code>12</code> Resource value 2 translation
	 * </li>
	 * <li>
	 * <code>13</code> Resource text 1 translation
	 * </li>
	 * <li>
	 * <code>14</code> Resource text 2 translation
	 * </li>
	 * <li>
	 * <code>15</code> Role attribute 1 translation
	 * </li>
	 * <li>
	 * <code>16</code> Role attribute 2 translation
	 * </li>
	 * <li>
	 * <code>17</code> Role attribute 3 translation
	 * </li>
	 * <li>
	 * <code>18</code> Role attribute 4 translation
	 * </li>
	 * <li>
	 * <code>19</code> Role attribute 5 translation
	 * </li>
	 * </ul> */
	public final TranslationSet getTranslation2(int type)
	{
		// Null is returned for a slot whose translation getValue has not yet created, as well as
		// for an unsupported slot.
		TranslationSet result = null;

		switch (type)
		{
			// Slot 0 reads fallbackTranslation, the set that getValue(30) fills for the process
			// currency.
			case 0:
			{
				result = this.fallbackTranslation;
				break;
			}

			case 1:
			{
				result = this.processValue1Translation;
				break;
			}

			case 2:
			{
				result = this.processValue2Translation;
				break;
			}

			case 3:
			{
				result = this.processText1Translation;
				break;
			}

			case 4:
			{
				result = this.processText2Translation;
				break;
			}

			case 5:
			{
				result = this.activityCurrencyTranslation;
				break;
			}

			case 6:
			{
				result = this.activityValue1Translation;
				break;
			}

			case 7:
			{
				result = this.activityValue2Translation;
				break;
			}

			case 8:
			{
				result = this.activityText1Translation;
				break;
			}

			case 9:
			{
				result = this.activityText2Translation;
				break;
			}

			case 10:
			{
				result = this.resourceCurrencyTranslation;
				break;
			}

			case 11:
			{
				result = this.resourceValue1Translation;
				break;
			}

			case 12:
			{
				result = this.resourceValue2Translation;
				break;
			}

			case 13:
			{
				result = this.resourceText1Translation;
				break;
			}

			case 14:
			{
				result = this.resourceText2Translation;
				break;
			}

			case 15:
			{
				result = this.roleAttribute1Translation;
				break;
			}

			case 16:
			{
				result = this.roleAttribute2Translation;
				break;
			}

			case 17:
			{
				result = this.roleAttribute3Translation;
				break;
			}

			case 18:
			{
				result = this.roleAttribute4Translation;
				break;
			}

			case 19:
			{
				result = this.roleAttribute5Translation;
				break;
			}

			default:
			{
				Logger2.getInstance().reportError(
				    "invalid type in getTranslation() " + type, 6);
			}
		}

		return result;
	}
}
