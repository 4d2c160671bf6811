package unnamed;

/**
 * {@link TextRecordSource} is a base for default supplier for text record request handlers
 * 
 */
public abstract class TextRecordSource extends AbstractDbObjectStore {

  /**
   * Reader for the localized short and long texts
   */
  private final FlaggedColumnLoader query;
  
  /**
   * Constructor for existing Session and table of records
   * @param session Session
   * @param table String
   */
  public TextRecordSource(final LanguageSettings  session, final String table) {
    // The table name is concatenated into the SQL text as given.
    super(session);
    query = new FlaggedColumnLoader(session, new boolean[] {false, false}, 
        "SELECT fID,fLanguage_ID,fShortText,fLongText FROM " + table + " WHERE fLanguage_ID<>");
  }
  
  /**
   * Provides count of child readers
   * @param optional Whether the child reader is requested
   * @return 1 if requested and enabled, else 0
   */
  protected int getSetCount(final boolean optional) {
    // There is at most one child reader, and only when it is requested and this store is enabled.
    return optional && hasMultiColumns() ? 1 : 0;
  }
  
  /**
   * Provides child reader
   * @param index Child index
   * @return ResultSetReader
   */
  protected AbstractRowMapper getChild(final int index) {
    // The index is ignored; the only child is always the text query.
    return query;
  }
  
  /**
   * Initializes the short and long text translation sets
   * @param data Object
   * @param inout int
   * @param range Size of the translation sets
   */
  protected void onVisit(final Object data, final int inout, final int range) {
    LocalizedEntity entity = (LocalizedEntity)data;
    // Both sets get the same size, so each index passed to onVisitPair addresses an entry in both.
    entity.shortTextBinaryData = new TranslationSet(range);
    entity.longTextBinaryData = new TranslationSet(range);
  }
  
  /**
   * Stores the short and long text translations of a record
   * @param data Object
   * @param data2 Object
   * @param inout int
   * @param range Index in the translation sets
   */
  protected void onVisitPair(final Object data, final Object data2, final int inout, final int range) {
    TranslationEntry[] singleRecord = (TranslationEntry[])data2;
    LocalizedEntity entity = (LocalizedEntity)data;
    // data2 must hold at least two entries: index 0 is the short text and index 1 the long text.
    // range must be below the size given to onVisit.
    entity.shortTextBinaryData.entries[range] = singleRecord[0];
    entity.longTextBinaryData.entries[range] = singleRecord[1];
  }
}
