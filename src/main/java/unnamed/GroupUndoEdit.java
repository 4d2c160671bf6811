/*
 * Records one move of a MenuTreeNode for an undo manager and chooses a presentation name from
 * which nodes exist and from level and depth. It can only be undone, never redone, and undo passes
 * the edit to its Callback owner. die drops every reference it holds.
 */
package unnamed;

import javax.swing.undo.UndoableEdit;

public final class GroupUndoEdit implements UndoableEdit {
   private Callback owner;
   final int oldPosition;
   final int newPosition;
   final int groupId;
   final int fallbackPosition;
   final int kind;
   final byte flags;
   final int level;
   final int depth;
   MenuTreeNode before;
   MenuTreeNode other;
   MenuTreeNode after;
   private String redoName;
   String undoName;

   public GroupUndoEdit(Callback owner, MenuTreeNode before, MenuTreeNode after, MenuTreeNode other, MenuTreeNode extraNode, int groupId, int kind, byte flags, int level, int depth) {
      // Each of these three fields is the id of the matching node, or -99 when that node is null.
      this.oldPosition = before == null ? -99 : before.id;
      this.newPosition = after == null ? -99 : after.id;
      this.fallbackPosition = other == null ? -99 : other.id;
      this.groupId = groupId;
      this.kind = kind;
      this.flags = flags;
      this.level = level;
      this.depth = depth;
      this.before = before;
      this.after = after;
      this.other = other;
      this.owner = owner;
      String action = null;
      // With an after node and no other node, level picks DlUndo00 or DlUndo01, and with both
      // nodes DlUndo02 is used. Without an after node but with an other node, DlUndo03 is used
      // when depth and level are both positive, and DlUndo04 otherwise.
      if (this.newPosition >= 0) {
         if (this.fallbackPosition < 0) {
            if (this.level <= 0) {
               action = Resources.getString("DlUndo00");
            } else {
               action = Resources.getString("DlUndo01");
            }
         } else {
            action = Resources.getString("DlUndo02");
         }
      } else if (this.fallbackPosition >= 0) {
         if (this.depth > 0 && level > 0) {
            action = Resources.getString("DlUndo03");
         } else {
            action = Resources.getString("DlUndo04");
         }
      }

      // The redo name is built the same way as the undo name, but getPresentationName returns the
      // undo name.
      this.undoName = (new StringBuffer()).append(Resources.getString("M2Undo00")).append(' ').append(action).append(' ').append(this.before.toString()).toString();
      this.redoName = (new StringBuffer()).append(Resources.getString("M2Redo00")).append(' ').append(action).append(' ').append(this.before.toString()).toString();
   }

   public final boolean addEdit(UndoableEdit edit) {
      return false;
   }

   public final boolean canRedo() {
      return false;
   }

   public final boolean canUndo() {
      return true;
   }

   public final void die() {
      this.before = this.after = this.other = null;
      this.owner = null;
      this.undoName = this.redoName = null;
   }

   public final String getPresentationName() {
      return this.undoName;
   }

   public final String getRedoPresentationName() {
      return this.redoName;
   }

   public final String getUndoPresentationName() {
      return this.undoName;
   }

   public final boolean isSignificant() {
      return true;
   }

   public final void redo() {
   }

   public final boolean replaceEdit(UndoableEdit edit) {
      return false;
   }

   public final void undo() {
      // The owner performs the actual reversal, using the nodes and values stored in this edit.
      this.owner.handle(this);
   }
}
