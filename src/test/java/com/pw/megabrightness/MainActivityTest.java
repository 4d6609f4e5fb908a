/*
 * Robolectric tests that open MainActivity through the app's launcher intent and check its
 * settings screen. They cover the default field values, saving brightness levels and the notify
 * flag, the error dialog for each kind of bad input, and the button that checks or requests the
 * right to write system settings. Every test shares the default preferences, and save() fills both
 * inputs and clicks save, so a test must start the activity before calling it.
 */
package com.pw.megabrightness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty;
     * saveRejectsWrongLevels relies on that when it asserts that no levels key exists.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Using the launcher intent also proves that MainActivity is the launch entry, and setup()
     * runs the lifecycle through resume so every view can be found.
     */
    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
    }

    /**
     * The main looper is never idled here, so callers assume the save click does its work, or
     * shows its dialog, before performClick returns.
     */
    private void save(MainActivity activity, String levels, boolean notify) {
        ((EditText) activity.findViewById(R.id.editText1)).setText(levels);
        ((CheckBox) activity.findViewById(R.id.checkBox1)).setChecked(notify);
        activity.findViewById(R.id.btnSave).performClick();
    }

    @Test
    public void launcherStartsMainActivity() {
        MainActivity activity = start();
        assertEquals(app.getString(R.string.levels_default),
                ((EditText) activity.findViewById(R.id.editText1)).getText().toString());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox1)).isChecked());
        // AdView.loadAd sets a plain background color, so this assertion holds only if the
        // activity loaded the banner.
        assertTrue(activity.findViewById(R.id.adView).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void saveStoresValidLevelsAndEndsProcess() {
        save(start(), "5,5,200", true);
        assertEquals("5,5,200", prefs.getString("com.pw.megabrightness.levels", null));
        assertTrue(prefs.getBoolean("com.pw.megabrightness.notify", false));
        // ShadowProcess only records the kill, so the test keeps running and can start the
        // activity a second time.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The second start must read the stored values back into both views.
        MainActivity again = start();
        assertEquals("5,5,200", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void saveRejectsWrongLevels() {
        // Each row pairs an input with the name of the string resource expected as the dialog
        // message: "5, 6" fails on characters because of the space, "10,,20" has an empty entry, 0
        // and 300 are rejected where 5 and 200 pass, and "50,10" descends.
        String[][] cases = {{"5a", "error_characters"}, {"5, 6", "error_characters"},
                {"", "wrong_values"}, {"10,,20", "wrong_values"}, {"0", "wrong_values"},
                {"300", "wrong_values"}, {"50,10", "error_order"}};
        MainActivity activity = start();
        for (String[] c : cases) {
            save(activity, c[0], true);
            // The name is resolved at runtime, so the table can hold plain strings.
            int message = app.getResources().getIdentifier(c[1], "string", app.getPackageName());
            // The input is the assertion message, so a failure shows which case broke.
            assertEquals(c[0], app.getString(message),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            assertFalse(prefs.contains("com.pw.megabrightness.levels"));
        }
    }

    @Test
    public void addRightSaysWriteAccessIsGrantedOrAsksForIt() {
        MainActivity activity = start();
        // By default the write-settings app op is allowed, so the click only shows the has_right
        // dialog.
        activity.findViewById(R.id.addRight).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.has_right), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dismiss triggered by the button is posted, so the looper must run before isShowing
        // can turn false.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // MODE_ERRORED for this uid and package makes the activity see the right as missing.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        activity.findViewById(R.id.addRight).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, intent.getAction());
        // The settings screen is aimed at this app through a package: URI.
        assertEquals("package:com.pw.megabrightness", intent.getDataString());
    }
}
