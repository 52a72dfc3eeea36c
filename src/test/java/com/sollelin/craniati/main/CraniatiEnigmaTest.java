/*
 * Drives the main menu screen under Robolectric: the first start and a later start over an older
 * database, turning sections with buttons, a swipe, the trackball and menu items, and a button
 * combination that opens a hidden section. Helpers read a view's text, list the visible line
 * buttons, and click a button several times before draining the main looper. A further helper
 * opens the app's database directly so a test can change rows between starts. Each restart in the
 * first test follows a resetGameState call, so the later start works from the edited database.
 */
package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.R;
import com.sollelin.craniati.anim.SwapViews;
import com.sollelin.craniati.game.GameInfo;

import org.hermit.android.core.SplashActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

public class CraniatiEnigmaTest extends CraniatiTestCase {

	private static String text(CraniatiEnigma main, int id) {
		// The cast assumes the id belongs to a TextView; any other view type throws
		// ClassCastException.
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Only VISIBLE buttons count, in layout order, each followed by '|'. "Exit game|" therefore
	 * means exactly one shown button, and no shown buttons give "".
	 */
	private static String shownButtons(CraniatiEnigma main) {
		StringBuilder shown = new StringBuilder();
		for (int id : new int[] { R.id.bLine1, R.id.bLine2, R.id.bLine3, R.id.bLine4,
				R.id.bLine5, R.id.bLine6 }) {
			Button button = (Button) main.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				shown.append(button.getText()).append('|');
			}
		}
		return shown.toString();
	}

	private static void press(CraniatiEnigma main, int button, int times) {
		for (int i = 0; i < times; i++) {
			main.findViewById(button).performClick();
		}
		// The looper is drained once, after all the clicks, so work posted by the clicks has run
		// before the caller checks the screen.
		ShadowLooper.idleMainLooper();
	}

	private static SQLiteDatabase database(CraniatiEnigma main) {
		// Read-write, because the first test deletes and updates rows; the caller must close it.
		return SQLiteDatabase.openDatabase(main.getDatabasePath("craniatidb.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
	}

	@Test
	public void firstStartCopiesTheDatabaseAndShowsPlayAndALaterStartMergesTheBundledLevelsAndResetsTheHallOfFame() {
		CraniatiEnigma main = startMain();

		// The first start launches the splash screen as its next activity and opens on PLAY.
		assertEquals(SplashActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("PLAY", text(main, R.id.twCurrentMenuText));
		assertEquals("Start game|Choose level|Check for new levels|New game: MnemoTherapy!|",
				shownButtons(main));
		// The three bundled levels are now in the static GameInfo.LEVELS list.
		assertEquals(3, GameInfo.LEVELS.size());
		assertEquals("Who's there?", GameInfo.LEVELS.get(0).getSolution());

		// An older database: it lacks level 3, shows its last level 2 and is in the Hall of Fame.
		SQLiteDatabase db = database(main);
		db.execSQL("DELETE FROM CraniatiLevel WHERE counter = ?", new Object[] { 3 });
		db.execSQL("UPDATE CraniatiGameInfo SET currentLevel = ?, currentDisplayedLevel = ?",
				new Object[] { 2, 1 });
		db.execSQL("UPDATE CraniatiUserInfo SET registerHof = ?", new Object[] { 1 });
		db.close();
		resetGameState();

		startMain();

		// After the restart, the deleted level 3 is back in memory and the displayed level reads
		// 2, although currentDisplayedLevel was stored as 1.
		assertEquals(3, GameInfo.LEVELS.size());
		assertEquals(2, GameInfo.CURRENT_LEVEL_DISPLAYED);
		// Another reset and start must give the same 2.
		resetGameState();
		startMain();
		assertEquals(2, GameInfo.CURRENT_LEVEL_DISPLAYED);
		db = database(main);
		// Three rows with a highest counter of 3 show that level 3 was written back to the table
		// as well as loaded into memory.
		Cursor levels = db.rawQuery("SELECT counter FROM CraniatiLevel ORDER BY counter", null);
		assertEquals(3, levels.getCount());
		levels.moveToLast();
		assertEquals(3, levels.getInt(0));
		levels.close();
		// registerHof was set to 1 above and must be back at 0.
		Cursor user = db.rawQuery("SELECT registerHof FROM CraniatiUserInfo", null);
		user.moveToFirst();
		assertEquals(0, user.getInt(0));
		user.close();
		db.close();
	}

	@Test
	public void buttonsSwipeTrackballAndMenuTurnTheSections() {
		CraniatiEnigma main = startMain();

		// Two steps right and one left leave the screen one section right of PLAY, on TOOLBOX.
		press(main, R.id.rightButton, 2);
		press(main, R.id.leftButton, 1);
		assertEquals("TOOLBOX", text(main, R.id.twCurrentMenuText));
		assertEquals("Browser|Register|Settings|", shownButtons(main));

		View screen = main.findViewById(R.id.mainlayout);
		// The swipe moves 150 pixels to the right within 50 ms. It goes one section on, as the
		// right button does, from TOOLBOX to HALL OF FAME.
		long now = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 250, 10, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("HALL OF FAME", text(main, R.id.twCurrentMenuText));

		// The trackball's x falls from 100 to 40, which moves one section back, as the left button
		// does.
		main.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 0, 0));
		main.onTrackballEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 40, 0, 0));
		ShadowLooper.idleMainLooper();
		assertEquals("TOOLBOX", text(main, R.id.twCurrentMenuText));

		// Each prevlevel menu click also steps back one section: TOOLBOX, then PLAY, then EXIT.
		shadowOf(main).clickMenuItem(R.id.prevlevel);
		ShadowLooper.idleMainLooper();
		assertEquals("PLAY", text(main, R.id.twCurrentMenuText));
		shadowOf(main).clickMenuItem(R.id.prevlevel);
		ShadowLooper.idleMainLooper();
		assertEquals("EXIT", text(main, R.id.twCurrentMenuText));
		assertEquals("Exit game|", shownButtons(main));

		// Turning back to the first icon puts the first drawable on it.
		ImageView first = main.findViewById(R.id.iwCurrent);
		Drawable back = new ColorDrawable(Color.RED);
		// run() is called directly on the test thread, so the drawable can be checked at once.
		new SwapViews(false, first, main.findViewById(R.id.iw2), back, null).run();
		assertSame(back, first.getDrawable());
	}

	/**
	 * Runs of 2, 3, 1, 8 and 1 presses, in turn right and left; the last run is counted when the
	 * direction changes once more.
	 */
	private static void enterCombination(CraniatiEnigma main, int fourthRun) {
		// The fourth run is a parameter so that one test can enter both a wrong count (7) and the
		// right one (8).
		press(main, R.id.rightButton, 2);
		press(main, R.id.leftButton, 3);
		press(main, R.id.rightButton, 1);
		press(main, R.id.leftButton, fourthRun);
		press(main, R.id.rightButton, 1);
		press(main, R.id.leftButton, 1);
	}

	/**
	 * Steps right until EXIT shows, then once more, to reveal what follows EXIT. The loop never
	 * ends if EXIT never appears.
	 */
	private static void turnRightUntilExitAndOnce(CraniatiEnigma main) {
		while (!text(main, R.id.twCurrentMenuText).equals("EXIT")) {
			press(main, R.id.rightButton, 1);
		}
		press(main, R.id.rightButton, 1);
	}

	@Test
	public void theSafeCombinationRevealsTheHiddenSection() {
		CraniatiEnigma main = startMain();
		enterCombination(main, 7);
		turnRightUntilExitAndOnce(main);
		// With a fourth run of 7, the flag stays false and the step past EXIT wraps round to PLAY.
		assertFalse(CraniatiEnigma.hiddenMenuRevealed);
		assertEquals("PLAY", text(main, R.id.twCurrentMenuText));

		// A fresh start with the right count of 8 sets the flag at once. The section after EXIT
		// then becomes HIDDEN, with a single Vault button.
		main = startMain();
		enterCombination(main, 8);
		assertTrue(CraniatiEnigma.hiddenMenuRevealed);
		turnRightUntilExitAndOnce(main);
		assertEquals("HIDDEN", text(main, R.id.twCurrentMenuText));
		assertEquals("Vault|", shownButtons(main));
	}
}
