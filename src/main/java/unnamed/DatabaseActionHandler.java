/*
 * Handles three action commands for a document's component node: "DbChPro00" opens its process for
 * editing, "DbShow00" opens it read only, and "DbCreat01" saves the edit page. The two open
 * commands show a wait status and call openWindow. openWindow brings an existing ActivityDialog to
 * the front, or loads the process, optionally acquires a lock and adds a new dialog. After release
 * clears both references, every action is ignored.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class DatabaseActionHandler implements ActionListener, ActionHandler2 {

	private AppContext controller;
	private ComponentNode context;
	
	public DatabaseActionHandler(ComponentNode context, AppContext controller) {
		this.controller = controller;
		this.context = context;
	}

	public final void actionPerformed(ActionEvent ev) {
		Object c = null;
		// Nothing happens without a context, an event, a command or a controller.
		String str = context == null || ev == null ? null : ev.getActionCommand();
		if (str == null || controller == null)
			return;
		if ("DbChPro00".equals(str) && (c=context.getAttributeByKey(ParamKey.document)) instanceof Document2) {
			controller.showWaitStatus((DialogWindow)null, "");
			Document2 document = (Document2)c;
			DialogWindow parent = controller.getContext2();
			// textChange is passed as separate, and a separate dialog is opened read only even for
			// the edit command.
			openWindow(document.documentId, true, document.textChange, document);
			controller.setStatus(parent, "");
		}
		else if ("DbShow00".equals(str) && (c=context.getAttributeByKey(ParamKey.document)) instanceof Document2) {
			controller.showWaitStatus((DialogWindow)null, "");
			Document2 document = (Document2)c;
			openWindow(document.documentId, false, false, document);
			controller.setStatus((DialogWindow)null, "");
		}
		else if ("DbCreat01".equals(str)) {
			if ( (c = context == null ? null : context.getAttributeByKey(
					ParamKey.document)) instanceof Document2) {
				// isValid is called on the name nodes first; _KF010 may be absent, but _DM200 is
				// used without a null check, so it must exist.
				ComponentNode cn = context.findByKey("_KF010");
				if (cn != null)
					cn.isValid();
				ComponentNode nameNode = context.findByKey("_DM200");
				nameNode.isValid();
				DocumentEditPage editPage = (DocumentEditPage)context.getAttributeByKey((ParamKey.processModule));
				// If the context is flagged as changed and the edit page refuses it, the action
				// stops here.
				if (StringUtils.toBoolean(context.getAttributeByKey(ParamKey.changed)) && ! editPage.accepts(context))
					return;
				Document2 document = (Document2)c;
	    		cn = context.findByKey("_DM601");
	    		String userName = SelectionUpdater.renameEntry(cn, document.contentFirst,
	    			StringUtils.toStringOrEmpty(nameNode.getValue()));
				// Result 1 reloads the document into the edit page and shows DtError09 on failure,
				// 2 finishes the edit, and any other value does nothing.
				switch (controller.indexOfColumn(document, userName, false)) {
					case 1:
						try {
							editPage.setDocument(document, true, false, false, true, (LockRequest)context.getAttributeByKey(
									ParamKey.maskTimer), false);
						} catch (ServiceException se) {
							XmlDialogs.showError(controller.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
						}
						break;
					case 2: 
					     editPage.finishEdit(context);
					     break;
				}
			}
		}
	}

	 public final void release() {
		 context = null;
		 controller = null;
	 }

	 private void openWindow(int documentId, boolean edit, boolean separate, Document2 document) {
		// Looks for a dialog that is already open for this document id before loading anything.
		ActivityDialog component = (ActivityDialog)controller.findRecord(documentId, false);
		if (component == null) {
			controller.showWaitStatus((DialogWindow)null, Resources.getString("S1Wait00"));
			// A lock session is requested only when editing.
			LockRequest session = edit ? controller.getStrings().getSession() : null;
			Process process = null;
			boolean noMem = false;
			try {
				Result result = controller.getStrings().loadProcess(documentId, null, false, -1);
				if (session != null)
					session.acquire(2, documentId, result.data);
				// While editing, a non-null result.user shows DlLockP00 with that user and drops
				// the session, and noMem makes the new dialog read only.
				if (noMem = edit && result.user != null) {
					controller.setStatus((DialogWindow)null, "");
					XmlDialogs.showInformation(controller.getProject(), "DtInfo00", Resources.getStringOrDefault(
						"DlLockP00", result.user));
					session = null;
				}
				process = (Process)result.data;
			} catch (ServiceException se) {
				controller.setStatus((DialogWindow)null, "");
				XmlDialogs.showError(controller.getProject(), "DtError09", StringUtils.joinWithBr(se.messages));
			}
			// process stays null when loading threw, so no dialog is opened.
			if (process != null) {
				component = new ActivityDialog(process, document, controller,
					edit && ! noMem && ! separate, session);
				component.setParentFrame(controller.getContext2());
				component.setFlag(separate);
				controller.addFrame(component);
			}
		}
		else {
			// An open dialog is only brought to the front, and its editable and separate flags are
			// reset for this request.
			controller.showFrame(component, true);
			component.setEditable(edit && ! separate);
			component.setFlag(separate);
		}
	}

}
