/*
 * Holds one block's display data: title, index range, caption, visibility, three optional arrays
 * of child objects, and five numbered slots that each pair an int with a text and a flag. Array
 * setters replace the array with a fresh one of the given size, or with null below 1. Getters turn
 * a null array or an out-of-range index into null or a count of 0. The numbered slots are read by
 * index 1 to 5. They are filled from a RoleAttribute, either into one slot or into every slot
 * whose int matches the attribute id.
 */
package unnamed;

public final class DocumentBlock extends LocalizedEntity implements TreeSource {
	public String title;
	public final int key;
	public int startIndex;
	public int endIndex;
	public String caption;
	public boolean visible;
	public boolean enabled;
	public ParticipantUser lines[];
	public ColumnSpec frames[];
	public ActivityDocument cells[];
	public int valueOne;
	private String textOne;
	private boolean flagOne;
	public int valueTwo;
	private String textTwo;
	private boolean flagTwo;
	public int valueThree;
	private String textThree;
	private boolean flagThree;
	public int valueFour;
	private String textFour;
	private boolean flagFour;
	public int valueFive;
	private String textFive;
	private boolean flagFive;

	public DocumentBlock(int i, String s, String s1, String s2,
			String title, int startIndex, int endIndex, String caption, boolean visible,
			boolean flag1, boolean flag2, int key, boolean enabled, int valueOne,
			int valueTwo, int valueThree, int valueFour, int valueFive) {
		super(i, s, s1, s2, flag1, flag2);
		this.title = title;
		this.key = key;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.caption = caption;
		this.visible = visible;
		this.enabled = enabled;
		lines = null;
		frames = null;
		cells = null;
		this.valueOne = valueOne;
		textOne = null;
		flagOne = false;
		this.valueTwo = valueTwo;
		textTwo = null;
		flagTwo = false;
		this.valueThree = valueThree;
		textThree = null;
		flagThree = false;
		this.valueFour = valueFour;
		textFour = null;
		flagFour = false;
		this.valueFive = valueFive;
		textFive = null;
		flagFive = false;
	}

	/**
	 * Builds a resource from endIndex, the inherited language, caption and visible. The other
	 * arguments are fixed.
	 */
	public final BinaryResource createResource() {
		return new BinaryResource(endIndex, language, caption, null,
				false, visible, 0);
	}

	public final ParticipantUser getLine(int i) {
		if (i >= 0 && i < getLineCount()) {
			return lines[i];
		}
		return null;
	}

	public final int getLineCount() {
		if (lines == null) {
			return 0;
		}
		return lines.length;
	}

	public final void setLineCount(int i) {
		// Any count below 1 clears the array, so getLineCount reports 0 and getLine returns null.
		// Any other count starts an all-null array, and earlier entries are discarded.
		lines = i >= 1 ? new ParticipantUser[i] : null;
	}

	public final ColumnSpec getFrame(int i) {
		if (i >= 0 && i < getFrameCount()) {
			return frames[i];
		}
		return null;
	}

	public final int getFrameCount() {
		if (frames == null) {
			return 0;
		}
		return frames.length;
	}

	public final void setFrameCount(int i) {
		frames = i >= 1 ? new ColumnSpec[i] : null;
	}

	public final ActivityDocument getCell(int i) {
		if (i >= 0 && i < getCellCount()) {
			return cells[i];
		}
		return null;
	}

	public final int getCellCount() {
		if (cells == null) {
			return 0;
		}
		return cells.length;
	}

	public final void setLevel(int i) {
		cells = i >= 1 ? new ActivityDocument[i]
				: null;
	}

	/**
	 * There is no bounds check. setLevel must already have allocated at least i+1 cells, or this
	 * throws.
	 */
	public final void attachItem(int i, ActivityDocument appdocumentNode) {
		cells[i] = appdocumentNode;
	}

	/**
	 * Indexes outside 1 to 5 return 0.
	 */
	public final int getIntValue(int i) {
		int j = 0;
		switch (i) {
		case 1: {
			j = valueOne;
			break;
		}
		case 2: {
			j = valueTwo;
			break;
		}
		case 3: {
			j = valueThree;
			break;
		}
		case 4: {
			j = valueFour;
			break;
		}
		case 5: {
			j = valueFive;
			break;
		}
		}

		return j;
	}

	/**
	 * Indexes outside 1 to 5 return an empty string, while a slot never filled by copyFrom returns
	 * null.
	 */
	public final String getTextValue(int i) {
		String s = "";
		switch (i) {
		case 1: {
			s = textOne;
			break;
		}
		case 2: {
			s = textTwo;
			break;
		}
		case 3: {
			s = textThree;
			break;
		}
		case 4: {
			s = textFour;
			break;
		}
		case 5: {
			s = textFive;
			break;
		}
		}

		return s;
	}

	public final boolean getFlagValue(int i) {
		boolean flag = false;
		switch (i) {
		case 1: {
			flag = flagOne;
			break;
		}
		case 2: {
			flag = flagTwo;
			break;
		}
		case 3: {
			flag = flagThree;
			break;
		}
		case 4: {
			flag = flagFour;
			break;
		}
		case 5: {
			flag = flagFive;
			break;
		}
		}

		return flag;
	}

	/**
	 * A null attribute changes nothing. For i outside 1 to 5 the attribute is matched by id. With
	 * valueTwo and valueFour both 7 and arole.id 7, slots 2 and 4 each take its id, shortText and
	 * deleted flag, and the other slots are untouched.
	 */
	public final void copyFrom(int i, RoleAttribute arole) {
		if (arole != null) {
			int j = arole.id;
			String s = arole.shortText;
			boolean flag = arole.deleted;
			switch (i) {
			case 1: {
				valueOne = j;
				textOne = s;
				flagOne = flag;
				break;
			}
			case 2: {
				valueTwo = j;
				textTwo = s;
				flagTwo = flag;
				break;
			}
			case 3: {
				valueThree = j;
				textThree = s;
				flagThree = flag;
				break;
			}
			case 4: {
				valueFour = j;
				textFour = s;
				flagFour = flag;
				break;
			}
			case 5: {
				valueFive = j;
				textFive = s;
				flagFive = flag;
				break;
			}
			default: {
				if (valueOne == j) {
					copyFrom(1, arole);
				}
				if (valueTwo == j) {
					copyFrom(2, arole);
				}
				if (valueThree == j) {
					copyFrom(3, arole);
				}
				if (valueFour == j) {
					copyFrom(4, arole);
				}
				if (valueFive == j) {
					copyFrom(5, arole);
				}
				break;
			}
			}
		}
	}

	/**
	 * Scans cells in order and returns the first whose id equals i. It returns null when none
	 * matches or no cells are allocated. Every allocated cell must be set first, since a null
	 * entry is dereferenced.
	 */
	public final Object getValue(int i, int j) {
		ActivityDocument item = null;
		int l = getCellCount();
		for (int i1 = 0; i1 < l; i1++) {
			ActivityDocument itemTemp;
			if ((itemTemp=cells[i1]).id == i) {
				item = itemTemp;
				break;
			}
		}

		return item;
	}
}
