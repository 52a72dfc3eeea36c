/*
 * Stand-in for droid-fu's DroidFuApplication (droid-fu is not served by any registry): written
 * here from the game's use of it, a plain Application for the game's own to extend.
 */
package com.github.droidfu;

import android.app.Application;

public class DroidFuApplication extends Application {
}
