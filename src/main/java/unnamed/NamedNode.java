/*
 * Holds one node with a label, a kind, the inspection columns below and several attached arrays.
 * Attributes and handles grow by copying the old array and appending, and can be read back
 * filtered by a kind number. Slots, bindings, children and links are filled by calling the
 * matching init method with a size, then a set method for each index. Each set method moves a
 * boundary to one past the last entry of a certain sort, and the slot and binding getters split
 * their arrays at that boundary.
 */
package unnamed;

public final class NamedNode extends Record
{
	public NamedNode(int i, int j, byte byte0, int k, String s)
	{
		// Every array starts null, so each count getter returns 0 until an add or init call.
		super(i, j, (byte)0);
		kind2 = k;
		label2 = s;
		flags = 0;
		description = null;
		path2 = null;
		level2 = 0;
		source2 = null;
		primaryName = null;
		secondaryName = null;
		attributes = null;
		handles = null;
		slots = null;
		slotBoundary = 0;
		bindings = null;
		bindingBoundary = 0;
		children = null;
		childBoundary = 0;
		links = null;
		linkBoundary = 0;
	}

	public final String getDisplayName()
	{
		String s;

		// Chooses a key by status band: below 30 gives a single space, 30 to 69 one key, exactly
		// 71 another, and 70 or any other value above it the last; status 85 gives DbOk00.
		if(status < 70)
		{
			if(status < 30)
				s = " ";
			else
				s = "DlNotOk00";
		} else
		if(status == 71)
			s = "DlNotOk01";
		else
			s = "DbOk00";
		return s;
	}

	public final void setNames(String s, String s1)
	{
		primaryName = s;
		secondaryName = s1;
	}

	public final void addAttributes(int i, ActivityParticipant aactivityparticipant[])
	{
		int j = aactivityparticipant != null ? aactivityparticipant.length : 0;
		if(j > 0)
		{
			// getAttributeCount still reports the old length inside the loop, because attributes
			// is replaced only afterwards; with 2 old entries and 3 participants, the new array
			// has 5 places and the participants land at indexes 2 to 4.
			LabeledValue aa[] = new LabeledValue[getAttributeCount() + j];
			if(getAttributeCount() > 0)
				System.arraycopy(attributes, 0, aa, 0, getAttributeCount());
			for(int k = 0; k < j; k++)
				aa[getAttributeCount() + k] = new LabeledValue((byte)i, aactivityparticipant[k].participant.name, aactivityparticipant[k].getData(i));

			attributes = aa;
		}
	}

	public final int getAttributeCount()
	{
		return attributes != null ? attributes.length : 0;
	}

	public final LabeledValue[] getAttributesByKind(int i)
	{
		LabeledValue aa[] = null;
		int j = getAttributeCount();
		if(j > 0)
		{
			int k = 0;
			LabeledValue aa1[] = new LabeledValue[j];
			for(int l = 0; l < j; l++)
				if(attributes[l].level == i)
					aa1[k++] = attributes[l];

			// Returns null when nothing matches, the scratch array itself when every entry
			// matches, and otherwise a trimmed copy; with 4 attributes of which 1 matches, a
			// one-element array comes back.
			if(k == 0)
				aa = null;
			else
			if(k == j)
			{
				aa = aa1;
			} else
			{
				aa = new LabeledValue[k];
				System.arraycopy(aa1, 0, aa, 0, k);
			}
		}
		return aa;
	}

	public final void addHandles(RiscActivity ahandle[])
	{
		int i = ahandle != null ? ahandle.length : 0;
		if(i > 0)
		{
			RiscActivity ahandle1[] = new RiscActivity[getHandleCount() + i];
			if(getHandleCount() > 0)
				System.arraycopy(handles, 0, ahandle1, 0, getHandleCount());
			System.arraycopy(ahandle, 0, ahandle1, getHandleCount(), i);
			handles = ahandle1;
		}
	}

	public final int getHandleCount()
	{
		return handles != null ? handles.length : 0;
	}

	public final RiscActivity[] getHandlesByKind(int i)
	{
		RiscActivity ahandle[] = null;
		int j = getHandleCount();
		if(j > 0)
		{
			int k = 0;
			RiscActivity ahandle1[] = new RiscActivity[j];
			for(int l = 0; l < j; l++)
				if(handles[l].getTypeId() == i)
					ahandle1[k++] = handles[l];

			// Same null, whole-array or trimmed-copy rule as getAttributesByKind, matching on each
			// handle's type id.
			if(k == 0)
				ahandle = null;
			else
			if(k == j)
			{
				ahandle = ahandle1;
			} else
			{
				ahandle = new RiscActivity[k];
				System.arraycopy(ahandle1, 0, ahandle, 0, k);
			}
		}
		return ahandle;
	}

	public final int getSlotCount()
	{
		return slots != null ? slots.length : 0;
	}

	// true returns the slots before slotBoundary, false the ones after it
	public final LabeledValue[] getSlots(boolean flag)
	{
		LabeledValue aa[] = null;
		// With 5 slots and slotBoundary 2, true copies indexes 0 and 1 and false copies 2 to 4; an
		// empty side yields null rather than an empty array.
		int i = flag ? slotBoundary : getSlotCount() - slotBoundary;
		aa = i > 0 ? new LabeledValue[i] : null;
		if(i > 0)
			System.arraycopy(slots, flag ? 0 : slotBoundary, aa, 0, i);
		return aa;
	}

	public final void initSlots(int i)
	{
		slots = i > 0 ? new LabeledValue[i] : null;
		slotBoundary = 0;
	}

	/**
	 * Needs initSlots with a size above i first. A flagged transition stores level -1 and its
	 * from-activity text, otherwise level 0 and its to-activity text; slotBoundary follows the
	 * last flagged index, so flagged slots belong at the low indexes.
	 */
	public final void setSlot(int i, Transition transition, boolean flag)
	{
		slots[i] = new LabeledValue((byte)(flag ? -1 : 0), flag ? transition.fromActivity.getText() : transition.toActivity.getText(), StringUtils.toStringOrEmpty((Object)transition.criteria));
		if(flag)
			slotBoundary = i + 1;
	}

	public final int getBindingCount()
	{
		return bindings != null ? bindings.length : 0;
	}

	public final ActivityDocument[] getBindings(boolean flag, boolean flag1)
	{
		ActivityDocument abinding[] = null;
		int i;
		if(flag)
		{
			i = bindingBoundary;
			ActivityDocument abinding1[] = i > 0 ? new ActivityDocument[i] : null;
			int j = 0;
			// With flag1 false, bindings marked deleted are dropped from the leading part; when
			// the boundary is 0 the scratch array is null and null is returned.
			for(int k = 0; k < i; k++)
				if(flag1 || !bindings[k].deleted)
					abinding1[j++] = bindings[k];

			if(j == i)
			{
				abinding = abinding1;
			} else
			{
				abinding = new ActivityDocument[j];
				System.arraycopy(abinding1, 0, abinding, 0, j);
			}
		} else
		{
			i = getBindingCount() - bindingBoundary;
			abinding = i > 0 ? new ActivityDocument[i] : null;
			if(i > 0)
				System.arraycopy(bindings, bindingBoundary, abinding, 0, i);
		}
		return abinding;
	}

	public final void initBindings(int i)
	{
		bindings = i > 0 ? new ActivityDocument[i] : null;
		bindingBoundary = 0;
	}

	public final void setBinding(int i, ActivityDocument binding)
	{
		bindings[i] = binding;
		// bindingBoundary ends up one past the last non-output binding set so far.
		if(!binding.output)
			bindingBoundary = i + 1;
	}

	public final int getChildCount()
	{
		return children != null ? children.length : 0;
	}

	public final Attribute[] getChildren(boolean flag, boolean flag1)
	{
		Attribute achild[] = null;
		int i = getChildCount();
		achild = i > 0 ? new Attribute[i] : null;
		int j = 0;
		for(int k = 0; k < i; k++)
			if(flag1 != children[k].output)
				achild[j++] = children[k];

		Attribute achild1[];
		if(j == i)
		{
			achild1 = achild;
		} else
		{
			achild1 = new Attribute[j];
			System.arraycopy(achild, 0, achild1, 0, j);
		}
		return achild1;
	}

	public final void initChildren(int i)
	{
		children = i > 0 ? new Attribute[i] : null;
		childBoundary = 0;
	}

	public final void setChild(int i, Attribute child)
	{
		children[i] = child;
		// childBoundary ends up one past the last non-extern child set so far.
		if(!child.extern)
			childBoundary = i + 1;
	}

	public final int getLinkCount()
	{
		return links != null ? links.length : 0;
	}

	public final void initLinks(int i)
	{
		links = i > 0 ? new KeyFigureReference[i] : null;
	}

	public final void setLink(int i, KeyFigureReference link)
	{
		links[i] = link;
		// linkBoundary ends up one past the last link not marked as a deleted reference.
		if(!link.deletedReference)
			linkBoundary = i + 1;
	}

	public final String toString()
	{
		return StringUtils.toStringOrEmpty((Object)label2);
	}

	public final int kind2;
	public String label2;
	public byte flags;
	public String description;
	public String path2;
	public byte level2;
	public String source2;
	public String primaryName;
	public String secondaryName;
	public LabeledValue attributes[];
	public RiscActivity handles[];
	public LabeledValue slots[];
	/**
	 * One past the highest index at which setSlot stored a flagged transition; getSlots splits the
	 * array here.
	 */
	public int slotBoundary;
	public ActivityDocument bindings[];
	private int bindingBoundary;
	public Attribute children[];
	private int childBoundary;
	public KeyFigureReference links[];
	public int linkBoundary;
	// the inspection's own columns (tInspection)
	public String discrepancyText;
	public double discrepancyKeyFigure;
	public String callForAction;
	public byte priorityId;
	public long completionDate;
	public boolean repeatAuditRelevant;
	public String processText;
	public int activityPosition;
	public boolean resultOk;
	public byte gradeId;
	public int status;
	public String auditStatusText;
	public String activityAim;
	public String activityDescription;
	public byte ruleTypeId;
	public String comments;
}
