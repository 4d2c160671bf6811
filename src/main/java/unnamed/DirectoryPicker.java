/*
 * Shows a modal directory chooser for a field of a ComponentNode tree and writes the chosen path
 * back into that node. actionPerformed handles two kinds of event: one from the drive combo box,
 * which reloads the tree for the new drive, and any other action, whose command names the key of
 * the node to edit. showChooser builds a JTree of directories and takes its drive list from a
 * JFileChooser, or on Windows builds it from drive letters. It then shows the tree and drive list
 * in an OK/Cancel dialog. The tree field is shared by loadRoot, populateNode and treeExpanded, and
 * it is set only while showChooser runs.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public final class DirectoryPicker
	implements ActionListener, TreeExpansionListener, ActionHandler2
{
	public DirectoryPicker(ComponentNode owner)
	{
		this.owner = owner;
	}
	
	public final void actionPerformed(ActionEvent event)
	{
		// Combo box events come from the drive list that showChooser attaches, and they rebuild
		// the tree only while a dialog is open and the tree is set.
		if (event.getSource() instanceof JComboBox)
		{
			if ((tree != null)) 
				loadRoot(((JComboBox)event.getSource()).getSelectedItem(), null);
			
			((JComboBox)event.getSource()).hidePopup();

			return;
		}

		if ((owner != null))
		{
			ComponentNode root = owner.getRoot();
			// The action command is the key of the node to edit, and it is looked up from the root
			// of the owner's tree.
			ComponentNode node = root.findByKey(event.getActionCommand());
			node.isValid();
			
			String chosen = showChooser(root.getComponent2(), 
				Resources.getString(node.getAttribute(PropertyKey.title)),
				StringUtils.toTrimmedString(node.getValue()));
			
			// Cancel gives null, and so does a path that is not on disk; in either case the node
			// value stays unchanged.
			if ((chosen != null) && StringUtils.fileExists(chosen)) 
			{
				node.setStringValue(chosen);
				node.isEditable();
			}
		}
	}
	
	public final void release()
	{
		owner = null;
	}
	
	public final void treeCollapsed(TreeExpansionEvent event)
	{
	}
	
	public final void treeExpanded(TreeExpansionEvent event)
	{
		Object lastComponent = null;
		// A path count of 1 means the root was expanded, and that is ignored because loadRoot
		// already fills the root's children.
		TreePath path = (event == null ? null : event.getPath());

		if ((path != null) && (path.getPathCount() > 1)) 
			lastComponent = (path.getLastPathComponent());
		
		if ((lastComponent instanceof FileTreeNode)) 
		{
			FileTreeNode node = (FileTreeNode)lastComponent;

			// children are loaded lazily on first expansion
			if (node.directory)	  
			{
                // Any existing children are cleared before the real subdirectories are added, and
                // clearing the directory flag afterwards stops later expansions from listing the
                // folder again.
                node.removeAllChildren();
				populateNode(node, node.file, false, null);
			    node.directory = false;
	            ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(node);
			}
		}
	}
	
	/**
	 * Adds one child per subdirectory in File sort order and skips plain files. A label is the
	 * child path after nameStart: for dir "C:\" (endsWithSeparator true) nameStart is 3, so
	 * "C:\Windows" shows as "Windows"; for "/home" (false) nameStart is 6, so "/home/docs" shows
	 * as "docs".
	 */
	private void populateNode(FileTreeNode parent, File dir, boolean endsWithSeparator, String selectedPath)
	{
		File[] files = dir.listFiles();
		int count = (files == null ? 0 : files.length);

		if ((count > 0))	 
		{
			Arrays.sort(files);

			String dirPath = dir.getAbsolutePath();
			int nameStart = dirPath.length() + (endsWithSeparator ? 0 : 1);
			String firstPath = files[0].getAbsolutePath();

			// When listed paths don't begin with dir's absolute path, the label start is taken
			// from the last separator of the first entry.
			if ((! firstPath.startsWith(dirPath))) 
				nameStart = firstPath.lastIndexOf(File.separatorChar) + 1;
			
			for (int index = 0; index < count; index++) 
			{
				if (files[index].isDirectory()) 
				{
					String childPath = files[index].getAbsolutePath();
					// A child path no longer than nameStart would give an empty or bad substring,
					// so the full path is kept as the label.
					String name = childPath.length() <= nameStart ? files[index].toString() : childPath.substring(nameStart);
					// The last argument is false only when childPath plus a separator occurs in
					// selectedPath; with selectedPath "/a/b/", child "/a" matches "/a/", but "/ab"
					// does not.
					FileTreeNode child = new FileTreeNode(name, files[index], (selectedPath == null || selectedPath.indexOf(childPath + File.separator) <= -1));
					parent.add(child);
					
					// directories on the way to the selected path are expanded right away
					if (selectedPath != null && selectedPath.indexOf(childPath + File.separator) > -1)
					{
						// Selection moves down as the recursion goes deeper, so the deepest
						// directory on the selected path ends up selected.
						TreePath childTreePath = new TreePath(((DefaultTreeModel)tree.getModel()).getPathToRoot(child));
						tree.setSelectionPath(childTreePath);
						populateNode(child, files[index], false, selectedPath);
						tree.expandPath(childTreePath);
					}
				}
			}
		}
	}

	/**
	 * Replaces the model with a new root for item, which is ignored unless it is a File, and loads
	 * the root's subdirectories. The selection made while populating is read before
	 * nodeStructureChanged and applied again after it. If nothing is selected, the root row is
	 * expanded and selected.
	 */
	private void loadRoot(Object item, String selectedPath)
	{
		if ((item instanceof File))
		{
			File rootFile = (File)item;
			FileTreeNode rootNode = new FileTreeNode(rootFile.toString(), rootFile, false);
			DefaultTreeModel model = new DefaultTreeModel(rootNode);
			tree.setModel(model);
			if (rootFile.exists()) 
				populateNode(rootNode, rootFile, StringUtils.toStringOrEmpty(rootFile).endsWith(File.separator), selectedPath);

			TreePath selection = tree.getSelectionPath();			
			model.nodeStructureChanged(rootNode);
			tree.expandPath(selection);
			tree.setSelectionPath(selection);
			
			if ((tree.getSelectionPath() == null)) 
			{
				tree.expandRow(0);
				tree.setSelectionRow(0);
			}
		}
	}
	
	/**
	 * Searches depth-first for the first JComboBox whose selected item is a File. It returns a new
	 * combo box with that box's items, renderer and selected index, or null when none is found or
	 * container is null.
	 */
	private JComboBox copyComboBox(Container container)
	{
		JComboBox result = null;

		if ((container != null)) 		
		{
			if (((container instanceof JComboBox)) && 
				(((JComboBox)container).getSelectedItem() instanceof File))
			{
				JComboBox source = (JComboBox)container;
				Object lastItem = (source.getItemCount() > 0 ? source.getItemAt(source.getItemCount()-1) : null);
				// a trailing network entry "\\" is left out of the copy
				Object[] items = new Object[(lastItem instanceof File ? 
					(lastItem.toString().equals("\\\\") ? source.getItemCount()-1 : source.getItemCount()) : 
					source.getItemCount())];
				
				for (int index = 0; index < items.length; index++)
					items[index] = source.getItemAt(index);
				            
				result = new JComboBox(items);
				result.setRenderer(source.getRenderer());
				result.setSelectedIndex(source.getSelectedIndex());
			}
			else for (int index = 0; index < container.getComponentCount(); index++)
			{
				Component component = container.getComponent(index);
				
				if ((component instanceof Container)) 
					component = copyComboBox((Container)component);
				
				if ((component instanceof JComboBox)) 
				{
					result = (JComboBox)component;

					break;
				}
			}
		}
		
		return result;
	}
	
	private String showChooser(Component parent, String title, String startDir)
	{
		JFileChooser chooser = new JFileChooser(startDir);
		JComboBox drives = copyComboBox(chooser);
		
		// When the current look and feel's chooser has no such combo box, the chooser UI is
		// rebuilt under Metal to copy its drive list. The previous look and feel is then restored
		// and the UI refreshed, and look-and-feel failures are only logged.
		if ((drives == null)) 
		{
			LookAndFeel lookAndFeel = UIManager.getLookAndFeel();
						
			try
			{
				UIManager.setLookAndFeel(new MetalLookAndFeel());
			}
			catch (UnsupportedLookAndFeelException e)
			{
				Logger2.getInstance().logThrowable(e, 4);
			}
			
			chooser.updateUI();
			drives = copyComboBox(chooser);
			
			try
			{
				UIManager.setLookAndFeel(lookAndFeel);
			}
			catch (UnsupportedLookAndFeelException e)
			{
				Logger2.getInstance().logThrowable(e, 2);
			}
			
			chooser.updateUI();
		}

		// On Windows the fallback probes letters A to Z and keeps only the drives that exist.
		if (((drives == null) && StringUtils.isWindows()))
		{
			File[] roots = new File[26];
			int rootCount = 0;

			for (char letter = 'A'; letter <= 'Z'; letter++) 
			{
				File root = new File(new StringBuffer().append(letter).append(":").
					append(File.separatorChar).toString());

				if ((root.exists())) 
					roots[rootCount++] = root;
			}

			if ((rootCount != 0))	 
			{
				File[] existingRoots = new File[rootCount];
				System.arraycopy(roots, 0, existingRoots, 0, rootCount);
				drives = (new JComboBox(existingRoots));
			}
		}
	
		tree = (new JTree()); 
		File parentFile;
		// The root starts as the selected drive, or else as user.dir. The loop climbs to the
		// topmost existing ancestor with a shorter path, so "/home/docs" ends at "/".
		File rootFile = (drives != null && (drives.getSelectedItem() instanceof File) ? 
			(File)drives.getSelectedItem() : 
			new File(System.getProperty("user.dir"), "/"));
		parentFile = rootFile.getParentFile();
		
		for ( ; parentFile != null && parentFile.exists() && 
			parentFile.toString().length() < rootFile.toString().length(); parentFile = parentFile.getParentFile())
			rootFile = parentFile; 

		if (! rootFile.exists() && drives != null && drives.getSelectedItem() instanceof File)
			rootFile = (File)drives.getSelectedItem();

		// The combo box is synced to the root before this object is added as its listener, so the
		// change does not trigger a reload.
		if (drives != null && ! rootFile.equals(drives.getSelectedItem())) 
			drives.setSelectedItem(rootFile); 

		// A trailing separator is needed because populateNode matches childPath plus a separator:
		// startDir "/a/b" becomes "/a/b/", so the directory "/a/b" itself matches.
		loadRoot(rootFile, StringUtils.ensureTrailingSeparator(startDir == null ? System.getProperty("user.dir") : startDir));
		Box content = Box.createVerticalBox();
		if (drives != null)
		{
			drives.addActionListener(this);
			JPanel drivePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 
				0, 10));
			drivePanel.add(drives);
			content.add(drivePanel);
		}
		tree.addTreeExpansionListener(this);
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)tree.getCellRenderer();
		// Every node is a directory, so leaves use the open-folder icon too.
		renderer.setLeafIcon(renderer.getOpenIcon());
		JScrollPane scrollPane = new JScrollPane(tree);
		// The width follows the drive list, or the tree if there is none, and the height is fixed
		// at 200.
		Dimension size = new Dimension(drives != null ? drives.getPreferredSize().width : tree.getPreferredSize().width, 200); 
		scrollPane.setPreferredSize(size);
		content.add(scrollPane);

		TreePath selection;
		// A selection lying past the visible size shifts the tree by a negative offset, kept at 0
		// or less, so the selected row comes into view; 100 extra pixels are allowed vertically.
		Rectangle bounds = ((selection = tree.getSelectionPath()) == null ? null : tree.getPathBounds(selection));
		if ((bounds != null))
			tree.setLocation(Math.min(0, size.width - (bounds.x + bounds.width)), 
				Math.min(0, size.height - (bounds.y + bounds.height + 100))); 
		String result = null;

		if ((JOptionPane.showConfirmDialog(parent, content, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION))
		{
			// A tree node is mapped to its File, so the result is that File's path string.
			Object selected = tree.getLastSelectedPathComponent();
			
			if ((selected instanceof FileTreeNode))
			{
				FileTreeNode selectedNode = (FileTreeNode)selected;
				selected = selectedNode.file;
			}
			
			if ((selected != null)) 
				result = selected.toString();
		}
		
		// The tree is dropped after the dialog closes; the combo branch of actionPerformed checks
		// it for null.
		tree = null;
		return result;
	}
	
	private JTree tree = null;
	private ComponentNode owner;
}
