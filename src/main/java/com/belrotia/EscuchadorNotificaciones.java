/*
 * Turns an incoming push broadcast into a status-bar notification. It reads a JSON payload from
 * the "com.parse.Data" extra, takes url, titulo and subtitulo, and posts a notification whose tap
 * opens Principal with those three values as extras.
 */
package com.belrotia;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public class EscuchadorNotificaciones extends BroadcastReceiver {

	private static final String TAG = "RICH_NOTIFICATION";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {

			// A missing extra key or any of the three JSON fields being absent raises
			// JSONException, which is swallowed, so no notification is posted.
			JSONObject json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
			
			String url,titulo,subtitulo;
			url = json.getString("url");
			titulo = json.getString("titulo");
			subtitulo = json.getString("subtitulo");
			
			Intent i = new Intent(context, Principal.class);
			i.putExtra("url", url);
			i.putExtra("titlenotif", titulo);
			i.putExtra("subtitlenotif", subtitulo);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, Intent.FLAG_ACTIVITY_NEW_TASK);

	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(titulo)
					.setContentText(subtitulo);
	        
	        mBuilder.setContentIntent(contentIntent);
	        // The notification is removed once the user taps it.
	        mBuilder.setAutoCancel(true);
	        
	        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // mId allows you to update the notification later on.
	        mNotificationManager.notify(100, mBuilder.build());
	        
		} catch (JSONException e) {}

	}

}
