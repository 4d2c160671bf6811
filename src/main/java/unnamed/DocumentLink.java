package unnamed;

import java.util.Properties;

/**
 * A document record with path, IMS, type and system data.
 */
public final class DocumentLink extends DocumentRecord {

    /** The path. */
    public String path;

    /** Translations of the path. */
    public TranslationSet linked;

    public int imsCode;

    public String imsText;

    public int typeCode;

    public String typeText;

    public boolean typeDeleted;

    public int systemCode;

    public String systemText;

    public boolean systemDeleted;

    public byte systemType;

    /**
     * Instantiates a new document link.
     * 
     * @param id the id
     * @param description the title
     * @param name the language
     */
    public DocumentLink(int id, String description, String name) {
        super(id, description, name);
        // Link fields start empty, with systemType 0.
        path = null;
        linked = null;
        imsCode = 0;
        imsText = null;
        typeCode = 0;
        typeText = null;
        typeDeleted = false;
        systemCode = 0;
        systemText = null;
        systemDeleted = false;
        systemType = 0;
    }

    /**
     * Instantiates a new document link from properties.
     * 
     * @param p the properties
     * 
     * @throws InstantiationException the instantiation exception
     */
    public DocumentLink(Properties p) throws InstantiationException {
        super(p);
        path = p.getProperty("path");
        // Path translations are never read from properties.
        linked = null;
        imsCode = StringUtils.toInt((Object) p.getProperty("ims"));
        imsText = p.getProperty("imstext");
        typeCode = StringUtils.toInt((Object) p.getProperty("type"));
        typeText = p.getProperty("typetext");
        typeDeleted = StringUtils.toBoolean(p.getProperty("typedeleted"));
        systemCode = StringUtils.toInt((Object) p.getProperty("system"));
        systemText = p.getProperty("systemtext");
        systemDeleted = StringUtils.toBoolean(p.getProperty("systemdeleted"));
        // Negative values clamp to 0 before the byte cast. Values above 127 wrap, for example 200
        // becomes -56.
        systemType = (byte)Math.max(0, StringUtils.toInt((Object) p.getProperty("systemtype")));
        p.getProperty("binarydata");
    }

    /**
     * Sets version, status 3 and status text, clears release data and the path.
     * 
     * @param version the version number
     * @param text the status text
     */
    public final void markDeleted(int version, String text) {
        super.markDeleted(version, text);
        // The path becomes empty, not null, after the base reset.
        path = "";
    }

    /**
     * To IMS entry.
     * 
     * @return the IMS entry
     */
    public final ColorItem toImsEntry() {
        int id = imsCode;
        String language = this.language;
        String description = imsText;
        // Built fresh from the stored code and text, tagged with the record's current language.
        return new ColorItem(id, language, description, null, false, false, 0);
    }

    /**
     * To type entry.
     * 
     * @return the type entry
     */
    public final AuditTypeRecord toTypeEntry() {
        int id = typeCode;
        String language = this.language;
        String description = typeText;
        return new AuditTypeRecord(id, language, description, null, false, typeDeleted);
    }

    /**
     * Copy type from.
     * 
     * @param data the type entry
     */
    public final void copyTypeFrom(Persistable data) {
        if (data instanceof AuditTypeRecord) {
            // Other types are ignored. The code comes from getKind and the text from toString.
            typeCode = data.getKind();
            typeText = data.toString();
            typeDeleted = ((AuditTypeRecord)data).deleted;

        }
    }

    /**
     * To system entry.
     * 
     * @return the system entry
     */
    public final IntColumn toSystemEntry() {
        int id = systemCode;
        String language = this.language;
        String description = systemText;
        return new IntColumn(id, language, description, null, false, systemDeleted, systemType);
    }

    /**
     * Copy system from.
     * 
     * @param data the system entry
     */
    public final void copySystemFrom(Persistable data) {
        if (data instanceof IntColumn) {
            systemCode = data.getKind();
            systemText = data.toString();
            systemDeleted = ((IntColumn)data).deleted;
        }
    }

    public final boolean isModified() {
        // Adds the path translations to the base check.
        boolean checked = super.isModified();
        if (!checked && linked != null) {
            checked = linked.anyChecked();
        }
        return checked;
    }

    public final void setModified(boolean modified) {
        super.setModified(modified);
        if (linked != null) {
            linked.setAllChecked(modified);
        }
    }

    /**
     * Sets the language and takes the translated texts.
     * 
     * @param value the new language
     */
    public final void setLanguage(String value) {
        super.setLanguage(value);
        if (linked != null) {
            path = linked.translate(value);
        }
    }

    /**
     * Builds a fully qualified url.
     * 
     * @param intranet the intranetpath
     * @param type the type
     * @param path the rawpath
     * 
     * @return the string
     */
    public static String buildUrl(String intranet, byte type, String path) {
        String fullpath = null;
        if (type == 1) {
            // Web Link
            int offset = path.indexOf("://");
            boolean httpx = offset == -1;
            fullpath = (httpx) ? ("http://" + path.replace('\\', '/')) : path.replace('\\', '/');
        }
        else {
            boolean absolute = StringUtils.isAbsolutePath(path);
            // Other types return absolute paths unchanged and prefix relative ones, after
            // normalizing, with the intranet path.
            fullpath = (absolute) ? path : (intranet + StringUtils.toStringOrEmpty((Object) path));
        }
        return fullpath;
    }


    // The fields as the process chart (ActivityDialog) reads them; fillChartNames copies them
    // from the fields above (Session2.loadDocumentLink does so).

    /** The storage system type (systemType). */
    public int sourceType;
    /** The URL or file path (path). */
    public String source;
    /** The version (docVersion). */
    public int versionNumber;
    /** The status text of the version (statusText). */
    public String versionLabel;
    /** When the version was released (released). */
    public long versionDate;
    /** The name of the document type (typeText). */
    public String type;
    /** Who created the document (creator). */
    public String author;
    /** The status (status). */
    public int state;
    /** The changes noted for the version (changes). */
    public String comment;

    /**
     * Copies the fields above into the fields the process chart reads.
     */
    public final void fillChartNames() {
        sourceType = systemType;
        source = path;
        versionNumber = docVersion;
        versionLabel = statusText;
        versionDate = released;
        type = typeText;
        author = creator;
        state = status;
        comment = changes;
    }
}
