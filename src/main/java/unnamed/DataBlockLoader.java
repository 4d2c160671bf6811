package unnamed;

import java.io.IOException;
import java.util.List;

public final class DataBlockLoader implements ListSelector {
public final void attach(ComponentNode z) {
		// collect the activity documents of the data blocks, set them as
		// transitions of the activity and save them into the document model
		ComponentNode holderNode = z == null ? null : z.findByKey("_PD010");
		// With a null node nothing is collected or saved.
		if (z != null) {
			Activity activity = (Activity) z.getAttributeByKey(ContextKeys.activityKey);
			DiagramBase documentView = (DiagramBase) z.getAttributeByKey(ParamKey.parentComponent);
			List lst = (List) holderNode.getVecData();
			// Sized for every entry; only the first count slots are filled and used.
			ActivityDocument[] arr = new ActivityDocument[lst == null ? 0 : lst.size()];
			int a, b, count = 0;
			Object o;
			// take those entries which are lists starting with an activity document
			for (a = 0, b = arr.length; a < b; a++) {
				// Entries that are not lists, or whose first element is not an ActivityDocument,
				// are skipped; for [[d1, x], "s", [d2]] count becomes 2.
				if (lst.get(a) instanceof List && (o = ((List) lst.get(a)).get(0)) instanceof ActivityDocument)
					arr[count++] = (ActivityDocument) o;
			}
			// The transitions are replaced by the collected documents in list order.
			activity.setTransitionCount(count);
			for (a = 0; a < count; a++)
				activity.setTransition(a, arr[a]);
			// let the saver of the document view store the model
			TableContext m = documentView.createModel();
			try {
				documentView.saver.writeDescriptions(m, activity, m.getRowCount(), false, null, false, false);
			} catch (IOException e) {
				// Save failures are only logged; attach returns normally.
				Logger2.getInstance().logThrowable(e, 6);
			}
		}
	}

	/**
	 * we don't edit the loader
	 */
	public final boolean isModified() {
		return false;
	}

	/**
	 * @see ListSelector#beginEdit()
	 */
	public final void beginEdit() {
		// we don't edit the loader
	}

	/**
	 * @see ListSelector#detach(ComponentNode)
	 */
	public final void detach(ComponentNode z) {
		// we don't edit the loader
	}
}
