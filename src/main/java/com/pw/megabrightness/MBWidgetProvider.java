/*
 * Home-screen widget whose minus and plus buttons step the system screen brightness through the
 * user's saved list of levels. onUpdate binds both buttons to broadcasts back to this provider,
 * onReceive routes the two actions to setLevel, and setLevel picks the next level, writes it and
 * starts DummyBrightnessActivity with it. The static toast is shared between calls so each new
 * message replaces the previous one.
 */
package com.pw.megabrightness;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.RemoteViews;
import android.widget.Toast;

public class MBWidgetProvider extends AppWidgetProvider {
	private static Toast toast = null;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
				R.layout.widget_layout);
		ComponentName watchWidget = new ComponentName(context,
				MBWidgetProvider.class);
		remoteViews.setOnClickPendingIntent(R.id.btnMinus,
				buildMinusButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.btnPlus,
				buildPlusButtonPendingIntent(context));
		// Updates every instance of this provider through its ComponentName, not just the ids
		// passed in.
		appWidgetManager.updateAppWidget(watchWidget, remoteViews);
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public PendingIntent buildMinusButtonPendingIntent(Context context) {

		Intent intent = new Intent(context, getClass());
		intent.setAction(WidgetUtils.WIDGET_MINUS_ACTION);
		// Request code 0 is shared with the plus intent; the different actions keep the two
		// PendingIntents distinct.
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public PendingIntent buildPlusButtonPendingIntent(Context context) {

		Intent intent = new Intent(context, getClass());
		intent.setAction(WidgetUtils.WIDGET_PLUS_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/**
	 * Receives and processes a button pressed intent
	 * 
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

		if (WidgetUtils.WIDGET_MINUS_ACTION.equals(intent.getAction())) {
			setLevel(false, context);
		} else if (WidgetUtils.WIDGET_PLUS_ACTION.equals(intent.getAction())) {
			setLevel(true, context);
		}
	}

	private static void setLevel(boolean up, Context context) {
		ContentResolver cResolver = context.getContentResolver();
		// Stays 0 if the setting cannot be read, so plus then picks the first entry and minus ends
		// at the clamp to 1.
		int currentLevel = 0;
		try {
			currentLevel = Settings.System.getInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
		}
		SharedPreferences globalPrefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		String levels_string = globalPrefs.getString(
				"com.pw.megabrightness.levels",
				context.getString(R.string.levels_default));
		boolean notify = globalPrefs.getBoolean("com.pw.megabrightness.notify",
				false);
		int to = currentLevel;
		// Plus takes the first entry above the current level; minus overwrites with each entry
		// below it, giving the largest lower one for an ascending list. With levels 10,50,120,255
		// and current 60, plus gives 120 and minus gives 50; at 255, plus leaves the level
		// unchanged.
		for (String s : levels_string.split(",")) {
			int i = Integer.parseInt(s);
			if (up) {
				if (i > currentLevel) {
					to = i;
					break;
				}
			} else {
				if (i < currentLevel)
					to = i;
			}
		}
		int level = Math.max(1, to);
		try {
			// Brightness mode is set to manual first so the written value applies instead of
			// automatic brightness.
			Settings.System.putInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			Settings.System.putInt(cResolver,
					Settings.System.SCREEN_BRIGHTNESS, level);
			Intent dummy = new Intent(context, DummyBrightnessActivity.class);
			dummy.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dummy.putExtra("brightness", level);
			context.startActivity(dummy);
			if (notify) {
				if (toast != null)
					toast.cancel();
				toast = Toast.makeText(
						context.getApplicationContext(),
						"Brightness set to " + Integer.toString(level) + ".",
						Toast.LENGTH_SHORT);
				toast.show();
			}
		} catch (SecurityException e) {
			if (toast != null)
				toast.cancel();
			toast = Toast
					.makeText(context.getApplicationContext(),
							"WRITE permission not granted. Go to settings and fix it!",
							Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
