/*
 * Immutable link from one process document to a related one, with a process name and a quantity,
 * readable from stored properties.
 */
package unnamed;

import java.util.Properties;

public final class ProcessParam extends CloneableBase implements Persistable
{
 final int    abstractDocumentId;
 public final int    relatedDocumentId;
 final String process;
 public final double quantity;

 public ProcessParam(int abstractId, int processId, String process, double quantity)
 {
  this.abstractDocumentId = abstractId;
  this.relatedDocumentId = processId;
  this.process = process;
  this.quantity = quantity;
 }

 /**
  * Both ids must parse to at least 1; otherwise construction fails with InstantiationException.
  */
 ProcessParam(Properties node)
 throws InstantiationException
 {
  this.abstractDocumentId = StringUtils.toInt((Object)node.getProperty("abstractdocumentid"));
  this.relatedDocumentId = StringUtils.toInt((Object)node.getProperty("relatedabstractdocumentid"));
  if (this.abstractDocumentId < 1 || this.relatedDocumentId < 1)
  {
   throw new InstantiationException("Needing valid processnode-ids !");
  }
  else
  {
   this.process = node.getProperty("process");
   this.quantity = StringUtils.toDouble((Object)node.getProperty("quantity"));
  }
 }

 public final int getKind()
 {
  return abstractDocumentId;
 }

 /**
  * Equality and hashCode use only abstractDocumentId, so two params with the same source document
  * count as duplicates whatever their related id, name or quantity.
  */
 public final boolean equals(Object object)
 {
  boolean result = false;
  if (object instanceof ProcessParam)
  {
   if (((ProcessParam)object).abstractDocumentId == this.abstractDocumentId)
   {
    result = true;
   }
  }
  return result;
 }

 public final int hashCode()
 {
  return this.abstractDocumentId;
 }

 public final String toString()
 {
  return this.process;
 }
}
