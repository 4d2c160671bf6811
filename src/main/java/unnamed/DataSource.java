/*
 * Declares the lookups a data provider offers: values fetched by integer index, by two or three
 * integers, or by string key, plus whole lists and a report, each of which may fail with
 * ServiceException.
 */
package unnamed;

/**
 * The lookups that read from the database declare ServiceException.
 */
public interface DataSource {

  String getText(int index) throws ServiceException;

  ChildList getRecords() throws ServiceException;

  ContactEntry getName(int index) throws ServiceException;

  /**
   * Unlike the lookups, the three string getters declare no checked exception, so callers need no
   * handler for them.
   */
  String getCaption();

  ColorItem getGroup(int index) throws ServiceException;

  Report getReport() throws ServiceException;

  AuditTypeRecord getFormat(int index) throws ServiceException;

  DocumentBlock getRange(int index) throws ServiceException;

  Document2 getCell(int index, int variant) throws ServiceException;

  Process getTitle(int index) throws ServiceException;

  ChildList getRecordsFor(int index) throws ServiceException;

  String getDescription();

  ChildList getRecordRange(int first, int second, int third) throws ServiceException;

  String getLabel();

  TableDefinition getIdentifier(String key) throws ServiceException;
}
