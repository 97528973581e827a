package com.lordebex.utils;

import java.net.URL;

/*
Downloads text from a URL and, when it is given a file name, keeps it in the app's cache.
*/
public class BT_downloader {

	private String downloadURL = "";
	private String saveAsFileName = "";

	public BT_downloader(String downloadURL) {
		this.downloadURL = downloadURL;
	}

	public void setSaveAsFileName(String saveAsFileName) {
		this.saveAsFileName = saveAsFileName;
	}

	/*
	The text at the URL, or "" when it can't be had.
	*/
	public String downloadTextData() {
		BT_debugger.showIt("BT_downloader:downloadTextData " + downloadURL);
		String text = "";
		try {
			// A bad URL and a network error alike are only logged, leaving the text empty.
			text = BT_fileManager.readText(new URL(downloadURL).openStream());
		}
		catch (Exception e) {
			BT_debugger.showIt("BT_downloader:downloadTextData EXCEPTION " + e.toString());
		}
		// An empty result is never cached, so it cannot overwrite an earlier copy. With no file
		// name nothing is saved.
		if (text.length() > 0 && saveAsFileName.length() > 0) {
			BT_fileManager.saveTextFileToCache(text, saveAsFileName);
		}
		return text;
	}
}
