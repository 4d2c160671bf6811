/*
 * Maps result rows to IndexedRow objects that hold one TranslationEntry per configured text flag.
 * The texts are read from column 3 onward, and each entry is tagged with the name found for the
 * number in column 2. readColumn builds the WHERE tail of the query from a prefix and the language
 * ids.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class FlaggedColumnLoader
    extends AbstractRowMapper {

  private final boolean[] flags;
  private final String prefix;

  public FlaggedColumnLoader(LanguageSettings langSettings,
                             boolean[] isTextColumns, String prefix) {
    super(langSettings);
    // The flags are cloned, so later changes to the caller's array have no effect. A null array
    // means a single column read with the flag false.
    this.flags=(isTextColumns==null?null:(boolean[]) isTextColumns.clone());
    this.prefix=prefix;
  }

  @Override
  protected String readColumn(int xLangId, int languageId) {
    // With languageId 3 and xLangId 1 the result is prefix + "3 AND fLanguage_ID<>1 ORDER BY
    // fID,fLanguage_ID". A languageId of -1 or lower gives prefix + xLangId instead.
    return (languageId>-1?prefix + languageId + " AND fLanguage_ID<>"
              + xLangId : prefix + xLangId) + " ORDER BY fID,fLanguage_ID";
  }

  @Override
  public Object mapRow(
        DatabaseConnection connection,
        ResultSet rs, boolean omitUnselected, boolean hasDocumentId,
        boolean omitGroupId)
    throws SQLException
  {
    IndexedRow row;
    int l=(this.flags==null?1:this.flags.length);
    String versionText=super.getColumnName(rs.getInt(2));
    // A single flag, or a null flag array, yields a single entry rather than an array of entries.
    if (l==1) {
      row=new IndexedRow(
          rs.getInt(1),
          new TranslationEntry(
              readString(
                  rs, 3, this.flags!=null && this.flags[0]),
              versionText));
    } else {
      TranslationEntry[] arr=new TranslationEntry[l];
      for (int i=0;i<l; i++) {
        arr[i]=new TranslationEntry(
            readString(
                rs, 3 + i, this.flags[i]),
        versionText);
      }
      row=new IndexedRow(
          rs.getInt(1), arr);
    }
    return row;
  }
}
