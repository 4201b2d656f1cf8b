// Stands in for TalkingData's analytics agent (com.tendcloud.tenddata.TCAgent): sends nothing
// anywhere; onEvent only logs the event name while LOG_ON is set.
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static boolean LOG_ON = false;

	public static void init(Context context) {
	}

	public static void setReportUncaughtExceptions(boolean report) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onEvent(Context context, String eventId) {
		if (LOG_ON) {
			Log.i("TCAgent", "event " + eventId);
		}
	}
}
