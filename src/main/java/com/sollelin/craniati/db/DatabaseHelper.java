package com.sollelin.craniati.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.sollelin.craniati.constants.Constants;
import com.sollelin.craniati.game.GameInfo;
import com.sollelin.craniati.game.Level;
import com.sollelin.craniati.game.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Database helper class used to communicate with the database
 *
 */
public class DatabaseHelper extends SQLiteOpenHelper{

	private static final String TAG = DatabaseHelper.class.getSimpleName();

	//The Android's default system path of your application database, set from the helper's own
	//folder when the database is created.
	private static String DB_PATH = "/data/data/com.sollelin.craniati/databases/";

	private static final String DB_NAME = "craniatidb.db";
	
	private static final String DB_NAME_UPDATED = "craniatidb_updated.db";

	private SQLiteDatabase db; 

	private final Context myContext;

	private static final String SQL_ID_IS = "_id=?";

	private static final String SQL_SELECT_ALL_FROM = "SELECT * FROM ";

	private static final String ERROR_COPYING_DATABASE_UPDATED = "Error copying updated database";

	private static final String ERROR_COPYING_DATABASE = "Error copying database";

	private static final String ERROR_IN_TRANSACTION = "Error in transaction";

	private static final String ERROR_SELECTING_FROM_DB = "Error selecting from db - ";

	private Date auxDate = new Date();

	public DatabaseHelper(final Context context) { 

		// Version 1 with empty onCreate and onUpgrade: the schema and starting rows come only from
		// the copied asset file.
		super(context, DB_NAME, null, Constants.DATABASE_VERSION);
		myContext = context;
	}   

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 */
	public void createDataBase() throws IOException{
		DB_PATH = myContext.getDatabasePath(DB_NAME).getParent() + File.separator;

		final boolean dbExist = checkDataBase();

		//if the database exists, the bundled database is copied under a different name
		//and its new levels are merged into the existing one
		if(dbExist){
			
			try {
			   this.copyDataBaseUpdated();
			   // The merge depends on this order: the bundled copy must be on disk before
			   // getNewLevels reads it, and the old currentLevel must be read before getGameInfo
			   // loads the merged rows and overwrites GameInfo.LATEST_LEVEL.
			   final int lastLevel = getLevelCounterOldDatabase();
			   getNewLevels(lastLevel);
			   getGameInfo();
			   System.out.println("GameInfo.CURRENT_LEVEL_DISPLAYED: " + GameInfo.CURRENT_LEVEL_DISPLAYED);
			   System.out.println("lastLevel: " + lastLevel);
			   // A player who was on the last old level moves to the first new one, if any. For
			   // example, with lastLevel 20 and level 20 (index 19) displayed, level 21 is shown
			   // next and saved.
			   if (GameInfo.CURRENT_LEVEL_DISPLAYED == lastLevel - 1 && GameInfo.LATEST_LEVEL > lastLevel) {
				   //Moving on to the next level
				   GameInfo.CURRENT_LEVEL_DISPLAYED++;
				   updateGameInfo();
			   }
			   
			   //Resetting the HOF registration flag
			   getUserInfo();
			   UserInfo.REGISTER_HOF = false;
			   // Writes every UserInfo field as it is held in memory, not only the flag that was
			   // just reset.
			   updateUserInfo();
			   
			   //After merging the new levels the copy 
			   //of the bundled database isn't needed anymore
			   final String outFileName = DB_PATH + DB_NAME_UPDATED;
			   // The copy is only read by getNewLevels, so it is deleted once the merge has
			   // finished.
			   File fupdate = new File(outFileName);
			   if (fupdate.exists()) { 
				   fupdate.delete(); 
			   }
			   
		   } catch (IOException e) {
			   // Copy failures become an unchecked Error, so callers only have to declare
			   // IOException.
			   throw new Error(ERROR_COPYING_DATABASE_UPDATED);
		   }
		} else {
			try {
				this.copyDataBase();
			} catch (final IOException e) {
				throw new Error(ERROR_COPYING_DATABASE);
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time the app is opened
	 */
	private boolean checkDataBase(){
		SQLiteDatabase checkDB = null;
		try{
			final String myPath = DB_PATH + DB_NAME;
			// Opening a file that does not exist throws SQLiteException, which leaves checkDB
			// null. A database that opens is closed straight away because it is used only as an
			// existence check.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(final SQLiteException e){
			//The database doesn't exist yet
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transferring byte stream.
	 */
	private void copyDataBase() throws IOException{
		//Creates the empty database in the system path
		getWritableDatabase();

		//Opening your local db as the input stream
		final InputStream myInput = myContext.getAssets().open(DB_NAME);
		//Path to the just created empty db
		final String outFileName = DB_PATH + DB_NAME;
		//Open the empty db as the output stream
		final OutputStream myOutput = new FileOutputStream(outFileName);

		//Transfer bytes from the inputfile to the outputfile
		final byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		// Closes the helper so no connection stays open on the file that was just overwritten.
		close();
	}
	
	/**
	 * Same as copy database, except that the filename is changed
	 * @throws IOException
	 */
	private void copyDataBaseUpdated() throws IOException{
		//Opening your local db as the input stream
		
		final InputStream myInput = myContext.getAssets().open(DB_NAME);
		//Path of the copy
		final String outFileName = DB_PATH + DB_NAME_UPDATED;
		final File fupdate = new File(outFileName);
        if (fupdate.exists()) {
        	 // Removes a copy left by an earlier run so the asset is written to a fresh file. Here
        	 // the databases directory already exists because the main database was found.
        	 fupdate.delete();
        }
		//Open the copy as the output stream
        final OutputStream myOutput = new FileOutputStream(outFileName);
		//Transfer bytes from the inputfile to the outputfile
		final byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}

		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
		close();
	}

	private void openDataBase(final boolean writable) throws SQLException{
		//Open the database
		if (this.db == null) {
			if (writable) {
				// The helper opens the file at DB_PATH + DB_NAME, which is the same path used by
				// the direct open below.
				this.db = getWritableDatabase();
			}  else {
				this.db = getReadableDatabase();
			}
		}
		// close() closes db but keeps the reference, so after the first use every later open takes
		// this branch and opens the file by path instead of going through the helper.
		if (this.db.isOpen() == false) {
			final String myPath = DB_PATH + DB_NAME;
			if (writable) {
				this.db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
			} else {
				this.db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			}
		} 
	}

	@Override
	public synchronized void close() {

		// The field and the helper's own connection are closed separately. Every public method
		// calls this in finally, so each call opens and closes the database.
		if(this.db != null){
			this.db.close();
		}
		super.close();
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	/**
	 * Get information from the game table. Used to restore game information 
	 * 
	 */
	public void getGameInfo() {
		Cursor cursor = null;
		try {
			openDataBase(false);
			// Only the first row of CraniatiGameInfo is read. If the table is empty, the getInt
			// calls throw and the error is swallowed.
			cursor = db.rawQuery(SQL_SELECT_ALL_FROM + "CraniatiGameInfo", null);
			if (cursor != null) {
				cursor.moveToFirst();
			}
			GameInfo.CURRENT_LEVEL_DISPLAYED = cursor.getInt(cursor.getColumnIndex("currentDisplayedLevel"));
			GameInfo.ID = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			GameInfo.LATEST_LEVEL = cursor.getInt(cursor.getColumnIndex("currentLevel"));
			GameInfo.NEW_LEVELS = cursor.getInt(cursor.getColumnIndex("newLevels"));
			GameInfo.NEW_LEVELS_UPDATED = cursor.getInt(cursor.getColumnIndex("newLevelsUpdate"));
			GameInfo.STARTED = cursor.getInt(cursor.getColumnIndex("gameStarted")) == 1 ? true : false;
			GameInfo.SET_COMPLETED = cursor.getInt(cursor.getColumnIndex("setCompleted")) == 1 ? true: false;
			if (cursor != null) {
				cursor.close();
			}
			cursor = db.rawQuery(SQL_SELECT_ALL_FROM + "CraniatiLevel", null);
			if (cursor != null) {
				cursor.moveToFirst();
			} 
			while (cursor.isAfterLast() == false) {
				final int levelCounter = cursor.getInt(cursor.getColumnIndex("counter"));
				final Level level = new Level();
				if (cursor.getInt(cursor.getColumnIndex("local")) == 1) {
					level.setLocal(true);
					//File content in the assets in read
					level.setLevelUrlAsString(cursor.getString(cursor.getColumnIndex("path")));
				} else {
					level.setLocal(false);
					//There is an external link to the level
					level.setLevelUrlAsString(cursor.getString(cursor.getColumnIndex("path")));
				}
				level.setSolved(cursor.getInt(cursor.getColumnIndex("solved")) == 1 ? true : false);
				level.setStandalone(cursor.getInt(cursor.getColumnIndex("standalone")) == 1 ? true : false);

				level.setRating(cursor.getFloat(cursor.getColumnIndex("rating")));
				level.setDifficulty(cursor.getFloat(cursor.getColumnIndex("difficulty")));

				level.setSolution(cursor.getString(cursor.getColumnIndex("solution")));
				level.setLevelNumber(cursor.getInt(cursor.getColumnIndex("counter")));
				level.setLevelResponseRegex(cursor.getString(cursor.getColumnIndex("solutionRegex")));
				level.setLevelServerId(cursor.getInt(cursor.getColumnIndex("levelServerId")));
				level.setGameId(cursor.getInt(cursor.getColumnIndex("gameid")));
				level.setAvailableInVersion(cursor.getString(cursor.getColumnIndex("availableInVersion")));
				final long ts = cursor.getLong(cursor.getColumnIndex("modifiedDate"));
				level.setModifiedDate(ts);
				// A timestamp of 0 means the level has no date, so no date text is set.
				if (ts != 0) {
					try {
						// auxDate is shared with updateLevel and is overwritten on every use.
						auxDate.setTime(ts);
						level.setSolvedDateAsString(Constants.FORMATTER.format(auxDate));
					} catch (final Exception e) {
					}
				}
				level.setId(cursor.getInt(cursor.getColumnIndex(BaseColumns._ID)));
				// Rows already in GameInfo.LEVELS are not added again, so repeated calls do not
				// grow the list. This depends on how Level defines equality.
				if (!GameInfo.LEVELS.contains(level)) {
					GameInfo.LEVELS.add(level);
				}
				// Ends as the counter of the last row read, replacing the currentLevel value read
				// above.
				GameInfo.LATEST_LEVEL = levelCounter;
				cursor.moveToNext();
			}
		} catch (final Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		// Runs even when reading failed, and always stores newLevelsUpdate as 1 and newLevels as
		// 0.
		updateGameInfo();
	}
	
	/**
	 * Get the current level counter from the game table of the existing database
	 * 
	 */
	public int getLevelCounterOldDatabase() {
		Cursor cursor = null;
		int lCounter = 0;
		try {
			openDataBase(false);
			cursor = db.rawQuery("SELECT currentLevel FROM " + "CraniatiGameInfo", null);
			if (cursor != null) {
				cursor.moveToFirst();
			} 
			lCounter = cursor.getInt(cursor.getColumnIndex("currentLevel"));
		} catch (final Exception e) {
			// -1 means the counter could not be read, for example when the table is empty and the
			// cursor has no first row.
			return -1;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
		return lCounter;
	}
	
	
	/**
	 * Copies the levels of the bundled database that are newer than the ones on the phone
	 * @param lastLevelOnPhone
	 */
	public void getNewLevels(final int lastLevelOnPhone) {
		SQLiteDatabase updateDb = null;
		final String myPath = DB_PATH + DB_NAME_UPDATED;
		try {
			openDataBase(true);
			updateDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
			// Rows are picked by _id against the phone's currentLevel, so this relies on level ids
			// and counters running in step. For example, with 20 levels on the phone, the bundled
			// rows with _id 21 and up are copied. A lastLevelOnPhone of -1 selects every bundled
			// row.
			Cursor cursor = updateDb.rawQuery(SQL_SELECT_ALL_FROM + "CraniatiLevel" + " WHERE _id > " + lastLevelOnPhone, null);
			if (cursor != null) {
				cursor.moveToFirst();
			} 
			while (cursor.isAfterLast() == false) {
				final int levelCounter = cursor.getInt(cursor.getColumnIndex("counter"));
				try {
					// Each row gets its own transaction, so a row whose insert throws is skipped
					// and the rows after it are still copied.
					db.beginTransaction();
					final ContentValues newLevel = new ContentValues();
					newLevel.put("local", cursor.getInt(cursor.getColumnIndex("local")));
					newLevel.put("path", cursor.getString(cursor.getColumnIndex("path")));
					newLevel.put("solved", cursor.getInt(cursor.getColumnIndex("solved")));
					newLevel.put("standalone", cursor.getInt(cursor.getColumnIndex("standalone")));
					newLevel.put("difficulty", cursor.getFloat(cursor.getColumnIndex("difficulty")));
					newLevel.put("solution", cursor.getString(cursor.getColumnIndex("solution")));
					newLevel.put("solutionRegex", cursor.getString(cursor.getColumnIndex("solutionRegex")));
					newLevel.put("counter", cursor.getInt(cursor.getColumnIndex("counter")));
					newLevel.put("levelServerId", cursor.getInt(cursor.getColumnIndex("levelServerId")));
					newLevel.put("modifiedDate", cursor.getString(cursor.getColumnIndex("modifiedDate")));
					newLevel.put("gameid", cursor.getInt(cursor.getColumnIndex("gameid")));
					newLevel.put("availableInVersion", cursor.getString(cursor.getColumnIndex("availableInVersion")));
					// levelServerId is the null-column hack that insert uses only when newLevel is
					// empty.
					db.insert("CraniatiLevel", "levelServerId", newLevel);
					db.setTransactionSuccessful();
				} catch (final Exception e) {
				} finally {
					db.endTransaction();
				}
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			db.close();
		} catch (final SQLiteException e) {
		}
		if (updateDb != null) {
			updateDb.close();
		}
	}

	/**
	 * Get information from the user table. Used to restore user information 
	 * 
	 */
	public void getUserInfo() {
		Cursor cursor = null;
		try {
			openDataBase(false);
			// Only the first row is read. An empty table leaves UserInfo unchanged because the
			// exception is swallowed.
			cursor = db.rawQuery(SQL_SELECT_ALL_FROM + "CraniatiUserInfo", null);
			if (cursor != null) {
				cursor.moveToFirst();
			} 
			UserInfo.ID = cursor.getInt(cursor.getColumnIndex(BaseColumns._ID));
			UserInfo.SERVER_USER_ID = cursor.getInt(cursor.getColumnIndex("serverUserId"));
			UserInfo.REGISTER_HOF = cursor.getInt(cursor.getColumnIndex("registerHof")) == 1 ? true: false;
			UserInfo.UPLOAD_INFO = cursor.getInt(cursor.getColumnIndex("uploadInfo")) == 1 ? true : false;
			UserInfo.INFO_UPLOADED = cursor.getInt(cursor.getColumnIndex("infoUploaded")) == 1 ? true : false;
			UserInfo.USE_ANALYTICS = cursor.getInt(cursor.getColumnIndex("allowAnalytics")) == 1 ? true : false;
			UserInfo.AUTOMATIC_LEVEL_CHECK = cursor.getInt(cursor.getColumnIndex("automaticLevelCheck")) == 1 ? true : false;
			UserInfo.EMAIL_VISIBLE = cursor.getInt(cursor.getColumnIndex("showEmail")) == 1 ? true: false;
			UserInfo.EMAIL = cursor.getString(cursor.getColumnIndex("email"));
			UserInfo.ANDROID_ID = cursor.getString(cursor.getColumnIndex("androidId"));
			UserInfo.IMEI = cursor.getString(cursor.getColumnIndex("imei"));
			UserInfo.USER_NAME = cursor.getString(cursor.getColumnIndex("userName"));
			if (cursor != null) {
				cursor.close();
			}
		} catch (final Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * Save a new created level
	 * @param level
	 * 				
	 */
	public void saveNewLevel(final Level level) {
		try {
			openDataBase(true);
			db.beginTransaction();
			final ContentValues newLevel = new ContentValues();
			newLevel.put("local", level.isLocal() ? 1 : 0);
			newLevel.put("path", level.getLevelUrlAsString());
			newLevel.put("solved", level.isSolved() ? 1 : 0);
			newLevel.put("standalone", level.isStandalone() ? 1 : 0);
			newLevel.put("rating", level.getRating());
			newLevel.put("difficulty", level.getDifficulty());
			newLevel.put("solution", level.getSolution());
			newLevel.put("solutionRegex", level.getLevelResponseRegex());
			newLevel.put("counter", level.getLevelNumber());
			newLevel.put("levelServerId", level.getLevelServerId());
			newLevel.put("modifiedDate", level.getModifiedDate());
			newLevel.put("gameid", level.getGameId());
			newLevel.put("availableInVersion", level.getAvailableInVersion());
			// An insert failure is swallowed, so the level stays in memory only.
			level.setId((int) db.insert("CraniatiLevel", "levelServerId", newLevel));
			db.setTransactionSuccessful();
		} catch (final Exception e) {
		} finally {
			db.endTransaction();
			close();
		}
	}

	/**
	 * Save the latest state of the game
	 */
	public void updateGameInfo() {
		Cursor cursor = null;
		try {
			openDataBase(true);
			db.beginTransaction();
			cursor = db.query("CraniatiGameInfo", null, null, null, null, null, null);
			// The cursor is positioned but its values are never read; the update below is keyed by
			// id.
			cursor.moveToPosition(0);
			final ContentValues updateGameInfo = new ContentValues();
			updateGameInfo.put("currentLevel", GameInfo.LATEST_LEVEL);
			updateGameInfo.put("newLevelsUpdate", 1);
			updateGameInfo.put("newLevels", 0);
			// -1 is never stored; it is saved as level 0.
			if (GameInfo.CURRENT_LEVEL_DISPLAYED == -1) {
				GameInfo.CURRENT_LEVEL_DISPLAYED = 0;
			}
			updateGameInfo.put("currentDisplayedLevel", GameInfo.CURRENT_LEVEL_DISPLAYED);
			updateGameInfo.put("gameStarted", GameInfo.STARTED ? 1 : 0);
			updateGameInfo.put("setCompleted", GameInfo.SET_COMPLETED ? 1 : 0);
			updateGameInfo.put("newLevels", 0);
			updateGameInfo.put("modifiedDate", new Date().getTime());
			// Only the row whose _id equals GameInfo.ID is changed, so getGameInfo must have set
			// the id first.
			db.update("CraniatiGameInfo", updateGameInfo, SQL_ID_IS, new String[]{Long.toString(GameInfo.ID)});
			db.setTransactionSuccessful();
		} catch (final Exception e) {
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * Save user's rating and state of the level
	 * @param level
	 * 				Level to be updated
	 */
	public void updateLevel(final Level level) {
		Cursor cursor = null;
		try {
			openDataBase(true);
			db.beginTransaction();
			cursor = db.query("CraniatiLevel", null, null, null, null, null, null);
			cursor.moveToPosition(0);
			final ContentValues updateLevel = new ContentValues();
			updateLevel.put("rating", level.getRating());
			updateLevel.put("solved", level.isSolved() ? 1 : 0);
			final long ts = new Date().getTime();
			updateLevel.put("modifiedDate", ts);
			auxDate.setTime(ts);
			try {
				// The in-memory date goes to GameInfo.SELECTED_LEVEL. If that step throws, for
				// example when no level is selected, the row is still updated.
				GameInfo.SELECTED_LEVEL.setModifiedDate(ts);
				GameInfo.SELECTED_LEVEL.setSolvedDateAsString(Constants.FORMATTER.format(auxDate));
			} catch (final Exception e) {
			}
			// Only rating, solved and modifiedDate change; the row is found by level's id.
			db.update("CraniatiLevel", updateLevel, SQL_ID_IS, new String[]{Long.toString(level.getId())});
			db.setTransactionSuccessful();
		} catch (final Exception e) {
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}

	/**
	 * Used to update the user preferences
	 */
	public void updateUserInfo() {
		Cursor cursor = null;
		try {
			openDataBase(true);
			db.beginTransaction();
			cursor = db.query("CraniatiUserInfo", null, null, null, null, null, null);
			cursor.moveToPosition(0);
			final ContentValues updateUserInfo = new ContentValues();
			updateUserInfo.put("userName", UserInfo.USER_NAME);
			updateUserInfo.put("androidId", UserInfo.ANDROID_ID);
			updateUserInfo.put("imei", UserInfo.IMEI);
			updateUserInfo.put("uploadInfo", UserInfo.UPLOAD_INFO);
			updateUserInfo.put("email", UserInfo.EMAIL);
			updateUserInfo.put("serverUserId", UserInfo.SERVER_USER_ID);
			updateUserInfo.put("automaticLevelCheck", UserInfo.AUTOMATIC_LEVEL_CHECK ? 1 : 0);
			updateUserInfo.put("allowAnalytics", UserInfo.USE_ANALYTICS ? 1 : 0);
			updateUserInfo.put("infoUploaded", UserInfo.INFO_UPLOADED ? 1 : 0);
			updateUserInfo.put("registerHof", UserInfo.REGISTER_HOF ? 1 : 0);
			updateUserInfo.put("showEmail", UserInfo.EMAIL_VISIBLE ? 1 : 0);
			updateUserInfo.put("uploadInfo", UserInfo.UPLOAD_INFO ? true : false);
			// ContentValues keeps only the last value put under a key, so uploadInfo is stored as
			// 1 or 0.
			updateUserInfo.put("uploadInfo", UserInfo.UPLOAD_INFO ? 1 : 0);
			db.update("CraniatiUserInfo", updateUserInfo, SQL_ID_IS, new String[]{Long.toString(UserInfo.ID)});
			db.setTransactionSuccessful();
		} catch (final Exception e) {
		} finally {
			db.endTransaction();
			if (cursor != null) {
				cursor.close();
			}
			close();
		}
	}
}
