/*
 * Replacement for Hermit's JsonResponseFetcher (Hermit's Android library is not served by any
 * registry): hands the reply's text, as the server sent it, to onWebData(URL, Object).
 */
package org.hermit.android.net;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class JsonResponseFetcher extends WebFetcher {

	public JsonResponseFetcher(URL url, Listener listener, long timeout) {
		super(url, listener, timeout);
	}

	@Override
	protected void handle(HttpURLConnection conn) throws IOException {
		try (InputStream in = conn.getInputStream()) {
			listener.onWebData(url, new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
