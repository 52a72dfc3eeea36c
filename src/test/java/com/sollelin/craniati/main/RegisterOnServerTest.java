/*
 * Registers and updates a user through the register screen against the test server that
 * ServerTestCase runs. Each save types a name and clicks save. The request runs in the background,
 * so the tests wait until fetchersDone and the dialog message match, then dismiss the dialog with
 * its positive button before the next save. Stored values are checked by reloading them from the
 * database and by decoding what the server received.
 */
package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import com.sollelin.craniati.R;
import com.sollelin.craniati.ServerTestCase;
import com.sollelin.craniati.game.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterOnServerTest extends ServerTestCase {

	private RegisterActivity register;

	private void save(String name) {
		((TextView) register.findViewById(R.id.userName)).setText(name);
		register.findViewById(R.id.save).performClick();
	}

	/**
	 * The server starts first, then the main screen, then the register screen.
	 */
	private void open() throws Exception {
		startServer(3);
		startMain();
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@Test
	public void registerThenUpdate() throws Exception {
		open();
		save("ann");
		waitFor(() -> fetchersDone() && "Save complete".equals(message()));
		// A successful registration leaves a nonzero server id.
		long id = UserInfo.SERVER_USER_ID;
		assertNotEquals(0, id);
		press(DialogInterface.BUTTON_POSITIVE);
		Button button = register.findViewById(R.id.save);
		assertEquals("Update", button.getText().toString());
		// The id is zeroed and the user row read back, which shows both the id and the name were
		// stored in the database.
		UserInfo.SERVER_USER_ID = 0;
		CraniatiEnigma.dbHelper.getUserInfo();
		assertEquals(id, UserInfo.SERVER_USER_ID);
		assertEquals("ann", UserInfo.USER_NAME);

		save("anna");
		waitFor(() -> fetchersDone() && "Update complete".equals(message()));
		// The second request to /user/phonesave carries the id encoded with CraniatiEnigma.crypto;
		// decoded, it must equal the id as text.
		assertEquals("" + id, CraniatiEnigma.crypto.decode(
				server.received("/user/phonesave").get(1).get("user.id")));

		// An update that fails keeps the registered user's name.
		press(DialogInterface.BUTTON_POSITIVE);
		server.stop();
		save("anna");
		waitFor(() -> fetchersDone() && message().contains("could not be saved"));
		// The failed update left the stored name unchanged.
		assertEquals("anna", UserInfo.USER_NAME);
	}

	@Test
	public void emptyOrTakenNameIsRefused() throws Exception {
		open();
		// A blank name is refused on the phone, and no request reaches the server.
		save(" ");
		assertEquals("Please enter the user name", message());
		assertTrue(server.received("/user/phonesave").isEmpty());
		press(DialogInterface.BUTTON_POSITIVE);

		// Once the server holds bob, saving that name returns the taken message and no id is set.
		server.addUser("bob");
		save("bob");
		waitFor(() -> fetchersDone() && message().contains("taken"));
		assertEquals("The user details could not be saved:\nThe name bob is taken\n", message());
		assertEquals(0, UserInfo.SERVER_USER_ID);
	}
}
