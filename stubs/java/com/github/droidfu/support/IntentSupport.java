/*
 * Replacement for droid-fu's IntentSupport (droid-fu is not served by any registry), written here
 * from the game's calls: share and e-mail intents, and whether an activity handles an intent.
 */
package com.github.droidfu.support;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class IntentSupport {

	public static Intent newShareIntent(Context context, String subject, String message,
			String chooserDialogTitle) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return Intent.createChooser(shareIntent, chooserDialogTitle);
	}

	public static Intent newEmailIntent(Context context, String address, String subject,
			String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		return intent;
	}

	public static boolean isIntentAvailable(Context context, Intent intent) {
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}
}
