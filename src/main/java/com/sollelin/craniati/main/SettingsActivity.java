/*
 * Shows the options screen, with three check boxes bound to static UserInfo flags and a hidden box
 * shown only while the current level displays as 29. onCreate binds the views and listeners.
 * onResume fades in the ad and reloads the boxes from UserInfo. onCheckedChanged writes each
 * toggle back to UserInfo and then saves through CraniatiEnigma.dbHelper.updateUserInfo.
 * alertDialog is created in the same branch that registers the hidden box's listener, so the level
 * 29 hint path always finds it set.
 */
package com.sollelin.craniati.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.admob.android.ads.AdView;
import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;

public class SettingsActivity extends BetterDefaultActivity implements
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = SettingsActivity.class.getSimpleName();

	private AdView adsettings;
	
	private SharedPreferences settings;

	private CheckBox uploadInfo;
	private CheckBox useAnalytics;
	private CheckBox automaticCheck;

	private Button back;

	/**
	 * Stays null unless the level 29 branch in onCreate runs.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		adsettings = (AdView) findViewById(R.id.adsettings);
		adsettings.setOnClickListener(new View.OnClickListener() {
			
			// The counter is post-incremented, so the tracked value is the count before this
			// click.
			public void onClick(View v) {
				//Track the event
				CraniatiEnigma.trackEvent("Clicks", "AdSettings", "clicked", UserInfo.AD_SETTINGS_COUNTER++);
				
			}
		});
		adsettings.setVisibility(View.VISIBLE);
		
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

		animation.setDuration(400); // animation duration

		animation.setFillAfter(true);

		animation.setInterpolator(new AccelerateInterpolator());

		adsettings.startAnimation(animation);

		// Set predefined values
		uploadInfo.setChecked(UserInfo.UPLOAD_INFO);
		// Each setChecked in this group fires onCheckedChanged only when the box's state changes,
		// which writes the same value back to UserInfo and saves it.
		useAnalytics.setChecked(UserInfo.USE_ANALYTICS);
		automaticCheck.setChecked(UserInfo.AUTOMATIC_LEVEL_CHECK);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishes at once without the singleton; no layout or listeners are set up then.
		if (CraniatiEnigma.singleton == null) {
			this.finish();
		} else {
			settings = getSharedPreferences(
					"com_sollelin_craniati_prefs", MODE_PRIVATE);

			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setContentView(R.layout.settingsview);

			final LinearLayout layMain = (LinearLayout) findViewById(R.id.mainlayout);
			WindowManager wm = getWindowManager();
			final Display display = wm.getDefaultDisplay();
			// Same height thresholds as the other screens: 320 or less, 321 to 480, above 480.
			if (display.getHeight() <= 480) {
				if (display.getHeight() <= 320) {
					layMain.setBackgroundResource(R.drawable.deepblueqvga);
				} else {
					layMain.setBackgroundResource(R.drawable.deepblues);
				}
			} else {
				layMain.setBackgroundResource(R.drawable.deepblue);
			}
			

			back = (Button) findViewById(R.id.back);
			back.setTypeface(CraniatiEnigma.fontMyriad);
			back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CraniatiEnigma.vibrateFeedback();
					finish();
				}

			});

			uploadInfo = (CheckBox) findViewById(R.id.uploadInfo);
			useAnalytics = (CheckBox) findViewById(R.id.useAnalytics);
			automaticCheck = (CheckBox) findViewById(R.id.automaticCheck);
			CheckBox hiddenCheck;

			uploadInfo.setOnCheckedChangeListener(this);
			useAnalytics.setOnCheckedChangeListener(this);
			automaticCheck.setOnCheckedChangeListener(this);

			LinearLayout hiddenLayout = (LinearLayout) findViewById(R.id.LinearLayout03);
			// The hidden row and its hint dialog exist only when the current level displays as 29;
			// otherwise the row is GONE and CheckBox01 gets no listener.
			if (GameInfo.getCurrentLevelAsDisplayInteger() == 29) {
				hiddenLayout.setVisibility(View.VISIBLE);
				hiddenCheck = (CheckBox) findViewById(R.id.CheckBox01);

				// Create and initialize popup
				alertDialog = new AlertDialog.Builder(this).create();
				hiddenCheck.setOnCheckedChangeListener(this);
			} else {
				hiddenLayout.setVisibility(View.GONE);
			}

		}

	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.uploadInfo: {
			UserInfo.UPLOAD_INFO = isChecked;
			break;
		}
		case R.id.useAnalytics: {
			UserInfo.USE_ANALYTICS = isChecked;
			// Make sure to stop the tracker
			if (!isChecked) {
				if (CraniatiEnigma.tracker != null) {
					CraniatiEnigma.tracker.stop();
				}
			}

			break;
		}
		case R.id.automaticCheck: {
			UserInfo.AUTOMATIC_LEVEL_CHECK = isChecked;
			break;
		}
		// The hint appears both when the hidden box is checked and when it is unchecked.
		case R.id.CheckBox01: {

			alertDialog.setTitle("Level 29 Info");
			alertDialog
					.setMessage("You did it before...do it again...this time in some other place.");
			alertDialog.setButton(CraniatiEnigma.OK,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Close dialog

						}
					});
			alertDialog.show();
			break;
		}
		}
		// Runs after every case, including the hint box, so any toggle saves the user info.
		CraniatiEnigma.dbHelper.updateUserInfo();
	}

}
