/*
 * Holds one participant's part in an activity: seven text slots, each with an optional translation
 * set, plus a sequence id, a color, a width and the diagram item it belongs to. getData, setData,
 * getBinaryData and setBinaryData use kind numbers 1 to 7 to pick a slot. An unknown kind is
 * logged; the getters then return null and the setters change nothing. Every setter except
 * setParticipant can raise the shared changed flag, and clearing a text to null also drops its
 * translations. copy returns a clone whose non-null translation sets are replaced by their own
 * copies.
 */
package unnamed;

import java.util.Properties;

public final class ActivityParticipant
    extends CloneableBase {

	/**
	 * Builds the object from stored properties; a null participant is rejected before any property
	 * is read. Translations are never read here; they start null and are attached later through
	 * the binary setters.
	 */
	ActivityParticipant(final Properties args,
		final DiagramItem participant)
	    throws InstantiationException {
		super();

		if (participant == null) {
			throw new InstantiationException("needing a participant, nothing else");
		}
		changed = StringUtils.toBoolean(args.getProperty("changed"));
		recordId = StringUtils.toInt((Object) args.getProperty("id"));
		args.getProperty("participantid");

		String prop = args.getProperty("responsible");
		// A missing property stays null and is not passed to brToNewline; the same pattern repeats
		// for the other six texts.
		responsible = (prop == null) ? null : StringUtils.brToNewline(prop);
		prop = args.getProperty("execution");
		execution = (prop == null) ? null : StringUtils.brToNewline(prop);
		prop = args.getProperty("assistance");
		assistance = (prop == null) ? null : StringUtils.brToNewline(prop);
		prop = args.getProperty("information");
		information = (prop == null) ? null : StringUtils.brToNewline(prop);
		prop = args.getProperty("customer");
		customer = (prop == null) ? null : StringUtils.brToNewline(prop);
		prop = args.getProperty("value");
		value = (prop == null) ? null : StringUtils.brToNewline(prop);
		prop = args.getProperty("additionalvalue");
		additionalvalue = (prop == null) ? null : StringUtils.brToNewline(prop);

		responsibleBinaryData = null;
		assistanceBinaryData = null;
		customerBinaryData = null;
		executionBinaryData = null;
		informationBinaryData = null;
		valueBinaryData = null;
		additionalvalueBinaryData = null;

		activitySequenceId
		    = StringUtils.toInt((Object) args.getProperty("activitysequenceid"));

		color = StringUtils.toInt((Object) args.getProperty("color"), 0);

		// Negative or missing widths are clamped to 0 before the byte cast. Values above 127 wrap
		// in the cast, so 200 becomes -56.
		width = (byte) (Math.max(0, StringUtils.toInt(
		    (Object) args.getProperty("width"))));

		this.participant = participant;
	}

	/**
	 * Kinds map as 1 responsible, 2 execution, 3 assistance, 4 information, 5 customer, 6 value
	 * and 7 additional value. Kinds 1 to 5 return the raw field, which may be null.
	 */
	public final String getData(final int kind) {
		String result;

		switch (kind) {
		case 1:
			result = responsible;
			break;
		case 2:
			result = execution;
			break;
		case 3:
			result = assistance;
			break;
		case 4:
			result = information;
			break;
		case 5:
			result = customer;
			break;
		case 6:
			// Returns null when hasBinaryContent is true, so a null value also yields null. For
			// example, "abc" with no translation set gives null, but "abc" with a set whose
			// entries are all blank gives "abc".
			result = (hasBinaryContent(value, valueBinaryData))
			    ? null
			    : StringUtils.toStringOrEmpty((Object) value);
			break;
		case 7:
			result = (hasBinaryContent(additionalvalue, additionalvalueBinaryData))
			    ? null
			    : StringUtils.toStringOrEmpty((Object) additionalvalue);
			break;
		default:
			result = null;
			Logger2.getInstance().logMessage("unknown key in "
			    + "KActivityParticpant.getData: " + kind, 4);
		}
		return result;
	}

	/**
	 * Goes through the individual setters, so change tracking and the clearing of translations on
	 * null apply here too.
	 */
	public final void setData(final int kind,
		final String text) {

		switch (kind) {
		case 1:
			setResponsible(text);
			break;
		case 2:
			setExecution(text);
			break;
		case 3:
			setAssistance(text);
			break;
		case 4:
			setInformation(text);
			break;
		case 5:
			setCustomer(text);
			break;
		case 6:
			setValue(text);
			break;
		case 7:
			setAdditionalValue(text);
			break;
		default:
			Logger2.getInstance()
			    .logMessage("unknown key in KActivityParticpant.setData: "
			    + kind, 4);
		}
	}

	/**
	 * Uses the same kind numbers as getData and returns the set itself, not a copy; an unknown
	 * kind gives null.
	 */
	public final TranslationSet getBinaryData(final int kind) {
		TranslationSet result;

		switch (kind) {
		case 1:
			result = responsibleBinaryData;
			break;

		case 2:
			result = executionBinaryData;
			break;

		case 3:
			result = assistanceBinaryData;
			break;

		case 4:
			result = informationBinaryData;
			break;

		case 5:
			result = customerBinaryData;
			break;

		case 6:
			result = valueBinaryData;
			break;

		case 7:
			result = additionalvalueBinaryData;
			break;

		default:
			result = null;
			Logger2.getInstance()
			    .logMessage("unknown key in KActivityParticpant.getData: "
			    + kind, 4);
		}
		return result;
	}

	/**
	 * Null-safe equality: two nulls are equal, while null and "" are not.
	 */
	private static boolean valuesEqual(final String value1,
		final String value2) {
		boolean result;

		if ((value1 == null) && (value2 == null)) {
			result = true;
		} else if ((value1 == null) || (value2 == null)) {
			result = false;
		} else {
			result = value1.equals(value2);
		}
		return result;
	}

	public final void setResponsible(final String newResponsible) {
		// The |= makes changed sticky, so setting the old value back later does not clear it.
		changed |= !valuesEqual(responsible, newResponsible);
		responsible = newResponsible;
		// Only null drops the translations; an empty string keeps them.
		if (responsible == null) {
			responsibleBinaryData = null;
		}
	}

	public final void setAssistance(final String newAssistance) {
		changed |= !valuesEqual(assistance, newAssistance);
		assistance = newAssistance;
		if (assistance == null) {
			assistanceBinaryData = null;
		}
	}

	public final void setCustomer(final String newCustomer) {
		changed |= !valuesEqual(customer, newCustomer);
		customer = newCustomer;
		if (customer == null) {
			customerBinaryData = null;
		}
	}

	public final void setExecution(final String newExecution) {
		changed |= !valuesEqual(execution, newExecution);
		execution = newExecution;
		if (execution == null) {
			executionBinaryData = null;
		}
	}

	public final void setInformation(final String newInformation) {
		changed |= !valuesEqual(information, newInformation);
		information = newInformation;
		if (information == null) {
			informationBinaryData = null;
		}
	}

	/**
	 * Ignores null and an equal item, and never touches changed.
	 */
	public final void setParticipant(final DiagramItem newParticipant) {
		if ((newParticipant != null) && !newParticipant.equals(participant)) {
			participant = newParticipant;
		}
	}

	/**
	 * Numeric setters mark changed only when the new number differs, e.g. setting color 0 to 0
	 * leaves the flag as it was.
	 */
	public final void setActivitySequenceId(final int newActivitySequenceId) {
		changed |= (activitySequenceId != newActivitySequenceId);
		activitySequenceId = newActivitySequenceId;
	}

	public final void setColor(final int newColor) {
		changed |= (color != newColor);
		color = newColor;
	}

	public final void setWidth(final byte newWidth) {
		changed |= (width != newWidth);
		width = newWidth;
	}

	/**
	 * Binary setters mark changed on every call, even for the same set or null.
	 */
	public final void setResponsibleBinaryData(final TranslationSet newBinaryData) {
		responsibleBinaryData = newBinaryData;
		changed = true;
	}

	public final void setAssistanceBinaryData(final TranslationSet newBinaryData) {
		assistanceBinaryData = newBinaryData;
		changed = true;
	}

	public final void setCustomerBinaryData(final TranslationSet newBinaryData) {
		customerBinaryData = newBinaryData;
		changed = true;
	}

	public final void setExecutionBinaryData(final TranslationSet newBinaryData) {
		executionBinaryData = newBinaryData;
		changed = true;
	}

	public final void setInformationBinaryData(final TranslationSet newBinaryData) {
		informationBinaryData = newBinaryData;
		changed = true;
	}

	public final void setValue(final String newValue) {
		// The value slots detect change with StringUtils.differ, not valuesEqual.
		changed |= StringUtils.differ(value, newValue);
		value = newValue;
		if (value == null) {
			valueBinaryData = null;
		}
	}

	public final void setAdditionalValue(final String newValue) {
		changed |= StringUtils.differ(additionalvalue, newValue);
		additionalvalue = newValue;
		if (additionalvalue == null) {
			additionalvalueBinaryData = null;
		}
	}

	public final void setValueBinaryData(final TranslationSet newBinaryData) {
		valueBinaryData = newBinaryData;
		changed = true;
	}

	public final void setAdditionalValueBinaryData(final TranslationSet newBinaryData) {
		additionalvalueBinaryData = newBinaryData;
		changed = true;
	}

	/**
	 * After the base duplicate, each non-null translation set on the result is replaced by its own
	 * copy() rather than the reference left by the base clone.
	 */
	public final ActivityParticipant copy() {
		ActivityParticipant result;

		result = (ActivityParticipant) super.duplicate();
		result.responsibleBinaryData
		    = (responsibleBinaryData == null)
		    ? null
		    : responsibleBinaryData.copy();
		result.assistanceBinaryData
		    = (assistanceBinaryData == null)
		    ? null
		    : assistanceBinaryData.copy();
		result.customerBinaryData
		    = (customerBinaryData == null)
		    ? null
		    : customerBinaryData.copy();
		result.executionBinaryData
		    = (executionBinaryData == null)
		    ? null
		    : executionBinaryData.copy();
		result.informationBinaryData
		    = (informationBinaryData == null)
		    ? null
		    : informationBinaryData.copy();
		result.valueBinaryData
		    = (valueBinaryData == null)
		    ? null
		    : valueBinaryData.copy();
		result.additionalvalueBinaryData
		    = (additionalvalueBinaryData == null)
		    ? null
		    : additionalvalueBinaryData.copy();

		return result;
	}

	/**
	 * Routes duplicate through copy so callers of either get the translation copies; copy calls
	 * super.duplicate, so there is no recursion.
	 */
	public final Object duplicate() {
		return copy();
	}

	/*
	 * A null text counts as present, a blank text without color does not;
	 * otherwise, when binary data exists, one non-blank entry decides.
	 */
	private boolean hasBinaryContent(final String requestData,
		final TranslationSet binaryData) {
		boolean result;

		result = (requestData == null);
		if (!result) {
			result = !StringUtils.isBlank(requestData) || (color != 0);
			// With no translation set, non-blank text or a non-zero color alone gives true. For
			// example, text " " with color 5 and no set gives true, but the same text with a set
			// of only blank entries gives false.
			if (result && (binaryData != null)) {
				result = false;
				// The scan stops at the first non-blank entry and covers getSize() entries.
				for (int index = binaryData.getSize(),
					current = 0; current < index; current++) {
					if (!StringUtils.isBlank(binaryData.entries[current].text)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Set to -1 when the object is built from a diagram item alone.
	 */
	public int recordId;
	public String responsible;
	public String assistance;
	public String execution;
	public String information;
	public String customer;
	public String value;
	public String additionalvalue;
	public TranslationSet responsibleBinaryData;
	public TranslationSet assistanceBinaryData;
	public TranslationSet executionBinaryData;
	public TranslationSet informationBinaryData;
	public TranslationSet customerBinaryData;
	public TranslationSet valueBinaryData;
	public TranslationSet additionalvalueBinaryData;
	public int activitySequenceId;
	public int color;
	public byte width;
	public DiagramItem participant;
	/**
	 * Raised by the setters and never cleared by this class.
	 */
	public boolean changed;

	/**
	 * Starts empty and unchanged with both ids at -1; unlike the properties constructor, a null
	 * participant is accepted.
	 */
	public ActivityParticipant(final DiagramItem participant) {
		super();

		this.changed = false;

		this.recordId = -1;
		this.responsible = null;
		this.assistance = null;
		this.execution = null;
		this.information = null;
		this.customer = null;
		this.value = null;
		this.additionalvalue = null;
		this.responsibleBinaryData = null;
		this.assistanceBinaryData = null;
		this.customerBinaryData = null;
		this.executionBinaryData = null;
		this.informationBinaryData = null;
		this.valueBinaryData = null;
		this.additionalvalueBinaryData = null;
		this.activitySequenceId = -1;
		this.color = 0;
		this.width = 0;

		this.participant = participant;
	}

	/**
	 * Sets the translations of a kind; uses the same kind numbers as getBinaryData. An unknown
	 * kind only logs; nothing changes.
	 */
	public final void setBinaryData(final int kind, final TranslationSet newBinaryData) {
		// Each known kind goes through its own setter, so changed becomes true even if the same
		// set is passed again.
		switch (kind) {
		case 1:
			setResponsibleBinaryData(newBinaryData);
			break;
		case 2:
			setExecutionBinaryData(newBinaryData);
			break;
		case 3:
			setAssistanceBinaryData(newBinaryData);
			break;
		case 4:
			setInformationBinaryData(newBinaryData);
			break;
		case 5:
			setCustomerBinaryData(newBinaryData);
			break;
		case 6:
			setValueBinaryData(newBinaryData);
			break;
		case 7:
			setAdditionalValueBinaryData(newBinaryData);
			break;
		default:
			Logger2.getInstance().logMessage("unknown key in KActivityParticpant.setBinaryData: " + kind, 4);
		}
	}
}
