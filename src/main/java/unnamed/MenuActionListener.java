/*
 * Maps menu action commands to actions on an AppContext: opening or raising a report or task
 * frame, opening an audit panel, showing a skill list, or refreshing the active window. A status
 * code from the owner's Session2 gates each command. Unknown or null commands do nothing beyond
 * fetching that Session2.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MenuActionListener implements ActionListener, ActionHandler2 {
	private AppContext owner = null;
	public MenuActionListener(AppContext owner) {
		this.owner = owner;
	}
	public final void actionPerformed(ActionEvent evt) {
		String identifier = evt==null ? null : evt.getActionCommand();
		// This must not run after release(), because owner is then null.
		Session2 strings = owner.getStrings();
		if("M2Repor00".equals(identifier)){
			if(strings.getStatusCode(12)>0){
				DialogWindow active = owner.getContext2();
				ReportFrame frame = active instanceof ReportFrame ? (ReportFrame)active : null;
				int windowCount;
				DialogWindow[] windows;
				// When the active window is not a report frame, the first ReportFrame among the
				// windows from getNodesAt(17) is reused; a new one is opened only if none exists.
				if(frame==null){
					windows = owner.getNodesAt(17);
					windowCount = windows==null ? 0 : windows.length;
					for (int i=0;i<windowCount;i++)if(windows[i] instanceof ReportFrame){
						frame = (ReportFrame)windows[i];
						break;
					}
				}
				if(frame==null){
					try{
						owner.addFrame(new ReportFrame(owner)).setVisible(true);
					}catch(ServiceException ex){
						// The messages of the ServiceException are joined with line breaks into
						// one error dialog.
						XmlDialogs.showError(owner.getProject(),"DtError00",StringUtils.joinWithBr(ex.messages));
					}
				}
				else{
					frame.bringToFront();
				}
				// The window that was active before the frame was opened or raised is refreshed,
				// not the frame itself.
				if(active instanceof Refreshable)((Refreshable)active).refresh();
			}
		}
		else if("M2KeyFi00".equals(identifier)){
			owner.findPart(Priority.FOUR,3,14);
		}
		else if("M2Audit04".equals(identifier)){
			// Needs status 4 or 16 to be set, and right 2 as well.
			if((strings.getStatusCode(4)>0 ||
				strings.getStatusCode(16)>0) &&
				strings.hasRight(2)){
				DialogWindow active = owner.getContext2();
				AuditPanel.obtain(owner,(byte)2,true,true);
				if(active instanceof Refreshable)((Refreshable)active).refresh();
			}
		}
		else if("DlMass02".equals(identifier)){
			if(strings.getStatusCode(17)>0){
				DialogWindow active = owner.getContext2();
				TaskFrame taskFrame = getTaskFrame(owner);
				if(active instanceof Refreshable)((Refreshable)active).refresh();
			}
		}
		else if("M2Skill00".equals(identifier)){
			if(strings.getStatusCode(1)>0){
				try{
					ChildList users = strings.getItem(86,false);
					strings.setValues(86,null,false);
					// An empty list shows an information dialog instead of opening the two-tab
					// element.
					if(users.childCount()>0){
						String tab1 = Resources.getString("DlTaskT01");
						String tab2 = Resources.getString("DlTaskT02");
						owner.addElement(identifier,users,new String[]{tab1,tab2},ValueType.KIND_N,false,null);
					}
					else{
						String message = Resources.getString("DlSkill03");
						XmlDialogs.showInformation(owner.getProject(),"DtInfo00",message);
					}
				}catch(ServiceException ex){
					XmlDialogs.showError(owner.getProject(),"DtError00",
						StringUtils.joinWithBr(ex.messages));
				}
			}
		}
		else if("M2View20".equals(identifier)){
			if(strings.getStatusCode(2)>0){
				DialogWindow active = owner.getContext2();
				if(active instanceof Refreshable)((Refreshable)active).refresh();
			}
		}
	}
	/**
	 * Use the active or an open task frame, else open a new one
	 */
	private static TaskFrame getTaskFrame(AppContext owner) {
		TaskFrame taskFrame = null;
		// Returns null when status code 17 is not positive; an already active TaskFrame is
		// returned as it is, without being raised.
		if(owner.getStrings().getStatusCode(17)>0){
			DialogWindow active = owner.getContext2();
			if(!(active instanceof TaskFrame)){
				DialogWindow[] windows = owner.getNodesAt(17);
				int windowCount = windows==null ? 0 : windows.length;
				for (int i=0;i<windowCount;i++)if(windows[i] instanceof TaskFrame){
					taskFrame = (TaskFrame)windows[i];
					break;
				}
				if(taskFrame==null){
					taskFrame = new TaskFrame(owner);
					owner.addFrame(taskFrame);
					taskFrame.setVisible(true);
				}
				else{
					taskFrame.bringToFront();
				}
			}
			else{
				taskFrame = (TaskFrame)active;
			}
		}
		return(taskFrame);
	}
	public final void release() {
		owner = null;
	}
}
