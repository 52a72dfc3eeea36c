/*
 * Walks the level-40 puzzle through several sections of the main screen in one test, and checks
 * each step through a static flag on CraniatiEnigma. The click helper drains the looper after
 * every click. The ok helper checks the latest dialog's message and then presses its positive
 * button. Level 40 is reached by padding GameInfo.LEVELS with empty levels and setting the
 * displayed index to 39. The riddle screen and a mail app registered with the shadow package
 * manager are reached through the intents the main screen starts.
 */
package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.ManagedDialogsActivityShadow;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The level-40 chain as the main screen links it, step by step at level 40.
 */
@Config(shadows = ManagedDialogsActivityShadow.class)
public class LevelFortyChainTest extends CraniatiTestCase {

	/**
	 * Set at the start of the test and used by the helpers.
	 */
	private CraniatiEnigma main;

	/**
	 * The looper is drained after every single click, so each click sees the state the previous
	 * one left.
	 */
	private void click(int id, int times) {
		for (int i = 0; i < times; i++) {
			main.findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Checks the message of the dialog shown last and presses its OK.
	 */
	private void ok(String message) {
		// Only the most recent dialog is read; a dialog replaced before this call is not checked.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void theChainLeadsFromTheExitIconToTheFinalMail() {
		main = startMain();
		// Discards the splash launch, so later getNextStartedActivity calls return what the chain
		// itself starts.
		shadowOf(main).getNextStartedActivity();
		// Empty Level objects pad the list to 40 entries, so that index 39 (level 40) exists.
		while (GameInfo.LEVELS.size() < 40) {
			GameInfo.LEVELS.add(new Level());
		}
		GameInfo.CURRENT_LEVEL_DISPLAYED = 39;

		click(R.id.leftButton, 1); // EXIT
		// A long press on the EXIT icon at level 40 gives the first step.
		main.findViewById(R.id.iwCurrent).performLongClick();
		ok("You just unlocked your next hint.");
		assertTrue(CraniatiEnigma.level40step2);

		click(R.id.leftButton, 2); // HELP
		// The fourth line button in HELP unlocks the next clue.
		click(R.id.bLine4, 1);
		ok("You just unlocked level's 40 next clue...");
		assertTrue(CraniatiEnigma.level40step3);

		click(R.id.leftButton, 3); // PLAY
		click(R.id.bLine2, 1);
		// The level list dialog shows the clue in row 3.
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		View clue = list.getListView().getAdapter().getView(3, null, list.getListView());
		assertEquals("Level 40 unlocked clue",
				((TextView) clue.findViewById(R.id.listtext1)).getText().toString());
		// Row 0 is drawn into the clue row's view as its convertView, and its second text must
		// come out empty.
		View level = list.getListView().getAdapter().getView(0, clue, list.getListView());
		assertEquals("", ((TextView) level.findViewById(R.id.listtext2)).getText().toString());
		shadowOf(list).clickOnItem(3);
		ShadowLooper.idleMainLooper();
		ok("Good job! You are famous already!");
		assertTrue(CraniatiEnigma.level40step4);

		click(R.id.rightButton, 2); // HALL OF FAME
		// With step 4 set, HALL OF FAME shows a visible second button that leads to the trail.
		Button trail = main.findViewById(R.id.bLine2);
		assertEquals(View.VISIBLE, trail.getVisibility());
		assertEquals("Trail for level 40", trail.getText().toString());
		click(R.id.bLine2, 1);
		// The click starts the riddle screen. That intent builds the activity, so the answer is
		// checked against the state the chain built up.
		Intent riddle = shadowOf(main).getNextStartedActivity();
		LevelFortyActivity forty = Robolectric.buildActivity(LevelFortyActivity.class, riddle)
				.setup().get();
		((TextView) forty.findViewById(R.id.solutionlevelforty))
				.setText(" oviWWDUktC8ur7sE+RDxEFnPBuWIIUPkXYURAJ0PhLo= ");
		// level40step5 stays false until the dialog's OK is pressed.
		forty.findViewById(R.id.submitlevelforty).performClick();
		assertFalse(CraniatiEnigma.level40step5);
		ok("Send me an email for the final step using the game's email feature.");
		assertTrue(CraniatiEnigma.level40step5);

		click(R.id.rightButton, 2); // ABOUT
		click(R.id.bLine4, 1);
		// The fourth button in ABOUT first repeats the request in a dialog whose message ends with
		// a space.
		ok("Send me an email for the final step using the game's email feature. ");
		// A mail activity is registered for SENDTO intents with a mailto scheme, so the second
		// click has something to start.
		ComponentName mailer = new ComponentName("org.example", "org.example.Mail");
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addDataScheme("mailto");
		mail.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(mailer);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(mailer, mail);
		// The started intent's EXTRA_TEXT carries the request, and a closing dialog follows.
		click(R.id.bLine4, 1);
		assertEquals("I need the final link for level 40.", shadowOf(main)
				.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
		ok("I will email you the final step. This time I'm serious, you just need to wait.");
	}
}
