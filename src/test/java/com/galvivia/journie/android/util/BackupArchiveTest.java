/*
 * Round-trips backup data. ZIPCompress.zipFiles packs files into a .VSM archive. unZipSpecialFile
 * extracts one named entry and returns false when that entry is absent. unZipFile extracts
 * everything, and Md5Util compares each restored file with its source. AESEncodeUtil is checked to
 * give Base64-alphabet text that decrypts back to the input, including the empty string.
 */
package com.galvivia.journie.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The archive and the cipher that BackupActivity writes and BackUpHelper/BackupActivity read back. */
@RunWith(RobolectricTestRunner.class)
public class BackupArchiveTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the text as UTF-8 and returns the file, so it can go straight into the archive's
	 * list.
	 */
	private File write(File dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	@Test
	public void zipRoundTripKeepsNamesContentsAndMd5() throws Exception {
		File src = tmp.newFolder("src");
		List<File> fileList = new ArrayList<File>();
		fileList.add(write(src, "diary_info.xml", "<root><diary/></root>"));
		fileList.add(write(src, "backup_config.xml", "<root><resource/></root>"));
		fileList.add(write(src, "photo_1.png", "not really a png"));
		File zip = new File(tmp.getRoot(), "1400000000000.VSM");
		ZIPCompress.zipFiles(fileList, zip);

		// the backup list reads only the config out of each archive
		String listDir = tmp.newFolder("list").getAbsolutePath();
		assertTrue(ZIPCompress.unZipSpecialFile(zip, "backup_config.xml", listDir));
		// Only one entry was extracted, so listDir holds the config file alone.
		assertEquals(1, new File(listDir).list().length);
		assertFalse(ZIPCompress.unZipSpecialFile(zip, "missing.xml", listDir));

		// a restore unpacks everything and checks each file's MD5 against the config
		String cache = new File(tmp.getRoot(), "cache").getAbsolutePath();
		assertTrue(ZIPCompress.unZipFile(zip, cache));
		for (File f : fileList) {
			File restored = new File(cache, f.getName());
			assertEquals(new String(Files.readAllBytes(f.toPath()), "UTF-8"),
					new String(Files.readAllBytes(restored.toPath()), "UTF-8"));
			// equalsIgnoreCase lets the two digests differ only in hex letter case.
			assertTrue(Md5Util.getMd5ForFile(f.getPath(), "MD5")
					.equalsIgnoreCase(Md5Util.getMd5ForFile(restored.getPath(), "MD5")));
		}
	}

	@Test
	public void aesRoundTripIsXmlSafe() throws Exception {
		String content = "今天 <b>sunny</b> & \"warm\"\n[moments_img_1]";
		String enc = AESEncodeUtil.encrypt("ENCRYPT_KEY_PLACEHOLDER", content);
		// The ciphertext uses only Base64 characters, so it can sit in XML without escaping,
		// unlike the input with <, & and quotes.
		assertTrue(enc.matches("[A-Za-z0-9+/=]+"));
		assertNotEquals(content, enc);
		assertEquals(content, AESEncodeUtil.decrypt("ENCRYPT_KEY_PLACEHOLDER", enc));
		assertEquals("", AESEncodeUtil.decrypt("ENCRYPT_KEY_PLACEHOLDER",
				AESEncodeUtil.encrypt("ENCRYPT_KEY_PLACEHOLDER", "")));
	}
}
