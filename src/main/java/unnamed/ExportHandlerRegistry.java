package unnamed;

import java.util.Properties;
import java.util.Vector;

/**
 * Maps handler indexes to handlers. One exportALinkRoNotes instance fills several slots and is
 * also the fallback for any index outside the array.
 */
public final class ExportHandlerRegistry {
   private final AbstractDbObjectStore[] handlers;
   private final AbstractDbObjectStore defaultHandler;
   public final UserStore connector;
   private final String version;

   public ExportHandlerRegistry(DatabaseConnection session, Properties properties, String statusText, String filename, int selectionStart, int selectionEnd, int messageID, int typesStart, Object mySqlFormatter, String from) {
      String layout;
      LanguageSettings state = new LanguageSettings(properties);
      boolean hasLayout = session.hasRows("SELECT fXSL FROM tExportLayout WHERE fID=1");
      state.showToolbar = hasLayout;
      int length = statusText == null ? 0 : statusText.length();
      // The length checks make a null or short status text read as flag off instead of throwing.
      // The flags come from characters 7 and 6.
      state.useCache = length > 7 && statusText.charAt(7) == '1';
      state.showGrid = length > 6 && statusText.charAt(6) == '1';
      Result miscData = session.queryList("SELECT fText FROM tGlobal WHERE fID=3 OR fID=6 OR fID=7 OR (fID>9 AND fID<20) ORDER BY fID");
      Vector miscRows = miscData.getRows();
      int size = miscRows == null ? 0 : miscRows.size();
      // Needs at least three rows. After remove(0) shifts the list, remove(1) takes the row that
      // was originally third, not the second.
      if(size > 2) {
         this.version = StringUtils.toStringOrEmpty(miscRows.remove(0));
         layout = StringUtils.toStringOrEmpty(miscRows.remove(1));
      } else {
         this.version = "";
         layout = "";
      }

      Result result = session.query("SELECT fCode,fID FROM tLanguage");
      Vector resultRows = result.getRows();
      int index = resultRows == null ? 0 : resultRows.size();

      for(int itr = 0; itr < index; ++itr) {
         Vector row = (Vector)resultRows.elementAt(itr);
         // Only the first language whose code matches the layout text is registered. With no
         // match, nothing is registered.
         if(layout.equals(row.elementAt(0))) {
            state.setDefaultLanguage(StringUtils.toInt(row.elementAt(1)), layout);
            break;
         }
      }

      state.loadLanguages(result);
      state.loadOptions(miscData);
      // feature flags depending on the stored data version
      boolean nfx = "2.6.1".compareTo(this.version) <= 0;
      boolean exportDocDir = "2.6.2".compareTo(this.version) <= 0;
      ActivityDocumentLoader dbReader = new ActivityDocumentLoader(state);
      SearchResultMapper sc = new SearchResultMapper(state);
      ActivityStore dbWriter = new ActivityStore(state, dbReader, sc);
      MailRecipientDao rr = new MailRecipientDao(state);
      ProcessDocumentDao FlowDBWriter = new ProcessDocumentDao(state, dbReader, dbWriter, sc, rr);
      GlobalStore export = new GlobalStore(state, filename, null);
      FavoriteDao exportUnspecifiedObjects = new FavoriteDao(state);
      UndefinedTable exportALinkRoNotes = new UndefinedTable(state);
      this.connector = new UserStore(state, selectionStart, selectionEnd, 0, 0, this.version, export, sc, exportUnspecifiedObjects, nfx);
      ProcessTreeLoader exportHoStructElementsTypGrp = new ProcessTreeLoader(state);
      DocumentGroupQuery exportHoFolderSpcWdGrTyptxt = new DocumentGroupQuery(state);
      // Array position is the handler index used by getHandler, so reordering changes which
      // handler an index selects. Several handlers are also constructor arguments to others and
      // share their instances.
      // Item codes: 0 participant, 1 participant tree, 2 process, 3 process tree, 4 IMS, 5 document
      // type, 6 document, 7 user action, 8 resource category, 9 resource type, 10 resource, 11 unit,
      // 12 language, 13 process map, 14 document system, 15 document status, 16 global settings,
      // 17 period, 18 activity documents, 19 report, 20 chapter, 21 manual, 22 user and logon,
      // 23 subreport, 24/25/33/75/76 tree nodes (process, participant, key figure, document,
      // resource), 26 rights profile, 27/28 key figure values, 29 chapter tree (moves), 30 key figure,
      // 31 key figure group, 32 process node key figures, 34 key figure type, 35 key figure tree,
      // 36 participant function, 38 activity, 39 audit, 40-43 audit category/group/status/type,
      // 44 auditor, 45 inspection, 46 measure, 47/50 mail templates, 49 target date type, 52 user action (info mails),
      // 53 variable, 55 mail, 56 mail recipient, 60/61 risk type/attribute, 62/64 process
      // resources, 63 process group, 65 process versions, 66 export schema, 67 export layout,
      // 68/69 document/resource tree, 70 currency, 71/72 document/resource group, 74 organisation
      // unit, 77 user group, 78 lock table, 79 process map tree, 80 process node ACL, 83 release
      // users, 84 manual group, 85 scope, 86 user tasks, 87 process map group, 88 favourite,
      // 90 binary data, 91 role attribute; the others have no handler of their own.
      this.handlers = new AbstractDbObjectStore[]{new ParticipantDao(state, dbReader, sc), new ParticipantTreeDao(state), new ProcessDao(state, FlowDBWriter, dbWriter), exportHoStructElementsTypGrp, new ImsTable(state), new DocumentTypeTable(state), new DocumentDao(state, sc, rr, exportDocDir), new UserActionLoader(state), new ResourceCategoryDao(state), new ResourceTypeDao(state), new ResourceLoader(state, dbReader, sc), new UnitTable(state), new LanguageDao(state, null), new ProcessMapDao(state, sc, exportDocDir), new DocumentSystemDao(state), new DocumentStatusDao(state), export, new PeriodDao(state), dbReader, new ReportDao(state), new ChapterTable(state), new ManualDao(state, sc), this.connector, new SubreportTable(state), new ProcessTreeDao(state), new ParticipantTreeStore(state), new AuthorityDao(state, selectionStart, selectionEnd, 0, 0, sc), new KeyFigureValueDao(state), new ProcessNodeKeyFigureValueTable(state), new ChapterTreeLoader(state), new KeyFigureDao(state, sc), new KeyFigureGroupDao(state), new ProcessNodeKeyFigureLoader(state), new KeyFigureTreeDao(state), new KeyFigureTypeDataAccess(state), new KeyFigureGroupStore(state), new ParticipantFunctionQuery(state), exportALinkRoNotes, dbWriter, new AuditStore(state, dbReader), new AuditCategoryTable(state), new AuditGroupTable(state), new AuditStatusLoader(state), new AuditTypeDao(state), new AuditorDao(state), new InspectionDao(state), new MeasureDao(state), new MailTemplateDao(state, rr), exportALinkRoNotes, new TargetDateTypeLoader(state), new UserActionMailTemplateStore(state, rr), exportALinkRoNotes, new UserActionLoader(state), new ParticipantLoader(state), exportALinkRoNotes, new MailStore(state, rr, from, nfx), rr, exportALinkRoNotes, exportALinkRoNotes, new UndefinedTable(state), new ActivityRiscTypeDao(state), new ActivityRiskAttributeTable(state), new ProcessResourceDao(state, sc), new ProcessNodeTable(state), new ProcessResourceQuery(state), FlowDBWriter, new ExportSchemaDao(state), new ExportLayoutDao(state), exportHoFolderSpcWdGrTyptxt, new ResourceGroupLoader(state), new CurrencyDataAccess(state), new DocumentGroupDao(state), new ResourceGroupDao(state), exportALinkRoNotes, new OrganizationUnitDao(state), new DocumentTreeDao(state), new ResourceTreeMapper(state), new UserGroupDao(state), new LockTableAccess(state), new ProcessMapLoader(state, exportHoFolderSpcWdGrTyptxt, exportHoStructElementsTypGrp, exportDocDir), new ProcessNodeDao(state), exportALinkRoNotes, exportALinkRoNotes, new ProcessReleaseUserTable(state), new ManualGroupStore(state), new ScopeDao(state), new UserResourceLoader(state), new ProcessMapGroupDao(state), exportUnspecifiedObjects, exportALinkRoNotes, new BinaryDataMapper(state), new RoleAttributeStore(state)};
      this.defaultHandler = exportALinkRoNotes;
   }

   public final AbstractDbObjectStore getHandler(int ndx) {
      // Negative or too-large indexes fall back to the default handler, so this never throws.
      return ndx > -1 && ndx < this.handlers.length?this.handlers[ndx]:this.defaultHandler;
   }
}
