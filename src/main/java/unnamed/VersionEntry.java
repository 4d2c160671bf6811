package unnamed;

import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Document version history item.
 */
public final class VersionEntry
extends CloneableBase
implements Persistable {

	//--------------------------------------------------------------------
	// ATTRIBUTES
	//--------------------------------------------------------------------

		/** The abstract version kind */
		private final int typeId;
		
		/** The abstract version title */
		private final String title;

		/** The abstract version author */
		private final String author;
		
		/** The abstract version */
		private final String version;
		
		/** The abstract version source */
		private final String source;
		
		/** The abstract version check sum */
		private final String checksum;
		
		/** The abstract version comment */
		private final String comment;
		
		/** The abstract version creation date */
		private final long createdAt;
		
		/** The abstract version last modification date */
		private final long modifiedAt;
		
		/** The abstract version status key */
		private final int nameKey;
		
		/** The abstract version status key */
		private final int descriptionKey;
	
		
	//--------------------------------------------------------------------
	// CONSTRUCTORS
	//--------------------------------------------------------------------

		/**
		 * Creates a new <code>VersionEntry</code>.
		 * 
		 * @param	nType	The kind of object
		 * @param	sTitle	The abstract title
		 * @param	sAuthor	The abstract author
		 * @param	sVersion	The abstract version
		 * @param	sSource		The abstract source
		 * @param	sCheckSum	The abstract check sum
		 * @param	sNote	The abstract version comment
		 * @param	datCreated	The abstract version creation date
		 * @param	datModified	The abstract version last modification date
		 * @param	nName	The abstract version status key
		 * @param	nDescription	The abstract version status key
		 */
		public VersionEntry(
			int nType,
			String sTitle,
			String sAuthor,
			String sVersion,
			String sSource,
			String sCheckSum,
			String sNote,
			long datCreated,
			long datModified,
			int nName,
			int nDescription
		) {
	        // Every field is final and set only here, so an entry never changes after
	        // construction.
	        super();
	        this.typeId = nType;
	        this.title = sTitle;
	        this.author = sAuthor;
	        this.version = sVersion;
	        this.source = sSource;
	        this.checksum = sCheckSum;
	        this.comment = sNote;
	        this.createdAt = datCreated;
	        this.modifiedAt = datModified;
	        this.nameKey = nName;
	        this.descriptionKey = nDescription;
	    } // VersionEntry()


	//--------------------------------------------------------------------
	// METHODS
	//--------------------------------------------------------------------

		/**
		 * Retrieves the <code>Vector</code> corresponding to this
		 * <code>VersionEntry</code>.
		 *
		 * @param	srtStatusMessages	The translated status messages
		 * @return	The <code>Vector</code> corresponding to this
		 * 			<code>VersionEntry</code>
		 */
		public final Object toVector(Properties srtStatusMessages) {
			Vector vecData;

			// Eleven elements in a fixed order: kind, title, author, version, source, checksum,
			// comment, created, modified, name status and description status. Changing the order
			// changes what each position holds.
			vecData = new Vector();
			vecData.addElement(ExceptionFactory.getInstance().box(typeId));
			vecData.addElement(title);
			vecData.addElement(author);
			vecData.addElement(version);
			vecData.addElement(source);
			vecData.addElement(checksum);
			vecData.addElement(comment);
			// A time of 0 stands for no date and gives null rather than a Date at the epoch.
			vecData.addElement(createdAt == 0 ? (Object) null : new Date(createdAt));
			vecData.addElement(modifiedAt == 0 ? (Object) null : new Date(modifiedAt));
			
			// Without messages the key is added as a string. With them it is added twice along
			// with its translated text, which is null when the key has no entry.
			vecData.addElement(
				srtStatusMessages == null
					? String.valueOf(nameKey)
					: ( Object) new NamedKey(
					String.valueOf(nameKey),
					String.valueOf(nameKey),
					srtStatusMessages.getProperty(String.valueOf(nameKey))
				)
			);
			// The description status key gets the same handling as the name status key.
			vecData.addElement(
			    srtStatusMessages == null
					? String.valueOf(descriptionKey)
					: (Object) new NamedKey(
					String.valueOf(descriptionKey),
					String.valueOf(descriptionKey),
					srtStatusMessages.getProperty(String.valueOf(descriptionKey))
				)
			);
			return vecData;
		} // toVector()

    //--------------------------------------------------------------------
	// RENDERING
	//--------------------------------------------------------------------

		/**
		 * Retrieves the <code>String</code> representation of this version
		 * entry.
		 * 
		 * @return	The <code>String</code> representation of this version
		 * 			entry
		 */
		@Override public final String toString() { return title; } // toString()

	//--------------------------------------------------------------------
	// IDENTIFICATION
	//--------------------------------------------------------------------

		/**
		 * Retrieves the kind identifier for this <code>VersionEntry</code>.
		 * 
		 * @return	The kind identifier for this <code>VersionEntry</code>
		 */
		public final int getKind() { return typeId; } // getKind()

} // VersionEntry
