package unnamed;

/**
 * Column record built from several index, text and flag triples. Each triple is turned into an
 * item by a create method and read back by a set method. Several accessors are backed by fields of
 * other names.
 */
public final class TableRow extends LocalizedEntity implements Editable, TreeSource {

  /**
   * The index of the column.
   */
  public int index;

  public String label;

  /**
   * The enabled state.
   */
  public boolean enabled;

  /**
   * The width.
   */
  public int width;

  // instance data

  /**
   * The index of the row.
   */
  public int row;

  public String tag;

  /**
   * If the column is checked.
   */
  public boolean checked;

  /**
   * The index of the column.
   */
  public int column;

  /**
   * The title of the column.
   */
  public String caption;

  public boolean sorted;

  public double scale;

  public int valueIndex;

  public String valueText;

  public boolean valueFlag;

  public double offset;

  public int kindIndex;

  public String kindText;

  public boolean kindFlag;

  public double ratio;

  public int altIndex;

  public String altText;

  public boolean altFlag;

  public String hint;

  public TranslationSet leftBorder;

  public String footer;

  public TranslationSet rightBorder;

  /**
   * The locked state.
   */
  public boolean locked;

  public double weight;

  /**
   * The priority.
   */
  public int priority;

  /**
   * The note.
   */
  public String note;

  /**
   * The description text.
   */
  public String filter;

  public int rank;

  /**
   * The title.
   */
  public String pattern;

  public String format;

  public boolean hidden;

  /**
   * The depth (not negative).
   */
  public int depth;

  public String tooltip;

  public boolean focusable;

  /**
   * This member holds the primary list items.
   */
  private ColumnSpec[] primaryItems;

  /**
   * This member holds the secondary list items.
   */
  private ColumnSpec[] secondaryItems;

  /**
   * This member holds the tertiary list items.
   */
  private ColumnSpec[] tertiaryItems;

  /**
   * This member holds all markers.
   */
  private ActivityDocument[] markers;


  public TableRow(int id, String english, String shortText, String longText, int index, String label, boolean enabled, boolean editable, boolean visible, int width) {
    super(id, english, shortText, longText, editable, visible);
    this.index = index;
    this.label = label;
    this.enabled = enabled;
    this.width = width;

    // init of non-assigned fields
    this.row = 0;
    this.tag = null;
    this.checked = false;
    this.column = 0;
    this.caption = null;
    this.sorted = false;
    this.scale = 0;
    this.valueIndex = 0;
    this.valueText = null;
    this.valueFlag = false;
    this.offset = 0;
    this.kindIndex = 0;
    this.kindText = null;
    this.kindFlag = false;
    this.ratio = 0;
    this.altIndex = 0;
    this.altText = null;
    this.altFlag = false;
    this.hint = null;
    this.leftBorder = null;
    this.footer = null;
    this.rightBorder = null;
    this.locked = false;
    this.weight = 0;
    this.priority = 0;
    this.note = null;
    this.filter = null;
    this.rank = 0;
    this.pattern = null;
    this.format = null;
    this.hidden = false;
    this.depth = 0;
    this.tooltip = null;
    this.focusable = false;

    // init of non-assigned fields
    primaryItems = null;
    secondaryItems = null;
    tertiaryItems = null;
    markers = null;
  }

  /**
   * Overwrites the index, label and enabled values given to the constructor; createLabelItem reads
   * them.
   */
  public final void setIdentity(int valueIndex, String valueText, boolean valueFlag) {
    this.index = valueIndex;
    this.label = valueText;
    this.enabled = valueFlag;
  }

  /**
   * Returns a Descriptor instance presenting this table column.
   *
   * @return The Descriptor object.
   */
  public final Descriptor createLabelItem() {
    return new Descriptor(index, language, label, null, false, enabled);
  }

  public final void setRowInfo(int valueIndex, String valueText, boolean valueFlag) {
    this.row = valueIndex;
    this.tag = valueText;
    this.checked = valueFlag;
  }

  /**
   * Returns a IndexedRecord instance presenting this table row.
   *
   * @return The IndexedRecord object.
   */
  public final IndexedRecord createRowItem() {
    // Unlike the other items, the row item also carries the column index.
    return new IndexedRecord(row, language, tag, null, false, checked, column);
  }

  public final void setColumnInfo(int valueIndex, String valueText, boolean valueFlag) {
    this.column = valueIndex;
    this.caption = valueText;
    this.sorted = valueFlag;
  }

  public final CaptionItem createCaptionItem() {
    return new CaptionItem(column, language, caption, null, false, sorted);
  }

  public final NumericEntry createValueItem() {
    // Built with the fixed arguments 0.0 and -1, whatever this row holds.
    return new NumericEntry(valueIndex, language, valueText, null, false, valueFlag, 0.0, -1);
  }

  /**
   * Takes the values of the given numeric entry.
   *
   * @param value The numeric entry.
   */
  public final void setValueFrom(Persistable value) {
    // Anything but a NumericEntry, including null, is ignored. The index comes from getKind and
    // the text from toString.
    if (value instanceof NumericEntry) {
      valueIndex = value.getKind();
      valueText = value.toString();
      valueFlag = ((NumericEntry)value).deleted;
    }
  }

  /**
   * Returns a Descriptor instance presenting this kind.
   *
   * @return The Descriptor object.
   */
  public final Descriptor createKindItem() {
    return new Descriptor(kindIndex, language, kindText, null, false, kindFlag);
  }

  /**
   * Takes the kind values of the given descriptor.
   *
   * @param value The descriptor.
   */
  public final void setKindFrom(Persistable value) {
    // Anything but a Descriptor, including null, is ignored.
    if (value instanceof Descriptor) {
      kindIndex = value.getKind();
      kindText = value.toString();
      kindFlag = ((Descriptor)value).deleted;
    }
  }

  /**
   * Returns a Descriptor instance presenting the alternative values.
   *
   * @return The Descriptor object.
   */
  public final Descriptor createAltItem() {
    return new Descriptor(altIndex, language, altText, null, false, altFlag);
  }

  /**
   * Takes the alternative values of the given descriptor.
   *
   * @param value The descriptor.
   */
  public final void setAltFrom(Persistable value) {
    if (value instanceof Descriptor) {
      altIndex = value.getKind();
      altText = value.toString();
      altFlag = ((Descriptor)value).deleted;
    }
  }

  /**
   * Sets the priority and the note.
   */
  public final void setPriority(int valueIndex, String valueText) {
    this.priority = valueIndex;
    this.note = valueText;
  }

  /**
   * Backed by the filter field, which isSameAs compares.
   */
  public final String getDescription() {
    return filter;
  }

  /**
   * Sets the description.
   *
   * @param valueText The description text.
   */
  public final void setDescription(String valueText) {
    this.filter = valueText;
  }

  /**
   * Backed by the rank field.
   */
  public final int getCount() {
    return rank;
  }

  public final void setCount(int count) {
    this.rank = count;
  }

  /**
   * Backed by the pattern field, which isSameAs does not compare.
   */
  public final String getTitle() {
    return pattern;
  }

  public final void setTitle(String valueText) {
    this.pattern = valueText;
  }

  /**
   * Backed by the format field.
   */
  public final String getName() {
    return format;
  }

  public final void setName(String name) {
    this.format = name;
  }

  public final boolean isMarked() {
    return hidden;
  }

  public final void setDepth(int depth) {
    // Negative depths are clamped, so -3 is stored as 0.
    this.depth = Math.max(0, depth);
  }

  /**
   * Returns the first primary item, or the first secondary item if there is no primary item.
   *
   * @return The first primary or secondary item.
   */
  public final ColumnSpec getFirstPrimaryItem() {
    // Primary or secondary items must be allocated; with neither, this throws a
    // NullPointerException. An allocated but unset slot yields null.
    return ((getPrimaryCount() > 0) ? primaryItems[0] : secondaryItems[0]);
  }

  /**
   * Returns the primary list item on the emphasized position.
   *
   * @param pos The zero-based position to find.
   * @return The primary list item on the emphasized position; or <b>null</b>.
   */
  public final ColumnSpec getPrimaryItem(int pos) {
    // Returns null only when nothing is allocated; a position outside the allocated range throws
    // ArrayIndexOutOfBoundsException.
    return (primaryItems == null) ? null : primaryItems[pos];
  }

  /**
   * Returns the number of primary items.
   *
   * @return The number of primary items.
   */
  public final int getPrimaryCount() {
    return (primaryItems == null) ? 0 : primaryItems.length;
  }

  /**
   * Allocates space for the primary list items.
   *
   * @param cap The required space (may be zero).
   */
  public final void allocatePrimaryItems(int cap) {
    // A capacity of zero or less drops the list, so the count reads 0 and every get returns null.
    primaryItems = (cap > 0) ? new ColumnSpec[cap] : null;
  }

  /**
   * Sets the primary list item on the emphasized position.
   * <p>Note:<br>
   * This method should be called after <i>allocatePrimaryItems()</i>.
   *
   * @param pos The zero-based position to find.
   * @param item The primary list item on the emphasized position; or <b>null</b>.
   */
  public final void setPrimaryItem(int pos, ColumnSpec item) {
    // Before allocation the item is silently dropped.
    if (primaryItems != null) {
      primaryItems[pos] = item;
    }
  }

  /**
   * Returns the secondary list item on the emphasized position.
   *
   * @param pos The zero-based position to find.
   * @return The secondary list item on the emphasized position; or <b>null</b>.
   */
  public final ColumnSpec getSecondaryItem(int pos) {
    return (secondaryItems == null) ? null : secondaryItems[pos];
  }

  /**
   * Returns the number of secondary items.
   *
   * @return The number of secondary items.
   */
  public final int getSecondaryCount() {
    return (secondaryItems == null) ? 0 : secondaryItems.length;
  }

  /**
   * Allocates space for the secondary list items.
   *
   * @param cap The required space (may be zero).
   */
  public final void allocateSecondaryItems(int cap) {
    secondaryItems = (cap > 0) ? new ColumnSpec[cap] : null;
  }

  /**
   * Sets the secondary list item on the emphasized position.
   * <p>Note:<br>
   * This method should be called after <i>allocateSecondaryItems()</i>.
   *
   * @param pos The zero-based position to find.
   * @param item The secondary list item on the emphasized position; or <b>null</b>.
   */
  public final void setSecondaryItem(int pos, ColumnSpec item) {
    if (secondaryItems != null) {
      secondaryItems[pos] = item;
    }
  }

  /**
   * Returns the tertiary list item on this position.
   *
   * @param pos The zero-based position to find.
   * @return The tertiary list item on this position; or <b>null</b>.
   */
  public final ColumnSpec getTertiaryItem(int pos) {
    return (tertiaryItems == null) ? null : tertiaryItems[pos];
  }

  /**
   * Returns the number of tertiary items.
   *
   * @return The number of tertiary items.
   */
  public final int getTertiaryCount() {
    return (tertiaryItems == null) ? 0 : tertiaryItems.length;
  }

  /**
   * Allocates space for the tertiary list items.
   *
   * @param cap The required space (may be zero).
   */
  public final void allocateTertiaryItems(int cap) {
    tertiaryItems = (cap > 0) ? new ColumnSpec[cap] : null;
  }

  /**
   * Sets the tertiary list item on this position.
   * <p>Note:<br>
   * This method should be called after <i>allocateTertiaryItems()</i>.
   *
   * @param pos The zero-based position to find.
   * @param item The tertiary list item on this position; or <b>null</b>.
   */
  public final void setTertiaryItem(int pos, ColumnSpec item) {
    if (tertiaryItems != null) {
      tertiaryItems[pos] = item;
    }
  }

  /**
   * Returns the marker on the given position.
   *
   * @param pos The position of the marker to find.
   * @return The marker or <b>null</b>.
   */
  public final ActivityDocument getMarker(int pos) {
    return (markers == null) ? null : markers[pos];
  }

  /**
   * Returns the number of markers.
   *
   * @return The number of markers.
   */
  public final int getMarkerCount() {
    return (markers == null) ? 0 : markers.length;
  }

  /**
   * Allocates space for the markers.
   *
   * @param cap The required space (may be zero).
   */
  public final void setLevel(int cap) {
    // Allocates the marker list; zero or less drops it, and getMarkerCount then returns 0.
    markers = (cap > 0) ? new ActivityDocument[cap] : null;
  }

  /**
   * Sets the marker item.
   * <p>Note:<br>
   * This method should be called after <i>setLevel</i>.
   *
   * @param pos The position of the marker to find.
   * @param item The marker item.
   */
  public final void attachItem(int pos, ActivityDocument item) {
    if (markers != null) {
      markers[pos] = item;
    }
  }

  /**
   * Returns the marker with the given id.
   *
   * @param rowIndex   The id of the marker to find.
   * @param columnIndex Not used.
   * @return The marker or <b>null</b>.
   */
  public final Object getValue(int rowIndex, int columnIndex) {
    // Linear search for the first marker whose id equals rowIndex; columnIndex is ignored. Every
    // allocated slot must hold a marker, since an empty slot throws here.
    ActivityDocument bd = null;
    final int n = getMarkerCount();
    for (int i = 0; i < n; ++i) {
      if (markers[i].id == rowIndex) {
        bd = markers[i];
        break;
      }
    }
    return bd;
  }

  public final TableRow copy() {
    // Each list gets a fresh array of element copies, so the copy shares no list or element with
    // this row. Every allocated slot must be filled, as copy is called on each one.
    final TableRow x = (TableRow)super.duplicate();
    int n = getPrimaryCount();
    x.primaryItems = (n > 0) ? new ColumnSpec[n] : null;
    for (int i = 0; i < n; ++i) {
      x.primaryItems[i] = primaryItems[i].copy();
    }
    n = getSecondaryCount();
    x.secondaryItems = (n > 0) ? new ColumnSpec[n] : null;
    for (int i = 0; i < n; ++i) {
      x.secondaryItems[i] = secondaryItems[i].copy();
    }
    n = getTertiaryCount();
    x.tertiaryItems = (n > 0) ? new ColumnSpec[n] : null;
    for (int i = 0; i < n; ++i) {
      x.tertiaryItems[i] = tertiaryItems[i].copy();
    }
    n = getMarkerCount();
    x.markers = (n > 0) ? new ActivityDocument[n] : null;
    for (int i = 0; i < n; ++i) {
      x.markers[i] = markers[i].copy();
    }
    return x;
  }


  public final boolean isSameAs(TableRow x) {
    // Compares only the fields listed. English, label, enabled, width, tag, checked, caption,
    // sorted, the value, kind and alt texts and flags, note, pattern, hidden, tooltip and
    // focusable are ignored. x must not be null.
    boolean result = StringUtils.isSameOrEmpty(shortText, x.shortText) &&
        StringUtils.isSameOrEmpty(longText, x.longText) &&
        (shortTextBinaryData == null && x.shortTextBinaryData == null || shortTextBinaryData != null && shortTextBinaryData.equalsTranslations(x.shortTextBinaryData)) &&
        (longTextBinaryData == null && x.longTextBinaryData == null || longTextBinaryData != null && longTextBinaryData.equalsTranslations(x.longTextBinaryData)) &&
        index == x.index &&
        row == x.row &&
        column == x.column &&
        StringUtils.isNearlyEqual(scale, x.scale) &&
        valueIndex == x.valueIndex &&
        StringUtils.isNearlyEqual(offset, x.offset) &&
        kindIndex == x.kindIndex &&
        StringUtils.isNearlyEqual(ratio, x.ratio) &&
        altIndex == x.altIndex &&
        StringUtils.isSameOrEmpty(hint, x.hint) &&
        (leftBorder != null && leftBorder.equalsTranslations(x.leftBorder) || leftBorder == null && x.leftBorder == null) &&
        StringUtils.isSameOrEmpty(footer, x.footer) &&
        (rightBorder != null && rightBorder.equalsTranslations(x.rightBorder) || rightBorder == null && x.rightBorder == null) &&
        locked == x.locked &&
        StringUtils.isNearlyEqual(weight, x.weight) &&
        priority == x.priority &&
        StringUtils.isSameOrEmpty(filter, x.filter) &&
        rank == x.rank &&
        StringUtils.isSameOrEmpty(format, x.format) &&
        depth == x.depth &&
        getPrimaryCount() == x.getPrimaryCount() &&
        getSecondaryCount() == x.getSecondaryCount() &&
        getTertiaryCount() == x.getTertiaryCount() &&
        getMarkerCount() == x.getMarkerCount();
    // The counts are known to be equal here, so indexing the arrays of x stays in range. Each loop
    // stops at the first unequal element.
    int n = getPrimaryCount();
    for (int i = 0; result && i < n; ++i) {
      result = primaryItems[i].equals(x.primaryItems[i]);
    }
    n = getSecondaryCount();
    for (int i = 0; result && i < n; ++i) {
      result = secondaryItems[i].equals(x.secondaryItems[i]);
    }
    n = getTertiaryCount();
    for (int i = 0; result && i < n; ++i) {
      result = tertiaryItems[i].equals(x.tertiaryItems[i]);
    }
    n = getMarkerCount();
    for (int i = 0; result && i < n; ++i) {
      result = markers[i].equals(x.markers[i]);
    }
    return result;
  }
}
