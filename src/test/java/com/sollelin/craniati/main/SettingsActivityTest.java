/*
 * Clicks the three settings boxes and checks that each new value reaches the database, then checks
 * the hidden level-29 box. The restart helper flips every value in memory before reloading from
 * the database, so any value that was not written comes back wrong. A stub analytics tracker
 * records whether stop was called.
 */
package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The settings boxes, saved in the database, and the level-29 box.
 */
public class SettingsActivityTest extends CraniatiTestCase {

	/**
	 * Set only by the stub tracker's stop.
	 */
	private boolean trackerStopped;

	private SettingsActivity openSettings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * Turns the values held in memory over, then reads them from the database, as a restart does.
	 */
	private void restart() {
		UserInfo.UPLOAD_INFO = !UserInfo.UPLOAD_INFO;
		UserInfo.USE_ANALYTICS = !UserInfo.USE_ANALYTICS;
		UserInfo.AUTOMATIC_LEVEL_CHECK = !UserInfo.AUTOMATIC_LEVEL_CHECK;
		// getUserInfo overwrites the flipped static fields with the stored row.
		CraniatiEnigma.dbHelper.getUserInfo();
	}

	@Test
	public void eachBoxIsSavedAndUntickingAnalyticsStopsTheTracker() {
		startMain();
		// The stub's stop only records the call.
		CraniatiEnigma.tracker = new GoogleAnalyticsTracker() {
			@Override
			public void stop() {
				trackerStopped = true;
			}
		};
		// The bundled user uploads its details, with neither analytics nor automatic checks
		SettingsActivity settings = openSettings();
		// Each click turns a box over: upload goes to false, while analytics and automatic checks
		// go to true.
		settings.findViewById(R.id.uploadInfo).performClick();
		settings.findViewById(R.id.useAnalytics).performClick();
		settings.findViewById(R.id.automaticCheck).performClick();
		// Turning analytics on does not stop the tracker.
		assertFalse(trackerStopped);
		restart();
		assertFalse(UserInfo.UPLOAD_INFO);
		assertTrue(UserInfo.USE_ANALYTICS);
		assertTrue(UserInfo.AUTOMATIC_LEVEL_CHECK);

		// Unticking analytics stops the tracker and stores false.
		settings.findViewById(R.id.useAnalytics).performClick();
		assertTrue(trackerStopped);
		restart();
		assertFalse(UserInfo.USE_ANALYTICS);
	}

	@Test
	public void theHiddenBoxShowsItsHintAtLevelTwentyNineOnly() {
		startMain();
		// At the default level, the hidden box's layout is GONE.
		assertEquals(View.GONE, openSettings().findViewById(R.id.LinearLayout03).getVisibility());

		// Index 28 is level 29. There the layout shows, and ticking the box opens a hint dialog.
		GameInfo.CURRENT_LEVEL_DISPLAYED = 28;
		SettingsActivity settings = openSettings();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.LinearLayout03).getVisibility());
		settings.findViewById(R.id.CheckBox01).performClick();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals("You did it before...do it again...this time in some other place.",
				shadowOf(hint).getMessage().toString());
	}
}
