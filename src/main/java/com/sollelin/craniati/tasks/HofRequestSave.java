/*
 * Sends a save request carrying the encrypted user id to the levels server and reports the
 * outcome. exec builds the URL and starts a JsonResponseFetcher with this object as listener. A
 * reply containing mdevice sets UserInfo.INFO_UPLOADED and calls dbHelper.updateUserInfo without
 * notifying anyone. Any other reply goes to observers unchanged, and parse or network errors reach
 * them as strings starting with "Error|". The context given to the constructor must implement
 * Observer.
 */
package com.sollelin.craniati.tasks;

import android.app.AlertDialog;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.hermit.android.net.JsonResponseFetcher;
import org.hermit.android.net.WebFetcher;
import org.json.JSONException;
import org.json.JSONObject;

public class HofRequestSave extends Observable implements WebFetcher.Listener {

	private static final String HOF_PHONESAVE_CREATE_CREATE_USER_ID = "/hof/phonesave?create=Create&user.id=";

	private static final String SAVE_HOF_REQUEST_URL = "SAVE HOF REQUEST URL: ";

	private static final String TAG = HofRequestSave.class.getSimpleName();

	private AlertDialog.Builder ad = new AlertDialog.Builder(CraniatiEnigma.singleton);

	private BetterDefaultActivity context = null;
	
	private JsonResponseFetcher responseFetcher;

	public HofRequestSave() {
		
	}
	
	public HofRequestSave(BetterDefaultActivity context) {
		this.context = context;
		addObserver((Observer)this.context);
	}

	public void exec() {
		saveHofRequest();
	}
	
	private void saveHofRequest() {
		URL url = null;
		StringBuilder urlAsString = new StringBuilder();
		try {

			urlAsString.append("http://www.levels-server.example/game-0.1")
					.append(HOF_PHONESAVE_CREATE_CREATE_USER_ID).append(encode("" + UserInfo.SERVER_USER_ID));

			url = new URL(urlAsString.toString());
		} catch (MalformedURLException e) {
			
		}

		responseFetcher = new JsonResponseFetcher(url, this, 5000L);
		responseFetcher.start();
	}

	public void onWebData(URL url, Object obj, long date) {

	}

	/**
	 * Success is recognised only by the presence of the mdevice key; its value is never read.
	 */
	public void onWebData(URL url, Object obj) {
		try {
			JSONObject jsonObject = new JSONObject(obj.toString());

			if (jsonObject.has("mdevice")) {
				UserInfo.INFO_UPLOADED = true;

				CraniatiEnigma.dbHelper.updateUserInfo();
			} else {
				setChanged();
				notifyObservers(obj);
			}

		} catch (JSONException e) {
			setChanged();
			// Parse and network errors share the "Error|" prefix, so an observer can tell them
			// apart from a raw reply; e.g. an error message m arrives as "Error|m".
			notifyObservers("Error|" + e.getMessage());
		}
	}

	public void onWebDone() {
	}

	public void onWebError(String msg) {
		setChanged();
		notifyObservers("Error|" + msg);
	}
	
	/**
	 * Protected, so a subclass may override how the id is encoded.
	 */
	protected String encode(String userId) {
		return URLEncoder.encode(CraniatiEnigma.crypto.encode(userId));
	}
}
