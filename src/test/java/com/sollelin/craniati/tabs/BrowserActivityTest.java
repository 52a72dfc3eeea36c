/*
 * Tests the game's browser tab: its first page, loading a typed address, moving back and forward,
 * and reopening where it left off. Robolectric's WebView records loads but never finishes them.
 * finishPage therefore adds the last loaded address to the history and calls the tab's own
 * onPageFinished, as a device would. select prepares the menu, picks an item, drains the looper
 * and returns the menu for checks.
 */
package com.sollelin.craniati.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.EditText;

import com.sollelin.craniati.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class BrowserActivityTest extends GameTabTestCase {

	private BrowserActivity tab;
	private WebView browser;

	private void open(TabWidget game) {
		tab = buildTab(BrowserActivity.class, game).setup().get();
		browser = tab.findViewById(R.id.webkit);
	}

	/** The page loaded last finishes and enters the history, as a device's WebView records it. */
	private String finishPage() {
		// Only pages passed through here enter the history that back and forward use.
		String url = shadowOf(browser).getLastLoadedUrl();
		shadowOf(browser).pushEntryToHistory(url);
		shadowOf(browser).getWebViewClient().onPageFinished(browser, url);
		return url;
	}

	/**
	 * The menu is prepared before the item is chosen, so it shows the enabled states from just
	 * before the choice.
	 */
	private Menu select(int item) {
		Menu menu = optionsMenu(tab);
		tab.onOptionsItemSelected(menu.findItem(item));
		ShadowLooper.idleMainLooper();
		return menu;
	}

	@Test
	public void reopensTheLastFinishedPageAndItsMenuNavigates() {
		TabWidget game = startGame();
		open(game);
		// A new tab starts on the search home page.
		assertEquals("http://www.google.com", finishPage());

		// The positive button of the enter-URL dialog loads the typed address.
		select(R.id.enterurl);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.enterurlcontrol)).setText("http://127.0.0.1/one");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("http://127.0.0.1/one", finishPage());

		// With two pages in the history, back was enabled and forward was not; going back returns
		// to the first page.
		Menu menu = select(R.id.back);
		assertTrue(menu.findItem(R.id.back).isEnabled());
		assertFalse(menu.findItem(R.id.forward).isEnabled());
		assertEquals("http://www.google.com", browser.getOriginalUrl());
		// Forward was enabled after going back, and it returns to the typed page.
		menu = select(R.id.forward);
		assertTrue(menu.findItem(R.id.forward).isEnabled());
		assertEquals("http://127.0.0.1/one", browser.getOriginalUrl());

		// A new tab on the same game reloads the last finished page, not the home page.
		open(game);
		assertEquals("http://127.0.0.1/one", shadowOf(browser).getLastLoadedUrl());
		select(R.id.googlehome);
		assertEquals("http://www.google.com", shadowOf(browser).getLastLoadedUrl());
		// The home item finishes the tab.
		select(R.id.home);
		assertTrue(tab.isFinishing());
	}
}
