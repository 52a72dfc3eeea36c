package com.sollelin.craniati;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sollelin.craniati.main.CraniatiEnigma;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: brings up the game's server stand-in with the proxy set, runs the launcher activity
 * under Robolectric, the game's host here, prints the section shown and its buttons, and saves
 * the screen as target/screens/main.png. README names the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer().proxy();
		CraniatiEnigma main = Robolectric.buildActivity(CraniatiEnigma.class).setup().visible()
				.get();
		ShadowLooper.idleMainLooper();
		System.out.println("Section: "
				+ ((TextView) main.findViewById(R.id.twCurrentMenuText)).getText());
		for (int id : new int[] { R.id.bLine1, R.id.bLine2, R.id.bLine3, R.id.bLine4,
				R.id.bLine5, R.id.bLine6 }) {
			Button button = (Button) main.findViewById(id);
			if (button.getVisibility() == View.VISIBLE) {
				System.out.println("Button: " + button.getText());
			}
		}
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/screens/main.png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file.getPath());
		server.stop();
	}
}
