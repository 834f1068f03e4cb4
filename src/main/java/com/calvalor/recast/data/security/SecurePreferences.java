package com.calvalor.recast.data.security;

import android.content.SharedPreferences;

import java.security.GeneralSecurityException;

/**
 * SharedPreferences whose string values are kept encrypted by a PreferenceCipher.
 */
public final class SecurePreferences {
	private final SharedPreferences preferences;
	private final PreferenceCipher cipher;
	private SharedPreferences.Editor editor = null;

	public SecurePreferences(SharedPreferences preferences, PreferenceCipher cipher) {
		this.preferences = preferences;
		this.cipher = cipher;
	}

	/** Stores the value encrypted; written by commit(). */
	public void putString(String key, String value) {
		if (editor == null)
			editor = preferences.edit();
		editor.putString(key, cipher.encrypt(value, key));
	}

	/**
	 * @return the decrypted value, or defValue when there is none or it does not decrypt
	 */
	public String getString(String key, String defValue) {
		String value = preferences.getString(key, null);
		if (value == null)
			return defValue;
		try {
			return cipher.decrypt(value, key);
		} catch (GeneralSecurityException e) {
			return defValue;
		}
	}

	public void commit() {
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
