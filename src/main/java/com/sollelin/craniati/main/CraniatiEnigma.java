/*
 * Main screen of a puzzle game. On creation it opens the level database and loads fonts,
 * drawables, strings and animations into static fields. It then shows a rotating section menu
 * whose sub-menu buttons change with the current section. Left and right buttons, horizontal
 * swipes, trackball moves and option items all move through the sections through the two button
 * click handlers, which also count runs of presses to unlock a hidden section. Long clicks on the
 * section icon and several dialogs give level hints and drive a chain of static flags for a
 * multi-step level 40 puzzle. A broadcast receiver, registered in onResume and removed in onPause,
 * reports new levels; accepting them opens a progress dialog whose worker thread downloads each
 * level, stores it in GameInfo and the database, and reports to a UI-thread Handler.
 */
package com.sollelin.craniati.main;

import static com.sollelin.craniati.constants.Constants.DIALOG_ABOUT_SEND_EMAIL;
import static com.sollelin.craniati.constants.Constants.DIALOG_ABOUT_SHARE;
import static com.sollelin.craniati.constants.Constants.DIALOG_ABOUT_THE_AUTHOR;
import static com.sollelin.craniati.constants.Constants.DIALOG_ABOUT_THE_GAME;
import static com.sollelin.craniati.constants.Constants.DIALOG_ABOUT_THE_GAME_SITE;
import static com.sollelin.craniati.constants.Constants.DIALOG_CHOOSE_LEVEL;
import static com.sollelin.craniati.constants.Constants.DIALOG_EXIT;
import static com.sollelin.craniati.constants.Constants.DIALOG_HINTS;
import static com.sollelin.craniati.constants.Constants.DIALOG_HOW_TO_PLAY;
import static com.sollelin.craniati.constants.Constants.DIALOG_LEVEL_33;
import static com.sollelin.craniati.constants.Constants.DIALOG_LEVEL_40_STEP_4;
import static com.sollelin.craniati.constants.Constants.DIALOG_LEVEL_40_STEP_6;
import static com.sollelin.craniati.constants.Constants.DIALOG_UPDATE_LEVEL_PROGRESS;
import static com.sollelin.craniati.constants.Constants.INT_MINUS_ONE;
import static com.sollelin.craniati.constants.Constants.MENU_ABOUT;
import static com.sollelin.craniati.constants.Constants.MENU_EXIT;
import static com.sollelin.craniati.constants.Constants.MENU_HELP;
import static com.sollelin.craniati.constants.Constants.MENU_HIDDEN;
import static com.sollelin.craniati.constants.Constants.MENU_HOF;
import static com.sollelin.craniati.constants.Constants.MENU_PLAY;
import static com.sollelin.craniati.constants.Constants.MENU_TOOLBOX;
import static com.sollelin.craniati.constants.Constants.MENU_VIBRATE_MS;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.Contacts;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.admob.android.ads.AdView;
import com.github.droidfu.activities.BetterDefaultActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.sollelin.craniati.R;
import com.sollelin.craniati.adapters.LevelListAdapter;
import com.sollelin.craniati.anim.DisplayNextView;
import com.sollelin.craniati.anim.Flip3dAnimation;
import com.sollelin.craniati.crypto.Crypto;
import com.sollelin.craniati.db.DatabaseHelper;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.listeners.SubMenuButtonClickListener;
import com.sollelin.craniati.tabs.TabWidget;
import com.sollelin.craniati.tasks.CheckForNewLevels;
import com.sollelin.craniati.tasks.LevelDownloader;
import com.sollelin.craniati.tasks.SaveUser;
import com.sollelin.craniati.util.MorseCodeConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.hermit.android.core.SplashActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is the 'main activity' for the game. It is also the 'glue' between many
 * classes.
 * 
 */

public class CraniatiEnigma extends BetterDefaultActivity implements
		View.OnTouchListener {

	/**
	 * Opened and filled by initDatabase in onCreate; onPause writes game info back through it, and
	 * the download thread saves each new level with it.
	 */
	public static DatabaseHelper dbHelper;

	/**
	 * Name of the private preferences file that onCreate opens into settings; it holds the last
	 * picked position of the level chooser.
	 */
	public static final String PREFS_NAME = "com_sollelin_craniati_prefs";
	private static final String TAG = CraniatiEnigma.class.getSimpleName();

	/**
	 * Set to this in onCreate; dialog listeners, the Handler and the receiver use it as the
	 * context for intents and alert builders.
	 */
	public static CraniatiEnigma singleton;				//Holds the 'singleton' instance
	private static ImageView imageViewMainIcon;			//ImageView of the current section icon, flipped on menu change
	private static ImageView iwCurrentSection = null;

	public static boolean hiddenMenuRevealed = false;	//whether the safe combination was entered or not
	/**
	 * Holds one of the MENU_ constants. setUpCurrentMenu writes it, and the click handlers,
	 * updateSubMenu, onResume and the long-click listener all switch on it.
	 */
	public static int CURRENT_MENU_SECTION = 0;
	public static Animation slideLeftAnimation = null;
	private static Animation slideRightAnimation = null;
	private static Animation hiperspaceInAnimation = null;
	private static Animation hiperspaceOutAnimation = null;
	private static Animation shakeAnimation = null;

	/**
	 * Caption under the section icon; it is found in initTexts, so initTexts must run before the
	 * first setUpCurrentMenu.
	 */
	private static TextView secondMenuText;
	/**
	 * Second icon view, handed with the main icon to the flip animation listener.
	 */
	private static ImageView iw2;

	private static LinearLayout ll;

	private static Menu mMenu;

	private static Drawable PLAY;
	private static Drawable TOOLBOX;
	private static Drawable HOF;
	private static Drawable HELP;
	private static Drawable ABOUT;
	private static Drawable EXIT;
	private static Drawable HIDDEN;
	private static Drawable MNEMO;
	private static Drawable TICK;
	private static Drawable TACK;
	private static Drawable TOCK;

	private static Drawable TEXTPLAY;
	private static Drawable TEXTTOOLBOX;
	private static Drawable TEXTHOF;
	private static Drawable TEXTHELP;
	private static Drawable TEXTABOUT;
	private static Drawable TEXTEXIT;
	private static Drawable TEXTHIDDEN;

	public static Resources resources;
	public static Typeface fontMyriad;
	public static Typeface fontHelvetica;
	private static Button leftButton;
	private static Button rightButton;

	private static Button buttonLine1;
	private static Button buttonLine2;
	private static Button buttonLine3;
	private static Button buttonLine4;
	private static Button buttonLine5;
	private static Button buttonLine6;

	public static Crypto crypto;

	private static String playText;
	private static String toolboxText;
	private static String hofText;
	private static String helpText;
	private static String aboutText;
	private static String exitText;
	private static String hiddenText;

	public static String gameTextStart;
	public static String gameTextResume;
	public static String gameTextRandom;
	public static String gameTextCheckNew;

	public static String hofTextStory;
	public static String hofTextRandom;

	private static String helpTextHow;
	private static String helpTextForum;
	private static String helpTextTwitter;
	private static String helpTextFacebook;
	private static String helpTextHints;

	private static String aboutTextAboutGame;
	private static String aboutTextShare;
	private static String aboutTextGameSite;
	private static String aboutTextSendEmail;

	public static String toolboxTextBrowser;
	public static String toolboxTextMediaPlayer;
	public static String toolboxTextPictureAnalyzer;
	public static String toolboxTextCamera;
	public static String toolboxRegister;
	public static String toolboxSettings;

	private static String exitTextCamera;

	public static String hiddenTextHidden1;

	public static String ERROR_STRING;
	public static String checking_for_new_levels;
	public static String checking_connection;

	public static String OK;
	public static String CANCEL;
	public static ProgressBar pb;

	/**
	 * Obtained in onCreate and stays null when the service lookup throws; vibrateFeedback checks
	 * for null before using it.
	 */
	public static Vibrator vibrator;

	private AdView mAd;

	public static SharedPreferences settings;

	// Flag for keeping current vault's text
	public static String vaultText = "";

	// Issue with long click and level 34 solution
	public static boolean level34issue = false;

	/**
	 * Level 40 chain: step2 is set by the long-click hint on the exit section, step3 by the hints
	 * dialog and step4 by the step-4 dialog; onCreate resets all four step flags to false.
	 */
	public static boolean level40step2 = false;
	public static boolean level40step3 = false;
	public static boolean level40step4 = false;
	public static boolean level40step5 = false;
	public static boolean levelReceiverCreated = false;
	public static boolean levelScreenLoaded = false;
	public static boolean level65Loaded = false;
	public static boolean ticker = false;

	/**
	 * ********************************** Google Analytics *****************
	 * *************************************** Begin
	 */
	/**
	 * Variable to keep the tracker reference
	 */
	public static GoogleAnalyticsTracker tracker;

	/**
	 * Initializes the analytics tracker
	 */
	public void initGoogleAnalyticsTracker() {
		if (UserInfo.USE_ANALYTICS) {
			// Create the tracker and set the dispatch interval
			if (tracker == null) {
				// The tracker is static, so it is created only once per screen even though this
				// method runs on every resume. onDestroy stops and clears it.
				tracker = GoogleAnalyticsTracker.getInstance();
				tracker.start("UA-00000000-0", 20,
						this);
			}
		}
	}

	/**
	 * Helper method to track pageview whenever a new window is displayed
	 * 
	 * @param url
	 *            URL of the window page
	 */
	public static void trackPageView(String url) {
		// Does nothing until initGoogleAnalyticsTracker has created the tracker, or when analytics
		// are turned off in UserInfo.
		if (tracker != null && UserInfo.USE_ANALYTICS) {
			tracker.trackPageView(url);
		}
	}

	/**
	 * Helper method to track events
	 * 
	 * @param category
	 *            Event category
	 * @param action
	 *            Action
	 * @param label
	 *            Label
	 * @param value
	 *            Value
	 */
	public static void trackEvent(String category, String action, String label,
			int value) {
		// Same guard as trackPageView, so events sent before the tracker exists or after onDestroy
		// are dropped.
		if (tracker != null && UserInfo.USE_ANALYTICS) {
			tracker.trackEvent(category, action, label, value);
		}
	}

	/**
	 * ********************************** Google Analytics *****************
	 * *************************************** End
	 */

	float downXValue;

	/**
	 * Worker that downloads new levels; a new one is made and started each time the progress
	 * dialog is created.
	 */
	private ProgressThread progressThread;
	/**
	 * Progress dialog whose maximum is the number of levels to download; the Handler advances it.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which comes below; together
		// with the fullscreen flag this hides both the title bar and the status bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Starts the splash activity with the game logo drawable and a 3000 ms time.
		SplashActivity.launch(this,
				R.drawable.craniati, 3000);

		setContentView(R.layout.main);

		// Step 1: Find the ad.
		mAd = (AdView) findViewById(R.id.ad);

		// Step 2: Tell the ad to start looking for a new ad.
		mAd.setVisibility(View.VISIBLE);
		mAd.requestFreshAd();

		// Shared progress bar: the level chooser shows it when a level is picked, and
		// onPrepareDialog and onResume hide it again.
		pb = (ProgressBar) findViewById(R.id.pb);

		try {
			
			// Wrapped in try, so a missing vibrator service leaves the field null instead of
			// stopping onCreate.
			vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		} catch (Exception e) {
			// System service not available to handle action
		}
		
		// Pick the background matching the screen height
		LinearLayout layMain = (LinearLayout) findViewById (R.id.mainlayout);
		WindowManager wm = getWindowManager(); 
		Display display = wm.getDefaultDisplay(); 
		// Height bands: up to 430 pixels gets the small background, 431 to 480 the middle one, and
		// above 480 the large one. For example, a 320-high display gets deepblueqvga and an
		// 800-high one gets deepblue.
		if (display.getHeight () <= 480)
		{
			if(display.getHeight () <= 430)
				layMain.setBackgroundResource(R.drawable.deepblueqvga);
			else
			{
				layMain.setBackgroundResource (R.drawable.deepblues);			
			}
		}
		else
		{		
			layMain.setBackgroundResource(R.drawable.deepblue);
		}


		// Touches on the background go to onTouch, which turns horizontal swipes into left and
		// right button clicks.
		layMain.setOnTouchListener(this);

		singleton = this;

		// resources and both fonts must be set before init, because initDrawables, initTexts and
		// initSubMenuButtons read them.
		resources = getResources();

		fontMyriad = Typeface.createFromAsset(getAssets(),
				"fonts/myriadwebbold.ttf");
		fontHelvetica = Typeface.createFromAsset(getAssets(),
				"fonts/helveticaneueroman.ttf");
		init();
		crypto = new Crypto("CRYPTO_PASSWORD_PLACEHOLDER");

		/*
		 * Initializes google analytics
		 */
		initGoogleAnalyticsTracker();

		// Long click on the section icon shows level hints and easter eggs
		AlertDialog alertDialogLongClick = new AlertDialog.Builder(this)
				.create();

		// The level 40 flags are static, so they are cleared on every creation to keep an earlier
		// instance's progress from carrying over.
		level40step3 = false;
		level40step2 = false;
		level40step4 = false;
		level40step5 = false;
		Toast.makeText(CraniatiEnigma.this, "See level 6", Toast.LENGTH_SHORT);

		// One dialog object is reused by every case, and each case sets its title, message and OK
		// button before showing it. Only the help case returns true and so consumes the long
		// click; the other cases break out and return false.
		imageViewMainIcon.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				switch (CURRENT_MENU_SECTION) {


				case MENU_HELP: {
					alertDialogLongClick.setTitle("You're getting better!");
					// Level 17 gets a hint; any other level gets an easter egg message.
					if(GameInfo.getCurrentLevelAsDisplayInteger()==17)
					{
					alertDialogLongClick
							.setMessage("Here is a hint for level 17: Find the fourth word in the poem...");
					}
					else
					{
						alertDialogLongClick
						.setMessage("Easter egg! Code: 43215");
					}
					alertDialogLongClick.setButton(CraniatiEnigma.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					alertDialogLongClick.show();

					return true;
				}
				case MENU_ABOUT: {
					alertDialogLongClick.setTitle("You're getting better!");
					// At level 29 the hint title replaces the title set just above.
					if(GameInfo.getCurrentLevelAsDisplayInteger()==29)
					{
					alertDialogLongClick.setTitle("Level 29 Hint");
					alertDialogLongClick
							.setMessage("Unusual place for a word riddle, right? Solve this to get the solution: Twisted Dana from California"); 
					}
					else
					{
						alertDialogLongClick
						.setMessage("Easter egg! Code: 3408");
					}
					alertDialogLongClick.setButton(CraniatiEnigma.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					alertDialogLongClick.show();

					break;
				}
				case MENU_EXIT: {
					// At level 40, pressing OK sets level40step2, which changes the next hints
					// dialog; at other levels this section shows nothing.
					if (GameInfo.getCurrentLevelAsDisplayInteger() == 40) {
						alertDialogLongClick.setTitle("Level 40 Hint");

						alertDialogLongClick
								.setMessage("You just unlocked your next hint.");
						alertDialogLongClick.setButton(CraniatiEnigma.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										level40step2 = true;
									}
								});

						alertDialogLongClick.show();
					}

					break;
				}
				case MENU_HIDDEN:
					alertDialogLongClick.setTitle("Level 34 workaround");
					// At level 34 the long click also sets the static level34issue flag, besides
					// showing the message.
					if(GameInfo.getCurrentLevelAsDisplayInteger()==34)
					{
					alertDialogLongClick
							.setMessage("You can now enter level's 34 solution the usual way...");
					level34issue = true;
					}
					else
					{
						alertDialogLongClick
						.setMessage("Easter egg! Code: 012457");
					}
					alertDialogLongClick.setButton(CraniatiEnigma.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					alertDialogLongClick.show();

					break;
				default:
					break;
				}

				return false;
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop the analytics tracking
		if (tracker != null) {
			// Stopping and nulling the static tracker lets initGoogleAnalyticsTracker create a
			// fresh one on the next resume.
			tracker.stop();
			tracker = null;
		}
	}

	@Override
	protected void onPause() {
		// Game progress is written to the database before the activity can be stopped.
		dbHelper.updateGameInfo();
		super.onPause();

		if (updateReceiver != null) {
			// Pairs with the registration in onResume, so the receiver only gets broadcasts while
			// this screen is in front.
			unregisterReceiver(updateReceiver);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the progress bar left visible by a level pick before the level screen opened.
		pb.setVisibility(View.INVISIBLE);

		initGoogleAnalyticsTracker();
		// Refreshes the first play button, because a game may have been started on another screen
		// while this one was paused.
		if (CURRENT_MENU_SECTION == MENU_PLAY) {
			if (GameInfo.STARTED) {
				buttonLine1.setText(gameTextResume);
			} else {
				buttonLine1.setText(gameTextStart);
			}
		}
		// From API 33 the flagged form is used with RECEIVER_NOT_EXPORTED, so apps other than this
		// one cannot send to the receiver; older versions use the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateReceiver, intentFilter);
		}

		// Uploads user details only when upload is on, the details have not been sent yet, and the
		// server has given a nonzero user id.
		if (UserInfo.UPLOAD_INFO && !UserInfo.INFO_UPLOADED
				&& UserInfo.SERVER_USER_ID != 0) {
			SaveUser su = new SaveUser();
			su.saveUserDetails();
		}

		if (UserInfo.AUTOMATIC_LEVEL_CHECK) { // Check for new levels since the
												// last use of the app
			final CheckForNewLevels nlcAutomatic = new CheckForNewLevels(this);

			// runOnUiThread runs the check at once when it is called from the UI thread, which
			// onResume is.
			runOnUiThread(new Runnable() {
				public void run() {
					nlcAutomatic.checkServer();
				}
			});
		}

		firstLaunch = false;

		buttonLine1.requestFocus();
		// Clears the combination queue and the run counts, so a combination must be entered within
		// one visible session.
		resetSafe();
	}

	/**
	 * Flips the section icon a quarter turn from start to end degrees; right moves use 0 to 90 and
	 * left moves use 0 to -90.
	 */
	private void applyRotation(float start, float end, Drawable fromDrawable,
			Drawable toDrawable) {
		// Find the center of image
		final float centerX = imageViewMainIcon.getWidth() / 2.0f;
		final float centerY = imageViewMainIcon.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end,
				centerX, centerY);
		// Runs for 500 ms with an accelerating pace, and fillAfter keeps the final angle once the
		// animation ends.
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(isFirstImage,
				imageViewMainIcon, iw2, fromDrawable, toDrawable));

		// isFirstImage chooses which of the two icon views runs the flip; it starts as true.
		if (isFirstImage) {
			imageViewMainIcon.startAnimation(rotation);
		} else {
			iw2.startAnimation(rotation);
		}

	}

	/**
	 * Order matters here. The database comes first, and the drawables, texts, views and sub-menu
	 * buttons must all exist before setUpCurrentMenu shows the play section, because it reads
	 * TEXTPLAY, playText, secondMenuText, the section image and all six buttons.
	 */
	private void init() {
		initDatabase();
		initAnimations();
		initDrawables();
		initTexts();
		imageViewMainIcon = (ImageView) findViewById(R.id.iwCurrent);
		iw2 = (ImageView) findViewById(R.id.iw2);

		iwCurrentSection = (ImageView) findViewById(R.id.iwCurrentSection);

		initLeftMenuButton();
		initRightMenuButton();
		initSubMenuButtons();

		ll = (LinearLayout) findViewById(R.id.LinearLayout01);

		CURRENT_MENU_SECTION = MENU_PLAY;

		setUpCurrentMenu(TEXTPLAY, MENU_PLAY, playText);
	}

	/**
	 * Loaded once; the same Animation objects are shared by every sub-menu button and view that
	 * plays them.
	 */
	private void initAnimations() {
		slideLeftAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slideleft);
		slideRightAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slideright);
		hiperspaceInAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hyperspacein);
		hiperspaceOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hyperspaceout);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shakeone);
	}

	/**
	 * An IOException from createDataBase is turned into an Error, which ends the app.
	 */
	private void initDatabase() {
		dbHelper = new DatabaseHelper(this);
		try {
			dbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error("Unable to create database");
		}

		// An SQLException from these reads is rethrown unchanged and stops onCreate.
		try {
			// Try to fetch some basic data
			dbHelper.getGameInfo();
			dbHelper.getUserInfo();
		} catch (SQLException sqle) {
			throw sqle;
		}
	}

	/**
	 * All six sub-menu buttons share one font, a text size of 16, and one listener built with the
	 * green drawable; that listener decides what each press does.
	 */
	private void initSubMenuButtons() {

		buttonLine1 = (Button) findViewById(R.id.bLine1);
		buttonLine1.setTypeface(fontMyriad);
		buttonLine1.setTextSize(16);
		buttonLine2 = (Button) findViewById(R.id.bLine2);
		buttonLine2.setTypeface(fontMyriad);
		buttonLine2.setTextSize(16);
		buttonLine3 = (Button) findViewById(R.id.bLine3);
		buttonLine3.setTypeface(fontMyriad);
		buttonLine3.setTextSize(16);
		buttonLine4 = (Button) findViewById(R.id.bLine4);
		buttonLine4.setTypeface(fontMyriad);
		buttonLine4.setTextSize(16);
		buttonLine5 = (Button) findViewById(R.id.bLine5);
		buttonLine5.setTypeface(fontMyriad);
		buttonLine5.setTextSize(16);
		buttonLine6 = (Button) findViewById(R.id.bLine6);
		buttonLine6.setTypeface(fontMyriad);
		buttonLine6.setTextSize(16);

		SubMenuButtonClickListener subMenuButtonClickListener = new SubMenuButtonClickListener(
				resources.getDrawable(R.drawable.aagreen));
		buttonLine1.setOnClickListener(subMenuButtonClickListener);
		buttonLine2.setOnClickListener(subMenuButtonClickListener);
		buttonLine3.setOnClickListener(subMenuButtonClickListener);
		buttonLine4.setOnClickListener(subMenuButtonClickListener);
		buttonLine5.setOnClickListener(subMenuButtonClickListener);
		buttonLine6.setOnClickListener(subMenuButtonClickListener);
	}

	/**
	 * Reads every label once into static fields; it also finds secondMenuText, which
	 * setUpCurrentMenu needs.
	 */
	private void initTexts() {
		playText = resources.getString(R.string.playText);
		toolboxText = resources.getString(R.string.toolboxText);
		hofText = resources.getString(R.string.hofText);
		helpText = resources.getString(R.string.helpText);
		aboutText = resources.getString(R.string.aboutText);
		exitText = resources.getString(R.string.exitText);
		hiddenText = resources.getString(R.string.hiddenText);

		gameTextStart = resources.getString(R.string.gameTextStart);
		gameTextResume = resources.getString(R.string.gameTextResume);
		gameTextRandom = resources.getString(R.string.gameTextRandom);
		gameTextCheckNew = resources.getString(R.string.gameTextCheckNew);

		hofTextStory = resources.getString(R.string.hofTextStory);
		hofTextRandom = resources.getString(R.string.hofTextRandom);

		helpTextHow = resources.getString(R.string.helpTextHow);
		helpTextForum = resources.getString(R.string.helpTextForum);
		helpTextTwitter = resources.getString(R.string.helpTextTwitter);
		helpTextFacebook = resources.getString(R.string.helpTextFacebook);
		helpTextHints = resources.getString(R.string.helpTextHints);

		aboutTextAboutGame = resources.getString(R.string.aboutTextAboutGame);
		aboutTextShare = resources.getString(R.string.aboutTextShare);
		aboutTextGameSite = resources.getString(R.string.aboutTextGameSite);
		aboutTextSendEmail = resources.getString(R.string.aboutTextSendEmail);

		toolboxTextBrowser = resources.getString(R.string.toolboxTextBrowser);
		toolboxTextMediaPlayer = resources
				.getString(R.string.toolboxTextMediaPlayer);
		toolboxTextPictureAnalyzer = resources
				.getString(R.string.toolboxTextPictureAnalyzer);
		toolboxTextCamera = resources.getString(R.string.toolboxTextCamera);
		toolboxRegister = resources.getString(R.string.toolboxRegister);
		toolboxSettings = resources.getString(R.string.toolboxSettings);

		exitTextCamera = resources.getString(R.string.exitTextCamera);

		hiddenTextHidden1 = resources.getString(R.string.hiddenTextHidden1);

		secondMenuText = (TextView) findViewById(R.id.twCurrentMenuText);
		ERROR_STRING = resources.getString(R.string.error);
		checking_for_new_levels = resources
				.getString(R.string.checking_for_new_levels);
		checking_connection = resources.getString(R.string.checking_connection);
		OK = resources.getString(R.string.alertdialogok);
		CANCEL = getString(R.string.alertdialogcancel);
	}

	/**
	 * The section icons are flipped by applyRotation, the text images go to the section image
	 * through setUpCurrentMenu, and TICK, TACK and TOCK are passed to the level list adapter.
	 */
	private void initDrawables() {
		PLAY = resources.getDrawable(R.drawable.play);
		TOOLBOX = resources.getDrawable(R.drawable.toolbox);
		HOF = resources.getDrawable(R.drawable.hof);
		HELP = resources.getDrawable(R.drawable.help);
		ABOUT = resources.getDrawable(R.drawable.about);
		EXIT = resources.getDrawable(R.drawable.exit);
		HIDDEN = resources.getDrawable(R.drawable.hidden);

		TEXTPLAY = resources.getDrawable(R.drawable.tplay);
		TEXTTOOLBOX = resources.getDrawable(R.drawable.ttoolbox);
		TEXTHOF = resources.getDrawable(R.drawable.thof);
		TEXTHELP = resources.getDrawable(R.drawable.thelp);
		TEXTABOUT = resources.getDrawable(R.drawable.tinfo);
		TEXTEXIT = resources.getDrawable(R.drawable.texit);
		TEXTHIDDEN = resources.getDrawable(R.drawable.thidden);

		TICK = resources.getDrawable(R.drawable.tick);
		TACK = resources.getDrawable(R.drawable.tack);
		TOCK = resources.getDrawable(R.drawable.tock);

		MNEMO = resources.getDrawable(R.drawable.tock);

	}

	/***
	 * Safe combination: each run of presses in one direction (right or left)
	 * is pushed into the move queue when the direction changes; when the last
	 * five runs match safeTarget, the hidden menu is revealed.
	 */

	private int[] safeTarget = { 2, 3, 1, 8, 1 };
	/**
	 * The last five completed runs, oldest first; safeMove shifts the entries left and writes the
	 * newest at index 4.
	 */
	private int[] safeMoves = new int[5];
	/**
	 * Length of the current right run; a left press pushes it into the queue and resets it.
	 */
	private int moveRight = 0;
	private int moveLeft = 0;
	/**
	 * Each flag is true while the current run goes in that direction; a press the other way uses
	 * it to tell that a run has ended.
	 */
	private boolean leftPressed = false;
	private boolean rightPressed = false;
	private boolean firstClick = false;

	/**
	 * Drops the oldest run. For example, with moves {2,3,1,8,1} and a new run of 4, the array
	 * becomes {3,1,8,1,4}.
	 */
	private void safeMove(int newMoves) {
		for (int i = 0; i < safeMoves.length - 1; i++) {
			safeMoves[i] = safeMoves[i + 1];
		}
		safeMoves[4] = newMoves;
	}

	/**
	 * leftPressed and rightPressed are kept, so a run in progress is still pushed when the
	 * direction changes, but with a count that restarted from zero.
	 */
	private void resetSafe() {
		Arrays.fill(safeMoves, 0);
		
		moveRight = 0;
		moveLeft = 0;
	}

	/**
	 * Compares slot by slot with the oldest run first, and returns false at the first difference.
	 */
	private boolean isSafeOpen() {
		// Checks if sequence is identical to safe's combination
		for (int i = 0; i < safeTarget.length; i++) {
			if (safeTarget[i] != safeMoves[i]) {
				return false;
			}
		}
		// Sequence is correct
		return true;
	}

	/**
	 * A right press ends any left run: that run is pushed and checked, then this press starts or
	 * extends the right run. For example, pressing right 2 times, left 3, right 1, left 8 and
	 * right 1, then left once, pushes 2, 3, 1 and 8, and at that last left press 1. This fills the
	 * queue with safeTarget and reveals the hidden section.
	 */
	private void initRightMenuButton() {
		rightButton = (Button) findViewById(R.id.rightButton);
		rightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				rightPressed = true;
				// The queue is also checked before the push, so a queue that already matches
				// reveals the section on any right press.
				if (isSafeOpen()) {
					hiddenMenuRevealed = true;
				}
				if (leftPressed) {
					safeMove(moveLeft);
					if (isSafeOpen()) {
						hiddenMenuRevealed = true;
					}

					moveLeft = 0;
					leftPressed = false;
				}

				// Counted before the section changes; swipes and the next-level menu item also
				// land here through performClick.
				moveRight++;
				switch (CURRENT_MENU_SECTION) {
				case MENU_PLAY:
					setUpCurrentMenu(TEXTTOOLBOX, MENU_TOOLBOX, toolboxText);
					applyRotation(0, 90, PLAY, TOOLBOX);
					break;
				case MENU_TOOLBOX:
					setUpCurrentMenu(TEXTHOF, MENU_HOF, hofText);
					applyRotation(0, 90, TOOLBOX, HOF);
					break;
				case MENU_HOF:
					setUpCurrentMenu(TEXTHELP, MENU_HELP, helpText);
					applyRotation(0, 90, HOF, HELP);
					break;
				case MENU_HELP:
					setUpCurrentMenu(TEXTABOUT, MENU_ABOUT, aboutText);
					applyRotation(0, 90, HELP, ABOUT);
					break;
				case MENU_ABOUT:
					setUpCurrentMenu(TEXTEXIT, MENU_EXIT, exitText);
					applyRotation(0, 90, ABOUT, EXIT);
					break;
				case MENU_EXIT:
					// Once revealed, the hidden section sits between exit and play;
					// hiddenMenuRevealed is static and resetSafe does not clear it.
					if (hiddenMenuRevealed) {
						setUpCurrentMenu(TEXTHIDDEN, MENU_HIDDEN, hiddenText);
						applyRotation(0, 90, EXIT, HIDDEN);
					} else {
						setUpCurrentMenu(TEXTPLAY, MENU_PLAY, playText);
						applyRotation(0, 90, EXIT, PLAY);
					}

					break;
				case MENU_HIDDEN:
					setUpCurrentMenu(TEXTPLAY, MENU_PLAY, playText);
					applyRotation(0, 90, HIDDEN, PLAY);
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Mirror of the right handler: a left press ends and pushes any right run, counts itself in
	 * moveLeft and turns the menu the other way. It checks the queue only after a push.
	 */
	private void initLeftMenuButton() {
		leftButton = (Button) findViewById(R.id.leftButton);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				leftPressed = true;
				// Combination logic
				if (rightPressed) {
					safeMove(moveRight);
					if (isSafeOpen()) {
						hiddenMenuRevealed = true;
					}

					moveRight = 0;
					rightPressed = false;
				}
				moveLeft++;

				switch (CURRENT_MENU_SECTION) {
				case MENU_PLAY:
					// Going left from play reaches the hidden section once it is revealed, and
					// exit otherwise.
					if (hiddenMenuRevealed) {
						setUpCurrentMenu(TEXTHIDDEN, MENU_HIDDEN, hiddenText);
						applyRotation(0, -90, PLAY, HIDDEN);
					} else {
						setUpCurrentMenu(TEXTEXIT, MENU_EXIT, exitText);
						applyRotation(0, -90, PLAY, EXIT);
					}
					break;
				case MENU_TOOLBOX:
					setUpCurrentMenu(TEXTPLAY, MENU_PLAY, playText);
					applyRotation(0, -90, TOOLBOX, PLAY);
					break;
				case MENU_HOF:
					setUpCurrentMenu(TEXTTOOLBOX, MENU_TOOLBOX, toolboxText);
					applyRotation(0, -90, HOF, TOOLBOX);
					break;
				case MENU_HELP:
					setUpCurrentMenu(TEXTHOF, MENU_HOF, hofText);
					applyRotation(0, -90, HELP, HOF);
					break;
				case MENU_ABOUT:
					setUpCurrentMenu(TEXTHELP, MENU_HELP, helpText);
					applyRotation(0, -90, ABOUT, HELP);
					break;
				case MENU_EXIT:
					setUpCurrentMenu(TEXTABOUT, MENU_ABOUT, aboutText);
					applyRotation(0, -90, EXIT, ABOUT);
					break;
				case MENU_HIDDEN:
					setUpCurrentMenu(TEXTEXIT, MENU_EXIT, exitText);
					applyRotation(0, -90, HIDDEN, EXIT);
					break;
				default:
					break;
				}

			}
		});
	}

	private void updateSubMenu() {
		buttonLine1.setVisibility(View.INVISIBLE);
		buttonLine2.setVisibility(View.INVISIBLE);
		buttonLine3.setVisibility(View.INVISIBLE);
		buttonLine4.setVisibility(View.INVISIBLE);
		buttonLine5.setVisibility(View.GONE);
		buttonLine6.setVisibility(View.GONE);

		switch (CURRENT_MENU_SECTION) {
		case MENU_PLAY:
			// Same start-or-resume choice as in onResume.
			if (GameInfo.STARTED) {
				buttonLine1.setText(gameTextResume);
			} else {
				buttonLine1.setText(gameTextStart);
			}
			buttonLine1.setVisibility(View.VISIBLE);
			buttonLine2.setText(gameTextRandom);
			buttonLine1.startAnimation(slideLeftAnimation);
			buttonLine2.setVisibility(View.VISIBLE);
			buttonLine2.startAnimation(slideRightAnimation);
			buttonLine3.setText(gameTextCheckNew);
			buttonLine3.setVisibility(View.VISIBLE);
			buttonLine3.startAnimation(slideLeftAnimation);
			buttonLine4.setText("New game: MnemoTherapy!");
			buttonLine4.setVisibility(View.VISIBLE);
			buttonLine4.startAnimation(slideRightAnimation);
			break;
		case MENU_TOOLBOX:
			buttonLine1.setText(toolboxTextBrowser);
			buttonLine1.setVisibility(View.VISIBLE);
			buttonLine1.startAnimation(slideLeftAnimation);
			buttonLine2.setText(toolboxRegister);
			buttonLine2.setVisibility(View.VISIBLE);
			buttonLine2.startAnimation(slideRightAnimation);
			buttonLine3.setText(toolboxSettings);
			buttonLine3.setVisibility(View.VISIBLE);
			buttonLine3.startAnimation(slideLeftAnimation);
			break;
		case MENU_HOF:
			buttonLine1.setText(hofTextStory);
			buttonLine1.setVisibility(View.VISIBLE);
			buttonLine1.startAnimation(slideLeftAnimation);
			
			// The second hall-of-fame line appears only at level 40, after the step-4 dialog has
			// set level40step4.
			if(GameInfo.getCurrentLevelAsDisplayInteger()==40 && level40step4)
			{
				buttonLine2.setText("Trail for level 40");
				buttonLine2.setVisibility(View.VISIBLE);
				buttonLine2.startAnimation(slideRightAnimation);
			}
			else
			buttonLine2.setVisibility(View.INVISIBLE);
			
			
			break;
		case MENU_HELP:
			buttonLine1.setText(helpTextHow);
			buttonLine1.setVisibility(View.VISIBLE);
			buttonLine1.startAnimation(slideLeftAnimation);
			buttonLine2.setText(helpTextFacebook);
			buttonLine2.setVisibility(View.VISIBLE);
			buttonLine2.startAnimation(slideRightAnimation);
			buttonLine3.setText(helpTextTwitter);
			buttonLine3.setVisibility(View.VISIBLE);
			buttonLine3.startAnimation(slideLeftAnimation);
			buttonLine4.setText(helpTextHints);
			buttonLine4.setVisibility(View.VISIBLE);
			buttonLine4.startAnimation(slideLeftAnimation);
			break;
		case MENU_ABOUT:
			buttonLine1.setText(aboutTextAboutGame);
			buttonLine1.setVisibility(View.VISIBLE);
			buttonLine1.startAnimation(slideLeftAnimation);
			buttonLine2.setText(aboutTextGameSite);
			buttonLine2.setVisibility(View.VISIBLE);
			buttonLine2.startAnimation(slideRightAnimation);
			buttonLine3.setText(aboutTextShare);
			buttonLine3.setVisibility(View.VISIBLE);
			buttonLine3.startAnimation(slideLeftAnimation);
			buttonLine4.setText(aboutTextSendEmail);
			buttonLine4.setVisibility(View.VISIBLE);
			buttonLine4.startAnimation(slideRightAnimation);
			break;
		case MENU_EXIT:
			buttonLine1.setText(exitTextCamera);
			buttonLine1.setVisibility(View.VISIBLE);
			buttonLine1.startAnimation(slideLeftAnimation);
			break;
		case MENU_HIDDEN:
			buttonLine1.setText(hiddenTextHidden1);
			buttonLine1.setVisibility(View.VISIBLE);
			buttonLine1.startAnimation(slideLeftAnimation);
			break;
		default:
			break;
		}
		// Focus returns to the first line so that key and trackball navigation start at the top.
		buttonLine1.requestFocus();
	}

	/**
	 * CURRENT_MENU_SECTION must be set first, because updateSubMenu, called last, switches on it.
	 * The method also shakes the caption and plays the hyperspace-in animation on the section
	 * image.
	 */
	private void setUpCurrentMenu(Drawable image, int currentMenuSection,
			String secondMenuString) {
		CURRENT_MENU_SECTION = currentMenuSection;
		secondMenuText.setText(secondMenuString);
		secondMenuText.setTypeface(fontHelvetica);
		secondMenuText.startAnimation(shakeAnimation);
		iwCurrentSection.setImageDrawable(image);
		iwCurrentSection.startAnimation(hiperspaceInAnimation);
		updateSubMenu();
	}

	/**
	 * Alias for the download progress dialog id, used with showDialog and removeDialog.
	 */
	static final int PROGRESS_DIALOG = DIALOG_UPDATE_LEVEL_PROGRESS;

	public static ProgressDialog progressBar;

	/**
	 * Runs before every showing of a managed dialog, while onCreateDialog runs only once per id,
	 * so the level list is rebuilt here each time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		pb.setVisibility(View.INVISIBLE);
		super.onPrepareDialog(id, dialog);
		switch (id) {
		case DIALOG_CHOOSE_LEVEL: {
			dropdown = ((AlertDialog) dialog).getListView();
			// Replaces the list that the chooser's click listener indexes into, so a tap position
			// always refers to the list the adapter shows.
			levelsForAdapter = new ArrayList<Level>();
			for (Level l : GameInfo.LEVELS) {
				if (l.isStandalone()) {
					levelsForAdapter.add(l);
				}
			}


			// At level 40, after step3, an extra entry with id INT_MINUS_ONE is appended; picking
			// it opens the step-4 dialog instead of a level.
			if (GameInfo.getCurrentLevelAsDisplayInteger() == 40 && level40step3) // level 40: add special dummy level
			{
				Level dummyLevel = new Level();
				dummyLevel.setId(INT_MINUS_ONE);
				levelsForAdapter.add(dummyLevel);
			}
			dropdown.invalidateViews();
			LevelListAdapter lla = new LevelListAdapter(this,
					levelsForAdapter.toArray(), TICK, TACK, TOCK);
			dropdown.setAdapter(lla);

			// Restores the last picked position, 0 by default; an exception here is ignored and
			// the list keeps its current selection.
			try {
				// default or pref
				lastSelectedItem = settings.getInt("lastSelectedItem", 0);
				dropdown.setSelection(lastSelectedItem);
			} catch (Exception e) {
				// Do nothing
			}

			break;
		}
		}
	}

	private void level40Notification() {

	}

	/**
	 * Adds a contact through the old Contacts provider: first a person row, then an email contact
	 * method under that person, reusing one ContentValues after clearing it.
	 */
	private void addLevel40Contact() {
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME,
				"Send me an email for the last level 40 step");
		values.put(Contacts.People.DISPLAY_NAME, "Craniati");
		values.put(Contacts.People.STARRED, 0);
		Uri emailUri;
		Uri personUri;
		// The insert returns the new person's URI; the contact-methods directory is appended to it
		// so the email is stored under that person.
		personUri = getContentResolver().insert(Contacts.People.CONTENT_URI,
				values);
		emailUri = Uri.withAppendedPath(personUri,
				Contacts.People.ContactMethods.CONTENT_DIRECTORY);
		values.clear();
		values.put(Contacts.ContactMethodsColumns.KIND,
				Contacts.KIND_EMAIL);
		values.put(Contacts.ContactMethodsColumns.DATA,
				"puzzles@mail.example");
		values.put(Contacts.ContactMethodsColumns.TYPE,
				Contacts.ContactMethodsColumns.TYPE_HOME);
		getContentResolver().insert(emailUri, values);
	}

	/**
	 * Builds each managed dialog once per id. Dialogs that must follow game state are removed with
	 * removeDialog, so the next showDialog builds them again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_CHOOSE_LEVEL:
			// Same standalone filter as onPrepareDialog, which replaces this list and its adapter
			// before each showing.
			levelsForAdapter = new ArrayList<Level>();
			for (Level l : GameInfo.LEVELS) {
				if (l.isStandalone()) {
					levelsForAdapter.add(l);
				}
			}

			LevelListAdapter lla = new LevelListAdapter(this,
					levelsForAdapter.toArray(), TICK, TACK, TOCK);
			AlertDialog.Builder ad = new AlertDialog.Builder(this);
			// -1 means no item is checked at first.
			ad.setSingleChoiceItems(lla, -1,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The progress bar stays visible until the next onResume or dialog
							// preparation hides it.
							pb.setVisibility(View.VISIBLE);

							vibrateFeedback();
							Level selectedLevel = levelsForAdapter.get(which);
							// The level 40 placeholder entry opens the next step instead of a
							// level.
							if (selectedLevel.getId() == INT_MINUS_ONE) {
								dialog.dismiss();
								showDialog(DIALOG_LEVEL_40_STEP_4);
							} else {
								// The chosen level and the story-mode flag reach the tab screen
								// through the static GameInfo fields, not through the intent.
								GameInfo.SELECTED_LEVEL = selectedLevel;
								dialog.dismiss();
								Intent intentAttack = new Intent(singleton,
										TabWidget.class);
								GameInfo.STORY_MODE = false;
								singleton.startActivityForResult(intentAttack,
										12345);
								// Stores the list position, not the level id, so that
								// onPrepareDialog can select that position again next time.
								try {
									editor = settings.edit();
									editor.putInt("lastSelectedItem", which);
									editor.commit();
								} catch (Exception e) {
									// cannot write preference.
								}

							}
						}
					});
			ad.setTitle(R.string.gameTextRandom);
			ad.setNegativeButton(R.string.alertdialogcancel, null);
			dialog = ad.create();
			break;
		case DIALOG_ABOUT_THE_GAME:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle(R.string.aboutTextAboutGame)
					.setMessage(R.string.dialogGame)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_ABOUT_THE_AUTHOR:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle(R.string.aboutTextAboutAuthor)
					.setMessage(R.string.dialogAboutTheAuthor)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_ABOUT_THE_GAME_SITE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle(R.string.aboutTextGameSite)
					.setMessage(R.string.dialogAboutTheGameSite)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_ABOUT_SEND_EMAIL:
			// The branch is chosen when the dialog is first built; this dialog is not removed
			// afterwards, so later showings keep the same text.
			if(GameInfo.getCurrentLevelAsDisplayInteger()==40 && level40step5)
			{
				dialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_info_details)
				.setTitle("Level 40 Final Step")
				.setMessage("Send me an email for the final step using the game's email feature. ")
				.setPositiveButton(R.string.alertdialogok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).create();
			}
			else
			{
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle(R.string.aboutTextSendEmail)
					.setMessage(R.string.dialogSendEmail)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			}
			break;
		case DIALOG_HOW_TO_PLAY:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help)
					.setTitle(R.string.helpTextHow)
					.setMessage(R.string.dialogHowToPlay)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		case DIALOG_HINTS:

			
			// At level 40 with step2 set, OK sets step3, so the level chooser gains its extra
			// entry. Both branches remove the dialog on OK, so the choice is made again at the
			// next showing.
			if(GameInfo.getCurrentLevelAsDisplayInteger()==40 && level40step2) 
			{
				hintsDialog = new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_menu_help)
				.setTitle(R.string.helpTextHints)
				.setMessage("You just unlocked level's 40 next clue...")
				.setPositiveButton(R.string.alertdialogok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								level40step3 = true;
								// onCreateDialog runs once per id until the dialog is removed.
								// Removing it makes the next showDialog(DIALOG_HINTS) rebuild it and re-check
								// the level 40 condition.
								removeDialog(DIALOG_HINTS);
							}
						}).create();
				dialog = hintsDialog;
			}
			
			else
			{
			hintsDialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help)
					.setTitle(R.string.helpTextHints)
					.setMessage(R.string.dialogHints)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									removeDialog(DIALOG_HINTS);
								}
							}).create();
			dialog = hintsDialog;
			}
			break;
		case DIALOG_EXIT:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_close_clear_cancel)
					.setTitle(R.string.exitText)
					.setMessage(R.string.dialogExit)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									System.exit(0);
									System.gc();
									CraniatiEnigma.this.finish();
								}
							}).setNegativeButton(R.string.alertdialogcancel,
					null).create();
			break;
		// Returns at once instead of breaking. Each creation starts a new ProgressThread, and the
		// Handler removes the dialog when it finishes, so the next update starts another thread.
		case PROGRESS_DIALOG:

			progressDialog = new ProgressDialog(CraniatiEnigma.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getString(R.string.dowloading_levels));

			progressThread = new ProgressThread(handler);

			// The maximum is the level count the receiver parsed from the last update broadcast.
			progressDialog.setMax(totalNumberOfUpdatedlevels);
			progressThread.start();

			return progressDialog;
		case DIALOG_LEVEL_33:

			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_help)
					.setTitle("Level 33 hint")
					.setMessage("Feel the hint...")
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Vibrates the phrase as a Morse pattern, where a repeat index
									// of -1 plays it once; if the call throws, the same phrase is
									// shown as a toast.
									try {
										long pattern[] = MorseCodeConverter
												.pattern("see level 6");
										((Vibrator) getSystemService(VIBRATOR_SERVICE))
												.vibrate(pattern, -1);
									} catch (Exception e) {
										// Vibrator not available.
										levelHintToast = Toast.makeText(CraniatiEnigma.this, "", Toast.LENGTH_SHORT);
										levelHintToast.setText("see level 6");
										levelHintToast.setDuration(Toast.LENGTH_SHORT);
										levelHintToast.show();
									}
								}
							}).create();
			break;

		case DIALOG_LEVEL_40_STEP_4:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle("Yet another level 40 step")
					.setMessage("Good job! You are famous already!")
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Sets step4, which makes the hall-of-fame section show its
									// level 40 line.
									level40step4 = true;
								}
							}).create();
			break;
		case DIALOG_LEVEL_40_STEP_6:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle("Level 40 Final Step")
					.setMessage("I will email you the final step. This time I'm serious, you just need to wait.")
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case DIALOG_ABOUT_SHARE:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_menu_info_details)
					.setTitle(R.string.aboutTextShare)
					.setMessage(R.string.aboutTextDialogShare)
					.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	// /Touch events handling/

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return touchAndTrackballEvent(event);
	}

	/**
	 * Swipe detection compares the X position at ACTION_DOWN with the one at ACTION_UP. For
	 * example, down at 100 and up at 250 clicks the right button, down at 250 and up at 100 clicks
	 * the left one, and equal positions do nothing. It always returns true, so the events are
	 * consumed.
	 */
	private boolean touchAndTrackballEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downXValue = event.getX();
			break;
		}
		case MotionEvent.ACTION_UP: {
			float currentX = event.getX();
			// Handling left & right events

			if (downXValue < currentX) {
				rightButton.performClick();
			}

			if (downXValue > currentX) {
				leftButton.performClick();
			}
			break;
		}
		}
		buttonLine1.requestFocus();
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Trackball motion goes through the same down-and-up comparison as touches.
		return touchAndTrackballEvent(event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mainmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The prev and next items click the menu buttons, so they also count toward the
		// combination. Other items without a sub-menu just show their title, while items with a
		// sub-menu return false so the platform opens it.
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.prevlevel: {
			leftButton.performClick();
			consumed = true;
			break;
		}
		case R.id.nextlevel: {
			rightButton.performClick();
			consumed = true;
			break;
		}
		case R.id.exitgame: {
			showDialog(DIALOG_EXIT);
			consumed = true;
			break;
		}
		default:
			if (!item.hasSubMenu()) {
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				consumed = true;
			}
			break;
		}

		return consumed;
	}

	/**
	 * Worker for the download progress dialog. Each second it downloads the next level, adds it to
	 * GameInfo and the database, and posts its index to the Handler; it loops until the Handler
	 * sets STATE_DONE or a download fails.
	 */
	private class ProgressThread extends Thread {
		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		Handler mHandler;

		// Current state of the thread
		int mState;

		// Current counter of # of levels
		int newLevelCounter;

		// Constructor with an argument that specifies Handler on main thread
		// to which messages will be sent by this thread.

		ProgressThread(Handler h) {
			mHandler = h;
		}

		// Downloads one new level per iteration on this thread and sends a
		// message to the Handler on the main UI thread to update the
		// progress dialog.

		public void run() {
			mState = STATE_RUNNING;
			newLevelCounter = 0;
			while (mState == STATE_RUNNING) {
				// The method Thread.sleep throws an InterruptedException if
				// Thread.interrupt() were to be issued while thread is
				// sleeping;
				// the exception must be caught.
				try {
					// Control speed (1 sec::1 level)
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// okay to ignore
				}
				// Downloads only while the counter is a valid index, 0 to total minus 1; later
				// passes only post messages until the Handler stops the thread. With 2 levels,
				// indexes 0 and 1 download, 2 only reports, and the message with 3 equals total
				// plus 1 and closes the dialog.
				if (newLevelCounter <= totalNumberOfUpdatedlevels - 1) {

					try {
						Level newLevel = getNewLevel(jsonArrayUpdatedLevels,
								newLevelCounter);

						if (newLevel == null) {
							// Tell the handler something went wrong and stop
							// the thread
							Message msg2 = mHandler.obtainMessage();
							Bundle b2 = new Bundle();
							// A counter of -1 tells the Handler to close the dialog and show the
							// error.
							b2.putInt("newLevelCounter", -1);
							msg2.setData(b2);
							mHandler.sendMessage(msg2);
							return; // This will stop the thread
						}

						// The in-memory list and the latest level number are updated before the
						// database save.
						GameInfo.LEVELS.add(newLevel);
						GameInfo.LATEST_LEVEL = newLevel.getLevelNumber();
						dbHelper.saveNewLevel(newLevel);

					} catch (JSONException e) {
					}
				}
				// Send message (with current value of total as data) to Handler
				// on
				// UI thread so that it can update the progress bar.

				Message msg = mHandler.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("newLevelCounter", newLevelCounter);
				msg.setData(b);

				mHandler.sendMessage(msg);
				newLevelCounter++;
			}
		}

		// Set current state of thread (use state=ProgressThread.STATE_DONE to
		// stop thread)
		public void setState(int state) {
			mState = state;
		}
	}

	/**
	 * Created with the activity on the UI thread, so messages from ProgressThread are handled
	 * there. A counter of -1 means failure; any other value sets the progress to counter plus 1,
	 * and a value of total plus 1 ends the download.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			int newLevelCounter = msg.getData().getInt("newLevelCounter");

			if (newLevelCounter == -1) {
				// Something bad happened, just cancel and stop
				removeDialog(PROGRESS_DIALOG);
				progressThread.setState(ProgressThread.STATE_DONE);

				AlertDialog.Builder ad = new AlertDialog.Builder(singleton);
				ad.setTitle(getString(R.string.error));
				ad.setMessage(getString(R.string.error_updating_levels));
				ad.setPositiveButton(R.string.alertdialogok, null);
				ad.create();
				ad.show();
				return;
			}
			progressDialog.setProgress(newLevelCounter + 1);

			// After closing the dialog, it clears GameInfo.SET_COMPLETED and reports the new total
			// number of levels on the device.
			if (newLevelCounter == totalNumberOfUpdatedlevels + 1) {
				removeDialog(PROGRESS_DIALOG);
				progressThread.setState(ProgressThread.STATE_DONE);
				GameInfo.SET_COMPLETED = false;
				AlertDialog.Builder ad = new AlertDialog.Builder(singleton);
				ad.setTitle(getString(R.string.update_complete));
				ad.setMessage(getString(R.string.you_have_now) + " "
						+ GameInfo.LEVELS.size() + " "
						+ getString(R.string.levels_on_device));
				ad.setPositiveButton(R.string.alertdialogok, null);
				ad.create();
				ad.show();
			}
		}
	};

	/**
	 * Builds a Level from the JSON object at the given index and downloads its files. Any
	 * exception is printed and null is returned, which ProgressThread treats as a failed update.
	 */
	private Level getNewLevel(JSONArray jsonArray, int iterator)
			throws JSONException {
		try {
			JSONObject levelObject = (JSONObject) jsonArray.get(iterator);

			Level newLevel = new Level();
			newLevel.setSolved(false);
			newLevel.setStandalone(levelObject.getBoolean("standalone"));
			newLevel.setRating((float) levelObject.getDouble("rating"));
			newLevel.setDifficulty((float) levelObject.getDouble("difficulty"));
			newLevel.setSolution(levelObject.getString("solution"));
			newLevel.setLevelNumber(levelObject.getInt("counter"));
			newLevel.setLevelServerId(levelObject.getInt("id"));
			newLevel.setGameId(levelObject.getInt("game"));
			newLevel.setAvailableInVersion(levelObject.getString("aiv"));
			// The modified date is the current time in milliseconds.
			newLevel.setModifiedDate(new Date().getTime());

			LevelDownloader ld;
			// The last LevelDownloader argument and the level's address both follow whether
			// external storage can be written.
			if (Environment.getExternalStorageDirectory().canWrite()) {
				ld = new LevelDownloader(this, levelObject.get("path")
						.toString(), newLevel, true);
				newLevel.setLevelUrlAsString("file:////sdcard/sollelin"
						+ "/craniati/files/levels" + "/level"
						+ newLevel.getLevelNumber() + File.separator + "level"
						+ newLevel.getLevelNumber() + ".html");
			} else {
				ld = new LevelDownloader(this, levelObject.get("path")
						.toString(), newLevel, false);
				newLevel.setLevelUrlAsString("file:///data/data/com.sollelin.craniati"
						+ "/files/levels" + "/level"
						+ newLevel.getLevelNumber() + File.separator + "level"
						+ newLevel.getLevelNumber() + ".html");
			}
			// Called on the thread that runs getNewLevel, which is ProgressThread.
			ld.downloadLevel();
			return newLevel;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private class UpdateProgressBar extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... params) {
			String uri = params[0];
			pb.setVisibility(View.VISIBLE);
			return null;
		}
	}

	/**
	 * Handles update-check broadcasts. With UPDATE_AVAILABLE it parses UPDATED_LEVELS and offers
	 * to download them; otherwise it explains the ERROR extra or reports that there are no new
	 * levels.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				boolean updateAvailable = intent.getBooleanExtra(
						"UPDATE_AVAILABLE", false);

				AlertDialog.Builder ad = new AlertDialog.Builder(singleton);

				if (updateAvailable) {

					updatedLevels = intent.getStringExtra("UPDATED_LEVELS");
					try {
						JSONObject rootJsonObject = new JSONObject(
								updatedLevels);
						// Without a levels key, the array and the count keep their earlier values,
						// which are zero before any update.
						if (rootJsonObject.has("levels")) {
							jsonArrayUpdatedLevels = rootJsonObject
									.getJSONArray("levels");
							totalNumberOfUpdatedlevels = jsonArrayUpdatedLevels
									.length();

						}

					} catch (JSONException e) {
						e.printStackTrace();
						ad.setTitle(getString(R.string.update));
						ad.setMessage(getString(R.string.error_ocurred_while_checking));
						ad.setNegativeButton(R.string.alertdialogcancel, null);
						ad.create();
						ad.show();
						return;
					}

					ad.setTitle(getString(R.string.update_available));
					// One level gets a singular message; any other count, zero included, gets the
					// number followed by the plural text.
					if (totalNumberOfUpdatedlevels == 1) {
						ad.setMessage(getString(R.string.one_new_level_available));
					} else {
						ad.setMessage(""
								+ totalNumberOfUpdatedlevels
								+ " "
								+ getString(R.string.levels_available));
					}

					ad.setNegativeButton(R.string.alertdialogcancel, null);
					ad.setPositiveButton(R.string.alertdialogok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Starts the download by showing PROGRESS_DIALOG, whose
									// creation starts the thread.
									showDialog(PROGRESS_DIALOG);
								}
							});
					ad.create();
					ad.show();

				} else {
					String error = intent.getStringExtra("ERROR");

					// The error text is matched by its exception prefix to pick a timeout,
					// unreachable-network or unresolved-host message; anything else shows the raw
					// text after a generic message.
					if (error != null && !error.equalsIgnoreCase("")) {
						if (error
								.startsWith("java.net.SocketTimeoutException: Socket is not connected")) {
							ad.setTitle(getString(R.string.update_error));
							ad.setMessage(getString(R.string.connection_timeout_message));
							ad.setNegativeButton(R.string.alertdialogcancel,
									null);
							ad.create();
							ad.show();
						} else if (error
								.startsWith("java.net.SocketException: Network unreachable")) {
							ad.setTitle(getString(R.string.network_error));
							ad.setMessage(getString(R.string.network_error_message));
							ad.setNegativeButton(R.string.alertdialogcancel,
									null);
							ad.create();
							ad.show();
						} else if (error
								.startsWith("java.net.UnknownHostException: Host is unresolved")) {
							ad.setTitle(getString(R.string.network_error));
							ad.setMessage(getString(R.string.server_error_message));
							ad.setNegativeButton(R.string.alertdialogcancel,
									null);
							ad.create();
							ad.show();
						} else {
							ad.setTitle(getString(R.string.unknown_error));
							ad.setMessage(getString(R.string.unknown_error_message)
									+ error);
							ad.setNegativeButton(R.string.alertdialogcancel,
									null);
							ad.create();
							ad.show();
						}
					} else {
						// No update and no error reported: no new levels
						ad.setTitle(getString(R.string.levels_update));
						ad.setMessage(getString(R.string.no_levels));
						ad.setNegativeButton(R.string.alertdialogcancel, null);
						ad.create();
						ad.show();
					}
				}

			}

		}
	}

	/**
	 * Action the receiver listens for; the receiver is registered with this filter in onResume.
	 */
	private IntentFilter intentFilter = new IntentFilter(
			"com.sollelin.craniati.MY_UPDATE_RECEIVER");
	private UpdateReceiver updateReceiver = new UpdateReceiver();
	private JSONArray jsonArrayUpdatedLevels;
	private String updatedLevels;
	/**
	 * Number of levels in the last update; it sets the progress maximum and the thread's stop
	 * point.
	 */
	private int totalNumberOfUpdatedlevels;
	private ListView dropdown;
	SharedPreferences.Editor editor;
	int lastSelectedItem;
	Toast levelHintToast;

	private boolean firstLaunch = true;

	private boolean isFirstImage = true;
	private boolean firstResume = true;

	Dialog hintsDialog = null;

	private List<Level> levelsForAdapter;
	private boolean copyLevelsOk = true;

	/**
	 * Short vibration of MENU_VIBRATE_MS for menu feedback; it does nothing when no vibrator was
	 * found, and it ignores any exception from the call.
	 */
	public static void vibrateFeedback() {
		try {
			if (vibrator != null) {
				vibrator.vibrate(MENU_VIBRATE_MS);
			}
		} catch (Exception e) {
			// Vibrator not available.
		}
	}
}
