/*
 * Checks the children list, a child's agenda and a task's detail against the API data. The tests
 * cover row counts and texts, a nickname taken from preferences, row colours and progress images
 * that follow state and percentage, subject colours that follow words in the subject name, and a
 * past date marked Caducada. Helpers compare text colours and bitmaps pixel by pixel, and build
 * expected dates with a fixed pattern. The last two tests give a refused token and an incomplete
 * JSON response, and check that the loader closes and that what was read still shows.
 */
package com.belrotia;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.PushService;

import java.text.SimpleDateFormat;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import plataforma.ServidorApi;

/** The children list, a child's agenda and a task's detail. */
public class HijosTest extends Escenario {

	static int color(View fila, int id) {
		return ((TextView) fila.findViewById(id)).getCurrentTextColor();
	}

	/** Whether the image view shows that drawable's pixels. */
	static boolean muestra(View fila, int id, int drawable) {
		// sameAs compares size, config and every pixel. So the same resource decoded twice
		// matches, while a different progress image does not.
		BitmapDrawable d = (BitmapDrawable) ((ImageView) fila.findViewById(id)).getDrawable();
		return d.getBitmap().sameAs(((BitmapDrawable) fila.getResources().getDrawable(drawable)).getBitmap());
	}

	static String fecha(String iso) throws Exception {
		// Parses a zone-less ISO date-time in the default time zone, then formats it as weekday,
		// day, "de" and month names in the default locale.
		return new SimpleDateFormat("EEEE dd 'de' MMMM").format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(iso));
	}

	/**
	 * Signs in as Ana, taps row 0 (Lucía, id 11) and returns her Agenda with its request done.
	 */
	static Agenda agendaDeLucia() {
		MisHijos m = misHijos();
		pulsaFila(m, 0);
		return siguiente(m, Agenda.class);
	}

	@Test
	public void misHijosMuestraUnaFilaPorHijoYAbreSuAgenda() {
		// Written before sign-in, so MisHijos finds it while building rows, and child 12 shows as
		// "Pablito".
		RuntimeEnvironment.getApplication().getSharedPreferences(MisHijos.NOMBRE_PREF, Context.MODE_PRIVATE).edit().putString("alias12", "Pablito").commit();
		MisHijos m = misHijos();
		// Three rows: the two children, then the "Vincular un hijo" row.
		assertEquals(3, ((ListView) m.findViewById(R.id.listaTarea)).getAdapter().getCount());
		View lucia = fila(m, 0), pablo = fila(m, 1);
		assertEquals("Lucía García Pérez", texto(lucia, R.id.nombreHijoAgenda));
		assertEquals("3", texto(lucia, R.id.tareasPendientes));
		// Lucía's row shows her count 3 and the pencil, while Pablo's row hides both.
		assertEquals(View.VISIBLE, lucia.findViewById(R.id.lapiz).getVisibility());
		assertEquals("Pablito", texto(pablo, R.id.nombreHijoAgenda));
		assertEquals(View.GONE, pablo.findViewById(R.id.tareasPendientes).getVisibility());
		assertEquals(View.GONE, pablo.findViewById(R.id.lapiz).getVisibility());
		assertEquals("Vincular un hijo", texto(fila(m, 2), R.id.nombreHijoAgenda));

		// Loading the list subscribes to class channels C301 and C205, and writes the parent id,
		// school and notification flag to the installation.
		assertTrue(PushService.getSubscriptions(m).containsAll(asList("C301", "C205")));
		ParseInstallation instalacion = ParseInstallation.getCurrentInstallation();
		assertEquals("7", instalacion.get("identificadorPadre"));
		assertEquals("C40", instalacion.get("colegio"));
		assertEquals("No", instalacion.get("notificaciones"));

		pulsaFila(m, 2);
		// The link row starts no screen.
		assertNull(shadowOf(m).getNextStartedActivity());
		pulsaFila(m, 1);
		// peek leaves the intent in place, so siguiente can still build Agenda from it.
		Intent i = shadowOf(m).peekNextStartedActivity();
		assertEquals("12", i.getStringExtra("idHijo"));
		assertEquals("Pablo García Pérez", i.getStringExtra("nombreHijo"));
		assertEquals("Pablito", texto(siguiente(m, Agenda.class).findViewById(android.R.id.content), R.id.nombreHijoAgenda));
	}

	@Test
	@Config(qualifiers = "w320dp-h320dp")
	public void laAgendaMuestraLasTareasYVaALaPrimeraAbierta() throws Exception {
		Agenda a = agendaDeLucia();
		// Runs one second of posted work, after which the list has moved.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Lucía García Pérez", texto(a.findViewById(android.R.id.content), R.id.nombreHijoAgenda));
		assertEquals("3", texto(a.findViewById(android.R.id.content), R.id.numTareas));
		ListView lista = (ListView) a.findViewById(R.id.listaTarea);
		assertEquals(4, lista.getAdapter().getCount());
		// Rows 0 and 1 come before the first open task, so row 2 becomes the first visible row.
		assertEquals(2, lista.getFirstVisiblePosition());

		View cuento = fila(a, 2);
		assertEquals("Lengua Castellana y Literatura", texto(cuento, R.id.asignatura));
		assertEquals("El cuento", texto(cuento, R.id.descripcion));
		assertEquals(fecha("2099-05-14T09:00:00"), texto(cuento, R.id.fechaAgenda));
		assertEquals(Color.parseColor("#B35F26"), color(cuento, R.id.asignatura));
		// A progress of 62 shows the barra65 image, with the text "62%".
		assertTrue(muestra(cuento, R.id.avance, R.drawable.barra65));
		assertEquals("62%", texto(cuento, R.id.porcentaje));
		// This row has no background, while rows 0 and 1 get #EDEDED in the next test.
		assertNull(cuento.getBackground());
	}

	@Test
	public void lasFilasDeLaAgendaSiguenEstadoAvanceYFecha() {
		Agenda a = agendaDeLucia();
		View hecha = fila(a, 0), roja = fila(a, 1), nueva = fila(a, 3);
		assertEquals(Color.parseColor("#84C900"), color(hecha, R.id.asignatura));
		assertTrue(muestra(hecha, R.id.avance, R.drawable.tickgris));
		// The finished row shows the grey tick and no percentage text.
		assertEquals("", texto(hecha, R.id.porcentaje));
		assertEquals(Color.parseColor("#EDEDED"), ((ColorDrawable) hecha.getBackground()).getColor());
		assertEquals(Color.parseColor("#FC0000"), color(roja, R.id.asignatura));
		assertTrue(muestra(roja, R.id.avance, R.drawable.barra40));
		assertEquals(Color.parseColor("#EDEDED"), ((ColorDrawable) roja.getBackground()).getColor());
		// A progress of 0 shows barra0 and the text "0%".
		assertTrue(muestra(nueva, R.id.avance, R.drawable.barra0));
		assertEquals("0%", texto(nueva, R.id.porcentaje));
	}

	@Test
	public void elDetalleDeUnaTareaMuestraSusActividades() throws Exception {
		Agenda a = agendaDeLucia();
		// Row 2 is "El cuento". Its detail header reuses the subject, name and date, with a
		// subject colour different from the agenda row's.
		pulsaFila(a, 2);
		DetalleTarea d = siguiente(a, DetalleTarea.class);
		View v = d.findViewById(android.R.id.content);
		assertEquals("Lengua Castellana y Literatura", texto(v, R.id.textAsignatura));
		assertEquals(Color.parseColor("#933580"), color(v, R.id.textAsignatura));
		assertEquals("El cuento", texto(v, R.id.textDetalleTarea));
		assertEquals(fecha("2099-05-14T09:00:00"), texto(v, R.id.textFechaTarea));
		// Three activities, each shown with its state word and colour: Realizada, Enviada,
		// Iniciada.
		assertEquals(3, ((ListView) d.findViewById(R.id.listaTarea)).getAdapter().getCount());
		View leer = fila(d, 0), resumen = fila(d, 1);
		assertEquals("Leer el cuento", texto(leer, R.id.nombreTarea));
		assertEquals("Realizada", texto(leer, R.id.tareaPendiente));
		assertEquals(Color.parseColor("#66CD00"), color(leer, R.id.tareaPendiente));
		assertEquals("Enviada", texto(resumen, R.id.tareaPendiente));
		assertEquals(Color.parseColor("#FF0000"), color(resumen, R.id.tareaPendiente));
		assertEquals("Iniciada", texto(fila(d, 2), R.id.tareaPendiente));
	}

	@Test
	public void elColorDeLaAsignaturaSigueSusPalabrasYLaFechaPasadaCaduca() throws Exception {
		// Each pair is a subject name and the colour its title must get. Matching goes by words in
		// the name, so "Historia de la Lengua" gets the same colour as Lengua in the previous
		// test.
		String[][] casos = {{"Ciencias Naturales", "#97BF0D"}, {"Historia de la Lengua", "#933580"},
				{"Geografía", "#9D8573"}, {"Inglés", "#A76335"}, {"Matemáticas", "#E5352D"},
				{"Tecnología", "#F29512"}, {"Música", "#676C63"}};
		for (String[] caso : casos) {
			// Only the header extras are given, and the fixed 2020 date is already past, so each
			// header adds " (Caducada)".
			Intent i = new Intent().putExtra("asignaturaTarea", caso[0]).putExtra("fechaTarea", "2020-04-20T17:30:00");
			View v = Robolectric.buildActivity(DetalleTarea.class, i).setup().get().findViewById(android.R.id.content);
			// The subject name is the assertion message, so a failure names its case.
			assertEquals(caso[0], Color.parseColor(caso[1]), color(v, R.id.textAsignatura));
			assertEquals(fecha("2020-04-20T17:30:00") + " (Caducada)", texto(v, R.id.textFechaTarea));
		}
	}

	@Test
	public void unaPeticionRechazadaCierraElCargadorSinFallar() {
		// A bad static token makes the list request fail. The screen must still close its loading
		// dialog and leave the list without an adapter.
		Principal.token = "caducado";
		MisHijos m = Robolectric.buildActivity(MisHijos.class, new Intent().putExtra("usuario", "ana@ejemplo.es")).setup().get();
		espera();
		assertFalse(m.carga.isShowing());
		assertNull(((ListView) m.findViewById(R.id.listaTarea)).getAdapter());

		// Sign-in restores a valid token. The task detail for task 701 and the agenda for child 21
		// must then end the same way.
		entra("ana@ejemplo.es", "clave1", ESPANA);
		Intent i = new Intent().putExtra("idHijo", "11").putExtra("idTarea", "701")
				.putExtra("asignaturaTarea", "Tecnología").putExtra("fechaTarea", "2099-03-01T08:00:00");
		DetalleTarea d = Robolectric.buildActivity(DetalleTarea.class, i).setup().get();
		espera();
		assertFalse(d.carga.isShowing());
		assertNull(((ListView) d.findViewById(R.id.listaTarea)).getAdapter());

		Agenda a = Robolectric.buildActivity(Agenda.class, new Intent().putExtra("idHijo", "21")).setup().get();
		espera();
		assertFalse(a.carga.isShowing());
		assertNull(((ListView) a.findViewById(R.id.listaTarea)).getAdapter());
	}

	@Test
	public void unaRespuestaIncompletaMuestraLoLeidoSinFallar() throws Exception {
		// Replaces the server with one built from inline JSON, which the next sign-in uses.
		api.para();
		// Pablo lacks IdColegio, the second task IdEstado; the first task's date has no time.
		api = new ServidorApi("""
				{"padres": [{"Id": 7, "Email": "ana@ejemplo.es", "Password": "clave1", "Country": "ESP", "hijos": [
				 {"Id": "11", "Nombre": "Lucía", "Apellidos": "García", "IdClase": "301", "IdColegio": "40", "tareas": [
				  {"IdTarea": "503", "NombreAsignaturaVersionCurricular": "Lengua", "NombreTarea": "El cuento", "PorcentajeRealizado": "50", "IdEstado": "2", "FechaActivacionHasta": "2099-05-14"},
				  {"IdTarea": "504", "NombreAsignaturaVersionCurricular": "Inglés", "NombreTarea": "Animals", "PorcentajeRealizado": "0", "FechaActivacionHasta": "2099-06-01T09:00:00"}]},
				 {"Id": "12", "Nombre": "Pablo", "Apellidos": "García", "IdClase": "205", "tareas": []}]}]}
				""");
		MisHijos m = misHijos();
		// Two rows only: Lucía and the link row. Pablo, read after her and lacking IdColegio, adds
		// no row.
		assertEquals(2, ((ListView) m.findViewById(R.id.listaTarea)).getAdapter().getCount());
		assertEquals("Lucía García", texto(fila(m, 0), R.id.nombreHijoAgenda));
		pulsaFila(m, 0);
		Agenda a = siguiente(m, Agenda.class);
		// Only the first task, read before the one lacking IdEstado, is listed. Its date has no
		// time part, so it shows as empty text.
		assertEquals(1, ((ListView) a.findViewById(R.id.listaTarea)).getAdapter().getCount());
		assertEquals("El cuento", texto(fila(a, 0), R.id.descripcion));
		assertEquals("", texto(fila(a, 0), R.id.fechaAgenda));
		assertFalse(a.carga.isShowing());
	}
}
