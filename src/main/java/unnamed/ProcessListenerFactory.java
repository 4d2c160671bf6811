/*
 * Builds a new listener, cell renderer or input verifier for each string id of a view description,
 * using one chain of exact string comparisons in create. Any id that no branch matches, null
 * included, is handed to MainWindowListenerFactory.create together with the same node. The
 * AppContext given to the constructor goes to the superclass and is also kept here. That way,
 * objects made by either class read the same owner, strings and template bar. The factory holds no
 * state besides that context, so create can be called any number of times, in any order, right
 * after construction.
 */
package unnamed;

/**
 * Maps the listener, renderer and verifier ids of a view description to new objects. Ids not
 * listed here are passed to the superclass.
 */
public final class ProcessListenerFactory extends MainWindowListenerFactory {
	/**
	 * Kept here as well as in the superclass because almost every branch in create reads it on
	 * each call: as the owner itself, through getStrings(), or through focusTemplateBar().
	 */
	private final AppContext owner;
	public ProcessListenerFactory(AppContext owner) {
		// Java requires this call first. It hands the same context to the superclass, so ids
		// resolved by the fallback share the owner with the ids resolved here.
		super(owner);
		this.owner = owner;
	}
	/**
	 * Every call builds a new object and nothing is cached, so two nodes with the same id get
	 * separate instances. Ids are matched exactly and case-sensitively. A null id matches no
	 * branch and goes to the superclass.
	 */
	public final Object create(String id, ComponentNode node) throws ClassNotFoundException {
		// Every branch below assigns result. The initial null survives only if the superclass call
		// itself returns null.
		Object result = null;
		// Each id matches at most one branch. A new id must be added before the final else, or it
		// reaches the superclass instead.
		if("KExtraMenuListener".equals(id)){
			// Each menu listener is bound to the owner rather than to a node, so menu ids need no
			// node, and a null node is accepted for them.
			result = new MenuActionListener(owner);
		}
		else if("KGlobalMenuListener".equals(id)){
			result = new MenuActionHandler(owner);
		}
		else if("KListCellRendererDocumentList".equals(id)){
			// The document list renderer takes no arguments, unlike the favorite renderer above,
			// so it holds no reference to the owner or its template bar.
			result = new UnderlinedCellRenderer();
		}
		else if("KListCellRendererFavorite".equals(id)){
			// The template bar is fetched when the renderer is created, so the renderer uses the
			// bar that is current at that moment.
			result = new FavoriteListCellRenderer(owner.focusTemplateBar());
		}
		else if("KListCellRendererPerson".equals(id)){
			// The person list renderer uses the same class as the process renderer below. The flag
			// is fixed to false here instead of being read from the template bar.
			result = new ColoredListCellRenderer(false);
		}
		else if("KListCellRendererProcess".equals(id)){
			// This reads the colors field of the template bar at creation time.
			result = new ColoredListCellRenderer(owner.focusTemplateBar().modernLayout);
		}
		else if("KListCellRendererShapes".equals(id)){
			// The renderers from here to the header renderer take no arguments. Their output does
			// not depend on the owner or on the node that asked for them.
			result = new IconListCellRenderer();
		}
		else if("KListCellRendererUser".equals(id)){
			result = new UserListCellRenderer();
		}
		else if("KTableCellRendererKeyFigure".equals(id)){
			result = new ColoredTableCellRenderer();
		}
		else if("KTableCellRendererLogon".equals(id)){
			result = new FontCellRenderer();
		}
		else if("KTableCellRendererProcessDocument".equals(id)){
			result = new LinkCellRenderer();
		}
		else if("KTableCellRendererProcessResource".equals(id)){
			result = new HighlightingCellRenderer();
		}
		else if("KTableCellRendererRights".equals(id)){
			result = new BooleanCellRenderer();
		}
		else if("KTableHeaderRendererProcess".equals(id)){
			result = new ColorCellRenderer();
		}
		else if("KTreeCellRendererProcess".equals(id)){
			// The first constructor argument is always null here.
			result = new ProcessTreeCellRenderer(null,owner.focusTemplateBar(),owner.getStrings());
		}
		else if("KXMLListenerAccessControl".equals(id)){
			// Listeners from here on are bound to the node that declared them. Most of them also
			// take either the owner or only its strings.
			result = new AccessControlPanel(node,owner.getStrings());
		}
		else if("KXMLListenerAccessControlRole".equals(id)){
			result = new AccessUserPanel(node,owner.getStrings());
		}
		else if("KXMLListenerAccessControlUser".equals(id)){
			result = new ParticipantListController(node,owner);
		}
		else if("KXMLListenerActivity".equals(id)){
			result = new TreeEditController(node,owner);
		}
		else if("KXMLListenerActivityRisc".equals(id)){
			result = new ActivityDialogController(node,owner.getStrings());
		}
		else if("KXMLListenerActualKeyFigure".equals(id)){
			result = new ActualValueListener(node,owner.getStrings());
		}
		else if("KXMLListenerAddRecipient".equals(id)){
			result = new RecipientController(node,owner);
		}
		else if("KXMLListenerAllocateData".equals(id)){
			// This listener and a few others below receive only the node, so nothing from the
			// owner is handed to them at creation.
			result = new SearchActionHandler(node);
		}
		else if("KXMLListenerAreaShape".equals(id)){
			result = new SchemeChangeListener(node);
		}
		else if("KXMLListenerAuditAuditor".equals(id)){
			result = new AuditListener(node,owner.getStrings());
		}
		else if("KXMLListenerAuditButtons".equals(id)){
			result = new DialogActionHandler(node,owner);
		}
		else if("KXMLListenerAuditChoose".equals(id)){
			result = new ProcessTreeActionHandler(node,owner);
		}
		else if("KXMLListenerAuditMail".equals(id)){
			result = new InvitationActionListener(node,owner);
		}
		else if("KXMLListenerAuditProcess".equals(id)){
			result = new TreeSearchListener(node,owner);
		}
		else if("KXMLListenerAuthority".equals(id)){
			result = new SearchTableListener(node,owner.getStrings());
		}
		else if("KXMLListenerCreateData".equals(id)){
			result = new CreateActionHandler(node,owner);
		}
		else if("KXMLListenerCustomizeMails".equals(id)){
			result = new MailListController(node,owner.getStrings());
		}
		else if("KXMLListenerDefaultView".equals(id)){
			result = new ViewSearchListener(node,owner.getStrings());
		}
		else if("KXMLListenerDocMaskButtons".equals(id)){
			result = new DocumentActionListener(node,owner);
		}
		else if("KXMLListenerDocumentButtons".equals(id)){
			result = new FileChooserListener(node,owner);
		}
		else if("KXMLListenerDocumentList".equals(id)){
			result = new ListMouseListener(node,owner);
		}
		else if("KXMLListenerDocumentMask".equals(id)){
			// Like the favorite renderer, this listener receives the template bar as it is at
			// creation time rather than the owner, so a later change of template bar does not
			// reach it through this call.
			result = new EditFieldListener(node,owner.focusTemplateBar());
		}
		else if("KXMLListenerExportExt".equals(id)){
			result = new ExportActionListener(node);
		}
		else if("KXMLListenerExportView".equals(id)){
			result = new ViewHandler(node);
		}
		else if("KXMLListenerGlobalProperties".equals(id)){
			result = new GroupToggleListener(node);
		}
		else if("KXMLListenerInspection".equals(id)){
			result = new ResultSelectionListener(node);
		}
		else if("KXMLListenerInspectionMask".equals(id)){
			result = new FieldChangeListener(node,owner.getStrings());
		}
		else if("KXMLListenerKeyFigure".equals(id)){
			result = new KeyFigureListener(node,owner.getStrings());
		}
		else if("KXMLListenerKeyFigureButtons".equals(id)){
			result = new DialogActionListener(node,owner);
		}
		else if("KXMLListenerLayout".equals(id)){
			result = new ComponentLayoutListener(node);
		}
		else if("KXMLListenerLicence".equals(id)){
			// The licence dialog gets a fixed resource name and a null third argument.
			result = new LicenceHandler(node,"kernprocess.liz",null);
		}
		else if("KXMLListenerList".equals(id)){
			result = new EntryListController(node,owner);
		}
		else if("KXMLListenerLogoChoose".equals(id)){
			result = new LogoEditorListener(node);
		}
		else if("KXMLListenerLogon".equals(id)){
			result = new ConnectionListController(node);
		}
		else if("KXMLListenerMailFormular".equals(id)){
			result = new MailFormListener(node,owner);
		}
		else if("KXMLListenerMailingList".equals(id)){
			result = new RecipientDialogHandler(node,owner);
		}
		else if("KXMLListenerMailTemplate".equals(id)){
			result = new MailRecipientListener(node,owner.getStrings());
		}
		else if("KXMLListenerManual".equals(id)){
			result = new ContextMenuListener(node);
		}
		else if("KXMLListenerManualExport".equals(id)){
			result = new TabActionListener(node);
		}
		else if("KXMLListenerManualImport".equals(id)){
			result = new SpreadsheetImportListener(node,owner);
		}
		else if("KXMLListenerManualManager".equals(id)){
			result = new ProcessMenuHandler(node,owner);
		}
		else if("KXMLListenerMultiTaskFrame".equals(id)){
			result = new TableRowListener(node,owner);
		}
		else if("KXMLListenerPartOfProcess".equals(id)){
			// This constructor already fills "DlLast01" from "DlFirst00", so the node must contain
			// both keys when it is created.
			result = new ConsecutiveStepSelector(node);
		}
		else if("KXMLListenerProcessButtons".equals(id)){
			result = new DatabaseActionHandler(node,owner);
		}
		else if("KXMLListenerProcessDocuments".equals(id)){
			result = new DocumentListController(node,owner);
		}
		else if("KXMLListenerProcessIni".equals(id)){
			result = new DefaultsListener(node);
		}
		else if("KXMLListenerProcessMapManager".equals(id)){
			// ProcessMapManagerListener keeps the node and owner until its release(). On each
			// action it reads the owner's session and passes the action command to that session's
			// listView.checkName. It does nothing while the owner, the session or listView is
			// null.
			result = new ProcessMapManagerListener(node,owner);
		}
		else if("KXMLListenerProcessResource".equals(id)){
			result = new ResultsListener(node,owner.getStrings());
		}
		else if("KXMLListenerProcessResources".equals(id)){
			result = new ProcessListController(node,owner);
		}
		else if("KXMLListenerReport".equals(id)){
			// ProcessTreeController reads status code 12 from the owner's strings into its access
			// level; that level is 0 when the strings are null. It then stores itself under
			// ParamKey.listener on the root of the node. Its runReport and saveReport call
			// owner.getStrings() without a null check, so the owner must not be null for this id.
			result = new ProcessTreeController(node,owner);
		}
		else if("KXMLListenerResource".equals(id)){
			result = new ScopeChooserListener(node,owner);
		}
		else if("KXMLListenerResourceButtons".equals(id)){
			result = new DialogButtonListener(node,owner);
		}
		else if("KXMLListenerResponsible".equals(id)){
			result = new ResourceDialogListener(node,owner);
		}
		else if("KXMLListenerSkillInventory".equals(id)){
			// Only the node is passed here, while the neighbouring skill listeners receive the
			// owner or its strings.
			result = new UserListController(node);
		}
		else if("KXMLListenerSkillResource".equals(id)){
			result = new UserSkillController(node,owner.getStrings());
		}
		else if("KXMLListenerSkillRole".equals(id)){
			result = new AccessParticipantHandler(node,owner);
		}
		else if("KXMLListenerSkillTable".equals(id)){
			result = new TaskDialogController(node,owner);
		}
		else if("KXMLListenerSkillUser".equals(id)){
			result = new UserListHandler(node,owner.getStrings());
		}
		else if("KXMLListenerStartList".equals(id)){
			result = new DbActionListener(node,owner);
		}
		else if("KXMLListenerStartSearch".equals(id)){
			result = new StartSearchListener(node,owner);
		}
		else if("KXMLListenerTableFrame".equals(id)){
			result = new SelectionHandler(node,owner);
		}
		else if("KXMLListenerTableLayout".equals(id)){
			result = new ActionDispatcher(node);
		}
		else if("KXMLListenerTextPaneBar".equals(id)){
			result = new EditorToolbarListener(node,owner.getStrings());
		}
		else if("KXMLListenerTranslationObject".equals(id)){
			result = new SelectionUpdater(node,owner.getStrings());
		}
		else if("KXMLListenerTree".equals(id)){
			result = new TreeSelectionHandler(node,owner.getStrings());
		}
		else if("KXMLListenerUser".equals(id)){
			result = new TableSearchListener(node,owner.getStrings());
		}
		else if("KXMLListenerUserGroupUser".equals(id)){
			result = new UserSelectionHandler(node,owner.getStrings());
		}
		else if("KXMLListenerUserImport".equals(id)){
			result = new UserImportHandler(node,owner.getStrings());
		}
		else if("KXMLListenerListPopup".equals(id)){
			result = new ReportActionListener(node,owner);
		}
		else if("KXMLListenerVisibler".equals(id)){
			// Receives only the node, like the layout and logo listeners above.
			result = new ComponentScrollListener(node);
		}
		else if("KXMLListenerWhere".equals(id)){
			result = new WhereConditionListener(node,owner.getStrings());
		}
		else if("KXMLVerifierDate".equals(id)){
			// Verifiers get no node. Some take the owner strings and some take nothing.
			result = new ReleaseChecker();
		}
		else if("KXMLVerifierEMailSettings".equals(id)){
			// Verifiers that take the owner's strings fetch them at creation time. The other
			// verifiers, such as the date and tree verifiers, take no arguments at all.
			result = new MailSettingsChecker(owner.getStrings());
		}
		else if("KXMLVerifierMail".equals(id)){
			result = new MailChecker(owner.getStrings());
		}
		else if("KXMLVerifierMapExport".equals(id)){
			result = new ExportSetupChecker();
		}
		else if("KXMLVerifierOutputDocument".equals(id)){
			result = new ActivationCheck(owner.getStrings());
		}
		else if("KXMLVerifierResource".equals(id)){
			result = new ResourceValidator(owner.getStrings());
		}
		else if("KXMLVerifierTree".equals(id)){
			result = new TemplateValidator();
		}
		else if("KXMLVerifierUser".equals(id)){
			result = new LoginValidator(owner.getStrings());
		}
		else result = super.create(id,node);
		// The value is returned as is, whether a branch here or the superclass produced it. No
		// cast or check is applied, so callers must cast to the listener, renderer or verifier
		// type they expect.
		return(result);
	}
}
