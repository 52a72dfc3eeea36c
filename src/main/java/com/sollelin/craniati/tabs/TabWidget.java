/*
 * Hosts the game screen as a full-screen tab activity with four tabs (Level, Solution, Hints,
 * Browser), each backed by its own activity, plus an ad banner and a text line filled from a
 * remote feed. onCreate builds everything in one pass, and finishes at once when
 * CraniatiEnigma.singleton is null, because every tab intent is built against that context. It
 * also starts a GetTwitterPost fetch, whose constructor registers this activity as its Observer,
 * so the message arrives later through update. currentTab and prevTab are kept by hand through the
 * setters and are separate from the TabHost's own selection.
 */
package com.sollelin.craniati.tabs;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.sollelin.craniati.R;
import com.sollelin.craniati.main.CraniatiEnigma;
import com.sollelin.craniati.tasks.GetTwitterPost;

import java.util.Observable;
import java.util.Observer;

public class TabWidget extends TabActivity implements Observer {

	private static final String TAG = TabWidget.class.getSimpleName();
	private static final String HINTS_CAPS = "Hints";
	private static final String CURRENTLEVEL = "currentlevel";
	private static final String SOLUTION = "Solution";
	private static final String HINTS = "hints";
	private AdView adgameview;
	private TextView twitterText;
	private LinearLayout twitterLayout;
	/**
	 * Index the class last recorded; it starts at 0 to match the Level tab, which onCreate adds
	 * first.
	 */
	private int currentTab = 0;
	private int prevTab = 0;

	private Handler twitterHandler = new Handler();

	public int getCurrentTab() {
		return currentTab;
	}

	/**
	 * Moves the old index into prevTab before storing the new one; e.g. with currentTab 1, calling
	 * setCurrentTab(2) leaves prevTab 1 and currentTab 2.
	 */
	public void setCurrentTab(int currentTab) {
		this.prevTab = this.currentTab;
		this.currentTab = currentTab;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the shared singleton is missing, the else branch is skipped entirely, so none of
		// the views or tabs below are set up.
		if (CraniatiEnigma.singleton == null) {
			finish();
		} else {
			// Window features must be requested before setContentView, which is why the title
			// removal and fullscreen flags come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			setContentView(R.layout.gameview);
			
			adgameview = (AdView) findViewById(R.id.adgameview);
			adgameview.setVisibility(AdView.VISIBLE);
			adgameview.requestFreshAd();
			
			LinearLayout layMain = (LinearLayout) findViewById(R.id.mainlayout);
			
			twitterText = (TextView) findViewById(R.id.twitterText);

			twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
			// Only starts the fetch; the text reaches twitterText later through update, not here.
			new GetTwitterPost(this).exec();

			Display display = getWindowManager().getDefaultDisplay();

			// Picks a background by display height and rotation: heights up to 480 use the smaller
			// images, with a further split at 320 in portrait. E.g. a 320-pixel portrait display
			// gets deepblueqvga, 400 gets deepblues, 800 gets deepblue, and any rotated display
			// gets a landscape image for its size group.
			if (display.getHeight() <= 480) {
				if (display.getOrientation() == 0) {
					/* Portrait */
					if (display.getHeight() <= 320) {
						layMain.setBackgroundResource(R.drawable.deepblueqvga);
					} else {
						layMain.setBackgroundResource(R.drawable.deepblues);
					}
				} else {
					/* Landscape */
					layMain.setBackgroundResource(R.drawable.deepbluesl);
				}
			} else {
				if (display.getOrientation() == 0) {
					/* Portrait */
					layMain.setBackgroundResource(R.drawable.deepblue);
				} else {
					/* Landscape */
					layMain.setBackgroundResource(R.drawable.deepbluel);
				}
			}

			TabHost tabHost = getTabHost();
			// Prepares the host before the four addTab calls below.
			tabHost.setup();

			Resources res = getResources();

			tabHost = getTabHost();

			Intent intent = null;

			TabHost.TabSpec spec = null;

			// The intent and spec variables are reused for each tab; the tags CURRENTLEVEL,
			// "solution", HINTS and "browser" are added in that order, giving tab indices 0 to 3.
			intent = new Intent().setClass(CraniatiEnigma.singleton,
					LevelActivity.class);
			spec = tabHost
					.newTabSpec(CURRENTLEVEL)
					.setIndicator("Level", res.getDrawable(R.drawable.tablevel))
					.setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(CraniatiEnigma.singleton,
					SolutionActivity.class);
			spec = tabHost
					.newTabSpec("solution")
					.setIndicator("Solution",
							res.getDrawable(R.drawable.tabsolution))
					.setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(CraniatiEnigma.singleton,
					HintsActivity.class);
			spec = tabHost
					.newTabSpec(HINTS)
					.setIndicator("Hints", res.getDrawable(R.drawable.tabhints))
					.setContent(intent);
			tabHost.addTab(spec);

			intent = new Intent().setClass(CraniatiEnigma.singleton,
					BrowserActivity.class);
			spec = tabHost
					.newTabSpec("browser")
					.setIndicator("Browser",
							res.getDrawable(R.drawable.tabhelper))
					.setContent(intent);
			tabHost.addTab(spec);

			// Sets the recorded index and the host's selection both to the Level tab, so they
			// agree at start; prevTab is not changed.
			this.currentTab = 0;
			tabHost.setCurrentTab(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void setPrevTab(int prevTab) {
		this.prevTab = prevTab;
	}

	public int getPrevTab() {
		return prevTab;
	}

	/**
	 * Observer callback. data must be non-null because toString is called on it. It comes on the
	 * fetcher's thread, so the text is set through twitterHandler.
	 */
	public void update(Observable observable, final Object data) {
		twitterHandler.post(new Runnable() {
			public void run() {
				twitterText.setText(data.toString());
			}
		});
	}
}
