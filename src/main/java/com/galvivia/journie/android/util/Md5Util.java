/*
 * Both methods feed bytes into a MessageDigest for the named algorithm and turn the digest into
 * text through toHex.
 */
package com.galvivia.journie.android.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Lower-case hex digests (callers always pass "MD5"). */
public class Md5Util {
	public static String getMd5ForString(String text, String algorithm) {
		try {
			return toHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8"))));
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm name is rethrown as an unchecked exception.
			throw new IllegalArgumentException(e);
		}
	}

	public static String getMd5ForFile(String path, String algorithm) throws IOException, NoSuchAlgorithmException {
		MessageDigest digest = MessageDigest.getInstance(algorithm);
		InputStream in = new FileInputStream(path);
		try {
			byte[] buf = new byte[8192];
			// Reads 8192-byte chunks until read returns -1; the finally block closes the file even
			// when a read fails.
			for (int n; (n = in.read(buf)) != -1;)
				digest.update(buf, 0, n);
		} finally {
			in.close();
		}
		return toHex(digest.digest());
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		return sb.toString();
	}
}
