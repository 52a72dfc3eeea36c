/*
 * Hosts a WebView tab inside a parent activity cast to TabWidget, and reopens the last page it
 * finished loading. onCreate configures the view and installs a WebViewClient. It then loads the
 * URL stored under "lastBrowserUrl" in CraniatiEnigma.settings through loadBrowserUrlWithProgress,
 * which creates the progress dialog that the client later shows and dismisses. Each finished page
 * with a new URL writes that URL back to the preference, so the stored value follows navigation.
 * Options-menu items and the Back key drive history, manual URL entry and the return to the
 * previous tab.
 */
package com.sollelin.craniati.tabs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.widget.TabHost;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.main.CraniatiEnigma;

public class BrowserActivity extends BetterDefaultActivity {

	@SuppressWarnings("unused")
	private static final String	TAG						= BrowserActivity.class.getSimpleName();
	private static final String	GA_PW_CRANIATI_BROWSER	= "/CraniatiBrowser";
	private WebView				browser;
	private Menu				mMenu;
	/**
	 * Replaced by each loadBrowserUrlWithProgress call; the WebViewClient callbacks show and
	 * dismiss whichever instance is current at the time.
	 */
	private ProgressDialog		progressBar;
	/**
	 * Built once in onCreate and reused for every load error; onReceivedError overwrites its
	 * title, message and button each time.
	 */
	private AlertDialog			alertDialog;
	private boolean				urlChanged				= true;
	/**
	 * Holds the editor from the most recent URL write in onPageFinished.
	 */
	private SharedPreferences.Editor	editor;
	/**
	 * Taken from the parent in onCreate; onKeyDown uses it to switch back to the previous tab.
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
		try {
			// Passing true also removes disk-cached files, so pages load from the network after
			// each resume. Any exception is swallowed so the resume still completes.
			browser.clearCache(true);
		} catch (Exception e) {
		}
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

		// Configure the webview
		WebSettings settings = browser.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		// Prefers cached copies even when stale; only the clearing in onResume forces fresh
		// network loads.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		browser.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		// Alert dialog used for displaying errors
		alertDialog = new AlertDialog.Builder(this).create();

		// Every link is reloaded inside this WebView, and the progress dialog is tied to page
		// loads.
		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				try {
					if (progressBar != null && !progressBar.isShowing()) {
						progressBar.setMessage("Loading...");
						progressBar.show();
					}
					view.loadUrl(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Returning true tells WebView the app handled the URL; the explicit loadUrl above
				// is what actually navigates.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				try {
					if (progressBar != null && progressBar.isShowing()) {
						progressBar.dismiss();
					}
				} catch (Exception e) {
					// We don't care if an exception was caught here
				}
				try {
					// Hide the forgotten keyboard
					InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					// A flags value of 0 puts no conditions on hiding the keyboard.
					mgr.hideSoftInputFromWindow(browser.getWindowToken(), 0);
				} catch (Exception e) {
					// We don't care if an exception was caught here
				}
				// The value is written only when it changed. This avoids a commit on every page
				// finish.
				String oldUrl = CraniatiEnigma.settings.getString("lastBrowserUrl", "http://www.google.com");
				// For example, reloading the stored page after a resume finds equal strings and
				// skips the write.
				if (!oldUrl.equals(url)) {
					// Save the previously loaded page so it gets loaded the next time the user enters this activity
					editor = CraniatiEnigma.settings.edit();
					editor.putString("lastBrowserUrl", url);
					// commit writes the preference synchronously before returning.
					editor.commit();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (progressBar.isShowing()) {
					progressBar.dismiss();
				}
				alertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
				alertDialog.setMessage(description);
				// The OK button only closes the dialog.
				alertDialog.setButton(CraniatiEnigma.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				alertDialog.show();
			}
		});
		// On first launch, with no stored value, the Google home page is the fallback.
		String urlToLoad = CraniatiEnigma.settings.getString("lastBrowserUrl", "http://www.google.com");
		loadBrowserUrlWithProgress(urlToLoad);
	}

	/**
	 * Each call builds a new ProgressDialog, shows it, then starts the load; onPageFinished or
	 * onReceivedError later dismisses it.
	 */
	public void loadBrowserUrlWithProgress(String url) {
		progressBar = new ProgressDialog(this);
		progressBar.setMessage("Loading...");
		progressBar.show();
		browser.loadUrl(url);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mMenu = menu;
		// Items 0 and 1 are taken to be back and forward, in the order browsermenu inflates them.
		// They are reset each time the menu is about to show, so they match the current history.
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
							// Appending "" turns the Editable into a String; the text is passed as
							// typed, so an entry without a scheme reaches WebView unchanged.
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
			// finish closes only this activity.
			finish();
			retValue = true;
			break;
		case R.id.googlehome:
			loadBrowserUrlWithProgress("http://www.google.com");
			retValue = true;
			break;
		default:
			// An item with a submenu returns false so the system opens it; any other unhandled
			// item just toasts its title.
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
		// Back walks the WebView history first. Once history is empty, it returns to the previous
		// tab, unless that tab is index 0, where the default back behaviour runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (browser.canGoBack()) {
				browser.goBack();
			} else {
				if (((TabWidget) getParent()).getPrevTab() != 0) {
					tabHost.setup();
					tabHost.setCurrentTab(((TabWidget) getParent()).getPrevTab());
				} else {
					// Returning here bypasses retValue, so the superclass result is returned
					// directly.
					return super.onKeyDown(keyCode, event);
				}
			}
			retValue = true;
		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}
}
