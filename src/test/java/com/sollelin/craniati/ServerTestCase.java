package com.sollelin.craniati;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import gameserver.GameServer;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.hermit.android.net.WebFetcher;
import org.junit.After;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * For the jobs that talk to the game's server: the server's stand-in runs for the test with the
 * proxy pointed at it, and the fetchers' answers, which come on their own threads, are waited for.
 */
public abstract class ServerTestCase extends CraniatiTestCase {

	private final String proxyHost = System.getProperty("http.proxyHost");

	private final String proxyPort = System.getProperty("http.proxyPort");

	protected GameServer server;

	/**
	 * The stand-in serving levels 4 to lastLevel, with the proxy pointed at it.
	 */
	protected void startServer(int lastLevel) throws IOException {
		server = new GameServer(lastLevel).proxy();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/**
	 * Idles the main looper until the condition holds, for at most 15 seconds.
	 */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			assertTrue("waited 15 s", System.currentTimeMillis() < end);
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Whether no fetcher thread runs any more.
	 */
	protected static boolean fetchersDone() {
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread instanceof WebFetcher && thread.isAlive());
	}

	/**
	 * The message of the latest alert dialog shown.
	 */
	protected static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	protected static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}
}
