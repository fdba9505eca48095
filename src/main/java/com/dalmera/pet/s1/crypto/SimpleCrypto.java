package com.dalmera.pet.s1.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short preference keys and values with AES keyed from the seed's SHA-256. The same seed
 * and text always give the same hex text, so an encrypted key name can be looked up again.
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String cleartext) throws Exception {
		// ECB takes no IV, so equal inputs always encrypt to equal hex. The key lookups rely on
		// this.
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, getKey(seed));
		return toHex(cipher.doFinal(cleartext.getBytes("UTF-8")));
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, getKey(seed));
		return new String(cipher.doFinal(toByte(encrypted)), "UTF-8");
	}

	private static SecretKeySpec getKey(String seed) throws Exception {
		// The key is rebuilt from the seed on every call.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
		// The first 16 bytes of the hash make a 128-bit key.
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	private static String toHex(byte[] buf) {
		StringBuilder result = new StringBuilder(buf.length * 2);
		for (byte b : buf) {
			// Masking with 0xff makes negative bytes print as two digits, e.g. -1 gives "ff".
			result.append(String.format("%02x", b & 0xff));
		}
		return result.toString();
	}

	private static byte[] toByte(String hex) {
		// Two hex digits make one byte. An odd trailing digit is dropped.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}
}
