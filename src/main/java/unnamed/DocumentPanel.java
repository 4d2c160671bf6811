/*
 * Window that shows one ComponentNode and colors itself according to the node's model. The
 * constructor derives kind from the model: 65 for a DocumentRecord that is also a Document2, 6 for
 * any other DocumentRecord, 10 for a TableRow, and -1 otherwise. onSelect and execute replace the
 * shown node with one produced by the node's ElementResolver, and they destroy the old node only
 * after the new one is displayed. release settles the node's locks and then either destroys the
 * node or clears its usedInFrame mark, depending on ownsDocument.
 */
package unnamed;

import java.awt.Color;

public final class DocumentPanel 
	extends BaseMenuItem
	implements OptionsChangeCallback, PairPredicate, SelectionCallback
{
	public DocumentPanel(ComponentNode node, AppContext context, boolean owns)
	{
		super(Resources.getStringOrDefault(node.getAttribute(PropertyKey.title), 
			node.getAttribute(PropertyKey.label)), context);
		ownsDocument = owns;
		
		document = node;
		Object model = document.getAttributeByKey(ParamKey.document);
		kind = ((model instanceof DocumentRecord) ?
			(model instanceof Document2 ? 65 : 6) :
			(model instanceof TableRow ? 10 : -1));

		// A node this window does not own is marked usedInFrame, and release clears that mark
		// instead of destroying the node.
		if ((! ownsDocument)) 
			document.setAttributeByKey(ParamKey.usedInFrame, Boolean.TRUE);
		
		super.setNodeText(document, VIEW_KEY);
		super.packWindow();
	}
	
	public final void updateTitle() 
	{
		if ((document != null)) 
			super.setTitle(Resources.getStringOrDefault(document.getAttribute(PropertyKey.title), 
				document.getAttribute(PropertyKey.label)));
	}
	
	public final boolean tryClose()
	{
		boolean result = true;
		Object resolver = (document == null ? null : document.getAttributeByKey(ParamKey.processModule));

		// An ElementResolver stored as processModule can veto closing; without a resolver, only
		// the superclass decides.
		if ((! (resolver instanceof ElementResolver)) || 
			((ElementResolver)resolver).accepts(document))
		{
			if ((! super.tryClose())) 
				result = false;
		}
		else
		{
			result = false;
		}
			
		return result;
	}
	
	public final void release()
	{
		Object lock;
		Object timer;

		if ((document != null)) 
		{
			if (((lock = document.getAttributeByKey(ParamKey.maskTimer)) instanceof LockRequest))
			{
				Object model = document.getAttributeByKey(ParamKey.document);
				
				// For kind 65 records, the maskTimer lock gets a cancel request when
				// owner.canLink(2, record.id) holds and is released otherwise; other kinds simply
				// release it.
				if ((kind == 65) && 
					(model instanceof DocumentRecord)) 
				{
					DocumentRecord record = (DocumentRecord)model;
					
					if (owner.canLink(2, 
						record.id)) 
						((LockRequest)lock).requestCancel();
					else
						((LockRequest)lock).release();
				}
				else
					((LockRequest)lock).release();
			}
			
			LockRequest timerLock = ((timer = document.getAttributeByKey(ParamKey.nodeTimer)) instanceof LockRequest ? 
				(LockRequest)timer : null);
			
			// The node timer lock is released only while it is still unfinished.
			if ((timerLock != null) && (! timerLock.finished)) 
				timerLock.release();

			if (ownsDocument) 
				document.destroy();
			else 
				document.setAttributeByKey(ParamKey.usedInFrame, null);

			// Clearing document makes the later null checks turn this window's calls into no-ops.
			document = null;
		}

		super.release();
	}

	public final void onDataChanged(Object data)
	{
		super.onDataChanged(data);
		Object tracker;
		FocusTracker focusTracker;
 
		// After a data change, focus returns to the component last recorded by the node's
		// FocusTracker, if there is one.
		if (((tracker = (document == null ? null : document.getAttributeByKey(AttributeKey.focusListener))) instanceof FocusTracker) &&
		    ((focusTracker = (FocusTracker)tracker).focusedComponent != null)) 
			focusTracker.focusedComponent.requestFocus();
	}
		  
	public final String getHelpId()
	{
		return (document == null ? 
			null : 
			document.getAttribute(PropertyKey.helpKey));
	}
	
	public final void onStart()
	{
		super.onStart();
		if ((document != null))	 
		{
			super.setTitle(Resources.getStringOrDefault(document.getAttribute(PropertyKey.title), 
				document.getAttribute(PropertyKey.label)));
			document.show2();
			super.packWindow();
		}	
	}
	
	public final void recreateWindow()
	{
		super.recreateWindow();
		if ((document != null))
			super.setNodeText(document, VIEW_KEY);
		
		super.packWindow();
	}
	
	/**
	 * True only when kind matches, the maskTimer lock is unfinished, and the model is a
	 * DocumentRecord with the given id: for a kind 65 record with id 7 and an open lock, test(65,
	 * 7) is true and test(6, 7) is false.
	 */
	public final boolean test(int expectedKind, int recordId)
	{
		boolean result = true;
		Object lock = (document == null ? null : document.getAttributeByKey(ParamKey.maskTimer));
		Object model = (document == null ? null : document.getAttributeByKey(ParamKey.document));
		LockRequest lockRequest;
		DocumentRecord record;

		if ((kind != expectedKind) || ! (lock instanceof LockRequest) || 
			 ((lockRequest = (LockRequest)lock).finished) || 
			 ! (model instanceof DocumentRecord) || 
			 ((record = (DocumentRecord)model).id != recordId))
			result = false;

		return result;
	}
	
	/** The window shows the document with an active lock (see test). */
	public final boolean accept(int expectedKind, int recordId)
	{
		return test(expectedKind, recordId);
	}
	
	public final void execute()
	{
		Object resolver;
		
		if (((resolver = (document == null ? null : document.getAttributeByKey(ParamKey.processModule))) instanceof ElementResolver))
		{
			// The old node goes to attachNode before it is replaced and is destroyed only after
			// the duplicate is shown and packed.
			ComponentNode previous = document;
			super.attachNode(previous);
			document = ((ElementResolver)resolver).duplicate(previous);
			super.setNodeText(document, VIEW_KEY);
			super.packWindow();
			previous.destroy();
		}
	}
	
	public final int getKind()
	{
		int result;

		// Kinds 65 and 6 get fixed theme RGB values, and all other kinds fall back to the
		// superclass.
		switch (kind)
		{
			case 65:
				result = UiTheme.tooltipRgb;
				break;

			case 6:
				result = UiTheme.bluishRgb;
				break;
				
			default:
				result = super.getKind();
				break;			
		}
		
		return result;
	}
	
	public final Color getBackgroundColor()
	{
		Color color;

		switch (kind)
		{
			case 65:
				color = UiTheme.colorTooltip;
				break;

			case 6:
				color = UiTheme.colorPanelAlt;
				break;
				
			default:
				color = super.getBackgroundColor();
				break;			
		}

		return color;
	}
	
	public final String getDisplayTitle()
	{
		String title;
		title = (document == null ? null : document.getAttribute(PropertyKey.label));
		
		// Labels longer than 20 characters are cut to 17 characters plus "...", so a 25-character
		// label shows as 20 characters.
		if ((title != null) && (title.length() > 20))		
			title = new StringBuffer().append(title.substring(0, 17)).append("...").toString();
		
		if ((title == null)) 
			title = super.getDisplayTitle();
		
		return title;
	}
	
	public final void onSelect(Persistable item, int index)
	{
		Object resolver;
		if (((resolver = (document == null ? null : document.getAttributeByKey(ParamKey.processModule))) instanceof ElementResolver))
		{
			ComponentNode previous = document;
			document = ((ElementResolver)resolver).resolve(item, index, document);
			
			// The resolver may return the same node, and in that case the view is left unchanged.
			if ((document != previous))
			{
				super.attachNode(previous);
				super.setNodeText(document, VIEW_KEY);
				super.packWindow();
				previous.destroy();
			}
		}
	}

	/**
	 * Key under which the node is placed in the window; its value equals BorderLayout.CENTER.
	 */
	public final static String VIEW_KEY = "Center";
	private final boolean ownsDocument;

	public final int kind;		
	public ComponentNode document; 
}
