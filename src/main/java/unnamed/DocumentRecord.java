package unnamed;

import java.util.Properties;

/**
 * Base class of a document record, created empty or from properties.
 */
public abstract class DocumentRecord extends CloneableBase implements Persistable, Editable {

    public int id;

    public String title;

    public String language;

    public String topic;

    public String number;

    public int docVersion;

    public int status;

    public String statusText;

    public long validUntil;

    public String changes;

    public String keywords;

    public String creator;

    public long created;

    public String lastEditor;

    public long lastChanged;

    public String auditor;

    public long audited;

    public String releaser;

    public long released;

    public String responsible;

    public String responsibleUser;

    public int responsibleParticipantId;

    public String responsibleParticipant;

    public boolean responsibleDeleted;

    public String publisher;

    public int scopeCode;

    public String scopeText;

    public boolean scopeDeleted;

    public long archivedUntil;

    public int parent;

    public int position;

    public int documentId;

    /** Translations of the title. */
    public TranslationSet contentFirst;

    /** Translations of the topic. */
    public TranslationSet contentSecond;

    /** Translations of the changes. */
    public TranslationSet contentThird;

    /** Translations of the keywords. */
    public TranslationSet contentFourth;

    public boolean textChange;

    public boolean createNewVersion;

    public boolean hasVersions;

    public String createUser;

    public String lastChangeUser;

    public String auditUser;

    public String releaseUser;

    public long archived;

    public String archivator;

    public String archiveUser;

    public Participant[] sections;

    public boolean sectionsLoaded;

    public String extraData;

    /** Set while the mask is built: the released document may be re-released, so its path stays editable. */
    public boolean editable;

    private boolean modified;

    /**
     * Instantiates a new document record.
     * 
     * @param id the id
     * @param title the title
     * @param language the language
     */
    protected DocumentRecord(int id, String title, String language) {
        // Every field except id, title and language starts at its empty value. documentId starts
        // at -1, so equals and hashCode use the superclass until a positive documentId is set.
        this.id = id;
        this.title = title;
        this.language = language;
        topic = null;
        number = null;
        docVersion = 0;
        status = 0;
        statusText = null;
        validUntil = 0;
        changes = null;
        keywords = null;
        creator = null;
        created = 0;
        lastEditor = null;
        lastChanged = 0;
        auditor = null;
        audited = 0;
        releaser = null;
        released = 0;
        responsible = null;
        publisher = null;
        scopeCode = 0;
        scopeText = null;
        scopeDeleted = false;
        archivedUntil = 0;
        parent = 0;
        position = 0;
        responsibleUser = null;
        responsibleParticipantId = 0;
        responsibleParticipant = null;
        responsibleDeleted = false;
        documentId = -1;
        contentFirst = null;
        contentSecond = null;
        contentThird = null;
        contentFourth = null;
        textChange = false;
        createNewVersion = false;
        hasVersions = false;
        createUser = null;
        lastChangeUser = null;
        auditUser = null;
        releaseUser = null;
        archived = 0;
        archivator = null;
        archiveUser = null;
        sections = null;
        sectionsLoaded = false;
        extraData = null;
        modified = false;
    }

    /**
     * Instantiates a new document record from properties.
     * 
     * @param p the properties
     * 
     * @throws InstantiationException if id or language is missing
     */
    protected DocumentRecord(Properties p) throws InstantiationException {
        // Only id and language are required. Any other absent key yields null from getProperty, so
        // its string field stays null.
        String id = p.getProperty("id");
        language = p.getProperty("language");
        if (id == null || language == null) {
            throw new InstantiationException("Missing needed data !");
        }
        this.id = StringUtils.toInt((Object) id);
        title = p.getProperty("title");
        topic = p.getProperty("topic");
        number = p.getProperty("number");
        docVersion = StringUtils.toInt((Object) p.getProperty("docversion"));
        status = StringUtils.toInt((Object) p.getProperty("status"));
        statusText = p.getProperty("statustext");
        validUntil = StringUtils.toMillis((Object) p.getProperty("validuntil"), false);
        changes = p.getProperty("changes");
        keywords = p.getProperty("keywords");
        creator = p.getProperty("creator");
        created = StringUtils.toMillis((Object) p.getProperty("created"), false);
        lastEditor = p.getProperty("lasteditor");
        lastChanged = StringUtils.toMillis((Object) p.getProperty("lastchanged"), false);
        auditor = p.getProperty("auditor");
        audited = StringUtils.toMillis((Object) p.getProperty("audited"), false);
        releaser = p.getProperty("releaser");
        released = StringUtils.toMillis((Object) p.getProperty("released"), false);
        responsible = p.getProperty("responsible");
        publisher = p.getProperty("publisher");
        scopeCode = StringUtils.toInt((Object) p.getProperty("scope"));
        scopeText = p.getProperty("scopetext");
        scopeDeleted = StringUtils.toBoolean(p.getProperty("scopedeleted"));
        archivedUntil = StringUtils.toMillis((Object) p.getProperty("archiveduntil"), false);
        parent = StringUtils.toInt((Object) p.getProperty("parent"));
        position = StringUtils.toInt((Object) p.getProperty("position"));
        responsibleUser = p.getProperty("responsibleuser");
        // Clamped so the participant id read from properties is never negative.
        responsibleParticipantId = Math.max(0, StringUtils.toInt((Object) p.getProperty("responsibleparticipantid")));
        responsibleParticipant = p.getProperty("responsibleparticipant");
        responsibleDeleted = StringUtils.toBoolean(p.getProperty("responsibledeleted"));
        documentId = StringUtils.toInt((Object) p.getProperty("documentid"));
        // Translation sets and sections are never read from properties. They start empty, and
        // sectionsLoaded is false.
        contentFirst = null;
        contentSecond = null;
        contentThird = null;
        contentFourth = null;
        textChange = StringUtils.toBoolean(p.getProperty("textchange"));
        createNewVersion = StringUtils.toBoolean(p.getProperty("createnewversion"));
        hasVersions = StringUtils.toBoolean(p.getProperty("hasversions"));
        createUser = p.getProperty("createuser");
        lastChangeUser = p.getProperty("lastchangeuser");
        auditUser = p.getProperty("audituser");
        releaseUser = p.getProperty("releaseuser");
        archived = StringUtils.toMillis((Object) p.getProperty("archived"), false);
        archivator = p.getProperty("archivator");
        archiveUser = p.getProperty("archiveuser");
        sections = null;
        sectionsLoaded = false;
        extraData = null;
        modified = false;
    }

    /**
     * Gets the level.
     * 
     * @return the level
     */
    public int getLevel() {
        // Base records report level 0, no children and timestamp 0, and setTimestamp does nothing.
        // These methods are not final, so subclasses may override them.
        return 0;
    }

    /**
     * Gets the child.
     * 
     * @param index the index
     * 
     * @return the child
     */
    public ReleaseEntry getChild(int index) {
        return null;
    }

    /**
     * Gets the timestamp.
     * 
     * @return the timestamp
     */
    public long getTimestamp() {
        return 0;
    }

    /**
     * Sets the timestamp.
     * 
     * @param timestamp the timestamp
     */
    public void setTimestamp(long timestamp) {
    }

    /**
     * Gets the kind.
     * 
     * @return the kind
     */
    public final int getKind() {
        // The kind is the record id itself. The method is final, so no subclass can report another
        // value.
        return id;
    }

    /**
     * Sets version, status 3 and status text and clears audit, release and archive data.
     * 
     * @param version the version number
     * @param text the status text
     */
    public void markDeleted(int version, String text) {
        docVersion = version;
        // Resetting documentId to -1 switches equals and hashCode back to the superclass identity.
        // Do not keep such a record in a hash set across this call.
        documentId = -1;
        status = 3;
        statusText = text;
        validUntil = 0;
        // User and name fields become empty strings, not null, and their times become 0.
        lastChangeUser = "";
        released = 0;
        releaseUser = "";
        releaser = "";
        audited = 0;
        auditUser = "";
        auditor = "";
        archived = 0;
        archiveUser = "";
        archivator = "";
        archivedUntil = 0;
    }

    /**
     * Gets the responsible.
     * 
     * @return the responsible
     */
    public final String getDescription() {
        // These final accessors map interface names onto the responsible fields. Description is
        // responsible, name is responsibleUser, count is responsibleParticipantId and title is
        // responsibleParticipant. toString still returns the title field.
        return responsible;
    }

    /**
     * Sets the responsible.
     * 
     * @param value the new responsible
     */
    public final void setDescription(String value) {
        responsible = value;
    }

    /**
     * Gets the responsible user.
     * 
     * @return the responsible user
     */
    public final String getName() {
        return responsibleUser;
    }

    /**
     * Sets the responsible user.
     * 
     * @param value the new responsible user
     */
    public final void setName(String value) {
        responsibleUser = value;
    }

    /**
     * Gets the responsible participant id.
     * 
     * @return the responsible participant id
     */
    public final int getCount() {
        return responsibleParticipantId;
    }

    /**
     * Sets the responsible participant id.
     * 
     * @param value the new responsible participant id
     */
    public final void setCount(int value) {
        // Unlike the properties constructor, this setter does not clamp negative ids.
        responsibleParticipantId = value;
    }

    /**
     * Gets the responsible participant.
     * 
     * @return the responsible participant
     */
    public final String getTitle() {
        return responsibleParticipant;
    }

    /**
     * Sets the responsible participant.
     * 
     * @param value the new responsible participant
     */
    public final void setTitle(String value) {
        responsibleParticipant = value;
    }

    /**
     * Checks if the responsible is deleted.
     * 
     * @return true, if the responsible is deleted
     */
    public final boolean isMarked() {
        // True when the responsible is flagged as deleted.
        return responsibleDeleted;
    }

    /**
     * Gets the section count.
     * 
     * @return the count
     */
    public final int getSectionCount() {
        // Unallocated sections count as zero.
        return (sections == null) ? 0 : sections.length;
    }

    /**
     * Allocates the sections.
     * 
     * @param count the new count
     */
    public final void allocateSections(int count) {
        // A count of zero or less leaves sections null rather than an empty array. sectionsLoaded
        // is not touched.
        sections = (count > 0) ? new Participant[count] : null;
    }

    public boolean isModified() {
        // Modified when the own flag is set or any present translation set has a checked entry.
        // Checking stops at the first hit, and null sets count as unmodified.
        boolean checked = modified;
        if (!checked && contentFirst != null) {
            checked = contentFirst.anyChecked();
        }
        if (!checked && contentSecond != null) {
            checked = contentSecond.anyChecked();
        }
        if (!checked && contentThird != null) {
            checked = contentThird.anyChecked();
        }
        if (!checked && contentFourth != null) {
            checked = contentFourth.anyChecked();
        }
        return checked;
    }

    public void setModified(boolean modified) {
        // Pushes the same state into every present translation set. Clearing here therefore also
        // clears the checks that isModified reads.
        this.modified = modified;
        if (contentFirst != null) {
            contentFirst.setAllChecked(modified);
        }
        if (contentSecond != null) {
            contentSecond.setAllChecked(modified);
        }
        if (contentThird != null) {
            contentThird.setAllChecked(modified);
        }
        if (contentFourth != null) {
            contentFourth.setAllChecked(modified);
        }
    }

    /**
     * Sets the language and takes the translated texts.
     * 
     * @param value the new language
     */
    public void setLanguage(String value) {
        // The language is stored even when no translations exist. Each text is replaced only when
        // its translation set is present; otherwise the old text stays.
        language = value;
        if (contentFirst != null) {
            title = contentFirst.translate(value);
        }
        if (contentSecond != null) {
            topic = contentSecond.translate(value);
        }
        if (contentThird != null) {
            changes = contentThird.translate(value);
        }
        if (contentFourth != null) {
            keywords = contentFourth.translate(value);
        }
    }

    /**
     * Equals.
     * 
     * @param other the object
     * 
     * @return true, if compared object is equal
     */
    public final boolean equals(Object other) {
        // With a positive documentId, two records are equal when their concrete class and
        // documentId match, whatever the other fields hold. With 0 or less, the superclass
        // decides.
        if (documentId > 0) {
            if (other == null || getClass() != other.getClass() || (((DocumentRecord)other)).documentId != documentId) {
                return false;
            }
            return true;
        }
        return super.equals(other);
    }

    /**
     * Gets the hash code.
     * 
     * @return the hash code
     */
    public final int hashCode() {
        if (documentId > 0) {
            // Consistent with equals. For example, documentId 42 gives 42 plus the class hash
            // code.
            return documentId + getClass().hashCode();
        }
        return super.hashCode();
    }

    /**
     * To string.
     * 
     * @return the title
     */
    public final String toString() {
        // May return null, because title is null unless it was set or read.
        return title;
    }

    /**
     * Prints the attributes that the properties constructor reads, starting with " id=\"" and
     * leaving the last value open for the subclass. With clip, empty values are left out.
     */
    protected final void writeAttributes(java.io.PrintWriter w, boolean clip) {
        w.print(" id=\"");
        w.print(id);
        w.print("\" language=\"");
        w.print(StringUtils.escapeHtml(language));
        String[] names = { "title", "topic", "number", "statustext", "changes", "keywords", "creator",
            "lasteditor", "auditor", "releaser", "responsible", "publisher", "scopetext", "responsibleuser",
            "responsibleparticipant", "createuser", "lastchangeuser", "audituser", "releaseuser", "archivator",
            "archiveuser" };
        String[] texts = { title, topic, number, statusText, changes, keywords, creator, lastEditor, auditor,
            releaser, responsible, publisher, scopeText, responsibleUser, responsibleParticipant, createUser,
            lastChangeUser, auditUser, releaseUser, archivator, archiveUser };
        for (int i = 0; i < names.length; i++) {
            if (!clip || texts[i] != null) {
                w.print("\" " + names[i] + "=\"");
                w.print(StringUtils.escapeHtml(texts[i] == null ? "" : texts[i]));
            }
        }
        String[] numberNames = { "docversion", "status", "scope", "parent", "position", "responsibleparticipantid",
            "documentid" };
        int[] numbers = { docVersion, status, scopeCode, parent, position, responsibleParticipantId, documentId };
        for (int i = 0; i < numberNames.length; i++) {
            if (!clip || numbers[i] != 0) {
                w.print("\" " + numberNames[i] + "=\"");
                w.print(numbers[i]);
            }
        }
        String[] dateNames = { "validuntil", "created", "lastchanged", "audited", "released", "archiveduntil",
            "archived" };
        long[] dates = { validUntil, created, lastChanged, audited, released, archivedUntil, archived };
        for (int i = 0; i < dateNames.length; i++) {
            if (!clip || dates[i] != 0) {
                w.print("\" " + dateNames[i] + "=\"");
                w.print(StringUtils.formatDate(dates[i], false));
            }
        }
        String[] flagNames = { "scopedeleted", "responsibledeleted", "textchange", "createnewversion", "hasversions" };
        boolean[] flags = { scopeDeleted, responsibleDeleted, textChange, createNewVersion, hasVersions };
        for (int i = 0; i < flagNames.length; i++) {
            if (!clip || flags[i]) {
                w.print("\" " + flagNames[i] + "=\"");
                w.print(flags[i]);
            }
        }
    }

}
