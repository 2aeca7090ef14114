/*
 * Renders the app's first screen to an image. It starts the API server from the shipped data, then
 * finds the launcher activity through the package manager instead of naming a class, and builds
 * it. After three seconds of main-looper time it draws the decor view into a bitmap and writes it
 * to target/inicio.png. The finally block stops the server even if a step fails.
 */
package com.belrotia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import plataforma.ServidorApi;

/**
 * The start: serves the school API stand-in with its shipped data, launches the manifest's
 * launcher activity in the host, lets the 3 s splash pass and saves the screen as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Inicio {

	@Test
	public void inicia() throws Exception {
		ServidorApi api = ServidorApi.arranca("stubs/plataforma/datos.json");
		try {
			Intent lanzador = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity app = Robolectric.buildActivity(
					Class.forName(lanzador.getComponent().getClassName()).asSubclass(Activity.class), lanzador).setup().get();
			// Three seconds of looper time let the splash-delayed work run, so the picture shows
			// the state after the splash.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			View pantalla = app.getWindow().getDecorView();
			// The view is already laid out by setup, so its size follows the 360x640dp hdpi
			// qualifier.
			Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
			pantalla.draw(new Canvas(imagen));
			File png = new File("target/inicio.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(png)) {
				imagen.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Pantalla: " + png);
		} finally {
			api.para();
		}
	}
}
