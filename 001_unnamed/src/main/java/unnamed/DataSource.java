package unnamed;

/**
 * Only getIdentifier declares ServiceException. The other getters declare no checked exception.
 */
public interface DataSource {

  String getText(int index);

  ChildList getRecords();

  ContactEntry getName(int index);

  String getCaption();

  GroupEntry getGroup(int index);

  Report getSettings();

  Document2 getFormat(int index);

  DocumentBlock getRange(int index);

  AuditTypeRecord getCell(int index, int variant);

  Process getTitle(int index);

  ChildList getRecordsFor(int index);

  String getDescription();

  ChildList getRecordRange(int first, int second, int third);

  String getLabel();

  TableDefinition getIdentifier(String key) throws ServiceException;
}
