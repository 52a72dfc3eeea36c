package com.sollelin.craniati.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.sollelin.craniati.constants.Constants;
import com.sollelin.craniati.game.UserInfo;
import com.sollelin.craniati.main.CraniatiEnigma;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Observer;

import org.hermit.android.net.JsonResponseFetcher;

/**
 * Registers or updates the user, uploads the device details and the game progress. The replies
 * are read as HofRequestSave reads them: an "mdevice" key marks the details uploaded, and every
 * other reply, or "Error|" plus the message, goes to observers.
 */
public class SaveUser extends HofRequestSave {

	private static final String USER_PHONESAVE = "/user/phonesave?create=Create&user.id=";

	private static final String PROGRESS_PHONESAVE = "/progress/phonesave?create=Create&user.id=";

	public SaveUser() {

	}

	public SaveUser(Observer observer) {
		addObserver(observer);
	}

	/**
	 * A user without a server id is registered; one with an id is updated.
	 */
	@Override
	public void exec() {
		String userId = UserInfo.SERVER_USER_ID == 0 ? "" : encodedUserId();
		send(USER_PHONESAVE + userId + "&userName=" + param(UserInfo.USER_NAME) + "&email="
				+ param(UserInfo.EMAIL) + "&showEmail=" + UserInfo.EMAIL_VISIBLE
				+ "&androidId=" + param(UserInfo.ANDROID_ID));
	}

	public void saveUserDetails() {
		Context context = CraniatiEnigma.singleton;
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(),
					0).versionName;
		} catch (Exception e) {
			// Sent without a version.
		}
		TelephonyManager telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		Object[] arguments = { param(UserInfo.ANDROID_ID), param(Build.VERSION.RELEASE),
				param(appVersion), param(Locale.getDefault().toString()), "",
				param(telephony.getNetworkOperatorName()),
				param(network == null ? "" : network.getTypeName()), param(Build.BRAND),
				param(Build.MODEL), param(Build.PRODUCT), encodedUserId(),
				"" + Build.VERSION.SDK_INT };
		send(MessageFormat.format(Constants.PATH_UPDATE_USER_DETAILS, arguments));
	}

	public void saveGameProgress(String levelId) {
		send(PROGRESS_PHONESAVE + encodedUserId() + "&level.id=" + param(levelId));
	}

	private void send(String path) {
		try {
			new JsonResponseFetcher(new URL(Constants.PATH_SERVER + path), this, 5000L).start();
		} catch (MalformedURLException e) {
			onWebError(e.toString());
		}
	}

	private String encodedUserId() {
		return encode("" + UserInfo.SERVER_USER_ID);
	}

	private static String param(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
