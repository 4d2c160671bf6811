package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

/** Datenobjekt für eine Ressource einer Aktivität.
 * @see CloneableBase */
public final class Attribute extends CloneableBase {
	/** Identifikator. */
	public final int id;

	/** Identifikator der Ressource. */
	public int resourceId;

	/** Bezeichnung. */
	public String resource;

	/** Kennzeichnung für eine logisch gelöschte Ressource. */
	public boolean resourceDeleted;

	/** Schlüssel mit InOut-Kennzeichnung. */
	public final boolean output;

	/** Wert. */
	public double quantity;

	/** Kategoriebezeichnung. */
	public String category;

	/** Typbezeichnung. */
	public String type;

	/** Einheitenbezeichnung. */
	public String unit;

	/** Kennzeichnung für einen externen mittelbaren Verweis. */
	public boolean extern;

	/** Kennzeichnung für einen logisch gelöschten Datensatz. */
	public boolean deleted;

	/** Bezugsliste zu diesem Element. */
	public ProcessParam[] references;

	/** Kontrolle : Anzeige nur der Bezeichnung (siehe {@link #toString()}). */
	public boolean textOnly;

	/** Kennzeichnung für das Setzen neuer, noch nicht gespeicherter Daten. <code>true</code>, wenn der Datensatz geändert wurde, sonst <code>false</code>. */
	boolean changed = false;

	/** Erzeugt ein neues Objekt mit vorbelegten Inhalten. */
	public Attribute(int id, int resId, String resource, boolean delRes, boolean output, double value, String categ, String type, String unit, boolean deleted) {
		// New records start with changed false, extern false and no references.
		super();

		this.id = id;
		this.resourceId = resId;
		this.resource = resource;
		this.resourceDeleted = delRes;
		this.output = output;
		this.quantity = value;
		this.category = categ;
		this.type = type;
		this.unit = unit;
		this.extern = false;
		this.deleted = deleted;
		this.references = null;

		this.textOnly = false;
	}


	/** Lädt das Objekt aus einer unstrukturierten Eigenschaftenmenge.
	 * @throws InstantiationException, wenn keine gültige Ressourcen-ID vorliegt */
	Attribute(Properties dataProps) throws InstantiationException {
		super();

		// The stored changed flag is restored, so a later delta write reproduces it.
		this.changed = StringUtils.isTrueString(dataProps.getProperty("changed"));
		this.id = StringUtils.toInt((Object)dataProps.getProperty("id"));
		this.resourceId = StringUtils.toInt((Object)dataProps.getProperty("resourceid"));
		// A negative resource id falls back to id. For example, resourceid -1 with id 7 gives 7,
		// and both -1 throws.
		this.resourceId = (this.resourceId < 0)? this.id: this.resourceId;

		if(this.resourceId < 0)
			throw new InstantiationException("Needing a valid resource-id !");

		this.resource = dataProps.getProperty("resource");

		// A blank resource name falls back to "text", which writeXml writes with the same value.
		if(StringUtils.isBlank(this.resource))
			this.resource = dataProps.getProperty("text");

		this.resourceDeleted = StringUtils.isTrueString(dataProps.getProperty("resourcedeleted"));
		this.output = StringUtils.isTrueString(dataProps.getProperty("output"));
		this.quantity = StringUtils.toDouble((Object)dataProps.getProperty("quantity"));
		this.category = dataProps.getProperty("category");
		this.type = dataProps.getProperty("type");
		this.unit = dataProps.getProperty("unit");
		this.extern = StringUtils.isTrueString(dataProps.getProperty("extern"));
		this.deleted = StringUtils.isTrueString(dataProps.getProperty("deleted"));

		this.references = null;
		this.textOnly = false;
	}


	//***********************
	// Accessors
	//***********************

	/** Aktualisiert die Ressourcenreferenzdaten. Wenn zulässig, werden Daten daraufhin als geändert behandelt.
	 * @param resId <b>{@code int}</b> Identifikator der Ressource
	 * @param resName <b>{@code String}</b> Bezeichnung für die Ressource */
	public final void setResource(int resId, String resName) {
		// Only a different id marks the record changed; the name is replaced without marking it.
		if(this.resourceId != resId) {
			this.resourceId = resId;
			this.changed = true;
		}

		this.resource = resName;
	}

	/** Aktualisiert den Quantitäts-Attributswert und markiert daraufhin ggf. den Satz als geänderte Daten. */
	public final void setQuantity(double quantity) {
		// Near-equality keeps rounding differences from marking the record changed.
		if(!StringUtils.isNearlyEqual(this.quantity, quantity)) {
			this.quantity = quantity;
			this.changed = true;
		}
	}

	/** Aktualisiert das Externitäts-Attribut und markiert daraufhin ggf. den Satz als geänderte Daten.
	 * @param extern <b>{@code boolean}</b> Kennzeichnung für das Objekt */
	public final void setExtern(boolean extern) {
		if(this.extern != extern) {
			this.extern = extern;
			this.changed = true;
		}
	}

	/** @return die Anzahl gehaltener Referenzen, 0 für keine
	 * @see int */
	public final int getReferenceCount() {
		return (this.references == null)? 0: this.references.length;
	}

	/** Aktualisiert die Häufigkeit der Referenzen.
	 * @param count <b>{@code int}</b> Häufigkeit <b>{@code >= 0}</b> */
	public final void setReferenceCount(int count) {
		// A count of 0 or less gives null. A new array holds null slots, which writeXml skips.
		this.references = (count > 0)? new ProcessParam[count]: null;
	}

	/** Erzeugt eine neue Kopie dieses Datenobjektes.
	 * @return das neue Objekt
	 * @see Attribute */
	public final Attribute copy() {
		return (Attribute)super.duplicate();
	}


	//**************************
	// Xml-Handling-Methods
	//**************************

	/** Schreibt den Objektzustand als xml-Element. */
	public final void writeXml(PrintWriter outFile, String tag, int level, boolean delta) {
		// In delta mode attributes holding false, null or near-zero values are omitted. id,
		// resourceid, resource, text and output are always written.
		String rootN = (tag == null)? "ActivityResource": tag;

		StringUtils.writeTabs(outFile, level);
		outFile.print('<');
		outFile.print(rootN);

		// Every later attribute begins by closing the previous quote. The last quote is closed
		// where the tag ends, so the print order must stay as it is.
		if(!delta || this.changed) {
			outFile.print(" changed=\"");
			outFile.print(this.changed);
			outFile.print('\"');
		}

		outFile.print(" id=\"");
		outFile.print(this.id);
		outFile.print("\" resourceid=\"");
		outFile.print(this.resourceId);
		outFile.print("\" resource=\"");
		outFile.print(StringUtils.escapeHtml(this.resource));
		outFile.print("\" text=\"");
		outFile.print(StringUtils.escapeHtml(this.resource));
		if(!delta || this.resourceDeleted) {
			outFile.print("\" resourcedeleted=\"");
			outFile.print(this.resourceDeleted);
		}
		outFile.print("\" output=\"");
		outFile.print(this.output);
		if(!delta || !StringUtils.isNearlyEqual(this.quantity, 0)) {
			outFile.print("\" quantity=\"");
			outFile.print(StringUtils.formatNumber(this.quantity));
		}
		if(!delta || (this.category != null)) {
			outFile.print("\" category=\"");
			outFile.print(StringUtils.escapeHtml(this.category));
		}
		if(!delta || (this.type != null)) {
			outFile.print("\" type=\"");
			outFile.print(StringUtils.escapeHtml(this.type));
		}
		if(!delta || (this.unit != null)) {
			outFile.print("\" unit=\"");
			outFile.print(StringUtils.escapeHtml(this.unit));
		}
		if(!delta || this.extern) {
			outFile.print("\" extern=\"");
			outFile.print(this.extern);
		}
		if(!delta || this.deleted) {
			outFile.print("\" deleted=\"");
			outFile.print(this.deleted);
		}

		int count = this.getReferenceCount();

		// With references the element gets child elements and a closing tag; otherwise it is
		// self-closing.
		if(count > 0) {
			outFile.println("\">");

			for(int i = 0; i < count; i++) {
				if(this.references[i] != null) {
					ProcessParam ref = this.references[i];

					StringUtils.writeTabs(outFile, level+1);
					outFile.print('<');
					outFile.print("ProcessResourceReference");
					outFile.print(" abstractdocumentid=\"");
					outFile.print(ref.abstractDocumentId);
					outFile.print("\" relatedabstractdocumentid=\"");
					outFile.print(ref.relatedDocumentId);
					if(!delta || (ref.process != null)) {
						outFile.print("\" process=\"");
						outFile.print(StringUtils.escapeHtml(ref.process));
					}
					// The reference quantity is compared exactly with 0.0, not by near-equality.
					if(!delta || (ref.quantity != 0.0)) {
						outFile.print("\" quantity=\"");
						outFile.print(StringUtils.formatNumber(ref.quantity));
					}
					outFile.println("\"/>");
				}
			}

			StringUtils.writeTabs(outFile, level);
			outFile.print("</");
			outFile.print(rootN);
			outFile.println('>');
		}
		else
			outFile.println("\"/>");
	}


	//***************************
	// Transformations (super-classe Object)
	//***************************

	/** 2 Objekte des gleichen Typs sind gleich, wenn sie die gleiche {@link #resourceId} enthalten. */
	public final boolean equals(Object obj) {
		// Equality depends only on resourceId, so records with different ids but the same resource
		// are equal. hashCode follows the same rule.
		return ((obj instanceof Attribute) && (((Attribute)obj).resourceId == this.resourceId))? true: false;
	}

	/** @return {@link #resourceId}
	 * @see Attribute#equals(Object) */
	public final int hashCode() {
		return this.resourceId;
	}

	/** @return Bezeichnung (+ Wert + Einheit, je nach Korrektheit) */
	public final String toString() {
		// A zero quantity or textOnly shows only the name. Otherwise 2.5, "kg" and "Steel" give
		// the formatted 2.5 followed by " kg Steel".
		return (StringUtils.isNearlyEqual(0d, this.quantity) || this.textOnly)?
			this.resource: StringUtils.formatNumber(this.quantity)+" "+StringUtils.toStringOrEmpty((Object)this.unit)+" "+this.resource;
	}
}
