package unnamed;

/** Basic type detected from a result-set column.
*/
public final class ColumnDescriptor extends CloneableBase {

 /** The position inside the record.*/
 public final int position;

 /** How much chars is the data.*/
 public final int length;

 /** Column's label shown to the user.*/
 public String title;

 /** The Column name inside the database.*/
 public String dbName;

 /** The kind of data to detect also 'Date'.*/
 public String typeName;

 /** Length from metadata.*/
 public int precision;

 /** Fraction length from metadata.*/
 public byte decimals;

 /** A default value from metadata.*/
 public double defaultValue;

 /** If the column may hold null.*/
 public boolean nullable;

 /** The detected type kind from the given metadata.*/
 public byte kind;

 /** Is this column read only.*/
 public boolean readOnly;

 /** Column's editor.*/
 public TranslationSet editor;

 /** If the user must set this column to some value.*/
 public boolean required;

 /** A text to display if title is null.*/
 public String fallbackTitle;

 /** Create a descriptor for a model view.
 * @param position starting from zero
 * @param length in number of characters on screen.
 * @param title text shown to the user.
 * @param dbName column name inside the database (field name).
 * @param typeName the Java data type (field type).
 * @param precision length from metadata.
 * @param decimals fracture length from metadata.
 * @param defaultValue enter value from metadata.
 * @param nullable also based on the columns metadata.
 * @param kind detected from the JDBC data type.
 * @param readOnly if the column is read only.
 * @param required if the column must be set manualy by the user.
 */
 public ColumnDescriptor(int position,int length,String title,
   String dbName,String typeName,
   int precision,byte decimals,double defaultValue,boolean nullable,
   byte kind,boolean readOnly,boolean required)
 {
  super();
  this.position = position;
  this.length = length;
  this.title = title;
  this.dbName = dbName;
  this.typeName = typeName;
  this.precision = precision;
  this.decimals = decimals;
  this.defaultValue = defaultValue;
  this.nullable = nullable;
  this.kind = kind;
  this.readOnly = readOnly;
  // The editor and the fallback title start null.
  this.editor = null;
  this.required = required;
  this.fallbackTitle = null;
 }
 /**
 * Duplicate this object.
	* @return a clone of this instance.
 * */
 public final Object duplicate() {
	final ColumnDescriptor copy;
	// The editor is copied so a duplicate can change it alone; the other fields come from the
	// parent's duplicate.
	copy = (ColumnDescriptor)super.duplicate();
	copy.editor = editor == null ? null : editor.copy();
	return copy;
 }
 /**
	* Return if the columns value points to one of the Date class.
	* @return true if the type is java.util.Date or derivative
	*/
 public final boolean isDateType() {
	 // Only these four exact names count, compared case-sensitively; a null type name or any other
	 // class name gives false.
	 if(!"Date".equals(typeName)	&&
			!"java.sql.Date".equals(typeName) &&
			!"java.sql.Timestamp".equals(typeName) &&
			!"java.util.Date".equals(typeName))
	 {
		 return false;
	 }
	 return true;
 }
 /**
  * Provide a text for this column.
  * @return the human text to be shown as title.
  */
 public final String toString() {
 	// The fallback is used only for a null title, so an empty title shows as empty; both null
 	// gives null.
 	return title == null ? fallbackTitle : title;
 }
};
