/*
 * Drives the child detail, settings and logout screens end to end. Helpers open DetalleHijo for a
 * child id, choose a photo source from its dialog, write a red JPEG where the camera or gallery
 * result points, and return each screen's result to its parent by hand. The tests check several
 * things: the nickname preference as Agenda and MisHijos show it, the square photo saved under
 * Pictures/belrotia, the notification choice reaching the Parse installation, the password change
 * as the server's log records it, and logout finishing each screen back to the sign-in.
 */
package com.belrotia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.parse.ParseInstallation;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/** A child's nickname and photo, the settings, and logging out. */
public class FichaTest extends Escenario {

	/** Hands the screen's result back to the screen that started it. */
	static void devuelve(Activity padre, Activity hija) {
		// Results are not passed on automatically between activities built separately, so this
		// gives the parent the child's result code and intent. The child's own starting intent
		// lets ShadowActivity find the request code the parent started it with. espera then runs
		// whatever the parent posted in response.
		shadowOf(padre).receiveResult(hija.getIntent(), shadowOf(hija).getResultCode(), shadowOf(hija).getResultIntent());
		espera();
	}

	/** The bitmap that an image view inside the screen or row shows. */
	static Bitmap foto(View v, int id) {
		// Casts straight to BitmapDrawable, so it is only usable once the view holds a bitmap.
		return ((BitmapDrawable) ((ImageView) v.findViewById(id)).getDrawable()).getBitmap();
	}

	static File guardada(String id) {
		// The place the photo is expected to be saved, on public external storage: id "11" gives
		// Pictures/belrotia/11.jpg.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "belrotia/" + id + ".jpg");
	}

	static void escribeImagen(File fichero, int ancho, int alto) throws Exception {
		// Only the size matters to the assertions, so the image is a solid red bitmap written as a
		// JPEG at quality 90.
		Bitmap b = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(fichero)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	static DetalleHijo detalle(String idHijo) {
		// Opens the screen directly for any child id, skipping sign-in and the lists. The name
		// extra stays the same whatever the id.
		return Robolectric.buildActivity(DetalleHijo.class, new Intent().putExtra("idHijo", idHijo).putExtra("nombreHijo", "Lucía García Pérez")).setup().get();
	}

	static DetalleHijo editaHijo(Agenda a) {
		// The Agenda header's detalleHijo view starts DetalleHijo. siguiente builds it from that
		// exact intent, so its result can later go back to this Agenda.
		a.findViewById(R.id.detalleHijo).performClick();
		return siguiente(a, DetalleHijo.class);
	}

	/** Clicks a button of the photo source dialog and gives back the intent it started. */
	static Intent eligeFuente(DetalleHijo d, int boton) {
		// The screen keeps the source dialog in its galeria field. The tests press its positive
		// button for the camera and its neutral button for the gallery, as their asserted intent
		// actions show.
		d.findViewById(R.id.botonAnadir).performClick();
		d.galeria.getButton(boton).performClick();
		espera();
		return shadowOf(d).getNextStartedActivity();
	}

	@Test
	public void elApodoGuardadoSeVeEnLaAgendaYEnMisHijos() {
		MisHijos m = misHijos();
		pulsaFila(m, 0);
		Agenda a = siguiente(m, Agenda.class);
		DetalleHijo d = editaHijo(a);
		escribe(d, R.id.alias, "Lu");
		d.findViewById(R.id.botonCancelar).performClick();
		// Cancel finishes without saving, so alias11 is still missing and reads back as the ""
		// default.
		assertTrue(d.isFinishing());
		assertEquals("", d.getSharedPreferences(DetalleHijo.NOMBRE_PREF, 0).getString("alias11", ""));

		d = editaHijo(a);
		escribe(d, R.id.alias, "Lu");
		// Enviar stores the alias and finishes with result code 20. devuelve then passes that to
		// Agenda, which shows the nickname in its header.
		d.findViewById(R.id.botonEnviar).performClick();
		assertEquals(20, shadowOf(d).getResultCode());
		devuelve(a, d);
		assertEquals("Lu", texto(a.findViewById(android.R.id.content), R.id.nombreHijoAgenda));
		// A new MisHijos, reached by signing in again, reads the same preference, so row 0 shows
		// "Lu" instead of the full name.
		assertEquals("Lu", texto(fila(misHijos(), 0), R.id.nombreHijoAgenda));
	}

	@Test
	public void laFotoDeLaCamaraSeRecortaCuadradaYSeVeEnAgendaYMisHijos() throws Exception {
		DetalleHijo d = detalle("11");
		// The capture intent carries an EXTRA_OUTPUT file URI. Writing a 400x300 image at its path
		// does the camera app's part.
		Intent camara = eligeFuente(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camara.getAction());
		escribeImagen(new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
		shadowOf(d).receiveResult(camara, Activity.RESULT_OK, null);
		// The 4:3 capture comes back as a square, 75 pixels wide and 75 high.
		assertEquals(75, foto(d.getWindow().getDecorView(), R.id.fotoHijoCaptura).getWidth());
		assertEquals(75, foto(d.getWindow().getDecorView(), R.id.fotoHijoCaptura).getHeight());
		d.findViewById(R.id.botonEnviar).performClick();

		// After Enviar the saved file decodes to 75x75. MisHijos row 0 and Lucía's Agenda header
		// then both show a photo 75 pixels wide.
		Bitmap guardadaB = BitmapFactory.decodeFile(guardada("11").getPath());
		assertEquals(asList(75, 75), asList(guardadaB.getWidth(), guardadaB.getHeight()));
		MisHijos m = misHijos();
		assertEquals(75, foto(fila(m, 0), R.id.fotoHijoDetalle).getWidth());
		pulsaFila(m, 0);
		assertEquals(75, foto(siguiente(m, Agenda.class).getWindow().getDecorView(), R.id.fotoAlumno).getWidth());

		// A photo taken and then deleted saves the default image.
		d = detalle("12");
		camara = eligeFuente(d, AlertDialog.BUTTON_POSITIVE);
		escribeImagen(new File(((Uri) camara.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 400, 300);
		shadowOf(d).receiveResult(camara, Activity.RESULT_OK, null);
		// Borrar after a capture drops it, so Enviar saves the default image, 120 pixels wide,
		// rather than the 75x75 crop.
		d.findViewById(R.id.botonBorrar).performClick();
		d.findViewById(R.id.botonEnviar).performClick();
		assertEquals(120, BitmapFactory.decodeFile(guardada("12").getPath()).getWidth());
	}

	@Test
	public void unaImagenDeGaleriaQueNoSePuedeLeerDejaLaFotoComoEstaba() {
		// Storage is marked mounted so that the screen goes on to read the picked image. Both
		// picks below then fail to give an image.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DetalleHijo d = detalle("11");
		Intent galeria = eligeFuente(d, AlertDialog.BUTTON_NEUTRAL);
		Drawable antes = ((ImageView) d.findViewById(R.id.fotoHijoCaptura)).getDrawable();
		// A provider that gives no cursor, then a MediaStore image that is not there.
		shadowOf(d).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://otra.galeria/imagen/1")));
		shadowOf(d).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999)));
		// assertSame means the ImageView still holds the very same drawable object. Enviar then
		// writes nothing for child 11.
		assertSame(antes, ((ImageView) d.findViewById(R.id.fotoHijoCaptura)).getDrawable());
		d.findViewById(R.id.botonEnviar).performClick();
		assertFalse(guardada("11").exists());
	}

	@Test
	public void enUnaInstalacionNuevaSeGuardanLaFotoDeGaleriaYLaBorrada() throws Exception {
		// Starts with no belrotia folder at all, so saving has to create the directory before
		// writing the file.
		assertFalse(guardada("11").getParentFile().exists());
		DetalleHijo d = detalle("11");
		d.findViewById(R.id.botonBorrar).performClick();
		d.findViewById(R.id.botonEnviar).performClick();
		Bitmap nofoto = BitmapFactory.decodeResource(d.getResources(), R.drawable.nofoto);
		Bitmap b = BitmapFactory.decodeFile(guardada("11").getPath());
		// With no photo chosen, Borrar and then Enviar save the nofoto resource, which is
		// recognised by matching its decoded width and height.
		assertEquals(asList(nofoto.getWidth(), nofoto.getHeight()), asList(b.getWidth(), b.getHeight()));
		// Removing the file and the folder restores the fresh-install state for the gallery case
		// that follows.
		assertTrue(guardada("11").delete() && guardada("11").getParentFile().delete());

		d = detalle("12");
		Intent galeria = eligeFuente(d, AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Intent.ACTION_PICK, galeria.getAction());
		// Adds a MediaStore row and writes a real 200x500 image at the DATA path it reports, so
		// the picked URI leads to a readable file.
		ContentValues fila = new ContentValues();
		fila.put(MediaStore.Images.Media.DISPLAY_NAME, "alta.jpg");
		fila.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri uri = d.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, fila);
		Cursor ruta = d.getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
		ruta.moveToFirst();
		File imagen = new File(ruta.getString(0));
		imagen.getParentFile().mkdirs();
		escribeImagen(imagen, 200, 500);
		shadowOf(d).receiveResult(galeria, Activity.RESULT_OK, new Intent().setData(uri));
		d.findViewById(R.id.botonEnviar).performClick();
		b = BitmapFactory.decodeFile(guardada("12").getPath());
		// The tall 200x500 gallery image is saved as a 300x300 square.
		assertEquals(asList(300, 300), asList(b.getWidth(), b.getHeight()));
	}

	@Test
	public void lasNotificacionesElegidasSeGuardanYVanALaInstalacion() {
		Configuracion c = Robolectric.buildActivity(Configuracion.class).setup().get();
		((ToggleButton) c.findViewById(R.id.toggleNotif)).setChecked(true);
		// Enviar stores the toggle under "notificaciones" and closes the screen.
		c.findViewById(R.id.botonEnviar).performClick();
		assertTrue(c.isFinishing());
		assertTrue(c.getSharedPreferences(Configuracion.NOMBRE_PREF, Context.MODE_PRIVATE).getBoolean("notificaciones", false));
		// Loading MisHijos copies the setting to the installation as the string "Si", not as a
		// boolean.
		misHijos();
		assertEquals("Si", ParseInstallation.getCurrentInstallation().get("notificaciones"));
	}

	/**
	 * The screen is started with the account email and the current password as extras. The email
	 * field takes the new password and the password field its repetition, and espera lets the
	 * change request finish.
	 */
	static Configuracion cambiaClave(String actual, String nueva, String repetida) {
		Configuracion c = Robolectric.buildActivity(Configuracion.class,
				new Intent().putExtra("usuario", "ana@ejemplo.es").putExtra("password", actual)).setup().get();
		escribe(c, R.id.email, nueva);
		escribe(c, R.id.password, repetida);
		c.findViewById(R.id.botonEnviar).performClick();
		espera();
		return c;
	}

	@Test
	public void cambiaLaClaveYSoloEntraLaNueva() {
		misHijos();
		Configuracion c = cambiaClave("clave1", "nueva1", "nueva1");
		assertEquals("Aviso: Su contraseña se ha cambiado.", alerta());
		String registro = api.registro.toString();
		// The server's log, as text, must contain neither the old password nor the new one.
		assertFalse(registro, registro.contains("clave1") || registro.contains("nueva1"));
		// Confirming the success dialog starts MisHijos.
		c.correcto.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		espera();
		assertEquals(MisHijos.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		// After the change the old password gets the sign-in error, and only the new one reaches
		// MisHijos.
		entra("ana@ejemplo.es", "clave1", ESPANA);
		assertEquals("Aviso: Email, contraseña o país incorrectos.", alerta());
		siguiente(entra("ana@ejemplo.es", "nueva1", ESPANA), MisHijos.class);
	}

	@Test
	public void clavesDistintasYCambioRechazadoAvisan() {
		misHijos();
		// Differing new passwords give one alert. A wrong current password, with matching new
		// ones, gives a different alert.
		cambiaClave("clave1", "nueva1", "nueva2");
		assertEquals("Aviso: Las dos contraseñas no coinciden.", alerta());
		cambiaClave("mala", "nueva1", "nueva1");
		assertEquals("Aviso: No se pudo cambiar la contraseña.", alerta());
	}

	@Test
	public void salirCierraLasPantallasHastaElAccesoYOlvidaLasCredenciales() {
		MisHijos m = misHijos();
		pulsaFila(m, 0);
		Agenda a = siguiente(m, Agenda.class);
		DetalleHijo d = editaHijo(a);
		// Logout finishes DetalleHijo. Each devuelve passes the result one level up, and Agenda
		// and then MisHijos finish too, with Agenda's result code 5. MisHijos also clears the
		// remembered email and password to empty strings, not to missing keys.
		d.findViewById(R.id.logout).performClick();
		assertTrue(d.isFinishing());
		devuelve(a, d);
		assertTrue(a.isFinishing());
		assertEquals(5, shadowOf(a).getResultCode());
		devuelve(m, a);
		assertTrue(m.isFinishing());
		SharedPreferences prefs = m.getSharedPreferences(MisHijos.NOMBRE_PREF, Context.MODE_PRIVATE);
		assertEquals("", prefs.getString("memouser", null));
		assertEquals("", prefs.getString("memopassword", null));

		m = misHijos();
		// Logout pressed on MisHijos itself finishes it with the same code 5.
		m.findViewById(R.id.logout).performClick();
		assertTrue(m.isFinishing());
		assertEquals(5, shadowOf(m).getResultCode());
	}
}
