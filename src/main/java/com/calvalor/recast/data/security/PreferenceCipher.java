package com.calvalor.recast.data.security;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES cipher for preference values, keyed from a salt, the package name and the device id,
 * so that the values read back only on the device and in the app that wrote them.
 */
public final class PreferenceCipher {
	private static final String UTF8 = "UTF-8";
	private static final String KEYGEN_ALGORITHM = "PBKDF2WithHmacSHA1";
	private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
	private static final int KEY_ITERATIONS = 1024;
	private static final int KEY_BITS = 256;
	private static final byte[] IV = { 61, -23, 7, 88, -114, 42, 19, -70, 103, -5, 36, 91, -48, 12, 77, -99 };
	/** Written before each value, so a value decrypted with another key or under another name is refused. */
	private static final String HEADER = "com.calvalor.recast.data.security.PreferenceCipher-1|";

	private final Cipher encryptor;
	private final Cipher decryptor;

	public PreferenceCipher(byte[] salt, String packageName, String deviceId) {
		try {
			SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
			PBEKeySpec keySpec = new PBEKeySpec((packageName + deviceId).toCharArray(), salt, KEY_ITERATIONS, KEY_BITS);
			SecretKey secret = new SecretKeySpec(factory.generateSecret(keySpec).getEncoded(), "AES");
			encryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			encryptor.init(Cipher.ENCRYPT_MODE, secret, new IvParameterSpec(IV));
			decryptor = Cipher.getInstance(CIPHER_ALGORITHM);
			decryptor.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(IV));
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * @param value the text to encrypt, or null
	 * @param name the name the value is stored under
	 * @return the encrypted value in Base64, or null for a null value
	 */
	public String encrypt(String value, String name) {
		if (value == null)
			return null;
		try {
			return Base64.encodeToString(encryptor.doFinal((HEADER + name + value).getBytes(UTF8)), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Invalid environment", e);
		}
	}

	/**
	 * @param encrypted a value made by encrypt, or null
	 * @param name the name the value is stored under
	 * @return the text, or null for a null value
	 * @throws GeneralSecurityException when the value was not encrypted with this key under this name
	 */
	public String decrypt(String encrypted, String name) throws GeneralSecurityException {
		if (encrypted == null)
			return null;
		String result;
		try {
			result = new String(decryptor.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), UTF8);
		} catch (IllegalArgumentException e) {
			throw new GeneralSecurityException(e.getMessage() + ": " + encrypted);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Invalid environment", e);
		}
		String header = HEADER + name;
		if (!result.startsWith(header))
			throw new GeneralSecurityException("Header not found (invalid data or key): " + encrypted);
		return result.substring(header.length());
	}
}
