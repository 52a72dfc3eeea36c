/*
 * Asks the levels server whether newer levels exist and reports the answer as a broadcast on the
 * COM_SOLLELIN_CRANIATI_MY_UPDATE_RECEIVER action. checkServer builds the request from the
 * encrypted user id and the number of levels already known, shows a modal progress dialog, then
 * starts a JsonResponseFetcher with this object as listener. onWebDone and onWebError close the
 * dialog; the two-argument onWebData and onWebError send the broadcast, always with
 * UPDATE_AVAILABLE and with UPDATED_LEVELS or ERROR where they apply.
 */
package com.sollelin.craniati.tasks;

import android.app.ProgressDialog;
import android.content.Intent;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.hermit.android.net.JsonResponseFetcher;
import org.hermit.android.net.WebFetcher;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckForNewLevels implements WebFetcher.Listener {

	private static final String LEVEL_GETLEVELS_USERID_0_LOP_1 = "/level/getlevels?userid={0}&lop={1}";

	private static final String CHECK_SERVER_FOR_NEW_LEVELS = "checkServer for new levels ";

	private static final String TAG = CheckForNewLevels.class.getSimpleName();
	
	private static final String JSON_EXCEPTION_ERROR_STRING_IN_ON_WEB_DATA = "JSONException ERROR_STRING in onWebData: ";

	private BetterDefaultActivity context = null;

	private ProgressDialog progressBar;

	private JsonResponseFetcher responseFetcher;

	private static final String COM_SOLLELIN_CRANIATI_MY_UPDATE_RECEIVER = "com.sollelin.craniati.MY_UPDATE_RECEIVER";

	public CheckForNewLevels(BetterDefaultActivity context) {
		this.context = context;
	}

	public void checkServer() {
		try {
			// The user id goes out encrypted and URL-encoded, and the current LEVELS count goes
			// out as lop; e.g. with 12 levels loaded the query ends in lop=12. MessageFormat
			// formats that count with the default locale's number grouping.
			Object[] arguments = {
					encode("" + UserInfo.SERVER_USER_ID),
					GameInfo.LEVELS.size() };

			String urlAsString = MessageFormat.format(
					LEVEL_GETLEVELS_USERID_0_LOP_1, arguments);

			URL url = new URL("http://www.levels-server.example/game-0.1"
					+ urlAsString);

			responseFetcher = new JsonResponseFetcher(url, this, 5000L);

			// The dialog cannot be cancelled by the user, so it stays until onWebDone or
			// onWebError dismisses it.
			progressBar = new ProgressDialog(context);
			progressBar.setMessage(CraniatiEnigma.checking_for_new_levels);
			progressBar.setCancelable(false);
			progressBar.show();

			responseFetcher.start();

		} catch (MalformedURLException e) {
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

	public void onWebError(String msg) {
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		// Failures use the same action as results, with UPDATE_AVAILABLE false and the message
		// under ERROR, so one receiver handles both.
		Intent intent = new Intent();
		intent.setAction(COM_SOLLELIN_CRANIATI_MY_UPDATE_RECEIVER);
		intent.putExtra("UPDATE_AVAILABLE", false);
		intent.putExtra("ERROR", msg.toString());
		context.sendBroadcast(intent);
	}

	/**
	 * An explicit update flag is passed through as is; a levels key means an update, with the raw
	 * JSON attached as UPDATED_LEVELS; anything else, or JSON that fails to parse, means no
	 * update. The update key is checked first, so a reply with both keys uses only the flag.
	 */
	public void onWebData(URL url, Object obj) {

		Intent intent = new Intent();
		intent.setAction(COM_SOLLELIN_CRANIATI_MY_UPDATE_RECEIVER);
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());

			if (jsonObject.has("update")) {
				boolean update = jsonObject.getBoolean("update");
				intent.putExtra("UPDATE_AVAILABLE", update);
			} else if (jsonObject.has("levels")) {
				intent.putExtra("UPDATE_AVAILABLE", true);
				intent.putExtra("UPDATED_LEVELS", obj.toString());
			} else {
				intent.putExtra("UPDATE_AVAILABLE", false);
			}

		} catch (JSONException e) {
			intent.putExtra("UPDATE_AVAILABLE", false);
		}

		context.sendBroadcast(intent);
	}

	/**
	 * Encrypts the id with the shared crypto helper, then URL-encodes the result so it can sit in
	 * a query string.
	 */
	private String encode(String userId) {
		return URLEncoder.encode(CraniatiEnigma.crypto.encode(userId));
	}
}
