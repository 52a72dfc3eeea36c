/*
 * Drives the solution tab through Robolectric: each test opens it over a game screen at a given
 * level, supplies an answer, presses send and checks the shake animation, the latest alert dialog,
 * the saved solved flag and the game's global state. Several tests steer the check by writing
 * GameInfo and CraniatiEnigma static fields after the tab is built, and the results show the tab
 * reads them when send is pressed.
 */
package com.sollelin.craniati.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;
import com.sollelin.craniati.main.CraniatiEnigma;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

public class SolutionActivityTest extends GameTabTestCase {

	/**
	 * Kept so a test can drive the lifecycle, as the level 34 test does with pause and resume.
	 */
	private ActivityController<SolutionActivity> controller;
	private SolutionActivity solution;

	private EditText response() {
		return solution.findViewById(R.id.response);
	}

	/** The solution tab over the game screen at the level. */
	private void openAt(int number) {
		controller = buildTab(SolutionActivity.class, startGameAt(number)).setup();
		solution = controller.get();
	}

	/** Types the answer and presses send; tells whether the field shook (a new animation). */
	private boolean shakes(String answer) {
		// Clearing first means only an animation started by this submission counts, not one left
		// from an earlier answer.
		shadowOf(response()).clearAnimations();
		submit(answer);
		return !shadowOf(response()).getAnimations().isEmpty();
	}

	private AlertDialog submit(String answer) {
		response().setText(answer);
		solution.findViewById(R.id.send).performClick();
		// Runs work the click posted to the main thread, so the dialog exists before it is looked
		// up; the result may be null, or a dialog from an earlier submission when this one showed
		// none.
		ShadowLooper.idleMainLooper();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void rightAnswerIsSavedAndOkLoadsTheNextLevel() {
		TabWidget game = startGameAt(1);
		LevelActivity level = buildTab(LevelActivity.class, game).setup().get();
		WebView browser = level.findViewById(R.id.webkit);
		solution = solutionTab(game);
		GameInfo.LEVELS.get(1).setSolution(CraniatiEnigma.crypto.encode("Come in"));
		String[] answers = { "who's there?", "Come in" };
		// Index i is the zero-based level, so i + 1 is its database _id and, after OK, the index
		// of the next level, whose page is level(i + 2).html, e.g. level3.html for i = 1.
		for (int i = 0; i < answers.length; i++) {
			// OK sends the game back to tab 0, so each round reselects the solution tab.
			game.getTabHost().setCurrentTab(1);
			AlertDialog dialog = submit(answers[i]);
			assertEquals(1, saved("SELECT solved FROM CraniatiLevel WHERE _id = " + (i + 1)));
			assertEquals("Correct!", shadowOf(dialog).getTitle());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertEquals(i + 1, GameInfo.CURRENT_LEVEL_DISPLAYED);
			assertTrue(shadowOf(browser).getLastLoadedUrl().contains("level" + (i + 2) + ".html?time="));
			assertEquals(0, game.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void wrongAnswersShakeAndEmptyOnlyCountsOnLevelTen() {
		openAt(9);
		assertTrue(shakes("answer 8"));
		assertTrue(shakes(""));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// 9 is the zero-based index of level ten, matching LEVELS.get(9); with an empty solution
		// the empty answer is accepted there and the vault text is cleared.
		GameInfo.CURRENT_LEVEL_DISPLAYED = 9;
		GameInfo.LEVELS.get(9).setSolution("");
		CraniatiEnigma.vaultText = "vault";
		assertFalse(shakes(""));
		assertEquals("Correct!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("", CraniatiEnigma.vaultText);
	}

	@Test
	public void levelsTwentyTwoAndEightyTwoHintAtNearAnswers() {
		openAt(82);
		// Only the displayed index changes, so one tab checks both level 22 (index 21) and level
		// 82 (index 81); the padded, mixed-case answer still shakes but gets the near-miss
		// message.
		GameInfo.CURRENT_LEVEL_DISPLAYED = 21;
		assertTrue(shakes(" Numeric "));
		assertEquals("Nice try! Try again...",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		GameInfo.CURRENT_LEVEL_DISPLAYED = 81;
		assertTrue(shakes("36"));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Almost...correct."));
	}

	@Test
	public void levelThirtyFourTakesNoTypingUntilTheWorkaroundButOffersVoice() {
		openAt(34);
		assertFalse(response().isEnabled());
		solution.onOptionsItemSelected(optionsMenu(solution).findItem(R.id.entersolution));
		Intent voice = shadowOf(solution).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
		// A RESULT_OK carrying one recognised phrase puts that phrase into the disabled field.
		shadowOf(solution).receiveResult(voice, SolutionActivity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("answer 34"))));
		assertEquals("answer 34", response().getText().toString());

		// The flag is read again on resume, so pausing and resuming re-enables typing.
		CraniatiEnigma.level34issue = true;
		controller.pause().resume();
		assertTrue(response().isEnabled());
	}

	@Test
	public void levelThirtyNineTakesItsAnswerFromTheSliders() {
		openAt(39);
		GameInfo.LEVELS.get(38).setSolution("307");
		assertFalse(response().isEnabled());
		int[] sliders = { R.id.SeekBar01, R.id.SeekBar02, R.id.SeekBar03 };
		int[] values = { 3, 0, 7 };
		for (int i = 0; i < sliders.length; i++) {
			((SeekBar) solution.findViewById(sliders[i])).setProgress(values[i]);
		}
		assertEquals("307", response().getText().toString());
		solution.findViewById(R.id.send).performClick();
		assertEquals("Correct!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void levelFortyThreeComparesCaseSensitively() {
		openAt(43);
		assertTrue(shakes("ANSWER 43"));
		// A trailing space is still accepted, while a change of case is not.
		assertFalse(shakes("answer 43 "));
	}

	@Test
	public void outsideStoryModeASolvedLevelIsMarkedAndOkCloses() {
		openAt(2);
		// Outside story mode the level checked is SELECTED_LEVEL, here number 3 with a plain
		// solution, so "Triangle" matching "triangle" marks LEVELS.get(2) solved and saves row 3.
		GameInfo.STORY_MODE = false;
		GameInfo.SELECTED_LEVEL = new Level();
		GameInfo.SELECTED_LEVEL.setId(3);
		GameInfo.SELECTED_LEVEL.setLevelNumber(3);
		GameInfo.SELECTED_LEVEL.setSolution("triangle");
		AlertDialog dialog = submit("Triangle");
		assertTrue(GameInfo.LEVELS.get(2).isSolved());
		assertEquals(1, saved("SELECT solved FROM CraniatiLevel WHERE _id = 3"));
		// Here OK finishes the tab instead of loading the next level.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(solution.isFinishing());
	}
}
