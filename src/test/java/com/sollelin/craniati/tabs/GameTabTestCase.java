package com.sollelin.craniati.tabs;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.Menu;
import android.widget.EditText;

import com.sollelin.craniati.CraniatiTestCase;
import com.sollelin.craniati.R;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The game screen in story mode at a given level: the bundled levels 1 to 3, then made-up levels
 * up to one past it, each with the solution "answer N".
 */
public abstract class GameTabTestCase extends CraniatiTestCase {

	protected TabWidget startGameAt(int number) {
		TabWidget game = startGame();
		while (GameInfo.LEVELS.size() <= number) {
			int n = GameInfo.LEVELS.size() + 1;
			Level level = new Level();
			level.setId(n);
			level.setLevelNumber(n);
			level.setSolution("answer " + n);
			level.setDifficulty(3);
			level.setLevelUrlAsString("file:///android_asset/levels/local/level3/level3.html");
			GameInfo.LEVELS.add(level);
		}
		GameInfo.LATEST_LEVEL = GameInfo.LEVELS.size();
		GameInfo.CURRENT_LEVEL_DISPLAYED = number - 1;
		return game;
	}

	protected SolutionActivity solutionTab(TabWidget game) {
		return buildTab(SolutionActivity.class, game).setup().get();
	}

	protected static String answerOf(SolutionActivity solution) {
		return ((EditText) solution.findViewById(R.id.response)).getText().toString();
	}

	/** The tab's options menu as the tab creates and prepares it on opening. */
	protected static Menu optionsMenu(Activity tab) {
		Menu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		tab.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The first number the query reads from the game's database. */
	protected static int saved(String query) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
				.getDatabasePath("craniatidb.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(query, null);
		cursor.moveToFirst();
		int value = cursor.getInt(0);
		cursor.close();
		db.close();
		return value;
	}
}
