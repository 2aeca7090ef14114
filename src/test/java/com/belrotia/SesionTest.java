/*
 * Covers Principal's sign-in paths against the API. These are typed credentials with a country
 * from the spinner, the alert each bad input gives, and the splash that signs in with remembered
 * credentials after three seconds. The new-user screen and password recovery are covered too.
 * Requests finish only when the main looper idles, so each check on alerts or started screens
 * comes after espera.
 */
package com.belrotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign in, splash and remembered sign-in, new user, password recovery. */
public class SesionTest extends Escenario {

	@Test
	public void entraConEmailClaveYPaisYAbreMisHijos() {
		Principal p = entra("ana@ejemplo.es", "clave1", ESPANA);
		assertNull(alerta());
		// A successful sign-in leaves a non-empty static token for the later requests.
		assertTrue(Principal.token.length() > 0);
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(MisHijos.class.getName(), i.getComponent().getClassName());
		assertEquals("ana@ejemplo.es", i.getStringExtra("usuario"));
		// Email, password and country code are remembered for the next start.
		SharedPreferences prefs = p.getSharedPreferences(Principal.NOMBRE_PREF, Context.MODE_PRIVATE);
		assertEquals("ana@ejemplo.es", prefs.getString("memouser", null));
		assertEquals("clave1", prefs.getString("memopassword", null));
		assertEquals("ESP", prefs.getString("selectedCountry", null));
	}

	@Test
	public void elCodigoDelPaisElegidoVaEnLasCredenciales() {
		String[][] padres = {{"ana@ejemplo.es", "clave1", "ESP"}, {"carlos@ejemplo.co", "clave2", "COL"}, {"maria@ejemplo.mx", "clave3", "MEX"}};
		// Spinner positions 1 to 3 give ESP, COL and MEX in the static selectedCountry, and each
		// parent signs in with their own country.
		for (int pais = 1; pais <= 3; pais++) {
			Principal p = entra(padres[pais - 1][0], padres[pais - 1][1], pais);
			assertEquals(padres[pais - 1][2], Principal.selectedCountry);
			assertEquals(MisHijos.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
		}
		// Valid Colombian credentials with Spain chosen are refused, so the country is part of the
		// check.
		entra("carlos@ejemplo.co", "clave2", ESPANA);
		assertEquals("Aviso: Email, contraseña o país incorrectos.", alerta());
	}

	@Test
	public void cadaErrorAlEntrarMuestraSuAlerta() {
		Principal p = entra("", "clave1", ESPANA);
		assertEquals("Aviso: Escriba su email y su contraseña.", alerta());
		// Position 0 means no country chosen, which gives its own alert.
		p = entra("ana@ejemplo.es", "clave1", 0);
		assertEquals("Aviso: Seleccione su país.", alerta());
		p = entra("ana@ejemplo.es", "otra", ESPANA);
		assertEquals("Aviso: Email, contraseña o país incorrectos.", alerta());
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void trasElSplashEntraConLasCredencialesRecordadas() {
		RuntimeEnvironment.getApplication().getSharedPreferences(Principal.NOMBRE_PREF, Context.MODE_PRIVATE).edit()
				.putString("memouser", "ana@ejemplo.es").putString("memopassword", "clave1").putString("selectedCountry", "ESP").commit();
		// Without the noSplash extra the splash shows. After three seconds it hides and the
		// remembered credentials open MisHijos.
		Principal p = Robolectric.buildActivity(Principal.class).setup().get();
		assertEquals(View.VISIBLE, p.findViewById(R.id.splashImage).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, p.findViewById(R.id.splashImage).getVisibility());
		assertEquals(MisHijos.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

		// noSplash "Si" hides the splash from the start.
		p = Robolectric.buildActivity(Principal.class, new Intent().putExtra("noSplash", "Si")).setup().get();
		assertEquals(View.GONE, p.findViewById(R.id.splashImage).getVisibility());
	}

	@Test
	public void nuevoUsuarioMuestraSuTexto() {
		// Used only to get a built Principal. The alert for the empty fields does not stop the
		// new-user button.
		Principal p = entra("", "", 0);
		p.findViewById(R.id.botonNuevoUsuario).performClick();
		NuevoUsuario n = siguiente(p, NuevoUsuario.class);
		assertEquals(n.getString(R.string.texto_nuevo), ((TextView) n.findViewById(R.id.textoRecuperarPassword)).getText().toString());
	}

	@Test
	public void recuperaLaClaveDeUnEmailConocido() {
		RecuperarPassword r = Robolectric.buildActivity(RecuperarPassword.class).setup().get();
		escribe(r, R.id.email, "ana@ejemplo.es");
		r.findViewById(R.id.botonEnviar).performClick();
		espera();
		assertEquals("Aviso: Le hemos enviado un email para recuperar su contraseña.", alerta());
		// Confirming the alert returns to Principal with noSplash "Si", so the splash is not shown
		// again.
		r.correcto.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		espera();
		Intent i = shadowOf(r).getNextStartedActivity();
		assertEquals(Principal.class.getName(), i.getComponent().getClassName());
		assertEquals("Si", i.getStringExtra("noSplash"));
	}

	@Test
	public void recuperarAvisaDelCampoVacioYDelEmailDesconocidoYCancelaCierra() {
		ActivityController<RecuperarPassword> pantalla = Robolectric.buildActivity(RecuperarPassword.class).setup();
		RecuperarPassword r = pantalla.get();
		r.findViewById(R.id.botonEnviar).performClick();
		// An empty email gives the same text as sign-in's empty-fields alert, password included.
		assertEquals("Aviso: Escriba su email y su contraseña.", alerta());
		escribe(r, R.id.email, "nadie@ejemplo.es");
		r.findViewById(R.id.botonEnviar).performClick();
		espera();
		assertEquals("Aviso: No se pudo enviar la contraseña a ese email.", alerta());
		// Cancel while a request is running: its answer finds the screen gone and shows nothing.
		escribe(r, R.id.email, "ana@ejemplo.es");
		r.findViewById(R.id.botonEnviar).performClick();
		r.findViewById(R.id.botonCancelar).performClick();
		assertTrue(r.isFinishing());
		// The activity is taken to destroyed before espera, so the request's answer is only
		// delivered after that.
		pantalla.pause().stop().destroy();
		espera();
		assertFalse(r.correcto.isShowing());
	}
}
