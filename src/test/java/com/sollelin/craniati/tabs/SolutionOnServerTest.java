/*
 * Runs the solution tab against the in-process GameServer holding only levels 1 to 3, so solving
 * level 3 completes the game. Each test answers, waits for the background fetchers, then checks
 * the dialog message and which requests the server recorded with what parameters.
 */
package com.sollelin.craniati.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.widget.TextView;

import com.sollelin.craniati.R;
import com.sollelin.craniati.ServerTestCase;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;
import com.sollelin.craniati.main.RegisterActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SolutionOnServerTest extends ServerTestCase {

	private SolutionActivity tab;

	/**
	 * The solution tab on the last level, 3.
	 */
	private void openLastLevel() throws Exception {
		// With 3 as the server's last level there are no levels past the bundled ones, and
		// displayed index 2 is level 3.
		startServer(3);
		TabWidget game = startGame();
		GameInfo.CURRENT_LEVEL_DISPLAYED = 2;
		tab = buildTab(SolutionActivity.class, game).setup().get();
	}

	private void answer() {
		((TextView) tab.findViewById(R.id.response)).setText("triangle");
		tab.findViewById(R.id.send).performClick();
	}

	@Test
	public void lastLevelSolvedUploadsProgressAndEntersTheHallOfFame() throws Exception {
		openLastLevel();
		// Registers the user on the server so the hall-of-fame and progress uploads carry a known
		// id.
		UserInfo.SERVER_USER_ID = server.addUser("ann");
		answer();
		waitFor(() -> message().startsWith("Well done! You just completed 3 levels."));
		press(DialogInterface.BUTTON_POSITIVE);
		// Both the progress upload and the hall-of-fame request must have finished before their
		// recorded parameters are read.
		waitFor(() -> fetchersDone() && !server.received("/progress/phonesave").isEmpty()
				&& "You are now registered in the Hall of Fame".equals(message()));
		assertEquals(1, server.received("/progress/phonesave").size());
		assertEquals("3", server.received("/progress/phonesave").get(0).get("level.id"));
		// The server receives the user id encoded and decodes it to look the user up.
		assertEquals("" + UserInfo.SERVER_USER_ID, CraniatiEnigma.crypto.decode(
				server.received("/hof/phonesave").get(0).get("user.id")));
	}

	@Test
	public void hallOfFameRefusalIsShown() throws Exception {
		openLastLevel();
		// No user has been added to the server, so this id is unknown and the server's error text
		// ends up in the message.
		UserInfo.SERVER_USER_ID = 999;
		answer();
		press(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> fetchersDone() && message().startsWith("You could not"));
		assertEquals("You could not be registered in the Hall of Fame: Unknown user\n", message());
	}

	@Test
	public void unregisteredIsOfferedRegistrationAndASolvedLevelIsNotUploadedAgain()
			throws Exception {
		openLastLevel();
		answer();
		waitFor(() -> fetchersDone() && server.received("/progress/phonesave").size() == 1);
		// Solving the same level a second time must not upload progress again, as the final count
		// checks.
		answer();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Only registered users can enter the Hall of Fame. Do you want to register now?",
				message());
		Application app = RuntimeEnvironment.getApplication();
		// Clearing leaves only the activity started by the register button to be read next.
		shadowOf(app).clearNextStartedActivities();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(RegisterActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		waitFor(() -> fetchersDone());
		assertEquals(1, server.received("/progress/phonesave").size());
	}
}
