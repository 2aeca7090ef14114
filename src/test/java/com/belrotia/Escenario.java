package com.belrotia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import plataforma.ServidorApi;

/**
 * Each test runs against the school API stand-in serving its shipped data, with real pixels; the
 * app's requests run on the main thread, and their results arrive when the test idles the main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class Escenario {
	/**
	 * Spain's position in the country spinner. Position 0 is the unselected entry, and signing in
	 * from it asks the user to pick a country.
	 */
	static final int ESPANA = 1;
	ServidorApi api;

	@Before
	public void arrancaApi() throws Exception {
		// Each test gets a fresh server loaded from the shipped data, so a password changed in one
		// test does not carry into the next.
		api = ServidorApi.arranca("stubs/plataforma/datos.json");
		// AsyncTask background work now runs inline on the caller's thread. Its results are still
		// posted to the paused main looper, which is why the tests call espera().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void paraApi() {
		api.para();
	}

	/**
	 * This runs only what is due now, without moving the clock. Delayed posts such as the splash
	 * need idleFor instead.
	 */
	static void espera() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "title: message" of the dialog shown last, or null when none is showing. */
	static String alerta() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing())
			return null;
		// Both views are looked up by id inside the dialog, so this reads only dialogs built on
		// that layout.
		return ((TextView) d.findViewById(R.id.tituloMensaje)).getText() + ": " + ((TextView) d.findViewById(R.id.mensajeAlerta)).getText();
	}

	static void escribe(Activity a, int id, String texto) {
		((EditText) a.findViewById(id)).setText(texto);
	}

	/** The sign-in screen, without splash, after "Entrar" with these values. */
	static Principal entra(String email, String clave, int pais) {
		// The noSplash extra hides the splash, so the click can follow setup at once.
		Principal p = Robolectric.buildActivity(Principal.class, new Intent().putExtra("noSplash", "Si")).setup().get();
		escribe(p, R.id.email, email);
		escribe(p, R.id.password, clave);
		((Spinner) p.findViewById(R.id.spinner_paises)).setSelection(pais);
		p.findViewById(R.id.botonCancelar).performClick();
		espera();
		return p;
	}

	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of a list, as its adapter makes it. */
	static View fila(Activity a, int i) {
		ListView lista = (ListView) a.findViewById(R.id.listaTarea);
		// This builds a new row view on every call instead of reading the one on screen, so rows
		// that are scrolled away can be checked too.
		return lista.getAdapter().getView(i, null, lista);
	}

	/** A click on row i of the screen's list. */
	static void pulsaFila(Activity a, int i) {
		shadowOf((ListView) a.findViewById(R.id.listaTarea)).performItemClick(i);
	}

	/** MisHijos with its list loaded, as Ana's sign-in opens it. */
	static MisHijos misHijos() {
		return siguiente(entra("ana@ejemplo.es", "clave1", ESPANA), MisHijos.class);
	}

	/** The screen that the given one started last, created as the host would and with its requests done. */
	static <T extends Activity> T siguiente(Activity a, Class<T> clase) {
		// getNextStartedActivity consumes the intent. A second call returns the next started
		// screen or null.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(clase.getName(), i.getComponent().getClassName());
		T t = Robolectric.buildActivity(clase, i).setup().get();
		espera();
		return t;
	}
}
