/*
 * Tests the level tab of the game screen: loading levels, the story menu, and the special
 * behaviour of several levels (knocks, a day change, the vault text, notifications and a motion
 * sensor). Most tests build a solution tab first and the level tab on the same game afterwards, so
 * anything the level tab fills in can be read from the solution tab. The controller is kept so
 * that pause and resume can be replayed. finishPage calls the tab's onPageFinished, because
 * Robolectric never finishes a load by itself.
 */
package com.sollelin.craniati.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;

import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.main.CraniatiEnigma;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

public class LevelActivityTest extends GameTabTestCase {

	/**
	 * Kept so that tests can pause and resume the tab.
	 */
	private ActivityController<LevelActivity> controller;
	private LevelActivity level;
	private WebView browser;

	private void openLevelTab(TabWidget game) {
		controller = buildTab(LevelActivity.class, game).setup();
		level = controller.get();
		browser = level.findViewById(R.id.webkit);
	}

	private void finishPage() {
		// The finish is reported for the address loaded last, and the looper is then drained so
		// posted toasts and notifications appear.
		shadowOf(browser).getWebViewClient().onPageFinished(browser, shadowOf(browser).getLastLoadedUrl());
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void loadsTheCurrentLevelWithItsDifficulty() {
		TabWidget game = startGameAt(3);
		openLevelTab(game);
		// The level address gets a 14-digit time query parameter.
		assertTrue(shadowOf(browser).getLastLoadedUrl().matches(
				"file:///android_asset/levels/local/level3/level3.html\\?time=\\d{14}"));
		finishPage();
		// Level 3 is a bundled level. Its rating of 2.5 appears both in the toast and on the game
		// screen's rating bar.
		assertEquals("Level dificulty: 2.5. Good luck!", ShadowToast.getTextOfLatestToast());
		assertEquals(2.5f, ((RatingBar) game.findViewById(R.id.difficultybar)).getRating(), 0);
	}

	@Test
	public void withNoLevelsLoadedTheFirstLevelIsAddedAndShown() {
		TabWidget game = startGame();
		// With the list cleared after startGame, the tab adds level 1 itself and loads it.
		GameInfo.LEVELS.clear();
		openLevelTab(game);
		assertEquals(1, GameInfo.LEVELS.size());
		assertTrue(shadowOf(browser).getLastLoadedUrl().contains("level1.html?time="));
	}

	@Test
	public void storyMenuMovesThroughTheLevelsAndSavesThePosition() {
		TabWidget game = startGameAt(1);
		// Level 1 is marked solved. At level 2, which is not solved, next is disabled even though
		// level 3 exists.
		GameInfo.LEVELS.get(0).setSolved(true);
		openLevelTab(game);
		Menu menu = optionsMenu(level);
		assertFalse(menu.findItem(R.id.prevlevel).isEnabled());
		assertTrue(menu.findItem(R.id.nextlevel).isEnabled());

		level.onOptionsItemSelected(menu.findItem(R.id.nextlevel));
		assertTrue(shadowOf(browser).getLastLoadedUrl().contains("level2.html?time="));
		// Each move stores the zero-based index: 1 for level 2 and 0 for level 1.
		assertEquals(1, saved("SELECT currentDisplayedLevel FROM CraniatiGameInfo"));
		menu = optionsMenu(level);
		assertTrue(menu.findItem(R.id.prevlevel).isEnabled());
		assertFalse(menu.findItem(R.id.nextlevel).isEnabled());

		level.onOptionsItemSelected(menu.findItem(R.id.prevlevel));
		assertTrue(shadowOf(browser).getLastLoadedUrl().contains("level1.html?time="));
		assertEquals(0, saved("SELECT currentDisplayedLevel FROM CraniatiGameInfo"));
	}

	/**
	 * Down and up land on the same point; only the timing differs between knocks.
	 */
	private void knock(long down, long up) {
		browser.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		browser.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void threeQuickKnocksFillTheAnswerAndSlowOnesDoNot() {
		TabWidget game = startGameAt(2);
		SolutionActivity solution = solutionTab(game);
		openLevelTab(game);
		// In this set, the third knock is held for 200 ms (10400 to 10600). That gives the slow
		// toast and leaves the answer empty.
		knock(10000, 10100);
		knock(10200, 10300);
		knock(10400, 10600);
		ShadowLooper.idleMainLooper();
		assertEquals("You're doing it wrong...or too slow", ShadowToast.getTextOfLatestToast());
		assertEquals("", answerOf(solution));

		// Here the gaps are shorter and the third knock lasts 50 ms, so the answer becomes "Come
		// in" and the game moves to tab 1.
		knock(20000, 20100);
		knock(20200, 20300);
		knock(20350, 20400);
		ShadowLooper.idleMainLooper();
		assertEquals("Come in", answerOf(solution));
		assertEquals(1, game.getTabHost().getCurrentTab());

		((EditText) solution.findViewById(R.id.response)).setText("");
		// The same quick knocks fill the answer again after the field has been cleared.
		knock(30000, 30100);
		knock(30200, 30300);
		knock(30350, 30400);
		ShadowLooper.idleMainLooper();
		assertEquals("Come in", answerOf(solution));
	}

	@Test
	public void levelNineSolvesItselfOnceTheDayHasChanged() {
		TabWidget game = startGameAt(9);
		SolutionActivity solution = solutionTab(game);
		openLevelTab(game);
		finishPage();
		SharedPreferences prefs = level.getSharedPreferences(CraniatiEnigma.PREFS_NAME, 0);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Finishing the page stores today's day of the week under level8dayin.
		assertEquals(today, prefs.getInt("level8dayin", -1));
		// A pause and resume on the same day leaves the answer empty.
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("", answerOf(solution));

		// today % 7 + 1 is always a different day in 1..7: Saturday (7) gives 1, and Tuesday (3)
		// gives 4.
		prefs.edit().putInt("level8dayin", today % 7 + 1).commit();
		controller.pause().resume();
		ShadowLooper.idleMainLooper();
		assertEquals("answer 9", answerOf(solution));
	}

	@Test
	public void levelElevenFillsTheVaultText() {
		// Finishing level 11's page sets the static vault text.
		openLevelTab(startGameAt(11));
		finishPage();
		assertEquals("Level 11 solution is: \"symphony...\". Without the quotes, of course...",
				CraniatiEnigma.vaultText);
	}

	@Test
	public void levelsThirteenAndTwentySevenPostANotificationThatLeadsBack() {
		ShadowNotificationManager notifications = shadowOf((NotificationManager) RuntimeEnvironment
				.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
		// The tab opens at 27, and each pass sets the displayed level before finishing the page,
		// so one tab serves both levels.
		openLevelTab(startGameAt(27));
		String[] tickers = { "I didn't forget after all...", "Level 27's next hint" };
		int[] levels = { 13, 27 };
		for (int i = 0; i < levels.length; i++) {
			GameInfo.CURRENT_LEVEL_DISPLAYED = levels[i] - 1;
			finishPage();
			// Both levels post their notification under the id R.layout.level.
			Notification notification = notifications.getNotification(R.layout.level);
			assertEquals(tickers[i], notification.tickerText.toString());

			Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
			NotificationDisplay display = Robolectric.buildActivity(NotificationDisplay.class, opened).setup().get();
			// The first child of the display's root container is what gets clicked.
			ViewGroup container = (ViewGroup) ((ViewGroup) display.findViewById(android.R.id.content)).getChildAt(0);
			container.getChildAt(0).performClick();
			// The click cancels the notification, so the next pass reads only its own.
			assertNull(notifications.getNotification(R.layout.level));
			assertTrue(display.isFinishing());
			TabWidget back = Robolectric.buildActivity(TabWidget.class, shadowOf(display).getNextStartedActivity())
					.setup().get();
			// The started game screen opens on its currentlevel tab.
			assertEquals("currentlevel", back.getTabHost().getCurrentTabTag());
		}
	}

	@Test
	public void levelTwentyOneReachedInTheScreenAnswersASharpMotionOnly() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer is added before the tab starts, so getDefaultSensor finds one.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		TabWidget game = startGameAt(20);
		SolutionActivity solution = solutionTab(game);
		openLevelTab(game);
		// The tab opens at level 20 and is then moved to index 20 (level 21). The pause and resume
		// let the tab act on the new level.
		GameInfo.CURRENT_LEVEL_DISPLAYED = 20;
		controller.pause().resume();
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The field is checked as empty before each event. A z of -10 changes nothing, so the -14
		// event is the one that fills "answer 21".
		for (float z : new float[] { -10, -14 }) {
			assertEquals("", answerOf(solution));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 0, 0, z }).build());
			ShadowLooper.idleMainLooper();
		}
		assertEquals("answer 21", answerOf(solution));
	}
}
