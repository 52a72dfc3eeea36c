/*
 * Fetches the newest post from a remote JSON timeline feed and hands its text to an observer. The
 * TabActivity constructor registers that activity as observer, so the activity must implement
 * Observer. exec starts a JsonResponseFetcher, and onWebData cuts the message out of the raw reply
 * and notifies. Errors, completion and parse failures are ignored, so in those cases the observer
 * hears nothing.
 */
package com.sollelin.craniati.tasks;

import android.app.AlertDialog;
import android.app.TabActivity;

import com.sollelin.craniati.main.CraniatiEnigma;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observable;
import java.util.Observer;

import org.hermit.android.net.JsonResponseFetcher;
import org.hermit.android.net.WebFetcher;

public class GetTwitterPost extends Observable implements WebFetcher.Listener {

	private static final String STRING_APOSTROPHE = "'";

	private static final String TAG = GetTwitterPost.class.getSimpleName();
	
	private AlertDialog.Builder ad = new AlertDialog.Builder(CraniatiEnigma.singleton);

	private TabActivity context = null;
	
	private JsonResponseFetcher responseFetcher;

	public GetTwitterPost() {
		
	}
	
	public GetTwitterPost(TabActivity context) {
		this.context = context;
		addObserver((Observer)this.context);
	}

	public void exec() {
		getLastTwitterPost();
	}
	
	public void getLastTwitterPost() {
		try {
			String pathTwitterTimeline = "http://twitter.com/statuses/user_timeline/examplegame.json?callback=twitterCallback2&count=1";

			URL url = new URL(pathTwitterTimeline);
			responseFetcher = new JsonResponseFetcher(url, this, 5000L);
			responseFetcher.start();
		} catch (MalformedURLException e) {
		
		}
	}

	public void onWebData(URL url, Object obj, long date) {

	}

	/**
	 * Takes the text between the first "text":" marker and the last "}]);" of the wrapped reply; 8
	 * is the marker's length, so the substring starts at the message's first character. If the
	 * closing marker is missing, substring throws and the catch drops the notification.
	 */
	public void onWebData(URL url, Object obj) {
		try {
			StringBuffer sb = new StringBuffer(obj.toString());
			String message = sb.substring(sb.indexOf("\"text\":\"") + 8, sb.lastIndexOf("\"}]);")); 
			// Observable delivers nothing unless setChanged is called before notifyObservers.
			setChanged();
			notifyObservers(message);
		} catch (Exception e) {
		
		}
	}

	public void onWebDone() {
	
	}

	public void onWebError(String msg) {
	
	}
}
