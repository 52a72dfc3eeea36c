/*
 * Lets the player enter a name, an e-mail and two options, sends them through SaveUser and reports
 * the outcome. onResume fills the views from the static UserInfo fields and labels the button
 * Register while UserInfo.SERVER_USER_ID is 0, Update otherwise. A save click copies the views
 * into UserInfo, shows a non-cancelable progress dialog and calls SaveUser.exec. The reply arrives
 * in update, which dismisses the progress dialog, interprets an error string or a JSON answer,
 * persists the details on success and sets registered. Leaving through the back button or the back
 * key returns that flag to the caller via setRegisterResult.
 */
package com.sollelin.craniati.main;

import static com.sollelin.craniati.constants.Constants.INTENT_REGISTER_RESULT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.tasks.SaveUser;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BetterDefaultActivity implements Observer,
		CompoundButton.OnCheckedChangeListener {
	private static final String TAG = RegisterActivity.class.getSimpleName();

	private AdView adregisterview;
	
	private TextView userName;
	private TextView mail;

	private CheckBox visibleEmail;
	private CheckBox uploadInfo;

	private Button save;
	private Button back;

	private ProgressDialog progressBar;
	private AlertDialog alertDialog;

	/**
	 * Becomes true only after update receives a JSON reply containing key "m", and nothing in this
	 * class sets it back to false.
	 */
	private boolean registered = false;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set predefined values
		userName.setText(UserInfo.USER_NAME);
		mail.setText(UserInfo.EMAIL);
		visibleEmail.setChecked(UserInfo.EMAIL_VISIBLE);
		uploadInfo.setChecked(UserInfo.UPLOAD_INFO);
		// A server id of 0 means no account has been created yet.
		if (UserInfo.SERVER_USER_ID == 0) {
			save.setText(CraniatiEnigma.singleton.getText(R.string.toolboxRegister));
		} else {
			save.setText(CraniatiEnigma.singleton.getText(R.string.update));
		}

		
		adregisterview =  (AdView)findViewById(R.id.adregisterview);
		// The counter is post-incremented, so the tracked value is the count before this click.
		adregisterview.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Track the event
				CraniatiEnigma.trackEvent("Clicks", "AdRegister", "clicked", UserInfo.AD_REGISTER_COUNTER++);
				
			}
		});

		adregisterview.setVisibility(View.VISIBLE);
		
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);

		animation.setDuration(400); // animation duration

		animation.setFillAfter(true);

		animation.setInterpolator(new AccelerateInterpolator());

		adregisterview.startAnimation(animation);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the app singleton the activity finishes immediately and none of the views below
		// are bound.
		if (CraniatiEnigma.singleton == null) {
			this.finish();
		} else {
			requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.setContentView(R.layout.registerview);

			final LinearLayout layMain = (LinearLayout) findViewById(R.id.mainlayout);
			WindowManager wm = getWindowManager();
			final Display display = wm.getDefaultDisplay();
			if (display.getHeight() <= 480) {
				if (display.getHeight() <= 320) {
					layMain.setBackgroundResource(R.drawable.deepblueqvga);
				} else {
					layMain.setBackgroundResource(R.drawable.deepblues);
				}
			} else {
				layMain.setBackgroundResource(R.drawable.deepblue);
			}

			// Create and initialize popup
			alertDialog = new AlertDialog.Builder(this).create();

			userName = (TextView) findViewById(R.id.userName);
			mail = (TextView) findViewById(R.id.email);
			visibleEmail = (CheckBox) findViewById(R.id.visibleEmail);
			uploadInfo = (CheckBox) findViewById(R.id.uploadInfo);

			save = (Button) findViewById(R.id.save);
			save.setTypeface(CraniatiEnigma.fontMyriad);
			// Unlike the other fields, the upload option is written to UserInfo and the database
			// as soon as the box is toggled, not only on save.
			uploadInfo.setOnCheckedChangeListener(this);

			back = (Button) findViewById(R.id.back);
			back.setTypeface(CraniatiEnigma.fontMyriad);
			// One SaveUser is built with this activity and reused for every save click; its result
			// is handled in update.
			final SaveUser saveUser = new SaveUser(this);
			progressBar = new ProgressDialog(this);

			save.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CraniatiEnigma.vibrateFeedback();
					// Whitespace-only names count as empty because the text is trimmed before the
					// comparison, but the name stored below is untrimmed.
					if (userName.getText().toString().trim().equalsIgnoreCase(
							"")) {
						alertDialog.setTitle(CraniatiEnigma.singleton
								.getText(R.string.save_user_details));
						alertDialog
								.setMessage(CraniatiEnigma.singleton
										.getText(R.string.please_enter_the_user_name));
						alertDialog.setButton(CraniatiEnigma.OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Close dialog

									}
								});
						alertDialog.show();

					} else {
						// The UserInfo fields are overwritten before the request is sent. On an
						// error reply before the first registration only USER_NAME is cleared again.
						UserInfo.USER_NAME = userName.getText().toString();
						UserInfo.EMAIL = mail.getText().toString();
						UserInfo.EMAIL_VISIBLE = visibleEmail.isChecked();
						UserInfo.UPLOAD_INFO = uploadInfo.isChecked();
						// The Android ID is read and stored in UserInfo before each request.
						String deviceId = android.provider.Settings.System
								.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
						UserInfo.ANDROID_ID = deviceId;

						progressBar
								.setMessage(CraniatiEnigma.singleton
										.getText(R.string.saving_user_please_wait));
						// Non-cancelable, so the user cannot act until update dismisses it.
						progressBar.setCancelable(false);
						progressBar.show();

						saveUser.exec();
					}

				}

			});

			back.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					CraniatiEnigma.vibrateFeedback();
					setRegisterResult();
					finish();
				}

			});
		}

	}

	/**
	 * The result code is INTENT_REGISTER_RESULT and the extra "REGISTERED" carries the registered
	 * flag; setResult must run before finish for the caller to receive it.
	 */
	private void setRegisterResult() {
		// Create bundle of data to return
		Intent result = new Intent();
		result.putExtra("REGISTERED", registered);
		setResult(INTENT_REGISTER_RESULT, result);
	}

	/**
	 * Works on data.toString(): text starting with CraniatiEnigma.ERROR_STRING is a failure, and
	 * anything else is parsed as JSON.
	 */
	public void update(Observable observable, Object data) {
		String updateMessage = data.toString();
		if (progressBar.isShowing()) {
			progressBar.dismiss();
		}

		// Set dialog values
		alertDialog.setTitle(CraniatiEnigma.singleton
				.getText(R.string.save_user_details));
		if (updateMessage.startsWith(CraniatiEnigma.ERROR_STRING)) {
			// Everything after the first "|" is the message; with no "|" indexOf gives -1 and
			// substring(0) keeps the whole string. For example ERROR_STRING followed by
			// "|java.net.SocketTimeoutException: ..." selects the timeout text.
			String errMsg = updateMessage.substring(updateMessage
					.indexOf("|") + 1);
			if (errMsg.startsWith("java.net.SocketTimeoutException")) {
				alertDialog.setMessage(CraniatiEnigma.singleton
						.getText(R.string.connection_timeout_message));

			} else if (errMsg
					.startsWith("java.net.UnknownHostException: Host is unresolved")) {
				// An unresolved host is reported with the same timeout message as a socket
				// timeout.
				alertDialog.setMessage(CraniatiEnigma.singleton
						.getText(R.string.connection_timeout_message));

			} else {
				alertDialog.setMessage(CraniatiEnigma.singleton
						.getText(R.string.error_saving_user)
						+ " " + errMsg);
			}
			if (UserInfo.SERVER_USER_ID == 0) {
				UserInfo.USER_NAME = "";
			}
		} else {
			try {
				JSONObject jsonObject = new JSONObject(updateMessage);

				// A reply without key "m" is a failure: each object in array "e" adds its "m" text
				// plus a newline, so errors "a" and "b" give "a\nb\n", appended with no space
				// after the error prefix.
				if (!jsonObject.has("m")) {
					String errors = "";
					JSONArray jsonArrayErrors = jsonObject.getJSONArray("e");
					for (int i = 0; i < jsonArrayErrors.length(); i++) {
						JSONObject jsObject = jsonArrayErrors
								.getJSONObject(i);
						errors = errors + jsObject.getString("m") + "\n";
					}
					alertDialog.setMessage(CraniatiEnigma.singleton
							.getText(R.string.error_saving_user)
							+ errors);

				} else {
					// Only the first successful save reads "id", decodes it with
					// CraniatiEnigma.crypto and stores it as a long; later saves keep the existing
					// id and show the update text.
					if (UserInfo.SERVER_USER_ID == 0) {
						String jsonSavedId = jsonObject.getString("id");
						UserInfo.SERVER_USER_ID = Long
								.parseLong(CraniatiEnigma.crypto.decode(jsonSavedId));
						alertDialog.setMessage(CraniatiEnigma.singleton
								.getText(R.string.save_complete));
					} else {
						alertDialog.setMessage(CraniatiEnigma.singleton
								.getText(R.string.update_complete));
					}
					// The details are written to the database and through a second SaveUser
					// instance before registered is set.
					CraniatiEnigma.dbHelper.updateUserInfo();
					new SaveUser().saveUserDetails();
					registered = true;
				}

			} catch (JSONException e) {
				// A malformed reply or a missing "e" array lands here and shows the parser's
				// message.
				alertDialog.setMessage(CraniatiEnigma.singleton
						.getText(R.string.error_saving_user)
						+ " " + e.getMessage());
			}
		}

		// Pressing OK sets the button to Update once a server account exists.
		alertDialog.setButton(CraniatiEnigma.OK,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						if (UserInfo.SERVER_USER_ID != 0) {
							save.setText(CraniatiEnigma.singleton
									.getText(R.string.update));
						}

					}
				});

		// Show the dialog on the UI thread
		runOnUiThread(new Runnable() {
			// Any exception from show is swallowed, so a failure here leaves no dialog on screen.
			public void run() {
				try {
					alertDialog.show();
				} catch (Exception e) {
				}

			}
		});

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Like the back button, the back key sets the result before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setRegisterResult();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the upload box is registered with this listener, but the database write below runs
		// after any toggle; because setChecked in onResume fires this listener when the value
		// changes, resuming can also trigger that write.
		switch (buttonView.getId()) {
		case R.id.uploadInfo: {
			UserInfo.UPLOAD_INFO = isChecked;
			break;
		}
		}
		CraniatiEnigma.dbHelper.updateUserInfo();
	}

}
