package unnamed;

import java.io.PrintWriter;
import java.util.Properties;

/**
 * a document attached to an activity
 */
public final class ActivityDocument extends CloneableBase {
  public final int id;
  public String archive;
  public int documentId;
  public boolean output;
  public String title, documentPath;
  public boolean deleted; //whether the document is marked as deleted
  public int actionId;
  public String action;
  public boolean actionDeleted;
  public int imsId;
  public String ims;
  public int typeId;
  public String type;
  private boolean changed, typeDeleted;
  public int systemType;
  public String system;
  public boolean systemDeleted;
  public boolean released;
  public TranslationSet translation;
  public boolean showAction;
  public String exportPath;
  /**
   * normal constructor with document id
   * @param    id                a unique id
   * @param    documentId        the id of the document to be associated
   * @param    title             the document-title
   */
  public ActivityDocument(int id, int documentId, String title) {
    this.id = id;
    // A document built here is new, so it starts as changed; the other constructor reads the flag
    // from the setup.
    this.changed = true;
    this.archive = null;
    this.documentId = documentId;
    this.output = false;
    this.title = title;
    this.documentPath = null;
    this.deleted = false;
    this.actionId = 0;
    this.action = null;
    this.actionDeleted = false;
    this.imsId = -1;
    this.ims = null;
    this.typeId = -1;
    this.type = null;
    this.typeDeleted = false;
    this.systemType = 0;
    this.system = null;
    this.systemDeleted = false;
    this.released = false;
    this.translation = null;
    this.showAction = true;
    this.exportPath = null;
  }
  /**
   * document constructor with necessary properties
   * @param  xmlParams    document-setup
   * @throws InstantiationException if the document cannot be initiated due to a missing document-id
   */
  ActivityDocument(Properties xmlParams) throws InstantiationException {
    this.documentId = StringUtils.toInt((Object) xmlParams.getProperty("documentid"));
    // A setup with a negative document id is rejected; every other field is taken as read.
    if (this.documentId < 0) {
      throw new InstantiationException("Needing a valid document-id !");
    }
    this.id = StringUtils.toInt((Object) xmlParams.getProperty("id"));
    this.changed = StringUtils.toBoolean(xmlParams.getProperty("changed"));
    this.archive = xmlParams.getProperty("archive");
    this.output = StringUtils.toBoolean(xmlParams.getProperty("output"));
    this.title = xmlParams.getProperty("title");
    this.documentPath = xmlParams.getProperty("documentpath");
    this.deleted = StringUtils.toBoolean(xmlParams.getProperty("isdeleted"));
    // Negative action ids are clamped to 0, e.g. -1 -> 0.
    this.actionId = Math.max(0, StringUtils.toInt((Object) xmlParams.getProperty("actionid")));
    this.action = xmlParams.getProperty("action");
    this.actionDeleted = StringUtils.toBoolean(xmlParams.getProperty("actiondeleted"));
    this.imsId = StringUtils.toInt((Object) xmlParams.getProperty("imsid"));
    this.ims = xmlParams.getProperty("ims");
    this.typeId = StringUtils.toInt((Object) xmlParams.getProperty("typeid"));
    this.type = xmlParams.getProperty("type");
    this.typeDeleted = StringUtils.toBoolean(xmlParams.getProperty("typedeleted"));
    int id = StringUtils.toInt((Object) xmlParams.getProperty("systemid"));
    this.system = xmlParams.getProperty("system");
    this.systemDeleted = StringUtils.toBoolean(xmlParams.getProperty("systemdeleted"));
    this.released = StringUtils.toBoolean(xmlParams.getProperty("released"));
    this.translation = null;
    // A present system id (> -1) decides the type: 2 gives systemType 1 and any other id gives 0.
    // The systemtype property is read only when no system id is present. E.g. systemid 2 -> 1,
    // systemid 5 -> 0. writeXml emits systemid="2" for type 1 to match this.
    this.systemType = id > -1 ? (id == 2 ? 1 : 0) : StringUtils.toInt((Object) xmlParams.getProperty("systemtype"));
    this.showAction = true;
    this.exportPath = null;
  }
  /**
   * returns the resolved path of the document
   * @return    the resolved path (or the unchanged path if it is empty)
   */
  public final String getResolvedPath(String basePath, boolean useSchemes) {
    String path;
    
    // A null or empty path is returned unchanged, without a base path or scheme.
    if (StringUtils.isBlank(this.documentPath)) {
      path = this.documentPath;
    } else if (this.systemType == 1) {
      path = this.documentPath.indexOf("://") == -1 ? new StringBuffer().append("http://").append(this.documentPath.replace('\\', '/')).toString() : this.documentPath.replace('\\', '/');
    } else if (StringUtils.isAbsolutePath(this.documentPath)) {
      path = new StringBuffer().append(useSchemes ? "file://" : "").append(this.documentPath).toString();
    } else {
      path = new StringBuffer().append(useSchemes ? "file://" : "").append(StringUtils.toStringOrEmpty((Object) basePath)).append(this.documentPath).toString();
    }
    return path;
  }
  /**
   * sets a new document id
   * @param    id                the new id
   * @param    title             the new title
   */
  public final void setDocumentId(int id, String title) {
    // A negative id is ignored, and the title with it.
    if (id > -1) {
      this.documentId = id;
      this.title = title;
    }
  }
  /**
   * sets a new URL / filepath
   * @param    path              the new URL / filepath
   */
  public final void setPathAndSystem(String path, String system, int systemType, boolean isDeleted) {
    this.documentPath = path;
    this.systemType = systemType;
    this.system = system;
    this.systemDeleted = isDeleted;
  }
  /**
   * sets a new archive
   * @param    archive           the new archive
   */
  public final void setArchive(String archive) {
    if (!StringUtils.isSameOrEmpty(this.archive, archive)) {
      this.archive = archive;
      this.changed = true;
    }
  }
  /**
   * sets the output-flag
   * @param    output            the new output-flag
   */
  public final void setOutput(boolean output) {
    if (this.output != output) {
      this.output = output;
      this.changed = true;
    }
  }
  /**
   * sets a new action for the given document
   * @param    id                the id of the action
   * @param    isDeleted         whether the action is marked as deleted
   */
  public final void setAction(int id, String action, boolean isDeleted) {
    // Only a new action id marks the document changed; the name and the deleted flag are refreshed
    // either way. setIms and setType follow the same rule.
    if (this.actionId != id) {
      this.actionId = id;
      this.changed = true;
    }
    this.action = action;
    this.actionDeleted = isDeleted;
  }
  /**
   * sets a new ims for the given document
   * @param    id                the id of the ims
   * @param    name              the name of the current ims
   */
  public final void setIms(int id, String name) {
    if (this.imsId != id) {
      this.imsId = id;
      this.changed = true;
    }
    this.ims = name;
  }
  /**
   * sets a new workinfo-type for the given document
   * @param    id                the id of the type
   * @param    isDeleted         whether the type is marked as deleted
   */
  public final void setType(int id, String name, boolean isDeleted) {
    if (this.typeId != id) {
      this.typeId = id;
      this.changed = true;
    }
    this.type = name;
    this.typeDeleted = isDeleted;
  }
  /**
   * whether this document or its translation-set is changed
   * @return    true, if changes are contained
   */
  public final boolean isChanged() {
    boolean hasChanges = this.changed;
    
    //check changes on closer look if there are translations
    if (!hasChanges && this.translation != null) {
      // Even when its own flag is not set, any checked entry of the translation set still counts
      // as a change.
      hasChanges = this.translation.anyChecked();
    }
    return hasChanges;
  }
  /**
   * sets the document and its translation-set to be considered changed
   * @param    changed           whether the translation-set should have to be updated
   */
  public final void setChanged(boolean changed) {
    this.changed = changed;
    if (this.translation != null) {
      // The flag is pushed into the translation set so that isChanged reports the same value
      // afterwards.
      this.translation.setAllChecked(changed);
    }
  }
  /**
   * this method outputs the document in a xml-format
   * @param    writer             the stream to be written to
   * @param    indent             the indent-level
   */
  public final void writeXml(PrintWriter writer, int indent, boolean clipData) {
    // Each attribute starts by closing the previous value's quote, so id must stay first. Every
    // path ends with the closing "/> or ">.
    StringUtils.writeTabs(writer, indent);
    writer.print('<');
    writer.print("ActivityDocument");
    writer.print(" id=\"");
    writer.print(this.id);
    // With clipData, attributes at their default (false, null, 0) are left out; the others are
    // always written.
    if (!clipData || this.changed) {
      writer.print("\" changed=\"");
      writer.print(this.changed);
    }
    writer.print("\" documentid=\"");
    writer.print(this.documentId);
    writer.print("\" title=\"");
    writer.print(StringUtils.escapeHtml(this.title));
    if (!clipData || this.documentPath != null) {
      writer.print("\" documentpath=\"");
      writer.print(StringUtils.escapeHtml(this.documentPath));
    }
    if (!clipData || this.deleted) {
      writer.print("\" isdeleted=\"");
      writer.print(this.deleted);
    }
    writer.print("\" output=\"");
    writer.print(this.output);
    if (!clipData || this.archive != null) {
      writer.print("\" archive=\"");
      writer.print(StringUtils.escapeHtml(this.archive));
    }
    writer.print("\" actionid=\"");
    writer.print(this.actionId);
    writer.print("\" action=\"");
    writer.print(StringUtils.escapeHtml(this.action));
    if (!clipData || this.actionDeleted) {
      writer.print("\" actiondeleted=\"");
      writer.print(this.actionDeleted);
    }
    writer.print("\" imsid=\"");
    writer.print(this.imsId);
    writer.print("\" ims=\"");
    writer.print(StringUtils.escapeHtml(this.ims));
    writer.print("\" typeid=\"");
    writer.print(this.typeId);
    writer.print("\" type=\"");
    writer.print(StringUtils.escapeHtml(this.type));
    if (!clipData || this.typeDeleted) {
      writer.print("\" typedeleted=\"");
      writer.print(this.typeDeleted);
    }
    if (this.systemType == 1) {
      writer.print("\" systemid=\"2");
    }
    if (!clipData || this.systemType > 0) {
      writer.print("\" systemtype=\"");
      writer.print(this.systemType);
    }
    writer.print("\" system=\"");
    writer.print(StringUtils.escapeHtml(this.system));
    if (!clipData || this.systemDeleted) {
      writer.print("\" systemdeleted=\"");
      writer.print(this.systemDeleted);
    }
    if (!clipData || this.released) {
      writer.print("\" released=\"");
      writer.print(this.released);
    }
    if (!clipData || this.exportPath != null) {
      writer.print("\" exportpath=\"");
      writer.print(StringUtils.escapeHtml(this.exportPath));
    }
    if (this.translation == null) {
      writer.println("\"/>");
    } else {
      writer.println("\">");
      // Translations are nested as a child element one indent level deeper.
      this.translation.writeXml("TranslationObject", writer, indent + 1, clipData);
      StringUtils.writeTabs(writer, indent);
      writer.print("</");
      writer.print("ActivityDocument");
      writer.println('>');
    }
  }
  /**
   * returns a duplicate object
   * @return   the duplicate
   */
  public final ActivityDocument copy() {
    ActivityDocument copy = (ActivityDocument) super.duplicate();

    // The duplicate takes its translation from translation.copy() rather than from what
    // duplicate() gave it; null stays null.
    copy.translation = this.translation == null ? null : this.translation.copy();
    return copy;
  }
  /**
   * returns a duplicate object
   * @return   the duplicate
   */
  public final Object duplicate() {
    // This routes through copy(), so duplication through the base type also gets the translation
    // handling.
    return copy();
  }
  /**
   * to identify if two objects are the same
   * @param    obj               another object
   * @return   true if the given object represents the same content
   */
  public final boolean equals(Object obj) {
    // Identity is the document id only: two entries with different ids but the same documentId are
    // equal, and hashCode uses the same field.
    return obj instanceof ActivityDocument && ((ActivityDocument) obj).documentId == this.documentId;
  }
  /**
   * return a hashcode
   * @return the hashcode
   */
  public final int hashCode() {
    return this.documentId;
  }
  /**
   * @return   a simple string representation of the object
   */
  public final String toString() {
    // Action and archive are appended only when output, showAction and a non-empty action all
    // hold, e.g. "Plan (A,B) ,Print,X".
    return new StringBuffer().append(this.title).append(" (").append(this.ims).append(",").append(this.type).append(")").append(this.output && this.showAction && !StringUtils.isBlank(this.action) ? new StringBuffer().append(" ,").append(StringUtils.toStringOrEmpty((Object) this.action)).append(",").append(StringUtils.toStringOrEmpty((Object) this.archive)).toString() : "").toString();
  }


  // Members the process chart (ActivityDialog) uses when a document is dropped on an activity.

  /** The reference of the document in the Livelink archive, null when it has none. */
  public String reference;

  /**
   * Sets where the document lies: its storage system type and its URL or file path.
   */
  public final void setSource(int systemType, String path) {
    if (this.systemType != systemType || !StringUtils.isSameOrEmpty(this.documentPath, path)) {
      this.systemType = systemType;
      this.documentPath = path;
      this.changed = true;
    }
  }

  /**
   * Takes the version of the document: a released date above 0 marks it released.
   */
  public final void setVersion(int version, String label, long releasedDate) {
    this.released = releasedDate > 0;
  }

  /**
   * Sets the type of the document (see setType(int, String, boolean)).
   */
  public final void setType(int id, String name) {
    setType(id, name, false);
  }

  /**
   * Takes the title of the document; author, status and comment stay with the document itself.
   */
  public final void setDetails(String title, String author, int status, String comment) {
    if (title != null && !title.equals(this.title)) {
      this.title = title;
      this.changed = true;
    }
  }

  /**
   * Sets the Livelink reference of the document.
   */
  public final void setLivelinkData(String reference) {
    if (!StringUtils.isSameOrEmpty(this.reference, reference)) {
      this.reference = reference;
      this.changed = true;
    }
  }

  /** Whether this entry is a copy shown in the output tree (taken over from an input), not an own document. */
  public boolean inherited;
}
