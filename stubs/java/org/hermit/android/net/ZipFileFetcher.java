/*
 * Replacement for Hermit's ZipFileFetcher (Hermit's Android library is not served by any
 * registry): fetches an archive into the external cache folder (sd true) or the internal one,
 * and hands the saved File on as FileFetcher does; unpacking is up to the listener.
 */
package org.hermit.android.net;

import android.content.Context;

import java.io.File;
import java.net.URL;

public class ZipFileFetcher extends FileFetcher {

	public ZipFileFetcher(Context context, URL url, String name, Listener listener, long timeout,
			boolean sd) {
		super(url, new File(sd ? context.getExternalCacheDir() : context.getCacheDir(), name),
				listener, timeout);
	}
}
