package unnamed;

import java.io.InputStream;

/**
 * Binary data that saveBinaryData writes to tBinaryData: the id of its row (0 or less for a new
 * row), its size in bytes, and a stream over the bytes.
 */
public interface ImageSource {

    /** Id of the tBinaryData row; 0 or less when the data has not been stored yet. */
    int getWidth();

    /** Number of bytes; 0 or less means there is nothing to write. */
    int getHeight();

    InputStream openStream();
}
