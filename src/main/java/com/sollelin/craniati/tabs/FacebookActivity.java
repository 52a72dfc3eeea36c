/*
 * Shows an embedded Facebook live-stream box for the current game level in a WebView tab, inside a
 * parent activity cast to TabWidget. onCreate configures the view, adds a long-press hook that
 * dispatches a Shift key-down, installs a WebViewClient, and triggers the first load.
 * loadBrowserUrlWithProgress creates the progress dialog the client dismisses and loads an HTML
 * iframe string keyed to the level. Menu and Back-key handling walk WebView history first, then
 * fall back to the previous tab.
 */
package com.sollelin.craniati.tabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.main.CraniatiEnigma;

public class FacebookActivity extends BetterDefaultActivity {

	@SuppressWarnings("unused")
	private static final String	TAG						= FacebookActivity.class.getSimpleName();
	private static final String	GA_PW_CRANIATI_FACEBOOK	= "/CraniatiFacebook";

	/**
	 * Loads the stream HTML; the iframe inside it does the actual network navigation.
	 */
	private WebView				browser;
	private Menu				mMenu;
	/**
	 * Recreated by every loadBrowserUrlWithProgress call; the client callbacks act on the current
	 * instance.
	 */
	private ProgressDialog		progressBar;
	/**
	 * Single error dialog, refilled by onReceivedError for each failure.
	 */
	private AlertDialog			alertDialog;
	/**
	 * Used only by onKeyDown to return to the previous tab.
	 */
	private TabHost				tabHost;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TabWidget) getParent()).setCurrentTab(3); // Set the current tab
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hints);
		tabHost = ((TabWidget) getParent()).getTabHost();
		browser = (WebView) findViewById(R.id.webkit);
		LinearLayout layout = (LinearLayout) findViewById(R.id.levellayout);

		// Configure the webview
		WebSettings settings = browser.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// LOAD_NORMAL follows ordinary HTTP cache rules, and nothing here clears the cache on
		// resume.
		settings.setCacheMode(WebSettings.LOAD_NORMAL);
		browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		browser.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Sends Shift down before the WebView handles the long press, then prompts the
				// user to select text.
				emulateShiftHeld();
				// Returning false lets the WebView's own long-press handling run after the Shift
				// event.
				return false;
			}
		});

		// Alert dialog used for displaying errors
		alertDialog = new AlertDialog.Builder(this).create();

		// Define the webview client
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					// The null check covers callbacks that arrive before any dialog exists; an
					// already-visible dialog is left alone.
					if (progressBar != null && !progressBar.isShowing()) {
						progressBar.setMessage("Loading...");
						progressBar.show();
					}
					view.loadUrl(url);
				} catch (Exception e) {
				}
				// Returning true keeps navigation inside this WebView instead of handing the URL
				// to another app.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (progressBar != null && progressBar.isShowing()) {
						// Any exception while dismissing is swallowed so the keyboard hiding below
						// still runs.
						progressBar.dismiss();
					}
				} catch (Exception e) {
					// We don't care if an exception was caught here
				}
				try {
					// Hide the forgotten keyboard
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// Hides a soft keyboard left open by typing in the stream box.
					mgr.hideSoftInputFromWindow(browser.getWindowToken(), 0);
				} catch (Exception e) {
					// We don't care if an exception was caught here
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Dismisses the dialog before showing the error, so the two never stack.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				alertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
				alertDialog.setMessage(description);
				alertDialog.setButton(CraniatiEnigma.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		});
		// The argument is not read by loadBrowserUrlWithProgress; this call just starts the first
		// stream load.
		loadBrowserUrlWithProgress("http://www.google.com");
	}

	private void emulateShiftHeld() {
		try {
			// A left-Shift key-down with zero timestamps, no repeat and no meta state; only the
			// down event is dispatched.
			KeyEvent shiftPressEvent = new KeyEvent(0L, 0L, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(browser);
			Toast.makeText(this, "Select the text!", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * The url parameter is not read: every call, including the URL-entry and Google-home menu
	 * items, reloads the same stream for the current level.
	 */
	public void loadBrowserUrlWithProgress(String url) {
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("Loading...");
		progressBar.show();
		// The content is loaded as an HTML string. xid comes from
		// GameInfo.getCurrentLevelAsDisplayInteger(), so each level shows its own stream. Query
		// separators are written as &amp; because they sit inside an HTML attribute. The inline
		// style fixes the frame at 400x500 px, whatever sizes the query asks for.
		browser.loadData(
				"<iframe src=\"http://www.facebook.com/plugins/live_stream_box.php?app_id=YOUR_APP_ID&amp;width=100%&amp;height=100%&amp;xid="
						+ GameInfo.getCurrentLevelAsDisplayInteger()
						+ "&amp;via_url&amp;always_post_to_friends=true\" " +
						"scrolling=\"yes\" " +
						"frameborder=\"0\" " +
						"style=\"border:none; overflow:hidden; width:400px; height:500px;\" allowTransparency=\"true\"></iframe>",
				"text/html", "utf-8");
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mMenu = menu;
		// Back and forward items are enabled to match the WebView's history each time the menu
		// opens; they assume positions 0 and 1 in browsermenu.
		if (browser.canGoBack()) {
			mMenu.getItem(0).setEnabled(true); // Enable back button
		} else {
			mMenu.getItem(0).setEnabled(false); // Disable back button
		}
		if (browser.canGoForward()) {
			mMenu.getItem(1).setEnabled(true); // Enable forward button
		} else {
			mMenu.getItem(1).setEnabled(false); // Disable forward button
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mMenu = menu;
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.browsermenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retValue = false;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.back:
			if (browser.canGoBack())
				browser.goBack();
			retValue = true;
			break;
		case R.id.forward:
			if (browser.canGoForward())
				browser.goForward();
			retValue = true;
			break;
		case R.id.enterurl:
			LayoutInflater factory = LayoutInflater.from(this);
			final View textEntryView = factory.inflate(R.layout.alertdialogtextentry, null);
			AlertDialog enterUrlDialog = new AlertDialog.Builder(this).setTitle("Enter url").setView(textEntryView)
					.setPositiveButton(R.string.alertdialogok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// The typed text reaches loadBrowserUrlWithProgress but, since that
							// method ignores it, the level stream is shown again.
							loadBrowserUrlWithProgress(((EditText) textEntryView.findViewById(R.id.enterurlcontrol)).getText() + "");
							return;
						}
					}).setNegativeButton(R.string.alertdialogcancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							return;
						}
					}).create();
			enterUrlDialog.show();
			retValue = true;
			break;
		case R.id.home:
			// Closes only this tab's activity.
			finish();
			retValue = true;
			break;
		case R.id.googlehome:
			loadBrowserUrlWithProgress("http://www.google.com");
			retValue = true;
			break;
		default:
			// Unknown plain items toast their title and report handled; items with a submenu
			// return false so it opens.
			if (!item.hasSubMenu()) {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				retValue = true;
			}
			break;
		}
		return retValue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Back walks the WebView history first. Once history is empty, it switches to the previous
		// tab, unless that tab is index 0, where the default back behaviour runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (browser.canGoBack()) {
				browser.goBack();
			} else {
				if (((TabWidget) getParent()).getPrevTab() != 0) {
					// setup is called on the host before the tab switch.
					tabHost.setup();
					tabHost.setCurrentTab(((TabWidget) getParent()).getPrevTab());
				} else {
					// Returns straight away, bypassing retValue, so the default back behaviour's
					// result stands.
					return super.onKeyDown(keyCode, event);
				}
			}
			retValue = true;
		} else {
			// Every non-Back key goes to the superclass unchanged.
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
}
