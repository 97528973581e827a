package com.lordebex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lordebex.lordebex_appDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Scanner;

/*
The app's files: its cache, its bundled images, and images from URLs.
*/
public class BT_fileManager {

	/**
	 * Every cached file lives in the app's cache directory under the name given.
	 */
	private static File getCachedFile(String fileName) {
		return new File(lordebex_appDelegate.getApplication().getCacheDir(), fileName);
	}

	/*
	All the text of a stream, which is closed after.
	*/
	public static String readText(InputStream inputStream) {
		// The try closes the scanner and with it the stream. Scanner keeps read errors to itself,
		// so an error ends the text early instead of throwing.
		try (Scanner scanner = new Scanner(inputStream, "UTF-8")) {
			// \A matches only at the start of input, so the single token is the whole stream. An
			// empty stream has no token and gives "".
			scanner.useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		}
	}

	public static boolean doesCachedFileExist(String fileName) {
		return getCachedFile(fileName).exists();
	}

	public static void deleteFile(String fileName) {
		// delete's result is dropped, so deleting a missing file is no error.
		getCachedFile(fileName).delete();
	}

	public static String readTextFileFromCache(String fileName) {
		try {
			// A missing file throws FileNotFoundException and so gives "" like a read error.
			return readText(new FileInputStream(getCachedFile(fileName)));
		}
		catch (IOException e) {
			BT_debugger.showIt("BT_fileManager:readTextFileFromCache EXCEPTION " + e.toString());
			return "";
		}
	}

	/*
	Where this thread writes a file before it takes the cached file's place, so that no one reads it half-written.
	*/
	private static File getPartFile(String fileName) {
		// Example: "logo.png" saved on thread 12 is written as "logo.png.12.part", so two threads
		// saving one name never share a part file.
		return getCachedFile(fileName + "." + Thread.currentThread().getId() + ".part");
	}

	public static void saveTextFileToCache(String text, String fileName) {
		File partFile = getPartFile(fileName);
		try (OutputStream out = new FileOutputStream(partFile)) {
			out.write(text.getBytes("UTF-8"));
		}
		catch (IOException e) {
			BT_debugger.showIt("BT_fileManager:saveTextFileToCache EXCEPTION " + e.toString());
			partFile.delete();
			return;
		}
		// Only a file written to the end takes the cached name. After a write error the part file
		// is deleted and the cached file stays as it was.
		partFile.renameTo(getCachedFile(fileName));
	}

	public static void saveImageToCache(Bitmap image, String fileName) {
		// A failed download gives null, and nothing is written for it.
		if (image == null) {
			return;
		}
		File partFile = getPartFile(fileName);
		try (OutputStream out = new FileOutputStream(partFile)) {
			// PNG is lossless, so the 100 is ignored and alpha is kept.
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		catch (IOException e) {
			BT_debugger.showIt("BT_fileManager:saveImageToCache EXCEPTION " + e.toString());
			partFile.delete();
			return;
		}
		partFile.renameTo(getCachedFile(fileName));
	}

	public static Drawable getDrawableFromCache(String fileName) {
		// decodeFile gives null for a missing or undecodable file.
		Bitmap image = BitmapFactory.decodeFile(getCachedFile(fileName).getAbsolutePath());
		if (image == null) {
			return null;
		}
		return new BitmapDrawable(lordebex_appDelegate.getApplication().getResources(), image);
	}

	/*
	A bundled image by its file name ("cr_user.png"), or null when the app has none of that name.
	*/
	public static Drawable getDrawableByName(String imageName) {
		Context context = lordebex_appDelegate.getApplication();
		// Resource names carry no extension: "cr_user.png" becomes "cr_user".
		String resourceName = imageName.contains(".") ? imageName.substring(0, imageName.lastIndexOf('.')) : imageName;
		int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
		// getIdentifier gives 0 when no drawable has that name.
		if (resourceId == 0) {
			BT_debugger.showIt("BT_fileManager:getDrawableByName no image named " + imageName);
			return null;
		}
		return context.getResources().getDrawable(resourceId, null);
	}

	/*
	Downloads an image on a worker thread and waits for it, then caches it under the URL's file name; null when it can't be had.
	*/
	public static Bitmap getImageFromURL(final String imageURL) {
		// A one-slot array lets the worker hand its result back through a final local.
		final Bitmap[] image = new Bitmap[1];
		// Android refuses network access on the main thread, so the download runs on a worker. The
		// caller still blocks until it ends.
		Thread downloadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try (InputStream in = new URL(imageURL).openStream()) {
					// decodeStream gives null for data that is not an image.
					image[0] = BitmapFactory.decodeStream(in);
				}
				catch (IOException e) {
					BT_debugger.showIt("BT_fileManager:getImageFromURL EXCEPTION " + e.toString());
				}
			}
		});
		downloadThread.start();
		try {
			// join also makes the worker's write to the slot visible here.
			downloadThread.join();
		}
		catch (InterruptedException e) {
			BT_debugger.showIt("BT_fileManager:getImageFromURL interrupted");
			// the caller keeps its interrupt, and the slot the worker may still be writing is not read
			Thread.currentThread().interrupt();
			return null;
		}
		// Cached under the name getSaveAsFileNameFromURL gives, which callers can check with
		// doesCachedFileExist. A null image is not saved.
		saveImageToCache(image[0], BT_strings.getSaveAsFileNameFromURL(imageURL));
		return image[0];
	}
}
