/*
 * Turns taps on sub-menu buttons into actions. It first reads which menu section
 * CraniatiEnigma.CURRENT_MENU_SECTION holds, then which button id (bLine1 to bLine4) fired. Each
 * action starts an activity, opens a browser, share or mail intent, shows a dialog on the main
 * activity, or runs a server check for new levels. Every action goes through the static
 * CraniatiEnigma.singleton, which must already be set when a listener is built, because the
 * constructor creates its alert dialog with it.
 */
package com.sollelin.craniati.listeners;

import static com.sollelin.craniati.constants.Constants.DIALOG_ABOUT_SEND_EMAIL;
import static com.sollelin.craniati.constants.Constants.DIALOG_ABOUT_THE_GAME;
import static com.sollelin.craniati.constants.Constants.DIALOG_CHOOSE_LEVEL;
import static com.sollelin.craniati.constants.Constants.DIALOG_EXIT;
import static com.sollelin.craniati.constants.Constants.DIALOG_HINTS;
import static com.sollelin.craniati.constants.Constants.DIALOG_HOW_TO_PLAY;
import static com.sollelin.craniati.constants.Constants.DIALOG_LEVEL_33;
import static com.sollelin.craniati.constants.Constants.DIALOG_LEVEL_40_STEP_6;
import static com.sollelin.craniati.constants.Constants.MENU_ABOUT;
import static com.sollelin.craniati.constants.Constants.MENU_EXIT;
import static com.sollelin.craniati.constants.Constants.MENU_HELP;
import static com.sollelin.craniati.constants.Constants.MENU_HIDDEN;
import static com.sollelin.craniati.constants.Constants.MENU_HOF;
import static com.sollelin.craniati.constants.Constants.MENU_PLAY;
import static com.sollelin.craniati.constants.Constants.MENU_TOOLBOX;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.github.droidfu.support.IntentSupport;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;
import com.sollelin.craniati.main.LevelFortyActivity;
import com.sollelin.craniati.main.RegisterActivity;
import com.sollelin.craniati.main.SettingsActivity;
import com.sollelin.craniati.tabs.TabWidget;
import com.sollelin.craniati.tasks.CheckForNewLevels;

/**
 * One instance can serve every button of a section, because the action is chosen at click time
 * from the view id and the current section, not from state kept per button.
 */
public class SubMenuButtonClickListener implements View.OnClickListener {

	/**
	 * Google Analytics page names.
	 */
	private final static String GA_PW_MMHOF_RANDOM = "/MMHOFRandom";
	private final static String GA_PW_MMHOF_STORY = "/MMHOFStory";
	private final static String GA_PW_MM_ABOUT_GAME_SITE = "/MMAboutGameSite";
	private final static String GA_PW_MM_ABOUT_SEND_EMAIL = "/MMAboutSendEmail";
	private final static String GA_PW_MM_ABOUT_SHARE = "/MMAboutShare";
	private final static String GA_PW_MM_ABOUT_THE_GAME = "/MMAboutTheGame";
	private final static String GA_PW_MM_EXIT = "/MMExit";
	private final static String GA_PW_MM_HELP_FACEBOOK = "/MMHelpFacebook";
	private final static String GA_PW_MM_HELP_FORUM = "/MMHelpForum";
	private final static String GA_PW_MM_HELP_HINTS = "/MMHelpHints";
	private final static String GA_PW_MM_HELP_HTP = "/MMHelpHTP";
	private final static String GA_PW_MM_HELP_TWITTER = "/MMHelpTwitter";
	private final static String GA_PW_MM_HIDDEN = "/MMHidden";
	private final static String GA_PW_MM_PLAY_CHECK_NEW_LEVELS = "/MMPlayCheckNewLevels";
	private final static String GA_PW_MM_PLAY_CHOOSE_LEVEL = "/MMPlayChooseLevel";
	private final static String GA_PW_MM_PLAY_RESUME = "/MMPlayResume";
	private final static String GA_PW_MM_TOOLBOX_BROWSER = "/MMToolboxBrowser";
	private final static String GA_PW_MM_TOOLBOX_REGISTER = "/MMToolboxRegister";
	private final static String GA_PW_MM_TOOLBOX_SETTINGS = "/MMToolboxSettings";

	/**
	 * Built once per listener in initAlert. The hidden-menu branch only swaps its title and
	 * message before showing it.
	 */
	private AlertDialog alertDialog;

	/**
	 * Set only by the one-argument constructor; the no-argument constructor leaves it null.
	 */
	private Drawable greenButton;

	/**
	 * Body text of the general contact mail in the about section.
	 */
	private static final String MESSAGE = "message";

	/**
	 * Passed as the last argument of IntentSupport.newShareIntent for the share button.
	 */
	private static final String SHARE_CRANIATI = "Share Craniati";

	/**
	 * Both constructors end in initAlert, so the dialog exists before the first click can arrive.
	 */
	public SubMenuButtonClickListener(Drawable green) {
		this.greenButton = green;
		initAlert();
	}

	public SubMenuButtonClickListener() {
		initAlert();
	}

	/**
	 * The builder takes CraniatiEnigma.singleton as its context, so that field must be non-null
	 * here. The Ok handler is empty, so a tap only closes the dialog.
	 */
	private void initAlert() {
		alertDialog = new AlertDialog.Builder(CraniatiEnigma.singleton)
				.create();
		alertDialog.setIcon(android.R.drawable.star_big_on);
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing.
			}
		});
	}

	/**
	 * Dispatches on two levels: the menu section first, then the view id. Any section or id
	 * without a case falls to default and does nothing beyond the feedback at the top.
	 */
	public void onClick(View v) {
		// The progress indicator is shown before any action; only some branches below hide it
		// again.
		CraniatiEnigma.pb.setVisibility(View.VISIBLE);

		CraniatiEnigma.vibrateFeedback();
		int viewId = v.getId();
		// The section comes from static state on the main activity, not from the view. That is why
		// the same ids bLine1 to bLine4 mean different actions in each section.
		switch (CraniatiEnigma.CURRENT_MENU_SECTION) {
		case MENU_PLAY:
			switch (viewId) {
			case R.id.bLine1:
				Intent intentStory = new Intent(CraniatiEnigma.singleton,
						TabWidget.class);
				// Must be set before the tab screen starts. GameInfo's getters pick
				// LEVELS[CURRENT_LEVEL_DISPLAYED] only in story mode and SELECTED_LEVEL otherwise.
				GameInfo.STORY_MODE = true;
				CraniatiEnigma.singleton.startActivity(intentStory);

				break;
			case R.id.bLine2:
				CraniatiEnigma.singleton.showDialog(DIALOG_CHOOSE_LEVEL);
				break;
			case R.id.bLine3:
				CraniatiEnigma.pb.setVisibility(View.INVISIBLE);
				// Compares the one-based display number. In story mode CURRENT_LEVEL_DISPLAYED 32
				// gives 33; otherwise the selected level's own number must be 33. When it matches,
				// the level dialog appears and the server is not contacted.
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 33) {
					CraniatiEnigma.singleton.showDialog(DIALOG_LEVEL_33);
				} else {
					// Starts the new-level check against the server, with the main activity as
					// context.
					CheckForNewLevels nlc = new CheckForNewLevels(CraniatiEnigma.singleton);
					nlc.checkServer();
				}
				break;
			case R.id.bLine4:
				CraniatiEnigma.pb.setVisibility(View.INVISIBLE);
				// Opens a store search through a market URI, with the progress indicator already
				// hidden.
				CraniatiEnigma.singleton.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://search?q=pname:com.example.mnemotherapy")));
				break;
			default:
				break;
			}
			break;
		case MENU_TOOLBOX:
			switch (viewId) {
			case R.id.bLine1:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.game-site.example"));
				CraniatiEnigma.singleton.startActivity(browserIntent);

				break;
			case R.id.bLine2:
				// Registration and settings open as separate activities on top of the main one.
				Intent intentRegister = new Intent(CraniatiEnigma.singleton,
						RegisterActivity.class);
				CraniatiEnigma.singleton.startActivity(intentRegister);
				break;
			case R.id.bLine3:
				Intent intentSettings = new Intent(CraniatiEnigma.singleton,
						SettingsActivity.class);
				CraniatiEnigma.singleton.startActivity(intentSettings);
				break;
			default:
				break;
			}
			break;
		case MENU_HOF:
			switch (viewId) {
			case R.id.bLine1:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.game-site.example/hof/listhof"));
				CraniatiEnigma.singleton.startActivity(browserIntent);
				break;
			case R.id.bLine2:
				// Second hall-of-fame button: starts the level-forty screen instead of a web page.
				Intent intentLFA = new Intent(CraniatiEnigma.singleton,
						LevelFortyActivity.class);
				CraniatiEnigma.singleton.startActivity(intentLFA);
				break;
			default:
				break;
			}
			break;
		case MENU_HELP:
			switch (viewId) {
			case R.id.bLine1:
				CraniatiEnigma.singleton.showDialog(DIALOG_HOW_TO_PLAY);
				break;
			case R.id.bLine2:
				Intent browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://www.facebook.com/pages/example-page/0000000000"));
				CraniatiEnigma.singleton.startActivity(browserIntent);
				break;
			case R.id.bLine3:
				Intent browserIntent2 = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://twitter.com/example_user"));
				CraniatiEnigma.singleton.startActivity(browserIntent2);
				break;
			case R.id.bLine4:
				CraniatiEnigma.singleton.showDialog(DIALOG_HINTS);
				break;
			default:
				break;
			}
			break;
		case MENU_ABOUT:
			switch (viewId) {
			case R.id.bLine1:
				CraniatiEnigma.singleton.showDialog(DIALOG_ABOUT_THE_GAME);
				break;
			case R.id.bLine2:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.game-site.example"));
				CraniatiEnigma.singleton.startActivity(browserIntent);
				break;
			case R.id.bLine3:
				// IntentSupport builds the share intent, and isIntentAvailable checks that some
				// activity can take it. If none can, the send-email dialog is shown instead.
				Intent shareIntent = IntentSupport.newShareIntent(
						CraniatiEnigma.singleton,
						"Craniati - The Neverending Android Riddle",
						"http://www.game-site.example", SHARE_CRANIATI);
				if (IntentSupport.isIntentAvailable(CraniatiEnigma.singleton,
						shareIntent)) {
					CraniatiEnigma.singleton.startActivity(shareIntent);
				} else {
					CraniatiEnigma.singleton.showDialog(DIALOG_ABOUT_SEND_EMAIL);
				}
				break;
			case R.id.bLine4:
				// The level-40 mail is sent only when the displayed level is 40 and
				// CraniatiEnigma.level40step5 is set. For example, in story mode with
				// CURRENT_LEVEL_DISPLAYED 39 and the flag true, this branch runs. The subject
				// carries USER_NAME, which is empty if it was never assigned.
				if (GameInfo.getCurrentLevelAsDisplayInteger() == 40
						&& CraniatiEnigma.level40step5) {
					Intent mailIntent = IntentSupport
							.newEmailIntent(
									CraniatiEnigma.singleton,
									"contact@mail.example",
									"Level 40 Mail from Craniati user: "
											+ UserInfo.USER_NAME,
									"I need the final link for level 40.");
					if (IntentSupport.isIntentAvailable(
							CraniatiEnigma.singleton, mailIntent)) {
						CraniatiEnigma.singleton.startActivity(mailIntent);
						// The step-6 dialog opens right after the mail app starts, and only when
						// the mail intent could be handled.
						CraniatiEnigma.singleton
								.showDialog(DIALOG_LEVEL_40_STEP_6);
					} else {
						CraniatiEnigma.singleton
								.showDialog(DIALOG_ABOUT_SEND_EMAIL);
					}
				} else {
					// Every other state sends a general contact mail with MESSAGE as its body.
					Intent mailIntent = IntentSupport.newEmailIntent(
							CraniatiEnigma.singleton,
							"contact@mail.example", "Mail from Craniati user: "
									+ UserInfo.USER_NAME, MESSAGE);
					if (IntentSupport.isIntentAvailable(
							CraniatiEnigma.singleton, mailIntent)) {
						CraniatiEnigma.singleton.startActivity(mailIntent);
					} else {
						CraniatiEnigma.singleton
								.showDialog(DIALOG_ABOUT_SEND_EMAIL);
					}
				}
				break;
			default:
				break;
			}
			break;
		case MENU_EXIT:
			switch (viewId) {
			case R.id.bLine1:
				// The exit section has one button; it asks for confirmation through a dialog on
				// the main activity rather than closing directly.
				CraniatiEnigma.singleton.showDialog(DIALOG_EXIT);
				break;
			default:
				break;
			}
			break;
		case MENU_HIDDEN:
			switch (viewId) {
			case R.id.bLine1:
				// The indicator is hidden first, since this branch stays on the current screen.
				CraniatiEnigma.pb.setVisibility(View.INVISIBLE);
				alertDialog.setTitle("Vault");
				// Shows CraniatiEnigma.vaultText when it has any text; otherwise a fixed notice
				// says the vault is empty.
				if (!CraniatiEnigma.vaultText.equalsIgnoreCase("")) {
					alertDialog.setMessage(CraniatiEnigma.vaultText);
					alertDialog.show();
				} else {
					alertDialog.setMessage("The vault is empty!");
				}
				alertDialog.show();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
