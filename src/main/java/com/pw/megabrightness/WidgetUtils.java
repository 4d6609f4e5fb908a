/*
 * Broadcast actions shared by both widget providers' buttons: set on their PendingIntents and
 * matched in onReceive.
 */
package com.pw.megabrightness;

public class WidgetUtils {
	static final String WIDGET_MINUS_ACTION = "com.pw.megabrightness.WIDGET_MINUS_ACTION";
	static final String WIDGET_PLUS_ACTION = "com.pw.megabrightness.WIDGET_PLUS_ACTION";
}
