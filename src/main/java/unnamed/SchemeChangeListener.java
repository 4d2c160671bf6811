/*
 * Copies changes from dialog widgets onto one ImageShape. Action events set shape type, font or
 * line style; "background" property events set text or foreground color; any document edit
 * reapplies the font. Widgets are found through the ComponentNode given to the constructor, either
 * by key or by matching a node's value to the event source, and isEditable is called on the owner
 * node after each applied change.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public final class SchemeChangeListener implements ActionListener, PropertyChangeListener, DocumentListener, ActionHandler2 {
    /**
     * Shared boxed markers; target.style is compared to them with ==, so it matches only when it
     * holds these same objects.
     */
    private static Integer styleOne=ExceptionFactory.getInstance().box(1), styleTwo=ExceptionFactory.getInstance().box(2);
    private ImageShape target;
    private ComponentNode context, owner;

    public SchemeChangeListener(ComponentNode context) {
        // The owner is the node keyed "_AS100", and its value is the edited ImageShape; without it
        // target stays null and every handler returns early.
        target=((this.owner=(this.context=context).findByKey("_AS100"))==null ? null : ((ImageShape)this.owner.getValue()));
    }

    public final void actionPerformed(ActionEvent e) {
        String key=e==null || target==null || context==null ? null : e.getActionCommand();
        ComponentNode node;

        if((node=key==null ? null : context.findByValue(e.getSource()))!=null) {
            node.isValid();
            if("DlShaTy00".equals(key)) {
                byte type=StringUtils.toByte((Object)((NamedKey)node.getValue()).getKey());
                // Example: with style styleTwo, picking 2 makes type -1, skips setStyle and sets
                // shape type 2. With styleOne, picking 5 gives setStyle(3) and type 5, and picking
                // 4 gives setStyle(1) and type 4.
                int defaultType=target.style==styleTwo ? 2 : 5;
                // choosing the default shape type marks it as reset (-1) before it is applied
                if(type==defaultType) {type=-1;}
                if(target.style==styleOne) {
                    target.setStyle(type==-1 ? (byte)3 : (byte)1);
                }
                if(type==-1) {type=(byte)defaultType;}
                target.setShapeType(type);
            } else {
                if("DlSchrA00".equals(key) || "DlSchS00".equals(key)) {
                    applyFont();
                } else {
                    if("DlULine00".equals(key)) {
                        target.setLineStyle(StringUtils.toByte(node.getValue()));
                    }
                }
            }
            if(owner!=null) {
                owner.isEditable();
            }
        }
    }

    public final void changedUpdate(DocumentEvent e) {
        onTextChanged();
    }

    public final void release() {
        context=owner=null;
        target=null;
    }

    public final void insertUpdate(DocumentEvent e) {
        onTextChanged();
    }

    public final void propertyChange(PropertyChangeEvent e) {
        String key=e==null || target==null || context==null ? null : e.getPropertyName();
        ComponentNode node;

        if((node=key!=null && "background".equals(key) ? context.findByValue(e.getSource()) : null)!=null) {
            if("DlColor03".equals(node.getKey())) {
                target.setTextColor((Color)node.getValue());
            } else {
                if("M3Color05".equals(node.getKey())) {
                    target.setForeground((Color)node.getValue());
                }
            }
            if(owner!=null) {
                owner.isEditable();
            }
        }
    }

    public final void removeUpdate(DocumentEvent e) {
        onTextChanged();
    }

    /**
     * Shared by all three document callbacks; the font is reapplied only when the DlSchG00 value,
     * used as the font size, is not blank.
     */
    private void onTextChanged() {
        ComponentNode node;

        if((node=context==null ? null : context.findByKey("DlSchG00"))!=null) {
            node.isValid();
            if(!StringUtils.isBlank(StringUtils.toStringOrEmpty(node.getValue()))) {
                applyFont();
            }
        }
    }

    /**
     * Font arguments come in java.awt.Font order: name from DlSchrA00, style from DlSchS00, size
     * from DlSchG00.
     */
    private void applyFont() {
        if(target!=null && context!=null) {
            target.setFont(new Font(StringUtils.toStringOrEmpty(context.getChildValue("DlSchrA00")), StringUtils.toInt(context.getChildValue("DlSchS00")), StringUtils.toInt(context.getChildValue("DlSchG00"))));
            if(owner!=null) {
                owner.isEditable();
            }
        }
    }
}
