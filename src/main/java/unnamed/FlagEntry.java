package unnamed;

/**
* Eintrag, der an die Oberklasse stets ohne Sortierung uebergeben wird.<br>
*/
public final class FlagEntry extends LocalizedEntity
 {
  /**
  * Konstruktor.<br>
  * Der Parameter sort wird ignoriert; die Oberklasse erhaelt immer false.
  */
  public FlagEntry(final int id, final String key, final String label, final String desc, final boolean list, final boolean sort) {super(id, key, label, desc, list, false);}
 }
