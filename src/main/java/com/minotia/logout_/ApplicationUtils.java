package com.minotia.logout_;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.minotia.logout_.models.TWFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Static helpers of the app: its folders, files, downloads, images and value conversions.
 * Folders live in the private files folder of the context given to InterAppTionSDK.initialize:
 * <root>/usersDB.db, <root>/<userId>/ (per-user DB, json.txt, <fileId>/ content folders,
 * images/), <root>/generic/, <root>/modules/ and <root>/config/. Every folder path ends with '/'.
 */
public class ApplicationUtils {

	private static final String TAG = "ApplicationUtils";

	// FOLDERS

	public static String getRootPath() {
		return folder(InterAppTionSDK.getContext().getFilesDir().getAbsolutePath() + "/");
	}

	public static String getUserFolderPath() {
		return folder(getRootPath() + InterAppTionSDK.activeUserId() + "/");
	}

	public static String getGenericContentFolder() {
		return folder(getRootPath() + "generic/");
	}

	public static String getModuleFilesPath() {
		return folder(getRootPath() + "modules/");
	}

	public static String getModuloConfigPath() {
		return folder(getRootPath() + "config/");
	}

	/**
	 * The file in which the image loader's disk cache, set up on getModuleFilesPath, keeps the
	 * image of this URL (its default file name is the URL's hash code).
	 */
	public static String getModuleFilePathForUrl(String url) {
		return getModuleFilesPath() + String.valueOf(url == null ? 0 : url.hashCode());
	}

	/** File of a user image; the caller creates its folder. */
	public static String getUserImagesPath(int imageId) {
		return getUserFolderPath() + "images/" + imageId + ".png";
	}

	/** Cache folder, without a trailing '/'. */
	public static String getCachePath() {
		return InterAppTionSDK.getContext().getCacheDir().getAbsolutePath();
	}

	private static String folder(String path) {
		new File(path).mkdirs();
		return path;
	}

	// FILES

	/** The file's text, or null when it does not exist or cannot be read. */
	public static String readFile(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] bytes = new byte[(int) file.length()];
			int read = 0;
			while (read < bytes.length) {
				int n = in.read(bytes, read, bytes.length - read);
				if (n == -1) {
					break;
				}
				read += n;
			}
			return new String(bytes, 0, read, "UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "readFile " + path, e);
			return null;
		} finally {
			close(in);
		}
	}

	public static boolean writeFile(String path, String content) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeFile " + path, e);
			return false;
		} finally {
			close(out);
		}
	}

	/** Deletes a file, or a folder with all it holds. */
	public static boolean deleteDirectory(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDirectory(child);
			}
		}
		return file.delete();
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e(TAG, "close", e);
			}
		}
	}

	// DOWNLOADS

	public static boolean isZip(String fileTag) {
		return fileTag != null && fileTag.trim().toLowerCase().endsWith(".zip");
	}

	/**
	 * Blocking GET of url into folderPath + fileName. A zip is unpacked into folderPath and then
	 * removed. On failure nothing is left behind.
	 */
	public static boolean downloadSync(String url, String folderPath, String fileName) {
		File folder = new File(folderPath);
		// The content is written into a side folder first and then moved in with one rename, so
		// a content folder that exists never holds a file still being written.
		File part = new File(getCachePath(), "download-" + System.nanoTime() + "-" + Thread.currentThread().getId());
		part.mkdirs();
		File file = new File(part, fileName);
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		boolean done = false;
		try {
			connection = (HttpURLConnection) new URL(url.trim()).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			in = connection.getInputStream();
			out = new FileOutputStream(file);
			copy(in, out);
			out.close();
			out = null;
			if (isZip(url) || isZip(fileName)) {
				unzip(file, part);
				file.delete();
			}
			folder.getParentFile().mkdirs();
			if (!part.renameTo(folder)) {
				folder.mkdirs();
				for (File child : part.listFiles()) {
					File target = new File(folder, child.getName());
					deleteDirectory(target);
					child.renameTo(target);
				}
			}
			done = true;
		} catch (IOException e) {
			Log.e(TAG, "downloadSync " + url, e);
		} finally {
			close(in);
			close(out);
			if (connection != null) {
				connection.disconnect();
			}
			deleteDirectory(part);
		}
		return done;
	}

	private static void unzip(File zip, File folder) throws IOException {
		String root = folder.getCanonicalPath() + File.separator;
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(folder, entry.getName());
				if (!target.getCanonicalPath().startsWith(root)) {
					throw new IOException("Zip entry outside its folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					target.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(target);
					try {
						copy(in, out);
					} finally {
						out.close();
					}
				}
			}
		} finally {
			in.close();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	/**
	 * Shows the file's image in the view, downloading the file first in the background when it
	 * is not on disk yet.
	 */
	public static void downloadImage(final TWFile file, final ImageView imageView) {
		if (file == null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				String folderPath = file.getFolderContentForFile();
				Bitmap bitmap = getImageFromFile(folderPath);
				if (bitmap == null && downloadSync(file.fileTag, folderPath, file.getFileName())) {
					bitmap = getImageFromFile(folderPath);
				}
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}

	// IMAGES

	/** The first image found in a content folder, or null. */
	public static Bitmap getImageFromFile(String folderPath) {
		return getImageFromFile(folderPath, -1);
	}

	/**
	 * The first image found in a content folder, or null. With size > 0 it is decoded at the
	 * smallest power-of-two reduction that keeps both sides at least size pixels; -1 keeps it whole.
	 */
	public static Bitmap getImageFromFile(String folderPath, int size) {
		if (folderPath == null) {
			return null;
		}
		File[] files = new File(folderPath).listFiles();
		if (files == null) {
			return null;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (!file.isFile()) {
				continue;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				continue;
			}
			int sampleSize = 1;
			if (size > 0) {
				while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
					sampleSize *= 2;
				}
			}
			BitmapFactory.Options decode = new BitmapFactory.Options();
			decode.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), decode);
			if (bitmap != null) {
				return bitmap;
			}
		}
		return null;
	}

	/** The image of this file, or null when it is missing or no image. */
	public static Bitmap getImageFromFilePath(String filePath) {
		if (filePath == null) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * A square of the source's smaller side holding the source, centred, only where the mask
	 * (scaled to the square) is opaque.
	 */
	public static Bitmap applyMask(Bitmap src, Bitmap mask) {
		int dimen = Math.min(src.getWidth(), src.getHeight());
		Bitmap scaledMask = Bitmap.createScaledBitmap(mask, dimen, dimen, true);
		Bitmap result = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		canvas.drawBitmap(src, (dimen - src.getWidth()) / 2, (dimen - src.getHeight()) / 2, null);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(scaledMask, 0, 0, paint);
		paint.setXfermode(null);
		return result;
	}

	// CONVERSIONS

	/** The number in the string; 0 when it is null, empty or no integer. */
	public static int stringToInt(String string) {
		if (string == null) {
			return 0;
		}
		try {
			return Integer.parseInt(string.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static boolean intToBoolean(int value) {
		return value != 0;
	}

	public static int booleanToInt(boolean value) {
		return value ? 1 : 0;
	}

	/** The trimmed, non-empty items of a comma-separated list; empty for null or "". */
	public static String[] stringToArray(String string) {
		ArrayList<String> items = new ArrayList<String>();
		if (string != null) {
			for (String item : string.split(",")) {
				item = item.trim();
				if (item.length() > 0) {
					items.add(item);
				}
			}
		}
		return items.toArray(new String[items.size()]);
	}

	/** The items joined by commas, the form stringToArray reads; "" for null. */
	public static String arrayToString(String[] array) {
		StringBuilder builder = new StringBuilder();
		if (array != null) {
			for (String item : array) {
				if (builder.length() > 0) {
					builder.append(',');
				}
				builder.append(item);
			}
		}
		return builder.toString();
	}

	// MESSAGES

	/** Broadcasts a push message; ModulesActivity shows it while it is registered. */
	public static void displayMessage(Context context, String message) {
		Intent intent = new Intent(Constants.DISPLAY_MESSAGE_ACTION);
		intent.putExtra(Constants.EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
