// Stand-in for Parse analytics (service shut down): it keeps the intents that opened the app, in memory.
package com.parse;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ParseAnalytics {
	static final List<Intent> aperturas = new ArrayList<Intent>();

	public static void trackAppOpened(Intent intent) {
		aperturas.add(intent);
	}
}
