/*
 * Fills the "DlLast01" node with the run of consecutively numbered entries that starts at the
 * entry chosen in the "DlFirst00" node. It does this once when built and again for each action
 * event that comes from that node; release drops the context, so later events do nothing.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

public final class ConsecutiveStepSelector implements ActionListener, ActionHandler2 {
	private ComponentNode context = null;
	
	public ConsecutiveStepSelector(ComponentNode context) {
		this.context = context;
		if(context!=null){
			selectConsecutive(context.findByKey("DlFirst00"));
		}
	}
	public final void actionPerformed(ActionEvent evt) {
		ComponentNode treeNode = evt!=null && context!=null ? context.findByValue(evt.getSource()) : null;
		if(treeNode!=null && "DlFirst00".equals(treeNode.getKey())){
			treeNode.isValid();
			selectConsecutive(treeNode);
		}
	}
	public final void release() {
		context = null;
	}
	private void selectConsecutive(ComponentNode treeNode) {
		if(treeNode!=null && context!=null){
			NamedKey first = (NamedKey)treeNode.getValue();
			@SuppressWarnings("unchecked")
			List<NamedKey> children = (List<NamedKey>)treeNode.getVecData();
			List<NamedKey> result = new Vector<NamedKey>();
			result.add(first);
			int previousStep = StringUtils.toInt((Object)first.getKey());
			// Scans every later child and skips gaps rather than stopping: with first key 2 and
			// later keys 3, 5, 4, it adds 3, skips 5 (5-3=2) and adds 4. If first is not in the
			// list, indexOf gives -1 and the scan starts at 0.
			for (int i=children.indexOf(first)+1;i<children.size();i++){
				int step = StringUtils.toInt((Object)children.get(i).getKey());
				if(step-previousStep==1){
					previousStep = step;
					result.add(children.get(i));
				}
			}
			ComponentNode last = context.findByKey("DlLast01");
			if(last!=null){
				last.setValueOrArray(result);
				last.isEditable();
			}
		}
	}
}
