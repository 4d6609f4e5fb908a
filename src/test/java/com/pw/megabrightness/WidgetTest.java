/*
 * Robolectric tests for the two widget providers, each of which has its own layout. They check
 * that an update binds the minus and plus buttons to broadcasts aimed back at the same provider.
 * They also check that those broadcasts step the system screen brightness through the saved
 * levels, that a toast appears only when notify is on, and that DummyBrightnessActivity applies a
 * level and then finishes. pressAt and saveLevels set the system setting and the default
 * preferences that the providers read.
 */
package com.pw.megabrightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Every test loops over both providers, so the two must behave the same.
	 */
	private static final Class<?>[] PROVIDERS = {MBWidgetProvider.class, MBWidgetProviderV.class};
	private final Application app = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = app.getContentResolver();

	/**
	 * pressAt seeds the current brightness, sends the action as an explicit broadcast, idles the
	 * main looper so onReceive runs, and returns the brightness that is left afterwards.
	 */
	private int pressAt(Class<?> provider, String action, int brightness) throws Exception {
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		app.sendBroadcast(new Intent(app, provider).setAction(action));
		shadowOf(Looper.getMainLooper()).idle();
		return Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS);
	}

	private void saveLevels(boolean notify) {
		// commit() writes synchronously, so the levels exist before any broadcast reads them.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("com.pw.megabrightness.levels", "10,50,255")
				.putBoolean("com.pw.megabrightness.notify", notify).commit();
	}

	@Test
	public void updateBindsButtonsToOwnProvider() throws Exception {
		int[] layouts = {R.layout.widget_layout, R.layout.widget_layout_v};
		for (int p = 0; p < PROVIDERS.length; p++) {
			// A one-element array lets the anonymous manager hand the captured views back to the
			// loop.
			RemoteViews[] views = new RemoteViews[1];
			AppWidgetManager manager = new AppWidgetManager(app, null) {
				@Override
				public void updateAppWidget(ComponentName provider, RemoteViews remoteViews) {
					views[0] = remoteViews;
				}
			};
			// Only APPWIDGET_SERVICE is redirected to the capturing manager, and every other
			// service passes through to the application.
			Context context = new ContextWrapper(app) {
				@Override
				public Object getSystemService(String name) {
					return APPWIDGET_SERVICE.equals(name) ? manager : super.getSystemService(name);
				}
			};
			((AppWidgetProvider) PROVIDERS[p].newInstance()).onReceive(context,
					new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
							.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {1}));
			assertEquals(layouts[p], views[0].getLayoutId());
			// apply inflates the RemoteViews into real views, so clicks fire their pending intents
			// as broadcasts.
			View view = views[0].apply(app, new FrameLayout(app));
			int[] buttons = {R.id.btnMinus, R.id.btnPlus};
			String[] actions = {WidgetUtils.WIDGET_MINUS_ACTION, WidgetUtils.WIDGET_PLUS_ACTION};
			for (int b = 0; b < buttons.length; b++) {
				view.findViewById(buttons[b]).performClick();
				Intent sent = shadowOf(app).getBroadcastIntents().get(0);
				// Clearing the list means index 0 on the next button is that button's own
				// broadcast.
				shadowOf(app).clearBroadcastIntents();
				assertEquals(actions[b], sent.getAction());
				// The target must be the provider that built the views, not the other one.
				assertEquals(PROVIDERS[p].getName(), sent.getComponent().getClassName());
			}
		}
	}

	@Test
	public void buttonsStepThroughSavedLevels() throws Exception {
		saveLevels(false);
		for (Class<?> provider : PROVIDERS) {
			// With levels 10,50,255, plus from 50 moves to 255, and minus from 50 gives 10. At
			// either end the level stays put: 255 and 10.
			assertEquals(255, pressAt(provider, WidgetUtils.WIDGET_PLUS_ACTION, 50));
			assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
					Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
			// Each press also starts DummyBrightnessActivity carrying the new level as the
			// brightness extra.
			Intent dummy = shadowOf(app).getNextStartedActivity();
			assertEquals(DummyBrightnessActivity.class.getName(), dummy.getComponent().getClassName());
			assertEquals(255, dummy.getIntExtra("brightness", 0));
			assertEquals(10, pressAt(provider, WidgetUtils.WIDGET_MINUS_ACTION, 50));
			assertEquals(255, pressAt(provider, WidgetUtils.WIDGET_PLUS_ACTION, 255));
			assertEquals(10, pressAt(provider, WidgetUtils.WIDGET_MINUS_ACTION, 10));
		}
		// Notify was saved as false, so no press may show a toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void toastShowsLevelWritten() throws Exception {
		saveLevels(true);
		for (Class<?> provider : PROVIDERS) {
			// From 0, which is below the lowest saved level of 10, minus writes 1, and the toast
			// reports that value.
			assertEquals(1, pressAt(provider, WidgetUtils.WIDGET_MINUS_ACTION, 0));
			assertEquals("Brightness set to 1.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void dummyActivityWritesLevelThenCloses() throws Exception {
		saveLevels(false);
		pressAt(MBWidgetProvider.class, WidgetUtils.WIDGET_PLUS_ACTION, 50);
		Intent dummy = shadowOf(app).getNextStartedActivity();
		// Resetting to 50 after the broadcast wrote 255 means the 255 read below can only come
		// from the activity itself.
		Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 50);
		DummyBrightnessActivity activity = Robolectric.buildActivity(DummyBrightnessActivity.class, dummy)
				.setup().get();
		assertEquals(255, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
		assertFalse(activity.isFinishing());
		// The activity stays open at first and is finishing only after 500 ms of main-looper time
		// has passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(activity.isFinishing());
	}
}
