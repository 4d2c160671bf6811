/*
 * Base for stored entities with an id, a language, short and long texts, used and deleted flags,
 * and optional translation sets for both texts. Identity is the exact runtime class plus the id,
 * so equals and hashCode ignore texts and flags. duplicate replaces both translation sets on the
 * clone with their own copies.
 */
package unnamed;

import java.util.Properties;

public abstract class LocalizedEntity
    extends CloneableBase
    implements Validatable, Persistable, Selectable {

	/**
	 * The kind reported to callers is the entity id.
	 */
	public final int getKind() {
		return id;
	}

	public final boolean isSelected() {
		return used;
	}

	public final void setSelected(final boolean selected) {
		used = selected;
	}

	public final boolean isFlagged() {
		return deleted;
	}

	public final Object duplicate() {
		final LocalizedEntity result;

		result = (LocalizedEntity) super.duplicate();
		result.shortTextBinaryData
		    = (shortTextBinaryData == null)
		    ? null
		    : shortTextBinaryData.copy();
		result.longTextBinaryData
		    = (longTextBinaryData == null)
		    ? null
		    : longTextBinaryData.copy();

		return result;
	}

	public final boolean equals(final Object other) {
		boolean result;

		// super.getClass() is still the runtime class, so objects of different subclasses are
		// never equal even when their ids match.
		result = ((other != null) && (super.getClass() == other.getClass())
		    && (((LocalizedEntity) other).id == id));
		return result;
	}

	public final int hashCode() {
		// Class hash plus id; it is consistent with equals, and a large sum wraps around.
		return super.getClass().hashCode() + id;

	}

	/**
	 * May return null when no short text was given.
	 */
	public String toString() {
		return shortText;
	}

	public int id;
	public String language;
	public String shortText;
	public String longText;
	public boolean deleted;
	public boolean used;
	public TranslationSet shortTextBinaryData;
	public TranslationSet longTextBinaryData;
	public boolean dirty;

	protected LocalizedEntity(final Properties args)
	    throws InstantiationException {
		super();

		final String id;

		// Only the id is required; the other properties may be missing and stay null, or become
		// whatever toBoolean makes of null.
		if ((id = args.getProperty("id")) == null) {
			throw new InstantiationException("Missing distinct id for object!");
		}
		this.id = StringUtils.toInt((Object) id);
		this.language = args.getProperty("language");
		this.shortText = args.getProperty("shorttext");
		this.longText = args.getProperty("longtext");
		this.used = StringUtils.toBoolean(args.getProperty("used"));
		this.deleted = StringUtils.toBoolean(args.getProperty("deleted"));
		this.shortTextBinaryData = null;
		this.longTextBinaryData = null;
		this.dirty = false;
	}

	protected LocalizedEntity(final int id,
	    final String language,
	    final String shortText,
	    final String longText,
	    final boolean used,
	    final boolean deleted) {
		super();

		this.id = id;
		this.language = language;
		this.shortText = shortText;
		this.longText = longText;
		this.used = used;
		this.deleted = deleted;
		this.shortTextBinaryData = null;
		this.longTextBinaryData = null;
		this.dirty = false;
	}
}
