package unnamed;

import javax.swing.JEditorPane;

/**
 * Hintergrund-Thread, der den Willkommenstext einmal als HTML auslegt.<br>
 */
public final class WelcomeThread extends Thread implements ThreadProvider
 {
  /**
   * Legt den Thread mit niedrigster Prioritaet an.<br>
   */
  public WelcomeThread() {super.setPriority(Thread.MIN_PRIORITY);}

  /**
   * Berechnet die bevorzugte Groesse des Willkommenstextes.<br>
   * @see java.lang.Thread#run()
   */
  public final void run() {new JEditorPane("text/html", "<span style=\"font-family:'Arial',sans-serif; font-size:17;\">" + Resources.getString("KrWelco02") + Resources.getString("KrWelco03") + Resources.getString("KrWelco04") + Resources.getString("KrWelco05") + Resources.getString("KrWelco06")).getPreferredSize();}

  /**
   * Kein Prozesskontext.<br>
   * @see unnamed.ThreadProvider#getContext()
   */
  public final Session2 getContext() {return null;}

  /**
   * @see unnamed.ThreadProvider#getThread()
   */
  public final Thread getThread() {return this;}
 }
