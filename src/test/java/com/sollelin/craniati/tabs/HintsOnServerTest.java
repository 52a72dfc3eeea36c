/*
 * Opens the hints tab at level 2 for a registered user and for an unregistered one, and checks the
 * hints address each loads, which carries the level id, user id and level counter. The
 * unregistered user is first shown a dialog asking them to register; its negative button then
 * loads the list with user id 0.
 */
package com.sollelin.craniati.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.sollelin.craniati.R;
import com.sollelin.craniati.ServerTestCase;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HintsOnServerTest extends ServerTestCase {

	/**
	 * The hints tab on level 2 for the given user.
	 */
	private HintsActivity openHints(long userId) {
		TabWidget game = startGame();
		// Set after startGame so this value is the one the tab reads.
		UserInfo.SERVER_USER_ID = userId;
		// Index 1 is level 2.
		GameInfo.CURRENT_LEVEL_DISPLAYED = 1;
		return buildTab(HintsActivity.class, game).setup().get();
	}

	private static String loadedUrl(HintsActivity hints) {
		return shadowOf((WebView) hints.findViewById(R.id.webkit)).getLastLoadedUrl();
	}

	@Test
	public void registeredUserGetsTheLevelsHints() {
		HintsActivity hints = openHints(7);
		assertTrue(loadedUrl(hints).startsWith(
				"http://www.puzzlehost.example/app-0.1/hint/listhints?levelid=2&userid=7&levelCounter=2&ref="));

		// A server check that succeeds loads the hints again and shows no error.
		hints.onWebData(null, "WEBFETCHER_SUCCESS");
		// After a successful check, the latest dialog is a ProgressDialog and not an error alert.
		hints.onWebDone();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void unregisteredUserIsAskedToRegisterAndCancelLoadsTheHints() {
		HintsActivity hints = openHints(0);
		assertEquals("Only registered users can post hints. Please register from the Toolbox menu.",
				message());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(loadedUrl(hints).startsWith(
				"http://www.puzzlehost.example/app-0.1/hint/listhints?levelid=2&userid=0&levelCounter=2&ref="));
	}
}
