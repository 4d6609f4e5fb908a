/*
 * Writes the int extra "brightness" into the system SCREEN_BRIGHTNESS setting when created, then
 * finishes itself once a handler message sent with a 500 ms delay arrives; both widget providers'
 * setLevel start it with the level they just wrote.
 */
package com.pw.megabrightness;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

public class DummyBrightnessActivity extends Activity {
	private Handler handler;
	private static final int DELAYED_MESSAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DELAYED_MESSAGE) {
					finish();
				}
				super.handleMessage(msg);
			}
		};
		int brightness = this.getIntent().getExtras().getInt("brightness");
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		// close this activity shortly after the brightness has been applied
		Message msgObj = handler.obtainMessage(DELAYED_MESSAGE);
		handler.sendMessageDelayed(msgObj, 500);
	}

}
