package com.eldetia.aes;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of UTF-8 text under the game's key, the cipher text carried as Base64
 * text. Both methods return null where they can't, such as decrypting under another key.
 */
public class AES {

	public static String encryptionWithString(String content, String key) {
		try {
			byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes("UTF-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static String decryptionWithString(String content, String key) {
		try {
			byte[] data = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(content, Base64.NO_WRAP));
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// The AES key is the SHA-256 digest of the key's UTF-8 bytes, so a key of any length serves.
		byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(aesKey, "AES"));
		return cipher;
	}
}
