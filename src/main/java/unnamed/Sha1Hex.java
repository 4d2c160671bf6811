/*
 * Hashes a byte array with SHA-1 and returns the digest as uppercase hexadecimal, two characters
 * per byte. SHA-1's 20-byte digest therefore gives 40 characters.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Sha1Hex {

  public static String sha1Hex(
      byte[] password)
    throws NoSuchAlgorithmException
  {
    StringBuffer hashBuffer=new StringBuffer();
    final MessageDigest digest=MessageDigest.getInstance("SHA-1");
    digest.reset();
    digest.update(password);
    final byte[] rawHash=digest.digest();
    for (int i=0;i<rawHash.length;i++) {
      // Masking with 0xff turns a negative byte such as -1 into 255. Values below 0x10 get a
      // leading zero, so 0x0A prints as "0A" rather than "A".
      final int digestByteAsInt=rawHash[i]&0xff;
      if (digestByteAsInt<0x10) {
        hashBuffer.append('0');
      }
      hashBuffer.append(Integer.toString(digestByteAsInt,16).toUpperCase(
              StringUtils.getLocale()));
    }
    return hashBuffer.toString();
  }

  private Sha1Hex() {
    // Not intended to be instantiated.
  }
}
