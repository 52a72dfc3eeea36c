/*
 * Shows the current puzzle level in a WebView inside a tab of the parent TabWidget, and reacts to
 * level-specific actions: a timed triple tap, a sharp accelerometer reading, a change of weekday,
 * and notifications or vault text set once a page finishes loading. When a puzzle is met,
 * getAutomatedSolutionAndSelectNextTab switches to tab 1 and broadcasts the level's solution
 * there, while a broadcast on the submit-response action brings the user back to tab 0 and
 * reloads. Level data lives in GameInfo's static fields, which this class reads and changes when
 * paging levels or adding the first one. The receiver is registered in onCreate and onResume and
 * released in onStop and onDestroy, and the sensor listener is turned off in onPause, onStop and
 * onDestroy.
 */
package com.sollelin.craniati.tabs;

import static com.sollelin.craniati.constants.Constants.TOAST_DURATION_MS;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Gravity;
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
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;
import com.sollelin.craniati.main.CraniatiEnigma;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import org.hermit.android.net.FileFetcher;

/**
 * Registers itself as the WebView's touch listener and as the accelerometer listener, and as an
 * Observer it takes new Level objects through update.
 */
public class LevelActivity extends BetterDefaultActivity implements View.OnTouchListener, Observer, SensorEventListener {
	 
	/*######## CONSTANTS ########*/
	private static final int L1_KNOCK_TIMES = 3;
	
	private static final String TAG = LevelActivity.class.getSimpleName();
	private static final String WHO_S_THERE = "Who's there?";
	private static final String FILE_ANDROID_ASSET_LEVELS_LOCAL_LEVEL1_LEVEL1_HTML = "file:///android_asset/levels/local/level1/level1.html";
	private static final String AUDIO_MP3 = "audio/mp3";
	private static final String VIDEO_3GP = "video/3gp";
	private static final String ON_TOUCH_ARG1_GET_ACTION = "onTouch>arg1>getAction> ";
	private static final String _3GP = "3gp";
	private static final String STRING_MP3 = "mp3";
	private static final String YOU_RE_DOING_IT_WRONG_OR_TOO_SLOW = "You're doing it wrong...or too slow";
	private static final long SECOND = 1000; //Seconds in miliseconds.
	private static final String GA_PW_CRANIATI_LEVEL = "/CraniatiLevel";
	private static final String LOADING_LEVEL = "Loading level ";
	private static final String LEVEL = "Level ";

	/* User interface */
	private WebView browser;
	private WebSettings settings;
	private ProgressDialog progressBar;
	private TextView demo;
	
	
	/* Sensors */
	private SensorManager mSensorManager;
	protected Sensor sensor;
	
	
	/* Helper classes */
	private FileFetcher fileFetcher;
	private AlertDialog alertDialog;
	private Random rnd = new Random();	


    private NotificationManager mNotificationManager;

    /* Level 1 variables */
	private boolean l1KnockFlag = false;
	/**
	 * Counts ACTION_UP events in the current series; it is reset to 0 on a slow third tap or on a
	 * solve, so it never exceeds 3.
	 */
	private int l1KnockCounter = 0;
	/**
	 * Event time of the first ACTION_DOWN of the current tap series, in uptime milliseconds; set
	 * only while l1KnockFlag is false.
	 */
	private long l1LastKnockTime;
	
	// The broadcast receiver for receiving the result of the asynctask.
	private SubmitResponseReceiver responseReceiver;	
	/**
	 * Action that SubmitResponseReceiver listens for; a broadcast with it returns to tab 0 and
	 * reloads the level.
	 */
	private IntentFilter intentFilter = new IntentFilter(
		"com.sollelin.craniati.tabs.SUBMIT_RESPONSE_RECEIVER");
	
	float downXValue;
	
	private TabHost tabHost;

	
	/**
	 * Shared calendar reused for reading the day of week in onResume and onPageFinished.
	 */
	private Calendar calendar = new GregorianCalendar();

	private float lastZ = 0;

	/**
	 * Built once in onCreate and reused by onPageFinished, which only swaps its text before
	 * showing it again.
	 */
	Toast levelRatingToast;
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Let onCreate handle this instad;
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Releases the WebView after clearing its cache; the receiver may already be gone after
	 * onStop, which the null check and the caught IllegalArgumentException allow for.
	 */
	@Override
	protected void onDestroy() {
		// Mark the level screen as unloaded
		CraniatiEnigma.levelScreenLoaded = false;
		// Disable sensor
		disableSensor();
		// Release the browser
		browser.clearCache(true);
		browser.destroy();
	
		// Destroy the receiver
		if (responseReceiver != null) {
			try {
				unregisterReceiver(responseReceiver);
				responseReceiver = null;
				CraniatiEnigma.levelReceiverCreated = false;
			} catch (IllegalArgumentException e) {
				// Receiver was not registered.
			}
		}
						
		super.onDestroy();
	}
	
	@Override
	protected void onStop() {
		// Mark the level screen as unloaded
		CraniatiEnigma.levelScreenLoaded = false;
		// Disable sensor
		disableSensor();
		// Destroy the receiver
		if (responseReceiver != null) {
			try {
				unregisterReceiver(responseReceiver);
				responseReceiver = null;
				CraniatiEnigma.levelReceiverCreated = false;
			} catch (IllegalArgumentException e) {
				// Receiver was not registered.
			}
		}						
		mSensorManager.unregisterListener(this);
		super.onStop();
	}
	
	@Override
	protected void onResume() {	
		// Drops cached pages and history left from the previous visit before the level is shown
		// again.
		if(browser != null) {
			browser.clearCache(true);
			browser.clearCache(true);
			browser.clearHistory();					
		}
		// Records in a global flag that level 65 has been shown.
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 65) {
			CraniatiEnigma.level65Loaded = true;
		}
		// To prevent the level screen from being loaded into the stack
		// multiple times. Set this flag if the user moves to the other tabs.
		CraniatiEnigma.levelScreenLoaded = true;
		// The sensor is only needed on level 21.
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 21)
			enableSensor();
		else 
			disableSensor();		        	
		
		((TabWidget)getParent()).setCurrentTab(0);
			
		// onStop unregisters and nulls the receiver, so it is registered again here when absent.
		if (responseReceiver == null) {
			responseReceiver = new SubmitResponseReceiver();
			registerReceiver(responseReceiver, intentFilter);
			CraniatiEnigma.levelReceiverCreated = true;
		}
		
		// Level 9 is solved by waiting: onPageFinished stores the weekday of the first load, and a
		// later resume on a different weekday solves it once. Example: stored 2 (Monday), resumed
		// on a Tuesday reading 3, so the solution is sent and level9SolutionUpdated blocks a
		// repeat.
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 9) {
			SharedPreferences settings = getSharedPreferences(
					"com_sollelin_craniati_prefs", MODE_PRIVATE);
			int dayin = settings.getInt("level8dayin", -1);
			if (dayin != -1) {
				Date trialTime = new Date();
				calendar.setTime(trialTime);
				// Solve the level once the day of week has changed.
				if (dayin != calendar.get(Calendar.DAY_OF_WEEK) && !level9SolutionUpdated) {
					getAutomatedSolutionAndSelectNextTab();
					level9SolutionUpdated = true;
				}
			}
		}
		super.onResume();
		// The keyboard is hidden through the WebView's window token; any failure is ignored.
		try{
			// Hide the soft keyboard.
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    mgr.hideSoftInputFromWindow(browser.getWindowToken(), 0);
		} catch (Exception e) {
			// Do nothing.
		}

	}

	/**
	 * Keeps the level 9 solution from being sent more than once per activity instance; reset in
	 * onCreate.
	 */
	private boolean level9SolutionUpdated  = false;
	
	/**
	 * Registers for accelerometer updates at UI rate; does nothing on a device without an
	 * accelerometer, where sensor is null.
	 */
	public void enableSensor() {
		if (sensor != null)
		    mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}
	
	public void disableSensor() {
		mSensorManager.unregisterListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {		
		boolean eventConsumed;
		// Back returns to the previously selected tab when it was not tab 0 and consumes the
		// event; otherwise the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (((TabWidget)getParent()).getPrevTab() != 0)) {
			tabHost.setup();
			tabHost.setCurrentTab(((TabWidget)getParent()).getPrevTab());
			eventConsumed = true;
		} else {
			eventConsumed = super.onKeyDown(keyCode, event);
		}		
		return eventConsumed;
	}

	@Override
	protected void onPause() {
		// Disable sensor
		disableSensor();
		setResult(111);
		
		super.onPause();
	}
	
	
	/**
	 * Show the notification. This is only one of the ways to show it.
	 */
	private void setNotification() {
		// Posts a notification whose text carries the level 13 answer; its intent opens
		// NotificationDisplay in a new task.
		CharSequence tickerText = "I didn't forget after all...";
		// new Notification(int icon, CharSequence tickerText, long when) 
	    Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());  
	    CharSequence contentTitle = "Level 13 solution:";
	    CharSequence contentText = "superstitious";
	    Context context = getApplicationContext();
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
		// 0; the extra holds the value NotificationDisplay reads as its button image.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
				new Intent(this, NotificationDisplay.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("craniatilogo", R.id.logo), 
					PendingIntent.FLAG_UPDATE_CURRENT );
			
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	    // Both notification methods post under the id R.layout.level, so a newer one replaces an
	    // older one and NotificationDisplay cancels either by that id.
	    mNotificationManager.notify(R.layout.level, notification);
	}

	/**
	 * Same as setNotification, but with caller-supplied ticker, title and text.
	 */
	private void setNotificationLevel27(String tickerText,
			CharSequence contentTitle, CharSequence contentText) {
		// new Notification(int icon, CharSequence tickerText, long when) 
	    Notification notification = new Notification(R.drawable.icon, tickerText, System.currentTimeMillis());  
	    Context context = getApplicationContext();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, 
				new Intent(this, NotificationDisplay.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("craniatilogo", R.id.logo), 
					PendingIntent.FLAG_UPDATE_CURRENT );
			
		notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
	    mNotificationManager.notify(R.layout.level, notification);
	}

	
	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.level);
		
		// Register the response receiver.
		responseReceiver = new SubmitResponseReceiver();
		registerReceiver(responseReceiver, intentFilter);
		CraniatiEnigma.levelReceiverCreated = true;
		
		mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		
		// The accelerometer is fetched whatever the level, as level 21 may be reached later in
		// this screen; onResume turns it on only there.
		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	
        mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);		
		
		// getParent() must be a TabWidget, as the cast throws otherwise; onResume and onKeyDown
		// use the same cast.
		tabHost = ((TabWidget)getParent()).getTabHost();
		// Get the browser.
		browser = (WebView) findViewById(R.id.webkit);
		
		browser.setOnTouchListener(this);
		browser.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// Colour 0 is fully transparent, so the layout behind the page shows through.
		browser.setBackgroundColor(0);
		browser.clearCache(true);
		browser.clearHistory();
		browser.clearView();
		settings = browser.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		alertDialog = new AlertDialog.Builder(this).create();
		
		level9SolutionUpdated = false;
		
		
		// A long press sends a shift-down key event to the WebView and returns false, so the
		// default long-click handling still runs.
		browser.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				emulateShiftHeld();
				return false;
			}
		});
		
		browser.setWebViewClient(new WebViewClient() {
			// Returns true for every URL, so all navigation goes through here: any market: URL
			// opens one fixed market search, .mp3 and .3gp URLs go to an external viewer with an
			// explicit MIME type, and anything else loads in this same WebView.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("market:")) {
					     	
					startActivity(new Intent(Intent.ACTION_VIEW, 
							Uri.parse("market://search?q=pname:com.sollelin.mnemotherapy")));
				} else if(url.endsWith(STRING_MP3)) {
					Uri data = Uri.parse(url);
					Intent myIntent = new Intent("android.intent.action.VIEW", data);
					myIntent.setDataAndType(data, AUDIO_MP3);
					// Started from the main activity's singleton context rather than from this
					// activity.
					CraniatiEnigma.singleton.startActivity(myIntent);
				} else if(url.endsWith(_3GP)) {
					Uri data = Uri.parse(url);
					Intent myIntent = new Intent("android.intent.action.VIEW", data);
					myIntent.setDataAndType(data, VIDEO_3GP);
					CraniatiEnigma.singleton.startActivity(myIntent);
				}
				else {
					view.loadUrl(url);
				}
		        return true;
			}
			
			// Runs after each page load; the level effects below are keyed on the displayed level
			// number, so they fire again on every reload of that level.
			public void onPageFinished(WebView view, String url) {
				// Dismisses the dialog created by the latest loadBrowserUrlWithProgress call.
				if(progressBar.isShowing()) {
					progressBar.dismiss();					
				}
				try {
					// The rating bar is looked up in the layout holding the tab host; any lookup
					// or cast failure is ignored.
					RatingBar difficultybar = (RatingBar) ((LinearLayout)LevelActivity.this.tabHost.getParent()).findViewById(R.id.difficultybar);
					difficultybar.setRating(GameInfo.getCurrentDisplayedLevel().getDifficulty());
	        	} catch (Exception e) {
	        		// Do nothing.
	        	}
					
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 9) {
					SharedPreferences settings = getSharedPreferences(
							"com_sollelin_craniati_prefs", MODE_PRIVATE);
					int dayin = settings.getInt("level8dayin", -1);
					// Only the first load saves the weekday, so later loads keep the original day
					// for onResume to compare against.
					if (dayin == -1) {
						SharedPreferences.Editor editor = settings.edit();
						Date trialTime = new Date();
						calendar.setTime(trialTime);
						// Save day value.
						editor.putInt("level8dayin", calendar.get(Calendar.DAY_OF_WEEK));
						editor.commit();
					}
				}
				// Level 2 is the tap puzzle, where zoom gestures are turned off; other levels turn
				// them back on, except 99 and 100, which are switched off again below.
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 2) {
					settings.setSupportZoom(false);
					settings.setBuiltInZoomControls(false);
				} else {
					settings.setSupportZoom(true);
					settings.setBuiltInZoomControls(true);					
				}
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 11) {
					CraniatiEnigma.vaultText = "Level 11 solution is: \"symphony...\". Without the quotes, of course...";
				}
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 13) {
					
					setNotification();
				}
				
				
				// The toast text differs only on level 14; the difficulty is read from the
				// displayed level each time.
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 14) {
					levelRatingToast.setText("Level dificulty: " + GameInfo.getCurrentDisplayedLevel().getDifficulty() + ". Eagle Eye!");
					levelRatingToast.setDuration(TOAST_DURATION_MS);
					levelRatingToast.show();
				} else {
					levelRatingToast.setText("Level dificulty: " + GameInfo.getCurrentDisplayedLevel().getDifficulty() + ". Good luck!");
					levelRatingToast.setDuration(TOAST_DURATION_MS);
					levelRatingToast.show();
				}
				
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 27) {
					 
					 setNotificationLevel27("Level 27's next hint", "The Simple Image Sharer",
							 "2BJy4");
				}
				// Runs after the level 2 branch above, so it overrides the zoom settings that
				// branch enabled.
				if(GameInfo.getCurrentLevelAsDisplayInteger() == 99 || GameInfo.getCurrentLevelAsDisplayInteger() == 100) {
					settings.setSupportZoom(false);
					settings.setBuiltInZoomControls(false);
				}
			}
			
			// Shows the WebView's error description in the shared dialog; the OK button only
			// closes it.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				alertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
				alertDialog.setMessage(description);
				alertDialog.setButton(CraniatiEnigma.OK, 
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing;
					}});
				alertDialog.show();
			}
	    });
		
		
		// With no levels yet, the bundled local level 1 is added before the current level is first
		// read. LATEST_LEVEL ends at 1 and the displayed index at 0.
		if(GameInfo.LEVELS.size() == 0) {
			GameInfo.LATEST_LEVEL = 0;
			GameInfo.CURRENT_LEVEL_DISPLAYED = 0;
			Level firstLevel = new Level();
			firstLevel.setLevelUrlAsString(FILE_ANDROID_ASSET_LEVELS_LOCAL_LEVEL1_LEVEL1_HTML);
			firstLevel.setSolution(WHO_S_THERE);
			firstLevel.setLocal(true);
			GameInfo.LEVELS.addElement(firstLevel);
			GameInfo.LATEST_LEVEL++;
		}
		
		// Needs a displayed level to exist, which the block above ensures on a first start.
		levelRatingToast = Toast.makeText(this, "Level dificulty: " + GameInfo.getCurrentDisplayedLevel().getDifficulty() + ". Good luck!", TOAST_DURATION_MS);
		levelRatingToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		
		loadBrowserUrlWithProgress(); 		
		if (GameInfo.STORY_MODE) {
			GameInfo.STARTED = true;
		}
		
		// L1 reset knock time.
		l1LastKnockTime = 0;

	}

	private void emulateShiftHeld() {
	    try {
	        KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
	        shiftPressEvent.dispatch(browser);
	        Toast.makeText(LevelActivity.this, "Select the text!", Toast.LENGTH_SHORT).show();
	    } catch (Exception e) {
	        // Do nothing.
	    }
	}
	
	/**
	 * Runs the tap puzzle when the displayed level number is 2: the first ACTION_DOWN of a series
	 * stores its time, and the third ACTION_UP compares its own time against it. Example: first
	 * press at 1000 ms and third release at 1400 ms is within 1000 + 500 and solves; a release at
	 * 1600 ms is too slow and the series restarts.
	 */
	public boolean onTouch(View view, MotionEvent mEvent) {
		
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 2) { // Level 1 code follows; knocking on the device detection to move forward
			switch (mEvent.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(!l1KnockFlag) {					
					l1LastKnockTime = mEvent.getEventTime();
					l1KnockFlag = true;	
				}
				break;
			case MotionEvent.ACTION_UP:
				long currentKnockTime = mEvent.getEventTime();
				l1KnockCounter++;
				if(l1KnockCounter == L1_KNOCK_TIMES) {
					if(currentKnockTime > (l1LastKnockTime + (1 * SECOND) / 2)) {							
						l1KnockFlag = false;
						l1KnockCounter = 0;
						Toast.makeText(this, YOU_RE_DOING_IT_WRONG_OR_TOO_SLOW, 100).show();
					} else {
						getAutomatedSolutionAndSelectNextTab();
					}
				}
				break;		
			default:
				break;
			}
		} 
		return false; // let the event propagate		
	}

	private void getAutomatedSolutionAndSelectNextTab() {
		// setup() runs before switching to tab 1. The knock counter and flag are cleared so a
		// later attempt starts from zero.
		tabHost.setup();
		tabHost.setCurrentTab(1);
		l1KnockCounter = 0;
		l1KnockFlag = false;
		sendBroadcastToSolutionTab();
	}
	
	/**
	 * Decodes the stored solution with the shared crypto helper; if decoding throws or returns the
	 * text "Cannot decode!", the stored value is sent as is. The receiver of MY_INTENT_RECEIVER
	 * reads it from the SOLUTION extra.
	 */
	private void sendBroadcastToSolutionTab() {
		Intent intent = new Intent("com.sollelin.craniati.tabs.MY_INTENT_RECEIVER");
		String solution;
		try{
			solution = CraniatiEnigma.crypto.decode(GameInfo.getCurrentDisplayedLevel().getSolution());
		} catch (Exception e) {
			solution = GameInfo.getCurrentDisplayedLevel().getSolution();
		}
		if (solution.equalsIgnoreCase("Cannot decode!")) {
			solution = GameInfo.getCurrentDisplayedLevel().getSolution();
		}
		intent.putExtra("SOLUTION", solution);
		sendBroadcast(intent);
	}
	
	/**
	 * Called by the Observable with a new Level: it is appended to GameInfo.LEVELS and the current
	 * level URL is reloaded, which need not be the new level's.
	 */
	public void update(Observable observable, Object data) {
		Level newLevel = (Level)data;
		GameInfo.LEVELS.addElement(newLevel);
		loadBrowserUrlWithProgress();		
	}
	
	/**
	 * A non-cancelable progress dialog stays up until onPageFinished dismisses it; the current
	 * time appended as yyyyMMddHHmmss makes each load's URL differ, so a cached copy is not
	 * reused.
	 */
	public void loadBrowserUrlWithProgress() {
		// Create a Dialog using the ProgressDialog builder					
		progressBar = new ProgressDialog(LevelActivity.this);
		progressBar.setMessage(LOADING_LEVEL + GameInfo.getCurrentLevelAsDisplayInteger());                                		        
		progressBar.setCancelable(false);
		progressBar.show();
		Time time = new Time();
		time.setToNow();
		browser.loadUrl(GameInfo.getCurrentLevelUrlToDisplay()+"?time="+time.format("%Y%m%d%H%M%S"));
	}
	
	private Menu mMenu;
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {		
		if(GameInfo.STORY_MODE) {			
			mMenu = menu;
			if (GameInfo.CURRENT_LEVEL_DISPLAYED == 0) {
				mMenu.getItem(0).setEnabled(false);
			} else {
				mMenu.getItem(0).setEnabled(true);
			}
			
			if (GameInfo.CURRENT_LEVEL_DISPLAYED == GameInfo.LATEST_LEVEL - 1) {
				mMenu.getItem(2).setEnabled(false);
			} else {
				if (GameInfo.getCurrentDisplayedLevel().isSolved())
					mMenu.getItem(2).setEnabled(true);
				else
					mMenu.getItem(2).setEnabled(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	// This method is called when the menu is created
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Story mode and random mode inflate different menu resources.
		if(GameInfo.STORY_MODE) {
			mMenu = menu;
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.currentlevelmenu, menu);			
		} else {
			mMenu = menu;
			MenuInflater menuInflater = getMenuInflater();
			menuInflater.inflate(R.menu.randomlevelmenu, menu);			
		}
		return true;
	}
	
	// Menu item select event handler
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;
		switch (item.getItemId()) {
		case R.id.home:
			finish();
			eventHandled = true;
			break;
		// Each move reloads the page and then saves the displayed index through dbHelper.
		case R.id.prevlevel:
			// Prev level. Shows the previous level.
			if(GameInfo.CURRENT_LEVEL_DISPLAYED >= 1) {
				GameInfo.CURRENT_LEVEL_DISPLAYED--;
				loadBrowserUrlWithProgress();
				CraniatiEnigma.dbHelper.updateGameInfo();
			}
			eventHandled = true;
			break;
		// The enabled state set in onPrepareOptionsMenu limits when this item can be chosen.
		case R.id.nextlevel:
			// Next level. Shows the next level.
			if(GameInfo.CURRENT_LEVEL_DISPLAYED <= GameInfo.LEVELS.size()-1) {
				GameInfo.CURRENT_LEVEL_DISPLAYED++;
				loadBrowserUrlWithProgress();
				CraniatiEnigma.dbHelper.updateGameInfo();
			}
			eventHandled = true;
			break;
		default:
			// Items that have no submenu and aren't handled above just toast their title.
			if(!item.hasSubMenu()) {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				eventHandled = true;
			}
		}
		return eventHandled;
	}


    /**
     * Receives the submit-response broadcast, returns to tab 0 and reloads the displayed level.
     */
    public class SubmitResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            tabHost.setup();
            tabHost.setCurrentTab(0);
			loadBrowserUrlWithProgress();
        }

    }

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Only level 21 reacts: a z-axis reading at or below -14 m/s² solves it, so a reading of -15
	 * triggers it, while resting face down at about -9.8 does not.
	 */
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 21) {
			if (sensorEvent.values[2] <= -14) {
				getAutomatedSolutionAndSelectNextTab();
			}
		}
	}
}
