/*
 * Sends Parse push broadcasts to the app and reads the notification posted with id 100. It then
 * builds Principal from that notification's intent to see the alert with title, subtitle and a
 * linked url. Remembered credentials are stored first, yet the alert holds the screen: the splash
 * stays hidden and nothing starts in the next four seconds. A payload missing one of its keys
 * posts nothing.
 */
package com.belrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push reaches the user as a notification that opens its alert. */
public class NotificacionTest extends Escenario {
	final Application app = RuntimeEnvironment.getApplication();

	void recibe(String datos) {
		// Parse's receive action, aimed at this package, carrying channel C301 and the JSON
		// payload as the com.parse.Data extra.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Channel", "C301").putExtra("com.parse.Data", datos));
		espera();
	}

	@Test
	public void unPushPublicaUnaNotificacionQueAbreSuAlerta() {
		app.getSharedPreferences(Principal.NOMBRE_PREF, Context.MODE_PRIVATE).edit()
				.putString("memouser", "ana@ejemplo.es").putString("memopassword", "clave1").putString("selectedCountry", "ESP").commit();
		recibe("{\"url\": \"http://colegio.example/excursion\", \"titulo\": \"Excursión\", \"subtitulo\": \"Mañana salimos\"}");
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(100);
		assertEquals("Excursión", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Mañana salimos", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// getSavedIntent recovers the Intent inside the notification's PendingIntent, and
		// Principal is built from it.
		Principal p = Robolectric.buildActivity(Principal.class, shadowOf(n.contentIntent).getSavedIntent()).setup().get();
		assertEquals("Excursión: Mañana salimos http://colegio.example/excursion", alerta());
		TextView mensaje = (TextView) p.alertaNotificacion.findViewById(R.id.mensajeAlerta);
		// The url becomes a link span in the message text, not just plain text.
		assertEquals("http://colegio.example/excursion", mensaje.getUrls()[0].getURL());
		assertEquals(View.GONE, p.findViewById(R.id.splashImage).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void unPushSinAlgunaDeSusClavesNoPublicaNada() {
		// The payload lacks "subtitulo", so no notification is posted.
		recibe("{\"url\": \"http://colegio.example/excursion\", \"titulo\": \"Excursión\"}");
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}
}
