/*
 * Settings screen for the widgets: it shows the saved brightness level list and the notify flag,
 * validates and stores edits, and helps obtain the write-settings permission. The Save button runs
 * validatePrefs, then savePrefs, then kills the process; the addRight button opens the system
 * write-settings page for this package on API 23 and up when the right is missing, and otherwise
 * shows an info dialog. The ad banner is loaded only once the Mobile Ads SDK reports that
 * initialization is complete.
 */
package com.pw.megabrightness;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class MainActivity extends AppCompatActivity {
    private Context context;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Runs in the initialization callback, so the banner request is only made after
                // the SDK is ready.
                mAdView = findViewById(R.id.adView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });
        SharedPreferences globalPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        ((TextView) findViewById(R.id.editText1)).setText(globalPrefs.getString("com.pw.megabrightness.levels", getString(R.string.levels_default)));
        ((CheckBox) findViewById(R.id.checkBox1)).setChecked(globalPrefs.getBoolean("com.pw.megabrightness.notify", false));

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (validatePrefs()) {
                    savePrefs();
                    // commit() writes synchronously, so the values are stored before the process
                    // ends on this line.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
        // Kept for the listener below, where this would refer to the anonymous listener rather
        // than the activity.
        context = this;
        findViewById(R.id.addRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the button does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        Intent intent = new Intent(
                                Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + getPackageName()));
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.has_right)
                                .setTitle(R.string.info);
                        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }
        });
    }

    private boolean validatePrefs() {
        String levels = ((TextView) findViewById(R.id.editText1)).getText().toString();
        // Rejects any character other than a digit or comma, so signs, spaces and letters fail
        // here.
        for (int i = 0; i < levels.length(); i++) {
            char ch = levels.charAt(i);
            if (!(Character.isDigit(ch) || ch == ',')) {
                showError(getString(R.string.error_characters));
                return false;
            }
        }
        // Starting at 0 lets the first entry pass the order check; equal neighbours such as 50,50
        // are allowed, but 50,10 fails with error_order.
        int prev = 0;
        for (String s : levels.split(",")) {
            int i = 0;
            try {
                // Empty pieces fail here, e.g. an empty field or 10,,50, as do numbers too large
                // for an int; a trailing comma as in 10,50, passes because split drops trailing
                // empty strings.
                i = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                showError(getString(R.string.wrong_values));
                return false;
            }
            // Each level must be within 1 to 255, so 0 or 300 gives wrong_values.
            if (i < 1 || i > 255) {
                showError(getString(R.string.wrong_values));
                return false;
            } else if (i < prev) {
                showError(getString(R.string.error_order));
                return false;
            } else prev = i;
        }
        return true;
    }

    private void showError(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle("Error");
        dialog.setMessage(message);
        // The listener is empty; pressing the button just closes the dialog.
        dialog.setButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    private void savePrefs() {
        SharedPreferences globalPrefs = PreferenceManager
                .getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = globalPrefs.edit();
        // Saves the raw field text, already checked by validatePrefs, under the keys the widget
        // providers read.
        editor.putString("com.pw.megabrightness.levels", ((TextView) findViewById(R.id.editText1)).getText().toString());
        editor.putBoolean("com.pw.megabrightness.notify", ((CheckBox) findViewById(R.id.checkBox1)).isChecked());
        editor.commit();
    }

}
