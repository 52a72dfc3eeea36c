package com.sollelin.craniati.game;

import java.io.File;

/**
 * Representation of one level.
 */
public class Level implements Comparable<Level> {

	/**
	 * Unique id for each level
	 */
	private int id;

	/**
	 * The number the level has in the game.
	 */
	private int levelNumber;

	/**
	 * Title which can be shown to the user.
	 */
	private String levelName;

	/**
	 * Url where the level is hosted.
	 */
	private String levelUrlAsString;
	/**
	 * Holds the regex a response must fulfill on success.
	 */
	private String levelResponseRegex;

	/**
	 * local level or server level.
	 */
	private boolean isLocal = true;

	/**
	 * Starts false for every new level, including local ones, until setCached is called.
	 */
	private boolean isCached = false;

	/**
	 * Stays 0.0 until setRating is called, so an unrated level cannot be told apart from one rated
	 * zero.
	 */
	private float rating = 0.0f;

	/**
	 * Stays 0.0 until setDifficulty is called.
	 */
	private float difficulty = 0.0f;

	private boolean isSolved = false;

	private long modifiedDate;

	private String solution;

	private boolean standalone = false;

	/**
	 * Kept as plain text. Nothing here parses it or checks it against isSolved.
	 */
	private String solvedDateAsString;

	/**
	 * Public as well as reachable through getName and setName, so it can be read or written
	 * directly.
	 */
	public String name;

	/**
	 * Stored separately from id. equals compares only id, never this value.
	 */
	private int levelServerId;

	/**
	 * Null until a memory card file is assigned. getPath returns null for levels without one.
	 */
	public File path = null;

	/**
	 * Held as a long while id is an int. Keep the wider type when copying it.
	 */
	private long gameId;

	private String availableInVersion;

	/**
	 * @return the solvedDateAsString
	 */
	public String getSolvedDateAsString() {
		return solvedDateAsString;
	}

	/**
	 * @param solvedDateAsString
	 *            the solvedDateAsString to set
	 */
	public void setSolvedDateAsString(String solvedDateAsString) {
		this.solvedDateAsString = solvedDateAsString;
	}

	/**
	 * Creates a new level object; its fields are filled in via setters.
	 */
	public Level() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the isSolved
	 */
	public boolean isSolved() {
		return isSolved;
	}

	/**
	 * @param isSolved
	 *            the isSolved to set
	 */
	public void setSolved(boolean isSolved) {
		this.isSolved = isSolved;
	}

	/**
	 * @return the modifiedDate
	 */
	public long getModifiedDate() {
		return modifiedDate;
	}

	/**
	 * @param modifiedDate
	 *            the modifiedDate to set
	 */
	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/**
	 * @return the rating
	 */
	public float getRating() {
		return rating;
	}

	/**
	 * @param rating
	 *            the rating to set
	 */
	public void setRating(float rating) {
		this.rating = rating;
	}

	/**
	 * Whether the levelfile is cached to memory card yet.
	 * 
	 * @return the isCached
	 */
	public boolean isCached() {
		return isCached;
	}

	/**
	 * @param isCached
	 *            the isCached to set
	 */
	public void setCached(boolean isCached) {
		this.isCached = isCached;
	}

	/**
	 * @return the solution
	 */
	public String getSolution() {
		return solution;
	}

	/**
	 * @param solution
	 *            the solution to set
	 */
	public void setSolution(String solution) {
		this.solution = solution;
	}

	/**
	 * @return the levelNumber
	 */
	public int getLevelNumber() {
		return levelNumber;
	}

	/**
	 * @param levelNumber
	 *            the levelNumber to set
	 */
	public void setLevelNumber(int levelNumber) {
		this.levelNumber = levelNumber;
	}

	/**
	 * @return the levelName
	 */
	public String getLevelName() {
		return levelName;
	}

	/**
	 * @param levelName
	 *            the levelName to set
	 */
	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}

	/**
	 * @return the levelUrlAsString
	 */
	public String getLevelUrlAsString() {
		return levelUrlAsString;
	}

	/**
	 * @param levelUrl
	 *            the levelUrlAsString to set
	 */
	public void setLevelUrlAsString(String levelUrl) {
		this.levelUrlAsString = levelUrl;
	}

	/**
	 * @return the levelResponseRegex
	 */
	public String getLevelResponseRegex() {
		return levelResponseRegex;
	}

	/**
	 * @param levelResponseRegex
	 *            the levelResponseRegex to set
	 */
	public void setLevelResponseRegex(String levelResponseRegex) {
		this.levelResponseRegex = levelResponseRegex;
	}

	/**
	 * @return the isLocal
	 */
	public boolean isLocal() {
		return isLocal;
	}

	/**
	 * @param isLocal
	 *            the isLocal to set
	 */
	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}

	/**
	 * This is the cached file name.
	 * 
	 * @return the name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * This is the cached file name.
	 * 
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * This is the memory card file object.
	 * 
	 * @return the path
	 */
	public File getPath() {
		return this.path;
	}

	/**
	 * This is the memory card file object.
	 * 
	 * @param path
	 *            the path to set
	 */
	public void setPath(File path) {
		this.path = path;
	}

	/**
	 * Marks a level that exists on the memory card without a server object.
	 * 
	 * @param standalone
	 *            the standalone flag to set
	 */
	public void setStandalone(boolean standalone) {
		this.standalone = standalone;
	}

	/**
	 * Whether the level exists on the memory card without a server object.
	 * 
	 * @return the standalone flag
	 */
	public boolean isStandalone() {
		return standalone;
	}

	/**
	 * @param difficulty
	 *            the difficulty to set
	 */
	public void setDifficulty(float difficulty) {
		this.difficulty = difficulty;
	}

	/**
	 * @return the difficulty
	 */
	public float getDifficulty() {
		return difficulty;
	}

	/**
	 * @param levelServerId
	 *            the levelServerId to set
	 */
	public void setLevelServerId(int levelServerId) {
		this.levelServerId = levelServerId;
	}

	/**
	 * @return the levelServerId
	 */
	public int getLevelServerId() {
		return levelServerId;
	}

	/**
	 * @return the gameId
	 */
	public long getGameId() {
		return gameId;
	}

	/**
	 * @param game
	 *            the gameId to set
	 */
	public void setGameId(long game) {
		this.gameId = game;
	}

	public void setAvailableInVersion(String availableInVersion) {
		this.availableInVersion = availableInVersion;
	}

	public String getAvailableInVersion() {
		return availableInVersion;
	}

	@Override
	public int compareTo(Level another) {
		return (this.getId() == another.getId()) ? 0 : (this.getId() < another.getId() ? -1 : 1);
	}

	@Override
	public boolean equals(Object o) {
		// Two levels are equal when their ids match, even if every other field differs. Objects
		// that are not levels fall back to the inherited identity check.
		if (o instanceof Level) {
			return ((Level) o).getId() == this.getId();
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return getId();
	}

}
