// Stand-in for the Parse SDK's entry point (the Parse push and analytics service is shut down):
// it keeps the application id and client key it is given, in memory.
package com.parse;

import android.content.Context;

public class Parse {
	static String applicationId, clientKey;

	public static void initialize(Context context, String applicationId, String clientKey) {
		Parse.applicationId = applicationId;
		Parse.clientKey = clientKey;
	}
}
