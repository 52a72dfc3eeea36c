package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A long press on the section icon gives each section's hint at its level and a code
 * elsewhere (EXIT's, at level 40, is the first step of LevelFortyChainTest).
 */
public class SectionHintsTest extends CraniatiTestCase {

	/**
	 * Long-presses the icon of the section shown, at the given level, and gives the message shown.
	 */
	private String longPress(CraniatiEnigma main, int level) {
		GameInfo.CURRENT_LEVEL_DISPLAYED = level - 1;
		main.findViewById(R.id.iwCurrent).performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void longPressGivesEachSectionsHintAtItsLevelAndACodeElsewhere() {
		CraniatiEnigma main = startMain();
		for (int i = 0; i < 3; i++) {
			main.findViewById(R.id.rightButton).performClick();
		}
		assertEquals("Here is a hint for level 17: Find the fourth word in the poem...",
				longPress(main, 17));
		assertEquals("Easter egg! Code: 43215", longPress(main, 18));

		main.findViewById(R.id.rightButton).performClick();
		assertTrue(longPress(main, 29).endsWith("Twisted Dana from California"));
		assertEquals("Easter egg! Code: 3408", longPress(main, 30));

		CraniatiEnigma.hiddenMenuRevealed = true;
		main.findViewById(R.id.rightButton).performClick();
		main.findViewById(R.id.rightButton).performClick();
		assertEquals("Easter egg! Code: 012457", longPress(main, 33));
		assertFalse(CraniatiEnigma.level34issue);
		assertEquals("You can now enter level's 34 solution the usual way...", longPress(main, 34));
		assertTrue(CraniatiEnigma.level34issue);
	}
}
