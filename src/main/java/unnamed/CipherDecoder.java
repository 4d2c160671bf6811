/*
 * Decrypts in two steps: the comma-separated byte values in crypted are decrypted without a key to
 * give a key, which then decrypts the comma-separated bytes of keys.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class CipherDecoder {

	public final TripleDesCipher engine;
	
	/**
	 * Logs and throws a GeneralSecurityException when javax.crypto.Cipher cannot be loaded, so
	 * engine exists only if that class is present.
	 */
	public CipherDecoder() throws GeneralSecurityException {
		try {
			Class.forName("javax.crypto.Cipher");
		} catch (ClassNotFoundException cnfe) {
			Logger2.getInstance().logThrowable(cnfe, 2);
			throw new GeneralSecurityException("No Decoder available !");
		}
		engine = new TripleDesCipher();
	}

	public final String decode(String crypted, String keys) throws
		InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
		IllegalBlockSizeException, NoSuchPaddingException {
		int i = 0;
		String key;
		// A blank crypted gives a null key. Otherwise crypted is decrypted even when keys is null,
		// so its errors are thrown first.
		if (StringUtils.isBlank(crypted))
			key = null;
		else {
			StringTokenizer st = new StringTokenizer(crypted, ",");
			byte[] bs = new byte[st.countTokens()];
			while (st.hasMoreTokens())
				bs[i++] = StringUtils.toByte((Object) st.nextToken());
			key = engine.decrypt(bs, null);
		}
		if (keys == null)
			return keys;
		// decrypt credential using decrypted key
		StringTokenizer st = new StringTokenizer(keys, ",");
		byte[] bs = new byte[st.countTokens()];
		// A keys value with one token or none, such as "abc", is returned unchanged, not
		// decrypted.
		if (st.countTokens() > 1) {
			i = 0;
			while (st.hasMoreTokens())
				bs[i++] = StringUtils.toByte((Object) st.nextToken());
			return engine.decrypt(bs, key);
		}
		else
			return keys;
	}

}
