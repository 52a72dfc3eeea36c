/*
 * Keeps the current user's identity, settings and ad counters as mutable static fields, so every
 * class reads and writes one shared copy without passing an instance around. The defaults below
 * stay in force until other code assigns new values, and nothing here loads or saves them.
 */
package com.sollelin.craniati.game;

/**
 * This class holds the current user's information and settings.
 */
public class UserInfo {

	public static long ID = 0;

	public static long MODIFIED_DATE = 0;

	public static long SERVER_USER_ID = 0;

	public static boolean REGISTER_HOF = true;
	
	public static boolean UPLOAD_INFO = true;
	
	public static boolean INFO_UPLOADED = false;

	public static boolean EMAIL_VISIBLE = true;

	public static String EMAIL = "";

	public static String ANDROID_ID = "";

	public static String IMEI = "";

	public static String USER_NAME = "";

	public static boolean USE_ANALYTICS = false;
	
	public static boolean AUTOMATIC_LEVEL_CHECK = false;
	
	public static int AD_MAIN_COUNTER = 0;
	
	public static int AD_REGISTER_COUNTER = 0;
	
	public static int AD_SETTINGS_COUNTER = 0;
	
	public static int AD_GAME_COUNTER = 0;
	
	public static int AD_L40_COUNTER = 0;
}
