/*
 * Shows the level 40 answer screen. onCreate picks a background by screen height and binds the
 * answer field and the submit and back buttons. onResume fades in the ad banner and makes a fresh
 * dialog. Submitting compares the trimmed input, ignoring case, with a value obtained through
 * CraniatiEnigma.crypto; a match shows a dialog whose OK sets CraniatiEnigma.level40step5, and a
 * miss shakes the field. The click handlers use solution, shake and alertDialog, and onResume
 * calls submit.requestFocus, so both rely on onCreate having bound these views first.
 */
package com.sollelin.craniati.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.UserInfo;

public class LevelFortyActivity extends BetterDefaultActivity {
	private static final String TAG = LevelFortyActivity.class.getSimpleName();

	private AdView adlevelforty;
	
	private AlertDialog alertDialog;
	private Animation shake;
	
	private TextView solution;
	private Button submit;
	private Button back;


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();

		adlevelforty =  (AdView)findViewById(R.id.adlwvelfortypuzzle);
		// The counter is post-incremented, so the tracked value is the count before this click:
		// the first click reports 0 and leaves AD_L40_COUNTER at 1.
		adlevelforty.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Track the event
				CraniatiEnigma.trackEvent("Clicks", "LevelFortyRiddle", "clicked", UserInfo.AD_L40_COUNTER++);
				
			}
		});
		
		// Create and initialize popup
		alertDialog = new AlertDialog.Builder(this).create();

		// The dialog assigned just above replaces the one from onCreate on every resume, so later
		// submit clicks configure and show this newer instance.
		adlevelforty.setVisibility(View.VISIBLE);
		submit.requestFocus();
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

		animation.setDuration(400); // animation duration

		// setFillAfter keeps the banner at full opacity once the 400 ms fade from 0 to 1 ends,
		// instead of returning to its pre-animation state.
		animation.setFillAfter(true);

		animation.setInterpolator(new AccelerateInterpolator());

		adlevelforty.startAnimation(animation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.levelfourty);

		final LinearLayout layMain = (LinearLayout) findViewById(R.id.mainlayout);
		WindowManager wm = getWindowManager();
		final Display display = wm.getDefaultDisplay();
		// The background is chosen by display height: 320 or less gets the QVGA image, 321 to 480
		// the mid-size one, above 480 the default; for example a height of 480 takes the mid-size
		// branch.
		if (display.getHeight() <= 480) {
			if (display.getHeight() <= 320) {
				layMain.setBackgroundResource(R.drawable.deepblueqvga);
			} else {
				layMain.setBackgroundResource(R.drawable.deepblues);
			}
		} else {
			layMain.setBackgroundResource(R.drawable.deepblue);
		}
		
		
		alertDialog = new AlertDialog.Builder(this).create();

		solution = (TextView) findViewById(R.id.solutionlevelforty);

		submit = (Button) findViewById(R.id.submitlevelforty);
		submit.setTypeface(CraniatiEnigma.fontMyriad);
		shake = AnimationUtils.loadAnimation(this, R.anim.shakeone);
		
		back = (Button) findViewById(R.id.backlevelforty);
		back.setTypeface(CraniatiEnigma.fontMyriad);

		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CraniatiEnigma.vibrateFeedback();
				// The expected answer is not compared as written; it is first passed through
				// CraniatiEnigma.crypto.decode.
				String decodeThis = "oviWWDUktC8ur7sE+RDxEFnPBuWIIUPkXYURAJ0PhLo=";
				String result = decodeThis;
				// If decode throws, result keeps the literal string, and a "Cannot decode!" return
				// is also replaced by the literal, so the comparison never uses that marker text.
				try {
					result = CraniatiEnigma.crypto.decode(decodeThis);
				} catch (Exception e) {
				}
				if (result.equalsIgnoreCase("Cannot decode!")) {
					result = decodeThis;
				}

				String solutionEntered = solution.getText().toString().trim();
				// The match ignores case and surrounding spaces in the input; the level flag is
				// set only when the player presses OK, not when the dialog appears.
				if (solutionEntered.equalsIgnoreCase(result)) {
					alertDialog.setTitle("Level 40");
					alertDialog
							.setMessage("Send me an email for the final step using the game's email feature.");
					alertDialog.setButton(CraniatiEnigma.OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									CraniatiEnigma.level40step5 = true;
								}
							});
					alertDialog.show();
				} else {
					// Any wrong answer shakes the field; one specific near-miss answer also gets a
					// hint dialog whose OK only closes it.
					solution.startAnimation(shake);

					if (solutionEntered.equalsIgnoreCase(
							"jensen")) {
						alertDialog.setTitle("Level 40");
						alertDialog
								.setMessage("Yes. This is the car but not the solution. Combine it with the oval...");
						// setButton on the shared dialog replaces whatever listener the success
						// path may have installed earlier.
						alertDialog.setButton(CraniatiEnigma.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Close dialog
									}
								});
						alertDialog.show();
					}

				}
			}

		});

		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CraniatiEnigma.vibrateFeedback();
				finish();
			}

		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and still passes the event on to the superclass
		// handler.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

}
