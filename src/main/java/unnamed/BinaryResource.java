package unnamed;

import java.io.ByteArrayInputStream;

/**
 * A localized entity that also holds binary resource content.
 */
public final class BinaryResource extends LocalizedEntity implements ImageSource {
 public final int kind;
 private byte[] data;

 /**
  * Creates a resource that has no content yet.
  * 
  * @param bytes  the value kept in {@link #kind}
  */
 public BinaryResource(int id, String key, String name, String description, boolean localized, boolean visible, int bytes) {  
  super(id, key, name, description, localized, visible);
  this.kind = bytes;
  this.data = null;
 }
 
 /**
  * Width is the constructor's last argument, not derived from the content.
  */
 public final int getWidth() { return this.kind; }
 
 /**
  * Height is the content length in bytes, and 0 while no content is set.
  */
 public final int getHeight() { return this.data == null ? 0 : this.data.length; }
 
 public final ByteArrayInputStream openStream() {
  // Each call returns a new stream starting at the first byte.
  return this.data == null ? null : new ByteArrayInputStream(this.data);
 }
 
 /**
  * Non-destructively returns a clone of the raw binary content of the current 
  *   <code>BinaryResource</code> instance. 
  *   
  * @return a <i>copy</i> of the local <code>byte[]</code> reference, or 
  *           <code>null</code> if there is no content
  */
 public final byte[] getData() { return this.data == null ? null : (byte[]) this.data.clone(); }

 /**
  * Replaces the current content with a copy of the given bytes, or clears it 
  *   when they are <code>null</code>.
  * 
  * @param bytes  the new content
  */
 public final void setData(byte[] bytes) {
  // Copying means later changes to the caller's array do not alter this content.
  this.data = bytes == null ? null : (byte[]) bytes.clone();
 }

}
