/*
 * Turns protocol text into Base64 of its DES ciphertext under a built-in key, and reverses both
 * steps to read it back. Each call builds a fresh Cipher, so no cipher state is shared between
 * calls, and failures come back as null.
 */
package com.doodlemobile.gamecenter.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES for the full-screen server's protocol text, Base64 on the wire.
 */
public class DDes {
	private static final String KEY = "dmfeatur";
	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static Cipher getCipher(int mode) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		// The key string's UTF-8 bytes become the DES key; DESKeySpec uses the first 8 bytes and
		// throws if there are fewer.
		cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
		return cipher;
	}

	public static String getEncString(String text) {
		try {
			byte[] data = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Uses the standard Base64 alphabet with padding. A null text throws inside the try
			// and returns null.
			return Base64.getEncoder().encodeToString(data);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// Null for text that does not decrypt.
	public static String getDesString(String text) {
		try {
			// trim drops surrounding whitespace such as a trailing newline. Text that is not
			// Base64, or that decodes to bytes that are not whole 8-byte blocks, throws and gives
			// null; for example, the 7 bytes "seven b" fail.
			byte[] data = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim()));
			return new String(data, StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}
}
