package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

/**
 * A frame to edit a Manual - providing trees of selectable elements and the tree of the manuals 
 * content. It is possible to edit the hierarchy or positions of the nodes of the the manuals tree.
 * These changes will immediately be saved to the server.
 */
public final class ManualFrame extends BaseMenuItem implements Callback, PanelLayout, TreeNodeAcceptor,
		FocusListener, KeyListener, TreeExpansionListener, TreeSelectionListener {
	/** maps the set of action-commands to the view-menu-component */
	private final static ComponentRegistry actionState = 
		new ComponentRegistry();
	/** suppresses modifications of this data */
	private boolean suppressEdits;
	/** tells whether this frame is read-only */
	private boolean readOnly;
	/** the last focused component */
	private Component focusOwner;
	/** the reference to the tree of documents */
	private DraggableTree documentTree;
	/** the reference to the tree of external files */
	private DraggableTree externalTree;
	/** the tree of processes */
	private DraggableTree processTree;
	/** a tree allowing to select a frame  */
	private DraggableTree mapTree;
	
	/** the tree of the manual's content */
	private AutoscrollTree manualTree;
	/** a splitview to popuplate with the trees */
	private JSplitPane splitPane;
	/** the manual shown by this frame */
	private NamedLayout manual;
	/** locks the document of this instance */
	private LockRequest session;
	/** manager of Undo events */
	private UndoManager undoManager;
	
	/** handler of key and mouse-events for the tree */
	private TreeKeyboardMouseHandler treeHandler;

	/**
	 * Read once per frame and used for every renumbering.
	 */
	final private String numberFormat=Settings.getProperty("numberformat");

	/** The services of the application window, as this frame calls them. */
	private final WindowServices context = new WindowServices();

	/** Dialog parent, wait status and key navigation of the application window. */
	private final class WindowServices {
		ComponentNode getDialogOwner() { return owner.getProject(); }
		void beginWait(DialogWindow window, String text) { owner.showWaitStatus(window, text); }
		void endWait(DialogWindow window, String text) { owner.setStatus(window, text); }
		/** Whether the window's dialog asks for F6/tab navigation between the panes. */
		boolean isKeyNavigationEnabled() {
			ComponentNode project = owner.getProject();
			return project != null && StringUtils.toBoolean(project.getAttribute(PropertyKey.tabbedComponentListener));
		}
	}
	
	/**
	 * Searches or creates a frame to show elements of manual. 
	 * @param doc the id of the manual to show 
	 * @param ed whether an editor mode should be launched
	 * @param aquire whether an existing frame should be activated or a new one created if none exist yet
	 * @param ct the application context  
	 * @return the instance of the manual-frame that was created or searched
	 * @throws ServiceException if reading informations failed
	 */
	public static ManualFrame create (int doc, boolean ed, boolean aquire, AppContext ct)
			throws ServiceException  {
		ManualFrame result = null;
		ct.showWaitStatus((DialogWindow)null,"");
		byte align;
		Session2 dc;
		// Without right 4, align stays 0. Then no frame is searched or created, and null is
		// returned.
		if ((dc=ct.getStrings())!=null && dc.hasRight(4)) 
			align=dc.getStatusCode(13);
		else align=0;
		boolean b=false;
		if (align>0) try {
			// Editing needs both the requested mode and bit 2 of the status code.
			b = (ed) && (align&2)!=0;

			DialogWindow[] w = ct.getNodesAt(17);
			int wl = (w==null)?0:w.length;
			for (int i=0;i<wl;i++) {
				if (!(w[i] instanceof ManualFrame)) continue;
				ManualFrame df = (ManualFrame)w[i];
				if (df.manual.id==doc) {
					result = df;
					break;
				}
			}
			
			// An existing frame is switched to the computed mode. With aquire false, the existing
			// frame or null is returned unchanged.
			if (aquire && result!=null) {
				// ensure the Instance to be visible...
				ct.showFrame(result, true);
				result.setEditable(b);
				result.readOnly=!b;
				if (!b) result.suppressEdits=true;
			} else if (aquire) {
				result=new ManualFrame(doc, b, ct);
				ct.addFrame(result);
				// be sure to add this manual to the user's list
				if (dc.containsUser("2.6.0")) {
					PathModel pm = dc.getDialogModel();
					ListEntry le = new ListEntry((byte)13,doc,-1,pm.segmentCount, StringUtils.toStringOrEmpty(result.getRoot2()));
					try {
						// The returned data is parsed as the sort order of the new list entry.
						int io = StringUtils.toInt(dc.replaceRecord(88,le).data);
						le.sortOrder=io;
						dc.getSelection().putEntry(le);
						ct.addEntry(13,le,2);
					} catch (ServiceException exc) {
						XmlDialogs.showError(ct.getProject(),"DtError08",StringUtils.joinWithBr(exc.messages));
					}
				}
			}
			
		} finally {
			ct.setStatus((DialogWindow)null,"");
		}
		return result;
	}
	
	/**
	 * Creates a document construction editor to edit a manual. 
	 */
	private ManualFrame (int doc, boolean ed, AppContext ct) 
		throws ServiceException {
		super(Resources.getString("M2Manua00"),ct);
		this.readOnly = !ed;
		// A read-only frame starts with edits suppressed. reloadTree clears this flag whenever a
		// lock is held.
		this.suppressEdits = readOnly;
		// Only the editor mode takes a lock. buildRoot drops it again if another user holds the
		// manual.
		this.session = ed ? ct.getStrings().getSession() : null;
		this.focusOwner = null;
		this.documentTree = null;
		this.externalTree = null;
		this.processTree = null;
		this.mapTree = null;
		this.undoManager = new UndoManager();
		this.manual=null;
		// Must come before the tree, since it loads manual, and before createTabs, whose trees use
		// manualTree as drop partner and renderer source.
		MenuTreeNode tm=buildRoot(true,doc);
		this.manualTree = new AutoscrollTree(tm,(getAlignment()& 2)!=0);
		this.manualTree.setRowHeight(0);
		this.treeHandler = new TreeKeyboardMouseHandler(this,this.manualTree);
		this.manualTree.setNodeDragEnabled(session!=null);
		// edit mode also moves the chapters dropped inside the manual's own tree
		this.manualTree.setMoveMode(session!=null);
		this.manualTree.setCellRenderer(new ProcessTreeCellRenderer(null,owner.focusTemplateBar(),null));
		this.manualTree.addKeyListener(this);
		this.manualTree.addFocusListener(this);
		this.manualTree.addTreeSelectionListener(this);
		if (context.isKeyNavigationEnabled()) manualTree.addKeyListener(new TabbedPaneKeyListener());
		new TreeHelper(this.manualTree);
		this.manualTree.setDropHandler(this);
		fillTree(null,tm,false);
		JScrollPane list=new JScrollPane(manualTree);
		PlatformHooks.getInstance().onComponentChanged(list.getVerticalScrollBar(),false);
		PlatformHooks.getInstance().onComponentChanged(list.getHorizontalScrollBar(),false);
		list.setPreferredSize(new Dimension(500,500));
		list.setMinimumSize(new Dimension(200,200));
		
		JTabbedPane cmps = createTabs();
		
		splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, list, cmps);
		// No tabs in read-only mode, so the divider is hidden.
		if (cmps==null) splitPane.setDividerSize(0);
		super.setComponentText(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Handles the commands of this frame - unknown ones are passed to the super class.
	 * @param cmd the command to handle
	 * @see unnamed.BaseMenuItem#handleUnknownCommand(java.lang.String)
	 */
	public final void handleUnknownCommand (final String cmd) {
		if ("M2Undo00".equals(cmd)) {
			try {
				this.undoManager.undo();
			} catch (CannotUndoException cux) {
				Logger2.getInstance().logThrowable(cux,4);
			}
		} else if ("M1Expor00".equals(cmd)) {
			ComponentNode dl;
			dl = XmlDialogs.loadFromPath("kern/process/resources/diaMapExport.xml");
			dl.setKey(cmd);
			dl.setChildAttribute("_EM001", PropertyKey.addToParent, null);
			dl.removeChild("_E010");
			dl.removeChild("_E011");
			
			ComponentNode ty = dl.findByKey("DlType00");
			ty.setVisible(false);
			ty.setAttribute(PropertyKey.type,null);
			
			dl.setChildAttribute("DlExpFi01", PropertyKey.addToParent, null);
			dl.setChildAttribute("DlExpPr01", PropertyKey.addToParent, null);
			dl.setChildAttribute("DlExpFi00", PropertyKey.addToParent, null);
			dl.setChildAttribute("_PE000", PropertyKey.border, "");
			dl.removeChild("_ME016");
			/* show this in any case */
			ComponentNode mme = dl.findByKey("_ME104");
			mme.setAttribute(PropertyKey.addToParent,null);
			mme.updateEnabled(true);
			/* a field used to store informations related to the content parts to export */
			ComponentNode ay = dl.findByKey("DlConte03");
			boolean wordavi = StringUtils.isWindows() && ProcessDocumentWriter.jawinAvailable;
			
			mme.setValues(wordavi ?
				new NamedKey[] {ExportConfig.htmlType,ExportConfig.wordType} : 
				new NamedKey[] {ExportConfig.htmlType});
			// use the word-format as default?
			boolean swapHTML=manual.kind==0 && wordavi;
			mme.setValueOrArray((swapHTML) ?
				ExportConfig.wordType : 
				ExportConfig.htmlType);
			/* hide the parts not used at the moment */
			if (swapHTML) {
				dl.setChildFlags("DlConte03", false, false);
				dl.setChildFlags("DlExpoF01", false, false);
				dl.setChildFlag("DlConte00", false);
				dl.setChildFlag("_ME014", false);
				dl.setChildFlag("DlConte02", false);
				dl.setChildFlag("_ME015", false);
				dl.setChildFlag("DlFloat00", false);
				dl.setChildFlag("M3Heads00",false);
			} else {
			  	ay.setStringValue( 
						StringUtils.escapeHtml(Resources.getString("KrConte00"))+
						".html"
					);
			}
			String pt=null;
			Session2 con = super.getOwnerData();
			ExportConfig te=null;
			try {
				te = new ProcessDocumentWriter(owner).prepareExportOptions(dl,con.getFilter(),null,
						StringUtils.toStringOrEmpty(getRoot2())+(swapHTML ? ".doc" : ".html"));
				pt=te.getExtension(); 
			} catch (ServiceException exc) {
				XmlDialogs.showError(context.getDialogOwner(),"DtError09",StringUtils.joinWithBr(exc.messages));
				te=null;
			}
			dl.setChildFlag("DlWordA00", wordavi && swapHTML);
			
			ComponentNode mst = dl.findByKey("_ME001");
			if (mst!=null) mst.setAttribute(PropertyKey.label,"M2Manua01");
			int dlr = dl.handleEvent(context.getDialogOwner(),null);
			if (dlr==1) {
				boolean word= ExportConfig.wordType.equals(mme.getValue());
				String fl = StringUtils.toTrimmedString(dl.getChildValue("DlExpoF00"));
				DialogStateInfo dsi = new DialogStateInfo(dl);
				String lp=owner.focusTemplateBar().windowView;
				dsi.text7=lp;
				
				// The content files go next to the chosen file: path keeps everything up to and
				// including the last separator.
				if (fl!=null && mst!=null && !word 
					&& StringUtils.toBoolean(mst.getChildValue("DlConte00"))) {
					String path = fl.substring(0,fl.lastIndexOf(File.separatorChar)+1);
					dsi.text3=path+StringUtils.toStringOrEmpty(dl.getChildValue("DlExpoF01"));
					dsi.text1=path+StringUtils.toStringOrEmpty(ay.getValue());
				}
				
				if (fl!=null && te!=null) {
					int io = fl.lastIndexOf('.');
					// The extension is stripped only when the dot comes after the first character.
					if (io>0) fl = fl.substring(0,io);
					dsi.text6=fl;
					
					try {
						te.setLogoPath(con.getSelection());
					} catch (IOException iox) {
						Logger2.getInstance().logThrowable(iox,2);
						XmlDialogs.showError(context.getDialogOwner(),"DtError00",iox.getMessage());
					}
					ExportWorker ew;
					if (word) {
						dsi.variant=2;
						dsi.index= -1;
						ew=new ExportTask(owner,true);
					} else {
						ew=new HtmlExporter(owner,true);
						((HtmlExporter)ew).rootNode = 
							(MenuTreeNode)processTree.getModel().getRoot();
						((HtmlExporter)ew).pageNodes = 
							(MenuTreeNode)documentTree.getModel().getRoot();
					}

					List errors = new Vector<>();
					ew.validate(
						(MenuTreeNode)getRoot2(),
						errors,word,dsi.level
					);
					
					if (errors.isEmpty()) {
						NamedKey iv=word ? ExportConfig.wordType :
							ExportConfig.htmlType;
						try {
							ty.setValueOrArray(iv);
						    int wp=StringUtils.toInt(dl.getChildValue("M3Width01")),
							hp=StringUtils.toInt(dl.getChildValue("M3Heigh02"));
							
							ExportWorker.resolveExportPaths(dl);
							te.setSelectedIndex(manual.id);
							te.readSettings(dl);
							// this flag will save the parameters of the export for this document
							if ((con.getStatusCode(5)&2)!=0) {
								te.setKind((byte)1);
								te.setExtension(pt);
								con.replaceRecord(66,te);
							}
							
							te.removeUnselectedOptions(con.getFilter());
							te.setExtension(iv.getKey());
							// The image size comes from the width and height fields of the dialog.
							ew.prepare(dsi,te,null,new BufferedImage(wp,hp,BufferedImage.TYPE_3BYTE_BGR));
							ew.start();
						} catch (ServiceException exc) {
							XmlDialogs.showError(context.getDialogOwner(),"DtError05",StringUtils.joinWithBr(exc.messages));
						} catch (IOException iox) {
							XmlDialogs.showError(context.getDialogOwner(),"DtError02",iox.getMessage());
						}
					} else {
						String al = word ? "DlExpEr05" : "DlExpEr00";
						owner.loadList(errors,al,null,null,true);
					}
				}
			}
			
			dl.destroy();
			
		} else if ("DbRelea00".equals(cmd)) {
			try {
				manual.enabled=!manual.enabled;
				super.getOwnerData().replaceRecord(21,manual);
				setTitle(Resources.getStringOrDefault(
					(manual.enabled) ? "KpManua01" : "KpManua00",
					manual.shortText));
				onStop();
			} catch (ServiceException exc) {
				XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
			}
		} else if ("M2HTMLM00".equals(cmd)) {
			// Switching from mode 0 to 1 is always allowed. Switching back to 0 needs every page
			// to pass HtmlExporter validation.
			boolean hh=(manual.kind==0);
			try {
				boolean bool=hh;
				/* before switching the mode all pages need to be valid */
				if (!bool) {
					List errors = new Vector<>();
					(new HtmlExporter(owner,true)).validate((MenuTreeNode)getRoot2(),errors,true,2);
					
					if (errors.isEmpty()) bool=true;
					else owner.loadList(errors,"DlManDo00",null,null,true);
				}
				
				if (bool) {
					manual.kind=(byte)
						(hh ? 1 : 0);
					super.getOwnerData().replaceRecord(21,manual);
					// The external tree is rebuilt because loadChildren filters files by mode. Its
					// expanded rows are carried over by content.
					TreePath [] selected=externalTree.getPathBetweenRows(0,externalTree.getRowCount()-1);
					String root=super.getOwnerData().getDescription2();
					File rootFile = new File(root);
					/* create a node representing this file... */
					MenuTreeNode tm = new MenuTreeNode(rootFile,-99,(byte)23,false);
					loadChildren(tm,rootFile);
					/* replace the model of the tree - and refresh this tree */
					((DefaultTreeModel)externalTree.getModel()).setRoot(tm);
					fillTree(externalTree,tm,false);
					/* restore the expanded-states */
					expandPaths(selected,externalTree);
					owner.getSession().linkView.setValueAt(manual, 0);
				}
				onStop();
			} catch (ServiceException exc) {
				XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
			}
		} else if ("M2Kapit00".equals(cmd)) {
			openEditor(false,cmd);
		} else if ("M2MText00".equals(cmd)) {
			openEditor(true,cmd);
		} else if ("M2Text00".equals(cmd)) {
			setState(true,false);
		} else if ("M2Delet07".equals(cmd)) {
			deleteSelected();
		} else if ("DbSearc01".equals(cmd)) {
			TreeHelper.showSearchDialog(context.getDialogOwner(),manualTree);
		} else if ("M2View21".equals(cmd)) {
			setEditable(session==null);
		} else if ("_actualize".equals(cmd)) {
			context.beginWait(this,"");
			reloadTree(null);
			context.endWait(this,"");
		} else if ("M2Expan00".equals(cmd)) {
			if (manualTree.getLastSelectedPathComponent() instanceof TreeNode) TreeHelper.expandOrCollapse(
					manualTree,manualTree.getSelectionPaths(),false,true);
		} else if ("M2Colla00".equals(cmd)) {
			if (manualTree.getLastSelectedPathComponent() instanceof TreeNode) TreeHelper.collapseAll(
					(TreeNode)manualTree.getLastSelectedPathComponent(),manualTree);
		} else super.handleUnknownCommand(cmd);
	}
	
	private Object getRoot2 () { return manualTree.getModel().getRoot(); }
	
	/** 
	 * Ensures the release of all used resources.
	 */
	public final void release () {
		// The lock is released so the manual becomes editable for others. Listeners are removed so
		// the trees keep no reference to this frame.
		super.release();
		if (session!=null) {
			session.release();
			session=null;
		}

		focusOwner=null;
		if (documentTree!=null) {
			documentTree.removeFocusListener(this);
			documentTree.removeKeyListener(this);
			documentTree=null;
		}
		if (externalTree!=null) {
			externalTree.removeFocusListener(this);
			externalTree.removeTreeSelectionListener(this);
			externalTree.removeTreeExpansionListener(this);
			externalTree.removeKeyListener(this);
			externalTree=null;
		}
		if (processTree!=null) {
			processTree.removeFocusListener(this);
			processTree.removeKeyListener(this);
			processTree=null;
		}
		if (mapTree!=null) {
			mapTree.removeFocusListener(this);
			mapTree.removeKeyListener(this);
			mapTree=null;
		}
		if (treeHandler!=null) {
			treeHandler.detach(manualTree);
			treeHandler=null;
		}
		if (manualTree!=null) {
			manualTree.removeKeyListener(this);
			manualTree.removeFocusListener(this);
			manualTree.removeTreeSelectionListener(this);
			manualTree=null;
		}
		splitPane=null;
		undoManager=null;
	}

	/**
	 * Updates the selection of the displayed manual-tree and requests the focus for it
	 * @param obj the new data
	 * @see unnamed.BaseMenuItem#onDataChanged(java.lang.Object)
	 */
	public final void onDataChanged (Object obj) {
		super.onDataChanged(obj);
		if (manualTree!=null) {
			int i[]=manualTree.getSelectionRows();
			// Reselects the first selected row, or row 0 when nothing is selected.
			manualTree.setSelectionRow(
				Math.max(0,(i!=null && i.length>0 ? i[0] : 0)));
			new FocusRequester(manualTree,true);
		}
	}
	
	/**
	 * Updates the last focused component or passes the focus to it
	 * @param evt the event that has initiated this active-state change
	 */
	public final void focusGained (FocusEvent evt) {
		Object src = evt==null ? null : evt.getSource();
		// When the frame itself gains focus, the focus goes to the last focused tree, or to the
		// manual tree if there is none yet.
		if (src==this) {
			if (focusOwner==null) manualTree.requestFocus();
			else focusOwner.requestFocus();
		} else if (src instanceof Component) {
			focusOwner=(Component)src;
		}
	}
	
	/** 
	 * Ignores the loss of focus. 
	 */
	public final void focusLost (FocusEvent evt) {}
	
	/**
	 * Gets the name of the help-file (the chapter-name) where the documentation of 
	 * the involved dialog is to find...
	 * @return "ManualFrame"
	 * @see unnamed.BaseMenuItem#getHelpId()
	 */
	public final String getHelpId () { return "ManualFrame"; }
	
	/**
	 * Loads the menu of this frame and registers its action-commands
	 * @param def the index to the definition 
	 * @return the defintion of the view menu
	 * @see unnamed.BaseMenuItem#getChild(int)
	 */
	public final ComponentNode getChild (int def) {
		ComponentNode dl=XmlDialogs.loadFromPath("kern/process/resources/menus/mnuChapter.xml");
		// actionState is static, so each menu load replaces the registrations made for any other
		// frame.
		actionState.clear();
		actionState.register(dl);
		return dl;
	}
	
	/** 
	 * @return 1
	 * @see unnamed.BaseMenuItem#getState()
	 */
	public final int getState() { return 1; }
	
	/**
	 * Selects a node with the given id.
	 * @param id the id of the node to select
	 * @param expand whether the editor of the node should be opened
	 * @return true if the node could be found - false otherwise
	 */
	public final boolean selectNode(int id, boolean expand) {
		MenuTreeNode tm = (MenuTreeNode)getRoot2();
		tm = tm.findById(id,null);
		boolean b = tm!=null;
		if (b) {
			manualTree.setSelectionPath(new TreePath(tm.getPath()));
			if (expand) setState(false,false);
		}
		return b;
	}

	/**
	 * Gets the description of the lock and leaves the editor mode if there is one.
	 */
	public final String getText () { 
		// Besides returning the lock description, this leaves editor mode whenever a lock is held.
		String result = session==null ? null : session.retry();
		if (result!=null) setEditable(false);
		return result;
	}
	
	/**
	 * Updates the title and the trees of the tabs.
	 * @see unnamed.BaseMenuItem#onStart()
	 */
	public final void onStart() {
		super.onStart();
		super.setTitle(Resources.getStringOrDefault((manual.enabled) ? 
				"KpManua01" 
				: "KpManua00",manual.shortText));
		setReadOnly(false);		
	}
	
	/** 
	 * Updates the state of the menu-items.
	 * @see unnamed.BaseMenuItem#onStop()
	 */
	public final void onStop() {
		fillPopup(actionState);
	}
	
	/**
	 * Delivers the priority and location of this tree 
	 * @return byte
	 * @see unnamed.PanelLayout#getAlignment()
	 */
	public final byte getAlignment () {
		return super.getOwnerData().hasRight(4) ? super.getOwnerData().getStatusCode(13) : 0;
	}

	private boolean reloadTree (LockRequest lock) {
		boolean b = true;
		manualTree.setNodeDragEnabled(session!=null);
		manualTree.setMoveMode(session!=null);
		/* save the current selection & expanded nodes... */
		TreePath pths[] = manualTree.getPathBetweenRows(0,manualTree.getRowCount()-1);
		Point top=manualTree.getLocation();
		int io=manualTree.getMinSelectionRow();
		// Edits are allowed whenever this frame holds the lock. Without it, the read-only flag
		// decides.
		suppressEdits = (session==null) ? readOnly : false;
		
		try {
			MenuTreeNode tm=buildRoot((lock!=null),manual.id);
			manualTree.setModel(new DefaultTreeModel(tm));
			// Multiple selection only in editor mode, where several nodes can be deleted at once.
			manualTree.getSelectionModel().setSelectionMode((session==null) ? 
					TreeSelectionModel.SINGLE_TREE_SELECTION :
					TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
			fillTree(null,tm,false);
			// Forces the tabs to be rebuilt, so they appear or disappear with the lock.
			setReadOnly(true);
		} catch (ServiceException exc) {
			XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
			b=false;
		}
		TreeHelper.expandToRows(pths,io,manualTree,top);
		manualTree.setDropEnabled(session!=null);
		super.getContentPane().validate();
		return b;
	}
	
	/**
	 * Creates the local PopupMenu and realizes it at the location of the specified invoker or at the tree 
	 * if the invoker cannot show it.
	 * @param owner the invoker of the popup
	 * @param xp X-Position of the popup
	 * @param yp Y-Position of the popup
	 */
	public final void layout (Component owner, int xp,int yp) {
		ComponentNode dl=XmlDialogs.loadFromPath("kern/process/resources/menus/mnuChapter.xml");
		if (dl!=null) {
			dl.setClassName("PopupMenu");
			// The popup uses its own registry and leaves the shared actionState alone.
			ComponentRegistry popu = new ComponentRegistry();
			popu.register(dl);
			fillPopup(popu);
			if (owner.isDisplayable() && owner.isVisible()) dl.placeAt(owner,xp,yp);
			else if (manualTree.isDisplayable() && manualTree.isVisible()) dl.placeAt(manualTree,xp,yp);
			else Logger2.getInstance().logMessage(
					"Component is not able to show popup: "+owner+" neither is the tree: "+manualTree+" of this manal-frame",4);
		}
	}
	
	/**
	 * Passes the focus to the selected tab if F6 or F2 is pressed within the manual-tree.
	 * @param evt the event to catch
	 */
	public final void keyPressed(KeyEvent evt) {
		if (evt!=null && (evt.getKeyCode()==KeyEvent.VK_F6 || 
				evt.getKeyCode()==KeyEvent.VK_F2) && manualTree.hasFocus()
				&& splitPane.getRightComponent()!=null) {
			JTabbedPane pn=(JTabbedPane)splitPane.getRightComponent();
			JScrollPane p=(JScrollPane)pn.getSelectedComponent();
			p.getViewport().getView().requestFocus();
			evt.consume();
		}
	}

	/**
	 * Inserts the node selected in one of the tabs into the manual-tree if F2 is released.
	 * @see java.awt.event.KeyListener#keyReleased(java.awt.event.KeyEvent)
	 */
	public final void keyReleased(KeyEvent evt) {
		if (evt!=null && evt.getKeyCode()==KeyEvent.VK_F2) {
			if (evt.getSource()==documentTree || evt.getSource()==externalTree || 
					evt.getSource()==processTree || evt.getSource()==mapTree) {
				TreePath sp = ((DraggableTree)evt.getSource()).getSelectionPath();
				TreePath m1 = manualTree.getSelectionPath();
				if (m1==null || m1.getPathCount()==0) {
					XmlDialogs.showInformation(
							context.getDialogOwner(),"DtInfo00",
							Resources.getString("DlTarge00")
							);
				} else if (sp==null || sp.getPathCount()==0) {
					XmlDialogs.showInformation(
							context.getDialogOwner(),"DtInfo00",
							Resources.getString("DlSourc00")
							);
				} else {
					TreeNode  src= (TreeNode)sp.getLastPathComponent(),
							tar = (TreeNode)m1.getLastPathComponent();
					boolean shift = evt.isShiftDown();
                    // With shift, the new node goes into the selection's parent at the selection's
                    // own index: addNode gets dst_index+1, so the selection moves down one place.
                    // Example: target at index 3 gives dst_index 2, and the node is inserted at 3.
                    // At index 0 the clamp makes the node land after the target. Without shift,
                    // childCount-1+1 appends the node at the end.
                    TreeNode intar = ((shift && tar!=getRoot2())
                            ? tar.getParent() : tar);
                    /* with shift insert the new node next to the selection - else as last child */
                    acceptDrop(src,-1,intar,shift ? (intar.getIndex(tar)>0 ? intar.getIndex(tar)-1 : 0)
                    		: intar.getChildCount()-1,false);
					manualTree.setSelectionPath(new TreePath(((MenuTreeNode)tar).getPath()));
					evt.consume();
				}
			}
		}
	}

	public final void keyTyped(KeyEvent e) {}
	
	/**
	 * Verifies whether an element is acceptable - checks general rights and 
	 * the lock of the manual.
	 * @param src the object to accept
	 * @param ie whether this node was added by keyboard-activity
	 * @return true if this node's-dropping can be accepted
	 * @see unnamed.PanelLayout#acceptNode(javax.swing.tree.TreeNode, boolean)
	 */
	public final boolean acceptNode (TreeNode src, boolean ie) {
		// Drops need edits allowed, bit 2 of the alignment and a non-root source. Type 44 nodes
		// cannot be dropped on their own.
		boolean ok = !suppressEdits && src instanceof MenuTreeNode
					&& manualTree.acceptNode(src,ie) &&
					(getAlignment()&2)!=0
						&& src.getParent()!=null
						&& ((MenuTreeNode)src).kind!=44;

		// Without a lock, a drop tries to enter editor mode. A lock held by another user rejects
		// the drop. A lock held by the same user accepts it without taking a new lock.
		if (ok && session==null) {
			manualTree.clearDragPath();
			try {
				String lockKey=super.getOwnerData().getLabelAt(21,manual.id);
				if (lockKey==null) setEditable(true);
				else {
					if (!lockKey.equals(super.getOwnerData().getUserName())) {
						ok=false;
						XmlDialogs.showWarning(context.getDialogOwner(),"DtInfo00",
								Resources.getStringOrDefault("DlLockM02",lockKey));
					}
				}
				// ensures that the pending selection-updates will be performed...
				manualTree.mouseReleased(null);
			} catch (ServiceException exc) {
				XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
				ok=false;
			}
		}
		
		return ok;
	}
	
	/**
	 * Verifies whether an element may be moved
	 * @param src the object to accept
	 * @param dst the object defining the target location
	 * @param ie whether this node was added by keyboard-activity
	 */
	public final boolean acceptMove(TreeNode src, TreeNode dst, boolean ie) {
		// Type 44 nodes cannot be moved on their own. They move with the node that owns them.
		if (src instanceof MenuTreeNode && ((MenuTreeNode)src).kind!=44
				&& manualTree.acceptMove(src,dst,ie)) return true;
		return false;
	}

	/**
	 * Moves or adds an element to another place - defined as destination
	 * @see unnamed.TreeNodeAcceptor#acceptDrop(javax.swing.tree.TreeNode, int, javax.swing.tree.TreeNode, int, boolean)
	 */
	public final boolean acceptDrop(TreeNode src, int src_index, TreeNode dst, int dst_index, boolean ie) {
		boolean ok=false;
		if (src instanceof MenuTreeNode && dst instanceof MenuTreeNode) {
			MenuTreeNode msrc=(MenuTreeNode)src,
				mdst=(MenuTreeNode)dst;
			// load the complete content of a folder
			if (msrc.kind==23) 
				acceptNodeOfType(msrc);
			// A drop onto a long-text child lands in the node that owns it.
			if (mdst.kind==44) mdst=(MenuTreeNode)mdst.getParent();
			// whether the drop is rejected
			boolean ac=false;
			// ac set means the drop is rejected. Nodes from the process, document and map trees
			// are checked against the repository. Type 1, 6 and 39 records must be LocalizedEntity
			// with used cleared. Other types are rejected when the lookup returns nothing. A
			// service error also rejects the drop.
			if (msrc.kind!=0) {
				// drop the objects if not accepted by the drag-source-tree...
				TreeNode tm = msrc.getRoot();
				Session2 con = super.getOwnerData();
				try {
					if (processTree!=null && tm==processTree.getModel().getRoot()){
						if (msrc.kind==1) {
							Persistable ep =con.getRecord(63,msrc.id);
							ac = !(ep instanceof LocalizedEntity) || ((LocalizedEntity)ep).used;
						} else if (con.search(msrc.id,-1,true,null).data==null) ac=true;
					} else if (documentTree!=null && tm==documentTree.getModel().getRoot()) {
						if (msrc.kind==6) {
							Persistable ep = con.getRecord(71,msrc.id);
							ac = !(ep instanceof LocalizedEntity) || ((LocalizedEntity)ep).used;
						} else if (con.search(msrc.id,-1,false,null).data==null) ac=true;
					} else if (mapTree!=null && tm==mapTree.getModel().getRoot()) {
						if (msrc.kind==39) {
							Persistable ep = con.getRecord(87,msrc.id);
							ac = !(ep instanceof LocalizedEntity) || ((LocalizedEntity)ep).used;
						} else if (con.store(msrc.id,(LockRequest)null)==null) ac=true;
					}
				} catch (ServiceException sex) {
					XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(sex.messages));
					ac=true;
				}
			}
			
			if (ac) {
				if (msrc.kind==1 || msrc.kind==6 || msrc.kind==39)
					XmlDialogs.showError(context.getDialogOwner(),"DtInfo00",
						Resources.getString("DlDrag00"));
				ok=false;
			} else if (!ie){
				// A node that already belongs to the manual is moved. Anything else is copied in
				// as new records.
				if (msrc.getRoot()==getRoot2()) {
					TreeNode parent = src.getParent();
					if (ok=(parent instanceof MenuTreeNode)) {
						MenuTreeNode cp2=(MenuTreeNode)parent;
						boolean samep=false;
						// if this node has the same parent as the destination-node the indices need to be adjusted
						int sdx_n=dst_index;
						int sdx_o=src_index;
						boolean equals = parent.equals(dst);
						if (equals) {
							if (src_index>dst_index) {
								samep=true;
								sdx_n+=1;
							}
						} else {
							samep=true;
							sdx_n+=1;
						}
						
						sdx_o+=1;
							
						try {
							recordMoveInRepository(
									msrc.id,mdst.id,(short)sdx_n,
									cp2.id,(short)sdx_o
								);
							// Undo the repository offsets before moving the tree node, so
							// manualTree.acceptDrop gets the plain tree indices again.
							if (samep) sdx_n-=1;
							sdx_o=sdx_o-1;
							// save the positions of all nodes within both nodes
							TreePath pl[] = manualTree.getPathBetweenRows(0,manualTree.getRowCount()-1);
							Point top = manualTree.getLocation();
							int io = manualTree.getMinSelectionRow();
							
							manualTree.acceptDrop(src,sdx_o,dst,sdx_n,ie);
							// For a move to another parent, the undo record keeps the raised
							// target index. Example: source 2 and target 3 in different parents
							// sends 4 and 3 to the repository, 3 and 2 to the tree, and records
							// old 3 and new 4.
							if (!equals) sdx_n+=1;
							fillTree(null,parent,false);
							fillTree(null,dst,false);
							msrc.data=String.valueOf(msrc.id);
							recordMove(msrc,cp2,mdst,sdx_o+1,sdx_n,msrc.kind);
							/* restore the positions of the nodes... */
							TreeHelper.expandToRows(pl,io,manualTree,top);
							manualTree.expandPath(new TreePath(mdst.getPath()));
							TreePath store = new TreePath(msrc.getPath());
							manualTree.setSelectionPath(store);
							// scroll the new row to the visible area...
							int srow=manualTree.getRowForPath(store);
							JTree t=manualTree;
							if (t.getMinSelectionRow()>srow) 
								t.scrollRowToVisible((srow>=5 ? srow-5 : 0));
							else t.scrollRowToVisible((srow<t.getRowCount()-5) ? srow+5 : t.getRowCount()-1);
							
						} catch (ServiceException sp) {
							XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(sp.messages));
							ok=false;
						}
					}
				} else {
					// handle as insert: adds the necessary tree-nodes to the destination  
					MenuTreeNode sub = addNode(msrc,mdst,dst_index+1);
					if (sub==null) return false;
					fillTree(null,dst,true);
					msrc.data=String.valueOf(sub.id);
					recordMove(sub,null,mdst,-99,dst_index+1,msrc.kind);
					ok=true;
				}
			} else ok=false;
		} else ok=false;
		
		return ok;
	}

	/**
	 * Opens the dialog to edit the texts of the selected node and saves the changes.
	 */
	public final void setState(boolean align,boolean iv) {
		if (session!=null && manualTree.getSelectionPath()!=null && 
				(manualTree.getSelectionPath().getLastPathComponent()) instanceof MenuTreeNode) {
			MenuTreeNode tm = (MenuTreeNode)(manualTree.getSelectionPath().getLastPathComponent());
			boolean elm=tm.kind!=0,
					se=tm.kind==43,
					ln=tm.kind==44;
			// The manual root (type 0) is stored as record type 21, every other node as type 20.
			int type=elm ? 20 : 21;
			LocalizedEntity qe;
			// ensure the row still to exist in repository...
			try {
				qe =(LocalizedEntity)super.getOwnerData().getRecord(type,
									elm ? tm.id : manual.id);
				// If the record no longer exists, answer 2 reloads the tree.
				if (qe==null && XmlDialogs.askYesNoCancel(context.getDialogOwner(),"DtInfo00",
						Resources.getString("DlEleDe00"),false)==2) 
					reloadTree(null);
			} catch (ServiceException exc) {
				XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
				qe=null;
			}
			if (qe!=null) {
				ComponentNode diaog = XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
				ComponentNode dsh = diaog.findByKey("DlShort00");
				ComponentNode sh=diaog.findByKey("_SLT4"),
					dlc=null,lc = null;
				// remove the long-text element if not needed...
				if (!elm || se || ln) {
					dlc=diaog.findByKey("DlLongT00");
					lc=diaog.findByKey("_SLT8");
				} else {
					diaog.removeChild("_SLT5");
					diaog.removeChild("DlLongT00");
				}
				
				if (dlc!=null) {
					if (elm) 
						dlc.setAttribute(PropertyKey.notNecessary,null);	
					dlc.setStringValue(SelectionUpdater.applySelection(lc,qe.longTextBinaryData,
							qe.longText,qe.language,super.getOwnerData()));
				}
				diaog.setKey("M2Text00");
				dsh.setStringValue(SelectionUpdater.applySelection(sh,qe.shortTextBinaryData,
						qe.shortText,qe.language,super.getOwnerData()));
				TreePath pl;
				if (diaog.handleEvent(context.getDialogOwner(),null)==1) {
					qe.shortText = SelectionUpdater.renameEntry(sh,qe.shortTextBinaryData,
							StringUtils.toTrimmedString(dsh.getValue()));
					if (dlc!=null) qe.longText = SelectionUpdater.renameEntry(lc,qe.longTextBinaryData,
							StringUtils.toTrimmedString(dlc.getValue()));
					try {
						super.getOwnerData().replaceRecord(type,qe);
						// For a type 44 node, the short text labels its owner and the long text
						// labels the node itself. For type 43, the long text goes to its first
						// child.
						MenuTreeNode parent=ln ? (MenuTreeNode)tm.getParent() : tm;
						parent.setLabel(qe.shortText);
						MenuTreeNode dst= ln ? tm : (se && parent.getChildCount()>0 
								? (MenuTreeNode)parent.getChildAt(0) : null);
						if (dst!=null) dst.setLabel(qe.longText);
						fillTree(null,parent,true);
						pl = new TreePath(tm.getPath());
						manualTree.setSelectionPath(pl);
						manualTree.expandPath(pl);
					} catch (ServiceException sr) {
						XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(sr.messages));
					}

				}
				diaog.destroy();
			}
		}
	}
	
	/**
	 * Ignores a collapsed event - no actions are necessary
	 * @see javax.swing.event.TreeExpansionListener#treeCollapsed(javax.swing.event.TreeExpansionEvent)
	 */
	public final void treeCollapsed(TreeExpansionEvent evt) {}
	
	/**
	 * Loads the children of an expanded folder-node
	 * @param evt the expansion-event initiating a new open node
	 */
	public final void treeExpanded(TreeExpansionEvent evt) { 
		// Reloads a folder when flag 8 is set, then clears it, so the next expansion keeps the
		// loaded children.
		Object nd = (evt.getPath().getPathComponent(evt.getPath().getPathCount()-1));
		if (nd instanceof MenuTreeNode && (((MenuTreeNode)nd).isChecked())) {
			MenuTreeNode opened=(MenuTreeNode)nd;
			opened.removeAllChildren();
			loadChildren(opened,(File)opened.data);
			opened.setFlag(8,false);
			fillTree((JTree)evt.getSource(),opened,false);
		}
	}

	/** 
	 * Performs the given undo-event: restores a removed node, removes an added node or
	 * moves a node back to its original place.
	 * @param edt the operation to perform undo on
	 */
	public final void handle(GroupUndoEdit edt) {
		// Three kinds of undo. The first restores a deleted node as a new record with a new id.
		// The second removes an added node. The third moves a node back. The position fields
		// decide the kind: each of the first two needs exactly one of oldPosition and
		// fallbackPosition to be negative.
		if (edt!=null && edt.fallbackPosition<0 && edt.newPosition>=0) {
			context.beginWait(this,"");
			MenuTreeNode before=edt.before;
			TypedNode to=(TypedNode)before.getUserObject();
			MenuTreeNode pt = lookupNode((MenuTreeNode)getRoot2(),edt.after,true);
			
			KeyDefinition dc = new KeyDefinition(
					-1,
					super.getOwnerData().getVersion(),
					to.toString(),
					to.caption,
					false,
					false,
					pt.id,
					(short)edt.groupId,
					(to.kind == 1) ? to.depth : -1,
					(to.kind == 3) ? to.depth : -1,
					(to.kind == 4) ? to.depth : -1,
					(to.kind == 2) ? to.depth : -1,
					manual.id,
					before.kind == 43
			);
			try {
				int id = StringUtils.toInt(super.getOwnerData().replaceRecord(20,dc).firstValue());
				MenuTreeNode node = new MenuTreeNode(to,id,edt.flags,false);
				// Carry over the old data so later undo edits that point at the deleted node can
				// still find its replacement through lookupNode.
				node.data=before.data;
				pt.insert(node,edt.groupId);
				TreePath src=new TreePath(
					lookupNode((MenuTreeNode)getRoot2(),node,true).getPath());
				fillTree(null,pt,true);
				manualTree.setSelectionPath(src);
				context.endWait(this,"");
			} catch (ServiceException sp) {
				context.endWait(this,"");
				XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(sp.messages));
				edt.die();
			}
			
		} else if (edt!=null && edt.newPosition<0 && edt.fallbackPosition>=0) {
			MenuTreeNode ptm=(MenuTreeNode)getRoot2();
			MenuTreeNode pt = lookupNode(ptm,edt.before,false);

			// Added folders and chapters (kind 17) are deleted by id. For any other kind, the node
			// is removed with saveNodes, going to the owning node if it is a type 44 child, and
			// the edit is killed.
			if (edt.flags==17) {
				if (pt!=null) {
					try {
						super.getOwnerData().deleteRange(20,pt.id);
						removeNode(pt,false);
					} catch (ServiceException exc) {
						XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
					}
				}
				onStop();
			} else {
				try {
					MenuTreeNode parent=pt.kind==44 ? (MenuTreeNode)pt.getParent() : pt;
					saveNodes(parent,(CompoundEdit)null,0);
				} catch (ServiceException exc) {
					XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
				}
				edt.die();
			}
		} else if (edt!=null && edt.groupId>=0 && edt.kind>=0) {
			context.beginWait(this,"");
			MenuTreeNode ptm=(MenuTreeNode)getRoot2();
			MenuTreeNode from = lookupNode(ptm,edt.after,true);
			MenuTreeNode from_pr = lookupNode(ptm,edt.other,true);
			MenuTreeNode from_p = lookupNode(ptm,edt.before,false);
			
			boolean shift = false;
			int tgp=edt.groupId, tgp2=edt.kind;
			// Same index rework as in acceptDrop, applied in reverse. tgp2 is raised when the
			// parents differ. Example: level 2, depth 3 under different parents sends 2 and 4 to
			// the repository, then moves the tree node with source 3 and target 1.
			if (edt.after == edt.other && edt.groupId>edt.kind) {
				shift = true;
			}
			if (edt.after!=edt.other) {
				shift=true; tgp2++;
			}
				
			try {
				recordMoveInRepository(from_p.id,
						from.id,(short)tgp,
						from_pr.id,(short)tgp2);
				if (shift) tgp2-=1;
				if (tgp>tgp2) {
                    if (edt.after!=edt.other) tgp-=1;
                } else tgp-=1;
				MenuTreeNode from2 = lookupNode((MenuTreeNode)getRoot2(),edt.after,true);
				MenuTreeNode moved = lookupNode((MenuTreeNode)getRoot2(),edt.before,true);
				// A successful tree move kills the edit, so it cannot be applied a second time.
				if (manualTree.acceptDrop(moved,tgp2,from2,tgp,false)) edt.die();
                TreePath selection = new TreePath((
				((DefaultTreeModel)manualTree.getModel()).getPathToRoot((TreeNode)manualTree.getSelectionPath().getLastPathComponent())));
				fillTree(null,from2,true);
				// restore previous selection!
				manualTree.setSelectionPath(selection);
				
			} catch (ServiceException exc) {
				XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
				edt.die();
			}
			
			onStop();
			manualTree.renumberChildren((MenuTreeNode)getRoot2(),true,numberFormat,true);
			context.endWait(this,"");
		}

	}
	
	/** 
	 * Updates the state of the menu-items.
	 * @param evt the event
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public final void valueChanged(TreeSelectionEvent evt) {
		fillPopup(actionState);
	}
	
	/**
	 * Adds the split-view again after the window was recreated.
	 */
	public final void recreateWindow () {
		super.recreateWindow();
		if (splitPane!=null) super.setComponentText(splitPane, BorderLayout.CENTER);
		super.getContentPane().validate();
	}

	private void loadChildren(MenuTreeNode mt, File root) {
		File l[] = root.listFiles();
		int rl=(l!=null) ? l.length : 0;
		if (rl>0) {
			File f;
			// the part of the path that is cut off from the labels of the nodes
			String root_p=StringUtils.ensureTrailingSeparator(root.getAbsolutePath());
			int idx_sub=root_p.length();
			String first=l[0].getAbsolutePath();
			if (!first.startsWith(root_p)) idx_sub=first.lastIndexOf(File.separatorChar)+1;

			// Add all folders first
			for (int i=0;i<rl;i++) {
				if ((f=(l[i])).isDirectory()) {
					String p=f.getAbsolutePath();
					MenuTreeNode mn = new MenuTreeNode(
						(p.length()<=idx_sub) ? f.toString() : p.substring(idx_sub),-99,
							(byte)23,false);
					mt.add(mn);
					mn.data=f;
					// the content of folders is loaded when expanded
					mn.setFlag(8,true);
				}
			}
			boolean html=manual.kind==0;
			// in this mode only .doc-files are shown
			for (int i=0;i<rl;i++) {
				if (!(f=(l[i])).isDirectory()) {
					String p=f.getAbsolutePath();
					if (!html || f.isDirectory() || p.endsWith(".doc")) {
						MenuTreeNode mn = new MenuTreeNode(
								(p.length()<=idx_sub) ? f.toString() : p.substring(idx_sub),-99,
									(byte)24,false);
						mt.add(mn);
						mn.data=f;
					}
				}
			}

		}
	}
	
	/**
	 * Updates the state and enabled-flag at each item
	 * @param ct the map for the actions
	 */
	private void fillPopup (ComponentRegistry ct) {
		if (ct!=null && manualTree!=null) {
			TreePath tp = manualTree.getSelectionPath();
			boolean master = session!=null;
			// Export needs no required logon, bit 2 of status code 5, and either Word export in
			// mode 0 or right 5.
			boolean exp = 
				!super.getOwnerData().isLogonRequired() && (super.getOwnerData().getStatusCode(5)&2)!=0 && 
						((manual.kind==0 && StringUtils.isWindows() && ProcessDocumentWriter.jawinAvailable) ||
				super.getOwnerData().hasRight(5));
			boolean root = tp!=null && !((MenuTreeNode)tp.getLastPathComponent()).isLeaf();
			ct.setEnabled2("M1Expor00",exp);
			ct.setEnabledVisible("DbRelea00",master,master);
			ct.setText2("DbRelea00",Resources.getString((manual.enabled) ? "M2Relea00" : "DbRelea00"));
			ct.setEnabledVisible("M2HTMLM00",master,master);
			ct.setSelected4("M2HTMLM00",manual.kind==1);
			
			ct.setEnabledVisible("M2Kapit00",(master && tp!=null),master);
			ct.setEnabledVisible("M2MText00",(master && tp!=null),master);
			ct.setEnabledVisible("M2Text00",(tp!=null && tp.getPathCount()>0 && tp.getLastPathComponent() instanceof 
					TreeNode && master),master && tp!=null);
			ct.setEnabledVisible("M2Delet07",master , master && tp!=null && tp.getPathCount()>1);
			
			ct.setEnabledVisible("_C001",exp || master,exp || master);
			ct.setEnabledVisible("_C002",(super.getOwnerData().getStatusCode(13)&2)!=0,(super.getOwnerData().getStatusCode(13)&2)!=0);
			ct.setEnabledVisible("M2View21",(super.getOwnerData().getStatusCode(13)&2)!=0,(super.getOwnerData().getStatusCode(13)&2)!=0);
			ct.setSelected4("M2View21",master);
			ct.setEnabledVisible("M2Aktua00",true,true);
			
			ct.setEnabledVisible("M2Expan00",root,root);
			ct.setEnabledVisible("M2Colla00",root,root);
				
			fillUndoLabel(ct);
		}
	}
	
	/**
	 * Loads the manual and builds the root of its tree.
	 * @param locked whether the manual is loaded with the lock of this frame
	 * @param doc the id of the manual
	 */
	private MenuTreeNode buildRoot(boolean locked, int doc) throws ServiceException {
		// The lock is passed only when locked is true. Otherwise the manual is loaded without
		// taking ownership.
		Result res = super.getOwnerData().execute(21,doc,locked ? session : null,false,false,false,false);
		Object data = res.data;
		if (!(data instanceof NamedLayout)) throw new ServiceException(super.getOwnerData().format(data));
		NamedLayout layout = (NamedLayout)data;
		// Without bit 2 of the alignment, only released manuals may be opened.
		if ((getAlignment()&2)==0 && !layout.enabled) 
			throw new ServiceException(Resources.getStringOrDefault("DlRelea13",layout.shortText));
		manual=layout;
		super.setTitle(Resources.getStringOrDefault((manual.enabled) ? "KpManua01" : "KpManua00",manual.shortText));
		// When another user owns the lock, this frame falls back to read-only and shows who holds
		// it.
		if (session!=null && res.user!=null) {
			// the manual is locked by another user
			session=null;
			XmlDialogs.showWarning(context.getDialogOwner(),"DtInfo00",Resources.getStringOrDefault("DlLockM02",res.user));
		}
		return new KeyFigureDialog().buildTree(null,manual.getRootNode(),owner.focusTemplateBar().manualTextLength);
	}
	
	/**
	 * Creates the tabs with the trees of selectable elements - only in editor mode.
	 * @return the tabs or null
	 */
	private JTabbedPane createTabs() {
		JTabbedPane pane = null;
		// Tabs are only built in editor mode. Listeners are removed from the old trees before they
		// are replaced, so the old trees keep no reference to this frame.
		if (session!=null) {
			pane = new JTabbedPane();
			if (externalTree!=null) {
				externalTree.removeFocusListener(this);
				externalTree.removeTreeExpansionListener(this);
			}
			// Counts the tabs added so far, so each background colour hits the right tab even when
			// earlier tabs are skipped.
			int idx=0;
			String path=super.getOwnerData().getDescription2();
			TreePopupHandler handler = new TreePopupHandler(null);
			if (StringUtils.fileExists(path)) {
				File file = new File(path);
				MenuTreeNode tm = new MenuTreeNode(file,-99,(byte)23,false);
				loadChildren(tm,file);
				externalTree = new DraggableTree(tm,true);
				externalTree.setNodeDragEnabled(session!=null);
				externalTree.addDropTarget((TreeContextMenu)manualTree);
				externalTree.setDropHandler(this);
				externalTree.setCellRenderer(manualTree.getCellRenderer());
				externalTree.addTreeExpansionListener(this);
				externalTree.addFocusListener(this);
				externalTree.addKeyListener(this);
				externalTree.addKeyListener(handler);
				externalTree.addMouseListener(handler);
				new TreeHelper(externalTree);
				externalTree.expandRow(0);
				externalTree.setSelectionRow(0);
				JScrollPane scroll = new JScrollPane(externalTree);
				scroll.setBackground(Color.white);
				pane.addTab(Resources.getString("DlExter00"),scroll);
				pane.setBackgroundAt(0,Color.orange);
				idx++;
			} else externalTree=null;
			
			if (processTree!=null) processTree.removeFocusListener(this);
			// Status code 0 also controls the map tab below.
			if (super.getOwnerData().getStatusCode(0)==0) processTree=null;
			else {
				try {
					processTree = new DraggableTree(owner.getSession().tableView.buildTreeRoot(false),(getAlignment()&2)!=0);
				} catch (ServiceException exc) {
					XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
					// On failure a single-node placeholder tree is shown instead of dropping the
					// tab.
					processTree = new DraggableTree(new MenuTreeNode(super.getOwnerData().formatName("Proce00"),0,(byte)0,false),true);
				}
				processTree.setNodeDragEnabled(session!=null);
				processTree.addDropTarget((TreeContextMenu)manualTree);
				processTree.setDropHandler(this);
				processTree.setCellRenderer(manualTree.getCellRenderer());
				processTree.addFocusListener(this);
				processTree.addKeyListener(this);
				processTree.addKeyListener(handler);
				processTree.addMouseListener(handler);
				new TreeHelper(processTree);
				JScrollPane scroll = new JScrollPane(processTree);
				scroll.setBackground(Color.white);
				pane.addTab(Resources.getString("M2View11"),scroll);
				pane.setBackgroundAt(idx,Color.orange);
				idx++;
			}
			
			if (documentTree!=null) documentTree.removeFocusListener(this);
			if (super.getOwnerData().getStatusCode(2)==0) documentTree=null;
			else {
				try {
					MenuTreeNode tm = owner.getSession().dataView.getVecData().cloneDeep();
					tm.clearLabels();
					documentTree = new DraggableTree(tm,(getAlignment()&2)!=0);
				} catch (ServiceException exc) {
					XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
					documentTree = new DraggableTree(new MenuTreeNode(super.getOwnerData().formatName("Docum00"),0,(byte)0,false),true);
				}
				documentTree.setNodeDragEnabled(session!=null);
				documentTree.addDropTarget((TreeContextMenu)manualTree);
				documentTree.setDropHandler(this);
				documentTree.setCellRenderer(manualTree.getCellRenderer());
				documentTree.addFocusListener(this);
				documentTree.addKeyListener(this);
				documentTree.addKeyListener(handler);
				documentTree.addMouseListener(handler);
				new TreeHelper(documentTree);
				JScrollPane scroll = new JScrollPane(documentTree);
				scroll.setBackground(Color.white);
				pane.addTab(Resources.getString("M2View12"),scroll);
				pane.setBackgroundAt(idx++,Color.orange);
			}
			
			if (mapTree!=null) mapTree.removeFocusListener(this);
			if (super.getOwnerData().getStatusCode(0)==0) mapTree=null;
			else {
				try {
					MenuTreeNode tm = owner.getSession().listView.getItems();
					tm.removeByKind((byte)30,true);
					tm.clearLabels();
					mapTree = new DraggableTree(tm,(getAlignment()&2)!=0);
				} catch (ServiceException exc) {
					XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
					mapTree = new DraggableTree(new MenuTreeNode(super.getOwnerData().formatName("PrMap00"),0,(byte)0,false),true);
				}
				mapTree.setNodeDragEnabled(session!=null);
				mapTree.addDropTarget((TreeContextMenu)manualTree);
				mapTree.setDropHandler(this);
				mapTree.setCellRenderer(manualTree.getCellRenderer());
				mapTree.addFocusListener(this);
				mapTree.addKeyListener(this);
				mapTree.addKeyListener(handler);
				mapTree.addMouseListener(handler);
				new TreeHelper(mapTree);
				JScrollPane scroll = new JScrollPane(mapTree);
				scroll.setBackground(Color.white);
				pane.addTab(Resources.getString("KrPrMap01"),scroll);
				pane.setBackgroundAt(idx,Color.orange);
			}
		}
		return pane;
	}
	
	/**
	 * Deletes the given node and its children from the repository and removes them from the tree.
	 * @param node the node to delete
	 * @param edit collects the undo-informations - can be null
	 * @param count the number of nodes deleted so far
	 * @return the number of nodes deleted
	 */
	private int saveNodes(MenuTreeNode node, CompoundEdit edit, int count) throws ServiceException {
		int result=count;
		if (node!=null) {
			// Type 44 children carry the id of their owning type 43 node (see openEditor). A leaf
			// of that type therefore has no record of its own and is only removed from the tree.
			if (node.kind!=44 || node.getChildCount()!=0) {
				if (node.getChildCount()>0) {
					// Children are removed from last to first, so the indices of the ones still to
					// be visited stay valid. A node is deleted only after all its children are
					// gone.
					for (int i=node.getChildCount()-1;i>=0;i--) {
						result=saveNodes((MenuTreeNode)node.getChildAt(i),edit,result);
					}
				}
				if (node.getChildCount()!=0) return result;
				result++;
				super.getOwnerData().deleteRange(20,node.id);
				// Keep the id as data so an undo can look the node up after it is removed.
				node.data=String.valueOf(node.id);
				TreeNode parent=node.getParent();
				if (parent instanceof MenuTreeNode && edit!=null) {
					int index=parent.getIndex(node);
					GroupUndoEdit undo=new GroupUndoEdit(this,node,(MenuTreeNode)parent,null,null,
							index==-1 ? -99 : index,-99,node.kind,-99,-99);
					// The running count makes the presentation name plural once more than one
					// record has been deleted in this batch.
					if (result>1) undo.undoName=Resources.getString("M2UndoM00");
					edit.addEdit(undo);
				}
			}
			removeNode(node,true);
		}
		return result;
	}
	
	/**
	 * Expands the nodes of the given tree matching the given paths.
	 */
	private void expandPaths(TreePath[] paths, JTree tree) {
		// Old paths hold nodes of the replaced model, so each ancestor is looked up in the new
		// tree by content. The last element of each path is not expanded.
		MenuTreeNode root = tree==null ? null : (MenuTreeNode)tree.getModel().getRoot();
		int pl = root!=null && paths!=null ? paths.length : 0;
		for (int i=0;i<pl;i++) {
			TreePath path=paths[i];
			int l=path.getPathCount()-1;
			for (int k=0;k<l;k++) {
				MenuTreeNode node=lookupNode(root,(MenuTreeNode)path.getPathComponent(k),true);
				if (node!=null) tree.expandPath(new TreePath(node.getPath()));
			}
		}
	}
	
	/**
	 * Searches the node matching the given one within the sub-tree of the given root.
	 * @param tm the root of the search
	 * @param from the node to search
	 * @param cmp whether the types of the nodes need to be equal
	 * @return the matching node or null
	 */
	private MenuTreeNode lookupNode(MenuTreeNode tm, MenuTreeNode from, boolean cmp) {
		// Nodes are matched by content rather than by identity, because models get rebuilt and
		// records get new ids. If the searched node holds data, it is parsed as an id and compared
		// with the id of a node without data, or compared by equality with the node's own data.
		// With cmp set, the types must match too. Falls back to equals, then searches the children
		// depth-first.
		MenuTreeNode result=null;
		Object data=from.data;
		if (data==null) {
			if (tm.equals(from)) result=tm;
		} else {
			int id=StringUtils.toInt(data);
			Object data2=tm.data;
			if (data2==null) {
				if ((tm.kind==from.kind || !cmp) && tm.id==id) result=tm;
			} else if ((tm.kind==from.kind || !cmp) && data2.equals(data)) result=tm;
		}
		if (result==null && tm.equals(from)) result=tm;
		if (result==null) {
			for (int i=0;i<tm.getChildCount() && (result=lookupNode((MenuTreeNode)tm.getChildAt(i),from,cmp))==null;i++) {}
		}
		return result;
	}
	
	/**
	 * Creates a copy of the given node (and its children) within the manual and saves it to the repository.
	 * @param src the node to copy
	 * @param parent the parent of the new node
	 * @param index the position within the parent
	 * @return the new node or null
	 */
	private MenuTreeNode addNode(MenuTreeNode src, MenuTreeNode parent, int index) {
		MenuTreeNode result=null;
		String caption=null;
		int entryId=-1, elementId=-1, frameId=-1;
		int kind=0;
		byte type;
		// Source types 1, 6, 23 and 39 become type 17 nodes. Type 24 files become type 18 with the
		// root-relative path as caption. Types 2 to 5, 7 to 10 and 28 keep their type. Any other
		// type, or a failed catalog lookup, leaves type -1, so nothing is created and null is
		// returned.
		switch (src.kind) {
			case 1:
			case 6:
			case 23:
			case 39:
				type=17;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
				kind=2;
				elementId=src.id;
				type=src.kind;
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				kind=1;
				entryId=src.id;
				try {
					DocumentLink ce=super.getOwnerData().getRange(entryId,-1);
					caption=ce.path;
					type=src.kind;
				} catch (ServiceException exc) {
					XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
					type=-1;
				}
				break;
			case 24: {
				Object data=src.data;
				caption = data==null ? src.toString() : data.toString();
				String root=super.getOwnerData().getDescription2();
				if (caption.startsWith(root)) caption=caption.substring(root.length());
				type=18;
				break;
			}
			case 28:
				kind=4;
				frameId=src.id;
				type=src.kind;
				break;
			default:
				type=-1;
				break;
		}
		if (type>-1) {
			try {
				String label=src.toString();
				// The root is stored as parent 0.
				int parentId = parent.getParent()==null ? 0 : parent.id;
				int id=StringUtils.toInt(super.getOwnerData().replaceRecord(20,
						new KeyDefinition(-1,super.getOwnerData().getVersion(),label,caption,false,false,parentId,
								(short)index,entryId,-1,frameId,elementId,manual.id,false)).firstValue());
				result=new MenuTreeNode(new TypedNode(id,label,parentId,(byte)kind,src.id,caption,false,null),id,type,false);
				parent.insert(result,index);
				// Children are copied recursively at indices 0 to n-1 under the new node, each as
				// its own record.
				for (int i=0;i<src.getChildCount();i++) {
					addNode((MenuTreeNode)src.getChildAt(i),result,i);
				}
				fillPopup(actionState);
			} catch (ServiceException exc) {
				XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
			}
		}
		return result;
	}
	
	/**
	 * Opens the dialog to create a new chapter or text beneath the selected node.
	 * @param withText whether a text is created
	 * @param cmd the command used as key of the dialog
	 */
	private void openEditor(boolean withText, String cmd) {
		if (session!=null) {
			TreePath sel;
			if ((sel=manualTree.getSelectionPath())==null) {
				XmlDialogs.showInformation(context.getDialogOwner(),"DtInfo00",Resources.getString("DlTarge00"));
				return;
			}
			MenuTreeNode parent=(MenuTreeNode)sel.getLastPathComponent();
			if (parent.kind==44) parent=(MenuTreeNode)parent.getParent();
			// New entries are appended. -1 marks a parent that has no children yet.
			int index=parent.getChildCount()>0 ? parent.getChildCount() : -1;
			String version=super.getOwnerData().getVersion();
			int parentId=parent.getParent()==null ? 0 : parent.id;
			KeyDefinition entry=new KeyDefinition(-1,version,"",null,false,false,parentId,(short)index,
					-1,-1,-1,-1,manual.id,withText);
			entry.shortTextBinaryData=super.getOwnerData().getConnection();
			ComponentNode dl=XmlDialogs.loadFromPath("kern/process/resources/diaShortLongText.xml");
			dl.setKey(cmd);
			ComponentNode sh=dl.findByKey("_SLT4");
			SelectionUpdater.applySelection(sh,entry.shortTextBinaryData,entry.shortText,entry.language,super.getOwnerData());
			ComponentNode lc=null;
			if (withText) {
				lc=dl.findByKey("_SLT8");
				SelectionUpdater.applySelection(lc,entry.longTextBinaryData,entry.longText,entry.language,super.getOwnerData());
				dl.setChildAttribute("DlLongT00",PropertyKey.notNecessary,null);
			} else {
				dl.removeChild("_SLT5");
				dl.removeChild("DlLongT00");
			}
			if (dl.handleEvent(context.getDialogOwner(),null)==1) {
				entry.shortText=SelectionUpdater.renameEntry(sh,entry.shortTextBinaryData,
						StringUtils.toStringOrEmpty(dl.getChildValue("DlShort00")));
				if (lc!=null) entry.longText=SelectionUpdater.renameEntry(lc,entry.longTextBinaryData,
						StringUtils.toStringOrEmpty(dl.getChildValue("DlLongT00")));
				try {
					int id=StringUtils.toInt(super.getOwnerData().replaceRecord(20,entry).firstValue());
					MenuTreeNode node=new MenuTreeNode(new TypedNode(id,entry.shortText,entry.order,(byte)0,-1,
							entry.longText,false,null),id,withText ? (byte)43 : (byte)17,false);
					parent.add(node);
					// A text node gets a type 44 child with the same id holding its long text.
					if (withText) node.add(new MenuTreeNode(entry.longText,id,(byte)44,false));
					// Recorded with no previous parent, so undo treats the entry as an addition.
					recordMove(node,null,parent,-1,-99,node.kind);
					fillTree(null,parent,true);
					manualTree.setSelectionPath(sel);
					manualTree.expandPath(sel);
				} catch (ServiceException exc) {
					XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
				}
			}
			dl.destroy();
		}
	}
	
	/**
	 * Recreates the tabs and restores the selected tab, the divider and the expanded nodes.
	 * @param force whether the tabs are created even if there are none yet
	 */
	private void setReadOnly(boolean force) {
		// Captures the divider, the selected tab and its tree's expanded rows before createTabs
		// replaces the trees.
		boolean hasTabs = splitPane!=null && splitPane.getRightComponent()!=null;
		int loc=-1;
		int sel=0;
		TreePath[] paths=null;
		int io=-1;
		Point top=null;
		if (hasTabs) {
			loc=splitPane.getDividerLocation();
			if ((sel=((JTabbedPane)splitPane.getRightComponent()).getSelectedIndex())>-1) {
				DraggableTree view=(DraggableTree)((JScrollPane)((JTabbedPane)splitPane.getRightComponent())
						.getSelectedComponent()).getViewport().getView();
				top=view.getLocation();
				paths=view.getPathBetweenRows(0,view.getRowCount()-1);
				io=view.getMinSelectionRow();
			}
		}
		if (force || hasTabs) {
			JTabbedPane pane=createTabs();
			super.swapFocus(splitPane.getRightComponent(),pane);
			splitPane.setRightComponent(pane);
			// No tabs without a lock, so the divider is hidden and nothing is restored.
			if (pane==null) {
				splitPane.setDividerSize(0);
				return;
			}
			splitPane.setDividerSize(10);
			if (loc>0) splitPane.setDividerLocation(loc);
			pane.setSelectedIndex(sel);
			if ((paths==null ? 0 : paths.length)>0) {
				JTree view=(JTree)((JScrollPane)pane.getSelectedComponent()).getViewport().getView();
				// The first tab restores by content lookup, other tabs by row position.
				if (sel>0) {
					TreeHelper.expandToRows(paths,io,view,top);
					return;
				}
				expandPaths(paths,view);
			}
		}
	}
	
	/**
	 * Loads the complete content of a folder-node of the external tree.
	 */
	private void acceptNodeOfType(MenuTreeNode node) {
		if (node.isChecked()) {
			node.removeAllChildren();
			loadChildren(node,(File)node.data);
			node.setFlag(8,false);
			fillTree(externalTree,node,false);
			for (int i=0;i<node.getChildCount();i++) {
				acceptNodeOfType((MenuTreeNode)node.getChildAt(i));
			}
		}
	}
	
	/**
	 * Notifies the tree about a changed structure - the manual-tree is renumbered before.
	 * @param tree the tree or null for the manual-tree
	 * @param node the changed node
	 * @param keep whether the expanded nodes of the manual-tree are restored
	 */
	private void fillTree(JTree tree, TreeNode node, boolean keep) {
		// The manual tree is renumbered before the structure event, so the new labels are
		// rendered. nodeStructureChanged collapses the descendants of node, so with keep set the
		// expanded rows are captured before and restored after.
		if (tree==null) {
			if (keep) {
				TreePath pl[] = manualTree.getPathBetweenRows(0,manualTree.getRowCount()-1);
				Point top = manualTree.getLocation();
				int io = manualTree.getMinSelectionRow();
				manualTree.renumberChildren(node,node==getRoot2(),numberFormat,true);
				((DefaultTreeModel)manualTree.getModel()).nodeStructureChanged(node);
				TreeHelper.expandToRows(pl,io,manualTree,top);
				return;
			}
			manualTree.renumberChildren(node,node==getRoot2(),numberFormat,true);
			((DefaultTreeModel)manualTree.getModel()).nodeStructureChanged(node);
			return;
		}
		((DefaultTreeModel)tree.getModel()).nodeStructureChanged(node);
	}
	
	private void recordMoveInRepository(int id, int dst, short dstIndex, int src, short srcIndex)
			throws ServiceException {
		// Argument order: moved node, target parent and index, then source parent and index.
		super.getOwnerData().updateStatus(29,id,dst,dstIndex,src,srcIndex);
	}
	
	/**
	 * Adds the undo-information of a moved or added node.
	 */
	private void recordMove(MenuTreeNode node, MenuTreeNode from, MenuTreeNode to, int oldIndex, int newIndex, byte kind) {
		GroupUndoEdit edit=new GroupUndoEdit(this,node,from,to,null,oldIndex,newIndex,kind,-99,-99);
		// an added node (no previous parent) is named as an insertion
		if (from==null) edit.undoName=Resources.getString("M2Undo00")+' '+Resources.getString("DlUndo05")+' '+node;
		undoManager.addEdit(edit);
		fillUndoLabel(actionState);
	}
	
	private void fillUndoLabel(ComponentRegistry ct) {
		if (ct!=null) {
			String name=undoManager.getUndoPresentationName();
			ct.setEnabledVisible("M2Undo00",undoManager.canUndo(),session!=null);
			ct.setText2("M2Undo00",
					name!=null && name.length()!=0 ? name : Resources.getString("M2Undo01"));
		}
	}
	
	/**
	 * Removes the given node from its parent.
	 * @param node the node to be removed
	 * @param undo whether an undo-information is added
	 */
	private void removeNode(MenuTreeNode node, boolean undo) {
		MenuTreeNode parent=(MenuTreeNode)node.getParent();
		
		if (parent!=null) {
			if (undo) {
				undoManager.addEdit(new GroupUndoEdit(this,node,
					parent,null,
					(node.kind==7) ? (MenuTreeNode)parent.getParent() : null,
					parent.getIndex(node),-99,
					node.kind,-99,-99
				));
				fillUndoLabel(actionState);
			}
			parent.remove(parent.getIndex(node));
			fillTree(null,parent,true);
			manualTree.setSelectionPath(new TreePath(parent.getPath()));
		}
	}
	
	/**
	 * Switches the editor mode on or off
	 * @param ed whether the manual should be editable
	 */
	private void setEditable(boolean ed) {
		// Turning editing on takes a new lock and reloads the tree with it. Turning it off
		// releases the lock first, then reloads without one.
		if (ed) {
			if (session==null) {
				context.beginWait(this,"");
				session = super.getOwnerData().getSession();
				reloadTree(ed ? session : null);
				fillPopup(actionState);
				context.endWait(this,"");
			}
		} else if (session!=null) {
			session.release();
			session = null;
			reloadTree(null);
			fillPopup(actionState);
		}
	}
	
	/** 
	 * Asks the user whether selected items should be removed from the tree. 
	 */
	private void deleteSelected() {
		TreePath [] pths;
		int pl= (pths=manualTree.getSelectionPaths())==null ? 0 : pths.length;
		MenuTreeNode [] n = new MenuTreeNode[pl];
		
		for (int i=0;i<pl;i++) {
			TreePath ele=pths[i];
			// A path of one element is the root, which cannot be deleted.
			Object obj=((ele==null ? 0 : ele.getPathCount())>1) ? ele.getLastPathComponent() : null;
			if (obj instanceof MenuTreeNode) n[i]=(MenuTreeNode)obj;
		}
		
		// skip the nodes of which an ancestor is selected too - they are removed with it
		int ix=0;
		MenuTreeNode mp[] = new MenuTreeNode[pl];
		for (int i=0;i<pl;i++) {
			if (n[i]!=null) {
				boolean find=false;
				TreePath ele=pths[i];
				int l=ele==null ? 0 : ele.getPathCount()-1;
				// Starts at 1, so the root never counts as a selected ancestor.
				for (int k=1;k<l && !find;k++) {
					Object sub=ele.getPathComponent(k);
					for (int j=0;j<pl && !(find=sub.equals(n[j]));j++) {}
				}
				if (!find) mp[ix++]=n[i];
			}
		}
		if (ix<pl) {
			n=new MenuTreeNode[ix];
			System.arraycopy(mp,0,n,0,ix);
			pl=ix;
		}
		if (pl>0) {
			if (XmlDialogs.askYesNoCancel(context.getDialogOwner(),"DtInfo00",
					(pl>1) ? Resources.getString("DlDelCh02") : Resources.getStringOrDefault("DlDelCh01",n[0].toString()),
					false)==2) {
				// ask again if a node with children is going to be removed
				for (int i=0;i<pl;i++) {
					if (!n[i].isLeaf()) {
						// One extra confirmation covers the whole batch when any node has
						// children. Any answer other than 2 cancels everything.
						if (XmlDialogs.askYesNoCancel(context.getDialogOwner(),"DtInfo00",
								Resources.getString("DlDelCh00"),false)!=2) pl=0;
						break;
					}
				}
				if (pl>0) {
					CompoundEdit cp = new CompoundEdit();
					int i2=0;
					try {
						for (int i=0;i<pl;i++) {
							// Only the last selected node starts from the running total, so only
							// its edits see the full count. Example: deleting three leaves gives 1
							// and 1 for the first two, then 3 for the last, which gets the plural
							// undo name. A selected type 44 node deletes its owning node.
							i2+=saveNodes((n[i].kind==44) ? 
								(MenuTreeNode)n[i].getParent() : n[i],cp,i==pl-1 ? i2 : 0);
						}
						cp.end();
						undoManager.addEdit(cp);
						fillUndoLabel(actionState);
					} catch (ServiceException exc) {
						XmlDialogs.showError(context.getDialogOwner(),"DtError00",StringUtils.joinWithBr(exc.messages));
					}
				}
			}
		}
	}

}
