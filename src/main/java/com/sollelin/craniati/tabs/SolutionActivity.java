/*
 * Lets the player type, speak or dial in an answer for the currently displayed level, checks it
 * against the level's stored solution and reacts with dialogs, persistence and progress uploads.
 * The submit listener built in onCreate carries most of the logic: it rejects empty or
 * special-cased answers, marks a correct level solved in the database, then either finishes
 * (non-story mode) or advances GameInfo.CURRENT_LEVEL_DISPLAYED and reloads via LevelLoader. On
 * the last level it can start a Hall of Fame registration, whose server reply comes back through
 * update as an Observer. A broadcast receiver registered in onResume and unregistered in onPause
 * can fill the answer field from outside.
 */
package com.sollelin.craniati.tabs;

import static com.sollelin.craniati.constants.Constants.INTENT_REGISTER_RESULT;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.github.droidfu.activities.BetterDefaultActivity;
import com.sollelin.craniati.R;
import com.sollelin.craniati.db.DatabaseHelper;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;
import com.sollelin.craniati.main.RegisterActivity;
import com.sollelin.craniati.tasks.HofRequestSave;
import com.sollelin.craniati.tasks.LevelLoader;
import com.sollelin.craniati.tasks.SaveUser;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs inside a parent activity that is cast to TabWidget for its TabHost and tab switching, so it
 * only works when hosted as a tab child.
 */
public class SolutionActivity extends BetterDefaultActivity implements Observer, SeekBar.OnSeekBarChangeListener {
	
	private static final String GA_PW_CRANIATI_SOLUTION = "/CraniatiSolution";
	private final static String TAG = SolutionActivity.class.getSimpleName();
	private static final String INTENT_COM_SOLLELIN_CRANIATI_TABS_SUBMIT_RESPONSE_RECEIVER = "com.sollelin.craniati.tabs.SUBMIT_RESPONSE_RECEIVER";
	private static final String SOLUTION_PREFIX = "Solution:";
	private static final String CURRENTLEVEL = "currentlevel";
	private static final String RATING = "rating";
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	/**
	 * l39s1, l39s2 and l39s3 below hold the latest progress of SeekBar01, SeekBar02 and SeekBar03;
	 * they feed the answer text on level 39.
	 */
	private Menu mMenu;
	private TabHost tabHost;
	private ProgressDialog progressBar;
	private Button submitResponse;
	/**
	 * Listens for the action given here; MyIntentReceiver copies a SOLUTION extra into the answer
	 * field while this activity is resumed.
	 */
	private IntentFilter intentFilter = new IntentFilter("com.sollelin.craniati.tabs.MY_INTENT_RECEIVER");
	private Button clearResponse;
	private EditText response;
	private Animation shake;
	private AlertDialog alertDialog;
	private TextView answerLabel;
	private MyIntentReceiver intentReceiver = new MyIntentReceiver();
	private Level level;
	private LevelLoader levelLoader = null;
	/**
	 * Built at field initialisation with this activity as context and reused by every submit path
	 * to persist level and game state.
	 */
	private DatabaseHelper dbHelper = new DatabaseHelper(this);
	private int l39s1 = 0;
	private int l39s2 = 0;
	private int l39s3 = 0;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onStop() {
		// Cleared here and read by the correct-answer handlers, which call finish() only while
		// this flag is false.
		CraniatiEnigma.levelReceiverCreated = false;
		super.onStop();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
        // Back goes to the parent's previous tab instead of closing this activity; every other key
        // falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
			tabHost.setup();
			
			tabHost.setCurrentTab(((TabWidget)getParent()).getPrevTab());
			
  	    	handled = true;
        } else {
			handled = super.onKeyDown(keyCode, event);
		}
        return handled;
	}

	@Override
	protected void onResume() {
		((TabWidget)getParent()).setCurrentTab(1);
		super.onResume();
		// Hiding the soft keyboard is best effort; any exception, for example no window token yet,
		// is swallowed.
		try {
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(response.getWindowToken(), 0);
		} catch (Exception e) {
		}

		if (!CraniatiEnigma.levelScreenLoaded) {
			Intent i = new Intent();
			i.setClass(CraniatiEnigma.singleton, LevelActivity.class);

			CraniatiEnigma.levelScreenLoaded = true;
		}
		// Paired with the unregister in onPause, so the receiver is only active between onResume
		// and onPause.
		registerReceiver(intentReceiver, intentFilter);
		
		SeekBar mSeekBar1 = (SeekBar) findViewById(R.id.SeekBar01);
		SeekBar mSeekBar2 = (SeekBar) findViewById(R.id.SeekBar02);
		SeekBar mSeekBar3 = (SeekBar) findViewById(R.id.SeekBar03);
		// The three seek bars stay hidden on every level except 39, which shows them as its only
		// input.
		mSeekBar1.setVisibility(View.GONE);
		mSeekBar2.setVisibility(View.GONE);
		mSeekBar3.setVisibility(View.GONE);
		
		// Level 34 locks the text field unless CraniatiEnigma.level34issue is set; level 39 locks
		// it too, because its answer is built from the seek bars; every other level re-enables
		// typing in case an earlier level disabled it.
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 34 && !CraniatiEnigma.level34issue) {
			response.setEnabled(false);
			response.setFocusable(false);
			response.setFocusableInTouchMode(false);
			response.setClickable(false);
		} else if (GameInfo.getCurrentLevelAsDisplayInteger() == 39) {
			mSeekBar1.setVisibility(View.VISIBLE);
			mSeekBar1.setOnSeekBarChangeListener(this);
			mSeekBar2.setOnSeekBarChangeListener(this);
			mSeekBar2.setVisibility(View.VISIBLE);
			mSeekBar3.setOnSeekBarChangeListener(this);
			mSeekBar3.setVisibility(View.VISIBLE);
			response.setEnabled(false);
			response.setFocusable(false);
			response.setFocusableInTouchMode(false);
			response.setClickable(false);
		} else {
			response.setEnabled(true);
			response.setFocusable(true);
			response.setFocusableInTouchMode(true);
			response.setClickable(true);

		}
		
		// The level 65 flag is consumed once: the special label is shown for level 50 and the flag
		// is reset, so the next resume shows the normal prompt.
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 50 && CraniatiEnigma.level65Loaded) {
			answerLabel.setText("The Adventure of the Dancing Men");
			CraniatiEnigma.level65Loaded = false;
		} else {
			answerLabel.setText("Your answer for level " + GameInfo.getCurrentLevelAsDisplayInteger() + ": ");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Undoes the registration made in onResume so the receiver is not leaked while paused.
		if (intentReceiver != null) {
			unregisterReceiver(intentReceiver);
		}
	}
	
	private void startVoiceRecognitionActivity() {
        // Asks the speech recognizer for a single free-form result; the reply comes back to
        // onActivityResult under VOICE_RECOGNITION_REQUEST_CODE.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speech recognition demo");
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.solution);
		// The tab host is fetched through the parent, so the cast fails if this activity is
		// started without that parent.
		tabHost = ((TabWidget) this.getParent()).getTabHost();
		submitResponse = (Button) findViewById(R.id.send);
		clearResponse = (Button) findViewById(R.id.clear);
		response = (EditText) findViewById(R.id.response);
		answerLabel = (TextView) findViewById(R.id.TextView01);

		 shake = AnimationUtils.loadAnimation(this, R.anim.shaketwo);
		alertDialog = new AlertDialog.Builder(this).create();
		// One loader is created per activity and reused by the advance handlers, which only set a
		// new level and call load.
		levelLoader = new LevelLoader(null, true, SolutionActivity.this);
		submitResponse.setTypeface(CraniatiEnigma.fontMyriad);
		clearResponse.setTypeface(CraniatiEnigma.fontMyriad);
		
		clearResponse.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CraniatiEnigma.vibrateFeedback();
				// Clears the answer without touching any stored level state.
				response.setText("");
				try {
					InputMethodManager mgr = (InputMethodManager) SolutionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(response.getWindowToken(), 0);
				} catch (Exception e) {
				}
			}
		});

		submitResponse.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				try {
					InputMethodManager mgr = (InputMethodManager) SolutionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(response.getWindowToken(), 0);
				} catch (Exception e) {
				}
				CraniatiEnigma.vibrateFeedback();
				// Every submit is tracked under the level number, with the URL-encoded text
				// "Solution:" plus the raw answer as the event label.
				CraniatiEnigma.trackEvent("Level" + GameInfo.getCurrentDisplayedLevel().getLevelNumber(), 
						URLEncoder.encode(SOLUTION_PREFIX + response.getText()), RATING, 1);
				// An empty answer is rejected with a shake on every level except 10, which may
				// accept an empty answer as correct; the level is still written back to the
				// database.
				if (response.getText().toString().equalsIgnoreCase("") && GameInfo.getCurrentLevelAsDisplayInteger() != 10) {
					Level currentLevel = GameInfo.getCurrentDisplayedLevel();
						dbHelper.updateLevel(currentLevel);
						response.startAnimation(shake);
				} else if (response.getText().toString().trim().equalsIgnoreCase("numeric") && 
						GameInfo.getCurrentLevelAsDisplayInteger() == 22) {
					Level currentLevel = GameInfo.getCurrentDisplayedLevel();
					dbHelper.updateLevel(currentLevel);
					response.startAnimation(shake);
					alertDialog.setTitle(getString(R.string.no_dots));
					alertDialog.setMessage("Nice try! Try again...");
					alertDialog.setButton(CraniatiEnigma.OK, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					alertDialog.show();
				} else {
					String solution = "";
					// Falls back to the stored solution text when decoding throws or returns the
					// marker "Cannot decode!", so an answer can match either the decoded or the
					// raw form.
					try {
						solution = CraniatiEnigma.crypto.decode(GameInfo.getCurrentDisplayedLevel().getSolution());
					} catch (Exception e) {
						solution = GameInfo.getCurrentDisplayedLevel().getSolution();
					}
					if (solution.equalsIgnoreCase("Cannot decode!")) {
						solution = GameInfo.getCurrentDisplayedLevel().getSolution();
					}
					
					Level currentLevel = GameInfo.getCurrentDisplayedLevel();
					boolean specialLevel = false;
					boolean responseOk = false;
					boolean specialLevelResponse = true;
					// Level 43 is the only level compared case-sensitively (equals); all others
					// use equalsIgnoreCase on the trimmed answer. specialLevelResponse only
					// matters when specialLevel is true.
					if (GameInfo.getCurrentLevelAsDisplayInteger() == 43) {
						specialLevel = true;
						if (response.getText().toString().trim().equals(solution)) {
							specialLevelResponse = true;
						} else {
							specialLevelResponse = false;
						}
					} 
					if (!specialLevel) {
						responseOk = response.getText().toString().trim().equalsIgnoreCase(solution);
					}
					if ((specialLevel && specialLevelResponse) || responseOk) {
						
						response.setText("");
						// Progress is uploaded only on the first solve; re-solving an already
						// solved level skips the network call but still rewrites the row.
						if (!currentLevel.isSolved()) {
							UploadGameProgress uploadGameProgress=new UploadGameProgress();
							uploadGameProgress.execute(""+currentLevel.getLevelServerId());
						}
						
						// make sure the level is stored as solved
						currentLevel.setSolved(true);
						dbHelper.updateLevel(currentLevel);
						
						// Solving level 9 writes -1 under the preference key level8dayin.
						if (GameInfo.getCurrentLevelAsDisplayInteger() == 9) {
							SharedPreferences settings = getSharedPreferences("com_sollelin_craniati_prefs", MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putInt("level8dayin", -1);
							editor.commit();
						}
						
						if (GameInfo.getCurrentLevelAsDisplayInteger() == 10) {
							CraniatiEnigma.vaultText = "";
						}

						// get the updated level etc and update present one.. 
						if (!GameInfo.STORY_MODE) {
							for (Level level : GameInfo.LEVELS) {
								if (currentLevel.getId() == level.getId()) {
									level.setSolved(true);
									level.setModifiedDate(GameInfo.SELECTED_LEVEL.getModifiedDate());
									level.setSolvedDateAsString(GameInfo.SELECTED_LEVEL.getSolvedDateAsString());
									break;
								}
							}
							
							alertDialog.setTitle(getString(R.string.correct));
							if (GameInfo.getCurrentLevelAsDisplayInteger() == 26) {
								alertDialog.setMessage("Yes! These numbers are from my favourite TV show.");
							} else {
								alertDialog.setMessage(getString(R.string.you_got_it));
							}
							alertDialog.setButton(CraniatiEnigma.OK,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
							alertDialog.show();
							return;
						}

						System.out.println("GameInfo.getCurrentDisplayedLevel(): "
								+ GameInfo.getCurrentDisplayedLevel());
						System.out.println("GameInfo.LATEST_LEVEL: " + GameInfo.LATEST_LEVEL);

						// Reached only in story mode; solving the level whose number equals
						// LATEST_LEVEL marks the set completed and persists game info before
						// choosing a dialog.
						if (GameInfo.getCurrentDisplayedLevel().getLevelNumber() == GameInfo.LATEST_LEVEL) {
							// register to hof...
							GameInfo.SET_COMPLETED = true;
							dbHelper.updateGameInfo();
							AlertDialog.Builder ad = new AlertDialog.Builder(SolutionActivity.this);
							// A user already registered to the Hall of Fame just gets a plain
							// confirmation; otherwise the dialog offers registration on OK.
							if (UserInfo.REGISTER_HOF) {
								ad.setTitle(getString(R.string.correct));
								ad.setMessage(getString(R.string.you_got_it));
								ad.setPositiveButton(R.string.alertdialogok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								});
								ad.create();
								ad.show();
							} else {
								ad.setTitle(getString(R.string.correct));
								ad.setMessage(getString(R.string.well_done_you_just_completed) +
										" " + GameInfo.getCurrentLevelAsDisplayInteger() + " " + 
										getString(R.string.well_done_you_just_completed_levels));
								ad.setPositiveButton(R.string.alertdialogok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// OK posts the Hall of Fame request and then advances like
										// Cancel does; both advance only while the displayed level
										// is below LATEST_LEVEL.
										postHofRequest();
										if (GameInfo.getCurrentLevelAsDisplayInteger() < GameInfo.LATEST_LEVEL) {
											GameInfo.CURRENT_LEVEL_DISPLAYED++;
											Level newLevel = GameInfo
													.getCurrentDisplayedLevel();
											dbHelper.updateGameInfo();
											if (CraniatiEnigma.levelScreenLoaded) {
												levelLoader.setLevel(newLevel);
												levelLoader.load();
											}
											if (!CraniatiEnigma.levelReceiverCreated) {
												finish();
											}
										}
									}
								});

								ad.setNegativeButton(R.string.alertdialogcancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										if (GameInfo.getCurrentLevelAsDisplayInteger() < GameInfo.LATEST_LEVEL) {
											GameInfo.CURRENT_LEVEL_DISPLAYED++;
											Level newLevel = GameInfo
													.getCurrentDisplayedLevel();
											dbHelper.updateGameInfo();
											if (CraniatiEnigma.levelScreenLoaded) {
												levelLoader.setLevel(newLevel);
												levelLoader.load();
											}
											if (!CraniatiEnigma.levelReceiverCreated) {
												finish();
											}
										}
									}
								});
									
								ad.create();
								ad.show();
							}
						} else { // Not game completed...
							// Ordinary story-mode success: the dialog's OK moves to the next
							// level.
							alertDialog.setTitle(getString(R.string.correct));
							if (GameInfo.getCurrentLevelAsDisplayInteger() == 26) {
								alertDialog.setMessage("Yes! These numbers are from my favourite TV show.");
							} else {
								alertDialog.setMessage(getString(R.string.you_got_it));
							}							
							alertDialog.setButton(CraniatiEnigma.OK,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Incrementing CURRENT_LEVEL_DISPLAYED before
											// getCurrentDisplayedLevel makes the loader receive
											// the next level, and updateGameInfo persists the new
											// position. The activity finishes only when no level
											// receiver exists, as tracked by the flag cleared in
											// onStop.
											GameInfo.CURRENT_LEVEL_DISPLAYED++;
											Level newLevel = GameInfo
													.getCurrentDisplayedLevel();
											dbHelper.updateGameInfo();
											if (CraniatiEnigma.levelScreenLoaded) {
												levelLoader.setLevel(newLevel);
												levelLoader.load();
											}
											if (!CraniatiEnigma.levelReceiverCreated) {
												finish();
											}
										}
									});
							alertDialog.show();
						}
					} else {
						response.startAnimation(shake);
						// A wrong answer always shakes; on level 82 the answer "36" additionally
						// gets a hint dialog.
						if (GameInfo.getCurrentLevelAsDisplayInteger() == 82 && response.getText().toString().trim().equals("36")) {
							alertDialog.setTitle(getString(R.string.no_dots));
							alertDialog.setMessage("Almost...correct. See levels 7 and 32 for additional " +
									"hints regarding how to enter the solution!");
							alertDialog.setButton(CraniatiEnigma.OK, 
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							alertDialog.show();
						}
					}
				}
			}
		});
	}
	/**
	 * postHofRequest()
	 * 
	 * Posts a HOF request to the webserver, asking the user to register
	 * first if there is no server user yet.
	 */
	private void postHofRequest() {
		// offer the registration screen if not registered!
		if (UserInfo.SERVER_USER_ID == 0) {

			// Users without a server id (SERVER_USER_ID == 0) are sent to RegisterActivity first;
			// its result returns through onActivityResult, which calls saveHofRequest on success.
			// Cancelling sets REGISTER_HOF to false.
			final Intent intentRegister = new Intent(this, RegisterActivity.class);
			AlertDialog alertDialog = new AlertDialog.Builder(this)
					.setTitle(CraniatiEnigma.toolboxRegister)
					.setMessage(getString(R.string.only_registered_users))
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {							
							SolutionActivity.this.startActivityForResult(intentRegister,
									INTENT_REGISTER_RESULT);

						}
					})
					.setNegativeButton(CraniatiEnigma.CANCEL, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							UserInfo.REGISTER_HOF = false;
						}
					}).create();
			alertDialog.show();
		} else { // Logged in!
			// Registered users go straight to the save, which shows a progress dialog that update
			// later dismisses.
			saveHofRequest();
		}
	}

	/*
	 * (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable observable, Object data) {	
		// Receives the server reply as data. A null reply falls through to the generic error
		// dialog at the end; non-null replies either show a Hall of Fame dialog or only broadcast.
		String message = data != null ? data.toString() : null;
		if (progressBar != null && progressBar.isShowing()) {
			progressBar.dismiss();
		}
		if (data != null) {
			// Only three reply shapes get a Hall of Fame dialog: a JSON object starting with "m",
			// an "Error|..." string, or a JSON object starting with "e". Any other non-null reply is
			// treated as success and only broadcast.
			if (message.startsWith("{\"m") || message.startsWith("Error|") || message.startsWith("{\"e")) {

				// The error detail is everything after the first "|". For example,
				// "Error|java.net.SocketTimeoutException: ..." maps to the timeout message, as
				// does an unresolved host; any other detail is appended to the save-user error
				// text.
				if (message.startsWith(CraniatiEnigma.ERROR_STRING)) {
					String error = message.substring(message.indexOf("|") + 1);
					if (error.startsWith("java.net.SocketTimeoutException")) {
						alertDialog.setMessage(CraniatiEnigma.singleton.getText(R.string.connection_timeout_message));		
					} else if (error.startsWith("java.net.UnknownHostException: Host is unresolved")) {
						alertDialog.setMessage(CraniatiEnigma.singleton.getText(R.string.connection_timeout_message));		
					} else {
						alertDialog.setMessage(CraniatiEnigma.singleton.getText(R.string.error_saving_user) + " " + error);
					}
				} else { // parse json from the server..			
					try {
						JSONObject jsonObject = new JSONObject(message);
						// A JSON object with key "m" means success: REGISTER_HOF is set and user
						// info persisted. Otherwise every element of array "e" contributes its own
						// "m" text, one per line; a missing "e" or malformed JSON lands in the
						// JSONException branch.
						if (!jsonObject.has("m")) {
							String errorMessages = "";
							JSONArray jsonArrayErrors = jsonObject.getJSONArray("e");
							for (int i = 0; i < jsonArrayErrors.length(); i++) {										
								JSONObject jsObject = jsonArrayErrors.getJSONObject(i);
								errorMessages += jsObject.getString("m") + "\n";
							}
							alertDialog.setMessage(getString(R.string.error_register_hof) + " " + errorMessages);	
						
						} else {
							alertDialog.setMessage(getString(R.string.registered_to_hof));	
							UserInfo.REGISTER_HOF = true;	
							CraniatiEnigma.dbHelper.updateUserInfo();
						}
					} catch (JSONException e) {
						alertDialog.setMessage(getString(R.string.error_register_hof) + " " + e.getMessage());	
					}
				}
				
				alertDialog.setTitle(getString(R.string.hofText));	
				alertDialog.setButton(CraniatiEnigma.OK, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				
				// The dialog is posted through runOnUiThread so it is shown on the UI thread
				// whichever thread delivered the reply.
				runOnUiThread(new Runnable() {
		            public void run() {
		            	alertDialog.show();
		            }
		        });

				return;
				
			} else if (data != null) {
				// Any other non-null reply counts as success and only notifies listeners of the
				// submit-response action; no dialog is shown.
				Intent intent = new Intent(INTENT_COM_SOLLELIN_CRANIATI_TABS_SUBMIT_RESPONSE_RECEIVER);
				sendBroadcast(intent);
				return;
			}
		} else { // Not success
			alertDialog.setTitle(CraniatiEnigma.ERROR_STRING);
			alertDialog.setMessage(getString(R.string.error_loading_next_level));
		}
		alertDialog.setButton(CraniatiEnigma.OK, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		Looper.prepare();
		alertDialog.show();
		Looper.loop();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt every time the menu opens, so level 34 gets its own menu resource, chosen from
		// the level displayed at that moment.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		if (GameInfo.getCurrentLevelAsDisplayInteger() == 34) {
			inflater.inflate(R.menu.gohomemenuspecial, menu);
		} else {
			inflater.inflate(R.menu.gohomemenu, menu);
		}
		return true;
	}

	/* Creates the menu items */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		return result;
	}

	/* Handles item selections */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.home:
			finish();
			handled = true;
			break;
		// If starting speech recognition throws, the answer field is filled with the word
		// "solution" instead.
		case R.id.entersolution:
			try {
				startVoiceRecognitionActivity();
			} catch (Exception e) {
				response.setText("solution");
			}
			handled = true;
			break;
		default:
			// Unknown items without a submenu just toast their title and count as handled; items
			// with a submenu are left to the system.
			if (!item.hasSubMenu()){
				Toast.makeText(this, item.getTitle(), Toast.LENGTH_SHORT).show();
				handled = true;
			}
			else {
				handled = false;
			}
		}
		return handled;
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		
		// The registration result is handled only when the result code equals the request code and
		// the returned intent carries REGISTERED set to true.
		if (resultCode == requestCode) {
			if (data != null) {
				if (data.hasExtra("REGISTERED")) {
					boolean registered = data.getBooleanExtra("REGISTERED", false);
					if (registered) {
						saveHofRequest();					
					}
				}
			}	
		}
		
		// Recognized strings are joined with no separator; with EXTRA_MAX_RESULTS set to 1 this is
		// normally a single phrase, e.g. ["forty two"] becomes "forty two".
		if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            // Join the recognized strings into the response field
            ArrayList<String> matches = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String result = "";
            for (String string : matches) {
            	result += string;
			}
            
            response.setText(result);
        }
	}

	public void saveHofRequest() {

		try {

			// The progress dialog is not cancelable and stays up until update dismisses it; if
			// construction or exec throws, it is dismissed here.
			HofRequestSave hofRequestSave = new HofRequestSave(SolutionActivity.this);
			progressBar = new ProgressDialog(SolutionActivity.this);
			progressBar.setMessage("Registering to Hall Of Fame!");
			progressBar.setCancelable(false);
			progressBar.show();
			hofRequestSave.exec();

		} catch (Exception e) {
			if (progressBar.isShowing()) {
				progressBar.dismiss();
			}
		}
	}

	public class MyIntentReceiver extends BroadcastReceiver {
		private static final String INTENT_RESPONSE_RATING = "RATING";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a non-null SOLUTION extra replaces the answer text; other broadcasts on this
			// action are ignored.
			if (intent != null && intent.getStringExtra("SOLUTION") != null) {

				if (response != null) {
					response.setText(intent.getStringExtra("SOLUTION"));
				}
			}
		} 		
	}
	
	 /**
	  * Sends the level's server id, passed as a string, to SaveUser.saveGameProgress on a
	  * background thread; the result is always null and nothing is done on completion.
	  */
	 private class UploadGameProgress extends AsyncTask<String, Integer, Long> {
		 protected Long doInBackground(String... params) {
			 String levelId=params[0];
			 SaveUser su = new SaveUser();
			 su.saveGameProgress(levelId);
			 return null;
		 }
	 }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Stores the moved bar's value and rebuilds the answer from all three in bar order, e.g.
		// progress 3, 0 and 7 gives "307". Multi-digit values are concatenated as well, so 12, 3,
		// 4 gives "1234".
		switch (seekBar.getId()) {
		case R.id.SeekBar01:
			l39s1 = progress;
			break;
		case R.id.SeekBar02:
			l39s2 = progress;
			break;
		case R.id.SeekBar03:
			l39s3 = progress;
			break;
		default:
			break;
		}
		response.setText(l39s1+""+l39s2+""+l39s3);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
