package com.galvivia.journie.android.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the SHA-256 of the key string as the key. The text is Base64 (no line breaks) of
 * the random IV followed by the cipher text, so it can stand in XML text as it is.
 */
public class AESEncodeUtil {
	public static String encrypt(String key, String plain) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + enc.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(enc, 0, out, iv.length, enc.length);
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	public static String decrypt(String key, String text) throws Exception {
		byte[] in = Base64.decode(text, Base64.NO_WRAP);
		return new String(cipher(Cipher.DECRYPT_MODE, key, in).doFinal(in, 16, in.length - 16), "UTF-8");
	}

	private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		cipher.init(mode, new SecretKeySpec(raw, "AES"), new IvParameterSpec(iv, 0, 16));
		return cipher;
	}
}
