/*
 * Turns the flag children of a component node into compact numeric fields when the object is
 * constructed. Each of several groups is looked up with findByKey, and its children are tested in
 * a fixed order with StringUtils.toBoolean. The position of the deciding child is stored in the
 * field for that group. A missing group leaves the field at its default from the constructor. The
 * owner and text fields start as null, and clear() sets them back to null.
 */
package unnamed;

/**
 * Kompakte Darstellung des Zustands eines Dialogs aufgrund der Quellkomponente.
 * <br>
 */
public final class DialogStateInfo
 {
  /**
   * True when DlExpPr01 is missing or its value converts to true; false only when the key is
   * present and its value does not convert to true.
   */
  final boolean hidden;

  int modeIndex; // Auswahl unter DlExpPM00, -1 falls keine
  int count;
  int index; // Auswahl unter _ME001 bei gesetztem DlConte00
  int level;
  int variant; // Auswahl unter _PE026, -1 falls keine
  int state; // Auswahl unter _EM001
  int priority; // Auswahl unter _PE025, -1 falls keine
  KeyedLookup owner;

  String text1;
  String text2;
  String text3;
  String text4;
  String text5;
  String text6;
  String text7;

  public DialogStateInfo(final ComponentNode meta)
   {
    ComponentNode dst;

    // Interpretation
    this.hidden = (dst = meta.findByKey("DlExpPr01")) == null || StringUtils.toBoolean(dst.getValue());
    this.modeIndex = -1;
    this.count = 0;
    this.index = 0;
    // Stays -1 only when _ME001 is missing, or when it has no DlConte00 and none of DlExpMa11 to
    // DlExpMa13 is true.
    this.level = -1;
    this.variant = -1;
    this.state = 0;
    this.priority = -1;
    this.owner = null;
    this.text1 = null;
    this.text2 = null;
    this.text3 = null;
    this.text4 = null;
    this.text5 = null;
    this.text6 = null;
    this.text7 = null;
    if ((dst = meta.findByKey("DlExpPM00")) != null)
     {
      final String[] children = {"DlExpPM01", "DlExpPM02", "DlExpPM03", "DlExpPM04"};
      // The first true child wins. If DlExpPM02 and DlExpPM03 are both true, modeIndex becomes 1.
      for (int i = 0; i < children.length; i++) if (StringUtils.toBoolean(dst.getChildValue(children[i]))) {this.modeIndex = i; break;}
     }
    if ((dst = meta.findByKey("_EM001")) != null)
     {
      final String[] children = {"DlState02", "DlState03", "DlState04"};
      // State is 0 both when DlState02 is true and when no child is true, so 0 does not tell these
      // two cases apart.
      for (int i = 0; i < children.length; i++) if (StringUtils.toBoolean(dst.getChildValue(children[i]))) {this.state = i; break;}
     }
    if ((dst = meta.findByKey("_PE026")) != null)
     {
      final String[] children = {"DlExpMa02", "DlExpMa01", "DlExpMa10"};
      for (int i = 0; i < children.length; i++) if (StringUtils.toBoolean(dst.getChildValue(children[i]))) {this.variant = i; break;}
     }
    // The dst assigned here is reused by the else branch, which runs when _ME001 exists but
    // DlConte00 is not true.
    if ((dst = meta.findByKey("_ME001")) != null && StringUtils.toBoolean(dst.getChildValue("DlConte00")))
     {
      // With DlConte00 set, level is 0 and count stays 0. Index stays 0 when no DlExpMa14 to
      // DlExpMa18 is set.
      this.level = 0;
      final String[] children = {"DlExpMa14", "DlExpMa15", "DlExpMa16", "DlExpMa17", "DlExpMa18"};
      for (int i = 0; i < children.length; i++) if (StringUtils.toBoolean(dst.getChildValue(children[i]))) {this.index = i; break;}
     }
    else if (dst != null)
     {
      // von hinten suchen: die letzte passende Option bestimmt Ebene und Anzahl
      final String[] children = {"DlExpMa11", "DlExpMa12", "DlExpMa13"};
      // The scan runs backwards, so the highest true option decides. If DlExpMa11 and DlExpMa13
      // are both true, i=2 is hit first and level = count = 3.
      for (int i = children.length-1; i >= 0; i--) if (StringUtils.toBoolean(dst.getChildValue(children[i]))) {this.level = this.count = i+1; break;}
     }
    if ((dst = meta.findByKey("_PE025")) != null)
     {
      final String[] children = {"DlExpPr00", "DlExpPr03", "DlExpPr04"};
      for (int i = 0; i < children.length; i++) if (StringUtils.toBoolean(dst.getChildValue(children[i]))) {this.priority = i; break;}
     }
   }

  public final void clear() {this.owner = null; this.text1=null; this.text2=null; this.text3=null; this.text4=null; this.text5=null; this.text6=null; this.text7=null;}
 }
