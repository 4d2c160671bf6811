package unnamed;

/** Baumansicht der Prozesslandkarte */
public final class ProcessMapTree extends TreeManager {

  private DocumentView   documentView;
  private ProcessTreeView processView;


  /**
   * Konstruktor
   * @param viewContext   <!=ViewContext !>
   * @param processView processViewImpl  
   * @param documentView view auf die Knoten für verknüpfte Dokumente
   */
  public ProcessMapTree(  AppContext viewContext
                        , ProcessTreeView processView
                        , DocumentView documentView
                       ) {
    // The third argument is true only when bit 2 of flag 0 in the context strings is set.
    super(viewContext, "kern/process/resources/comTreeProcessMap.xml", (viewContext.getStrings().getStatusCode(0) & 2) > 0);
    this.documentView = documentView;
    this.processView = processView;
  } // Constructor

  /**
   * Fügt den Datenknoten mit den Informationen des Knotens (sofern er ein Prozeßknoten ist)
   * als Teilprozeßknoten der Prozeßknoten/Bereichsknoten hinzu
   * @param node  <!=Persistable !>
   * @param state wird nicht ausgewertet
   */
  public final void onNodeChanged(Persistable node, int state) {
    MenuTreeNode pmNode,
                 section,
                 parent = (node instanceof GridSection ? super.getRootNode() : null);
    if (parent!=null) {
      // Zeichnen des Prozeßbaums
      pmNode = parent.findById(node.getKind(), new byte[]{28});
      // A kind-28 node in a kind-30 section is another map's link to this map. The map's own node
      // sits directly under the root or under a kind-39 section.
      if (pmNode!=null && ((MenuTreeNode)pmNode.getParent()).kind==30) {
        pmNode = null;
        for (java.util.Enumeration nodes = parent.preorderEnumeration(); pmNode==null && nodes.hasMoreElements(); ) {
          MenuTreeNode next = (MenuTreeNode)nodes.nextElement();
          if (next.kind==28 && next.id==node.getKind() && ((MenuTreeNode)next.getParent()).kind!=30)
            pmNode = next;
        }
      }
      if (pmNode==null) {
        GridSection gs = (GridSection)node;
        // The new node goes under the kind-39 section whose id matches groupId, or directly under
        // the root when no such section exists.
        section = parent.findById(gs.groupId, new byte[]{39});
        pmNode = new MenuTreeNode(node.toString(), node.getKind(), (byte)28, false);
        if (section==null)
          parent.add(pmNode);
        else
          section.add(pmNode);
      } else {
        pmNode.setLabel(node.toString());
        // Children are cleared so the sections below are rebuilt from scratch.
        pmNode.removeAllChildren();
      }
      AreaElement element;
      DataItem item;
      GridSection gs = (GridSection)node;
      MenuTreeNode processTree,
                   subNode,
                   documentTree = null;
      try {
        processTree = this.processView.getVecData();
      } catch (ServiceException se) {
        XmlDialogs.showError(super.context.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
        // After showing the error, the default tree is used so the map is still built.
        processTree = new MenuTreeNode(null, 0, (byte)0, false);
      }
      byte[] supportedKinds = this.processView.getAllowedTypes();
      for (int n=0; n<gs.size(); n++) {
        element = gs.itemAt(n);
        // One kind-30 section per element. It is added to pmNode after its items, even when it
        // stays empty.
        section = new MenuTreeNode(element.name, element.id, (byte)30, false);
        int count = element.getShapeCount();
        for (int s=0; s<count; s++) {
          item = element.shapes[s];
          switch (item.type) {

            case 1 :
            case 2 :
              // item.width holds the id. Type 2 only matches kind 1, while type 1 matches any kind
              // the process view supports.
              subNode = processTree.findById(item.width, (item.type==2 ? new byte[]{1} : supportedKinds));
              if (subNode!=null) {
                // The match is cloned so that stripping child kinds 25, 15, 7, 9, 8 and 10 leaves
                // the process tree itself unchanged.
                subNode = subNode.cloneDeep();
                subNode.removeByKind((byte)25, false);
                subNode.removeByKind((byte)15, false);
                subNode.removeByKind((byte)7, false);
                subNode.removeByKind((byte)9, false);
                subNode.removeByKind((byte)8, false);
                subNode.removeByKind((byte)10, false);
                subNode.setDisplayLabel(null);
                section.add(subNode);
              }
              break;

            case 3 :
              subNode = new MenuTreeNode(item.name, item.width, (byte)28, false);
              section.add(subNode);
              break;

            case 4 :
              subNode = new MenuTreeNode(item.name, item.width, (byte)31, false);
              section.add(subNode);
              break;

            case 5 :
              // The document tree is fetched at most once per call, and only when a type-5 item
              // occurs. Other item types are ignored.
              if (documentTree==null) {
                try {
                  documentTree = this.documentView.getVecData();
                } catch (ServiceException se) {
                  XmlDialogs.showError(super.context.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
                  documentTree = new MenuTreeNode(null, 0, (byte)0, false);
                } // catch
              } // if <!=null !>
              subNode = documentTree.findById(item.width, this.documentView.getAllowedTypes());
              if (subNode!=null) {
                // The node keeps the item's name and id but takes its kind from the document tree.
                // Documents that are not found are skipped.
                subNode = new MenuTreeNode(item.name, item.width, subNode.kind, false);
                section.add(subNode);
              }
              break;
          } // switch types
        } // for items
        pmNode.add(section);
      } // for i elements
      super.applyNode(pmNode);
    } // if <>null !>
  } // buildProcessMap

  /**
   * Verbirgt oder entsorgt die Baumansicht.
   * wenn ja, dann werden auch <!=#documentView !> und <!=#processView !> freigegeben
   * @param delete true - Objekt wird endgültig geschlossen
	 * @return boolean Ergebnis der Oberklasse
   */
  public final boolean tryClose(boolean delete) {
    boolean closed = super.tryClose(delete);
    if (delete) {
      // The views are released whenever delete is true, whatever the superclass returned.
      this.documentView = null;
      this.processView = null;
    }
    return closed;
  } // tryClose


	/** Kennung der Prozesslandkarte */
  public final String getViewId() { return "M2PrMap00"; }

  /** <!=AreaPresenter#getManagerName !> */
  public final String getViewName() { return "ProcessMapManager"; }

	/**
   * Liefert den Grenzwert zur Knotenart
   * @param   nodeKind  Knotenart
	 * @return  int
	 */
	protected final int getLockTable(byte nodeKind) {
		// Kind 28 has a limit of 13, and every other kind has 79.
		return (nodeKind==28 ? 13 : 79);
	}

	/**
	 * Liefert den Code, der am Wurzelknoten steht
	 * @return  "S1Aktua02"
   */
  protected final String getRootCode() { return "S1Aktua02"; }

  /** <!=TreeManager#getDefaultLevel !> */
  protected final int getDefaultLevel() { return 0; }

	/**
	 * Prüft, ob Knoten der Art kind erlaubt sind.
	 * @param kind Knotenart
	 * @param inside wählt die Prüfregel
	 * @return <!=TreeManager#isAllowedChild !>
	 */
  protected final boolean isAllowedChild(byte kind, boolean inside) {
		boolean confirm;
		// Inside, only kind 28 is allowed. Otherwise every kind except 0 is allowed.
		if (inside) {
			if (kind==28) {
				confirm=true;
			} else {
				confirm=false;
			}
		} else {
			if (kind!= 0) {
				confirm=true;
			} else {
				confirm=false;
			}
		}
		return confirm;
	} // isAllowedChild

	/**
   * Prüft, ob Knoten der Art kind vom Nutzer selektierbar sind.
   * @param   kind  Knotenart
   * @return<!=AreaPresenter#isSelectable !>
   */
  protected final boolean isSelectable(byte kind) {
    return (kind==39 || kind==0);
  } // select


	/** <!=HierarchyView#buildResult !> */
  protected final Result buildResult(Session2 context) throws ServiceException {
    String numbervisible = Settings.getProperty("numbervisible");
		// A missing "numbervisible" setting counts as true. The rights flag tests bit 2.
		Result generic = context.execute(79, 0, null, ((super.getRights() & 2)>0), (numbervisible==null) || StringUtils.toBoolean(numbervisible), true, false);
    Object dataObj = generic.data;
    // Only ProcessMapTreeNode data is converted, and any other data is returned as is.
    if (dataObj instanceof ProcessMapTreeNode)
	    generic.data = new KeyFigureDialog().buildNode(null, (ProcessMapTreeNode)dataObj);
    return generic;
	} // buildResult


  protected final MenuTreeNode prepareNode(MenuTreeNode root) {
    if (root!=null) {
      // The tree is cloned before kind-30 nodes are removed, so the caller's tree is unchanged.
      // Null passes through.
      root = root.cloneDeep();
      root.removeByKind((byte)30, false);
    }
    return root;
  }


  /** Maps (kind 28) are stored under item code 13, groups under 87. */
  protected final int getStoreTable(byte kind) {
    return kind == 28 ? 13 : 87;
  }

  /** The map tree is read under item code 79. */
  protected final int getTreeTable() {
    return 79;
  }

  /** Opens the map in a map window, for editing when edit is set. */
  protected final void openObject(MenuTreeNode node, boolean edit) {
    super.context.openRecord(node.id, true, edit ? 1 : 0, null, super.context.getContext2());
  }

  /** A map group is stored as a RankedEntry whose rank is the parent group. */
  protected final int createGroup(byte kind, String name, String text, TranslationSet shortTexts,
      TranslationSet longTexts, int parentId) throws ServiceException {
    RankedEntry group = new RankedEntry(-1, super.getTreeKey(), name, text, false, false, parentId);
    group.shortTextBinaryData = shortTexts;
    group.longTextBinaryData = longTexts;
    return StringUtils.toInt(super.processContext.replaceRecord(getStoreTable(kind), group).firstValue());
  }

  /**
   * The map commands: new group (MpMapGr00), group texts (MpMapGr01), new map (MpPrMap00), open
   * the map (MpPrMap01) or edit it (MpPrMap02); the others go to the base.
   */
  public final boolean handleAction(String command) {
    boolean handled = true;
    MenuTreeNode node = super.getSelectedNode();
    boolean edit = (super.getRights() & 2) != 0;
    if ("MpMapGr00".equals(command)) {
      super.addGroup(command, (byte)39);
    } else if ("MpMapGr01".equals(command)) {
      super.openGroup(edit, command, 87);
    } else if ("MpPrMap00".equals(command)) {
      createMap(node == null || !isSelectable(node.kind) ? super.getRootNode() : node);
    } else if ("MpPrMap01".equals(command) || "MpPrMap02".equals(command)) {
      if (node != null && node.kind == 28) {
        openObject(node, edit && "MpPrMap02".equals(command));
      }
    } else if (DELETE_COMMAND.equals(command) && node != null && node.kind == 28 && edit) {
      deleteMap(node);
    } else {
      handled = super.handleAction(command);
    }
    return handled;
  }

  /**
   * Deletes the map after asking. It takes no lock of its own: the map store refuses a map that
   * is locked (open for editing), and the message says by whom.
   */
  private void deleteMap(MenuTreeNode node) {
    if (XmlDialogs.askYesNoCancel(super.context.getProject(), "DtInfo00", getDeleteMessage(node), false) == XmlDialogs.YES) {
      try {
        super.processContext.deleteRange(getStoreTable(node.kind), node.id);
        super.removeNode(node);
      } catch (ServiceException e) {
        super.handleError(e);
      }
    }
    super.finishUpdate();
  }

  /**
   * Asks for the title and the numbers of areas and columns of a new map and opens it for
   * editing in the group; it is stored with the first save.
   */
  private void createMap(MenuTreeNode group) {
    if (group == null || (super.getRights() & 2) == 0) {
      return;
    }
    ComponentNode dialog = XmlDialogs.loadFromPath("kern/process/resources/diaMapCreate.xml");
    if (dialog.handleEvent(super.context.getProject(), null) == 1) {
      String title = StringUtils.toTrimmedString(dialog.getChildValue("DlTitle00"));
      int areas = Math.max(1, StringUtils.toInt(dialog.getChildValue("DlArea03")));
      int columns = Math.max(1, StringUtils.toInt(dialog.getChildValue("DlColum03")));
      if (!StringUtils.isBlank(title)) {
        ProcessMapFrame frame = new ProcessMapFrame(areas, columns, title, group.id,
            super.processContext.getConnection(), super.context);
        super.context.addFrame(frame);
        super.context.showFrame(frame, true);
      }
    }
    dialog.destroy();
  }

  /** Enables the map commands by the selection and the rights. */
  protected final boolean updateMenuState(ComponentRegistry registry) {
    MenuTreeNode node = super.getSelectedNode();
    boolean edit = (super.getRights() & 2) != 0;
    boolean group = node == null || isSelectable(node.kind);
    boolean map = node != null && node.kind == 28;
    registry.setEnabledAndVisible("MpMapGr00", edit && group);
    registry.setEnabledAndVisible("MpMapGr01", node != null && node.kind == 39);
    registry.setEnabledAndVisible("MpPrMap00", edit && group);
    registry.setEnabledAndVisible("MpPrMap01", map);
    registry.setEnabledAndVisible("MpPrMap02", edit && map);
    super.applyMenuState(registry);
    return true;
  }

} // ProcessMapTree
