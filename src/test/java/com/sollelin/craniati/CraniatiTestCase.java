package com.sollelin.craniati;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;
import com.sollelin.craniati.tabs.TabWidget;

import java.util.Vector;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game keeps its state in static fields, which outlive a test in Robolectric's class loader:
 * each test starts from the values the classes declare.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CraniatiTestCase {

	@Before
	public void resetGameState() {
		GameInfo.LAST = 1;
		GameInfo.ID = 1;
		GameInfo.NEW_LEVELS = 0;
		GameInfo.NEW_LEVELS_UPDATED = 0;
		GameInfo.LATEST_LEVEL = 0;
		GameInfo.CURRENT_LEVEL_DISPLAYED = 0;
		GameInfo.LEVELS = new Vector<>();
		GameInfo.STORY_MODE = true;
		GameInfo.STARTED = false;
		GameInfo.SET_COMPLETED = false;
		GameInfo.SELECTED_LEVEL = null;

		UserInfo.ID = 0;
		UserInfo.MODIFIED_DATE = 0;
		UserInfo.SERVER_USER_ID = 0;
		UserInfo.REGISTER_HOF = true;
		UserInfo.UPLOAD_INFO = true;
		UserInfo.INFO_UPLOADED = false;
		UserInfo.EMAIL_VISIBLE = true;
		UserInfo.EMAIL = "";
		UserInfo.ANDROID_ID = "";
		UserInfo.IMEI = "";
		UserInfo.USER_NAME = "";
		UserInfo.USE_ANALYTICS = false;
		UserInfo.AUTOMATIC_LEVEL_CHECK = false;

		CraniatiEnigma.singleton = null;
		CraniatiEnigma.tracker = null;
		CraniatiEnigma.CURRENT_MENU_SECTION = 0;
		CraniatiEnigma.hiddenMenuRevealed = false;
		CraniatiEnigma.vaultText = "";
		CraniatiEnigma.level34issue = false;
		CraniatiEnigma.levelReceiverCreated = false;
		CraniatiEnigma.levelScreenLoaded = false;
		CraniatiEnigma.level65Loaded = false;
	}

	/**
	 * The launcher activity, created, started and resumed as the system does.
	 */
	protected CraniatiEnigma startMain() {
		CraniatiEnigma main = Robolectric.buildActivity(CraniatiEnigma.class).setup().get();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/**
	 * The game screen as PLAY's first button opens it, over the main screen.
	 */
	protected TabWidget startGame() {
		startMain();
		TabWidget game = Robolectric.buildActivity(TabWidget.class).setup().get();
		ShadowLooper.idleMainLooper();
		return game;
	}

	/**
	 * Robolectric's TabHost starts no tab activity: the tab is built here with the game screen as
	 * its parent, as the TabHost would.
	 */
	protected <T extends Activity> ActivityController<T> buildTab(Class<T> tab, TabWidget game) {
		ActivityController<T> controller = Robolectric.buildActivity(tab);
		shadowOf(controller.get()).setParent(game);
		return controller;
	}
}
