/*
 * Replacement for Hermit's FileFetcher (Hermit's Android library is not served by any registry):
 * saves the reply under the given name in the app's cache folder and hands the File, with the
 * reply's modification time, to onWebData(URL, Object, long).
 */
package org.hermit.android.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileFetcher extends WebFetcher {

	private final File file;

	public FileFetcher(Context context, URL url, String name, Listener listener, long timeout) {
		this(url, new File(context.getCacheDir(), name), listener, timeout);
	}

	FileFetcher(URL url, File file, Listener listener, long timeout) {
		super(url, listener, timeout);
		this.file = file;
	}

	@Override
	protected void handle(HttpURLConnection conn) throws IOException {
		file.getParentFile().mkdirs();
		try (InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		listener.onWebData(url, file, conn.getLastModified());
	}
}
