/*
 * Parallel arrays link a lookup key to a participant and an attribute key. getValue returns that
 * participant's TranslationSet for the first matching key, creating and storing an empty one when
 * none exists yet. When no key matches, it returns null.
 */
package unnamed;

public final class ParticipantDataStore implements ValueLookup {
  int[] keys;
  int[] indexes;
  ActivityParticipant[] participants;
  
  public ParticipantDataStore(int i) {
    keys = new int[i];
    indexes = new int[i];
    participants = new ActivityParticipant[i];
  }

  public final Object getValue(final int key,
      final int index) {
    TranslationSet binaryData = null;
     for (int i = 0; i < keys.length; i++) {
       if (keys[i] == key) {
	   final int attr_key = indexes[i];
	   // Daten bei Bedarf anlegen
	   if ((binaryData = participants[i].getBinaryData(attr_key)) == null) {
	       participants[i].setBinaryData(attr_key, new TranslationSet(0));
	       binaryData = participants[i].getBinaryData(attr_key);
	   }
	   break;
       }
     }
     return binaryData;
    }
}
