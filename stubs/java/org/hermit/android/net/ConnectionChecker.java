/*
 * Replacement for Hermit's ConnectionChecker (Hermit's Android library is not served by any
 * registry): tells whether the URL answers in time, as "WEBFETCHER_SUCCESS" or
 * "WEBFETCHER_TIMEOUT" to onWebData(URL, Object).
 */
package org.hermit.android.net;

import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class ConnectionChecker extends WebFetcher {

	public ConnectionChecker(URL url, Listener listener, long timeout) {
		super(url, listener, timeout);
	}

	@Override
	protected void failed(Exception e) {
		if (e instanceof SocketTimeoutException) {
			listener.onWebData(url, "WEBFETCHER_TIMEOUT");
			listener.onWebDone();
		} else {
			super.failed(e);
		}
	}

	@Override
	protected void handle(HttpURLConnection conn) {
		listener.onWebData(url, "WEBFETCHER_SUCCESS");
	}
}
