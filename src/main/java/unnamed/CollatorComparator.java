/*
 * Orders any objects by the locale-aware collation of their toString text and places null before
 * any non-null value. The collator is not serialized; only the locale is written, and the collator
 * is rebuilt from it on reading.
 */
package unnamed;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Comparison of objects by their string form,
 * using the Java collator for equivalence
 */
public final class CollatorComparator implements Serializable, Comparator {
	private transient Comparator collator;
	private transient Locale locale;
	/**
	 * Construct comparator
	 * @param language	The language to use (ISO 639 code)
	 */
	public CollatorComparator(String language) {
		// A null language falls back to the JVM default locale; otherwise the code becomes a
		// language-only locale with no country.
		locale = language==null ? Locale.getDefault() : new Locale(language,"");
		collator = Collator.getInstance(locale);
	}
	/**
	 * @see java.util.Comparator#compare(Object, Object)
	 */
	public final int compare(Object first, Object second) {
		int result;
		if(first==null && second==null){
			result = 0;
		}
		else if(first==null){
			result = -1;
		}
		else if(second==null){
			result = 1;
		}
		else{
			result = collator.compare(StringUtils.toStringOrEmpty((Object)first.toString()),
				StringUtils.toStringOrEmpty((Object)second.toString()));
		}
		return(result);
	}
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(locale);
	}
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// Reading must mirror writeObject, which writes the locale after the default fields, and
		// the collator is recreated here because it was never stored.
		locale = (Locale)in.readObject();
		collator = Collator.getInstance(locale);
	}
}
