// Stand-in for Flurry analytics (an outside service): a session start is kept in memory and sent nowhere.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	static String apiKey;

	/**
	 * Starts no session, unlike Flurry.
	 */
	public static void onStartSession(Context context, String apiKey) {
		FlurryAgent.apiKey = apiKey;
	}
}
