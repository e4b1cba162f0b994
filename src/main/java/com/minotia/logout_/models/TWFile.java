/*
 * Models a downloadable media file identified by a numeric id and a source URL or tag, and
 * persisted as a row of the FILES table through SQL text built by insert and update. To find
 * content on disk it checks three places in order: the user folder, the generic content folder,
 * and the app's expansion archive. Checking the archive unpacks matching entries into the generic
 * content folder as a side effect. downloadFile uses that lookup to decide whether to fetch the
 * file synchronously into the folder chosen by getFolderContentForFile, under a name made of the
 * id plus the tag's extension.
 */
package com.minotia.logout_.models;

import android.os.Environment;
import android.util.SparseArray;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.minotia.logout_.ApplicationUtils;
import com.minotia.logout_.Constants.FileType;
import com.minotia.logout_.InterAppTionSDK;
import com.minotia.logout_.apis.SQLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

public class TWFile extends TWObject {
	public String fileTag;
	public boolean isZipContent;
	public FileType fileType;
	public boolean saveAsModuleFile = false;

	public TWFile(int id, String fileTag, FileType fileType) {
		super();
		this._id = id;
		this.fileTag = fileTag;
		// isZipContent is derived from the tag by ApplicationUtils.isZip.
		this.isZipContent = ApplicationUtils.isZip(fileTag);
		this.fileType = fileType;
	}

	public TWFile(int id, String fileTag, boolean isZipContent, FileType fileType) {
		super();
		this._id = id;
		this.fileTag = fileTag;
		this.isZipContent = ApplicationUtils.isZip(fileTag);
		// The explicit argument replaces the value derived from the tag just above.
		this.isZipContent = isZipContent;
		this.fileType = fileType;

	}

	@Override
	public String getTable() {
		return TWFile.getTableName();
	}

	public static String tableInformation() {
		// ID is the row key generated by the database, while _ID holds the model's own id, which
		// update uses in its WHERE clause.
		return "CREATE TABLE IF NOT EXISTS " + TWFile.getTableName() + "(" + "ID INTEGER PRIMARY KEY AUTOINCREMENT" + ", " + "_ID INT" + ", " + "FILETAG TEXT" + ", " + "ISZIPCONTENT INT" + ", " + "FILETYPE INT" + ",COUNTREFERENCE INT)";
	}

	public String getExtension(String fileName) {
		// Returns the text after the last dot; with no dot lastIndexOf gives -1, so the whole name
		// comes back, e.g. "a/b.mp4" gives "mp4" and "clip" gives "clip".
		return fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
	}

	public static String getTableName() {
		return "FILES";
	}

	public String insert() {
		StringBuilder stb = new StringBuilder();
		stb.append("INSERT INTO ");
		stb.append(this.getTable());
		stb.append('(');

		stb.append("_ID");
		stb.append(" , ");
		stb.append("FILETAG");
		stb.append(" , ");
		stb.append("ISZIPCONTENT");
		stb.append(',');
		stb.append("FILETYPE");
		stb.append(",COUNTREFERENCE");
		stb.append(')');
		stb.append(" VALUES ");
		stb.append("(");
		stb.append(this._id);
		stb.append(", \"");
		// String values sit inside double quotes, so objectToString doubles any embedded quote to
		// keep the literal closed.
		stb.append(objectToString(this.fileTag));
		stb.append("\",");
		stb.append(SQLUtils.booleanToInt(this.isZipContent));
		stb.append(',');
		stb.append(objectToInt(this.fileType));
		// Each new row starts with a reference count of 1.
		stb.append(",1");
		stb.append(")");
		return stb.toString();
	}

	public String update() {
		StringBuilder stb = new StringBuilder();

		stb.append("UPDATE ");
		stb.append(this.getTable());
		stb.append(" SET ");
		stb.append("FILETAG = \"");
		stb.append(objectToString(this.fileTag));
		stb.append("\" , ");
		stb.append("ISZIPCONTENT = ");
		stb.append(SQLUtils.booleanToInt(this.isZipContent));
		stb.append(" , ");

		stb.append("FILETYPE = ");
		stb.append(objectToInt(this.fileType));

		// Rows are matched by the model id, not the autoincrement ID, and COUNTREFERENCE keeps its
		// stored value.
		stb.append(" WHERE ");
		stb.append("_ID = ");
		stb.append(this._id);

		return stb.toString();
	}

	private int objectToInt(FileType fileType) {
		// A missing type is stored as 0.
		if (fileType == null) {
			return 0;
		}
		return fileType.getValue();
	}

	private String objectToString(String value) {
		if (value == null) {
			return "";
		}
		// Null becomes an empty string and quotes are doubled, so a"b becomes a""b.
		return value.replace("\"", "\"\"");
	}

	/**
	 * Returns true only when a download was started: the type has real content, none of the local
	 * locations holds it, and the SDK reports internet. The call waits for downloadSync to return,
	 * and the existence check may itself unpack the expansion archive.
	 */
	public boolean downloadFile() {
		boolean downloading = false;
		if (hasRealContent()) {
			if (!this.fileExists()) {
				if (InterAppTionSDK.hasInternet()) {
					downloading = true;
					String path = this.getFolderContentForFile();
					String fileName = this.getFileName();
					ApplicationUtils.downloadSync(this.fileTag, path, fileName);
				}
			}
		}
		return downloading;

	}

	public static TWFile getFileById(int id, SparseArray<TWFile> files) {
		// SparseArray.get returns null when no file is mapped to the id.
		return files.get(id);
	}

	/**
	 * Each location is a directory named after the id, and the first hit ends the search, so the
	 * expansion archive is scanned only when neither folder exists.
	 */
	private boolean fileExists() {
		boolean exists = false;
		String userFolderPath = ApplicationUtils.getUserFolderPath();

		File file = new File(userFolderPath + this._id);
		if (file != null && file.exists() && file.isDirectory()) {
			exists = true;
		} else {
			file = new File(ApplicationUtils.getGenericContentFolder() + this._id);
			if (file != null && file.exists() && file.isDirectory()) {
				exists = true;
			} else {
				if (isInsideExpansionFile()) {
					exists = true;
				}
			}
		}

		return exists;
	}

	/**
	 * Opens the first entry listed in the package's obb folder as a zip and copies every
	 * non-directory entry under a folder named after the id into that folder under the generic
	 * content path. Returns true once any entry matches, even if copying it fails; an exception is
	 * printed and keeps whatever result was reached.
	 */
	private boolean isInsideExpansionFile() {
		boolean extracted = false;

		File expansionFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Android/obb/" + InterAppTionSDK.getContext().getPackageName());
		if (expansionFile.exists() && expansionFile.listFiles() != null && expansionFile.listFiles().length > 0) {
			try {
				String folder = this._id + "/";
				String mainFilePath = expansionFile.list()[0];
				ZipResourceFile zipFile = new ZipResourceFile(expansionFile.getAbsolutePath() + "/" + mainFilePath);

				String fileName = "";
				for (ZipEntryRO file : zipFile.getAllEntries()) {
					// the id's own folder, at the root or under another: "1/" is not inside "11/"
					int at = ("/" + file.mFileName).indexOf("/" + folder);
					if (at != -1 && !file.mFileName.endsWith("/") && !file.mFileName.contains("MACOSX")) {
						extracted = true;
						InputStream is = zipFile.getInputStream(file.mFileName);
						// For id 1 and entry "media/1/img.png", the match in "/media/1/img.png" is
						// at 6, which in the unprefixed name is where "1/" starts, so skipping its
						// length of 2 leaves "img.png".
						fileName = file.mFileName.substring(at + folder.length());
						String fullPath = ApplicationUtils.getGenericContentFolder() + folder + fileName;
						File newFile = new File(fullPath);
						inputStreamToFile(is, newFile);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return extracted;
	}

	/**
	 * Creates the parent folders, copies in 1 KB chunks and closes both streams in finally;
	 * exceptions are printed, not rethrown.
	 */
	private void inputStreamToFile(InputStream is, File fileTo) {
		OutputStream outputStream = null;
		try {
			fileTo.getParentFile().mkdirs();
			int read = 0;
			byte[] bytes = new byte[1024];
			outputStream = new FileOutputStream(fileTo);
			while ((read = is.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}

		}
	}

	public boolean hasRealContent() {
		// downloadFile neither looks up nor downloads files of these four types.
		return this.fileType != FileType.kFileTypeUrl && this.fileType != FileType.kFileTypeStopper && this.fileType != FileType.kFileTypeMicroEvent && this.fileType != FileType.kFileTypeVideoStreamming;
	}

	public String getFileName() {
		// For id 42 and a tag ending in "clip.mp4" this gives "42.mp4".
		return this._id + "." + getExtension(this.fileTag);
	}

	/**
	 * The generic content folder wins if it exists or can be filled from the expansion archive.
	 * Because f.exists() short-circuits, the archive is scanned only when that folder is missing.
	 * Otherwise saveAsModuleFile picks the module path over the user path, and every branch ends
	 * the result with a slash.
	 */
	public String getFolderContentForFile() {
		File f = new File(ApplicationUtils.getGenericContentFolder() + this._id);
		String folder;
		if (f.exists() || isInsideExpansionFile()) {
			folder = f.getAbsolutePath() + "/";
		} else if (this.saveAsModuleFile) {
			folder = ApplicationUtils.getModuleFilesPath() + this._id + "/";
		} else {
			folder = ApplicationUtils.getUserFolderPath() + this._id + "/";
		}

		return folder;
	}

	public String getFullPath() {
		return this.getFolderContentForFile() + getFileName();
	}

	/**
	 * optInt yields 0 and optString an empty string for absent keys, so an empty object gives id 0
	 * and an empty tag, with the type taken from FileType.fromInteger on that number.
	 */
	public static TWFile getFileFromJson(JSONObject jo) {
		int id = jo.optInt("Id");
		FileType fileType = FileType.fromInteger(jo.optInt("Type"));
		String url = jo.optString("Url");
		return new TWFile(id, url, fileType);
	}

}
