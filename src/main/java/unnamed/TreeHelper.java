package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.EventListener;
import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Assistance for the {@link JTree} specific actions.
 */
public final class TreeHelper
implements KeyListener, TreeWillExpandListener {
	
	// ------------------------------------------------------------------------
	// STATIC ATTRIBUTES
	// ------------------------------------------------------------------------
	
		/** The tree expansion listener class */
		private static Class EXPANSION_EVENT = null;
		
	
	// ------------------------------------------------------------------------
	// STATIC METHODS
	// ------------------------------------------------------------------------
	
		/**
		 * Collapses all children of the given {@link TreeNode} in the given {@link JTree}.
		 * 
		 * @param	treNode	The given {@link TreeNode}
		 * @param	treTree	The given {@link JTree}
		 */
		public static void collapseAll(
			TreeNode treNode,
			JTree treTree
		) {
			// Post-order: children collapse before their parent. The model must be a
			// DefaultTreeModel, since it is cast to one to build paths.
			if ( (treNode != null) && (treTree != null) ) {
				for ( int i = 0; i < treNode.getChildCount(); i++ ) {
					collapseAll(treNode.getChildAt(i), treTree);
				} // for

				// Leaves and the root are never collapsed; treeWillCollapse() also vetoes the
				// root.
				if (
					(treNode.getChildCount() != 0)
					&& !treNode.equals(treTree.getModel().getRoot())
				) {
					treTree.collapsePath(
						new TreePath(
						    ( (DefaultTreeModel) treTree.getModel() )
								.getPathToRoot(treNode)
						)
					);
				} // if
			} // if
		} // collapseAll()
		
		/**
		 * Expands all {@link TreeNode}s until the specified {@link TreeNode}
		 * is fully visible in the {@link JTree}.
		 * 
		 * @param	treTarget	The {@link TreeNode} to show
		 * @param	treTree		The containing {@link JTree}
		 */
		public static void scrollNodeVisible(
			TreeNode treTarget,
			JTree treTree
		) {
			TreePath pthTarget;
			Rectangle recViewport, recCurrentRow, recTarget, recConsolidated;
			int nStart, nEnd, nRowCount, nAdded, nRow;

			// Expand all required nodes
			nRow = treTree.getRowForPath(
				new TreePath(
					( (DefaultTreeModel) treTree.getModel() )
						.getPathToRoot(treTarget)
				)
			);
			// The target's row is read before expanding and the row count is compared after, so
			// rows nRow to nRow + nAdded are the target and its newly shown descendants. Example:
			// target at row 3, with 10 rows before and 14 after, gives rows 3 to 7. A target not
			// showing yet has row -1 and is expanded but not scrolled to.
			nRowCount = treTree.getRowCount();
			expandAll(treTarget, treTree);
			nAdded = treTree.getRowCount() - nRowCount;
			nStart = nRow;
			nEnd = nRow + nAdded;

			// Scroll to rows
			if ( (nStart > -1) && (nEnd < treTree.getRowCount()) ) {
			
				// Scroll to one row
				if ( nStart == nEnd ) {
					// No rows were added, so the target is a leaf or was already expanded, and
					// showing its own row is enough.
					treTree.scrollRowToVisible(nStart);

				// Scroll to multiple rows
				} else {
					recCurrentRow = treTree.getRowBounds(nStart);
					recViewport = treTree.getVisibleRect();
					if ( recViewport == null ) recViewport = new Rectangle();
					// From here nStart and nEnd are pixel positions, not rows: a window one
					// viewport high starting at the target's top. Example: top 60 and height 200
					// give 60 to 260.
					nStart = recCurrentRow == null ? 0 : recCurrentRow.y;
					nEnd = nStart + recViewport.height;
					recTarget = recCurrentRow;
					for ( int nIndex = nRow + 1; nIndex <= nRow + nAdded; nIndex++ ) {
						pthTarget = treTree.getPathForRow(nIndex);
						recTarget = treTree.getPathBounds(pthTarget);
						if ( recTarget != null ) {
							if (
								recTarget.y + recTarget.height
								> nEnd
							) {
								// Stops at the first added row whose bottom passes the window, or
								// at the last added row; recTarget keeps that row's bounds.
								nIndex = nRow + nAdded;
							} // if
						} // if
					} // for

					// Assemble view
					recConsolidated = recViewport;
					// getVisibleRect() gives a new rectangle, so changing it does not touch the
					// tree. Keeping its x with width 1 lets only the vertical position drive the
					// scroll.
					recConsolidated.y = nStart;
					recConsolidated.width = 1;
					recConsolidated.height = recTarget.y
						+ recTarget.height - recConsolidated.y;
					treTree.scrollRectToVisible(recConsolidated);
				} // if-else
			} // if
		} // scrollNodeVisible()

		/**
		 * Collapses or expands the selected paths.
		 * 
		 * @param	treTree		The tree
		 * @param	pthSelected	The selected tree paths
		 * @param	bControl	Whether to apply to all groups or only to the selected ones
		 * @param	bAdd		Whether to expand or collapse
		 */
		public static void expandOrCollapse(
			JTree treTree,
			TreePath[] pthSelected,
			boolean bControl,
			boolean bAdd
		) {
			Object cmpSelected;
			TreePath pthSelect;
			int nSelectedLength;
			
			// Enable expansion
			pthSelect = treTree == null ? null : treTree.getSelectionPath();
			cmpSelected = pthSelect == null ? null : pthSelect.getLastPathComponent();
			if ( cmpSelected instanceof SelectableTreeNode ) {
				fireExpansion(
					treTree,
					(SelectableTreeNode) cmpSelected,
					null,
					bControl
				);
			} // if
			
			// Validate selection
			nSelectedLength = (treTree == null) || (pthSelected == null) ? 0 : pthSelected.length;
			if ( nSelectedLength > 0 ) {
				
				// Expand
				if ( bAdd ) {
					
					// All groups
					if ( bControl ) {
						// Expands the whole tree from the root, then brings the first selected
						// path back into view.
						scrollNodeVisible((TreeNode) treTree.getModel().getRoot(), treTree);

						// Scroll to first
						treTree.scrollPathToVisible(pthSelected[0]);						

					// Active groups
					} else {
						// Null entries and last components that are not TreeNodes are skipped.
						for ( int i = 0; i < nSelectedLength; i++ ) {
							pthSelect = pthSelected[i];
							cmpSelected = pthSelect == null ? null : pthSelect.getLastPathComponent();
							if ( cmpSelected instanceof TreeNode ) {
							    scrollNodeVisible((TreeNode) cmpSelected, treTree);
							} // if
						} // for
					} // if-else

				// Collapse
				} else {
					
					// All groups
					if ( bControl ) {

						// Consolidate selection
						pthSelect = pthSelected[0];
						// The first selected path is cut to its first two components, so the
						// selection stays visible once everything below the top level collapses.
						// Any other selected paths drop out of the selection.
						if ( (pthSelect != null) && (pthSelect.getPathCount() > 2) ) {
							pthSelect = new TreePath(
								new Object[] {
									pthSelect.getPathComponent(0), pthSelect.getPathComponent(1)
								}
							);
							treTree.setSelectionPath(pthSelect);
							treTree.scrollPathToVisible(pthSelect);
						} // if
						collapseAll((TreeNode) treTree.getModel().getRoot(), treTree);

					// Active groups
					} else {
						for ( int i = 0; i < nSelectedLength; i++ ) {
							pthSelect = pthSelected[i];
							cmpSelected = pthSelect == null ? null : pthSelect.getLastPathComponent();
							if ( cmpSelected instanceof TreeNode ) {
							    collapseAll((TreeNode) cmpSelected, treTree);
							} // if
						} // for
					} // if-else
				} // if-else
			} // if
		} // expandOrCollapse()

		/**
		 * Show a dialog to select an existing node in the tree.
		 * 
		 * @param	cafDecorator	The component attributes
		 * @param	treTree			The tree
		 */
		public static void showSearchDialog(
			ComponentNode cafDecorator,
			JTree treTree
		) {
			ComponentNode cafResources, cafSearch;
			List lstCells;
			TreeNode treNode;
			Object colSelection, crrSelection;
			
			if (
				(treTree != null) 
				&& (treTree.getModel().getRoot() instanceof TreeNode)
			) {
				// The dialog definition is loaded on each call and destroyed after use.
				cafResources = XmlDialogs.loadFromPath(
					"util/xml/resources/diaTableSearch.xml"
				);
				cafSearch = cafResources.findByKey("search");
				// Two columns split at "/", matching the two cells collectPaths() puts in each
				// row: the node and its location.
				cafSearch.setAttribute(
					PropertyKey.vecColumnNames,
					"DlName00/DlTreeP00"
				);
				cafSearch.setAttribute(
					PropertyKey.columnClass,
					"String/String"
				);
				crrSelection = new Vector();
				collectPaths(
					treTree,
					(TreeNode) treTree.getModel().getRoot(),
					(List) crrSelection,
					""
				);
				cafSearch.setValueOrArray(crrSelection);				
				// Only a result of 1 applies the selection; any other result leaves the tree as it
				// was.
				if (
					cafResources.handleEvent(cafDecorator, null) == 1
				) {
					// The value is expected as a list of rows, each itself a list, and the first
					// cell of the first row is the chosen node. Any other shape is ignored.
					crrSelection = cafSearch.getValue();
					lstCells = crrSelection instanceof List ? (List) crrSelection : null;
					crrSelection = (lstCells == null) || lstCells.isEmpty() ? null : lstCells.get(0);
					lstCells = crrSelection instanceof List ? (List) crrSelection : null;
					colSelection = (lstCells == null) || lstCells.isEmpty() ? null : lstCells.get(0);
					if ( colSelection instanceof TreeNode ) {
						treNode = (TreeNode) colSelection;
						if ( (treNode != null) && (treTree != null) ) {
							crrSelection = new TreePath(
								( (DefaultTreeModel) treTree.getModel() )
									.getPathToRoot(treNode)
							);
							treTree.expandPath((TreePath) crrSelection);	
							treTree.setSelectionPath((TreePath) crrSelection);										
							treTree.scrollPathToVisible((TreePath) crrSelection);
						} // if
					} // if
				} // if
				// Runs whether or not a node was chosen.
				cafResources.destroy();
				new FocusRequester(treTree, true);
			} // if
		} // showSearchDialog()

		/**
		 * Expands only to matching rows.
		 * 
		 * @param	pthRows		The rows to match
		 * @param	nSelected	The selected row
		 * @param	treTree		The tree
		 * @param	pntOffset	The scroll offset
		 */
		public static void expandToRows(
			TreePath[] pthRows,
			int nSelected,
			JTree treTree,
			Point pntOffset
		) {
			TreePath[] pthPaths, pthBuffer;
			TreePath pthCurrent;
			int nPaths, nLastSaved, nRowPaths, nPathComponents;
			boolean bEqual;
			Rectangle recOffset;
			
			// Expand tree
			if ( (pthRows != null) && (treTree != null) && (treTree.getModel().getRoot() instanceof TreeNode) ) {
				// The whole tree is expanded first so every row has a path; non-matching branches
				// are collapsed afterwards.
				scrollNodeVisible((TreeNode) treTree.getModel().getRoot(), treTree);

				// Calculate rows
				nRowPaths = pthRows.length;

				// Instantiate buffer
				nLastSaved = 0;
				pthPaths = pthRows == null ? new TreePath[0] : new TreePath[treTree.getRowCount()];
				
				// Collect paths
				for ( int nIndex = 0; nIndex < treTree.getRowCount(); nIndex++ ) {
					// Paths are taken as a snapshot, so the collapses below do not shift the rows
					// still to visit.
					pthPaths[nIndex] = treTree.getPathForRow(nIndex);
				} // for

				// Calculate matching paths
				nRowPaths = pthRows == null ? 0 : pthRows.length;
				pthBuffer = new TreePath[pthPaths.length];
				for ( int nIndex = 0; nIndex < pthPaths.length; nIndex++ ) {
					pthCurrent = pthPaths[nIndex];
					if ( pthCurrent != null ) {
						nPathComponents = pthCurrent.getPathCount();
						// A row matches a requested path when it is a prefix of it, compared level
						// by level with SelectableTreeNode.matches(), so every node on the row
						// path must be a SelectableTreeNode. The first matching requested path is
						// kept, in row order.
						for ( int nMatching = 0; nMatching < nRowPaths; nMatching++ ) {
							if (
								(pthRows[nMatching] != null)
								&& (nPathComponents <= pthRows[nMatching].getPathCount())
							) {
								bEqual = true;
								for ( int nLevel = 0; nLevel < nPathComponents; nLevel++ ) {
									bEqual &= ((SelectableTreeNode) pthCurrent.getPathComponent(nLevel))
										.matches(pthRows[nMatching].getPathComponent(nLevel));
								} // for
								if ( bEqual ) {
									pthBuffer[nLastSaved++] = pthCurrent;
									break;
								} // if
							} // if
						} // for
					} // if
				} // for

				// Expand paths
				for ( int nIndex = pthPaths.length - 1, nCurrent = nLastSaved - 1; nIndex >= 0; nIndex-- ) {
					pthCurrent = pthPaths[nIndex];
					if ( pthCurrent.getParentPath() != null ) {
					    if (
					        (nCurrent > 0)
					        && (
					            (pthCurrent.getPathCount()
					                != pthBuffer[nCurrent].getPathCount()
					            )
					            || !((SelectableTreeNode) pthCurrent.getLastPathComponent())
					                .matches(pthBuffer[nCurrent].getLastPathComponent())
					        )
					    ) {
							treTree.collapsePath(pthCurrent.getParentPath());
					    } else {
					        treTree.expandPath(pthCurrent.getParentPath());
							nCurrent--;
						} // if-else
					} // if
				} // for

				// Select active cell
				if ( nSelected > - 1 ) {
					// A row index above -1 takes precedence over the offset. It is applied after
					// expansion is final, so it refers to the final rows.
					treTree.setSelectionRow(nSelected);
					treTree.scrollRowToVisible(nSelected);
			
			// Calculate best offset rectangle
				} else if ( pntOffset != null ) {
					recOffset = treTree.getParent().getBounds();
					// The offset is negated: an offset of (0, 120) gives a rectangle at (0, -120)
					// the size of the tree's parent.
					recOffset.setLocation(-pntOffset.x, -pntOffset.y);
					treTree.scrollRectToVisible(recOffset);
				} // if
			} // if
		} // expandToRows()

		/**
		 * Expands all {@link TreeNode}s in the specified {@link JTree}.
		 * 
		 * @param	treNode	The {@link TreeNode} to expand
		 * @param	treTree	The containing {@link JTree}
		 */
		private static void expandAll(
			TreeNode treNode,
			JTree treTree
		) {
			int nChildren;
			
			// Verify that there are nodes to expand
			if ( (treNode != null) && (treTree != null) ) {
				nChildren = treNode.getChildCount();

				// Expand all of the nodes
				if ( nChildren > 0 ) {
					// Only nodes with children are expanded. expandPath() also makes the node's
					// ancestors visible.
					treTree.expandPath(
						new TreePath(
						    ( (DefaultTreeModel) treTree.getModel() ).getPathToRoot(treNode)
						)
					);
					for ( int i = 0; i < nChildren; i++ ) {
						expandAll(treNode.getChildAt(i), treTree);
					} // for
				} // if
			} // if
		} // expandAll()
		
		/**
		 * Collects the paths of the given {@link TreeNode} and its children.
		 * The collected paths are expected as a {@link List} of {@link List}s
		 * of {@link TreeNode}s and location {@link String}s.
		 * 
		 * @param	treTree		The containing {@link JTree}
		 * @param	treNode		The given {@link TreeNode}
		 * @param	lstPaths	The {@link List} collecting all paths
		 * @param	sLocation	The {@link TreeNode}'s location
		 */
		private static void collectPaths(
			JTree treTree,
			TreeNode treNode,
			List lstPaths,
			String sLocation
		) {
			List lstCurrent;
			StringBuffer sbPath;
			
			if ( (treTree != null) && (treNode != null) && (lstPaths != null) ) {
				lstCurrent = new Vector();
				lstCurrent.add(treNode);
				// The location is the parent's location, a separator and the parent's text.
				// Example: root A, child B and grandchild C give "" for A, "A" for B and "A/B" for
				// C, with the platform separator.
				if ( treNode.getParent() == null ) {
					sbPath = new StringBuffer(sLocation);
				} else {
					sbPath = new StringBuffer(sLocation);
					if ( sbPath.length() > 0 ) {
						sbPath.append(File.separatorChar);
					} // if
					sbPath.append(treNode.getParent());
				} // if-else
				sLocation = sbPath.toString();
				lstCurrent.add(sLocation);
				// Rows are added depth-first, each node before its children.
				lstPaths.add(lstCurrent);

				// Collates paths from children
				for ( int i = 0; i < treNode.getChildCount(); i++ ) {
					collectPaths(
						treTree,
						treNode.getChildAt(i),
						lstPaths,
						sLocation
					);
				} // for
			} // if
		} // collectPaths()

		/**
		 * Notifies the expansion of the checked node, and of its checked
		 * children if requested.
		 * 
		 * @param	treTree		The containing {@link JTree}
		 * @param	ctnSelected	The {@link TreeNode} to expand
		 * @param	elsExpand	The {@link TreeExpansionListener}
		 * @param	bExpand		Whether to handle the children or not
		 */
		private static void fireExpansion(
			JTree treTree,
			SelectableTreeNode ctnSelected,
			TreeExpansionListener elsExpand,
			boolean bExpand
		) {
			EventListener[] tExpansion;
			TreeExpansionListener elsExpansion;
			
			if ( ctnSelected != null ) {
				elsExpansion = elsExpand;
				// An unchecked node is not notified, but its checked children still are when
				// bExpand is set.
				if ( ctnSelected.isChecked() ) {

					// Retrieve a TreeExpansionListener if none was specified
					if ( elsExpand == null ) {
				    	// The first TreeExpansionListener registered on the tree is used and
				    	// passed on to the children, so the lookup is not repeated. With none
				    	// found, nothing is notified for this node.
				    	tExpansion = treTree.getListeners(
							EXPANSION_EVENT == null
							? ( EXPANSION_EVENT = loadClass(
								"javax.swing.event.TreeExpansionListener"
							) )
							: EXPANSION_EVENT
						);
						if ( (tExpansion != null) && (tExpansion.length > 0) ) {
							elsExpansion = (TreeExpansionListener) tExpansion[0];
						} // if
					} // if
		            if ( elsExpansion != null ) {
						// The listener is called directly with a built event; the tree's own
						// expansion state is not changed here.
						elsExpansion.treeExpanded(
		                    new TreeExpansionEvent(
		                        treTree,
								new TreePath(
								    ( (DefaultTreeModel) treTree.getModel() )
										.getPathToRoot(ctnSelected)
								)
		                    )
		                );
		            } // if
				} // if

				// Call children
				if ( bExpand ) {
					for ( int i = 0; i < ctnSelected.getChildCount(); i++ ) {
						if ( ctnSelected.getChildAt(i) instanceof SelectableTreeNode ) {
							// Checked child detected, notify it too
							SelectableTreeNode ctnChild = (SelectableTreeNode) ctnSelected.getChildAt(i);
							// Only checked children are followed, so nodes below an unchecked
							// child are never visited.
							if ( ctnChild.isChecked() ) {
								fireExpansion(treTree, ctnChild, elsExpansion, bExpand);
							} // if
						} // if
					} // for
				} // if
			} // if
		} // fireExpansion()
	
	
	// ------------------------------------------------------------------------
	// INTERNAL UTILITIES
	// ------------------------------------------------------------------------
	
		/**
		 * Loads the Class corresponding to the name specified.
		 * 
		 * @param	sClassName	The Class name
		 * @return	The Class corresponding to the name specified
		 */
		private static Class loadClass(String sClassName) {
			Class claToLoad;
			
			try {
				// A class missing from the platform becomes an error rather than a checked
				// exception.
				claToLoad = Class.forName(sClassName);
			} catch ( ClassNotFoundException e ) {
				throw new NoClassDefFoundError(e.getMessage());
			} // try-catch
			return claToLoad;
		} // loadClass()

		
	// ------------------------------------------------------------------------
	// CONSTRUCTORS
	// ------------------------------------------------------------------------
		
		/**
		 * Creates a new Selectable {@link TreeNode} helper.
		 */
		public TreeHelper() { super(); }
		
		/**
		 * Creates a new Selectable {@link TreeNode} helper for the given
		 * {@link JTree}.
		 * 
		 * @param treTree	The given {@link JTree}
		 */
		public TreeHelper(JTree treTree) {
			this();
			if ( treTree != null ) {
				// Both listeners stay registered on the tree. The no-argument constructor
				// registers nothing.
				treTree.addKeyListener(this);
				treTree.addTreeWillExpandListener(this);
			} // if
		} // TreeHelper()
		
		// ---------------------------------------------------------
		// KEY LISTENER
		// ---------------------------------------------------------

		/**
		 * Intercepts the pressed key.
		 * 
		 * @see		KeyListener#keyPressed(KeyEvent)
		 */
		@Override
	    public final void keyPressed(KeyEvent keyPress) {
	        JTree treTree;
			TreePath[] pthSelected;
	        
	        // Only unconsumed Ctrl key presses on a JTree are handled.
	        if (
	            (keyPress != null)
	            && !keyPress.isConsumed()
	            && keyPress.isControlDown()
	            && (keyPress.getSource() instanceof JTree)
	        ) {
	            treTree = (JTree) keyPress.getSource();
	            if ( keyPress.getKeyCode() == KeyEvent.VK_F ) {
	                // The search dialog is owned by the nearest enclosing JScrollPane, or by the
	                // tree when there is none.
	                Component cmpTest;
	                
	                // Find view port
	                for (
	                    cmpTest = treTree;
	                    (cmpTest != null)
	                    && !(cmpTest instanceof JScrollPane);
	                    cmpTest = cmpTest.getParent()
	                ) {}

	                treTree.repaint();
	                showSearchDialog(
	                    new UnsupportedDecoratorDialog(
	                        cmpTest == null
	                        ? (Component) treTree
	                        : cmpTest
	                    ),
	                    treTree
	                );
	                // Consumed so no other handler acts on Ctrl+F.
	                keyPress.consume();

	            // Pan
	            } else {
	                pthSelected = treTree.getSelectionPaths();
	        
	                // Validate selection paths
	        		if ( (pthSelected != null) && (pthSelected.length > 0) ) {
	        			// Ctrl+minus collapses, and Ctrl+equals or Ctrl+plus expands. Shift
	        			// applies the action to all groups instead of only the selected ones.
	        			// Other keys are left unconsumed.
	        			if ( keyPress.getKeyCode() == KeyEvent.VK_MINUS ) {
	        				expandOrCollapse(
	        					treTree,
	        					pthSelected,
	        					keyPress.isShiftDown(),
	        					false
	        				);
							keyPress.consume();
	            		} else if (
	        				(keyPress.getKeyCode() == KeyEvent.VK_EQUALS)
	        				|| (keyPress.getKeyCode() == KeyEvent.VK_PLUS)
	        			) {
	        				expandOrCollapse(
	        					treTree,
	        					pthSelected,
	        					keyPress.isShiftDown(),
	        					true
	        				);
	    					keyPress.consume();
	            		} // if-else
	            	} // if
	            } // if-else
	        } // if
		} // keyPressed()

		/**
		 * Ignores the released key.
		 * @param	keyRelease	The key that has been released
		 */
		@Override
		public final void keyReleased(KeyEvent keyRelease) {}
		
		/**
		 * Ignores the typed key.
		 * @param	keyPress	The key that has been typed
		 */
		@Override
	    public final void keyTyped(KeyEvent keyPress) {}
	    
		// ---------------------------------------------------------
		// TREE WILL EXPAND LISTENER
		// ---------------------------------------------------------

		/**
		 * Prevents the root node from being collapsed.
		 * 
		 * @param	eveCollapse	The collapse event
		 * @throws	ExpandVetoException	Always when the event is for the root node
		 */
		@Override
		public final void treeWillCollapse(TreeExpansionEvent eveCollapse)
		throws ExpandVetoException {
			TreePath pthToVerify = eveCollapse == null ? null : eveCollapse.getPath();
			// A path of one component is the root, so the root can never be collapsed.
			if ( (pthToVerify != null)
				&& (pthToVerify.getPathCount() < 2)
		    	&& (eveCollapse.getSource() instanceof JTree) ) {
				throw new ExpandVetoException(eveCollapse);
			} // if
		} // treeWillCollapse()

		/**
		 * Does nothing, every expansion is allowed.
		 * 
		 * @param	toExpand	The {@link TreeExpansionEvent} to handle
		 */
		@Override
		public final void treeWillExpand(TreeExpansionEvent toExpand) { }

} // TreeHelper
