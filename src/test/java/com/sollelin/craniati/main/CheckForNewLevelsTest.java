package com.sollelin.craniati.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.sollelin.craniati.ManagedDialogsActivityShadow;
import com.sollelin.craniati.R;
import com.sollelin.craniati.ServerTestCase;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;
import com.sollelin.craniati.game.UserInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@Config(shadows = ManagedDialogsActivityShadow.class)
public class CheckForNewLevelsTest extends ServerTestCase {

	/**
	 * The downloaded levels land in /sdcard/sollelin, or without external storage in
	 * /data/data/com.sollelin.craniati, on this host.
	 */
	@After
	public void removeDownloadedLevels() throws IOException {
		for (String folder : new String[] { "/sdcard/sollelin", "/data/data/com.sollelin.craniati" }) {
			if (Files.exists(Path.of(folder))) {
				try (Stream<Path> paths = Files.walk(Path.of(folder))) {
					// Files.walk lists a folder before its contents, so the reverse order deletes
					// the children first.
					paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
			}
		}
		// The parent folders are removed too; File.delete leaves any folder that is not empty in
		// place.
		new File("/sdcard").delete();
		new File("/data/data").delete();
		new File("/data").delete();
	}

	private static void assertPagesExist(List<Level> levels) {
		for (Level level : levels) {
			File page = new File(level.getLevelUrlAsString().substring("file://".length()));
			assertTrue(page.getPath(), page.isFile());
		}
	}

	@Test
	public void newLevelsAreDownloadedSavedAndListed() throws Exception {
		// Levels 4 and 5 are served, and the device already holds 3 (a server ending at 3 has
		// nothing new), so 2 are new and 5 result.
		startServer(5);
		startMain().findViewById(R.id.bLine3).performClick();
		waitFor(() -> "2 levels available".equals(message()));
		press(DialogInterface.BUTTON_POSITIVE);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, progress.getMax());

		waitFor(() -> "You have now 5 levels on your device".equals(message()));
		assertFalse(progress.isShowing());
		assertEquals(5, GameInfo.LEVELS.size());
		Level downloaded = GameInfo.LEVELS.get(3);
		downloaded.setSolved(true);
		CraniatiEnigma.dbHelper.updateLevel(downloaded);
		// LEVELS is emptied and reloaded from the database, so what follows checks what was
		// stored, including the solved flag just written.
		GameInfo.LEVELS = new Vector<>();
		CraniatiEnigma.dbHelper.getGameInfo();
		assertEquals(5, GameInfo.LEVELS.size());
		// Solutions are stored encoded and are read back only through the app's Crypto.
		assertEquals("answer5", CraniatiEnigma.crypto.decode(GameInfo.LEVELS.get(4).getSolution()));
		assertTrue(GameInfo.LEVELS.get(3).isSolved());
		assertPagesExist(GameInfo.LEVELS.subList(3, 5));
	}

	@Test
	public void withoutExternalStorageASecondUpdateInOneVisitAlsoDownloads() throws Exception {
		// A missing external storage path sends the downloads to the app's internal folder.
		ShadowEnvironment.setExternalStorageDirectory(Path.of("/no-external-storage"));
		CraniatiEnigma main = startMain();
		for (int last = 4; last <= 5; last++) {
			startServer(last);
			main.findViewById(R.id.bLine3).performClick();
			waitFor(() -> "One new level available".equals(message()));
			press(DialogInterface.BUTTON_POSITIVE);
			String done = "You have now " + last + " levels on your device";
			waitFor(() -> done.equals(message()));
			// Stopped here because stopServer after the test only stops the last one started.
			server.stop();
		}
		assertPagesExist(GameInfo.LEVELS.subList(3, 5));
	}

	@Test
	public void noNewLevelsAndUnreachableServer() throws Exception {
		startServer(3);
		CraniatiEnigma main = startMain();
		main.findViewById(R.id.bLine3).performClick();
		waitFor(() -> "No new levels available".equals(message()));

		server.stop();
		main.findViewById(R.id.bLine3).performClick();
		waitFor(() -> message().startsWith("An unknown error occurred:\n"));
		assertEquals("Unknown error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("An unknown error occurred:\njava.net.ConnectException: Connection refused",
				message());
	}

	@Test
	public void resumeChecksForLevelsAndUploadsDeviceDetails() throws Exception {
		startServer(3);
		ActivityController<CraniatiEnigma> main = Robolectric.buildActivity(CraniatiEnigma.class)
				.setup();
		// Set after setup, so only the resume that follows runs the automatic check.
		UserInfo.AUTOMATIC_LEVEL_CHECK = true;
		UserInfo.SERVER_USER_ID = server.addUser("ann");
		main.pause().resume();
		// fetchersDone waits for every fetcher thread, so both the level check and the upload have
		// ended.
		waitFor(() -> fetchersDone() && UserInfo.INFO_UPLOADED
				&& "No new levels available".equals(message()));
		assertEquals(1, server.received("/device/phonesave").size());
		// The flag is cleared in memory and read back from the database, showing that the uploaded
		// flag was stored.
		UserInfo.INFO_UPLOADED = false;
		CraniatiEnigma.dbHelper.getUserInfo();
		assertTrue(UserInfo.INFO_UPLOADED);
	}
}
