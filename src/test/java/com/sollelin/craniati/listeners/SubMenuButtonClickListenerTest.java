/*
 * Drives the main screen's sub-menu buttons by id: each click idles the main looper, then the test
 * reads the next intent the activity started or the latest alert dialog. The side buttons step
 * through the sections in a fixed ring, so the order of the clicks decides which section's buttons
 * are pressed. Game state sits in static GameInfo fields, which the tests set before clicking and
 * read afterwards, and the dialog shadow makes showDialog behave as on a device.
 */
package com.sollelin.craniati.listeners;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.ManagedDialogsActivityShadow;
import com.sollelin.craniati.R;
import com.sollelin.craniati.adapters.LevelListAdapter;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;
import com.sollelin.craniati.main.CraniatiEnigma;
import com.sollelin.craniati.main.RegisterActivity;
import com.sollelin.craniati.main.SettingsActivity;
import com.sollelin.craniati.tabs.TabWidget;
import com.sollelin.craniati.util.MorseCodeConverter;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Each sub-menu button of each section, as SubMenuButtonClickListener dispatches it.
 */
@Config(shadows = ManagedDialogsActivityShadow.class)
public class SubMenuButtonClickListenerTest extends CraniatiTestCase {

	private CraniatiEnigma main;

	@Before
	public void start() {
		main = startMain();
		// The splash screen
		shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Idling after the click runs what the click posted, so started intents and shown dialogs are
	 * in place before any assertion.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Each call takes one intent off the activity's queue, so it is called once per click that
	 * starts something, and it gives null when nothing is left.
	 */
	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	/**
	 * Dismissing the dialog means the next check of the same title, as made for the two about
	 * buttons in the first test, only passes if that click showed the dialog again.
	 */
	private AlertDialog shown(int title) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(title), shadowOf(dialog).getTitle().toString());
		dialog.dismiss();
		return dialog;
	}

	private void assertStarts(Class<?> activity) {
		assertEquals(activity.getName(), started().getComponent().getClassName());
	}

	@Test
	public void eachSectionsButtonsOpenTheirScreenLinkOrDialog() {
		// Cleared first, so the assertion after the PLAY click shows that the click turns story
		// mode on.
		GameInfo.STORY_MODE = false;
		click(R.id.bLine1);
		assertStarts(TabWidget.class);
		assertTrue(GameInfo.STORY_MODE);
		click(R.id.bLine4);
		assertEquals("market://search?q=pname:com.example.mnemotherapy", started().getDataString());

		// The right button moves to the next section; the trailing comments name the section
		// reached.
		click(R.id.rightButton); // TOOLBOX
		click(R.id.bLine1);
		assertEquals("http://www.game-site.example", started().getDataString());
		click(R.id.bLine2);
		assertStarts(RegisterActivity.class);
		click(R.id.bLine3);
		assertStarts(SettingsActivity.class);

		click(R.id.rightButton); // HALL OF FAME
		click(R.id.bLine1);
		assertEquals("http://www.game-site.example/hof/listhof", started().getDataString());

		click(R.id.rightButton); // HELP
		click(R.id.bLine1);
		shown(R.string.helpTextHow);
		click(R.id.bLine2);
		assertEquals("http://www.facebook.com/pages/example-page/0000000000",
				started().getDataString());
		click(R.id.bLine3);
		assertEquals("http://twitter.com/example_user", started().getDataString());
		click(R.id.bLine4);
		assertEquals(main.getString(R.string.dialogHints),
				shadowOf(shown(R.string.helpTextHints)).getMessage().toString());

		click(R.id.rightButton); // ABOUT
		click(R.id.bLine1);
		shown(R.string.aboutTextAboutGame);
		click(R.id.bLine2);
		assertEquals("http://www.game-site.example", started().getDataString());
		// Nothing on the device shares or mails
		click(R.id.bLine3);
		shown(R.string.aboutTextSendEmail);
		click(R.id.bLine4);
		shown(R.string.aboutTextSendEmail);
		// Every earlier intent was already taken, so null here shows that neither fallback started
		// an activity.
		assertNull(started());

		click(R.id.rightButton); // EXIT
		click(R.id.bLine1);
		shown(R.string.exitText);
	}

	@Test
	public void shareAndMailStartTheirIntentsWhenAnActivityHandlesThem() {
		ComponentName handler = new ComponentName("org.example", "org.example.Handler");
		// A made-up handler is registered so that the share chooser and the mailto intent resolve;
		// without it the buttons fall back to the dialog seen in the first test.
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(handler);
		IntentFilter share = new IntentFilter(Intent.ACTION_CHOOSER);
		IntentFilter mail = new IntentFilter(Intent.ACTION_SENDTO);
		mail.addDataScheme("mailto");
		for (IntentFilter filter : new IntentFilter[] { share, mail }) {
			// Implicit intents count as carrying CATEGORY_DEFAULT, so each filter needs it to
			// match them.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			shadowOf(main.getPackageManager()).addIntentFilterForActivity(handler, filter);
		}
		// Four steps right from the first section reach ABOUT, in the order the first test walks.
		for (int i = 0; i < 4; i++) {
			click(R.id.rightButton);
		}
		click(R.id.bLine3);
		// The chooser carries the send intent itself in EXTRA_INTENT.
		Intent shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertEquals("http://www.game-site.example", shared.getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.bLine4);
		Intent mailed = started();
		assertEquals("mailto:contact@mail.example", mailed.getDataString());
		assertEquals("message", mailed.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void chooseLevelListsTheStandaloneLevelsAndStartsOneOutsideStoryMode() {
		Level solved = GameInfo.LEVELS.get(1);
		solved.setSolved(true);
		solved.setSolvedDateAsString("01/02/2024");
		GameInfo.LEVELS.add(new Level());
		click(R.id.bLine2);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter adapter = list.getListView().getAdapter();
		assertTrue(adapter instanceof LevelListAdapter);
		assertEquals(3, adapter.getCount());
		View row = adapter.getView(1, null, list.getListView());
		// Row positions count from zero and the shown numbers from one: position 1 is the level
		// marked solved above, shown as Level: 2.
		assertEquals("Level: 2", ((TextView) row.findViewById(R.id.listtext1)).getText().toString());
		assertEquals(2.0f, ((RatingBar) row.findViewById(R.id.ratingbar)).getRating(), 0);
		assertEquals(" (Solved: 01/02/2024)",
				((TextView) row.findViewById(R.id.listtext3)).getText().toString());

		// Picking row 1 must select that same Level object and leave story mode, and the displayed
		// number follows the selection.
		shadowOf(list).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertStarts(TabWidget.class);
		assertFalse(GameInfo.STORY_MODE);
		assertSame(solved, GameInfo.SELECTED_LEVEL);
		assertEquals(2, GameInfo.getCurrentLevelAsDisplayInteger());
	}

	@Test
	public void levelThirtyThreeHintVibratesSeeLevelSixInMorse() {
		// The stored value counts from zero, so 32 gives the hint titled Level 33.
		GameInfo.CURRENT_LEVEL_DISPLAYED = 32;
		click(R.id.bLine3);
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level 33 hint", shadowOf(hint).getTitle().toString());
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Vibrator vibrator = (Vibrator) main.getSystemService(Vibrator.class);
		assertArrayEquals(MorseCodeConverter.pattern("see level 6"), shadowOf(vibrator).getPattern());
		// A repeat of -1 means the pattern plays once.
		assertEquals(-1, shadowOf(vibrator).getRepeat());

		// Without a vibrator the hint is shown as text.
		((ShadowContextImpl) Shadow.extract(main.getBaseContext()))
				.removeSystemService(Context.VIBRATOR_SERVICE);
		// The same dialog's button is pressed again once the vibrator service is gone.
		hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("see level 6", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * System.exit is refused by a security manager (Java 17 still lets a program install one),
	 * which tells the status asked for instead of ending the test run.
	 */
	@Test
	public void exitsOkEndsTheProgram() {
		// Left from the first section wraps round to EXIT, the section that five steps right
		// reach.
		click(R.id.leftButton); // EXIT
		click(R.id.bLine1);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		SecurityManager before = System.getSecurityManager();
		// The replacement allows every permission, so installing it and running the click go on;
		// only the exit check throws.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				// The status goes into the message, so the catch can check that the program asked
				// to end with 0.
				throw new SecurityException("exit " + status);
			}
		});
		try {
			exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			fail("the program goes on");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Puts back whatever was installed before, so later tests run without this manager.
			System.setSecurityManager(before);
		}
	}
}
