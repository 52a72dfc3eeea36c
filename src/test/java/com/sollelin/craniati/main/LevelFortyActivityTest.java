/*
 * Starts the main screen, then builds the riddle screen on its own and drives it by clicking its
 * submit and back buttons, checking the answer field's animation, the latest dialog and a static
 * flag.
 */
package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The level-40 riddle screen's wrong answers and its back button (the right answer is a step
 * of LevelFortyChainTest).
 */
public class LevelFortyActivityTest extends CraniatiTestCase {

	@Test
	public void wrongAnswersShakeJensenWithASpaceGivesTheCarHintAndBackFinishes() {
		startMain();
		LevelFortyActivity forty = Robolectric.buildActivity(LevelFortyActivity.class).setup().get();
		TextView solution = forty.findViewById(R.id.solutionlevelforty);

		// A plain wrong answer only starts an animation on the answer field; no dialog appears.
		solution.setText("oval");
		forty.findViewById(R.id.submitlevelforty).performClick();
		assertNotNull(solution.getAnimation());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Even with its trailing space, this answer opens the hint dialog. It leaves level40step5
		// false, so it is not the solution.
		solution.setText("Jensen ");
		forty.findViewById(R.id.submitlevelforty).performClick();
		AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(hint.isShowing());
		assertEquals("Yes. This is the car but not the solution. Combine it with the oval...",
				shadowOf(hint).getMessage().toString());
		assertFalse(CraniatiEnigma.level40step5);

		// The back button finishes the activity.
		forty.findViewById(R.id.backlevelforty).performClick();
		assertTrue(forty.isFinishing());
	}
}
