package unnamed;

import java.io.ByteArrayInputStream;

public final class BinaryData extends CloneableBase implements Persistable, ImageSource
{
    public final int kind;
    public final byte[] data;

    /**
     * Creates a new BinaryData object.
     * 
     * @param kind the binary data kind
     * @param bytes the binary data bytes
     */
    public BinaryData(int kind, byte[] bytes)
    {
        this.kind = kind;
        // Null becomes an empty array, so data is never null. Cloning keeps later changes to the
        // caller's array out of this object.
        data = bytes == null ? new byte[0] : (byte[])bytes.clone();
    }

    /**
     * Checks whether the given bytes equal the stored data.
     * 
     * @param bytes the bytes
     * @return the <code>boolean</code>
     */
    public final boolean matches(byte[] bytes)
    {
        boolean isMatch = false;
        // A null argument counts as zero length, so matches(null) is true exactly when the stored
        // data is empty.
        int length = bytes == null ? 0 : bytes.length;

        if (length == data.length) 
        {
            isMatch = true;

            for (int i = 0; i < length; i++)
            {
                if ((i >= length) || (bytes[i] != data[i])) 
                {
                    isMatch = false;

                    break;
                }
            }
        }

        return isMatch;
    }

    /**
     * Retrieves the kind.
     * 
     * @return the <code>int</code>
     */
    public final int getWidth()
    {
        // The image width reported here is the kind value, not a pixel count.
        return kind;
    }

    /**
     * Retrieves the data length.
     * 
     * @return the <code>int</code>
     */
    public final int getHeight()
    {
        // The image height reported here is the byte count of the data.
        return data.length;
    }

    /**
     * Opens a stream on the data.
     * 
     * @return the <code>ByteArrayInputStream</code>
     */
    public final ByteArrayInputStream openStream()
    {
        // ByteArrayInputStream reads the internal array without copying it; reading does not
        // change it.
        return new ByteArrayInputStream(data);
    }

    /**
     * Retrieves a copy of the data.
     * 
     * @return the <code>byte[]</code>
     */
    public final byte[] getBytes()
    {
        // Data is never null, so a fresh copy is always returned.
        return data == null ? null : (byte[])data.clone();
    }

    /**
     * Retrieves the kind.
     * 
     * @return the <code>int</code>
     */
    public final int getKind()
    {
        return kind;
    }
}
