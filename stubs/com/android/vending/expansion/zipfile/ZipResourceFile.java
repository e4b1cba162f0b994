// Stand-in for the APK expansion zip library's ZipResourceFile
// (com.android.vending.expansion.zipfile), written from this project's caller (models/TWFile);
// only the members it uses. It reads the zip with java.util.zip.
package com.android.vending.expansion.zipfile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/** An expansion file opened as a zip: its entries and a stream for each. */
public class ZipResourceFile {

	/** One entry of the zip, by its path inside it. */
	public static final class ZipEntryRO {
		public final String mFileName;

		ZipEntryRO(String fileName) {
			mFileName = fileName;
		}
	}

	private final ZipFile zipFile;

	public ZipResourceFile(String zipFileName) throws IOException {
		zipFile = new ZipFile(zipFileName);
	}

	public ZipEntryRO[] getAllEntries() {
		List<ZipEntryRO> entries = new ArrayList<ZipEntryRO>();
		Enumeration<? extends ZipEntry> all = zipFile.entries();
		while (all.hasMoreElements()) {
			entries.add(new ZipEntryRO(all.nextElement().getName()));
		}
		return entries.toArray(new ZipEntryRO[entries.size()]);
	}

	/** The entry's uncompressed content, or null when the zip has no such entry. */
	public InputStream getInputStream(String assetPath) throws IOException {
		ZipEntry entry = zipFile.getEntry(assetPath);
		return entry == null ? null : zipFile.getInputStream(entry);
	}
}
