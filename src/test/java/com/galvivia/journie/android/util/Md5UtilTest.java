/*
 * Checks Md5Util's string digests against known vectors, including UTF-8 text and the shape of a
 * request signature, and checks that a file holding the same bytes as one vector gives the same
 * digest.
 */
package com.galvivia.journie.android.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Md5UtilTest {
	@Test
	public void stringDigestsAreLowerCaseHexOfUtf8() {
		// RFC 1321 vectors; a digest with leading zero bytes keeps all 32 digits
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.getMd5ForString("", "MD5"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getMd5ForString("abc", "MD5"));
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", Md5Util.getMd5ForString("message digest", "MD5"));
		assertEquals("0000000018e6137ac2caab16074784a6", Md5Util.getMd5ForString("jk8ssl", "MD5"));
		assertEquals("303a3ab7105ec97c68817c8deb89d16c", Md5Util.getMd5ForString("日记", "MD5"));
		// the shape ServerNoteServiceImpl signs: sorted "k=v&" pairs, then the client secret
		assertEquals("1185eb75d2961d55732f695c91279b1c",
				Md5Util.getMd5ForString("client_id=1&nonce=123&timestamp=1700000000&secret", "MD5"));
	}

	@Test
	public void fileDigestMatchesStringDigest() throws Exception {
		File file = File.createTempFile("md5", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write("message digest".getBytes("UTF-8"));
		out.close();
		// The file holds the same UTF-8 bytes as the "message digest" vector, so both digests must
		// match.
		assertEquals("f96b697d7cb7938d525a2f31aaf161d0", Md5Util.getMd5ForFile(file.getAbsolutePath(), "MD5"));
	}
}
