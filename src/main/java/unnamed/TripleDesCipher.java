/*
 * Encrypts strings to bytes and decrypts bytes back to strings with Triple DES. The key is SHA-1
 * of the keyphrase, stretched to 24 bytes and passed through a DESede key spec. The static block
 * first registers the SunJCE provider if it can be loaded and is not already present. Each call
 * builds a new Cipher, and text conversion uses the platform default charset.
 */
package unnamed;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class TripleDesCipher {
    static {
        // The provider is loaded reflectively. If the class is absent or cannot be instantiated,
        // the failure is logged and this class still loads, relying on the providers already
        // registered.
        try {
            Object instance;
            if((instance=Class.forName("com.sun.crypto.provider.SunJCE").newInstance()) instanceof Provider) {
                if(Security.getProvider(((Provider)instance).getName())==null) {
                    Security.addProvider((Provider)instance);
                }
            }
        } catch(ClassNotFoundException cnfe) {
            Logger2.getInstance().logThrowable(cnfe, 1);
        } catch (InstantiationException ie) {
            Logger2.getInstance().logThrowable(ie, 4);
        } catch (IllegalAccessException e) {
            Logger2.getInstance().logThrowable(e, 4);
        }
    }

    public final String decrypt(byte[] encryptedBytes, String keyphrase) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return new String(createCipher(keyphrase, false).doFinal(encryptedBytes));
    }

    public final byte[] encrypt(String text, String keyphrase) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        return createCipher(keyphrase, true).doFinal(text.getBytes());
    }

    /**
     * A null keyphrase digests the bytes of the fixed prompt text instead. The same phrase always
     * yields the same key, so encrypt and decrypt must receive equal phrases.
     */
    private static Cipher createCipher(String file, boolean encrypt) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        final Cipher c;
        (c=Cipher.getInstance("TripleDES")).init(
            (encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE),
            new SecretKeySpec(new DESedeKeySpec(extendTo24Bytes(MessageDigest.getInstance("SHA1").digest(file==null ? "Please enter keyphrase followed by RETURN:".getBytes() : file.getBytes()))).getKey(), "TripleDES")
        );
        return c;
    }

    /**
     * SHA-1 gives 20 bytes d0..d19; the result is d0..d7, d8..d15, then d0..d7 again, so d16..d19
     * are not used.
     */
    private static byte[] extendTo24Bytes(byte[] en) {
        final byte[] plus=new byte[24];
        System.arraycopy(en, 0, plus, 0, 8);
        System.arraycopy(en, 8, plus, 8, 8);
        System.arraycopy(en, 0, plus, 16, 8);
        return plus;
    }
}
