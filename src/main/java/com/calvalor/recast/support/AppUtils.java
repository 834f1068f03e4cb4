package com.calvalor.recast.support;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.calvalor.recast.R;
import com.calvalor.recast.RecastApp;
import com.calvalor.recast.data.AppInfo;
import com.calvalor.recast.data.Const;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

public final class AppUtils {
	private static final int KEY_LENGTH = 40;
	private static final String CHANNEL_ID = "recast";

	/** Salt of the licence request and of the encrypted preferences. */
	public static final byte[] key = { 52, -17, 93, 6, -88, 120, -3, 71, 14, -102, 39, 85, -60, 111, 27, -9, 64, -45, 90, 3 };
	public static final byte[] label = { 70, 117, 108, 108 };
	/** The key the licensed app stored; all zero until a licence answer stored one. */
	public static byte[] cachedKey = new byte[KEY_LENGTH];

	private static boolean keyDerived = false;
	private static int actionBarHeight = 0;

	public static void deriveKey(Context context) {
		if (!keyDerived) {
			byte[] stored = Prefs.getStoredBytes(context);
			if (stored != null)
				System.arraycopy(stored, 0, cachedKey, 0, Math.min(stored.length, KEY_LENGTH));
			keyDerived = true;
		}
	}

	public static byte[] getCachedKey() {
		return cachedKey;
	}

	/** Makes the next deriveKey read the stored key again. */
	public static void initialize() {
		keyDerived = false;
	}

	public static void prepareWidgetUpdate() {
		initialize();
	}

	/** A widget was added: the update service runs again. */
	public static void resetHibernation(Activity activity) {
		((RecastApp) activity.getApplicationContext()).startUpdateService();
	}

	/** The version expired on Const.EXPIRED_DATE. */
	public static boolean isDisabled() {
		return Calendar.getInstance().after(Const.EXPIRED_DATE);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isGoogleTv(Context context) {
		return context.getPackageManager().hasSystemFeature("com.google.android.tv");
	}

	public static boolean isSmallScreen(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size <= Configuration.SCREENLAYOUT_SIZE_NORMAL;
	}

	public static boolean isAppInForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName()))
					return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static Integer celsiusToFahrenheit(Integer celsius) {
		return celsius == null ? null : Integer.valueOf(Math.round(celsius.intValue() * 9 / 5f + 32));
	}

	public static Integer fahrenheitToCelsius(Integer fahrenheit) {
		return fahrenheit == null ? null : Integer.valueOf(Math.round((fahrenheit.intValue() - 32) * 5 / 9f));
	}

	public static String capitalize(String text) {
		if (text == null || text.length() == 0)
			return text;
		return Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	public static Bitmap renderDrawable(Context context, int resId, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Drawable drawable = context.getResources().getDrawable(resId);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void measureActionBarHeight(FragmentActivity activity) {
		TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		actionBarHeight = attrs.getDimensionPixelSize(0, 0);
		attrs.recycle();
	}

	public static int getActionBarHeight(FragmentActivity activity) {
		if (actionBarHeight == 0)
			measureActionBarHeight(activity);
		return actionBarHeight;
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The support page, with the app and device details as its query. */
	public static String buildRequestQuery(Context context) {
		String version = "";
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		try {
			return AppInfo.getSupportUrl() + "?app=" + URLEncoder.encode(context.getPackageName(), "UTF-8")
					+ "&ver=" + URLEncoder.encode(String.valueOf(version), "UTF-8")
					+ "&sdk=" + Build.VERSION.SDK_INT
					+ "&model=" + URLEncoder.encode(String.valueOf(Build.MODEL), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return AppInfo.getSupportUrl();
		}
	}

	public static Boolean urlExists(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			int code = connection.getResponseCode();
			connection.disconnect();
			return Boolean.valueOf(code == HttpURLConnection.HTTP_OK);
		} catch (Exception e) {
			return Boolean.FALSE;
		}
	}

	public static void deleteDirectory(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory())
					deleteDirectory(file);
				else
					file.delete();
			}
		}
		directory.delete();
	}

	public static void setFullPermissions(File file) {
		file.setReadable(true, false);
		file.setWritable(true, false);
		file.setExecutable(true, false);
	}

	public static void showNotification(Context context, String message, PendingIntent intent) {
		notify(context, context.getString(R.string.app_name), message, intent);
	}

	public static void showNotificationCompat(Activity activity, String title, String message, Intent intent) {
		notify(activity, title, message, PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
	}

	private static void notify(Context context, String title, String message, PendingIntent intent) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(R.drawable.ic_action_recast).setContentTitle(title).setContentText(message)
				.setContentIntent(intent).setAutoCancel(true);
		manager.notify(title.hashCode(), builder.build());
	}
}
