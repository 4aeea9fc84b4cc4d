package app.lineup.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple AES cipher for decrypting and encrypting asset streams.
 */
public class AssetCipher {

//
// Constants
//

	/* Password used for key derivation. */
	public static final char[] PASSWORD = "ASSET_PASSWORD_PLACEHOLDER".toCharArray();
	
	/* Initialization vector used for the cipher. */
	public static final byte[] iv = { 16, 74, 71, -80, 32, 101, -47, 72, 117, -14, 0, -29, 70, 65, -12,
			74 };
	
//
// Members
//
	/** Key for decoding files. */
	public SecretKey key;

	/** Cipher used by the class. */
	public Cipher cipher;
	
//
// Constructor
//

/** Constructor.
 * 
 * @param salt Salt value used for key derivation.
 * @param password Unused; the built-in password is always used.
 */
public AssetCipher(byte[] salt, char[] password) {

	try {
		byte[] encoded;
		
		try {
			// If the built-in algorithms work then use them.
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
			// Encryption must use the same iteration count (1024), key length (256 bits) and salt.
			// The password argument is ignored; PASSWORD is always used.
			encoded = keyFactory.generateSecret(new PBEKeySpec(PASSWORD, salt, 1024, 256)).getEncoded();
		} catch (Exception notSupported) {
			// Otherwise use the password, repeated or cut to 32 characters, as the key
			StringBuffer buf = new StringBuffer();
			// Repeat PASSWORD until it reaches at least 32 characters, then cut it to exactly 32.
			// The salt plays no part on this path.
			while (buf.length() < 32) {
				buf.append(PASSWORD);
			}
			buf.delete(32, buf.length());
			encoded = buf.toString().getBytes();
		}
		this.key = new SecretKeySpec(encoded, "AES");
		// PKCS5 padding is removed when the decrypted stream reaches its end.
		cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	} catch (GeneralSecurityException e) {
		// No usable cipher is available.
		throw new RuntimeException("InvalidEnvironment", e);
	}
}

/** Decrypt an input stream.
 * 
 * @param streamIn Input stream
 * @return The stream after processing
 */
public InputStream decrypt(InputStream streamIn) {
	try {
		// The cipher is shared by this instance's streams, and a later init resets it. The loaders
		// create one instance per file.
		cipher.init(Cipher.DECRYPT_MODE, this.key, new IvParameterSpec(iv));
		return new CipherInputStream(streamIn, cipher);
	} catch (GeneralSecurityException e) {
		// No usable cipher is available.
		throw new RuntimeException("InvalidEnvironment", e);
	}
}

/** Encrypt an output stream.
 * 
 * @param streamOut Output stream.
 * @return The stream after processing
 */
public OutputStream encrypt(OutputStream streamOut) {
	try {
		cipher.init(Cipher.ENCRYPT_MODE, this.key, new IvParameterSpec(iv));
		return new CipherOutputStream(streamOut, cipher);
	} catch (GeneralSecurityException e) {
		// No usable cipher is available.
		throw new RuntimeException("InvalidEnvironment", e);
	}
}
}
