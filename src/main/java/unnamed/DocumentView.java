/*
 * Shows document-link records as a tree of groups and documents, and drives the form that edits
 * one document. Menu keys arrive in handleAction, which creates a document through createDocument,
 * opens one through openSelected, showCurrentDocument and openItem, deletes its newest entry
 * through applyNode, or lists usages through logUsage; updateMenuState enables the same keys by
 * node kind. Saving goes through setForm, which reads the form with readDocument, stores the
 * record on processContext, then inserts or retitles the tree node and reopens it. Changes pushed
 * in through onNodeChanged and performUndo update node kinds with updateNodeType and notify the
 * panels with syncPanels. The flag bit valued 2 of getViewFlags gates writing in handleAction,
 * openItem and updateMenuState.
 */
package unnamed;

import java.text.ParseException;

/**
 * @docdesc The document-component to show hyperlinks in a tree.
 */
public final class DocumentView extends DocumentEditPage {

  // true when the document number is shown beside the title of a tree node
  private boolean documentNumberEmpty;

  public DocumentView(final FieldEditor owner, final AppContext context) {
    // The third super argument is true when the bit valued 2 of status code 2 is set, read from
    // context.getStrings(); getViewFlags reads the same status code from processContext instead.
    super(owner, context, (context.getStrings().getStatusCode(2) & 2) != 0);
    final String setting = Settings.getProperty("documentnumber");
    // When the "documentnumber" property is absent the flag defaults to true; otherwise the
    // property text decides through StringUtils.toBoolean.
    this.documentNumberEmpty = setting == null || StringUtils.toBoolean(setting);
  }

  /**
   * Fetches a record range from processContext for the selected document node, using code 6, the
   * node id and t, and adds it to the view context as an element of the given kind, labelled with
   * the node text. Selections that are not document nodes are ignored. The M3Where menu keys in
   * handleAction call it, each with its own fixed t and kind.
   */
  private void logUsage(final int t, final ValueType kind) {
    final MenuTreeNode node = super.getSelectedNode();
    if (node != null && DocumentView.isDocumentNode(node.kind)) {
      this.viewContext.showWaitStatus(null, "");
      try {
        this.viewContext.addElement("KrUsage02", this.processContext.getRecordRange(6, node.id, t),
          null, kind, true, node.toString());
      }
      catch (final ServiceException eg) {
        // No element was added, so the wait status set above is cleared before the error is
        // reported.
        this.viewContext.setStatus(null, "");
        super.reportError(eg);
      }
    }
  }

  /**
   * Fills the edit form from a DocumentLink: three selection lists for codes 4, 5 and 14 with
   * their key pairs, the title field, the board selection and the search field. Copy and change
   * rights decide what stays editable.
   */
  @Override
  protected void applyDocument (final ComponentNode form, final DocumentRecord d,
                                final boolean allowWizzard, final boolean createOrReRelease,
                                final boolean allowCopy, final boolean canChange)
                        throws ServiceException {

    // A null form or a record that is not a DocumentLink leaves the form untouched.
    if (form != null && d instanceof DocumentLink) {
      final DocumentLink link = (DocumentLink) d;
      final Session2 session = this.processContext;
      // button open
      final boolean hasPath = !StringUtils.isBlank(link.path);
      // The open button is active only when the link has a non-blank path.
      form.setChildActive("DbOpen00", hasPath);
      final PathModel counters = session.getDialogModel();
      // The first list is editable only when both canChange and allowCopy hold; its last argument
      // is the dialog model's tail, or null when the session has no dialog model.
      MaskForms.fillSelection(session, 4,
        true, link.toImsEntry(), form.findByKey("_DM300"),
        form.findByKey("_DM301"),
        canChange && allowCopy, null,
        counters == null ? null : counters.tail(false));
      MaskForms.fillSelection(session, 5,
        false, link.toTypeEntry(),
        form.findByKey("_DM302"), form.findByKey("_DM303"),
        canChange && allowCopy, "DlDocuT01", null);
      // Unlike the first two lists, the third list's editability depends on allowCopy alone, not
      // on canChange.
      MaskForms.fillSelection(session, 14,
        true, link.toSystemEntry(),
        form.findByKey("_DM304"),
        form.findByKey("_DM305"), allowCopy, null, null);
      // -- title board -----------------------------------------------------------
      final ComponentNode titleBox = form.findByKey("_DM214");
      // Title and board are filled only when the form contains the title field; the title stays
      // editable when copying is allowed or the link itself is editable.
      if (titleBox != null) {
        // title
        titleBox.setEnabled(allowCopy || link.editable);
        titleBox.setStringValue(link.path);
        // board
        SelectionUpdater.applySelection(form.findByKey("_DM611"), link.linked, link.path, link.language,
          session);
      }
      // The search field follows the same enabled rule as the title and receives the view context
      // as an attribute.
      final ComponentNode vt = form.findByKey("DbSearc01");
      if (vt != null) {
        vt.setEnabled(allowCopy || link.editable);
        vt.setAttributeByKey(AttributeKey.context, this.viewContext);
      }
      form.setChildActive("_DM221", allowCopy);
      form.setChildActive("_DM226", allowCopy);
      form.setAttribute(PropertyKey.title, "DtDocCo00");
      // The page's lock is attached to the form under the nodeTimer key.
      form.setAttributeByKey(ContextKeys.nodeTimer, this.lock);
    }
  }

  /**
   * Create a document's cover note
   * @param selectedNode The group node that receives the document
   * @param sourceDocument optional, the source document in case of a copy
   * @param form the parent for the dialog windows
   * @param lock the lock, associated with the document
   * @param parent the view that shows the new document, or null to edit it in a dialog
   * @param context The current application context
   * @return the created document or null
   */
  public static DocumentLink createDocument(final MenuTreeNode selectedNode, final ActivityDocument sourceDocument,
      final ComponentNode form, final LockRequest lock,
      final DocumentView parent, final AppContext context) {

    // Stays null for every path that does not create a record, and that null is what the caller
    // receives.
    DocumentLink result = null;
    final Session2 session = context.getStrings();
    String waitManyLocksDocument = null;
    // The blocking check runs only for a non-root node (kind other than 0); for a root node the
    // text stays null and creation proceeds.
    if (selectedNode != null && selectedNode.kind != 0) {
      try {
        // A non-null text blocks creation and is shown as a warning at the end. If building it
        // fails, nothing is created after the error dialog.
        waitManyLocksDocument = session.buildText(75, selectedNode.id, selectedNode.toString(), lock);
      }
      catch (final ServiceException eg) {
        XmlDialogs.showError(form, "DtError08", StringUtils.joinWithBr(eg.messages));
        return null;
      }
    }
    // Creation needs a selected node and no blocking text; a null selectedNode skips every branch
    // and returns null without any message.
    if (selectedNode != null && waitManyLocksDocument == null) {
      if (sourceDocument == null) {
        // A fresh record has id -1, an empty title, codes -1 for the first two lists and system
        // code 1.
        result = new DocumentLink(-1, "", session.getVersion());
        result.imsCode = -1;
        result.typeCode = -1;
        result.systemCode = 1;
      }
      else {
        // A copy keeps the source title and path; the codes start at the same defaults as a fresh
        // record and are replaced below only when the source values still match the current lookup
        // lists.
        result = new DocumentLink(-1, sourceDocument.title, session.getVersion());
        result.path = sourceDocument.documentPath;
        result.imsCode = -1;
        result.typeCode = -1;
        result.systemCode = 1;
        try {
          // The source ims id is kept only when isSameOrEmpty accepts its text against the trimmed
          // text that getGroup returns for that id; otherwise imsCode stays -1 and imsText stays
          // unset.
          if (StringUtils.isSameOrEmpty(sourceDocument.ims,
              StringUtils.toTrimmedString(session.getGroup(sourceDocument.imsId)))) {
            result.imsCode = sourceDocument.imsId;
            result.imsText = sourceDocument.ims;
          }
          final ChildList types = session.getItem(5, false);
          // The type is looked up by typeId in column 0 of list 5; when it is absent or its text
          // differs, only the source text is kept and typeCode stays -1.
          final Persistable type = types == null ? null : (Persistable) types.getValue(sourceDocument.typeId, 0);
          if (type != null && StringUtils.isSameOrEmpty(sourceDocument.type, type.toString())) {
            result.copyTypeFrom(type);
          }
          else {
            result.typeText = sourceDocument.type;
          }
          // prefer a category with the same name and id, else take the one with the same id
          final ChildList categories = session.getItem(14, false);
          // With no category list s is 0, both loops are skipped and systemCode stays 1.
          final int s = categories == null ? 0 : categories.childCount();
          boolean found = false;
          for (int lp = 0; lp < s; lp++) {
            final Persistable p = categories.children[lp];
            // found is reassigned on every pass, so after the loop it is true only if a match
            // ended the loop through break.
            found = StringUtils.isSameOrEmpty(sourceDocument.system, p.toString()) &&
              ((IntColumn) p).id == sourceDocument.systemType;
            if (found) {
              result.copySystemFrom(p);
              break;
            }
          }
          // The second pass ignores the name and takes the first category whose id equals
          // systemType; when neither pass matches, systemCode stays 1.
          if (!found) {
            for (int lp = 0; lp < s; lp++) {
              final Persistable p = categories.children[lp];
              if (((IntColumn) p).id == sourceDocument.systemType) {
                result.copySystemFrom(p);
                break;
              }
            }
          }
        }
        catch (final ServiceException eg) {
          // A lookup failure is shown but does not stop creation; the record keeps whatever fields
          // were set before the exception.
          XmlDialogs.showError(form, "DtError09", StringUtils.joinWithBr(eg.messages));
        }
      }
      // Every created record, fresh or copied, gets the current user as creator, the selected
      // node's id as parent, docVersion 1 and status 2 with its display text.
      result.creator = session.getUserName();
      result.parent = selectedNode.id;
      result.docVersion = 1;
      result.status = 2;
      result.statusText = session.formatName("State02");
      // translation lists
      final TranslationSet connection = session.getConnection();
      // contentFirst takes the session's set itself and the other four fields each take the result
      // of a separate copy() call; with no set, all five stay unset.
      if (connection != null) {
        result.contentFirst = connection;
        result.contentSecond = connection.copy();
        result.contentThird = connection.copy();
        result.contentFourth = connection.copy();
        result.linked = connection.copy();
      }
      try {
        // Without a parent view a new DocumentView builds the wizard form and runs it; only a
        // handleEvent result of 1 returns the record read back from the form, and any other result
        // or a parse error ends with null.
        if (parent == null) {
          final DocumentView view = new DocumentView(null, context);
          final ComponentNode wizzard = view.buildForm(result, true, true, true, null, true);
          wizzard.setStringValue("M2Docum00");
          if (wizzard.handleEvent(form, null) == 1) {
            try {
              return (DocumentLink) view.readDocument(wizzard, true);
            }
            catch (final ParseException ev) {
              XmlDialogs.showError(form, "DtError05", ev.getMessage());
            }
          }
          result = null;
        }
        else {
          // With a parent view the record is placed in that view's form and returned without being
          // stored here.
          parent.setDocument(result, true, true, true, true, null, false);
        }
      }
      catch (final ServiceException eg) {
        XmlDialogs.showError(form, "DtError09", StringUtils.joinWithBr(eg.messages));
        result = null;
      }
    }
    else if (waitManyLocksDocument != null) {
      // The blocking text is inserted into the DlLockN00 message shown as the warning.
      XmlDialogs.showWarning(form, "DtInfo00",
        Resources.getStringOrDefault("DlLockN00", waitManyLocksDocument));
    }
    return result;
  }

  /**
   * Dispatches menu keys by exact string match; keys not handled here go to super, whose result is
   * returned. Handled keys return true even when the action is refused and only logged.
   */
  @Override
  public boolean handleAction(final String actionItem) {

    boolean result = true;
    if ("M2DocGr00".equals(actionItem)) {
      super.addGroup(actionItem, (byte) 6);
    }
    else if ("M2DocGr01".equals(actionItem)) {
      this.openSelected((this.getViewFlags() & 2) != 0, false);
    }
    else if ("M2DocGr02".equals(actionItem)) {
      super.deleteSelected();
    }
    else if ("M2Docum00".equals(actionItem)) {
      final MenuTreeNode selectedNode = super.getSelectedNode();
      // Without the write bit the request is only logged; no dialog is shown.
      if ((this.getViewFlags() & 2) == 0) {
        Logger2.getInstance().logMessage("wants to add a document, but don't have the right for", 4);
      }
      else if (selectedNode == null || (selectedNode.kind != 0 &&
        selectedNode.kind != 6)) {
        Logger2.getInstance().logMessage("not a valid node to create a document-cover", 4);
      }
      else if (!this.isInvalidNode(selectedNode)) {
        DocumentView.createDocument(selectedNode, null, this.viewContext.getProject(), this.lock, this,
          this.viewContext);
        // Sets the focus tracker to ignore the tree once the new document is placed in the form.
        this.focusTracker.ignoredComponent = this.tree;
      }
    }
    else if ("M2Docum01".equals(actionItem)) {
      final boolean isAutoEditModeAllowed = (this.getViewFlags() & 2) != 0;
      this.showCurrentDocument(isAutoEditModeAllowed, false, false);
      if (isAutoEditModeAllowed) {
        this.focusTracker.ignoredComponent = this.tree;
      }
    }
    else if ("M2Docum02".equals(actionItem)) {
      final MenuTreeNode treeRoot = super.getSelectedNode();
      // M2Docum02 acts only on kind 7 nodes and M2Docum03 only on kind 8 nodes; a null selection
      // also reaches applyNode, which then does nothing. Both refusals log the same text.
      if (treeRoot == null || treeRoot.kind == 7) {
        this.applyNode(treeRoot);
      }
      else {
        Logger2.getInstance().logMessage("Invalid node to delete a document: " + treeRoot.kind, 4);
      }
    }
    else if ("M2Docum03".equals(actionItem)) {
      final MenuTreeNode treeRoot = super.getSelectedNode();
      if (treeRoot == null || treeRoot.kind == 8) {
        this.applyNode(treeRoot);
      }
      else {
        Logger2.getInstance().logMessage("Invalid node to delete a document: " + treeRoot.kind, 4);
      }
    }
    else if ("M3Where00".equals(actionItem)) {
      // Each M3Where key passes its own fixed code and value kind to logUsage; the same keys are
      // enabled only for document nodes in updateMenuState.
      this.logUsage(38, ValueType.KIND_C);
    }
    else if ("M3Where01".equals(actionItem)) {
      this.logUsage(20, ValueType.KIND_F);
    }
    else if ("M3Where03".equals(actionItem)) {
      this.logUsage(65, ValueType.KIND_B);
    }
    else if ("M3Where06".equals(actionItem)) {
      this.logUsage(0, ValueType.KIND_L);
    }
    else if ("M3Where08".equals(actionItem)) {
      this.logUsage(39, ValueType.KIND_H);
    }
    else if ("M3Where11".equals(actionItem)) {
      this.logUsage(10, ValueType.KIND_K);
    }
    else if ("M3Where02".equals(actionItem)) {
      this.logUsage(13, ValueType.KIND_D);
    }
    else {
      result = super.handleAction(actionItem);
    }
    return result;
  }

  @Override
  public String getViewId () {
    return "M2View12";
  }

  @Override
  public String getViewName() {
    return "DocumentManager";
  }

  /**
   * Status code 2 from processContext; callers test its bit valued 2 as the right to write.
   */
  @Override
  public byte getViewFlags() {
    return this.processContext.getStatusCode(2);
  }

  @Override
  public byte[] getAllowedTypes() {
    // The four document node kinds; openItem passes them to findById when no node is given.
    return new byte[] { 7, 9, 8, 10 };
  }

  @Override
  public boolean isSupported(final ValueType kind) {
    return ValueType.KIND_E.equals(kind);
  }

  @Override
  public boolean isCompactMode() {
    return true;
  }

  @Override
  public boolean accepts(final byte treeNodeType) {
    // Accepts exactly the four document node kinds tested by isDocumentNode.
    return DocumentView.isDocumentNode(treeNodeType);
  }

  /**
   * A read-only page does nothing. Document kinds open the selected document; a group node (kind
   * 6) opens the group dialog unless compact mode is asked for, with the title key chosen by
   * isCures.
   */
  @Override
  public void openSelected(final boolean isCures, final boolean setCompact) {
    final MenuTreeNode groupNode = super.getSelectedNode();
    if (groupNode != null && !super.isReadOnly()) {
      if (groupNode.kind == 7 || groupNode.kind == 9 ||
        groupNode.kind == 8 || groupNode.kind == 10) {
        this.showCurrentDocument(isCures, setCompact, false);
      }
      else if (groupNode.kind == 6 && !setCompact) {
        super.openGroup(isCures, isCures ? "DtDocGr00" : "DtDocGr01", 71);
      }
    }
  }

  /**
   * Returns true only for a DocumentLink that passes every step: a deleted type and then a deleted
   * system are each offered for undeletion, and declining or a failed server call returns false.
   * The path then decides: a relative path passes, an absolute path passes when it starts with
   * getDescription2(), and a blank or other absolute path needs the user's confirmation. Answer
   * code 2 counts as consent.
   */
  @Override
  public boolean canOpenDocument(final DocumentRecord document, final LockRequest lock,
      final DocumentActionListener listener) {
    boolean result = false;
    if (document instanceof DocumentLink) {
      final DocumentLink d = (DocumentLink) document;
      DocumentLink newDocument = d;
      // if the document is some deleted or not released -> mark as undeleted or released
      if (d.typeDeleted) {
        if (XmlDialogs.askYesNoCancel(this.viewContext.getProject(), "DtUnDel00",
          Resources.getString("DlUnDel01"), false) == 2) {
          try {
            // The flag on list 5 for the type code is set to -1 on the server first; the local
            // typeDeleted flag is cleared only after that call succeeds.
            this.processContext.setFlag(5, newDocument.typeCode, (short) -1);
            newDocument.typeDeleted = false;
          }
          catch (final ServiceException eg) {
            XmlDialogs.showError(this.viewContext.getProject(), "DtError08",
              StringUtils.joinWithBr(eg.messages));
            newDocument = null;
          }
        }
        else {
          newDocument = null;
        }
      }
      // Skipped once the type step has set newDocument to null, so at most one failure dialog
      // appears.
      if (newDocument != null && newDocument.systemDeleted) {
        if (XmlDialogs.askYesNoCancel(this.viewContext.getProject(), "DtUnDel02",
          Resources.getString("DlUnDel02"), false) == 2) {
          try {
            this.processContext.setFlag(14, newDocument.systemCode,
              (short) -1);
            newDocument.systemDeleted = false;
          }
          catch (final ServiceException eg) {
            XmlDialogs.showError(this.viewContext.getProject(), "DtError08",
              StringUtils.joinWithBr(eg.messages));
            newDocument = null;
          }
        }
        else {
          newDocument = null;
        }
      }
      final String url = newDocument == null ? null : newDocument.path;
      if (newDocument != null) {
        if (StringUtils.isBlank(url)) {
          result = XmlDialogs.askYesNoCancel(this.viewContext.getProject(),
            "DbRelea00",
            Resources.getString("DlDocRe01"), false) == 2;
        }
        else if (StringUtils.isAbsolutePath(url)) {
          // A plain prefix comparison of the absolute path against getDescription2().
          if (url.startsWith(this.processContext.getDescription2())) {
            result = true;
          }
          else {
            result = XmlDialogs.askYesNoCancel(this.viewContext.getProject(),
              "DbRelea00",
              Resources.getString("DlDocRo00"), false) == 2;
          }
        }
        else {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * super reads the common fields first; for a DocumentLink the ims, type and category selections
   * and the title and board are then read from their own form keys.
   */
  @Override
  public DocumentRecord readDocument(final ComponentNode form, final boolean validate)
      throws ParseException {

    final DocumentRecord result = super.readDocument(form, validate);
    if (form != null && result instanceof DocumentLink) {
      final DocumentLink link = (DocumentLink) result;
      final Persistable reference = MaskForms.getSelectedItem(form.findByKey("_DM300"));
      // With no ims item selected, imsCode and imsText keep the values super produced.
      if (reference != null) {
        link.imsCode = reference.getKind();
        link.imsText = reference.toString();
      }
      // type
      link.copyTypeFrom(MaskForms.getSelectedItem(form.findByKey("_DM302")));
      // board
      link.path = SelectionUpdater.renameEntry(form.findByKey("_DM611"),
        link.linked, StringUtils.toStringOrEmpty(form.getChildValue("_DM214")));
      // category
      link.copySystemFrom(MaskForms.getSelectedItem(form.findByKey("_DM304")));
    }
    return result;
  }

  /**
   * Saves the form's document: it is read and validated, stored on the server, then its tree node
   * is inserted or updated and the document is reopened. Each failure stops the sequence before
   * the tree changes.
   */
  @Override
  public void setForm(final ComponentNode form) {
    DocumentLink document;
    // A null form is only logged; document stays null, so nothing below runs.
    if (form == null) {
      Logger2.getInstance().logMessage("no documentmask available", 4);
      document = null;
    }
    else {
      try {
        document = (DocumentLink) this.readDocument(form, true);
      }
      catch (final ParseException ev) {
        this.viewContext.setStatus(null, "");
        XmlDialogs.showError(this.viewContext.getProject(), "DtError05", ev.getMessage());
        document = null;
      }
    }
    // Failure checks run in order: read or parse error, blank title, then form tree validation.
    boolean failed = document == null;
    if (!failed) {
      if (StringUtils.isBlank(document.title)) {
        XmlDialogs.showError(this.viewContext.getProject(), "DtError05", Resources.getString("DlTreeE00"));
        // A blank title shows the error and hides component _DM200.
        form.findByKey("_DM200").hide();
        failed = true;
      }
      else if (!form.validateTree()) {
        failed = true;
      }
      else {
        // The path is taken straight from the title field and replaces the value readDocument
        // built through renameEntry.
        document.path = StringUtils.toStringOrEmpty(form.getChildValue("_DM214"));
      }
    }
    if (!failed) {
      this.viewContext.showWaitStatus(null, "");
      super.beginEdit();
      this.pendingNode = null;
      // isNew tests documentId, while the node decisions below compare the id field before and
      // after storing.
      final boolean isNew = document.documentId == -1;
      // true when a new tree node has to be created for the document
      boolean addNode = isNew;
      try {
        if (addNode) {
          final int oldOid = document.id;
          // replaceRecord on code 6 returns the stored id as text in data; a negative value is
          // treated as failure.
          final int newOid = StringUtils.toInt(this.processContext.replaceRecord(6, document).data);
          if (newOid < 0) {
            this.viewContext.setStatus(null, "");
            XmlDialogs.showError(this.viewContext.getProject(), "DtError08",
              Resources.getString("X6ErrID00"));
            failed = true;
          }
          else {
            document.id = newOid;
            DocumentEditPage.setDirty(form, false);
            // addNode stays true only when storing changed the id. For example an old id of -1 and
            // a new id of 42 inserts a new node; an unchanged id instead looks up the existing
            // node, sets it to kind 8 and refreshes the form and panels.
            addNode = newOid != oldOid;
            final MenuTreeNode existing = addNode ? null :
              this.findDocumentNode(super.getRootNode(), document.id);
            if (existing != null) {
              existing.kind = 8;
              super.refreshForm();
              this.syncPanels(document, true);
            }
            super.setFormDocument(form, document);
            this.viewContext.setStatus(null, "");
          }
        }
        else {
          // Existing documents are not stored here: the last change user is set and
          // prepareDocument hands the record to super before the panels are updated.
          document.lastChangeUser = this.processContext.getUserName();
          super.prepareDocument(document);
          this.syncPanels(document, true);
          this.viewContext.setStatus(null, "");
        }
      }
      catch (final ServiceException eg) {
        this.viewContext.setStatus(null, "");
        super.handleError(eg);
        failed = true;
      }
      if (!failed) {
        DocumentEditPage.setDirty(form, false);
        // loadingDocument is true only while the tree nodes are inserted, retitled and selected,
        // and is reset before the document is reopened.
        this.loadingDocument = true;
        MenuTreeNode node = null;
        MenuTreeNode parentNode = null;
        if (addNode) {
          // The parent must be a group (kind 6) or the root (kind 0) whose id equals
          // document.parent; if none exists an error is shown and no node is inserted.
          parentNode = super.getRootNode().findById(document.parent, new byte[] { 6, 0 });
          if (parentNode == null) {
            XmlDialogs.showError(this.viewContext.getProject(), "DtError00", Resources.getString("DlFound02"));
          }
          else {
            // The new node is kind 7 and shows the document number beside its title only when
            // documentNumberEmpty is true.
            node = super.insertNode(parentNode, document.title,
              this.documentNumberEmpty ? document.number : null, document.id, (byte) 7);
          }
        }
        else {
          node = this.findDocumentNode(super.getRootNode(), document.id);
          if (node == null) {
            XmlDialogs.showError(this.viewContext.getProject(), "DtError00", Resources.getString("DlFound03"));
          }
          else {
            super.setNodeTitle(node, document);
            parentNode = (MenuTreeNode) node.getParent();
            // A new document whose node already existed is moved within its parent with its
            // version and status.
            if (isNew) {
              super.moveNode(node, null, parentNode, null, document.docVersion, document.status);
            }
          }
        }
        super.endEdit();
        if (node != null) {
          // The parent is selected first so the new or updated node becomes visible before it is
          // selected itself.
          super.selectNode(parentNode, true);
          super.selectNode(node, false);
        }
        this.loadingDocument = false;
        // The saved document is reopened writable, keeping the current focus.
        this.showCurrentDocument(true, false, true);
        if (document.systemDeleted) {
          XmlDialogs.showWarning(this.viewContext.getProject(), "DtInfo00",
            Resources.getString("DlSystD00"));
        }
      }
    }
  }

  @Override
  public void openItem(final int oid, final int version, final boolean writeable,
      final boolean farFocus, final MenuTreeNode viewNode, final boolean keepFocus) {

    // Writing without the write bit is logged and refused before any node lookup.
    if (writeable && (this.getViewFlags() & 2) == 0) {
      Logger2.getInstance().logMessage("wants to change a document, but don't have the right for", 4);
      return;
    }
    // Without a given node the tree is searched by oid among the four document kinds; an unknown
    // oid does nothing.
    final MenuTreeNode node = viewNode == null ?
      super.getRootNode().findById(oid, this.getAllowedTypes()) : viewNode;
    if (node != null) {
      final Session2 sess = this.processContext;
      boolean showWarning = false;
      LockRequest lock = null;
      try {
        DocumentLink doc;
        if (writeable) {
          // For writing, the page's lock is found and earlier holdings released. When canLink is
          // true the search runs without the lock and the lock is acquired afterwards with the
          // document title; otherwise the search takes the lock itself.
          lock = super.findLock(true);
          super.tryRelease(true, false);
          final boolean isContMode = this.viewContext.canLink(6, oid);
          final Result documentData = sess.search(oid, version, false, isContMode ? null : lock);
          doc = (DocumentLink) documentData.data;
          if (isContMode) {
            lock.acquire(6, oid, doc.title);
          }
          this.updateNodeType(node, doc.status);
          // A non-null user in the result means another user holds the document; a warning names
          // that user and the document is then opened read-only.
          showWarning = documentData.user != null;
          if (showWarning) {
            XmlDialogs.showWarning(this.viewContext.getProject(), "DtInfo00",
              Resources.getStringOrDefault("DlLockD00", documentData.user));
          }
        }
        else {
          // Read-only access asks for range 0 only when the user lacks the write bit and status
          // code 21 is 0; otherwise -1.
          doc = sess.getRange(oid,
            (this.getViewFlags() & 2) == 0 && sess.getStatusCode(21) == 0 ? 0 : -1);
          this.updateNodeType(node, doc.status);
        }
        // The third argument is true for status 2 or 3.
        super.setDocument(doc, writeable && !showWarning, doc.status == 2 ||
          doc.status == 3, false, writeable, lock, farFocus);
        // Direct opening applies only when focus is not kept, the user lacks the write bit and the
        // settings allow directOpen. For system type 1 the link only needs to be non-blank; for
        // any other system type the built path must name an existing file.
        if (!keepFocus && (this.getViewFlags() & 2) == 0 &&
            this.viewContext.focusTemplateBar().directOpen) {
          this.viewContext.showWaitStatus(null, "");
          final String doclink = DocumentLink.buildUrl(sess.getDescription2(),
            doc.systemType, doc.path);
          if (doc.systemType == 1) {
            if (!StringUtils.isBlank(doclink)) {
              this.viewContext.removeValue(doclink);
            }
          }
          else {
            if (StringUtils.fileExists(doclink)) {
              this.viewContext.removeValue(doclink);
            }
          }
          this.viewContext.setStatus(null, "");
        }
        // When the session passes the containsUser check and has a dialog model, an entry of kind
        // 12 with the node's kind as state is stored under code 88; its sortOrder comes from the
        // returned data, and it is put into the session selection and added to the view as entry
        // 13.
        if (sess.containsUser("2.6.0") && sess.getDialogModel() != null) {
          final PathModel counters = sess.getDialogModel();
          final ListEntry pe = new ListEntry((byte) 12, oid, -1,
            counters.segmentCount, doc.title);
          pe.setState(node.kind);
          final Result dailycounter = sess.replaceRecord(88, pe);
          pe.sortOrder = StringUtils.toInt(dailycounter.data);
          sess.getSelection().putEntry(pe);
          this.viewContext.addEntry(13, pe, 2);
        }
      }
      catch (final ServiceException eg) {
        super.reportError(eg);
      }
    }
  }

  /**
   * Handles two undo shapes itself and passes every other one to undoLast. high is the index
   * findMatchingIndex reports for the record. Each refused or failed step calls undo.die().
   */
  @Override
  public void performUndo(final GroupUndoEdit undo) {

    if (undo != null) {
      // Document-entry undo: groupId below 0, kind 0 or more and flags other than 6.
      if (undo.groupId < 0 && undo.kind >= 0 && undo.flags != 6) {
        this.viewContext.showWaitStatus(null, "");
        final MenuTreeNode root = super.getRootNode();
        final MenuTreeNode n = this.findNode(root, undo.before, undo.after);
        final int oid = undo.oldPosition;
        try {
          final int high = super.findMatchingIndex(oid);
          if (undo.depth > 0) {
            // With depth above 0 only the newest entry is removed, and only when level is at least
            // high and that entry's status is not 1. For example high 3, level 3 and status 2
            // deletes entry 3 and shows entry 2 in the node and panels.
            if (undo.level >= high) {
              final DocumentLink doc = this.processContext.getRange(oid, high);
              if (doc.status != 1) {
                super.beginEdit();
                this.processContext.deleteRange(6, oid);
                final DocumentLink remaining = this.processContext.getRange(oid, high - 1);
                this.updateNodeType(n, remaining.status);
                super.setNodeTitle(n, remaining);
                super.selectNode(n, false);
                this.syncPanels(remaining, true);
                super.endEdit();
                this.viewContext.setStatus(null, "");
                super.refreshForm();
                return;
              }
            }
            this.viewContext.setStatus(null, "");
            super.setMessage(Resources.getStringOrDefault("DlUndoC01", n.toString()));
            undo.die();
          }
          else {
            // With depth 0 or less the whole document is removed only when high is 1 or less; the
            // previous selection is kept unless it was the removed node, in which case its parent
            // is selected.
            if (high <= 1) {
              final MenuTreeNode currentNode = super.getSelectedNode();
              super.beginEdit();
              this.processContext.deleteRange(6, oid);
              super.removeNode(n);
              this.syncPanels(new DocumentLink(oid, "", ""), false);
              if (currentNode != null && !currentNode.equals(n)) {
                super.selectNode(currentNode, false);
              }
              else {
                super.selectNode((MenuTreeNode) n.getParent(), false);
              }
              super.endEdit();
              this.viewContext.setStatus(null, "");
              super.refreshForm();
              return;
            }
            this.viewContext.setStatus(null, "");
            XmlDialogs.showInformation(this.viewContext.getProject(), "DtInfo00",
              Resources.getStringOrDefault("DlRelea12", n.toString()));
            undo.die();
          }
        }
        catch (final ServiceException eg) {
          this.viewContext.setStatus(null, "");
          super.handleError(eg);
          undo.die();
        }
      }
      // restore, store a new version
      else if (undo.level > 0 && undo.groupId >= 0 && undo.kind < 0) {
        this.viewContext.showWaitStatus(null, "");
        final MenuTreeNode root = super.getRootNode();
        final MenuTreeNode n = this.findNode(root, undo.before, undo.other);
        final int oid = undo.oldPosition;
        try {
          final int high = super.findMatchingIndex(oid);
          if (undo.level > high) {
            super.beginEdit();
            this.processContext.setFlag(6, oid, (short) -1);
            n.kind = 8;
            super.setNodeTitle(n, this.processContext.getRange(oid, high + 1));
            super.endEdit();
            this.viewContext.setStatus(null, "");
            super.refreshForm();
          }
          else {
            this.viewContext.setStatus(null, "");
            super.setMessage(Resources.getStringOrDefault("DlUndoC01", n.toString()));
            undo.die();
          }
        }
        catch (final ServiceException eg) {
          this.viewContext.setStatus(null, "");
          super.handleError(eg);
          undo.die();
        }
      }
      else {
        super.undoLast();
      }
    }
  }

  /**
   * A changed DocumentLink updates its node's kind, number label and title; any other record is
   * resolved against this page's form, but only while a mask exists.
   */
  @Override
  public void onNodeChanged(final Persistable p, final int focus) {

    if (p instanceof DocumentLink) {
      final DocumentRecord doc = (DocumentLink) p;
      final MenuTreeNode root = super.getRootNode();
      final MenuTreeNode node = this.findDocumentNode(root, doc.id);
      if (node != null) {
        this.updateNodeType(node, doc.status);
        node.setDisplayLabel(this.documentNumberEmpty ? doc.number : null);
        super.setNodeTitle(node, doc.title, true);
      }
    }
    else if (super.getMask() != null) {
      this.resolve(p, focus, this.form);
    }
  }

  /**
   * IntColumn, AuditTypeRecord and ColorItem records each resync one selection pair, using codes
   * 14, 5 and 4 respectively; other records go to super. A null record or form returns the form
   * unchanged.
   */
  @Override
  public ComponentNode resolve(final Persistable p, final int focus,
      final ComponentNode form) {

    ComponentNode rv = form;
    if (p != null && form != null) {
      // check the specialized navigate-event
      if (p instanceof IntColumn) {
        super.syncLink(p, 14, form.findByKey("_DM304"), form.findByKey("_DM305"), form);
      }
      else if (p instanceof AuditTypeRecord) {
        super.syncLink(p, 5, form.findByKey("_DM302"), form.findByKey("_DM303"), form);
      }
      else if (p instanceof ColorItem) {
        super.syncLink(p, 4, form.findByKey("_DM300"), form.findByKey("_DM301"), form);
      }
      else {
        rv = super.resolve(p, focus, form);
      }
    }
    return rv;
  }

  @Override
  public void onDocumentChanged(final DocumentRecord oldDocument) {}

  /**
   * Loads the mask from its XML resource, adjusts it for the modern or classic layout, removes the
   * components this page does not use and links the default panels.
   */
  @Override
  protected ComponentNode createForm() {

    final ComponentNode form = XmlDialogs.loadFromPath(
      "kern/process/resources/diaDocumentMask.xml");
    final ProcessSettings options = this.viewContext.focusTemplateBar();
    if (options.modernLayout) {
      form.findByKey("DlProce00").setStringValue("DlDocuI00");
      form.setChildAttribute("_DM015", PropertyKey.emptyBorderInsets, "4/0/18/0/0/0/0/0/0/4");
      form.setChildState("DlWorkI00", true);
    }
    else {
      form.setChildAttribute("_DM102", PropertyKey.label, "DlDocuI00");
      form.setChildAttribute("DbOpen00", PropertyKey.background, "FFC800");
      form.setChildAttribute("DbSearc01", PropertyKey.background, "FFC800");
    }
    form.removeChild("DbShow00");
    form.removeChild("DlGroup01");
    form.removeChild("_DM203");
    form.removeChild("_DM012");
    form.removeChild("_DM013");
    form.setChildAttribute("DlProID00", PropertyKey.displayName, "DlPath00");
    form.removeChild("_DM016");
    form.removeChild("_DM017");
    form.removeChild("_DM018");
    form.removeChild("_DM019");
    form.setChildActive("_DM015", true);
    form.setChildAttribute("DlPubli00", PropertyKey.toolTipText, null);
    // establish the connection to the default panels
    super.populateFields(form);
    return form;
  }

  /**
   * Sets the node type that belongs to the document state.
   * @return true if the node type has changed
   */
  private boolean updateNodeType(final MenuTreeNode node, final int state) {
    boolean rv = node != null;
    if (rv) {
      // Status maps to kind: 1 gives 9, 3 gives 8, 4 gives 10 and any other value gives 7; for
      // example status 2 gives kind 7. A null node returns false.
      byte content = 7;
      if (state == 1) {
        content = 9;
      }
      else if (state == 3) {
        content = 8;
      }
      else if (state == 4) {
        content = 10;
      }
      rv = content != node.kind;
      if (rv) {
        node.kind = content;
        final MenuTreeNode selection = super.getSelectedNode();
        // update the visible panels
        if (selection != null && node.equals(selection)) {
          super.refreshForm();
        }
      }
    }
    return rv;
  }

  /**
   * Deletes the newest entry of a document after confirmation. The newest record is reloaded
   * first; if its status moves the node to another kind, the tree was out of date, so an
   * information message is shown and nothing is deleted.
   */
  @Override
  protected void applyNode(final MenuTreeNode node) {
    DocumentRecord doc = null;
    if (node != null) {
      try {
        doc = this.processContext.getRange(node.id, -1);
        if (this.updateNodeType(node, doc.status)) {
          XmlDialogs.showInformation(this.viewContext.getProject(), "DtInfo00", Resources.getString("DlRelea12"));
          doc = null;
        }
      }
      catch (final ServiceException eg) {
        super.reportError(eg);
      }
    }
    if (doc != null) {
      // Kind 8 nodes get the released messages; others are checked with indexOf codes 20 and -1,
      // and a positive code-20 result blocks the deletion with an information message.
      final boolean releasedItem = node.kind == 8;
      this.viewContext.showWaitStatus(null, "");
      try {
        String messageKey;
        if (releasedItem) {
          messageKey = this.processContext.indexOf(6, node.id, 1) <= 0 ?
            "DlDelDo01" : "DlDelDo00";
        }
        else if (this.processContext.indexOf(6, node.id, 20) > 0) {
          XmlDialogs.showInformation(this.viewContext.getProject(), "DtInfo00",
            Resources.getString("DlDelDo02"));
          // A null message key skips the confirmation and ends with only the status cleared.
          messageKey = null;
        }
        else if (this.processContext.indexOf(6, node.id, -1) > 0) {
          messageKey = "DlDelDo03";
        }
        else {
          messageKey = "DlDelDo00";
        }
        if (messageKey != null) {
          this.viewContext.setStatus(null, "");
          final int sel = XmlDialogs.askYesNoCancel(this.viewContext.getProject(),
            releasedItem ? "M2Docum03" : "M2Docum02",
            Resources.getLocalizedString(messageKey, doc.title, String.valueOf(doc.docVersion)), false);
          if (sel == 2) {
            // Before deleting, an open panel for the document is closed and the form reloaded; the
            // position is read before deleteRange changes it.
            final DocumentPanel panel = this.viewContext.getCellAt(6, node.id);
            if (panel != null) {
              this.viewContext.closeFrame(panel, true);
            }
            super.reloadForm(false);
            this.viewContext.showWaitStatus(null, "");
            final int itemPosition = super.findMatchingIndex(node.id);
            this.processContext.deleteRange(6, node.id);
            // update the position entries
            super.moveNode(node, (MenuTreeNode) node.getParent(), null,
              (MenuTreeNode) node.getParent().getParent(), releasedItem ? itemPosition : -99, -99);
            // update the view
            super.beginEdit();
            // When an earlier entry remains (position above 1) the node shows it; otherwise the
            // node is removed and the panels get an empty record with the same id.
            if (itemPosition > 1) {
              final DocumentLink previous = this.processContext.getRange(node.id, itemPosition - 1);
              this.updateNodeType(node, previous.status);
              super.setNodeTitle(node, previous);
              this.syncPanels(previous, true);
            }
            else {
              super.removeNode(node);
              this.syncPanels(new DocumentLink(node.id, "", ""), false);
            }
            super.tryRelease(true, false);
            super.endEdit();
            super.notifyDocument(doc);
          }
        }
        this.viewContext.setStatus(null, "");
      }
      catch (final ServiceException eg) {
        this.viewContext.setStatus(null, "");
        super.handleError(eg);
      }
    }
  }

  /**
   * Sync. the hyperlinks with all panels of the type document
   * @param document the changed document
   */
  private void syncPanels(final DocumentLink document, final boolean ignoreShowZero) {
    // focus is 0 when ignoreShowZero is true and 1 otherwise; entry 11 is always sent, entry 21
    // only when coverInMap is set.
    final int focus = ignoreShowZero ? 0 : 1;
    this.viewContext.addEntry(11, document, focus);
    final ProcessSettings options = this.viewContext.focusTemplateBar();
    if (options.coverInMap) {
      this.viewContext.addEntry(21, document, focus);
    }
  }

  /**
   * Depth-first search in child order that returns the first match; the node passed in is never
   * tested itself, and null returns null.
   */
  private MenuTreeNode findDocumentNode(final MenuTreeNode node, final int refid) {
    MenuTreeNode result = null;
    if (node != null) {
      for (int lp = 0; lp < node.getChildCount(); lp++) {
        final MenuTreeNode item = (MenuTreeNode) node.getChildAt(lp);
        // root and group nodes are only searched, not matched
        if (item.kind != 0 && item.kind != 6 && refid == item.id) {
          result = item;
        }
        else {
          result = this.findDocumentNode(item, refid);
        }
        if (result != null) {
          return result;
        }
      }
    }
    return result;
  }

  @Override
  protected int getInsertIndex(final MenuTreeNode node, final byte typeDocument) {
    int result = -1;
    // Counts leading children of the same kind and stops at the first other kind; for example
    // children of kinds 6, 6, 7, 6 give 2. Types other than 6, null or childless nodes give -1.
    if (node != null && node.getChildCount() > 0 && typeDocument == 6) {
      // count the leading children of the same type
      result = 0;
      for (int lp = 0; lp < node.getChildCount() &&
        ((MenuTreeNode) node.getChildAt(lp)).kind == typeDocument; lp++) {
        result++;
      }
    }
    return result;
  }

  @Override
  protected int getStoreTable(final byte nodeType) {
    // Document kinds use 6; any other kind, such as a group, uses 71.
    if (DocumentView.isDocumentNode(nodeType)) {
      return 6;
    }
    return 71;
  }

  @Override
  protected String getDeleteMessage(final MenuTreeNode node) {
    if (node == null) {
      return "";
    }
    return Resources.getStringOrDefault("DlDelGr00", node.toString());
  }

  @Override
  protected int getLockTable(final byte nodeType) {
    // Document kinds use 6; any other kind uses 75.
    if (DocumentView.isDocumentNode(nodeType)) {
      return 6;
    }
    return 75;
  }

  @Override
  protected String buildTitle(final boolean isNew, final DocumentRecord document) {
    // New documents use key _DM200, saved ones with a non-blank path use DbOpen00, and all others
    // get null.
    if (isNew) {
      return "_DM200";
    }
    if (document instanceof DocumentLink && !StringUtils.isBlank(((DocumentLink) document).path)) {
      return "DbOpen00";
    }
    return null;
  }

  @Override
  protected byte getGroupType() {
    return 6;
  }

  @Override
  protected int getTreeTable() {
    return 68;
  }

  @Override
  protected String getMenuPath() {
    return "kern/process/resources/menus/mnuDocument.xml";
  }

  @Override
  protected int createGroup(final byte type, final String title, final String comment,
      final TranslationSet titles, final TranslationSet comments, final int position) throws ServiceException {
    // The group record is built with id -1 under this page's tree key.
    final ColoredRecord group = new ColoredRecord(-1, super.getTreeKey(), title, comment, false, false,
      position);
    group.shortTextBinaryData = titles;
    group.longTextBinaryData = comments;
    // Only kind 6 groups are stored here, on code 71, returning the id parsed from the result;
    // other types go to super with the same arguments.
    if (type == 6) {
      return StringUtils.toInt(this.processContext.replaceRecord(71, group).data);
    }
    return super.createGroup(type, title, comment, titles, comments, position);
  }


  protected boolean isDeletableLeaf(final MenuTreeNode node) {
    // Only leaves of kinds 7, 8 or 6 count as deletable; a null or non-leaf node does not.
    if (node != null && node.isLeaf()) {
      return node.kind == 7 || node.kind == 8 || node.kind == 6;
    }
    return false;
  }

  @Override
  protected boolean canModify(final byte nodeType, final boolean documentsOnly) {
    // Kinds 7, 9 and 8 are always modifiable; kinds 10 and 6 only when documentsOnly is false.
    return nodeType == 7 || nodeType == 9 || nodeType == 8 ||
      (!documentsOnly && (nodeType == 10 || nodeType == 6));
  }


  @Override
  protected boolean canRelease(final MenuTreeNode node) {
    return this.isInvalidNode(node);
  }

  protected boolean isInvalidNode(final MenuTreeNode node) {
    // A null node is invalid. A document node is invalid when the server search returns no data or
    // fails; a group depends on isNodeBusy; any other kind, such as the root, is valid.
    boolean result = node == null;
    if (!result) {
      if (DocumentView.isDocumentNode(node.kind)) {
        try {
          result = this.processContext.search(node.id, -1, false, null).data == null;
        }
        catch (final ServiceException eg) {
          super.reportError(eg);
          result = true;
        }
      }
      else if (node.kind == 6) {
        result = super.isNodeBusy(node);
      }
    }
    return result;
  }

  @Override
  protected boolean canDrop(final byte targetType, final byte nodeType) {
    boolean result;
    // Only groups and document nodes may be dragged, and only onto a group (kind 6) or the root
    // (kind 0).
    if (nodeType != 6 && !DocumentView.isDocumentNode(nodeType)) {
      result = false;
    }
    else {
      result = targetType == 6 || targetType == 0;
    }
    return result;
  }

  @Override
  protected boolean isTreeLinked() {
    return this.documentNumberEmpty;
  }

  @Override
  protected Result loadTree(final LockRequest lock) throws ServiceException {
    // The tree is loaded with the write bit and documentNumberEmpty as flags; TreeNode4 data is
    // converted to menu nodes and any other data is returned as is.
    final Result result = this.processContext.execute(68, 0, lock, (this.getViewFlags() & 2) != 0,
      this.documentNumberEmpty, false, false);
    final Object data = result.data;
    if (data instanceof TreeNode4) {
      result.data = new KeyFigureDialog().buildNode(null, (TreeNode4) data);
    }
    return result;
  }

  @Override
  protected boolean updateMenuState(final ComponentRegistry registry) {
    // A null registry changes nothing and returns false.
    boolean result = registry != null;
    if (result) {
      final MenuTreeNode activeItem = super.getSelectedNode();
      final Session2 context = this.processContext;
      final byte activeType = activeItem == null ? -1 : activeItem.kind;
      // security
      final boolean isWriteable = (this.getViewFlags() & 2) != 0;
      final boolean isDocument = DocumentView.isDocumentNode(activeType);
      final boolean isGroup = (activeType == 6);
      final boolean isRoot = activeType == 0;
      final boolean isUndoable = registry.isShown("M2Undo00");

      // edit tasks for the group and document itself
      final boolean contextTask1 = isWriteable && (isRoot || isGroup);
      registry.setEnabledAndVisible("M2DocGr00", contextTask1);
      registry.setEnabledAndVisible("M2DocGr01", isGroup);
      // Group deletion is visible for writers on a group but enabled only when that group is a
      // deletable leaf.
      registry.setEnabledVisible("M2DocGr02", isWriteable && isGroup && this.isDeletableLeaf(activeItem),
        isWriteable && isGroup);
      final boolean contextTask2 = contextTask1 || isGroup;

      // separators are only shown between visible sections
      final boolean instructionsEnabled = isUndoable && contextTask2;
      registry.setEnabledAndVisible("_D000", instructionsEnabled);
      // Each curDivState value records whether something visible lies above the next separator, so
      // a separator appears only between two visible sections. For example, with undo shown and a
      // group selected without the write bit, _D000 is shown and curDivState is true.
      final boolean curDivState =
        (instructionsEnabled ? contextTask2 : isUndoable || contextTask2);
      // new document
      registry.setEnabledAndVisible("M2Docum00", contextTask1);
      registry.setEnabledAndVisible("M2Docum01", isDocument);
      registry.setEnabledAndVisible("M2Docum02", isWriteable && activeType == 7);
      registry.setEnabledAndVisible("M2Docum03", isWriteable && activeType == 8);

      final boolean editDivisions = contextTask1 || isDocument;
      final boolean separator1 = curDivState && editDivisions;
      registry.setEnabledAndVisible("_D001", separator1);
      final boolean curDivState2 =
        (separator1 ? editDivisions : curDivState || editDivisions);

      final boolean commonActions = super.applyMenuState(registry);
      final boolean separator2 = curDivState2 && commonActions;
      registry.setEnabledAndVisible("_D002", separator2);
      final boolean curDivState3 =
        (separator2 ? commonActions : curDivState2 || commonActions);

      registry.setEnabledAndVisible("M2Searc00", true);
      registry.setEnabledAndVisible("M2Used01", isDocument);
      registry.setEnabledAndVisible("M3Where00", isDocument);
      // The M3Where and history entries also need a positive status code, and some also need a
      // right from hasRight.
      registry.setEnabledAndVisible("M3Where01", isDocument && context.hasRight(4) &&
        context.getStatusCode(13) > 0);
      registry.setEnabledAndVisible("M3Where03", isDocument);
      registry.setEnabledAndVisible("M3Where06", isDocument && context.getStatusCode(3) > 0);
      registry.setEnabledAndVisible("M3Where08", isDocument && context.hasRight(2) &&
        context.getStatusCode(4) > 0);
      registry.setEnabledAndVisible("M3Where11", isDocument && context.getStatusCode(1) > 0);
      registry.setEnabledAndVisible("M3Where02", context.containsUser(
          "2.6.2") && isDocument && context.getStatusCode(0) > 0);
      registry.setEnabledAndVisible("M2MaHis00", isDocument && context.confirm(false, false) &&
        context.getStatusCode(15) > 0);
      registry.setEnabledAndVisible("M2Favor00", isDocument && context.containsUser("2.6.0"));

      registry.setEnabledAndVisible("_D003", curDivState3);
      registry.setEnabledAndVisible("_D004", true);
    }
    return result;
  }

  // searches the node equal to target; when groupOrParent is given its parent must match too
  private MenuTreeNode findNode(final MenuTreeNode root, final MenuTreeNode target,
      final MenuTreeNode groupOrParent) {
    MenuTreeNode result = null;
    // The root itself matches when it equals target and, if groupOrParent is given, its parent
    // equals groupOrParent; otherwise the children are searched depth-first and the first match
    // wins.
    if (groupOrParent == null && root.equals(target)) {
      result = root;
    }
    else if (groupOrParent != null && root.equals(target) &&
        root.getParent().equals(groupOrParent)) {
      result = root;
    }
    if (result == null) {
      for (int lp = 0; lp < root.getChildCount(); lp++) {
        result = findNode((MenuTreeNode) root.getChildAt(lp), target, groupOrParent);
        if (result != null) {
          break;
        }
      }
    }
    return result;
  }

  /**
   * The document kinds 7, 9, 8 and 10 that updateNodeType assigns.
   */
  private static boolean isDocumentNode(final byte nodeType) {
    return nodeType == 7 ||
      nodeType == 9 ||
      nodeType == 8 ||
      nodeType == 10;
  }

  private void showCurrentDocument(final boolean writeable, final boolean farFocus,
      final boolean keepFocus) {
    // Opens the newest version (-1) of the selected document node; other kinds are logged and a
    // null selection does nothing.
    final MenuTreeNode node = super.getSelectedNode();
    if (node != null) {
      if (DocumentView.isDocumentNode(node.kind)) {
        this.openItem(node.id, -1, writeable, farFocus, node, keepFocus);
        return;
      }
      Logger2.getInstance().logMessage("not a valid document-node to show a document", 4);
    }
  }
}
