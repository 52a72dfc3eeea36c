package com.sollelin.craniati.game;

import java.util.Vector;

/**
 * This class contains all level information concerning the levels stored on
 * memory card and their meta information.
 */
public class GameInfo {

	public static int LAST = 1;

	public static int ID = 1;

	public static int NEW_LEVELS = 0;

	public static int NEW_LEVELS_UPDATED = 0;

	/**
	 * Zero based index into LEVELS.
	 */
	public static int LATEST_LEVEL = 0;

	/**
	 * Zero based index.
	 */
	public static int CURRENT_LEVEL_DISPLAYED = 0;

	public static Vector<Level> LEVELS = new Vector<Level>();

	public static boolean STORY_MODE = true;

	public static boolean STARTED = false;

	public static boolean SET_COMPLETED = false;

	public static Level SELECTED_LEVEL;

	/**
	 * In story mode the URL comes from LEVELS at CURRENT_LEVEL_DISPLAYED, so that index must be
	 * below LEVELS.size(). Otherwise SELECTED_LEVEL must not be null.
	 */
	public static String getCurrentLevelUrlToDisplay() {
		String url;
		if (STORY_MODE) {
			url = LEVELS.get(CURRENT_LEVEL_DISPLAYED).getLevelUrlAsString();
		} else {
			url = SELECTED_LEVEL.getLevelUrlAsString();
		}

		return url;
	}

	/**
	 * Returns the latest level as a one based number for display.
	 */
	public static int getLatestLevelAsDisplayInteger() {
		return LATEST_LEVEL + 1;
	}

	/**
	 * In story mode this is the zero based index plus one, so index 0 shows as 1. Otherwise it is
	 * the selected level's own number, which need not match its list position.
	 */
	public static int getCurrentLevelAsDisplayInteger() {
		int result;
		if (STORY_MODE) {
			result = CURRENT_LEVEL_DISPLAYED + 1;
		} else {
			result = SELECTED_LEVEL.getLevelNumber();
		}

		return result;
	}

	public static Level getCurrentDisplayedLevel() {
		Level result;
		if (STORY_MODE) {
			result = LEVELS.get(CURRENT_LEVEL_DISPLAYED);
		} else {
			result = GameInfo.SELECTED_LEVEL;
		}
		return result;
	}

	/**
	 * Latest level, looked up by its zero based index.
	 */
	public static Level getLatestLevel() {
		// LATEST_LEVEL must be below LEVELS.size().
		return LEVELS.get(LATEST_LEVEL);
	}
}
