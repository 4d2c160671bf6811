/*
 * Declares callbacks for text identifiers and key presses, plus a DialogWindow accessor.
 */
package unnamed;

public interface EventHandler {

 void handleText(String id);

 DialogWindow getContext();

 boolean handleKey(int keyCode, boolean ctl, boolean shift, boolean alt, boolean apple);
 
}
