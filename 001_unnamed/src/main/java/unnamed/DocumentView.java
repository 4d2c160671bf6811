package unnamed;

import java.text.ParseException;

/**
 * @docdesc The document-component to show hyperlinks in a tree.
 */
public final class DocumentView extends DocumentEditPage {

  // true when the document number is shown beside the title of a tree node
  private boolean documentNumberEmpty;

  public DocumentView(final FieldEditor owner, final AppContext context) {
    // The third argument uses the same bit test (value 2 in rights area 2) that getAccessRights()
    // & 2 applies for write access throughout.
    super(owner, context, (context.getSession().getRights(2) & 2) != 0);
    final String setting = Config.get("documentnumber");
    // A missing setting counts as enabled, so the number is shown unless the setting exists and is
    // not true.
    this.documentNumberEmpty = setting == null || StringUtils.toBoolean(setting);
  }

  private void logUsage(final int t, final TableSpec kind) {
    final TreeNode2 node = super.getSelectedNode();
    if (node != null && DocumentView.isDocumentNode(node.nodeType)) {
      this.context.startBusy(null, "");
      try {
        this.context.logUsageEntry("KrUsage02", this.session.findUsages(6, node.oid, t),
          null, kind, true, node.toString());
      }
      catch (final ServiceException eg) {
        this.context.stopBusy(null, "");
        super.reportError(eg);
      }
    }
  }

  @Override
  protected void applyDocument (final ComponentNode form, final DocumentRecord d,
                                final boolean allowWizzard, final boolean createOrReRelease,
                                final boolean allowCopy, final boolean canChange)
                        throws ServiceException {

    if (form != null && d instanceof DocumentLink) {
      final DocumentLink link = (DocumentLink) d;
      final Session2 session = this.session;
      // button open
      final boolean hasPath = !StringUtils.isBlank(link.path);
      // The open button needs a non-empty path.
      form.setEnabled("DbOpen00", hasPath);
      final ProcessCounters counters = session.getDialogModel();
      MaskForms.fillSelection(session, 4,
        true, link.getReference(), form.findByKey("_DM300"),
        form.findByKey("_DM301"),
        canChange && allowCopy, null,
        counters == null ? null : counters.getDefaultSelection(false));
      MaskForms.fillSelection(session, 5,
        false, link.getType(),
        form.findByKey("_DM302"), form.findByKey("_DM303"),
        canChange && allowCopy, "DlDocuT01", null);
      MaskForms.fillSelection(session, 14,
        true, link.getCategory(),
        form.findByKey("_DM304"),
        form.findByKey("_DM305"), allowCopy, null, null);
      // -- title board -----------------------------------------------------------
      final ComponentNode titleBox = form.findByKey("_DM214");
      if (titleBox != null) {
        // title
        titleBox.setEnabled(allowCopy || link.editable);
        titleBox.setStringValue(link.path);
        // board
        SelectionUpdater.applySelection(form.findByKey("_DM611"), link.descriptionTexts, link.path, link.attachment,
          session);
      }
      final ComponentNode vt = form.findByKey("DbSearc01");
      if (vt != null) {
        vt.setEditable(allowCopy || link.editable);
        vt.setActionSource(this.context.getActionSource());
      }
      form.setChildActive("_DM221", allowCopy);
      form.setChildActive("_DM226", allowCopy);
      form.setAttribute(PropertyKey.title, "DtDocCo00");
      form.put(ContextKeys.nodeTimer, this.lock);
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
  public static DocumentLink createDocument(final TreeNode2 selectedNode, final ActivityDocument sourceDocument,
      final ComponentNode form, final LockRequest lock,
      final DocumentView parent, final AppContext context) {

    DocumentLink result = null;
    final Session2 session = context.getSession();
    String waitManyLocksDocument = null;
    // Type 0 is the root; no lock text is built for it, so documents can always be started there.
    if (selectedNode != null && selectedNode.nodeType != 0) {
      try {
        // A non-null text blocks creation and is shown as a warning at the end. If building it
        // fails, the text stays null, so creation still goes ahead after the error dialog.
        waitManyLocksDocument = session.buildText(75, selectedNode.oid, selectedNode.toString(), lock);
      }
      catch (final ServiceException eg) {
        XmlDialogs.showError(form, "DtError08", StringUtils.joinWithBr(eg.messages));
      }
    }
    // A null node creates nothing and shows no message.
    if (selectedNode != null && waitManyLocksDocument == null) {
      if (sourceDocument == null) {
        result = new DocumentLink(-1, "", session.getVersion());
      }
      else {
        result = new DocumentLink(-1, sourceDocument.title, session.getVersion());
        result.path = sourceDocument.path;
        try {
          // The reference is copied only while its stored name still matches the current name for
          // that id.
          if (StringUtils.isSameOrEmpty(sourceDocument.referenceName,
              StringUtils.toTrimmedString(session.lookupName(sourceDocument.referenceId)))) {
            result.referenceId = sourceDocument.referenceId;
            result.referenceName = sourceDocument.referenceName;
          }
          final ItemList types = session.getItem(5, false);
          final Persistable type = types == null ? null : (Persistable) types.find(sourceDocument.typeId, 0);
          // The type object is taken only when both id and name still match; otherwise just the
          // name is kept.
          if (type != null && StringUtils.isSameOrEmpty(sourceDocument.typeName, type.toString())) {
            result.setType(type);
          }
          else {
            result.typeName = sourceDocument.typeName;
          }
          // prefer a category with the same name and id, else take the one with the same id
          final ItemList categories = session.getItem(14, false);
          // A missing category list gives zero items, so both loops are skipped.
          final int s = categories == null ? 0 : categories.size();
          boolean found = false;
          for (int lp = 0; lp < s; lp++) {
            final Persistable p = categories.items[lp];
            found = StringUtils.isSameOrEmpty(sourceDocument.categoryName, p.toString()) &&
              ((IntColumn) p).id == sourceDocument.categoryId;
            if (found) {
              result.setCategory(p);
              break;
            }
          }
          // Fallback to an id-only match, used when no category matches by both name and id.
          if (!found) {
            for (int lp = 0; lp < s; lp++) {
              final Persistable p = categories.items[lp];
              if (((IntColumn) p).id == sourceDocument.categoryId) {
                result.setCategory(p);
                break;
              }
            }
          }
        }
        catch (final ServiceException eg) {
          XmlDialogs.showError(form, "DtError09", StringUtils.joinWithBr(eg.messages));
        }
      }
      // These run after the copy branch, so every new document, copied or not, starts as version 1
      // in state 2 within the selected group.
      result.creator = session.getUserName();
      result.referenceId = -1;
      result.typeId = -1;
      result.groupId = selectedNode.oid;
      result.version = 1;
      result.state = 2;
      result.stateName = session.formatName("State02");
      result.categoryId = 1;
      // translation lists
      final TranslationSet connection = session.getConnection();
      if (connection != null) {
        // The title list is the session's own instance; the other four lists get copies.
        result.titleTexts = connection;
        result.commentTexts = connection.copy();
        result.noteTexts = connection.copy();
        result.remarkTexts = connection.copy();
        result.descriptionTexts = connection.copy();
      }
      try {
        if (parent == null) {
          final DocumentView view = new DocumentView(null, context);
          final ComponentNode wizzard = view.createEditor(result, true, true, true, null, true);
          wizzard.setStringValue("M2Docum00");
          // Only result 1 accepts the dialog. Any other result, or a parse error, ends at result =
          // null.
          if (wizzard.handleEvent(form, null) == 1) {
            try {
              // Returns the document read back from the dialog, not the object built above.
              return (DocumentLink) view.readDocument(wizzard, true);
            }
            catch (final ParseException ev) {
              XmlDialogs.showError(form, "DtError05", ev.getMessage());
            }
          }
          result = null;
        }
        else {
          // With a parent view, the unsaved document is shown for editing and returned.
          parent.showDocument(result, true, true, true, true, null, false);
        }
      }
      catch (final ServiceException eg) {
        XmlDialogs.showError(form, "DtError09", StringUtils.joinWithBr(eg.messages));
        result = null;
      }
    }
    else if (waitManyLocksDocument != null) {
      XmlDialogs.showWarning(form, "DtInfo00",
        Resources.getStringOrDefault("DlLockN00", waitManyLocksDocument));
    }
    return result;
  }

  @Override
  public boolean handleAction(final String actionItem) {

    boolean result = true;
    if ("M2DocGr00".equals(actionItem)) {
      super.createGroupNode(actionItem, (byte) 6);
    }
    else if ("M2DocGr01".equals(actionItem)) {
      this.updateDocumentGroup((this.getAccessRights() & 2) != 0, false);
    }
    else if ("M2DocGr02".equals(actionItem)) {
      super.refreshSelection();
    }
    else if ("M2Docum00".equals(actionItem)) {
      final TreeNode2 selectedNode = super.getSelectedNode();
      if ((this.getAccessRights() & 2) == 0) {
        Logger2.getInstance().log("wants to add a document, but don't have the right for", 4);
      }
      else if (selectedNode == null || (selectedNode.nodeType != 0 &&
        selectedNode.nodeType != 6)) {
        Logger2.getInstance().log("not a valid node to create a document-cover", 4);
      }
      else if (!this.isInvalidNode(selectedNode)) {
        DocumentView.createDocument(selectedNode, null, this.context.getMainWindow(), this.lock, this,
          this.context);
        this.focus.lastFocusObject = this.tree;
      }
    }
    else if ("M2Docum01".equals(actionItem)) {
      final boolean isAutoEditModeAllowed = (this.getAccessRights() & 2) != 0;
      this.showCurrentDocument(isAutoEditModeAllowed, false, false);
      if (isAutoEditModeAllowed) {
        this.focus.lastFocusObject = this.tree;
      }
    }
    else if ("M2Docum02".equals(actionItem)) {
      final TreeNode2 treeRoot = super.getSelectedNode();
      // M2Docum02 deletes only type 7 and M2Docum03 only type 8, the same types updateMenuState
      // enables them for. A null selection reaches deleteDocument, which then does nothing.
      if (treeRoot == null || treeRoot.nodeType == 7) {
        this.deleteDocument(treeRoot);
      }
      else {
        Logger2.getInstance().log("Invalid node to delete a document: " + treeRoot.nodeType, 4);
      }
    }
    else if ("M2Docum03".equals(actionItem)) {
      final TreeNode2 treeRoot = super.getSelectedNode();
      if (treeRoot == null || treeRoot.nodeType == 8) {
        this.deleteDocument(treeRoot);
      }
      else {
        Logger2.getInstance().log("Invalid node to delete a document: " + treeRoot.nodeType, 4);
      }
    }
    else if ("M3Where00".equals(actionItem)) {
      this.logUsage(38, TableSpec.ACTIVITIES);
    }
    else if ("M3Where01".equals(actionItem)) {
      this.logUsage(20, TableSpec.KEY_FIGURES);
    }
    else if ("M3Where03".equals(actionItem)) {
      this.logUsage(65, TableSpec.REFERENCES);
    }
    else if ("M3Where06".equals(actionItem)) {
      this.logUsage(0, TableSpec.PROPERTIES);
    }
    else if ("M3Where08".equals(actionItem)) {
      this.logUsage(39, TableSpec.PROJECTS);
    }
    else if ("M3Where11".equals(actionItem)) {
      this.logUsage(10, TableSpec.COMPONENTS);
    }
    else if ("M3Where02".equals(actionItem)) {
      this.logUsage(13, TableSpec.DOMAINS);
    }
    else {
      // Unknown actions go to the base class, whose result is returned.
      result = super.handleAction(actionItem);
    }
    return result;
  }

  @Override
  public String getViewId () {
    return "M2View12";
  }

  @Override
  public String getTypeName() {
    return "DocumentManager";
  }

  @Override
  public byte getAccessRights() {
    return this.session.getRights(2);
  }

  @Override
  public byte[] getDocumentNodeTypes() {
    return new byte[] { 7, 9, 8, 10 };
  }

  @Override
  public boolean acceptsKind(final TableSpec kind) {
    return TableSpec.DOCUMENTS.equals(kind);
  }

  @Override
  public boolean isCompactMode() {
    return true;
  }

  @Override
  public boolean isDocumentType(final byte treeNodeType) {
    return DocumentView.isDocumentNode(treeNodeType);
  }

  @Override
  public void updateDocumentGroup(final boolean isCures, final boolean setCompact) {
    final TreeNode2 groupNode = super.getSelectedNode();
    if (groupNode != null && !super.isEditing()) {
      if (groupNode.nodeType == 7 || groupNode.nodeType == 9 ||
        groupNode.nodeType == 8 || groupNode.nodeType == 10) {
        this.showCurrentDocument(isCures, setCompact, false);
      }
      else if (groupNode.nodeType == 6 && !setCompact) {
        super.editGroup(isCures, isCures ? "DtDocGr00" : "DtDocGr01", 71);
      }
    }
  }

  @Override
  public boolean canOpenDocument(final DocumentRecord document, final LockRequest lock,
      final DocumentActionListener listener) {
    boolean result = false;
    if (document instanceof DocumentLink) {
      final DocumentLink d = (DocumentLink) document;
      DocumentLink newDocument = d;
      // if the document is some deleted or not released -> mark as undeleted or released
      if (d.typeDeleted) {
        // Only answer 2 continues; any other answer, or a failing call, leaves newDocument null
        // and the document unopened.
        if (XmlDialogs.askYesNoCancel(this.context.getMainWindow(), "DtUnDel00",
          Resources.getString("DlUnDel01"), false) == 2) {
          try {
            this.session.setFlag(5, newDocument.typeId, (short) -1);
            // The local flag is cleared as well so it matches the stored one.
            newDocument.typeDeleted = false;
          }
          catch (final ServiceException eg) {
            XmlDialogs.showError(this.context.getMainWindow(), "DtError08",
              StringUtils.joinWithBr(eg.messages));
            newDocument = null;
          }
        }
        else {
          newDocument = null;
        }
      }
      if (newDocument != null && newDocument.categoryDeleted) {
        if (XmlDialogs.askYesNoCancel(this.context.getMainWindow(), "DtUnDel02",
          Resources.getString("DlUnDel02"), false) == 2) {
          try {
            this.session.setFlag(14, newDocument.categoryId,
              (short) -1);
            newDocument.categoryDeleted = false;
          }
          catch (final ServiceException eg) {
            XmlDialogs.showError(this.context.getMainWindow(), "DtError08",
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
          result = XmlDialogs.askYesNoCancel(this.context.getMainWindow(),
            "DbRelea00",
            Resources.getString("DlDocRe01"), false) == 2;
        }
        else if (StringUtils.isAbsolutePath(url)) {
          // File paths below the session's base path open without asking; other file paths need
          // confirmation.
          if (url.startsWith(this.session.getDescription2())) {
            result = true;
          }
          else {
            result = XmlDialogs.askYesNoCancel(this.context.getMainWindow(),
              "DbRelea00",
              Resources.getString("DlDocRo00"), false) == 2;
          }
        }
        else {
          // Links that are not file paths open without asking.
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  public DocumentRecord readDocument(final ComponentNode form, final boolean validate)
      throws ParseException {

    final DocumentRecord result = super.readDocument(form, validate);
    if (form != null && result instanceof DocumentLink) {
      final DocumentLink link = (DocumentLink) result;
      final Persistable reference = MaskForms.getSelectedItem(form.findByKey("_DM300"));
      // The reference is only overwritten when one is selected, while type and category are set
      // even from an empty selection.
      if (reference != null) {
        link.referenceId = reference.getId();
        link.referenceName = reference.toString();
      }
      // type
      link.setType(MaskForms.getSelectedItem(form.findByKey("_DM302")));
      // board
      link.path = SelectionUpdater.renameEntry(form.findByKey("_DM611"),
        link.descriptionTexts, StringUtils.toStringOrEmpty(form.getValue("_DM214")));
      // category
      link.setCategory(MaskForms.getSelectedItem(form.findByKey("_DM304")));
    }
    return result;
  }

  @Override
  public void saveDocument(final ComponentNode form) {
    DocumentLink document;
    if (form == null) {
      Logger2.getInstance().log("no documentmask available", 4);
      document = null;
    }
    else {
      try {
        document = (DocumentLink) this.readDocument(form, true);
      }
      catch (final ParseException ev) {
        this.context.stopBusy(null, "");
        super.showMessage("DtError05", ev.getMessage());
        document = null;
      }
    }
    boolean failed = document == null;
    if (!failed) {
      if (StringUtils.isBlank(document.title)) {
        super.showMessage("DtError05", Resources.getString("DlTreeE00"));
        form.findByKey("_DM200").hide();
        failed = true;
      }
      else if (FormValidator.validate(form, this.context, true) == null) {
        failed = true;
      }
      else {
        // This replaces the path readDocument built from the board with the raw title-box value.
        document.path = StringUtils.toStringOrEmpty(form.getValue("_DM214"));
      }
    }
    if (!failed) {
      this.context.startBusy(null, "");
      super.beginUpdate();
      this.lastSelection = null;
      // A previousVersion of -1 marks a document never stored before.
      final boolean isNew = document.previousVersion == -1;
      // true when a new tree node has to be created for the document
      boolean addNode = isNew;
      try {
        if (addNode) {
          final int oldOid = document.oid;
          // replaceRecord returns the new oid; a negative value means the record was rejected.
          final int newOid = StringUtils.toInt(this.session.replaceRecord(6, document).getResult());
          if (newOid < 0) {
            this.context.stopBusy(null, "");
            XmlDialogs.showError(this.context.getMainWindow(), "DtError08",
              Resources.getString("X6ErrID00"));
            failed = true;
          }
          else {
            document.oid = newOid;
            DocumentEditPage.setFormModified(form, false);
            // If the same oid comes back, no new node is added. The existing node is switched to
            // type 8, the type used for state 3.
            addNode = newOid != oldOid;
            final TreeNode2 existing = addNode ? null :
              this.findDocumentNode(super.getRoot(), document.oid);
            if (existing != null) {
              existing.nodeType = 8;
              super.refreshPanels();
              this.syncPanels(document, true);
            }
            super.updateFormDocument(form, document);
            this.context.stopBusy(null, "");
          }
        }
        else {
          document.modifier = this.session.getCurrentUser();
          super.insertDocument(document);
          this.syncPanels(document, true);
          this.context.stopBusy(null, "");
        }
      }
      catch (final ServiceException eg) {
        this.context.stopBusy(null, "");
        super.handleError(eg);
        failed = true;
      }
      if (!failed) {
        DocumentEditPage.setFormModified(form, false);
        // The flag stays set while the tree is changed and is cleared before the document is shown
        // again.
        this.updating = true;
        TreeNode2 node = null;
        TreeNode2 parentNode = null;
        if (addNode) {
          // The parent may be a group (6) or the root (0).
          parentNode = super.getRoot().find(document.groupId, new byte[] { 6, 0 });
          if (parentNode == null) {
            super.showMessage("DtError00", Resources.getString("DlFound02"));
          }
          else {
            node = super.addNode(parentNode, document.title,
              this.documentNumberEmpty ? document.number : null, document.oid, (byte) 7);
          }
        }
        else {
          node = this.findDocumentNode(super.getRoot(), document.oid);
          if (node == null) {
            super.showMessage("DtError00", Resources.getString("DlFound03"));
          }
          else {
            super.setNodeDocument(node, document);
            parentNode = (TreeNode2) node.getParent();
            // Reached when the document is new but kept its oid, so positions are set from its
            // version and state.
            if (isNew) {
              super.updatePositions(node, null, parentNode, null, document.version, document.state);
            }
          }
        }
        // endUpdate runs before expand and select so both act on the finished tree.
        super.endUpdate();
        if (node != null) {
          super.expandNode(parentNode);
          super.selectNode(node, false);
        }
        this.updating = false;
        this.showCurrentDocument(true, false, true);
        if (document.categoryDeleted) {
          XmlDialogs.showWarning(this.context.getMainWindow(), "DtInfo00",
            Resources.getString("DlSystD00"));
        }
      }
    }
  }

  @Override
  public void openItem(final int oid, final int version, final boolean writeable,
      final boolean farFocus, final TreeNode2 viewNode, final boolean keepFocus) {

    if (writeable && (this.getAccessRights() & 2) == 0) {
      Logger2.getInstance().log("wants to change a document, but don't have the right for", 4);
      return;
    }
    final TreeNode2 node = viewNode == null ?
      super.getRoot().find(oid, this.getDocumentNodeTypes()) : viewNode;
    if (node != null) {
      final Session2 sess = this.session;
      boolean showWarning = false;
      LockRequest lock = null;
      try {
        DocumentLink doc;
        if (writeable) {
          lock = super.createLock(true);
          super.refreshView(true, false);
          // In this mode the search runs without the lock, and the document is added to the lock
          // afterwards under its title. Otherwise the lock is passed straight to the search.
          final boolean isContMode = this.context.findRecord(6, oid);
          final Result documentData = sess.search(oid, version, false, isContMode ? null : lock);
          doc = (DocumentLink) documentData.data;
          if (isContMode) {
            lock.acquire(6, oid, doc.title);
          }
          this.updateNodeType(node, doc.state);
          // When another owner holds the lock, the document opens read-only even though write
          // access was requested.
          showWarning = documentData.user != null;
          if (showWarning) {
            XmlDialogs.showWarning(this.context.getMainWindow(), "DtInfo00",
              Resources.getStringOrDefault("DlLockD00", documentData.user));
          }
        }
        else {
          // The version argument is 0 only when the user has neither write access nor any rights
          // in area 21; otherwise it is -1.
          doc = sess.getRange(oid,
            (this.getAccessRights() & 2) == 0 && sess.getStatusCode(21) == 0 ? 0 : -1);
          this.updateNodeType(node, doc.state);
        }
        super.showDocument(doc, writeable && !showWarning, doc.state == 2 ||
          doc.state == 3, false, writeable, lock, farFocus);
        // Auto-open applies only to users without write access, only when focus is not kept, and
        // only when the display option is on.
        if (!keepFocus && (this.getAccessRights() & 2) == 0 &&
            this.context.getDisplayOptions().autoOpen) {
          this.context.startBusy(null, "");
          final String doclink = DocumentLink.buildUrl(sess.getDescription2(),
            doc.linkType, doc.path);
          // Link type 1 only needs a non-empty URL; every other type must pass isValidLink.
          if (doc.linkType == 1) {
            if (!StringUtils.isBlank(doclink)) {
              this.context.openPath(doclink);
            }
          }
          else {
            if (StringUtils.fileExists(doclink)) {
              this.context.openPath(doclink);
            }
          }
          this.context.stopBusy(null, "");
        }
        // The usage counter is recorded only when the session reports "2.6.0".
        if (sess.containsUser("2.6.0")) {
          final ProcessCounters counters = sess.getDialogModel();
          final ListEntry pe = new ListEntry((byte) 12, oid, -1,
            counters.userId, doc.title);
          pe.setNodeType(node.nodeType);
          final Result dailycounter = sess.replaceRecord(88, pe);
          pe.counter = StringUtils.toInt(dailycounter.data);
          sess.getSelection().add(pe);
          this.context.addEntry(13, pe, 2);
        }
      }
      catch (final ServiceException eg) {
        super.reportError(eg);
      }
    }
  }

  @Override
  public void undoRedo(final GroupUndoEdit undo) {

    if (undo != null) {
      if (undo.oldIndex < 0 && undo.newIndex >= 0 && undo.nodeType != 6) {
        this.context.startBusy(null, "");
        final TreeNode2 root = super.getRoot();
        final TreeNode2 n = this.findNode(root, undo.node, undo.oldParent);
        final int oid = undo.oid;
        try {
          // The undo paths below compare the version stored in the undo entry with this index and
          // refuse to act when the stored versions have moved on.
          final int high = super.findMatchingIndex(oid);
          // An undone insertion with binary content removes only the newest version. That happens
          // only while the undo version is at least the current index and the newest version is
          // not in state 1. With high 3, version 3 is deleted and version 2 is shown in its place.
          if (undo.binaryCount > 0) {
            if (undo.version >= high) {
              final DocumentLink doc = this.session.getRange(oid, high);
              if (doc.state != 1) {
                super.beginUpdate();
                this.session.deleteRange(6, oid);
                final DocumentLink remaining = this.session.getRange(oid, high - 1);
                this.updateNodeType(n, remaining.state);
                super.setNodeDocument(n, remaining);
                super.revealNode(n, false);
                this.syncPanels(remaining, true);
                super.endUpdate();
                this.context.stopBusy(null, "");
                super.refreshPanels();
                return;
              }
            }
            this.context.stopBusy(null, "");
            super.showWarning(Resources.getStringOrDefault("DlUndoC01", n.toString()));
            // The entry is killed on every path that cannot apply, so it cannot be replayed later.
            undo.die();
          }
          else {
            // With no more than one version left, the whole document and its tree node go.
            if (high <= 1) {
              final TreeNode2 currentNode = super.getSelectedNode();
              super.beginUpdate();
              this.session.deleteRange(6, oid);
              super.removeNode(n);
              this.syncPanels(new DocumentLink(oid, "", ""), false);
              // Selection stays where it was if another node is selected; only a removed selected
              // node hands the selection to its parent.
              if (currentNode != null && !currentNode.equals(n)) {
                super.revealNode((TreeNode2) n.getParent(), false);
              }
              else {
                super.selectNode((TreeNode2) n.getParent(), false);
              }
              super.endUpdate();
              this.context.stopBusy(null, "");
              super.refreshPanels();
              return;
            }
            this.context.stopBusy(null, "");
            XmlDialogs.showInformation(this.context.getMainWindow(), "DtInfo00",
              Resources.getStringOrDefault("DlRelea12", n.toString()));
            undo.die();
          }
        }
        catch (final ServiceException eg) {
          this.context.stopBusy(null, "");
          super.handleError(eg);
          undo.die();
        }
      }
      // restore, store a new version
      else if (undo.version > 0 && undo.oldIndex >= 0 && undo.newIndex < 0) {
        this.context.startBusy(null, "");
        final TreeNode2 root = super.getRoot();
        final TreeNode2 n = this.findNode(root, undo.node, undo.newParent);
        final int oid = undo.oid;
        try {
          final int high = super.findMatchingIndex(oid);
          if (undo.version > high) {
            super.beginUpdate();
            this.session.setFlag(6, oid, (short) -1);
            n.nodeType = 8;
            super.setNodeDocument(n, this.session.getRange(oid, high + 1));
            super.endUpdate();
            this.context.stopBusy(null, "");
            super.refreshPanels();
          }
          else {
            this.context.stopBusy(null, "");
            super.showWarning(Resources.getStringOrDefault("DlUndoC01", n.toString()));
            undo.die();
          }
        }
        catch (final ServiceException eg) {
          this.context.stopBusy(null, "");
          super.handleError(eg);
          undo.die();
        }
      }
      else {
        super.undoRedo(undo);
      }
    }
  }

  @Override
  public void updateItem(final Persistable p, final int focus) {

    if (p instanceof DocumentLink) {
      final DocumentRecord doc = (DocumentLink) p;
      final TreeNode2 root = super.getRoot();
      final TreeNode2 node = this.findDocumentNode(root, doc.oid);
      if (node != null) {
        this.updateNodeType(node, doc.state);
        node.setInfo(this.documentNumberEmpty ? doc.number : null);
        super.setNodeTitle(node, doc.title, true);
      }
    }
    else if (super.getFormPanel() != null) {
      this.resolve(p, focus, this.form);
    }
  }

  @Override
  public ComponentNode resolve(final Persistable p, final int focus,
      final ComponentNode form) {

    ComponentNode rv = form;
    if (p != null && form != null) {
      // check the specialized navigate-event
      if (p instanceof IntColumn) {
        // Each record type refreshes the selection pair applyDocument filled for it: 14 category,
        // 5 type, 4 reference.
        super.syncLink(p, 14, form.findByKey("_DM304"), form.findByKey("_DM305"), form);
      }
      else if (p instanceof AuditTypeRecord) {
        super.syncLink(p, 5, form.findByKey("_DM302"), form.findByKey("_DM303"), form);
      }
      else if (p instanceof AuditCheckItem) {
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

  @Override
  protected ComponentNode createForm() {

    final ComponentNode form = XmlDialogs.loadFromPath(
      "kern/process/resources/diaDocumentMask.xml");
    final ProcessSettings options = this.context.getDisplayOptions();
    if (options.processMode) {
      form.findByKey("DlProce00").setStringValue("DlDocuI00");
      form.setAttribute("_DM015", PropertyKey.border, "4/0/18/0/0/0/0/0/0/4");
      form.setChildState("DlWorkI00", true);
    }
    else {
      form.setAttribute("_DM102", PropertyKey.label, "DlDocuI00");
      form.setAttribute("DbOpen00", PropertyKey.background, "FFC800");
      form.setAttribute("DbSearc01", PropertyKey.background, "FFC800");
    }
    form.removeChild("DbShow00");
    form.removeChild("DlGroup01");
    form.removeChild("_DM203");
    form.removeChild("_DM012");
    form.removeChild("_DM013");
    form.setAttribute("DlProID00", PropertyKey.label, "DlPath00");
    form.removeChild("_DM016");
    form.removeChild("_DM017");
    form.removeChild("_DM018");
    form.removeChild("_DM019");
    form.setChildActive("_DM015", true);
    form.setAttribute("DlPubli00", PropertyKey.toolTipText, null);
    // establish the connection to the default panels
    super.connectPanels(form);
    return form;
  }

  /**
   * Sets the node type that belongs to the document state.
   * @return true if the node type has changed
   */
  private boolean updateNodeType(final TreeNode2 node, final int state) {
    boolean rv = node != null;
    if (rv) {
      // State mapping: 1 gives 9, 3 gives 8, 4 gives 10, anything else gives 7. A null node
      // returns false.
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
      rv = content != node.nodeType;
      if (rv) {
        node.nodeType = content;
        final TreeNode2 selection = super.getSelectedNode();
        // update the visible panels
        if (selection != null && node.equals(selection)) {
          super.refreshPanels();
        }
      }
    }
    return rv;
  }

  @Override
  protected void deleteDocument(final TreeNode2 node) {
    DocumentRecord doc = null;
    if (node != null) {
      try {
        doc = this.session.getRange(node.oid, -1);
        // A stored state that maps to a different node type means the tree was stale. The node is
        // corrected, a message is shown and nothing is deleted.
        if (this.updateNodeType(node, doc.state)) {
          super.showMessage("DtInfo00", Resources.getString("DlRelea12"));
          doc = null;
        }
      }
      catch (final ServiceException eg) {
        super.reportError(eg);
      }
    }
    if (doc != null) {
      final boolean releasedItem = node.nodeType == 8;
      this.context.startBusy(null, "");
      try {
        String messageKey;
        if (releasedItem) {
          // Released documents (type 8) and others pick different confirmation texts. A count
          // above zero for 20 blocks the deletion with an information message instead.
          messageKey = this.session.countVersions(6, node.oid, 1) <= 0 ?
            "DlDelDo01" : "DlDelDo00";
        }
        else if (this.session.countVersions(6, node.oid, 20) > 0) {
          XmlDialogs.showInformation(this.context.getMainWindow(), "DtInfo00",
            Resources.getString("DlDelDo02"));
          messageKey = null;
        }
        else if (this.session.countVersions(6, node.oid, -1) > 0) {
          messageKey = "DlDelDo03";
        }
        else {
          messageKey = "DlDelDo00";
        }
        if (messageKey != null) {
          this.context.stopBusy(null, "");
          final int sel = XmlDialogs.askYesNoCancel(this.context.getMainWindow(),
            releasedItem ? "M2Docum03" : "M2Docum02",
            Resources.getLocalizedString(messageKey, doc.title, String.valueOf(doc.version)), false);
          // Only answer 2 confirms; any other answer deletes nothing.
          if (sel == 2) {
            final DocumentPanel panel = this.context.getCellAt(6, node.oid);
            if (panel != null) {
              this.context.attachDocument(panel, true);
            }
            super.reloadForm(false);
            this.context.startBusy(null, "");
            // Read before deleteRange, so it refers to the version being deleted.
            final int itemPosition = super.findMatchingIndex(node.oid);
            this.session.deleteRange(6, node.oid);
            // update the position entries
            super.updatePositions(node, (TreeNode2) node.getParent(), null,
              (TreeNode2) node.getParent().getParent(), releasedItem ? itemPosition : -99, -99);
            // update the view
            super.beginUpdate();
            // With more than one version, the previous one takes the node's place. With position
            // 3, version 2 is shown; with position 1, the node is removed.
            if (itemPosition > 1) {
              final DocumentLink previous = this.session.getRange(node.oid, itemPosition - 1);
              this.updateNodeType(node, previous.state);
              super.setNodeDocument(node, previous);
              this.syncPanels(previous, true);
            }
            else {
              super.removeNode(node);
              this.syncPanels(new DocumentLink(node.oid, "", ""), false);
            }
            super.refreshView(true, false);
            super.endUpdate();
            super.notifyDocument(doc);
          }
        }
        // Reached whether or not the user confirmed, so the busy state always ends.
        this.context.stopBusy(null, "");
      }
      catch (final ServiceException eg) {
        this.context.stopBusy(null, "");
        super.handleError(eg);
      }
    }
  }

  /**
   * Sync. the hyperlinks with all panels of the type document
   * @param document the changed document
   */
  private void syncPanels(final DocumentLink document, final boolean ignoreShowZero) {
    // ignoreShowZero true sends focus 0, false sends 1.
    final int focus = ignoreShowZero ? 0 : 1;
    this.context.addEntry(11, document, focus);
    final ProcessSettings options = this.context.getDisplayOptions();
    // The second entry is skipped when entities are hidden.
    if (!options.hideEntities) {
      this.context.addEntry(21, document, focus);
    }
  }

  private TreeNode2 findDocumentNode(final TreeNode2 node, final int refid) {
    TreeNode2 result = null;
    if (node != null) {
      // Depth-first over children only, so the node passed in is never matched itself; the first
      // match wins.
      for (int lp = 0; lp < node.getChildCount(); lp++) {
        final TreeNode2 item = (TreeNode2) node.getChildAt(lp);
        // root and group nodes are only searched, not matched
        if (item.nodeType != 0 && item.nodeType != 6 && refid == item.oid) {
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
  protected int getDocumentNodeId(final TreeNode2 node, final byte typeDocument) {
    int result = -1;
    if (node != null && node.getChildCount() > 0 && typeDocument == 6) {
      // count the leading children of the same type
      result = 0;
      // Counts only the leading run of type 6 children. Types 6, 6, 7, 6 give 2. It is -1 without
      // children or for other types.
      for (int lp = 0; lp < node.getChildCount() &&
        ((TreeNode2) node.getChildAt(lp)).nodeType == typeDocument; lp++) {
        result++;
      }
    }
    return result;
  }

  @Override
  protected int getClassCode(final byte nodeType) {
    if (DocumentView.isDocumentNode(nodeType)) {
      return 6;
    }
    // 71 is also the class used for stored groups in createGroup and editGroup.
    return 71;
  }

  @Override
  protected String getDeleteGroupMessage(final TreeNode2 node) {
    if (node == null) {
      return "";
    }
    return Resources.getStringOrDefault("DlDelGr00", node.toString());
  }

  @Override
  protected int getLockClassCode(final byte nodeType) {
    if (DocumentView.isDocumentNode(nodeType)) {
      return 6;
    }
    // 75 matches the class used when building the lock text in createDocument.
    return 75;
  }

  @Override
  protected String getFocusKey(final boolean isNew, final DocumentRecord document) {
    if (isNew) {
      // New documents focus the title field, the same field focused on an empty title.
      return "_DM200";
    }
    if (document instanceof DocumentLink && !StringUtils.isBlank(((DocumentLink) document).path)) {
      return "DbOpen00";
    }
    return null;
  }

  @Override
  protected byte getGroupNodeType() {
    return 6;
  }

  @Override
  protected int getClassId() {
    return 68;
  }

  @Override
  protected String getMenuResource() {
    return "kern/process/resources/menus/mnuDocument.xml";
  }

  @Override
  protected int createGroup(final byte type, final String title, final String comment,
      final TranslationSet titles, final TranslationSet comments, final int position) {
    final DocumentGroup group = new DocumentGroup(-1, super.getRootId(), title, comment, false, false,
      position);
    group.titles = titles;
    group.comments = comments;
    if (type == 6) {
      return StringUtils.toInt(this.session.replaceRecord(71, group).getResult());
    }
    return super.createGroup(type, title, comment, titles, comments, position);
  }

  @Override
  protected boolean isDeletableLeaf(final TreeNode2 node) {
    if (node != null && node.isLeaf()) {
      // Only leaves can be deleted; types 9 and 10 never can.
      return node.nodeType == 7 || node.nodeType == 8 || node.nodeType == 6;
    }
    return false;
  }

  @Override
  protected boolean isItemType(final byte nodeType, final boolean documentsOnly) {
    // documentsOnly drops type 10 and groups.
    return nodeType == 7 || nodeType == 9 || nodeType == 8 ||
      (!documentsOnly && (nodeType == 10 || nodeType == 6));
  }

  @Override
  protected boolean isInvalidNode(final TreeNode2 node) {
    boolean result = node == null;
    if (!result) {
      if (DocumentView.isDocumentNode(node.nodeType)) {
        try {
          // A document whose record no longer exists, or whose lookup fails, is invalid; the root
          // (0) never is.
          result = this.session.search(node.oid, -1, false, null).data == null;
        }
        catch (final ServiceException eg) {
          super.reportError(eg);
          result = true;
        }
      }
      else if (node.nodeType == 6) {
        result = super.isInvalidNode(node);
      }
    }
    return result;
  }

  @Override
  protected boolean canMove(final byte nodeType, final byte targetType) {
    boolean result;
    if (nodeType != 6 && !DocumentView.isDocumentNode(nodeType)) {
      result = false;
    }
    else {
      // Only groups and documents move, and only into a group or the root.
      result = targetType == 6 || targetType == 0;
    }
    return result;
  }

  @Override
  protected boolean showsDocumentNumber() {
    return this.documentNumberEmpty;
  }

  @Override
  protected Result loadTree(final LockRequest lock) {
    final Result result = this.session.readTree(68, 0, lock, (this.getAccessRights() & 2) != 0,
      this.documentNumberEmpty, false, false);
    final Object data = result.data;
    if (data instanceof TreeData) {
      // Other data is returned unchanged.
      result.data = new TreeBuilder().build(null, (TreeData) data);
    }
    return result;
  }

  @Override
  protected boolean updateMenuState(final ComponentRegistry registry) {
    boolean result = registry != null;
    if (result) {
      final TreeNode2 activeItem = super.getSelectedNode();
      final Session2 context = this.session;
      final byte activeType = activeItem == null ? -1 : activeItem.nodeType;
      // security
      final boolean isWriteable = (this.getAccessRights() & 2) != 0;
      final boolean isDocument = DocumentView.isDocumentNode(activeType);
      final boolean isGroup = (activeType == 6);
      final boolean isRoot = activeType == 0;
      final boolean isUndoable = registry.isShown("M2Undo00");

      // edit tasks for the group and document itself
      final boolean contextTask1 = isWriteable && (isRoot || isGroup);
      registry.setEnabledAndVisible("M2DocGr00", contextTask1);
      registry.setEnabledAndVisible("M2DocGr01", isGroup);
      registry.setEnabledVisible("M2DocGr02", isWriteable && isGroup && this.isDeletableLeaf(activeItem),
        isWriteable && isGroup);
      final boolean contextTask2 = contextTask1 || isGroup;

      // separators are only shown between visible sections
      final boolean instructionsEnabled = isUndoable && contextTask2;
      registry.setEnabledAndVisible("_D000", instructionsEnabled);
      // Tracks whether visible items precede the next separator, so a separator shows only between
      // two non-empty sections.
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

      final boolean commonActions = super.updateCommonMenuState(registry);
      final boolean separator2 = curDivState2 && commonActions;
      registry.setEnabledAndVisible("_D002", separator2);
      final boolean curDivState3 =
        (separator2 ? commonActions : curDivState2 || commonActions);

      registry.setEnabledAndVisible("M2Searc00", true);
      registry.setEnabledAndVisible("M2Used01", isDocument);
      registry.setEnabledAndVisible("M3Where00", isDocument);
      registry.setEnabledAndVisible("M3Where01", isDocument && context.isEnabled(4) &&
        context.getStatusCode(13) > 0);
      registry.setEnabledAndVisible("M3Where03", isDocument);
      registry.setEnabledAndVisible("M3Where06", isDocument && context.getStatusCode(3) > 0);
      registry.setEnabledAndVisible("M3Where08", isDocument && context.isEnabled(2) &&
        context.getStatusCode(4) > 0);
      registry.setEnabledAndVisible("M3Where11", isDocument && context.getStatusCode(1) > 0);
      // This is a lexicographic String comparison, not a numeric one: a version string of "2.10.0"
      // sorts below "2.6.2" because '1' < '6', so the item stays hidden for it.
      registry.setEnabledAndVisible("M3Where02", "2.6.2".compareTo(
          context.getVersionString()) <= 0 && isDocument && context.getStatusCode(0) > 0);
      registry.setEnabledAndVisible("M2MaHis00", isDocument && context.hasHistory(false, false) &&
        context.getStatusCode(15) > 0);
      registry.setEnabledAndVisible("M2Favor00", isDocument && context.containsUser("2.6.0"));

      registry.setEnabledAndVisible("_D003", curDivState3);
      registry.setEnabledAndVisible("_D004", true);
    }
    return result;
  }

  // searches the node equal to target; when groupOrParent is given its parent must match too
  private TreeNode2 findNode(final TreeNode2 root, final TreeNode2 target,
      final TreeNode2 groupOrParent) {
    TreeNode2 result = null;
    // root must not be null. When groupOrParent is given, a match also needs the node's parent to
    // equal it.
    if (groupOrParent == null && root.equals(target)) {
      result = root;
    }
    else if (groupOrParent != null && root.equals(target) &&
        root.getParent().equals(groupOrParent)) {
      result = root;
    }
    if (result == null) {
      for (int lp = 0; lp < root.getChildCount(); lp++) {
        result = findNode((TreeNode2) root.getChildAt(lp), target, groupOrParent);
        if (result != null) {
          break;
        }
      }
    }
    return result;
  }

  private static boolean isDocumentNode(final byte nodeType) {
    return nodeType == 7 ||
      nodeType == 9 ||
      nodeType == 8 ||
      nodeType == 10;
  }

  private void showCurrentDocument(final boolean writeable, final boolean farFocus,
      final boolean keepFocus) {
    final TreeNode2 node = super.getSelectedNode();
    if (node != null) {
      if (DocumentView.isDocumentNode(node.nodeType)) {
        // Version -1 is passed to openItem.
        this.openItem(node.oid, -1, writeable, farFocus, node, keepFocus);
        return;
      }
      Logger2.getInstance().log("not a valid document-node to show a document", 4);
    }
  }
}
