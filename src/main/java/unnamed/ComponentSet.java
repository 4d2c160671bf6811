package unnamed;

/**
 * Holds the editor views of a window, their header items and the active view. Views without the
 * needed right or with zero flags are left out.
 */
public final class ComponentSet {

	/** The main array of visible 'modules'. */
	public EditorView[] items;

	/** The header items of the visible views. */
	public ComponentItem[] headers;

	/** The active view. */
	public EditorView active;

	private AppContext host;

	public ComponentSet(FieldEditor parent, AppContext host) throws InstantiationException {
		super();
		active = null;
		this.host = host;
		final Session2 dataSource = host.getStrings();
		DocumentView documentView;
		this.dataView = documentView = new DocumentView(parent, host);
		// The link and key-figure views need rights 4 and 3; without them they stay null.
		linkView = dataSource.hasRight(4) ? new ManualManager(host) : null;
		tableView = new ProcessTreeView(parent, documentView, host);
		listView = new ProcessMapTree(host, tableView, documentView);
		treeView = new ResourceManagerView(parent, host);
		gridView = new ParticipantView(parent, host);
		extraView = dataSource.hasRight(3) ? new KeyFigureController(parent, host) : null;
		// This order fixes the order of items and headers, and the first remaining view becomes
		// active.
		EditorView[] views = new EditorView[] { linkView, listView, tableView, gridView, dataView, treeView, extraView };
		// Check for a visible component and count the items.
		int count = views.length;
		int itemCount = 0;
		for (int i = 0; i < count; i++) {
			if (views[i] != null) {
				// A view reporting flags 0 is dropped.
				if (views[i].getFlags() == 0)
					views[i] = null;
				else {
					itemCount++;
					if (active == null)
						active = views[i];
				}
			}
		}
		// Construction fails when no view is usable.
		if (active == null)
			throw new InstantiationException(Resources.getString("DlNoAcc00"));
		// Allocate and fill the arrays.
		items = new EditorView[itemCount];
		headers = new ComponentItem[itemCount];
		int dataIndex = 0;
		for (int i = 0; i < count; i++) {
			if (views[i] != null) {
				// headers[i] always belongs to items[i].
				headers[dataIndex] = new ComponentItem(Resources.getString(views[i].getTitle()),
						0, views[i].getComponent());
				items[dataIndex++] = views[i];
			}
		}
		resetAll();
		// Table and participant headers are single shared instances. Each getFirstHeader or
		// getSecondHeader call overwrites their code.
		firstHeader = new ComponentItem(Resources.getString("M2View11"), 0, tableView.component);
		secondHeader = new ComponentItem(Resources.getString("M2View14"), 0, gridView.component);
	}

	/**
	 * Activates the view with the given title, or clears the active view if no view matches. Nothing is done while the active view
	 * reports no change.
	 */
	public final void select(String title) throws ServiceException {
		if ((active == null) || active.isChanged()) {
			EditorView view;
			boolean found = false;
			final int count = (title == null) ? 0 : getCount();
			ProcessSettings data;
			// With actualizeManager set, even a busy view gets setActive(false). Otherwise a busy
			// view only clears its index.
			boolean clear = (host != null) && (data = host.focusTemplateBar()).actualizeManager;
			for (int i = 0; i < count; i++) {
				if (((view = items[i]) != null) && title.equals(view.getTitle())) {
					found = true;
					// Activate the component.
					if (clear || !view.isBusy())
						view.setActive(false);
					else
						view.selectIndex(-1);
					// The previous view is rolled back and disabled before the switch.
					if ((active != null) && (active != view)) {
						active.rollback();
						active.setEnabled(false);
					}
					active = view;
					break;
				}
			}
			// An unknown or null title clears the active view.
			if (!found)
				active = null;
		}
	}

	/**
	 * Removes all document views and does a cleanup for subsequent garbage collection.
	 */
	public final boolean release() {
		// When the active view refuses setEnabled(true), false is returned and all state is kept.
		boolean result = (active == null) || active.setEnabled(true);
		if (result) {
			ComponentNode node = (active == null) ? null : active.getContext();
			host.removeMenu(node);
			// Release all references to internal objects.
			secondHeader = null;
			firstHeader = null;
			if (active != null) {
				active.rollback();
				active = null;
			}
			int count = getCount();
			for (int i = 0; i < count; i++) {
				// Each view's menu leaves the host's menu bar before that view is enabled.
				host.removeMenu(items[i].getContext());
				items[i].setEnabled(true);
			}
			items = null;
			headers = null;
			// Reset all document views.
			dataView = null;
			extraView = null;
			gridView = null;
			tableView = null;
			treeView = null;
			listView = null;
			linkView = null;
			host = null;
		}
		return result;
	}

	/**
	 * Returns the index of the active view.
	 */
	public final int getActiveIndex() {
		int index = -1;
		int count = (active == null) ? 0 : getCount();
		for (int i = 0; i < count; i++) {
			if (active == items[i]) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns the header item of the table view with the given code.
	 *
	 * @param nodeCode The action-code for the returned node.
	 */
	public final ComponentItem getFirstHeader(int nodeCode) {
		firstHeader.code = nodeCode;
		return firstHeader;
	}

	/**
	 * Returns the header item of the participant view with the given code.
	 *
	 * @param partsCode The action-code for the returned node.
	 */
	public final ComponentItem getSecondHeader(int partsCode) {
		secondHeader.code = partsCode;
		return secondHeader;
	}

	/**
	 * Returns the number of items in the item lists.
	 */
	public final int getCount() {
		return (items == null) ? 0 : items.length;
	}

	public final boolean handleInput(ValueType sendType, int code, int alter, boolean useMetaInfo) throws ServiceException {
		boolean result = false;
		int count = getCount();
		for (int i = 0; i < count; i++) {
			// Only the first view accepting the send type is asked, and its match result is
			// returned.
			if (items[i].accepts(sendType)) {
				result = items[i].matches(code, alter, useMetaInfo);
				break;
			}
		}
		return result;
	}

	/**
	 * Selects the view named by the default module setting, or the table view otherwise.
	 */
	public final void refreshSelection() throws ServiceException {
		EditorView view;
		String title;
		ProcessSettings data;
		// The table view is used when no default module is set or no item text matches it.
		// Matching uses getText, selection uses getTitle.
		title = (host == null) ? null : (data = host.focusTemplateBar()).defaultModule;
		view = tableView;
		for (int i = 0, titleCount = (title == null) ? 0 : getCount(); i < titleCount; i++) {
			if (title.equals(items[i].getText())) {
				view = items[i];
				break;
			}
		}
		select(view.getTitle());
	}

	public void resetAll() {
		int count = getCount();
		// Clears the node of every view.
		for (int i = 0; i < count; i++)
			items[i].insertNode(null, null, false);
	}

	private ComponentItem firstHeader, secondHeader;

	/** The managed data views. */
	public DocumentView dataView;

	public ManualManager linkView;

	public ProcessTreeView tableView;

	public ProcessMapTree listView;

	public ResourceManagerView treeView;

	public ParticipantView gridView;

	KeyFigureController extraView;


	// Names the process chart (ActivityDialog) calls.

	/**
	 * The header item of the participant view with the code (see getSecondHeader), which a
	 * window shows beside its table.
	 */
	public final ComponentItem lookup(int code) {
		return getSecondHeader(code);
	}

	/** Same as lookup. */
	public final ComponentItem createMenu(int code) {
		return getSecondHeader(code);
	}
}
