package com.eldetia.aes;

// SKELETON: to be written (issue 7)
public class AES {
	public static String encryptionWithString(String content, String key) { return null; }
	public static String decryptionWithString(String content, String key) { return null; }
}
