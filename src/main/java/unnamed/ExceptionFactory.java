package unnamed;

import java.io.IOException;

/**
 * Fabrik fuer Ausnahmeobjekte und Wrapper-Instanzen.<br>
 * Ist die Klasse ObjectFactory2 vorhanden und eine Unterklasse, wird deren Instanz verwendet.
 */
public class ExceptionFactory
 {
  /**
   * Fixed once during class initialization. An instance of the class ObjectFactory2 is used only if it
   * extends ExceptionFactory. A missing class is logged at level 0 and a failed instantiation at
   * level 4, and any Error is swallowed. Every failure falls back to the base class, so a subclass
   * can override the wrap and box methods for all callers.
   */
  private static final ExceptionFactory instance;
  
  static {Object sops; try {sops = Class.forName("unnamed.ObjectFactory2").newInstance();} catch(ClassNotFoundException e) {Logger2.getInstance().logThrowable(e, 0); sops = null; } catch (InstantiationException e) { Logger2.getInstance().logThrowable(e, 4); sops = null; } catch (IllegalAccessException e) { Logger2.getInstance().logThrowable(e, 4); sops = null; } catch (Error e) {sops = null; } instance = sops instanceof ExceptionFactory?(ExceptionFactory)sops: new ExceptionFactory(); }

  /**
   * Liefert die gemeinsame Instanz.
   */
  public static final ExceptionFactory getInstance() {return instance;}

  /**
   * Nur Subklasseninstanzen duerfen den Konstruktor aufrufen.<br>
   */
  protected ExceptionFactory() {}

  /**
   * Protokolliert die Ursache und liefert eine InstantiationException mit dem Text extension und der Meldung der Ursache.
   */
  public InstantiationException wrapInstantiation(final Throwable ignored, final String extension) {Logger2.getInstance().logThrowable(ignored,4); return new InstantiationException(ignored==null?extension:(extension+ignored.getMessage())); }

  /**
   * Protokolliert die Ursache und liefert einen InternalError mit deren Meldung.
   */
  public InternalError wrapInternal(final Throwable ignored) {Logger2.getInstance().logThrowable(ignored,4); return new InternalError(ignored==null?"":ignored.getMessage()); }

  /**
   * Protokolliert die Ursache und liefert eine IOException mit deren Meldung.
   */
  public IOException wrapIO(final Throwable ignored) {Logger2.getInstance().logThrowable(ignored,3); return new IOException(ignored==null?null:ignored.getMessage()); }

  /**
   * Erzeugt eine Byte-Instanz.
   */
  public Byte box(final byte number) {return new Byte(number);}

  /**
   * Erzeugt eine Short-Instanz.
   */
  public Short box(final short number) {return new Short(number);}

  /**
   * Erzeugt eine Integer-Instanz.
   */
  public Integer box(final int number) {return new Integer(number);}

  /**
   * Erzeugt eine Long-Instanz.
   */
  public Long box(final long number) {return new Long(number);}
 }
