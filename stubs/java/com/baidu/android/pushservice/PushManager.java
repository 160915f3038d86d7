// A plain stand-in for the outside push SDK, which cannot be had here. There is no push service:
// it only keeps the api key it was started with, so the app's wiring can be checked.
package com.baidu.android.pushservice;

import android.app.Activity;
import android.content.Context;

public class PushManager {
	/** The api key of the last startWork, null before one. */
	public static String apiKey;

	public static void startWork(Context context, int loginType, String apiKey) {
		PushManager.apiKey = apiKey;
	}

	public static void activityStarted(Activity activity) {
	}
}
