package unnamed;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

/**
 * implementation of menu-action events in the kern-layer.
 */
public final class MenuActionHandler implements 
			ActionListener, ActionHandler2 {
	
	// -----------------------------------------------------
	// member
	// -----------------------------------------------------
	
	/** the view-context this menu-handler belongs to **/
	AppContext owner;
	
	/**
	 * ctor
	 * @param owner the context this menu-handler belongs to
	 */
	public MenuActionHandler(AppContext owner){
		// Every handler dereferences owner, so none of them may run after release().
		this.owner = owner;
	}
	
	/**
	 * call the referenced method of the command-string
	 * @param ev the event carrying the command-caption of the invoked menu-action
	 */
	public final void actionPerformed(ActionEvent ev){
		// A null event yields a null key that matches no branch, so nothing happens. owner must
		// still be set, because getStrings() runs first.
		String eventKey = ev==null?null:ev.getActionCommand();
		Session2 strings = owner.getStrings();
		
		if("DlProf01".equals(eventKey)){
			// display users/groups authorisation
			byte status;
			// Without right 8 the status is forced to 1. That passes the rights check but has bit
			// 2 clear, so no session is taken and nothing can be modified.
			boolean rightsCheck;
			LockRequest session = null;
			ChildList l = null;
			Persistable selected = null;
			
			// 1.) check workstation-rights
			rightsCheck = (status = strings.hasRight(8)?
				strings.getStatusCode(10):(byte)1)>0;
			
			// 2.) check entity-permissions
			session = (status & 2)==0?
					null:strings.getSession();
			
			// The ServiceException is caught inside, so the unlock below runs whether loading and
			// the dialog succeed or fail.
			try{
				if(rightsCheck){
					l = loadList(session, 26, false);
					// get data-object
					TableDefinition r = strings.openDatabase(
						strings.getUserName(), true);
					// select correct value
					int t = r.alignment;
					// The entry whose kind equals the database's alignment is preselected. If none
					// matches, selected stays null and createListDialog picks the first entry.
					for(int i=0, count=l==null?0:l.childCount(); i<count; i++){
						if(t==l.children[i].getKind()){
							selected = l.children[i];
							break;
						}
					}
				}
				
				// Editing is offered only while this handler holds an unfinished session.
				boolean isModifyRef = session!=null && !session.finished;
				ComponentNode dialog = createListDialog(eventKey, rightsCheck, 
					l, selected, true, 26, 
					isModifyRef, isModifyRef, isModifyRef, isModifyRef, 
					"kern/process/resources/menus/popAuthority.xml");
				
				// insert permission-bitset
				dialog.setChildAttributeFlag("_L004", PropertyKey.addToParent, 
					true);
				ComponentNode split;
				if((split = dialog.findByKey("_L101"))!=null){
					split.setValueOrArray(new Vector());
					split.setAttribute(PropertyKey.background, 
						"E0E0E0");
				}
				
				// now, throw in the permissions
				if(!rightsCheck){
					// Without the rights check, each status code becomes one character, in index
					// order. For example, codes 1, 0, 3 give "103". The string is preset as the
					// selected entry's last value.
					char[] b = new char[strings.getCount()];
					for(int i=0; i<b.length; i++)
						b[i] = (char)('0'+ strings.getStatusCode(i));
					dialog.setAttributeByKey(ParamKey.object, 
						new ItemEntry(-1, null, null, null, false, 
							false, new String(b)));
				}
				
				// display the popup-menu
				dialog.handleEvent(owner.getProject(), null);
				dialog.destroy();
			}
			catch(ServiceException x){
				XmlDialogs.showError(owner.getProject(), "DtError09", 
					StringUtils.joinWithBr(x.messages));
			}
			
			// 3.) unlock session
			unlock(session);
			return;
		}
		else if("M2User00".equals(eventKey)){
			// show user-options
			showUserPopup(null);
			return;
		}
		else if("M2UserG00".equals(eventKey)){
			byte status;
			// A status of 0 means no rights, and nothing is shown or logged.
			if((status = strings.getStatusCode(9))>0){
				LockRequest session = (status & 2)==0?
						null:strings.getSession();
				
				try{
					ChildList l = loadList(session, 77, true);
					
					boolean isModifyRef = session!=null && !session.finished;
					ComponentNode dialog = createListDialog(eventKey, true, 
						l, null, true, 77, isModifyRef, 
						isModifyRef, false, isModifyRef, null);
					ComponentNode split = dialog.findByKey("_L015");
					split.setFlag(PropertyKey.addToParent, true);
					
					// update selectionlist
					ChildList allLayouts;
					// A blank entry with id -1 is put first, so each selection list begins with an
					// empty choice.
					if((allLayouts = strings.getItem(21, false))!=null){
						allLayouts.addFirst(new NamedLayout(-1, 
							strings.getVersion(), "", "", false, false, 
							false, (byte)(0), 0, null));
						split.findByKey("DlManua00").setValues(
							allLayouts.getChildren());
					}
					
					// update process-listing
					ChildList nodes;
					if((nodes = strings.getItem(13, false))!=null){
						nodes.addFirst(new ProcessNodeRecord(-1, 
							strings.getVersion(), "", "", false, false, 
							-1));
						split.findByKey("DlPrMap01").setValues(
							nodes.getChildren());
					}
					
					// update replacement-list
					if((nodes = strings.getItem(26, false))!=null){
						nodes.addFirst(new ItemEntry(-1, strings.getVersion(), 
							"", null, false, false, ""));
						split.findByKey("_UG006").setValues(
							nodes.getChildren());
					}
					
					// remove copy-button
					dialog.removeChild("MpCopy00");
					
					// disable update-button
					split.findByKey("DlUserG00").setActiveRecursive(false);
					
					// display the popup-menu
					dialog.handleEvent(owner.getProject(), null);
					dialog.destroy();
				}
				catch(ServiceException x){
					XmlDialogs.showError(owner.getProject(), "DtError09", 
						StringUtils.joinWithBr(x.messages));
				}
				// 3.) unlock session
				unlock(session);
			}
			return;
		}
		// general system-configuration
		else if("M2Dialo00".equals(eventKey)){
			// A session is requested only when bit 2 of status code 8 is set. Without one, the
			// dialog opens read-only.
			LockRequest session = (strings.getStatusCode(8) & 2)==0?
					null:strings.getSession();
			
			// system-settings are only editable, when not locked
			ComponentNode dialog;
			
			final String[] DIALOG_TABS = new String[]{
				"DlSafet00",
				"DlProfi00",
				"DlQuali00",
				"DlRisk00",
				"DlEnvir00",
			};
			dialog = XmlDialogs.loadFromPath(
				"kern/process/resources/diaOptions.xml");
			try{
				// read top-entry
				ServerRecord top = (ServerRecord)loadEntry(strings, 
					0, session);
				
				// check rights for maintaining pathentity-codes
				boolean maintainRights = strings.hasRight(9);
				// Without right 9, the safety, risk and profile tabs are removed. The label loop
				// below then finds no node for them.
				if(!maintainRights){
					// remove invalid tabs from dialog
					dialog.removeChild("DlSafet00");
					dialog.removeChild("DlRisk00");
					dialog.removeChild("DlProfi00");
				}
				if(!strings.hasRight(3))
					dialog.removeChild("M2KeyFi00");
				
				// check available pathentitiestypes and their corresponding 
				// dialog
				final int pathentityFilter = maintainRights?4095:2303;
				
				// Only the filter bits of top.kind count. If none of them are set, every bit of
				// the filter is offered as the default. For example, without maintain rights the
				// filter is 2303 (bits 0-7 and 11), so bits 8-10 are always off, and a kind of 0
				// yields all of 2303.
				final int filterEntry;
				final PermissionFlags p = new PermissionFlags(
					(filterEntry = (top.kind & pathentityFilter))>0?
						filterEntry:pathentityFilter);
				for(int i=0; i<PermissionFlags.count(); i++)
					dialog.setChildFlag(PermissionFlags.keyAt(i), p.get(i));
				
				// now, populate system-dialog
				ComponentNode frameNode;
				PathModel cat = strings.getDialogModel();
				for(int i=0, count=cat==null?0:cat.getItemCount(); i<count; i++){
					ColorItem pathentity = cat.getItem(i);
					// find associated tab
					for(int j=0; j<DIALOG_TABS.length; j++){
						// Tab order matters. Category j+1 maps to DIALOG_TABS[j], so category 1 is
						// DlSafet00 and category 5 is DlEnvir00. Other categories match no tab.
						// Tabs removed above return null here and are skipped.
						frameNode = (pathentity.id == j+1)?
							dialog.findByKey(DIALOG_TABS[j]):null;
						if(frameNode!=null){
							frameNode.setAttribute(PropertyKey.format, 
								"plain");
							frameNode.setAttribute(PropertyKey.displayName, 
								pathentity.toString());
						}
					}
				}
				// set editable status
				if(session==null || session.finished){
					dialog.setActiveRecursive(false);
					dialog.setChildFlag("M2Risk00", false);
					dialog.setButtonsText(
						"kern/resources/butOk.xml");
				}
				// display the popup-menu
				if(dialog.handleEvent(owner.getProject(), null)==1){
					for(int i=0; i<PermissionFlags.count(); i++)
						p.set(i, StringUtils.toBoolean(
							dialog.getChildValue(PermissionFlags.keyAt(i))));
					
					// store new entity-codes
					top.kind = p.toBits();
					// The record is stored first, then the context filter is updated, then every
					// window reloads so it sees the new filter.
					strings.replaceRecord(16, top);
					// update contextsettings
					strings.setFilter(p);
					// notify views of changes
					DialogWindow[] knowledgeViews;
					// A null window array counts as no windows.
					for(int i=0, length=(knowledgeViews = owner.getNodesAt(-1))==null?0:knowledgeViews.length; i<length; i++){
						knowledgeViews[i].onLoad();
					}
				}
			}
			catch(ServiceException x){
				XmlDialogs.showError(owner.getProject(), "DtError00", 
					StringUtils.joinWithBr(x.messages));
			}
			// Both run after the catch, so the dialog is destroyed and the session released on
			// every path that reaches here.
			dialog.destroy();
			unlock(session);
			return;
		}
		else if("M2Langu02".equals(eventKey)){
			// view the available languages
			if(strings.hasRight(7)){
				LockRequest session = (strings.getStatusCode(8) & 2)==0?
						null:strings.getSession();
				try{
					ChildList languages = loadList(session, 12, false);
					boolean multiEdit = 
						session!=null && !session.finished;
					// find the current language in the list
					Persistable selected = null;
					int count = languages==null?0:languages.childCount();
					String version = strings.getVersion();
					for(int i=0; i<count; i++){
						Persistable entry;
						if((entry = languages.children[i]) instanceof GroupRecord &&
							version.equals(((GroupRecord)entry).title)){
							selected = entry;
							break;
						}
					}
					ComponentNode lDialog = createListDialog(
					    eventKey, true,
						languages, selected,
						true, 12, 
						multiEdit, false, false, multiEdit, null);
					
					// now grab the xml-ids of the textfields and make them visible
					lDialog.setChildAttributeFlag("_L003", PropertyKey.addToParent, 
						true);
					lDialog.setChildAttributeFlag("DlLangu11", PropertyKey.addToParent, 
						true);
					lDialog.setChildAttributeFlag("_L013", PropertyKey.addToParent, 
					true);
					
					// now open dialog
					lDialog.handleEvent(owner.getProject(), null);
					lDialog.destroy();
				}
				catch(ServiceException x){
					XmlDialogs.showError(owner.getProject(), "DtError00", 
						StringUtils.joinWithBr(x.messages));
				}
				unlock(session);
			}
		}
		else if("DlCon08".equals(eventKey)){
			byte status = strings.getStatusCode(8);
			LockRequest session = (status & 2)==0?
					null:strings.getSession();
			
			// load dialog
			ComponentNode dialog = XmlDialogs.loadFromPath(
				"kern/resources/diaHyper.xml");
			// rename dialog
			dialog.setKey(eventKey);
			dialog.setAttribute(PropertyKey.border, null);
			dialog.removeChild("DlInfoW00");
			
			// now, find our component and manipulate the filechooser
			ComponentNode field, direc = dialog.findByKey("DbChoos00");
			direc.setAttribute(PropertyKey.emptyBorderInsets, "21/0/1/0");
			direc.setAttribute(PropertyKey.title, "DlCon08");
			direc.setAttribute(PropertyKey.listenerClass, 
					"KXMLListenerDirectory");
			field = dialog.findByKey("DlHyper00");
			field.setAttribute(PropertyKey.label, eventKey);
			
			try{
				// load record
				ServerRecord sRec = (ServerRecord)loadEntry(strings, 
					0, session);
				// set imagedirectory
				field.setStringValue(sRec.label);
				
				// now, set buttons and handle Event
				dialog.setButtonsText("util/xml/resources/butOkCancel.xml");
				// set editable status
				if(session==null || session.finished){
					dialog.setActiveRecursive(false);
					dialog.setButtonsText("kern/resources/butOk.xml");
				}
				
				// display the popup-menu
				if(dialog.handleEvent(owner.getProject(), null)==1){
					// retrieve entered path
					String input = StringUtils.toStringOrEmpty(field.getValue());
					// Only an empty path, which clears the entry, or an existing directory is
					// stored. Any other input is silently discarded after the dialog closes.
					File f = (input.length()>0)? new File(input):null;
					if(input.length()==0 || (f!=null && f.exists() && f.isDirectory())){
						sRec.label = input;
						// invoke file-entry
						strings.replaceRecord(16, sRec);
					}
				}
			}
			catch(ServiceException x){
				XmlDialogs.showError(owner.getProject(), "DtError00", 
					StringUtils.joinWithBr(x.messages));
			}
			dialog.destroy();
			// unlock
			unlock(session);
			return;
		}
		// options-menu of the core-db
		else if("M2Organ00".equals(eventKey)){
			LockRequest session = (strings.getStatusCode(8) & 2)==0?
					null:strings.getSession();
			// get dialog
			ComponentNode dialog = XmlDialogs.loadFromPath(
				"kern/process/resources/diaCorporateData.xml");
			// get components
			ComponentNode nName = dialog.findByKey("DlFirmN00");
			ComponentNode nAddress1 = dialog.findByKey("DlAddre00");
			ComponentNode nAddress2 = dialog.findByKey("DlAddre01");
			ComponentNode nPhone = dialog.findByKey("DlTele00");
			ComponentNode nEMail = dialog.findByKey("DlEMail00");
			ComponentNode nWeb = dialog.findByKey("DlWeb00");
			ComponentNode nLogo = dialog.findByKey("_CD004");
			ComponentNode nBackgroundColor = dialog.findByKey("DlBackG00");
			ComponentNode nTableHeaderColor = dialog.findByKey("DlBackG01");
			
			// This is the profile whose title, host, image and active flag are kept in step with
			// the stored record.
			ServerRecord activeProfile = strings.getSelection();
			try{
				BinaryRecord rec = (BinaryRecord)loadEntry(strings, 
					4, session);
				// now, populate fields
				nName.setStringValue(rec.key);
				nAddress1.setStringValue(rec.label);
				nAddress2.setStringValue(rec.description);
				nPhone.setStringValue(rec.note);
				nEMail.setStringValue(rec.source);
				nWeb.setStringValue(rec.reference);
				nLogo.setValueObject(rec.getPayload());
				// A stored 0 means no background color. Black stays distinct because getRGB()
				// includes full alpha: black is stored as 0xFF000000 (-16777216), not 0.
				int color = rec.version;
				nBackgroundColor.setValueObject((color==0)?null:new Color(color));
				// mark, if an extra payload is specified
				nTableHeaderColor.setAttribute(PropertyKey.target, (rec.getExtraPayloadLength()>0)?"":null);
				
				// set editable status
				if(session==null || session.finished){
					dialog.setActiveRecursive(false);
					dialog.setButtonsText("kern/resources/butOk.xml");
				}
				// display the popup-menu
				if(dialog.handleEvent(owner.getProject(), null)==1){
					
					// rewrite image of file-entry
					rec.key = StringUtils.toStringOrEmpty(nName.getValue());
					rec.label = StringUtils.toStringOrEmpty(nAddress1.getValue());
					rec.description = StringUtils.toStringOrEmpty(nAddress2.getValue());
					rec.note = StringUtils.toStringOrEmpty(nPhone.getValue());
					rec.source = StringUtils.toStringOrEmpty(nEMail.getValue());
					rec.reference = StringUtils.toStringOrEmpty(nWeb.getValue());
					Object value = nLogo.getValue();
					rec.setPayload((value instanceof byte[])?(byte[])value:null);
					// color to integer here
					Color bColor = KernResources.parseColor(nBackgroundColor.getValue());
					rec.version = (bColor==null)?0:bColor.getRGB();
					
					// check for tableHeader-color and store it as extra payload
					value = nTableHeaderColor.getAttribute(PropertyKey.target);
					// An empty target string keeps the stored extra payload unchanged, a non-empty
					// one is decoded and replaces it, and a missing (non-string) target clears it.
					// Line 410 seeds the empty string only when a payload already exists.
					if(value instanceof String){
						String valueString;
						if((valueString = value.toString()).length()>0){
							try{
								rec.setExtraPayload(StringUtils.readFileBytes(valueString));
							}
							catch(IOException ioX){
								// A decode failure is logged and shown, but the rest of the record
								// is still stored below with the previous extra payload.
								Logger2.getInstance().logThrowable(ioX, 2);
								XmlDialogs.showError(owner.getProject(), "DtError02", ioX.getMessage());
							}
						}
					}
					else rec.setExtraPayload(null);
					
					// now, commit rec and refresh the updated views
					strings.replaceRecord(16, rec);
					// update title- and host-properties of the active-profile
					activeProfile.title = rec.key;
					// The cached profile is updated only after replaceRecord succeeded, because a
					// ServiceException skips these lines.
					activeProfile.host = rec.reference;
					activeProfile.setImageData(rec.getPayload());
					// only notify current cardeditviews
					DialogWindow[] childViews;
					// Only type-10 windows that are BaseDocumentView instances are marked for
					// refresh. Others are left as they are.
					for(int i=0, length=(childViews = owner.getNodesAt(10))==null?0:childViews.length; i<length; i++){
						if(childViews[i] instanceof DiagramBase)
							((DiagramBase)childViews[i]).setRefreshNeeded(true);
					}
					owner.addEntry(13, rec, 0);
				}
			}
			catch(ServiceException x){
				XmlDialogs.showError(owner.getProject(), "DtError00", 
					StringUtils.joinWithBr(x.messages));
			}
			dialog.destroy();
			unlock(session);
			return;
		}
		else if("M2IMS00".equals(eventKey)){
			// shows simple list, where no additional buttons have to be used
			byte status = strings.getStatusCode(11);
			// A session, and so editing, is used only when bit 2 of status code 11 is set.
			showPopupList((status & 2)!=0, 
				eventKey, 4);
			return;
		}
		else if("M2RiscT00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 60);
			return;
		}
		else if("M2RiscA00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 61);
			return;
		}
		else if("M2Actio02".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 7);
			return;
		}
		else if("M2DocTy00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 5);
			return;
		}
		else if("M2Syste02".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 14);
			return;
		}
		else if("M2OUnit00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 74);
			return;
		}
		else if("M2Unit02".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 11);
			return;
		}
		else if("M2Cate00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 8);
			return;
		}
		else if("M2Type00".equals(eventKey)){
			showPopupList(true, eventKey, 9);
			return;
		}
		else if("M2KeyFT00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 34);
			return;
		}
		// show auditlists
		else if("M2Audit00".equals(eventKey)){
			showAuditList(eventKey, 41);
			return;
		}
		else if("M2Audit01".equals(eventKey)){
			showAuditList(eventKey, 43);
			return;
		}
		else if("M2Audit02".equals(eventKey)){
			showAuditList(eventKey, 40);
			return;
		}
		else if("DlAudit08".equals(eventKey)){
			showAuditDialog(null);
			return;
		}
		else if("M2State00".equals(eventKey)){
			showAuditList(eventKey, 42);
			return;
		}
		else if("M3Scope00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 85);
			return;
		}
		else if("M2Curre00".equals(eventKey)){
			// shows simple list, where all buttons are enabled
			showPopupList(true, eventKey, 70);
			return;
		}
		else if("M3Attri00".equals(eventKey)){
			showPopupList(true, eventKey, 91);
			return;
		}
		// customize mail-settings (mailfrom, to and enabled)
		else if("M3Mail00".equals(eventKey)){
			// A status code of 0 means no mail rights. The attempt is only logged.
			if(strings.getStatusCode(15)==0){
				Logger2.getInstance().logMessage(
					"no rights to customize mail-settings", 
					4);
				return;
			}
			
			LockRequest session = (strings.getStatusCode(15) & 2)==0?
					null:strings.getSession();

			// get dialog
			ComponentNode dialog = XmlDialogs.loadFromPath(
				"kern/process/resources/diaMailSettings.xml");
			// get components
			ComponentNode nMailFrom = dialog.findByKey("DlMailS00");
			ComponentNode nMailTo = dialog.findByKey("DlMailS01");
			ComponentNode nActive = dialog.findByKey("DlMailS02");
			try{
				// now, populate fields
				Report r = (Report)loadEntry(strings, 1, 
					session);
				nMailFrom.setStringValue(r.sender);
				nMailTo.setStringValue(r.recipient);
				nActive.setBooleanValue(r.enabled);
				
				// set editable status
				if(session==null || session.finished){
					nMailFrom.setFlag(PropertyKey.editable, false);
					nMailTo.setFlag(PropertyKey.editable, false);
					nActive.updateEnabled(false);
					// deactivate data-verifier
					dialog.setAttribute(PropertyKey.dialogVerifierClass, null);
				}
				
				// display the popup-menu
				boolean record = (dialog.handleEvent(owner.getProject(), 
					null)==1);
				// Enabling mail while the dialog model is disabled and tasks of type 22 exist
				// lists those tasks and cancels storing. The dialog's values are then dropped.
				if(record==true &&
					StringUtils.toBoolean(nActive.getValue())){
					PathModel cat = strings.getDialogModel();
					if(!cat.enabled){
						ChildList quartzTasks = strings.getValues(
							22, new String[0]);
						if((quartzTasks!=null?quartzTasks.childCount():0)>0){
							owner.loadList(new ArrayVector(quartzTasks.getChildren()), 
								"DlMailA00", null, null, true);
							record = false;
						}
					}
				}
				if(record){
					// finally, store settings in DB
					r.enabled = StringUtils.toBoolean(nActive.getValue());
					r.sender = StringUtils.toStringOrEmpty(nMailFrom.getValue());
					r.recipient = StringUtils.toStringOrEmpty(nMailTo.getValue());
					strings.replaceRecord(16, r);
					// update active state of the profile
					ServerRecord rec = strings.getSelection();
					// The profile's active flag follows the stored enabled flag.
					rec.active = r.enabled;
				}
			}
			catch(ServiceException x){
				XmlDialogs.showError(owner.getProject(), "DtError00", 
					StringUtils.joinWithBr(x.messages));
			}
			catch(java.lang.NoClassDefFoundError nX){
				XmlDialogs.showError(owner.getProject(), 
					"DtError00", Resources.getString("DlMailE00"));
			}
			dialog.destroy();
			unlock(session);
			return;
		}
		// customize mail-templates
		else if("M3Mail01".equals(eventKey)){
			if(strings.getStatusCode(15)==0){
				Logger2.getInstance().logMessage(
					"no rights to customize mail-templates", 
					4);
				return;
			}
			
			// Mail templates are shown only when a password is required. Otherwise the attempt is
			// only logged.
			if(strings.isPasswordRequired()){
				// load customizemailer-dialog
				ComponentNode dialog = XmlDialogs.loadFromPath(
					"kern/process/resources/diaCustomizeMails.xml");
				dialog.setAttributeByKey(
					ParamKey.infoMail, Boolean.FALSE);
            	
            	// no history
            	dialog.setChildActive("M2View13", false);
            	// now, set rights...
            	dialog.setChildActive("DlSkill01", true);
            	
            	// check rights
            	if((strings.getStatusCode(15) & 2)==0){
            		dialog.removeChild("_CM005");
            		dialog.removeChild("_CM006");
            	}
				
				// invoke additional configuration parameters
				MailListController.processMailAction(owner.getProject(), 
					dialog, 1, strings);
				
				// display the popup-menu
				dialog.handleEvent(owner.getProject(), null);
				dialog.destroy();
			}
			else Logger2.getInstance().logMessage("no targetdate mails available", 4);
			return;
		}
		// Mails
		else if("M3Mail02".equals(eventKey)){
			if(strings.getStatusCode(15)==0){
				Logger2.getInstance().logMessage(
					"no rights to customize mail-templates", 
					4);
				return;
			}
			
			ComponentNode dialog = XmlDialogs.loadFromPath(
                "kern/process/resources/diaCustomizeMails.xml");
			// rename window-key
			dialog.setKey(eventKey);
			
			dialog.setAttributeByKey(
				ParamKey.infoMail, Boolean.TRUE);
        	
        	ComponentNode check;
        	if((check = dialog.findByKey("_CM103"))!=null){
        		check.setAttribute(PropertyKey.vecColumnNames, "DlMaAct00/DlNotic00/DlUsAct00");
        		check.setAttribute(PropertyKey.columnClass, "Boolean/Object/Object");
        	}
    		// _CM006 is always removed. Bit 2 then decides whether _CM005 (no bit 2) or M2New00
    		// (bit 2 set) goes too.
    		dialog.removeChild("_CM006");
    		
    		// check rights
        	if((strings.getStatusCode(15) & 2)==0)
        		dialog.removeChild("_CM005");
        	else dialog.removeChild("M2New00");
    		// label for unplannedreminders...
    		check = dialog.findByKey("DlRemin00");
    		// This component takes the key of the third column declared for _CM103 above.
    		check.setKey("DlUsAct00");
				
			// invoke additional configuration parameters
			MailListController.processMailAction(owner.getProject(), 
				dialog, 1, strings);
			dialog.handleEvent(owner.getProject(), null);
			dialog.destroy();
			return;
		}
		// view-previews
		else if("M2View11".equals(eventKey) ||
			"M2View12".equals(eventKey) ||
	        "M4Mail01".equals(eventKey) ||
			"M4Mail02".equals(eventKey) ||
			"M4Mail03".equals(eventKey) ||
			"M4Mail04".equals(eventKey)){
			if(strings.getStatusCode(15)==0){
				Logger2.getInstance().logMessage(
					"no rights for viewing the mail-history", 
					4);
				return;
			}
			
			// The chain order maps M2View11 to 2, M2View12 to 6, M4Mail01 to 39, M4Mail02 to 46
			// and M4Mail03 to 10. Anything else, here only M4Mail04, falls through to 30.
			int fileType = "M2View11".equals(eventKey)?2:
				"M2View12".equals(eventKey)?6:
		        "M4Mail01".equals(eventKey)?39:
				"M4Mail02".equals(eventKey)?46:
				"M4Mail03".equals(eventKey)?10:
				30;
			
			try{
				// now offer history-view
				owner.addElement("KrMailT00", strings.getRow(-1, 
					fileType), new String[]{}, 
					ValueType.KIND_G, false, 
					Resources.getString(eventKey));
			}
			catch(ServiceException x){
				XmlDialogs.showError(owner.getProject(), "DtError09", 
					StringUtils.joinWithBr(x.messages));
			}
			return;
			
		}
	}
	
	/**
	 * method releases listener
	 */
	public final void release(){
		// release owner
		this.owner = null;
	}
	
	// -----------------------------------------------------
	// list-handling
	// -----------------------------------------------------
	
	/**
	 * display the audit-record list
	 * @param selected the entry to preselect, if it is contained in the list
	 */
	public final void showAuditDialog(Object selected){
		// load list... check rights, before
		LockRequest session = owner.getStrings().getSession();
		try{
			ChildList l = loadList(session, 44, true);
			// check selection-object!
			Persistable selObj = null;
			int test, length;
			// Preselection needs a non-empty list and a KindedCopyable argument. The first child
			// with the same kind wins.
			if((length = (l==null?0:l.childCount()))>0 && 
				selected instanceof Persistable){
				test = ((Persistable)selected).getKind();
				for(int i=0; i<length; i++){
					if(test == l.children[i].getKind()){
						selObj = l.children[i];
						break;
					}
				}
			}
			
			// either the user may modify (everything) or not
			boolean editable = !session.finished;
			ComponentNode dialog = createListDialog("DlAudit08", 
				true, l, selObj, false, 44, 
				editable, editable, false, editable, 
				null);
			
			// The log panel is shown but kept read-only even when the list is editable.
			ComponentNode log = dialog.findByKey("_L012");
			if(log!=null){
				log.setFlag(PropertyKey.addToParent, true);
				log.setActiveRecursive(false);
			}
			
			// display dialog
			dialog.handleEvent(owner.getProject(), null);
			// destroy object
			dialog.destroy();
		}
		catch(ServiceException x){
			XmlDialogs.showError(owner.getProject(), 
				"DtError00", StringUtils.joinWithBr(x.messages));
		}
		unlock(session);
	}
	
	/**
	 * display the user-list
	 * @param defaultLogin the login to preselect, or null for the default login
	 */
	public final void showUserPopup(String defaultLogin){
		// resourceobject
		Session2 strings;
		String key = null;
		byte status;
		
		// check rights, before
		boolean userRights = (status = 
			(strings = owner.getStrings()).getStatusCode(9))>0;
		LockRequest session = (status & 2)==0?null:strings.getSession();
		// select correct username
		if((key = defaultLogin)==null)
			key = strings.getUserName();		
		
		try{
			// Without user rights, no list is loaded. The loop is then skipped, and only the
			// single record for key is shown.
			ChildList l = 
				(userRights)?loadList(session, 22, false):null;

			boolean editable = (session!=null && !session.finished);
			Persistable selObj = null;
			TableDefinition r;
			final int count = (l==null?0:l.childCount());
			
			// select the entry of the given login
			for(int i=0; i<count; i++){
				// Every child is cast to TableDefinition and matched by title, so key must be
				// non-null whenever the list is non-empty.
				if(key.equals((r = (TableDefinition)l.children[i]).title)){
					selObj = l.children[i];
					break;
				}
			}

			ComponentNode dialog = createListDialog("M2User00", 
				userRights, l, selObj, true, 22, 
				editable, editable, false, editable, 
				"kern/process/resources/menus/popUser.xml");
			// _L014 appears only when editing is allowed, and _L010 only when a dialog path
			// exists.
			dialog.setChildAttributeFlag("_L014", 
				PropertyKey.addToParent, editable);
			dialog.setChildAttributeFlag("_L010", PropertyKey.addToParent, 
				strings.getDialogPath()!=null);
			
			// ctx-menu
			ComponentNode cMenu = null;
			if((cMenu = dialog.findByKey("_L005"))!=null){
				cMenu.setFlag(PropertyKey.addToParent, true);
				// enquire rights
				EntryListController.applyUserRights(cMenu, strings);
			}
			
			if(userRights){
				dialog.removeChild("DlCon04");
			}
			
			else {
				dialog.setChildActive("DlCon13", true);
				dialog.setAttributeByKey(ParamKey.object, 
					strings.openDatabase(key, false));
			}
			
			// update viewmode
			EntryListController.makeReadOnly(dialog);

			// Display dialog
			dialog.handleEvent(owner.getProject(), null);
			// destroy object
			dialog.destroy();
		}
		catch(ServiceException x){
			XmlDialogs.showError(owner.getProject(), "DtError09", 
				StringUtils.joinWithBr(x.messages));
		}
		unlock(session);
	}
	
	// -----------------------------------------------------
	// helper-methods
	// -----------------------------------------------------

	/**
	 * general method creates the basegui for a list-dialog, in which the 
	 * invocation and rights differ in at least one point
	 * @param dataKey the key of the dialog
	 * @param useTable flag, if the selection-list is shown
	 * @param l the list containing the data that has to be shown
	 */
	private final static ComponentNode createListDialog(String dataKey, 
		boolean useTable, ChildList l, Object selObj, 
		boolean showNotice, int dataType, boolean containsData, 
		boolean modifyPopup, boolean useAssist, boolean modifyList, 
		String popupPath){
	
		// Each false flag below removes one control from the shared list dialog, so the flag order
		// in calls must match the parameter list.
		ComponentNode dialog = 
			XmlDialogs.loadFromPath("kern/process/resources/diaList.xml");
		
		// set-key
		dialog.setKey(dataKey);
		
		if(useTable){
			// add children of the list
			ComponentNode table;
			
			if((table = dialog.findByKey("_L002"))!=null){
				table.setValues((l==null)?null:l.getChildren());
				
				// select the first entry, if none is given
				if(selObj==null && l!=null && l.childCount()>0)
					selObj = l.children[0];
				// With no explicit selection, the first entry is selected. An empty or null list
				// leaves the selection null.
				table.setValueObject(selObj);
					
				// set label and popup-menu
				table.setAttribute(
					PropertyKey.label, dataKey);
				table.setAttribute(PropertyKey.popupMenu, popupPath);
				// Set selectionmode according to editmode
				if(modifyList==false){
					table.setAttribute(
						PropertyKey.listSelectionModel, "SINGLE_SELECTION");
				}
			}
		}
		else{
			// alter abstract selectionlist into a panel
			ComponentNode split;
			// Without a table, the split becomes a horizontal panel and the table node is removed.
			if((split = dialog.findByKey("_L000"))!=null){
				split.setClassName("Panel");
				split.setAttribute(PropertyKey.type, null);
				split.setAttribute(PropertyKey.boxLayout, "X_AXIS");
			}
			dialog.removeChild("_L002");
		}
		
		// check enabled entries
		if(!containsData)
			dialog.removeChild("M2New00");
		if(!modifyPopup)
			dialog.removeChild("DbChang01");
		// copy enabled
		if(!useAssist)
			dialog.removeChild("MpCopy00");
		if(!modifyList)
			dialog.removeChild("_L009");
		// remove hint
		if(showNotice)
			dialog.removeChild("DlHinw00");
		// set list-type
		dialog.setAttributeByKey(
			ParamKey.tableId, ExceptionFactory.getInstance().box(
				dataType));
		
		return dialog;
	}
	
	/**
	 * load a file from the file-table...
	 * @param strings the parameter-object, displaying the current data selections
	 * @param dataType the kind of record that has to be loaded
	 * @param session the locking session to use for locking the table
	 * @return the loaded kindedcopyable-object
	 */
	private Persistable loadEntry(Session2 strings, int dataType, 
		LockRequest session) throws ServiceException{
		
		Result result = strings.update(16, 
			dataType, session);
		
		String warning;
		if((warning = result.user)!=null)
			XmlDialogs.showWarning(
				owner.getProject(), "DtInfo00", 
				Resources.getStringOrDefault("DlLockT01", warning));
		Object value;
		// A value that is not a KindedCopyable is handed to setValue before the cast. A null
		// result returns null.
		if(((value = result.data) instanceof Persistable)==false){
			strings.setValue(value);
		}
		return (Persistable)value;
	}
	
	/**
	 * display an audit-list
	 * @param dataKey the key of the dialog
	 * @param dataType the type of information that needs to be shown
	 */
	private void showAuditList(String dataKey, int dataType){
		// load list... check rights, before
		LockRequest session = owner.getStrings().getSession();
		try{
			// Type 43 is the only audit list loaded with showTop false.
			ChildList l = loadList(session, dataType, dataType!=43);

			// either the user may modify (everything) or not
			boolean editable = !session.finished;
			// the value-list offers no new entries
			boolean valueList = dataType==42;
			// The value list (type 42) shows no hint and allows neither new entries nor list
			// changes, only popup edits.
			ComponentNode dialog = createListDialog(dataKey, true, l, null, 
				valueList, dataType, editable && !valueList, editable, false, 
				editable && !valueList, null);
			
			// Type 40 shows _L011 and removes the icon chooser's popup menu. Every other type
			// shows _L003 and DlColor02.
			if(dataType==40){
				dialog.setChildAttributeFlag("_L011", PropertyKey.addToParent, 
					true);
				// hide Iconchooser
				dialog.setChildAttribute("DlColor02", PropertyKey.popupMenu, 
					null);
			}
			else{
				// invoke extended dialogs
				dialog.setChildAttributeFlag("_L003", PropertyKey.addToParent, 
					true);
				dialog.setChildAttributeFlag("DlColor02", PropertyKey.addToParent, 
					true);
			}
			dialog.handleEvent(owner.getProject(), null);
			
			// destroy object
			dialog.destroy();
		}
		catch(ServiceException x){
			XmlDialogs.showError(owner.getProject(), "DtError00", 
				StringUtils.joinWithBr(x.messages));
		}
		unlock(session);
	}
	
	/**
	 * loads the given list of entries -- if a session is given, the list
	 * is fetched and locked, unless another user holds the lock
	 * @param session the locking session to use for locking the table
	 * @param dataType the kind of record that has to be loaded
	 * @param showTop flag passed to the list-query
	 */
	private ChildList loadList(LockRequest session, int dataType, boolean 
		showTop) throws ServiceException{
		ChildList l;
		Session2 strings = owner.getStrings();
		// Without a session, the list is read plainly and nothing is locked.
		if(session==null)
			l = strings.getItem(dataType, showTop);
		else{
			Result result = strings.fetch(dataType, showTop);
		
			String warning;
			// The lock is acquired only when no other user holds the table. Otherwise a warning
			// names that user, and the list is still returned for viewing.
			if((warning = result.user)==null)
				session.acquire(78, dataType, null);
			else
				XmlDialogs.showWarning(
					owner.getProject(), "DtInfo00", 
					Resources.getStringOrDefault("DlLockT01", warning));
			l = (ChildList)result.data;
		}
		return l;
	}
	
	/**
	 * display a selection-list
	 * @param showSession flag, if a locking session is used
	 * @param dataKey the key of the dialog
	 * @param dataType the type of information that needs to be shown
	 */
	private void showPopupList(boolean showSession, String dataKey, int dataType){
		// load list... check rights, before
		LockRequest session = (!showSession?null:owner.getStrings().getSession());
		// Every path that reaches the dialog or the error ends the busy state first, so it is
		// never left on while a dialog is open.
		owner.showWaitStatus(null, "");
		try{
			ChildList l = loadList(session, dataType, true);
			
			// either the user may modify (everything) or not
			boolean editable = (session!=null && !session.finished);
			// list of type 4 is never extended or shrunk
			ComponentNode dialog = createListDialog(dataKey, true, l, null, 
				false, dataType, editable && dataType!=4, 
				editable, false, editable && dataType!=4, 
			null);
			
			// invoke extended dialogs
			dialog.setChildAttributeFlag("_L003", PropertyKey.addToParent, 
				true);
			
			// set label, if required
			if(dataType==14){
				// labeltext
				ComponentNode text; 
				(text = dialog.findByKey("DlIMS00")).setFlag(
					PropertyKey.addToParent, true);
				text.setAttribute(PropertyKey.label, "DlType00");
			}
			else if(dataType==91){
				// labeltext
				ComponentNode text; 
				(text = dialog.findByKey("DlIMS00")).setFlag(
					PropertyKey.addToParent, true);
				text.setAttribute(PropertyKey.label, "DlRefer00");
			}
			else if(dataType==74){
				dialog.setChildAttributeFlag("_L016", PropertyKey.addToParent, true);
			}
			// additional classification
			else if(dataType==9){
				dialog.setAttributeByKey(ParamKey.resourceCategory, 
					owner.getStrings().getItem(8, true));
				ComponentNode text; 
				(text = dialog.findByKey("DlIMS00")).setFlag(
					PropertyKey.addToParent, true);
				text.setAttribute(PropertyKey.label, "DlClass00");
			}
			else if(dataType==60){
				dialog.setChildAttributeFlag("DlIMS00", 
					PropertyKey.addToParent, true);
			}
			else if(dataType==4){
				dialog.setChildAttributeFlag("DlColor02", PropertyKey.addToParent, true);
			}
			owner.setStatus((DialogWindow) null, "");
			dialog.handleEvent(owner.getProject(), null);
	
			// destroy object
			dialog.destroy();
		}
		catch(ServiceException x){
			owner.setStatus((DialogWindow) null, "");
			XmlDialogs.showError(owner.getProject(), "DtError09", 
				StringUtils.joinWithBr(x.messages));
		}
		unlock(session);
	}	
	
	/**
	 * releases the given session, if it is still active
	 */
	private static void unlock(LockRequest session){
		// This is a no-op for a null or already finished session, so callers may pass either.
		if(session!=null && !session.finished)
			session.release();
	}
}
