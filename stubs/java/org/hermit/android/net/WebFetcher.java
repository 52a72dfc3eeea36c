/*
 * Replacement for Hermit's WebFetcher (Hermit's Android library is not served by any registry),
 * written here from the game's use of it: a thread that makes one HTTP GET with the given timeout
 * and reports to its listener, on its own thread. What the reply becomes is up to the subclass.
 * A failure goes to onWebError with the exception's toString(), and then nothing else follows.
 */
package org.hermit.android.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class WebFetcher extends Thread {

	public interface Listener {
		void onWebData(URL url, Object obj);

		void onWebData(URL url, Object obj, long date);

		void onWebDone();

		void onWebError(String msg);
	}

	protected final URL url;

	protected final Listener listener;

	private final long timeout;

	protected WebFetcher(URL url, Listener listener, long timeout) {
		this.url = url;
		this.listener = listener;
		this.timeout = timeout;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout((int) timeout);
			conn.setReadTimeout((int) timeout);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
				}
				handle(conn);
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			failed(e);
			return;
		}
		listener.onWebDone();
	}

	protected void failed(Exception e) {
		listener.onWebError(e.toString());
	}

	/**
	 * Reads the reply of a successful request and hands it to the listener.
	 */
	protected abstract void handle(HttpURLConnection conn) throws IOException;
}
