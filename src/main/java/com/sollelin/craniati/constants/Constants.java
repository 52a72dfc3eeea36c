/*
 * Holds the app's shared constants as public static final fields: display and log strings,
 * database table and column names, JSON keys, intent action names, server paths, dialog and menu
 * ids, and a few timing and size numbers. Other classes import them statically, as
 * LevelListAdapter does with the level and solved labels, the empty string and INT_MINUS_ONE. The
 * String and primitive fields are constant variables, so Java copies their values into each class
 * that reads them, and every reading class must be rebuilt after one changes. FORMATTER is an
 * object, so it is read at run time instead.
 */
package com.sollelin.craniati.constants;

import java.text.SimpleDateFormat;

/**
 * 
 * Class with static constants
 * 
 */
public class Constants {
	
	/**
	 * Used to clear a row text, so that a recycled list row keeps nothing from its previous item.
	 */
	public static final String STRING_EMPTY_STRING = "";
	/**
	 * For example, "Level: " + 7 gives "Level: 7", which is how LevelListAdapter builds a row
	 * title.
	 */
	public static final String STRING_ADAPTER_LEVEL = "Level: ";
	public static final String STRING_ADAPTER_DIFFICULTY = " Difficulty: ";
	public static final String STRING_ADAPTER_RATING = "Rating: ";
	/**
	 * Paired with STRING_RIGHT_PHARATESIS to wrap a solved date: " (Solved: " + d + ")" yields "
	 * (Solved: d)", with a leading space before the parenthesis.
	 */
	public static final String STRING_ADAPTER_SOLVED = " (Solved: ";
	public static final String STRING_ERROR = "Error: ";
	public static final String STRING_RIGHT_PHARATESIS = ")";
	public static final String STRING_PLEASE_NO_SPOILERS = "Please, no spoilers!";
	public static final String ERROR_STRING_UNABLE_TO_CREATE_DATABASE = "Unable to create database";
	public static final String STRING_ERROR_NOTIFY_OBSERVER = "Error|";
	public static final String ERROR_THREAD_INTERRUPTED = "Thread Interrupted";
	/**
	 * STRING_ERROR_NOTIFY_OBSERVER ends with this same pipe character, so the two must stay the
	 * same character if either changes.
	 */
	public static final String STRING_PIPE_SEPARATOR = "|";
	public static final String STRING_LEVEL_CAP = "Level";
	public static final String STRING_NEW_LINE = "\n";
	public static final String PROCESSING_WEBVIEW_URL_CLICK = "Processing webview url click...";
	public static final String FINISHED_LOADING_URL = "Finished loading URL: ";
	/**
	 * Each of these is a fully qualified exception class name, alone or followed by ": " and a
	 * message, which is the form Throwable.toString produces. Matching against one therefore
	 * depends on the exact message text.
	 */
	public static final String ERROR_JAVA_NET_UNKNOWN_HOST_EXCEPTION_HOST_IS_UNRESOLVED = "java.net.UnknownHostException: Host is unresolved";
	public static final String ERROR_JAVA_NET_SOCKET_TIMEOUT_EXCEPTION_SOCKET_IS_NOT_CONNECTED = "java.net.SocketTimeoutException: Socket is not connected";
	public static final String ERROR_JAVA_NET_SOCKET_TIMEOUT_EXCEPTION2 = "java.net.SocketTimeoutException";
	public static final String ERROR_JSON_EXCEPTION = "JSONException";
	public static final String MAIL_FROM_CRANAITI_USER = "Mail from Craniati user: ";
	/**
	 * The intent action names start with the app package so they stay distinct from other apps'
	 * actions, and sender and receiver must use the identical string.
	 */
	public static final String INTENT_COM_SOLLELIN_CRANIATI_TABS_MY_INTENT_RECEIVER = "com.sollelin.craniati.tabs.MY_INTENT_RECEIVER";
	public static final String INTENT_COM_SOLLELIN_CRANIATI_TABS_SUBMIT_RESPONSE_RECEIVER = "com.sollelin.craniati.tabs.SUBMIT_RESPONSE_RECEIVER";
	public static final String INTENT_COM_SOLLELIN_CRANIATI_MY_UPDATE_RECEIVER = "com.sollelin.craniati.MY_UPDATE_RECEIVER";
	public static final String GA_CATEGORY_CLICKS = "Clicks";
	public static final String GA_EVENT_CLICKED = "clicked";
	public static final String CRANIATI_GMAIL_COM = "contact@mail.example";
	public static final String CRANIATI_THE_NEVERENDING_ANDROID_RIDDLE = "Craniati - The Neverending Android Riddle";
	public static final String HTTP_CRANIATI_FACEBOOK = "http://www.facebook.com/pages/example-page/0000000000";
	public static final String HTTP_CRANIATI_TWITTER = "http://twitter.com/example";
	public static final String HTTP_CRANIATI_GETFORUM_ORG = "http://forum.example";
	public static final String HTTP_WWW_CRANIATI_COM = "http://www.game.example";
	public static final String GA_EVENT_SECTION_AD_MAIN_SCREEN = "AdMainScreen";
	public static final String GA_EVENT_SECTION_AD_REGISTER = "AdRegister";
	public static final String GA_EVENT_SECTION_AD_SETTINGS = "AdSettings";
	public static final String GA_EVENT_SECTION_CHOOSE_LEVEL = "ChooseLevel";
	public static final String GA_EVENT_SECTION_AD_LEVEL_40_RIDDLE = "LevelFortyRiddle";
	public static final String GA_EVENT_SECTION_GAME_VIEW = "GameView";
	public static final String GA_CATEGORY_DIALOG2 = "Dialog";
	public static final String GA_PW_MAIN_MENU_OPTIONS_MENU = "/MainMenuOptionsMenu";
	public static final String GA_PW_MM_PLAY = "/MMPlay";
	public static final String GA_PW_CRANIATI_SETTINGS = "/CraniatiSettings";
	public static final String GA_PW_CRANIATI_REGISTER = "/CraniatiRegister";
	public static final String GA_PW_CRANIATI_LEVEL_40_RIDDLE = "/LevelFortyRiddle";
	public static final String FORMATED_LOG_OUTPUT_CLOSING_STARS = "*****************************************************************";
	public static final String FORMATED_LOG_OUTPUT_UPDATE_RECEIVER_RECEIVE = " UpdateReceiver-Receive";
	public static final String FORMATED_LOG_OUTPUT_TRYING_TO_UPDATE_LEVELS = "trying to update levels...";
	/**
	 * Each lifecycle label starts with a space, so it can follow a class name directly in a log
	 * line.
	 */
	public static final String FORMATED_LOG_OUTPUT_ON_CREATE = " onCreate()";
	public static final String FORMATED_LOG_OUTPUT_ON_RESTORE_INSTANCE_STATE = " onRestoreInstanceState()";
	public static final String FORMATED_LOG_OUTPUT_ON_SAVE_INSTANCE_STATE = " onSaveInstanceState()";
	public static final String FORMATED_LOG_OUTPUT_ON_RESTART = " onRestart()";
	public static final String FORMATED_LOG_OUTPUT_ON_RESUME = " onResume()";
	public static final String FORMATED_LOG_OUTPUT_ON_PAUSE = " onPause()";
	public static final String FORMATED_LOG_OUTPUT_ON_STOP = " onStop()";
	public static final String FORMATED_LOG_OUTPUT_ON_DESTROY = " onDestroy()";
	public static final String FORMATED_LOG_OUTPUT_TRACK_EVENT = "************************ TRACK EVENT ***************************";
	public static final String FORMATED_LOG_OUTPUT_TRACK_PAGE_VIEW = "******************* TRACK PAGE VIEW *****************************";
	public static final String FORMATED_LOG_ON_WEB_ERROR = "onWebError: ";
	public static final String FORMATED_LOG_OUTPUT_ON_WEB_DATA = "onWebData: ";
	public static final String FORMATED_LOG_OUTPUT_ON_WEB_DONE = "onWebDone";
	public static final String FORMATED_LOG_OUTPUT_INVALID_CATEGORY_FOR_POSITION = "Invalid category for position: ";
	public static final String LEVEL_STANDALONE = "standalone";
	public static final String LEVEL_GAME_ID = "gameid";
	/**
	 * Has no trailing slash, while PATH_UPDATE_USER_DETAILS starts with one, so the two join by
	 * plain concatenation.
	 */
	public static final String PATH_SERVER = "http://www.game.example/app-0.1";
	/**
	 * The numbered braces are positional slots 0 through 11, filled by index and not by where they
	 * appear. Slot 10 supplies user.id at the front, slot 11 supplies sdk near the end, and
	 * parameters with nothing after the equals sign are sent empty.
	 */
	public static final String PATH_UPDATE_USER_DETAILS = "/device/phonesave?user.id={10}&androidId={0}&androidVersionRelease={1}&appVersion={2}&create=Create&deviceLocale={3}&ip={4}&networkProvider={5}&networkType={6}&phoneBrand={7}&phoneDevice=&phoneModel={8}&phoneProduct={9}&sdk={11}&locationAltitude=&locationLatitude=&locationLongitude&imei=&httpProxy=&deviceSpeed=&gpsProvider=&androidVersionIncremental=&";
	public static final String AUTHORITY = "com.sollelin.craniati.main.CraniatiEnigma";
	public static final String MODIFIED_DATE = "modifiedDate";
	public static final String GAME_INFO_SET_COMPLETED = "setCompleted";
	public static final String LEVEL_AVAILABLE_IN_VERSION = "availableInVersion";
	public static final String GAME_INFO_NEW_LEVELS = "newLevels";
	public static final String GAME_INFO_NEW_LEVELS_UPDATE = "newLevelsUpdate";
	public static final String LEVEL_NAME = "name";
	public static final String LEVEL_SOLVED = "solved";
	public static final String GAME_INFO_GAME_STARTED = "gameStarted";
	public static final String GAME_INFO_CURRENT_LEVEL = "currentLevel";
	public static final String GAME_INFO_CURRENT_DISPLAYED_LEVEL = "currentDisplayedLevel";
	public static final String USER_ALLOW_ANALYTICS = "allowAnalytics";
	public static final String LEVEL_SERVER_ID = "levelServerId";
	public static final String LEVEL_COUNTER = "counter";
	public static final String INTENT_MESSAGE_NEW_LEVEL_COUNTER = "newLevelCounter";
	public static final String LEVEL_DIFFICULTY = "difficulty";
	public static final String LEVEL_TRIES_IP = "ip";
	public static final String LEVEL_TRIES_TRIED_SOLUTION = "triedSolution";
	public static final String LEVEL_TRIES_NETWORK_TYPE = "networkType";
	public static final String LEVEL_TRIES_LEVEL_ID = "levelId";
	public static final String LEVEL_TRIES_DEVICE_SPEED = "deviceSpeed";
	public static final String LEVEL_TRIES_LATITUDE = "locationLatitude";
	public static final String LEVEL_TRIES_LONGITUDE = "locationLongitude";
	public static final String LEVEL_TRIES_ALTITUDE = "locationAltitude";
	public static final String LEVEL_TRIES_ORIENTATION = "deviceSpeed";
	public static final String LEVEL_RATING = "rating";
	public static final String LEVEL_PATH = "path";
	public static final String LEVEL_SOLUTION = "solution";
	public static final String LEVEL_SOLUTION_REGEX = "solutionRegex";
	public static final String LEVEL_LOCAL = "local";
	/**
	 * "_id" is the key column name that Android's CursorAdapter requires in any cursor it binds.
	 */
	public static final String ID = "_id";
	/**
	 * These three are SQLite column type names, for use in column definitions.
	 */
	public static final String TEXT = "TEXT";
	public static final String INTEGER = "INTEGER";
	public static final String REAL = "REAL";
	public static final String TABLE_DEVICE_INFO = "CraniatiDeviceInfo";
	public static final String DEVICE_INFO_ANDROID_ID = "androidId";
	public static final String DEVICE_INFO_APP_VERSION = "appVersion";
	public static final String DEVICE_INFO_PHONE_PRODUCT = "phoneProduct";
	public static final String DEVICE_INFO_PHONE_MODEL = "phoneModel";
	public static final String DEVICE_INFO_PHONE_BRAND = "phoneBrand";
	public static final String DEVICE_INFO_PHONE_DEVICE = "phoneDevice";
	public static final String DEVICE_INFO_MODIFIED_DATE = "modifiedDate";
	public static final String DEVICE_INFO_ANDROID_VERSION_RELEASE = "androidVersionRelease";
	public static final String DEVICE_INFO_DEVICE_LOCALE = "deviceLocale";
	public static final String DEVICE_INFO_HTTP_PROXY = "httpProxy";
	public static final String DEVICE_INFO_IP = "ip";
	public static final String DEVICE_INFO_NETWORK_PROVIDER = "networkProvider";
	public static final String DEVICE_INFO_GPS_PROVIDER = "gpsProvider";
	public static final String DEVICE_INFO_NETWORK_TYPE = "networkType";
	public static final String DEVICE_INFO_MCC = "mcc";
	public static final String DEVICE_INFO_MNC = "mnc";
	public static final String DEVICE_INFO_ANDROID_VERSION_INCREMENTAL = "androidVersionIncremental";
	public static final String DEVICE_INFO_SDK = "sdk";
	public static final String DEVICE_INFO_TOUCHSCREEN = "touchscreen";
	public static final String DEVICE_INFO_LATITUDE = "locationLatitude";
	public static final String DEVICE_INFO_ALTITUDE = "locationAltitude";
	public static final String DEVICE_INFO_DEVICE_SPEED = "deviceSpeed";
	public static final String DEVICE_INFO_LONGITUDE = "locationLongitude";
	public static final String DEVICE_INFO_ORIENTATION = "orientation";
	public static final String FONTS_PATH_MYRIADWEBBOLD_TTF = "fonts/myriadwebbold.ttf";
	public static final String FONTS_PATH_HELVETICANEUEROMAN_TTF = "fonts/helveticaneueroman.ttf";
	public static final String TABLE_USER_INFO = "CraniatiUserInfo";
	public static final String USER_INFO_USER_NAME = "userName";
	public static final String USER_INFO_EMAIL = "email";
	public static final String USER_INFO_IMEI = "imei";
	public static final String TABLE_LEVEL_TRIES = "CraniatiLevelTries";
	public static final String USER_INFO_ANDROID_ID = "androidId";
	public static final String USER_INFO_SERVER_USER_ID = "serverUserId";
	public static final String TABLE_LEVEL = "CraniatiLevel";
	/**
	 * The android_asset file URL root addresses files packaged in the app's assets folder, so this
	 * prefix points at its levels/local subfolder. The trailing slash lets a file name be appended
	 * directly.
	 */
	public static final String LEVEL_PATH_PREFIX = "file:///android_asset/levels/local/";
	public static final String TABLE_GAME_INFO = "CraniatiGameInfo";
	public static final String GAME_INFO_USER_INFO = "userInfo";
	public static final String JSON_STRING_GAME = "game";
	public static final String JSON_STRING_UPDATE = "update";
	public static final String JSON_STRING_COUNTER = "counter";
	public static final String STRING_DOT_HTML = ".html";
	public static final String STRING_FILE_TRIPLE_BACKSLASH = "file:///";
	public static final String STRING_LEVEL = "level";
	public static final String JSON_ELEMENT_LEVELS = "levels";
	public static final String JSON_STRING_ID = "id";
	public static final String JSON_STRING_DIFFICULTY = "difficulty";
	public static final String JSON_STRING_RATING = "rating";
	public static final String JSON_STRING_PATH = "path";
	public static final String JSON_STRING_SOLUTION = "solution";
	public static final String JSON_STRING_MDEVICE = "mdevice";
	public static final String JSON_STRING_M = "m";
	public static final String JSON_STRING_AIV = "aiv";
	public static final String JSON_STRING_STANDALONE = "standalone";
	public static final String JSON_STRING_E = "e";
	public static final String GOOGLE_ANALYTCS_TOKEN_UA_17953610_2 = "UA-XXXXXXXX-X";
	public static final String DATABASE_GAME_DB = "com.sollelin.craniati.gamedb";
	public static final String USER_AUTOMATIC_LEVEL_CHECK = "automaticLevelCheck";
	public static final String CRYPTO_PASSWORD = "CRYPTO_PASSWORD_PLACEHOLDER";
	public static final int DATABASE_VERSION = 1;
	public static final int INTENT_REGISTER_RESULT = 100;
	public static final int DIALOG_HOW_TO_PLAY = 5;
	public static final int DIALOG_FORUM = 7;
	public static final int DIALOG_EXIT = 9;
	public static final int DIALOG_UPDATE_LEVEL_PROGRESS = 10;
	/**
	 * The menu ids 0 through 6 each appear once, one per entry, so a handler can tell the items
	 * apart by id alone.
	 */
	public static final int MENU_ABOUT = 4;
	public static final int MENU_HELP = 3;
	public static final int MENU_EXIT = 5;
	public static final int MENU_HIDDEN = 6;
	public static final int MENU_HOF = 2;

	public static final String STRING_LOADING = "Loading...";
	public static final int MENU_PLAY = 0;
	public static final int MENU_TOOLBOX = 1;
	public static final String OK = "Ok";
	public static final String CANCEL = "Cancel";
	/**
	 * Milliseconds, so a value of 500 is half a second.
	 */
	public static final int TOAST_DURATION_MS = 500;

	/**
	 * LevelListAdapter treats a Level whose id equals this value as the clue entry and not as a
	 * real level, so no real level can use id -1 and still be listed normally.
	 */
	public static final int INT_MINUS_ONE = -1;
	public static final String INTENT_RESPONSE_SOLUTION = "SOLUTION";
	public static final String INTENT_RESPONSE_UPDATED_LEVELS = "UPDATED_LEVELS";
	public static final String INTENT_RESPONSE_ERROR = "ERROR";
	public static final String INTENT_RESPONSE_REGISTERED = "REGISTERED";
	public static final String INTENT_RESPONSE_WEBFETCHER_SUCCESS = "WEBFETCHER_SUCCESS";
	public static final String INTENT_RESPONSE_WEBFETCHER_TIMEOUT = "WEBFETCHER_TIMEOUT";
	public static final String INTENT_RESPONSE_UPDATE_AVAILABLE = "UPDATE_AVAILABLE";
	public static final String ERROR_JAVA_NET_SOCKET_EXCEPTION_NETWORK_UNREACHABLE = "java.net.SocketException: Network unreachable";
	public static final String STRING_SPACE = " ";
	/**
	 * Milliseconds, so 40 gives a very short vibration pulse.
	 */
	public static final int MENU_VIBRATE_MS = 40;
	public static final String CANNOT_DECODE = "Cannot decode!";
	/**
	 * One shared formatter with the pattern yyyy-MM-dd: a four-digit year and a two-digit month
	 * and day, joined by hyphens. It takes the device's default locale and time zone when the
	 * class loads.
	 */
	public static final SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd");
	public static final String USER_INFO_REGISTER_HOF = "registerHof";
	public static final String USER_INFO_SHOW_EMAIL = "showEmail";
	public static final String USER_INFO_UPLOAD_INFO = "uploadInfo";
	public static final String USER_INFO_UPLOADED = "infoUploaded";
	/**
	 * Both are absolute directory paths ending in a slash, so a file name can be appended
	 * directly. The first lies in the app's private internal files directory and the second on
	 * external storage.
	 */
	public static final String PATH_DOWNLOADED_LEVELS = "/data/data/com.sollelin.craniati/files/levels/";
	public static final String PATH_DOWNLOADED_LEVELS_SD = "/sdcard/sollelin/craniati/files/levels/";
	/**
	 * 8 * 1024 = 8192, a byte count for I/O buffers.
	 */
	public static final int BUFFER = 8 * 1024;
	/**
	 * A constant false flag, so any branch guarded by it never runs in this build.
	 */
	public static final boolean DEBUG = false;
	public static final String ADMOB_TEST_DEVICE_ID = "ADMOB_TEST_DEVICE_ID_PLACEHOLDER";
	public static final int DIALOG_HINTS = 8;
	public static final int DIALOG_TOOLBOX_HELP = 6;
	public static final int DIALOG_ABOUT_THE_AUTHOR = 2;
	public static final int DIALOG_ABOUT_THE_GAME_SITE = 3;
	public static final int DIALOG_ABOUT_SEND_EMAIL = 4;
	public static final int DIALOG_ABOUT_THE_GAME = 1;
	/**
	 * The dialog ids here are all distinct: 0 to 10 for general dialogs, then 14, 33 and 404 to
	 * 406. A new dialog id must differ from every one of them to stay distinguishable.
	 */
	public static final int DIALOG_CHOOSE_LEVEL = 0;
	public static final int DIALOG_ABOUT_SHARE = 14;
	public static final int DIALOG_LEVEL_33 = 33;
	public static final int DIALOG_LEVEL_40_STEP_4 = 404;
	public static final int DIALOG_LEVEL_40_STEP_5 = 405;
	public static final int DIALOG_LEVEL_40_STEP_6 = 406;
	
}
