/*
 * Shows a non-cancelable progress dialog while a ConnectionChecker probes the stored URL with a
 * 2000 ms timeout, and closes the dialog when the checker reports completion or an error. Nothing
 * is passed back to the caller, since both data callbacks are empty. The one-argument constructor
 * leaves url null.
 */
package com.sollelin.craniati.tasks;

import android.app.ProgressDialog;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.main.CraniatiEnigma;

import java.net.URL;

import org.hermit.android.net.ConnectionChecker;
import org.hermit.android.net.WebFetcher;

public class CheckServer implements WebFetcher.Listener {

	private static final String CHECK_SERVER_FOR_NEW_LEVELS = "checkServer for new levels ";

	private static final String TAG = CheckServer.class.getSimpleName();

	private BetterDefaultActivity context = null;

	private URL url = null;

	private ProgressDialog progressBar;
	
	private ConnectionChecker connectionChecker;

	public CheckServer(BetterDefaultActivity context, URL url) {
		this.context = context;
		this.url = url;
	}
	
	public CheckServer(BetterDefaultActivity context) {
		this.context = context;
	}

	public void checkServer() {
		try {
			connectionChecker = new ConnectionChecker(url, this, 2000L);

			// The dialog is shown before the checker starts, so a completion callback always finds
			// a dialog to dismiss.
			progressBar = new ProgressDialog(context);
			progressBar.setMessage(CraniatiEnigma.checking_connection);
			progressBar.setCancelable(false);
			progressBar.show();

			connectionChecker.start();
		} catch (Exception e) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}

	public void onWebData(URL url, Object obj, long date) {
	}

	public void onWebDone() {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	/**
	 * An error only closes the dialog; the message is not shown or passed on.
	 */
	public void onWebError(String msg) {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
	}

	public void onWebData(URL url, Object obj) {
	}
}
