/*
 * Handles a password-reset request by email. When the send button is tapped, an empty field shows
 * a warning dialog. Otherwise a loading dialog appears and a background task sends an HTTP GET to
 * a URL from resources, with the URL-encoded email appended. The task turns the outcome into the
 * status code as a string, or an empty string when no response arrived. onPostExecute then hides
 * the loader and shows the success dialog only for "200", and the error dialog otherwise. All four
 * dialogs are built once in onCreate and kept in fields, so the click handlers and the task share
 * them.
 */
package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class RecuperarPassword extends Activity {

	/**
	 * Read by the send listener at click time, so it holds whatever the user has typed by then.
	 */
	EditText emailInput;

	/*Alertas*/
	
	AlertDialog carga;
	/**
	 * The empty-field, error and success dialogs all inflate the same alerta layout and differ
	 * only in their texts and button actions.
	 */
	AlertDialog vacio;
	AlertDialog error;
	AlertDialog correcto;
	/**
	 * Holds the most recent task so onDestroy can cancel it; each send replaces it, so an earlier
	 * task still running is no longer referenced here.
	 */
	recuperaClave llamada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_recuperar);
	
		/*Fuente personalizada*/

		Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");

		/*Identificadores*/

		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(font);
	
		TextView email = (TextView) findViewById(R.id.nombreAlumno);
		email.setTypeface(font);
		
		TextView textoNuevo = (TextView) findViewById(R.id.textoRecuperarPassword);
		textoNuevo.setTypeface(font);
		
		emailInput = (EditText) findViewById(R.id.email);
		emailInput.setTypeface(font);
		
		Button enviar = (Button) findViewById(R.id.botonEnviar);
		enviar.setTypeface(font);
		
		Button cancelar = (Button) findViewById(R.id.botonCancelar);
		cancelar.setTypeface(font);
		
		/*Alerta de carga*/

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();

		View vistaAlerta = inflater.inflate(R.layout.loader, null);

		builder.setView(vistaAlerta);

		TextView tituloAlerta = (TextView) vistaAlerta
				.findViewById(R.id.tituloMensaje);
		tituloAlerta.setTypeface(font);
		tituloAlerta.setText("Por favor, espere...");

		// Has no buttons; it is closed only from onPostExecute.
		carga = builder.create();
		
		/*Alerta de campo vacio*/

		AlertDialog.Builder builderVacio = new AlertDialog.Builder(this);
		LayoutInflater inflaterVacio = getLayoutInflater();

		View vistaAlertaVacio = inflaterVacio.inflate(R.layout.alerta, null);

		builderVacio.setView(vistaAlertaVacio).setPositiveButton(
				R.string.aceptar,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Restores the idle background that the send listener replaced with the
						// pressed one.
						Button enviar = (Button) findViewById(R.id.botonEnviar);
						enviar.setBackgroundResource(R.drawable.fondobotonazul);
						dialog.dismiss();
					}
				});

		TextView mensajeVacio = (TextView) vistaAlertaVacio
				.findViewById(R.id.mensajeAlerta);
		mensajeVacio.setTypeface(font);
		mensajeVacio.setText(R.string.entrar_no_user);

		TextView tituloAlertaVacio = (TextView) vistaAlertaVacio
				.findViewById(R.id.tituloMensaje);
		tituloAlertaVacio.setTypeface(font);
		tituloAlertaVacio.setText(R.string.titulo_entrar_no_user);

		vacio = builderVacio.create();
		
		/*Alerta de error*/
		
		AlertDialog.Builder builderError = new AlertDialog.Builder(this);
		LayoutInflater inflaterError = getLayoutInflater();

		View vistaAlertaError = inflaterError.inflate(R.layout.alerta, null);

		builderError.setView(vistaAlertaError).setPositiveButton(R.string.aceptar,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					
						Button enviar = (Button) findViewById(R.id.botonEnviar);
						enviar.setBackgroundResource(R.drawable.fondobotonazul);
						
						dialog.dismiss();
					}
				});

		TextView mensajeError = (TextView) vistaAlertaError
				.findViewById(R.id.mensajeAlerta);
		mensajeError.setTypeface(font);
		mensajeError.setText(R.string.error_user);

		TextView tituloAlertaError = (TextView) vistaAlertaError
				.findViewById(R.id.tituloMensaje);
		tituloAlertaError.setTypeface(font);
		tituloAlertaError.setText(R.string.titulo_entrar_no_user);

		error = builderError.create();
		
		/*Alerta de email enviado*/
		
		AlertDialog.Builder builderCorrecto = new AlertDialog.Builder(this);
		View vistaAlertaCorrecto = getLayoutInflater().inflate(R.layout.alerta,
				null);

		builderCorrecto
				.setView(vistaAlertaCorrecto)
				.setPositiveButton(R.string.aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// This activity is not finished here, so it stays on the back
								// stack beneath Principal.
								Intent intent = new Intent(getApplicationContext(),
										Principal.class);
								intent.putExtra("noSplash", "Si");
								startActivity(intent);
							}

						});

		TextView mensajeCorrecto = (TextView) vistaAlertaCorrecto
				.findViewById(R.id.mensajeAlerta);
		mensajeCorrecto.setTypeface(font);
		mensajeCorrecto.setText(R.string.recuperar_ok);

		TextView tituloAlertaCorrecto = (TextView) vistaAlertaCorrecto
				.findViewById(R.id.tituloMensaje);
		tituloAlertaCorrecto.setTypeface(font);
		tituloAlertaCorrecto.setText(R.string.titulo_entrar_no_user);

		correcto = builderCorrecto.create();
		
		/*Listeners*/
		
		enviar.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The pressed look stays until a dialog button or onResume resets it.
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				
				String email = emailInput.getText().toString();
				
				// Only an exactly empty string counts as empty; a value such as " " is sent as is.
				if(email.equals("")){
					
					vacio.show();
					
				}else{
					
					carga.show();
					
					llamada = new recuperaClave();
					// The email arrives in doInBackground as uri[0].
					llamada.execute(email);
					
				}
				
			}
		});
		
cancelar.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				finish();
				
			}
		});
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu is empty.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resets both buttons when the screen comes back, for example after returning from
		// Principal.
		Button enviar = (Button) findViewById(R.id.botonEnviar);
		Button cancelar = (Button) findViewById(R.id.botonCancelar);
		
		enviar.setBackgroundResource(R.drawable.fondobotonazul);	
		cancelar.setBackgroundResource(R.drawable.fondobotonazul);
		
	}
	
	/**
	 * A request still running when the screen goes has no screen to show its answer on.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (llamada != null) {
			llamada.cancel(true);
		}
	}
	
	

	class recuperaClave extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();

			String emailParam;
			try {
				emailParam = URLEncoder.encode(uri[0], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				emailParam = uri[0];
			}

			// The email is appended with no separator, so the resource string must end exactly
			// where the value belongs.
			String url = getString(R.string.url_recuperar) + emailParam;

			HttpGet httpget = new HttpGet(url);
			
			HttpResponse response = null;
			
			try {
				// Both exception types are caught silently and leave response null, which later
				// becomes the error dialog.
				response = httpclient.execute(httpget);

			} catch (ClientProtocolException e) {

			} catch (IOException e) {

			}
			// Runs whether or not the request succeeded, so the connection manager is closed on
			// every path.
			httpclient.getConnectionManager().shutdown();

			// Sin respuesta del servidor: se muestra la alerta de error
			if (response == null) {
				return "";
			}

			// The numeric code is turned into text; for example a 404 becomes "404".
			return response.getStatusLine().getStatusCode() + "";
		}

		@Override
		protected void onPostExecute(String result) {

			// Only exactly "200" counts as success; other codes such as "204", and the empty
			// string, go to the error dialog.
			if (result.equals("200")) {

				carga.dismiss();
				
				correcto.show();

			} else {

				carga.dismiss();				
				error.show();
			}

		}

	}


}
