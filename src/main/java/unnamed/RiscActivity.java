/*
 * Holds one risk entry with its measures, responsible party, type, attribute, unit, period,
 * currency and six optional translation sets, and tracks whether edits changed it. Setters raise
 * the changed flag only when a stored id, number or text actually differs; label and deleted-flag
 * updates are stored without raising it. An entry is built either from explicit values or from a
 * Properties map whose keys match the attribute names writeXml emits, so the two must be kept in
 * step. copyFrom, deepCopy and duplicate copy state between instances, and they differ in whether
 * translations are shared.
 */
package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

public final class RiscActivity extends CloneableBase implements Editable
{
	/**
	 * Parallel to codeOrders by index, so codeNames[i] and codeOrders[i] describe the same code;
	 * for example, index 2 pairs the third name with order 1. The accessors do no bounds check, so
	 * any index outside 0 to getCodeCount()-1 throws ArrayIndexOutOfBoundsException.
	 */
	private static final String			codeNames[]=	{"DlQuali00","DlEnvir00","DlSafet00","DlRisk00","DlProfi00"};
	/**
	 * Sort positions for the names above, a permutation of 1 to 5; ordering by them visits the
	 * indexes 2, 4, 0, 3, 1.
	 */
	private static final int			codeOrders[]=	{3,5,1,4,2};

	/**
	 * Dirty flag. It is false after the value constructor and read from the map in the Properties
	 * constructor. Setters set it on real changes, and only setChanged clears it.
	 */
	private boolean						changed;
	private int							id;
	/**
	 * Must lie in 1 to 6 when read from a Properties map; the value constructor and setIms accept
	 * any value.
	 */
	private int							ims;
	private String						imsText;
	/**
	 * Score on the fmea scale. A value above 0 alone makes hasContent true, and writeXml derives
	 * the grade attribute from it.
	 */
	private byte						fmea;
	private String						risc;
	private String						riscLong;
	private String						measure;
	private String						measureLong;
	private String						adjustmentMeasure;
	private String						adjustmentMeasureLong;
	private String						responsible;
	private int							responsibleParticipantId;
	private String						responsibleParticipant;
	private String						responsibleUser;
	private boolean						responsibleDeleted;
	/**
	 * Only the id counts for the changed flag; the label and deleted flag are copied alongside it
	 * and never mark the entry changed. The unit, attribute and currency triples follow the same
	 * rule.
	 */
	private int							typeId;
	private String						type;
	private boolean						typeDeleted;
	private int							attributeId;
	private String						attribute;
	private boolean						attributeDeleted;
	private double						limitLow;
	private double						limitHigh;
	private int							unitId;
	private String						unit;
	private boolean						unitDeleted;
	private double						controlInterval;
	private int							periodId;
	private String						period;
	private double						occurrenceProbability;
	private double						possibleMaximumLoss;
	private int							currencyId;
	private String						currency;
	private boolean						currencyDeleted;
	/**
	 * Optional translations, null until set. writeXml writes them as nested elements, deepCopy
	 * gives each clone its own copy, and copyFrom shares them.
	 */
	private TranslationSet				riscTranslation;
	private TranslationSet				riscLongTranslation;
	private TranslationSet				preventionMeasureTranslation;
	private TranslationSet				preventionMeasureLongTranslation;
	private TranslationSet				adjustmentMeasureTranslation;
	private TranslationSet				adjustmentMeasureLongTranslation;



	public static String getCodeName(int ix)
	{
		return(codeNames[ix]);
	}


	public static int getCodeOrder(int ix)
	{
		return(codeOrders[ix]);
	}


	public static int getCodeCount()
	{
		// Counts codeNames only; codeOrders must keep the same length.
		return(codeNames.length);
	}




	/**
	 * Starts unchanged, with every label null and every deleted flag false. Only ids, numbers and
	 * texts are taken, so labels must be filled later through the set...From or set... methods.
	 */
	public RiscActivity(int id,int ims,String imsText,byte fmea,String risc,String riscLong,String measure,String measureLong,String adjustmentMeasure,String adjustmentMeasureLong,int riskTypeId,int attributeId,double limitLow,double limitHigh,int unitId,double controlInterval,int periodId,String responsibleDepartment,int responsibleParticipantId,String responsibleEmployee,double probability,double possibleLoss,int currencyId)
	{
		super();
		this.changed=false;
		this.id=id;
		this.ims=ims;
		this.imsText=imsText;
		this.fmea=fmea;
		this.risc=risc;
		this.riscLong=riscLong;
		this.measure=measure;
		this.measureLong=measureLong;
		this.adjustmentMeasure=adjustmentMeasure;
		this.adjustmentMeasureLong=adjustmentMeasureLong;
		this.responsible=responsibleDepartment;
		this.responsibleParticipantId=responsibleParticipantId;
		this.responsibleParticipant=null;
		this.responsibleUser=responsibleEmployee;
		this.responsibleDeleted=false;
		this.typeId=riskTypeId;
		this.type=null;
		this.typeDeleted=false;
		this.attributeId=attributeId;
		this.attribute=null;
		this.attributeDeleted=false;
		this.limitLow=limitLow;
		this.limitHigh=limitHigh;
		this.unitId=unitId;
		this.unit=null;
		this.unitDeleted=false;
		this.controlInterval=controlInterval;
		this.periodId=periodId;
		this.period=null;
		this.occurrenceProbability=probability;
		this.possibleMaximumLoss=possibleLoss;
		this.currencyId=currencyId;
		this.currency=null;
		this.currencyDeleted=false;
		this.riscTranslation=null;
		this.riscLongTranslation=null;
		this.preventionMeasureTranslation=null;
		this.preventionMeasureLongTranslation=null;
		this.adjustmentMeasureTranslation=null;
		this.adjustmentMeasureLongTranslation=null;
	}




	/**
	 * Rebuilds an entry from the string map that writeXml produces. Ids pass through Math.max(0,
	 * ...), so a negative parsed id becomes 0.
	 */
	RiscActivity(Properties p) throws InstantiationException
	{
		super();
		ims=StringUtils.toInt(p.getProperty("ims"));
		// Checked before any other field is read, so a bad ims aborts construction with
		// InstantiationException; for example, 0 or 7 fails and 1 to 6 pass.
		if ((ims<1)||(ims>6))	throw(new InstantiationException("ims-index is not valid : "+ims));
		changed=StringUtils.toBoolean(p.getProperty("changed"));
		id=StringUtils.toInt(p.getProperty("id"));
		imsText=p.getProperty("imstext");
		fmea=StringUtils.toByte(p.getProperty("fmea"));
		if (fmea<0)
		{
			// map the old grade value onto the fmea scale
			fmea=StringUtils.toByte(p.getProperty("grade"));
			// Grades 3 to 6 become 5, 7, 8 and 10. Any other grade falls through unchanged, so
			// grade 2 yields fmea 2.
			switch (fmea)
			{
				case 3 :	fmea=5;	break;
				case 4 :	fmea=7;	break;
				case 5 :	fmea=8;	break;
				case 6 :	fmea=10;	break;
			}
		}
		risc=p.getProperty("risc");
		// Long texts are held with real newlines; writeXml turns them back into br markers, so a
		// round trip keeps line breaks.
		riscLong=StringUtils.brToNewline(p.getProperty("risclong"));
		measure=p.getProperty("measure");
		measureLong=StringUtils.brToNewline(p.getProperty("measurelong"));
		adjustmentMeasure=p.getProperty("adjustmentmeasure");
		adjustmentMeasureLong=StringUtils.brToNewline(p.getProperty("adjustmentmeasurelong"));
		responsible=p.getProperty("responsible");
		responsibleParticipantId=Math.max(0,StringUtils.toInt(p.getProperty("responsibleparticipantid")));
		responsibleParticipant=p.getProperty("responsibleparticipant");
		responsibleUser=p.getProperty("responsibleuser");
		responsibleDeleted=StringUtils.toBoolean(p.getProperty("responsibledeleted"));
		typeId=Math.max(0,StringUtils.toInt(p.getProperty("typeid")));
		type=p.getProperty("type");
		typeDeleted=StringUtils.toBoolean(p.getProperty("typedeleted"));
		attributeId=Math.max(0,StringUtils.toInt(p.getProperty("attributeid")));
		attribute=p.getProperty("attribute");
		attributeDeleted=StringUtils.toBoolean(p.getProperty("attributedeleted"));
		limitLow=StringUtils.toDouble(p.getProperty("limitlow"));
		limitHigh=StringUtils.toDouble(p.getProperty("limithigh"));
		unitId=Math.max(0,StringUtils.toInt(p.getProperty("unitid")));
		unit=p.getProperty("unit");
		unitDeleted=StringUtils.toBoolean(p.getProperty("unitdeleted"));
		controlInterval=StringUtils.toDouble(p.getProperty("controlinterval"));
		periodId=Math.max(0,StringUtils.toInt(p.getProperty("periodid")));
		period=p.getProperty("period");
		occurrenceProbability=StringUtils.toDouble(p.getProperty("occurrenceprobability"));
		possibleMaximumLoss=StringUtils.toDouble(p.getProperty("possiblemaximumloss"));
		currencyId=Math.max(0,StringUtils.toInt(p.getProperty("currencyid")));
		currency=p.getProperty("currency");
		currencyDeleted=StringUtils.toBoolean(p.getProperty("currencydeleted"));
		// This constructor reads no translations, so they start null and must be attached
		// afterwards.
		riscTranslation=null;
		riscLongTranslation=null;
		preventionMeasureTranslation=null;
		preventionMeasureLongTranslation=null;
		adjustmentMeasureTranslation=null;
		adjustmentMeasureLongTranslation=null;
	}




	/**
	 * True when fmea is above 0 or when at least one of the six risk and measure texts is not
	 * blank. Ids, limits, amounts and the responsible fields are ignored, so an entry holding only
	 * a unit still counts as empty.
	 */
	public final boolean hasContent()
	{
		if (fmea>0)	return(true);
		if (
			StringUtils.isBlank(risc)&&
			StringUtils.isBlank(riscLong)&&
			StringUtils.isBlank(measure)&&
			StringUtils.isBlank(measureLong)&&
			StringUtils.isBlank(adjustmentMeasure)&&
			StringUtils.isBlank(adjustmentMeasureLong)
		)	return(false);
		return(true);
	}




	public final boolean isChanged()
	{
		return(changed);
	}


	/**
	 * The only way to clear the flag; setters only ever set it to true.
	 */
	public final void setChanged(boolean flag)
	{
		this.changed=flag;
	}


	public final int getId()
	{
		return(id);
	}


	public final void setId(int id)
	{
		this.id=id;
	}


	public final int getIms()
	{
		return(ims);
	}


	public final String getImsText()
	{
		return(imsText);
	}


	/**
	 * Only a new ims number marks the entry changed. The text is replaced even when the number
	 * stays the same, and that does not mark it.
	 */
	public final void setIms(int ims,String imsText)
	{
		if (this.ims!=ims)
		{
			this.ims=ims;
			this.changed=true;
		}
		this.imsText=imsText;
	}


	/**
	 * Takes ims from getKind() and the text from toString(); a null argument is ignored.
	 */
	public final void setImsFrom(Persistable v)
	{
		if (v!=null)
		{
			this.setIms(v.getKind(),v.toString());
		}
	}


	public final byte getFmea()
	{
		return(fmea);
	}


	public final void setFmea(byte fmea)
	{
		if (this.fmea!=fmea)
		{
			this.fmea=fmea;
			this.changed=true;
		}
	}


	public final String getRisc()
	{
		return(risc);
	}


	/**
	 * isSameOrEmpty decides equality. When it reports a match, the new string is not stored at all
	 * and the flag stays as it was. The same rule holds for every string setter below.
	 */
	public final void setRisc(String risc)
	{
		if (!StringUtils.isSameOrEmpty(this.risc,risc))
		{
			this.risc=risc;
			this.changed=true;
		}
	}


	public final String getRiscLong()
	{
		return(riscLong);
	}


	public final void setRiscLong(String riscLong)
	{
		if (!StringUtils.isSameOrEmpty(this.riscLong,riscLong))
		{
			this.riscLong=riscLong;
			this.changed=true;
		}
	}


	public final String getMeasure()
	{
		return(measure);
	}


	public final void setMeasure(String measure)
	{
		if (!StringUtils.isSameOrEmpty(this.measure,measure))
		{
			this.measure=measure;
			this.changed=true;
		}
	}


	public final String getMeasureLong()
	{
		return(measureLong);
	}


	public final void setMeasureLong(String measureLong)
	{
		if (!StringUtils.isSameOrEmpty(this.measureLong,measureLong))
		{
			this.measureLong=measureLong;
			this.changed=true;
		}
	}


	public final String getAdjustmentMeasure()
	{
		return(adjustmentMeasure);
	}


	public final void setAdjustmentMeasure(String adjustmentMeasure)
	{
		if (!StringUtils.isSameOrEmpty(this.adjustmentMeasure,adjustmentMeasure))
		{
			this.adjustmentMeasure=adjustmentMeasure;
			this.changed=true;
		}
	}


	public final String getAdjustmentMeasureLong()
	{
		return(adjustmentMeasureLong);
	}


	public final void setAdjustmentMeasureLong(String adjustmentMeasureLong)
	{
		if (!StringUtils.isSameOrEmpty(this.adjustmentMeasureLong,adjustmentMeasureLong))
		{
			this.adjustmentMeasureLong=adjustmentMeasureLong;
			this.changed=true;
		}
	}


	/**
	 * Returns responsible, the responsibleDepartment argument of the value constructor.
	 */
	public final String getDescription()
	{
		return(responsible);
	}


	public final void setDescription(String responsibleDepartment)
	{
		if (!StringUtils.isSameOrEmpty(this.responsible,responsibleDepartment))
		{
			this.responsible=responsibleDepartment;
			this.changed=true;
		}
	}


	/**
	 * Returns responsibleParticipantId.
	 */
	public final int getCount()
	{
		return(responsibleParticipantId);
	}


	public final void setCount(int responsibleParticipantId)
	{
		if (this.responsibleParticipantId!=responsibleParticipantId)
		{
			this.responsibleParticipantId=responsibleParticipantId;
			this.changed=true;
		}
	}


	/**
	 * Returns responsibleParticipant, which the value constructor leaves null.
	 */
	public final String getTitle()
	{
		return(responsibleParticipant);
	}


	/**
	 * Plain assignment: unlike the setters around it, this never marks the entry changed.
	 */
	public final void setTitle(String responsibleParticipant)
	{
		this.responsibleParticipant=responsibleParticipant;
	}


	/**
	 * Returns responsibleUser, the responsibleEmployee argument of the value constructor.
	 */
	public final String getName()
	{
		return(responsibleUser);
	}


	public final void setName(String responsibleEmployee)
	{
		if (!StringUtils.isSameOrEmpty(this.responsibleUser,responsibleEmployee))
		{
			this.responsibleUser=responsibleEmployee;
			this.changed=true;
		}
	}


	/**
	 * Reports responsibleDeleted.
	 */
	public final boolean isMarked()
	{
		return(responsibleDeleted);
	}


	/**
	 * Does not mark the entry changed.
	 */
	public final void setResponsibleDeleted(boolean flag)
	{
		this.responsibleDeleted=flag;
	}


	public final int getTypeId()
	{
		return(typeId);
	}


	public final String getType()
	{
		return(type);
	}


	public final boolean isTypeDeleted()
	{
		return(typeDeleted);
	}


	/**
	 * Accepts only a LabelledEntry; null or any other Persistable leaves the type untouched. The
	 * id comes from getKind() and the label from toString().
	 */
	public final void setTypeFrom(Persistable v)
	{
		if (v instanceof LabelledEntry)
		{
			this.setType(v.getKind(),v.toString(),((LabelledEntry)v).deleted);
		}
	}


	/**
	 * Only an id change marks the entry changed, while label and deleted flag are always
	 * overwritten. For example, giving type 4 a new label under the same id 4 leaves changed as it
	 * was.
	 */
	public final void setType(int id,String label,boolean deleted)
	{
		if (this.typeId!=id)
		{
			this.typeId=id;
			this.changed=true;
		}
		this.type=label;
		this.typeDeleted=deleted;
	}


	public final int getAttributeId()
	{
		return(attributeId);
	}


	public final String getAttribute()
	{
		return(attribute);
	}


	public final boolean isAttributeDeleted()
	{
		return(attributeDeleted);
	}


	/**
	 * Builds a new ReportItem from the current attribute id, label and deleted flag; changes to it
	 * reach this entry only if it is passed back through setAttributeFrom.
	 */
	public final ReportItem toAttribute()
	{
		return(new ReportItem(attributeId,"",attribute,null,false,attributeDeleted));
	}


	/**
	 * Only a ReportItem is accepted; anything else, including null, is ignored.
	 */
	public final void setAttributeFrom(Persistable v)
	{
		if (v instanceof ReportItem)
		{
			this.setAttribute(v.getKind(),v.toString(),((ReportItem)v).deleted);
		}
	}


	public final void setAttribute(int id,String label,boolean deleted)
	{
		if (this.attributeId!=id)
		{
			this.attributeId=id;
			this.changed=true;
		}
		this.attribute=label;
		this.attributeDeleted=deleted;
	}


	public final double getLimitLow()
	{
		return(limitLow);
	}


	/**
	 * Doubles are compared with isNearlyEqual, so a tiny difference leaves both the stored value
	 * and the flag unchanged. The other numeric setters work the same way.
	 */
	public final void setLimitLow(double limitLow)
	{
		if (!StringUtils.isNearlyEqual(this.limitLow,limitLow))
		{
			this.limitLow=limitLow;
			this.changed=true;
		}
	}


	public final double getLimitHigh()
	{
		return(limitHigh);
	}


	public final void setLimitHigh(double limitHigh)
	{
		if (!StringUtils.isNearlyEqual(this.limitHigh,limitHigh))
		{
			this.limitHigh=limitHigh;
			this.changed=true;
		}
	}


	public final int getUnitId()
	{
		return(unitId);
	}


	public final String getUnit()
	{
		return(unit);
	}


	public final boolean isUnitDeleted()
	{
		return(unitDeleted);
	}


	/**
	 * Descriptor built from the unit fields; setUnitFrom accepts the same type back.
	 */
	public final Descriptor toUnit()
	{
		return(new Descriptor(unitId,"",unit,null,false,unitDeleted));
	}


	public final void setUnitFrom(Persistable v)
	{
		if (v instanceof Descriptor)
		{
			this.setUnit(v.getKind(),v.toString(),((Descriptor)v).deleted);
		}
	}


	public final void setUnit(int id,String label,boolean deleted)
	{
		if (this.unitId!=id)
		{
			this.unitId=id;
			this.changed=true;
		}
		this.unit=label;
		this.unitDeleted=deleted;
	}


	public final double getControlInterval()
	{
		return(controlInterval);
	}


	public final void setControlInterval(double controlInterval)
	{
		if (!StringUtils.isNearlyEqual(this.controlInterval,controlInterval))
		{
			this.controlInterval=controlInterval;
			this.changed=true;
		}
	}


	public final int getPeriodId()
	{
		return(periodId);
	}


	public final String getPeriod()
	{
		return(period);
	}


	/**
	 * Unlike the type, attribute, unit and currency variants, this accepts any non-null
	 * Persistable and keeps no deleted flag for the period.
	 */
	public final void setPeriodFrom(Persistable v)
	{
		if (v!=null)
		{
			this.setPeriod(v.getKind(),v.toString());
		}
	}


	public final void setPeriod(int id,String label)
	{
		if (this.periodId!=id)
		{
			this.periodId=id;
			this.changed=true;
		}
		this.period=label;
	}


	public final double getOccurrenceProbability()
	{
		return(occurrenceProbability);
	}


	public final void setOccurrenceProbability(double occurrenceProbability)
	{
		if (!StringUtils.isNearlyEqual(this.occurrenceProbability,occurrenceProbability))
		{
			this.occurrenceProbability=occurrenceProbability;
			this.changed=true;
		}
	}


	public final double getPossibleMaximumLoss()
	{
		return(possibleMaximumLoss);
	}


	public final void setPossibleMaximumLoss(double possibleMaximumLoss)
	{
		if (!StringUtils.isNearlyEqual(this.possibleMaximumLoss,possibleMaximumLoss))
		{
			this.possibleMaximumLoss=possibleMaximumLoss;
			this.changed=true;
		}
	}


	public final int getCurrencyId()
	{
		return(currencyId);
	}


	public final String getCurrency()
	{
		return(currency);
	}


	public final boolean isCurrencyDeleted()
	{
		return(currencyDeleted);
	}


	/**
	 * Unlike toUnit, this passes two further fixed values, 0.0 and -1; only the id, label and
	 * deleted flag come from this entry.
	 */
	public final NumericEntry toCurrency()
	{
		return(new NumericEntry(currencyId,"",currency,null,false,currencyDeleted,0.0,-1));
	}


	public final void setCurrencyFrom(Persistable v)
	{
		if (v instanceof NumericEntry)
		{
			this.setCurrency(v.getKind(),v.toString(),((NumericEntry)v).deleted);
		}
	}


	public final void setCurrency(int id,String label,boolean deleted)
	{
		if (this.currencyId!=id)
		{
			this.currencyId=id;
			this.changed=true;
		}
		this.currency=label;
		this.currencyDeleted=deleted;
	}


	public final TranslationSet getRiscTranslation()
	{
		return(riscTranslation);
	}


	/**
	 * Translation setters never touch the changed flag and store the object as given.
	 */
	public final void setRiscTranslation(TranslationSet v)
	{
		this.riscTranslation=v;
	}


	public final TranslationSet getRiscLongTranslation()
	{
		return(riscLongTranslation);
	}


	public final void setRiscLongTranslation(TranslationSet v)
	{
		this.riscLongTranslation=v;
	}


	public final TranslationSet getPreventionMeasureTranslation()
	{
		return(preventionMeasureTranslation);
	}


	public final void setPreventionMeasureTranslation(TranslationSet v)
	{
		this.preventionMeasureTranslation=v;
	}


	public final TranslationSet getPreventionMeasureLongTranslation()
	{
		return(preventionMeasureLongTranslation);
	}


	public final void setPreventionMeasureLongTranslation(TranslationSet v)
	{
		this.preventionMeasureLongTranslation=v;
	}


	public final TranslationSet getAdjustmentMeasureTranslation()
	{
		return(adjustmentMeasureTranslation);
	}


	public final void setAdjustmentMeasureTranslation(TranslationSet v)
	{
		this.adjustmentMeasureTranslation=v;
	}


	public final TranslationSet getAdjustmentMeasureLongTranslation()
	{
		return(adjustmentMeasureLongTranslation);
	}


	public final void setAdjustmentMeasureLongTranslation(TranslationSet v)
	{
		this.adjustmentMeasureLongTranslation=v;
	}




	/**
	 * Copies every field except id and changed, so the target keeps its identity and its dirty
	 * state. Translation sets are shared by reference instead of being copied as deepCopy does.
	 * src must not be null.
	 */
	public final void copyFrom(RiscActivity src)
	{
		this.ims=src.ims;
		this.imsText=src.imsText;
		this.fmea=src.fmea;
		this.risc=src.risc;
		this.riscLong=src.riscLong;
		this.measure=src.measure;
		this.measureLong=src.measureLong;
		this.adjustmentMeasure=src.adjustmentMeasure;
		this.adjustmentMeasureLong=src.adjustmentMeasureLong;
		this.responsible=src.responsible;
		this.responsibleParticipantId=src.responsibleParticipantId;
		this.responsibleParticipant=src.responsibleParticipant;
		this.responsibleUser=src.responsibleUser;
		this.responsibleDeleted=src.responsibleDeleted;
		this.typeId=src.typeId;
		this.type=src.type;
		this.typeDeleted=src.typeDeleted;
		this.attributeId=src.attributeId;
		this.attribute=src.attribute;
		this.attributeDeleted=src.attributeDeleted;
		this.limitLow=src.limitLow;
		this.limitHigh=src.limitHigh;
		this.unitId=src.unitId;
		this.unit=src.unit;
		this.unitDeleted=src.unitDeleted;
		this.controlInterval=src.controlInterval;
		this.periodId=src.periodId;
		this.period=src.period;
		this.occurrenceProbability=src.occurrenceProbability;
		this.possibleMaximumLoss=src.possibleMaximumLoss;
		this.currencyId=src.currencyId;
		this.currency=src.currency;
		this.currencyDeleted=src.currencyDeleted;
		this.riscTranslation=src.riscTranslation;
		this.riscLongTranslation=src.riscLongTranslation;
		this.preventionMeasureTranslation=src.preventionMeasureTranslation;
		this.preventionMeasureLongTranslation=src.preventionMeasureLongTranslation;
		this.adjustmentMeasureTranslation=src.adjustmentMeasureTranslation;
		this.adjustmentMeasureLongTranslation=src.adjustmentMeasureLongTranslation;
	}




	/**
	 * Emits one ActivityRisc element whose attribute names are the keys the Properties constructor
	 * reads. With useDefaults true, attributes holding null, 0, 0.0 or false are left out; id,
	 * ims, fmea and grade are always written. Translations follow as child elements one tab level
	 * deeper.
	 */
	final void writeXml(PrintWriter out,int indentCount,boolean useDefaults)
	{
		StringUtils.writeTabs(out,indentCount);
		out.print('<');
		out.print("ActivityRisc");
		if ((!useDefaults)||(changed))
		{
			out.print(" changed=\"");
			out.print(changed);
			out.print('\"');
		}
		// Each attribute piece opens with the quote that closes the previous value, and the final
		// println closes the last one, so attributes can only be added or skipped within this
		// pattern.
		out.print(" id=\"");
		out.print(id);
		out.print("\" ims=\"");
		out.print(ims);
		if ((!useDefaults)||(imsText!=null))
		{
			out.print("\" imstext=\"");
			out.print(StringUtils.escapeHtml(imsText));
		}
		out.print("\" fmea=\"");
		out.print(fmea);
		// grade is derived from fmea: 5 and 6 give 3, 7 gives 4, 8 and 9 give 5, and 10 gives 6.
		// Anything else is capped at 2, so fmea 4 gives 2 and fmea 1 gives 1. Reading back uses
		// grade only when fmea is negative, so this lossy mapping never alters a stored fmea.
		out.print("\" grade=\"");
		switch (fmea)
		{
			case 5 :
			case 6 :		out.print(3);		break;
			case 7 :		out.print(4);		break;
			case 8 :
			case 9 :		out.print(5);		break;
			case 10 :		out.print(6);		break;
			default :		out.print(Math.min(2,fmea));
		}
		if ((!useDefaults)||(risc!=null))
		{
			out.print("\" risc=\"");
			out.print(StringUtils.escapeHtml(risc));
		}
		if ((!useDefaults)||(riscLong!=null))
		{
			out.print("\" risclong=\"");
			// Newlines become br markers before escaping, the reverse of brToNewline in the
			// Properties constructor.
			out.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(riscLong)));
		}
		if ((!useDefaults)||(measure!=null))
		{
			out.print("\" measure=\"");
			out.print(StringUtils.escapeHtml(measure));
		}
		if ((!useDefaults)||(measureLong!=null))
		{
			out.print("\" measurelong=\"");
			out.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(measureLong)));
		}
		if ((!useDefaults)||(adjustmentMeasure!=null))
		{
			out.print("\" adjustmentmeasure=\"");
			out.print(StringUtils.escapeHtml(adjustmentMeasure));
		}
		if ((!useDefaults)||(adjustmentMeasureLong!=null))
		{
			out.print("\" adjustmentmeasurelong=\"");
			out.print(StringUtils.escapeHtml(StringUtils.newlinesToBr(adjustmentMeasureLong)));
		}
		if ((!useDefaults)||(responsible!=null))
		{
			out.print("\" responsible=\"");
			out.print(StringUtils.escapeHtml(responsible));
		}
		if ((!useDefaults)||(responsibleParticipantId>0))
		{
			out.print("\" responsibleparticipantid=\"");
			out.print(responsibleParticipantId);
		}
		if ((!useDefaults)||(responsibleParticipant!=null))
		{
			out.print("\" responsibleparticipant=\"");
			out.print(StringUtils.escapeHtml(responsibleParticipant));
		}
		if ((!useDefaults)||(responsibleUser!=null))
		{
			out.print("\" responsibleuser=\"");
			out.print(StringUtils.escapeHtml(responsibleUser));
		}
		if ((!useDefaults)||(responsibleDeleted))
		{
			out.print("\" responsibledeleted=\"");
			out.print(responsibleDeleted);
		}
		if ((!useDefaults)||(typeId>0))
		{
			out.print("\" typeid=\"");
			out.print(typeId);
		}
		if ((!useDefaults)||(type!=null))
		{
			out.print("\" type=\"");
			out.print(StringUtils.escapeHtml(type));
		}
		if ((!useDefaults)||(typeDeleted))
		{
			out.print("\" typedeleted=\"");
			out.print(typeDeleted);
		}
		if ((!useDefaults)||(attributeId>0))
		{
			out.print("\" attributeid=\"");
			out.print(attributeId);
		}
		if ((!useDefaults)||(attribute!=null))
		{
			out.print("\" attribute=\"");
			out.print(StringUtils.escapeHtml(attribute));
		}
		if ((!useDefaults)||(attributeDeleted))
		{
			out.print("\" attributedeleted=\"");
			out.print(attributeDeleted);
		}
		// This compares exactly with 0.0, unlike the isNearlyEqual checks in the setters, so a
		// tiny nonzero value is still written.
		if ((!useDefaults)||(limitLow!=0.0))
		{
			out.print("\" limitlow=\"");
			out.print(StringUtils.formatNumber(limitLow));
		}
		if ((!useDefaults)||(limitHigh!=0.0))
		{
			out.print("\" limithigh=\"");
			out.print(StringUtils.formatNumber(limitHigh));
		}
		if ((!useDefaults)||(unitId>0))
		{
			out.print("\" unitid=\"");
			out.print(unitId);
		}
		if ((!useDefaults)||(unit!=null))
		{
			out.print("\" unit=\"");
			out.print(StringUtils.escapeHtml(unit));
		}
		if ((!useDefaults)||(unitDeleted))
		{
			out.print("\" unitdeleted=\"");
			out.print(unitDeleted);
		}
		if ((!useDefaults)||(controlInterval!=0.0))
		{
			out.print("\" controlinterval=\"");
			out.print(StringUtils.formatNumber(controlInterval));
		}
		if ((!useDefaults)||(periodId>0))
		{
			out.print("\" periodid=\"");
			out.print(periodId);
		}
		if ((!useDefaults)||(period!=null))
		{
			out.print("\" period=\"");
			out.print(StringUtils.escapeHtml(period));
		}
		if ((!useDefaults)||(occurrenceProbability!=0.0))
		{
			out.print("\" occurrenceprobability=\"");
			out.print(StringUtils.formatNumber(occurrenceProbability));
		}
		if ((!useDefaults)||(possibleMaximumLoss!=0.0))
		{
			out.print("\" possiblemaximumloss=\"");
			out.print(StringUtils.formatNumber(possibleMaximumLoss));
		}
		if ((!useDefaults)||(currencyId>0))
		{
			out.print("\" currencyid=\"");
			out.print(currencyId);
		}
		if ((!useDefaults)||(currency!=null))
		{
			out.print("\" currency=\"");
			out.print(StringUtils.escapeHtml(currency));
		}
		if ((!useDefaults)||(currencyDeleted))
		{
			out.print("\" currencydeleted=\"");
			out.print(currencyDeleted);
		}
		// Closes the quote of the last attribute and the start tag.
		out.println("\">");
		if (riscTranslation!=null)
		{
			riscTranslation.writeXml("RiscTranslation",out,indentCount+1,useDefaults);
		}
		if (riscLongTranslation!=null)
		{
			riscLongTranslation.writeXml("RiscLongTranslation",out,indentCount+1,useDefaults);
		}
		if (preventionMeasureTranslation!=null)
		{
			preventionMeasureTranslation.writeXml("PreventionMeasureTranslation",out,indentCount+1,useDefaults);
		}
		if (preventionMeasureLongTranslation!=null)
		{
			preventionMeasureLongTranslation.writeXml("PreventionMeasureLongTranslation",out,indentCount+1,useDefaults);
		}
		if (adjustmentMeasureTranslation!=null)
		{
			adjustmentMeasureTranslation.writeXml("AdjustmentMeasureTranslation",out,indentCount+1,useDefaults);
		}
		if (adjustmentMeasureLongTranslation!=null)
		{
			adjustmentMeasureLongTranslation.writeXml("AdjustmentMeasureLongTranslation",out,indentCount+1,useDefaults);
		}
		StringUtils.writeTabs(out,indentCount);
		out.print("</");
		out.print("ActivityRisc");
		out.println('>');
	}




	/**
	 * Starts from super.duplicate() and then gives the clone its own copy() of each non-null
	 * translation set, so edits to the clone's translations do not reach this entry.
	 */
	public final RiscActivity deepCopy()
	{
		RiscActivity risc;
		risc=(RiscActivity)super.duplicate();
		risc.riscTranslation=(riscTranslation==null)?null:riscTranslation.copy();
		risc.riscLongTranslation=(riscLongTranslation==null)?null:riscLongTranslation.copy();
		risc.preventionMeasureTranslation=(preventionMeasureTranslation==null)?null:preventionMeasureTranslation.copy();
		risc.preventionMeasureLongTranslation=(preventionMeasureLongTranslation==null)?null:preventionMeasureLongTranslation.copy();
		risc.adjustmentMeasureTranslation=(adjustmentMeasureTranslation==null)?null:adjustmentMeasureTranslation.copy();
		risc.adjustmentMeasureLongTranslation=(adjustmentMeasureLongTranslation==null)?null:adjustmentMeasureLongTranslation.copy();
		return(risc);
	}




	/**
	 * Routes duplicate through deepCopy. deepCopy calls super.duplicate(), the inherited version,
	 * so there is no recursion.
	 */
	@Override
	public final Object duplicate()
	{
		return(this.deepCopy());
	}




	/**
	 * Returns the short risk text, which may be null.
	 */
	@Override
	public final String toString()
	{
		return(risc);
	}
}
