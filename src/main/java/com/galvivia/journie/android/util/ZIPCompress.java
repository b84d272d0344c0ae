/*
 * Writes a collection of files into one flat zip archive, and extracts either every entry or one
 * named entry of an archive into a directory. Both directions share copy, which streams in 8 KB
 * chunks until end of stream. Extraction runs through one private routine, where a null name means
 * every entry. It refuses any entry whose canonical path leaves the destination, and reports
 * whether at least one file, not counting directories, was written.
 */
package com.galvivia.journie.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZIPCompress {
	/** Stores the files flat under their own names; a name seen before is skipped. */
	public static void zipFiles(Collection<File> files, File zipFile) throws IOException {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			Set<String> names = new HashSet<String>();
			for (File file : files) {
				// Only the bare file name is kept, so a.txt from two folders clashes; the second
				// is skipped, where putNextEntry would otherwise throw a ZipException for a
				// duplicate entry.
				if (!names.add(file.getName()))
					continue;
				out.putNextEntry(new ZipEntry(file.getName()));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				out.closeEntry();
			}
		} finally {
			out.close();
		}
	}

	/** Unpacks the whole archive into destDir; false when it held no file. */
	public static boolean unZipFile(File zipFile, String destDir) throws ZipException, IOException {
		return unZip(zipFile, null, destDir);
	}

	/** Unpacks the one entry into destDir; false when the archive lacks it. */
	public static boolean unZipSpecialFile(File zipFile, String entryName, String destDir)
			throws ZipException, FileNotFoundException, IOException {
		return unZip(zipFile, entryName, destDir);
	}

	private static boolean unZip(File zipFile, String only, String destDir) throws IOException {
		boolean found = false;
		File dir = new File(destDir);
		ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
		try {
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				if (only != null && !only.equals(entry.getName()))
					continue;
				File file = new File(dir, entry.getName());
				String base = dir.getCanonicalPath();
				String path = file.getCanonicalPath();
				// Canonical paths resolve .. and links, so an entry like ../x resolves outside
				// base and is refused. The added separator stops a sibling such as /a/dest2 from
				// passing as /a/dest.
				if (!path.equals(base) && !path.startsWith(base + File.separator))
					throw new ZipException("Entry outside destination: " + entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are created here because an archive may list a file before, or
				// without, its directory entry.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
				found = true;
			}
		} finally {
			in.close();
		}
		return found;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
	}
}
