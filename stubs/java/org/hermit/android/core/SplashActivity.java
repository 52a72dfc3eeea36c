/*
 * Replacement for Hermit's SplashActivity (Hermit's Android library is not served by any
 * registry), written here from the game's call: launch() shows an image full screen, and the
 * splash finishes itself after the given time.
 */
package org.hermit.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

public class SplashActivity extends Activity {

	private static final String EXTRA_IMAGE = "org.hermit.android.core.image";
	private static final String EXTRA_TIME = "org.hermit.android.core.time";

	public static void launch(Activity parent, int image, long time) {
		Intent intent = new Intent(parent, SplashActivity.class);
		intent.putExtra(EXTRA_IMAGE, image);
		intent.putExtra(EXTRA_TIME, time);
		parent.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageView view = new ImageView(this);
		view.setImageResource(getIntent().getIntExtra(EXTRA_IMAGE, 0));
		setContentView(view);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				finish();
			}
		}, getIntent().getLongExtra(EXTRA_TIME, 0));
	}
}
