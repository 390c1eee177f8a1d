/*
 * Two static methods form a round trip. encryptText turns a string into bytes of the given
 * charset, seals them with AES-GCM under a fresh random IV, and packs the IV and cipher text into
 * one Base64 string. decryptText splits that same layout and reverses each step. The shared
 * SecureRandom is the only state, and the key must be 16, 24 or 32 bytes, as AES requires.
 */
package com.garlevel.omni.jts.security;

import java.nio.ByteBuffer;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

// AES/GCM with the key bytes as given; the 12-byte IV stands in front of the cipher text, the whole as Base64
public class JTSSecurity {
	/**
	 * decryptText uses this same length to split the IV from the cipher text, so both methods must
	 * agree on it.
	 */
	private static final int IV_LENGTH = 12;
	/**
	 * GCM appends a tag of this size, making cipherBytes 16 bytes longer than the encoded text.
	 */
	private static final int TAG_BITS = 128;
	private static final SecureRandom random = new SecureRandom();

	public static String encryptText(String sText, String sCharset, byte[] key) throws Exception {
		byte[] iv = new byte[IV_LENGTH];
		// A new IV on each call keeps GCM from reusing an IV under the same key; it also makes two
		// encryptions of one text differ.
		random.nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, iv));
		byte[] cipherBytes = cipher.doFinal(sText.getBytes(sCharset));
		// For example, "Jane Doe" in UTF-8 gives 8 bytes, 24 cipher bytes with the tag, 36 bytes
		// with the IV, and 48 Base64 characters.
		return Base64.encodeBase64String(ByteBuffer.allocate(IV_LENGTH + cipherBytes.length).put(iv).put(cipherBytes).array());
	}

	public static String decryptText(String sText, String sCharset, byte[] key) throws Exception {
		byte[] allBytes = Base64.decodeBase64(sText);
		Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_BITS, allBytes, 0, IV_LENGTH));
		// doFinal checks the tag, so a wrong key or altered text throws AEADBadTagException
		// instead of returning text.
		return new String(cipher.doFinal(allBytes, IV_LENGTH, allBytes.length - IV_LENGTH), sCharset);
	}
}
