package unnamed;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public final class MenuTreeNode extends DefaultMutableTreeNode implements Persistable, SelectableTreeNode
{
  public final int id;
  public byte flags;
  public byte sortMode;
  /** Knotenart - Bedeutung je nach Baummodell */
  public byte kind;
  private final int maxLength;
  /** Präfix vor dem Text des UserObjects */
  public String label;
  public Object data;
  
  public MenuTreeNode(Object name, int var, byte idx, boolean enabled)
  {
    this(name, var, idx, enabled, 0);
  }

  public MenuTreeNode(Object name, int varId, byte type, boolean enabled, int maxLetters)
  {
    super(name);
    // Bit 1 of flags is the expanded state, bit 4 selected and bit 8 checked; enabled sets only
    // bit 1.
    this.flags=enabled ? (byte)1 : 0;
    this.sortMode=0;
    this.kind=type;
    this.id=varId;
    this.label=null;
    this.data=null;
    this.maxLength=maxLetters;
  }
  
  /** Gibt die ID zurück */
  public final int getKind()
  {
    return id;
  }

  public final boolean isExpanded()
  {
    return (flags&1)!=0;
  }
  
  public final boolean isSelected()
  {
    return (flags&4)!=0;
  }
  
  /**
   * Use a single bit. Clearing subtracts only when the bit is set, so clearing twice leaves flags
   * unchanged.
   */
  public void setFlag(int soll, boolean an)
  {
    if(an)
      flags|=soll;
    else if((flags&soll)!=0)
      flags-=soll;
  }
  
  /** Ersetzt den Text des UserObjects durch neuen Text */
  public final void setLabel(String nam)
  {
    Object user;
    if((user=super.getUserObject()) instanceof TreeNode4)
      ((TreeNode4)user).name=nam;
    else
      super.setUserObject(nam);
  }

  /** Entfernt die Präfixe dieses Knotens und aller Kinder */
  public final void clearLabels()
  {
    label=null;
    int lauf=super.getChildCount();
    for(int i=0;i<lauf;i++)
      ((MenuTreeNode)super.getChildAt(i)).clearLabels();
  }

  /** Erzeugt eine Kopie ohne Kinder */
  public final MenuTreeNode cloneEmpty()
  {
    // DefaultMutableTreeNode.clone already returns a node without parent or children. User object,
    // label and data are shared with the original.
    MenuTreeNode neu=(MenuTreeNode)super.clone();
    neu.removeAllChildren();
    return neu;
  }

  /** Erzeugt eine Kopie mit kopierten Kindern */
  public final MenuTreeNode cloneDeep()
  {
    MenuTreeNode neu=(MenuTreeNode)super.clone();
    int lauf=super.getChildCount();
    for(int i=0;i<lauf;i++)
      neu.add(((MenuTreeNode)super.getChildAt(i)).cloneDeep());
    return neu;
  }

  /** Sucht rekursiv den Knoten mit der ID und einer der erlaubten Knotenarten */
  public final MenuTreeNode findById(int num, byte[] pflicht)
  {
    MenuTreeNode traum=null;
    // A null kind list accepts any kind. The search is depth-first, and the node itself is checked
    // before its children.
    if(id==num && (pflicht==null || StringUtils.indexOfByte(pflicht, kind)!=-1))
      traum=this;
    else {
      int lauf=0;
      while(lauf<super.getChildCount())
        if((traum=((MenuTreeNode)super.getChildAt(lauf++)).findById(num, pflicht))!=null)
          break;
    }

    return traum;
  }

  /** Sucht rekursiv den Knoten mit passendem Text und einer der erlaubten Knotenarten */
  public final MenuTreeNode findByLabel(String text, byte[] knotenart)
  {
    MenuTreeNode neu=null;
    if(StringUtils.isSameOrEmpty(text, super.toString()) && (knotenart==null || StringUtils.indexOfByte(knotenart, kind)!=-1))
      neu=this;
    else {
      int lauf=0;
      while(lauf<super.getChildCount())
        if((neu=((MenuTreeNode)super.getChildAt(lauf++)).findByLabel(text, knotenart))!=null)
          break;
    }

    return neu;
  }
  
  /** Entfernt rekursiv Kinder der Knotenart; ohne change nur solche, die Blätter sind oder werden */
  public final void removeByKind(byte kind, boolean change)
  {
    MenuTreeNode n;
    // Iterates backwards so removals do not shift indices still to be visited. Checked nodes never
    // count as leaves, so without change they are kept.
    for(int i=super.getChildCount()-1;i>=0;i--){
      if((n=(MenuTreeNode)super.getChildAt(i)).kind==kind)
        if(change)
          super.remove(i);
        else {
          // Veranlassen, dass die Kinder ebenfalls abgeraeumt werden
          if(!n.isLeaf())
            n.removeByKind(kind, change);
          // Nun Blattknoten oder leer gewordenen Kinderknoten raeumen
          if(n.isLeaf())
            super.remove(i);
        }
      else
        n.removeByKind(kind, change);
    }
  }
  
  /** Sortiert die Kinder, auf Wunsch auch rekursiv */
  public final void sortChildren(Comparator eltern, boolean herunter)
  {
    int lauf=super.getChildCount();
    // Sorts only when sortMode is 0 or has bit 2 set. Otherwise descendants are not sorted either.
    // The child vector is sorted in place.
    if((sortMode==0 || (sortMode&2)!=0) && lauf>0){
      Vector soehne;
      Collections.sort(soehne=this.children, eltern);
      // Detailknoten sollen ebenfalls sortiert werden
      if(herunter)
        for(int i=0;i<lauf;i++)
          ((MenuTreeNode)soehne.get(i)).sortChildren(eltern, true);
    }
  }

  /**
   * Trägt IDs und Positionen der passenden Kindknoten rekursiv in die Liste ein.
   */
  public final void collectMatches(IntShortPairList nido, byte hier, byte[] dort, boolean direkt)
  {
    // Children of kind hier are recorded with their real index. With direkt, each such hit lowers
    // the index of later matches. For example, hier, other, other gives 0, 0, 1. Children that do
    // not match are neither recorded nor searched.
    int lauf=super.getChildCount();
    if(nido!=null && lauf>0){
      MenuTreeNode nubschel;
      boolean hit;
      for(int i=0,nest=0;i<lauf;i++){
        nubschel=(MenuTreeNode)super.getChildAt(i);
        if((hit=nubschel.kind==hier)) {
          nido.add(nubschel.id, (short)i);
          if(direkt)
            nest++;
        } else if(dort!=null){
          hit=false;
          for(int j=0;j<dort.length;j++)
            if((hit=nubschel.kind==dort[j]))
              break;
          if(hit)
            nido.add(nubschel.id, (short)(i-nest));
        } else {
          hit=true;
          nido.add(nubschel.id, (short)(i-nest));
        }
        // Nachfahren sichten
        if(hit)
          nubschel.collectMatches(nido, hier, dort, direkt);
      }
    }
  }
  
  public final boolean matches(Object id)
  {
    // Throws ClassCastException for anything other than a MenuTreeNode.
    return this.id==((MenuTreeNode)id).id;
  }

  public final boolean isChecked()
  {
    return (flags&8)!=0;
  }
  
  public final void setDisplayLabel(String txt)
  {
    // Nodes of kind 44 keep their label.
    if(kind!=44)
      this.label=txt;
  }
  
  /** Gibt den Hashcode der Oberklasse zurueck */
  public final int identityHash()
  {
    return super.hashCode();
  }

  /** Erzeugt eine Kopie mit kopierten Kindern */
  public final Object duplicate()
  {
    return cloneDeep();
  }

  public final boolean isLeaf()
  {
    // A checked node never counts as a leaf, even without children.
    return !isChecked() && super.isLeaf();
  }

  public final boolean equals(Object min)
  {
    // Besides id and kind, the keyOf values must match. hashCode uses only id and kind; for
    // example, id 5 and kind 2 give 2053.
    return min instanceof MenuTreeNode && id==((MenuTreeNode)min).id && kind==((MenuTreeNode)min).kind && StringUtils.toStringOrEmpty(this).equals(StringUtils.toStringOrEmpty(min));
  }

  public final int hashCode()
  {
    return id+1024*kind;
  }

  /** Liefert den Anzeigetext, bei Bedarf gekürzt oder als HTML */
  public final String toString()
  {
    // With maxLength above 0, text is truncated and wrapped as HTML. Blank text becomes fixed
    // spaces so the row keeps a width; multi-line text is collapsed and wrapped.
    String text=label==null ? super.toString() : label+' '+super.toString();
    if(maxLength>0)
      text=ComponentNode.wrapHtml(StringUtils.wrapLines(text, maxLength, null));
    return StringUtils.isBlank(text) ? "           " : text.indexOf('\n')>-1 ? ComponentNode.wrapHtml(StringUtils.newlinesToBr(text)) : text;
  }
}
