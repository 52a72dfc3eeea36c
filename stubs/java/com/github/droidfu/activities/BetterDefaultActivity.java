/*
 * Stand-in for droid-fu's BetterDefaultActivity (droid-fu is not served by any registry): written
 * here from the game's use of it, a plain Activity for the game's screens to extend.
 */
package com.github.droidfu.activities;

import android.app.Activity;

public class BetterDefaultActivity extends Activity {
}
