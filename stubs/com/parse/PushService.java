// Stand-in for Parse push (service shut down): it keeps the default callback activity and the
// subscribed channels in memory; no push arrives through it.
package com.parse;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class PushService {
	static Class<? extends Activity> porDefecto;
	private static final Map<String, Class<? extends Activity>> canales = new HashMap<String, Class<? extends Activity>>();

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		porDefecto = cls;
	}

	public static void subscribe(Context context, String channel, Class<? extends Activity> cls) {
		canales.put(channel, cls);
	}

	public static Set<String> getSubscriptions(Context context) {
		return canales.keySet();
	}
}
