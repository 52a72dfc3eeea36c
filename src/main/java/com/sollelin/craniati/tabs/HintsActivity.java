/*
 * Shows the hints for the currently displayed level in a WebView that sits inside a tabbed parent
 * activity. Each time the activity resumes, it either asks an unregistered user to register or
 * builds a hints URL from the level and user ids and loads it; the register dialog's cancel button
 * loads the same page anyway. A shared ProgressDialog is created by loadBrowserUrlWithProgress or
 * checkServer and is dismissed by the WebViewClient callbacks or by the connection-check
 * callbacks, so one of those two methods must run before any callback reads progressBar.
 * checkServer starts a ConnectionChecker whose listener callbacks store the response and then
 * either reload the hints or show the single reused mAlertDialog.
 */
package com.sollelin.craniati.tabs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;
import com.sollelin.craniati.main.RegisterActivity;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

import org.hermit.android.net.ConnectionChecker;
import org.hermit.android.net.WebFetcher;

public class HintsActivity extends BetterDefaultActivity implements View.OnTouchListener, WebFetcher.Listener {

	private static final String GA_PW_CRANIATI_HINTS = "/CraniatiHints";
	private static final String TAG = HintsActivity.class.getSimpleName();
	private static final int DIALOG_REGISTER = 1;
	/**
	 * These query fragments are appended in this order after the base URL; for server id 17, user
	 * 42 and level 3 the query becomes "/hint/listhints?levelid=17&userid=42&levelCounter=3&ref="
	 * followed by the current epoch milliseconds.
	 */
	private static final String PATH_PORTION_HINT_LISTHINTS_LEVELID = "/hint/listhints?levelid=";
	private static final String PATH_PORTION_USERID = "&userid=";
	private static final String PATH_PORTION_LEVEL_COUNTER = "&levelCounter=";
	private static final String PATH_PORTION_REF = "&ref=";

	private TabHost tabHost;
	private WebView browser;

	private AlertDialog mAlertDialog;
	private Menu mMenu;
	private ProgressDialog progressBar;

	private ConnectionChecker mConnectionChecker;
	/**
	 * Holds the text of the last onWebData result, which onWebDone compares against the fetcher
	 * status strings.
	 */
	private String checkResponse;
	private URL hintsUrl;
	/**
	 * Rebuilt from the current level and user every time before it is loaded, so it never carries
	 * a stale level.
	 */
	private String hintsPageUrl;

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {

		super.onStop();
	}

	@Override
	protected void onResume() {

		// The activity has become visible (it is now "resumed").
		super.onResume();

		// hide the soft keyboard
		try {
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Any exception from the input method service is swallowed, so a keyboard problem
			// never stops the hints from loading.
			mgr.hideSoftInputFromWindow(browser.getWindowToken(), 0);
		} catch (Exception e) {
		}
		// switch to the hints tab
		((TabWidget) getParent()).setCurrentTab(2);

		// A server user id of 0 is treated as "not registered".
		if (UserInfo.SERVER_USER_ID == 0) {
			// unregistered users get asked to register first
			showDialog(DIALOG_REGISTER);
		} else {
			Toast.makeText(this, "Please, no spoilers!", Toast.LENGTH_SHORT).show();
			// The ref value is the current time in milliseconds, which makes every request URL
			// distinct, so the cache-first mode set in onCreate cannot return an earlier copy of
			// this page.
			hintsPageUrl = "http://www.puzzlehost.example/app-0.1"
					+ HintsActivity.PATH_PORTION_HINT_LISTHINTS_LEVELID + GameInfo.getCurrentDisplayedLevel().getLevelServerId()
					+ HintsActivity.PATH_PORTION_USERID + UserInfo.SERVER_USER_ID + HintsActivity.PATH_PORTION_LEVEL_COUNTER
					+ GameInfo.getCurrentDisplayedLevel().getLevelNumber() + HintsActivity.PATH_PORTION_REF
					+ (new Date()).getTime();
			loadBrowserUrlWithProgress(hintsPageUrl);
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {

		Dialog dialog;
		switch (id) {
		// The Activity framework calls this once per id and keeps the result, so
		// showDialog(DIALOG_REGISTER) reuses the same dialog on later resumes.
		case DIALOG_REGISTER:
			dialog = new AlertDialog.Builder(this)
					.setTitle(CraniatiEnigma.toolboxRegister)
					.setMessage(getString(R.string.only_registered_users_post))
					.setPositiveButton(CraniatiEnigma.OK,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog,
										final int whichButton) {
									// Let's load the register activity
									Intent intentRegister = new Intent(
											CraniatiEnigma.singleton,
											RegisterActivity.class);
									CraniatiEnigma.singleton
											.startActivity(intentRegister);
								}
							})
					.setNegativeButton(CraniatiEnigma.CANCEL,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(final DialogInterface dialog,
										final int whichButton) {
									// user cancelled the registration: load
									// hints for this level.
									hintsPageUrl = "http://www.puzzlehost.example/app-0.1"
											+ HintsActivity.PATH_PORTION_HINT_LISTHINTS_LEVELID + GameInfo.getCurrentDisplayedLevel().getLevelServerId()
											+ HintsActivity.PATH_PORTION_USERID + UserInfo.SERVER_USER_ID + HintsActivity.PATH_PORTION_LEVEL_COUNTER
											+ GameInfo.getCurrentDisplayedLevel().getLevelNumber() + HintsActivity.PATH_PORTION_REF
											+ (new Date()).getTime();
									loadBrowserUrlWithProgress(hintsPageUrl);

								}
							}).create();
			break;
		default:
			// Any other id yields null, so the framework has no dialog to show for it.
			dialog = null;
		}
		return dialog;
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Clear the cache
		// Note that this affects all WebView instances
		browser.clearCache(true);
		// release the WebView
		browser.destroy();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.hints);

		LinearLayout layout = (LinearLayout) findViewById(R.id.levellayout);

		// Kept for onKeyDown, which switches the parent back to its previous tab.
		tabHost = ((TabWidget) getParent()).getTabHost();

		browser = (WebView) findViewById(R.id.webkit);
		// An all-zero ARGB value makes the WebView background fully transparent, so the layout
		// behind it shows through.
		browser.setBackgroundColor(0x00000000);

		WebSettings settings = browser.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(true);
		// Cached pages are used whenever present, even when stale, and the network is tried only
		// on a miss.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setBuiltInZoomControls(true);

		// scrollbars
		browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// This single dialog is reused for every error; each error path resets its title, message
		// and button before showing it.
		mAlertDialog = new AlertDialog.Builder(this).create();

		browser.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

				// Returning true after loading the link ourselves keeps all navigation inside this
				// WebView and its back history.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(final WebView view, final String url) {

				// The progressBar field must already be non-null here, which
				// loadBrowserUrlWithProgress ensures before it starts any load.
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				// to get rid of keyboard when clicking on links and returning
				try {
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(browser.getWindowToken(), 0);
				} catch (Exception e) {
				}
			}

			@Override
			public void onReceivedError(final WebView view, final int errorCode,
					final String description, final String failingUrl) {

				// The view is blanked so that a partial or error page is not left showing beneath
				// the alert.
				browser.clearView();

				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}

				mAlertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
				mAlertDialog.setMessage(description);
				mAlertDialog.setButton(CraniatiEnigma.OK,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {

								// do nothing
							}
						});
				mAlertDialog.show();
			}

			@Override
			public void onLoadResource(final WebView view, final String url) {

				// The dialog is shown again when a resource starts loading after it has been
				// dismissed, and onPageFinished closes it once the page completes.
				if (!progressBar.isShowing()) {
					progressBar.setMessage("Loading...");
					progressBar.show();
				}
				super.onLoadResource(view, url);

			}
		});
	}

	public void loadBrowserUrlWithProgress(final String url) {

		// Any dialog that is already showing is closed before the field is replaced, so an older
		// dialog is not left on screen with no reference to it.
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("Loading...");
		progressBar.show();
		try {
			// actually load the url
			browser.loadUrl(url);
		} catch (Exception e) {
			// If loadUrl throws, the progress dialog is closed here because no page callback will
			// come to dismiss it.
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}

	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {

		this.mMenu = menu;
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.hintsmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		boolean retVal = false;

		switch (item.getItemId()) {

		case R.id.home:
			finish();
			retVal = true;
			break;
		default:
			if (item.hasSubMenu()) {

				retVal = false;
			} else {
				// Any leaf item other than home only shows its title as a toast and is reported as
				// handled; items with submenus return false.
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * Override the default key handler to enable back button navigation in browser history
	 *
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {

		boolean retVal = true;
		// Back first walks the browser's history, then returns to the parent's previous tab. A
		// previous tab index of 0 falls through to the default back handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (browser.canGoBack()) {
				browser.goBack();
			} else if (((TabWidget) getParent()).getPrevTab() != 0) {
				// setup() is called on the host before the tab is switched.
				tabHost.setup();
				tabHost.setCurrentTab(((TabWidget) getParent()).getPrevTab());
			} else {
				retVal = super.onKeyDown(keyCode, event);
			}
		} else {
			retVal = super.onKeyDown(keyCode, event);
		}
		return retVal;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {

		// Returning false leaves every touch event to the view's own handling.
		return false;
	}

	/**
	 * Only the two-argument overload below records data; this overload ignores its arguments.
	 */
	@Override
	public void onWebData(final URL url, final Object data, final long fromCache) {

	}

	@Override
	public void onWebData(final URL url, final Object data) {

		checkResponse = data.toString();
		// The URL and the response text are stored, and onWebDone reads the response text
		// afterwards.
		hintsUrl = url;
	}

	@Override
	public void onWebDone() {

		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		// Status matching ignores case. Success rebuilds and loads the hints and then returns
		// early so that no alert is shown, a timeout gets the connection message, and null or any
		// other text gets the unknown-error message.
		if ((checkResponse != null)
				&& checkResponse.equalsIgnoreCase(
						"WEBFETCHER_SUCCESS")) {

			hintsPageUrl = "http://www.puzzlehost.example/app-0.1"
					+ HintsActivity.PATH_PORTION_HINT_LISTHINTS_LEVELID + GameInfo.getCurrentDisplayedLevel().getLevelServerId()
					+ HintsActivity.PATH_PORTION_USERID + UserInfo.SERVER_USER_ID + HintsActivity.PATH_PORTION_LEVEL_COUNTER
					+ GameInfo.getCurrentDisplayedLevel().getLevelNumber() + HintsActivity.PATH_PORTION_REF
					+ (new Date()).getTime();
			// The load is posted to the UI thread because WebView methods must be called there.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {

					loadBrowserUrlWithProgress(hintsPageUrl);
					browser.requestFocus();
				}
			});
			return;
		} else if ((checkResponse != null)
				&& checkResponse.equalsIgnoreCase(
						"WEBFETCHER_TIMEOUT")) {
			mAlertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
			mAlertDialog
					.setMessage(getString(R.string.server_or_no_connection));
			mAlertDialog.setButton(CraniatiEnigma.OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {

							// do nothing
						}
					});

		} else {
			mAlertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
			mAlertDialog
					.setMessage(getString(R.string.unknown_error_try_again));
			mAlertDialog.setButton(CraniatiEnigma.OK,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, final int which) {

							// do nothing
						}
					});
		}
		// The alert prepared by either failure branch is shown on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mAlertDialog.show();
			}
		});

	}

	@Override
	public void onWebError(final String msg) {

		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}
		mAlertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
		// Network-unreachable and unresolved-host failures share one message; these are matched on
		// the start of the exception text, and any other message is appended to the generic error
		// text.
		if (msg.startsWith("java.net.SocketException: Network unreachable")) {
			mAlertDialog.setMessage(getString(R.string.network_error_message));
		} else if (msg
				.startsWith("java.net.UnknownHostException: Host is unresolved")) {
			mAlertDialog.setMessage(getString(R.string.network_error_message));
		} else {
			mAlertDialog.setMessage(getString(R.string.unknown_error_message)
					+ " " + msg);
		}
		mAlertDialog.setButton(CraniatiEnigma.OK,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(final DialogInterface dialog, final int which) {

						// do nothing
					}
				});
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mAlertDialog.show();
			}
		});

	}

	public void checkServer(final URL url) {

		// Create the <code>ConnectionChecker</code>.
		try {
			// This activity is passed in as the listener, so the outcome of the check arrives
			// through onWebData, onWebDone and onWebError.
			mConnectionChecker = new ConnectionChecker(url, this, 1000L);
			progressBar = new ProgressDialog(this);
			progressBar.setMessage(getString(R.string.checking_connection));
			// The dialog cannot be cancelled by the user, so only the listener callbacks or the
			// catch block below close it.
			progressBar.setCancelable(false);
			progressBar.show();

			// Start the check.
			mConnectionChecker.start();
		} catch (Exception e) {
			// If creating or starting the checker throws, the dialog is closed, because no
			// callback will arrive to dismiss it.
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}

	private String encode(final String input) {

		// The input is first transformed by the shared crypto helper and then URL-encoded, so the
		// result can be placed in a query string.
		return URLEncoder.encode(CraniatiEnigma.crypto.encode(input));

	}

}
