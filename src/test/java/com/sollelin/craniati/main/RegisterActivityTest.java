/*
 * Opens the register screen without saving anything and leaves it twice: once with its back button
 * and once with the back key. Each time it checks the result handed back to the caller.
 */
package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Offline: what the register screen hands back when left.
 */
public class RegisterActivityTest extends CraniatiTestCase {

	/**
	 * Expects result code 100 with REGISTERED false. The default of true passed to getBooleanExtra
	 * makes a missing extra fail the check.
	 */
	private void assertNotRegistered(RegisterActivity register) {
		assertTrue(register.isFinishing());
		assertEquals(100, shadowOf(register).getResultCode());
		assertFalse(shadowOf(register).getResultIntent().getBooleanExtra("REGISTERED", true));
	}

	@Test
	public void backButtonAndKeyGiveResultHundredNotRegisteredWhenNothingWasSaved() {
		startMain();
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.back).performClick();
		assertNotRegistered(register);

		// A new activity is built because the first one has already finished.
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Only an ACTION_DOWN event is sent, and that alone must finish the screen.
		register.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotRegistered(register);
	}
}
