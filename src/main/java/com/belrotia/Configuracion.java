/*
 * Shows a settings screen where the user turns notifications on or off and can set a new password.
 * The screen stores the notification flag in private shared preferences. If a new password is
 * given, it posts that password to a server on a background task. onCreate reads the intent
 * extras, styles the views and builds four dialogs once. The click handlers then show those
 * dialogs, and modificaClave reports the HTTP status back on the UI thread, where the result picks
 * the dialog to show.
 */
package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fields below are set in onCreate and read later by the click listeners and by modificaClave,
 * so onCreate must finish before any of them is used.
 */
public class Configuracion extends Activity {

	/**
	 * The same preferences file name is used to read the flag in onCreate and to write it in the
	 * send handler, so both always touch one store.
	 */
	public static final String NOMBRE_PREF = "BelroTiaPref";
	/**
	 * error, correcto and diferentes use the shared alerta layout with different texts, and carga
	 * uses the loader layout. All four are built once and reused on every click.
	 */
	AlertDialog error, carga, correcto, diferentes;
	/**
	 * usuario and passwordS are passed to modificaClave as the user and the current password. They
	 * stay null if the activity was started without extras.
	 */
	String idHijo, nombreHijo, claseHijo, usuario, passwordS;
	ToggleButton toggle;
	EditText contrasena1, contrasena2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_configuracion);
		
		// getExtras returns null when the intent carries no extras, so the fields are only
		// assigned inside this check.
		Bundle extras = getIntent().getExtras();
	    if (extras!=null)
	    {
	    	idHijo = (String) extras.get("idHijo");
	    	nombreHijo = (String) extras.get("nombreHijo");
	    	claseHijo = (String) extras.get("claseHijo");
	    	usuario = (String) extras.get("usuario");
	    	passwordS = (String) extras.get("password");
	    }
		
		
		// The flag defaults to false, so the toggle starts off until a value has been saved once.
		SharedPreferences settings = getSharedPreferences(NOMBRE_PREF, Context.MODE_PRIVATE);
		boolean notificaciones = settings.getBoolean("notificaciones", false);
		
        Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");
        
        TextView cambiar = (TextView) findViewById(R.id.textoCambiar);
        cambiar.setTypeface(font);
        
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setTypeface(font);

        TextView email = (TextView) findViewById(R.id.nombreAlumno);
        email.setTypeface(font);
        
        TextView password = (TextView) findViewById(R.id.textoAlias);
        password.setTypeface(font);
        
        TextView textoNotificaciones = (TextView) findViewById(R.id.textoNotificaciones);
        textoNotificaciones.setTypeface(font);
        
        TextView textoNotificacionesExt = (TextView) findViewById(R.id.textoNotificacionesExt);
        textoNotificacionesExt.setTypeface(font);
        
        toggle = (ToggleButton) findViewById(R.id.toggleNotif);
        
        toggle.setTypeface(font);
        
        
        
        
        toggle.setChecked(notificaciones);
        toggle.setTextSize(18f);
        
        // The density bucket chooses how far the toggle text is pushed from its edge. The same
        // table is repeated in the checked-change listener, so the two must be edited together.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        // A checked toggle puts its text on the right with right padding, and an unchecked one
        // puts it on the left with left padding.
        if (toggle.isChecked()) {
        	toggle.setGravity(Gravity.RIGHT | Gravity.CENTER);
			// These ifs are not exclusive, so the last one that matches wins. At 240 dpi the
			// padding is set to 5, then 15, then 35, which ends at 35. Below 120 dpi none match
			// and the layout's own padding stays.
			if (dm.densityDpi >= 120) toggle.setPadding(0, 0, 5, 0);
			if (dm.densityDpi >= 160) toggle.setPadding(0, 0, 15, 0);
			if (dm.densityDpi >= 240) toggle.setPadding(0, 0, 35, 0);
			if (dm.densityDpi >= 320) toggle.setPadding(0, 0, 40, 0);
			
		}
		else {
			toggle.setGravity(Gravity.LEFT | Gravity.CENTER);
			if (dm.densityDpi >= 120) toggle.setPadding(5, 0, 0, 0);
			if (dm.densityDpi >= 160) toggle.setPadding(15, 0, 0, 0);
			if (dm.densityDpi >= 240) toggle.setPadding(35, 0, 0, 0);
			if (dm.densityDpi >= 320) toggle.setPadding(40, 0, 0, 0);
		}
        
        // contrasena1 and contrasena2 hold the new password and its repeat, though the view ids
        // are email and password.
        contrasena1 = (EditText) findViewById(R.id.email);
        contrasena1.setTypeface(font);
        contrasena2 = (EditText) findViewById(R.id.password);
        contrasena2.setTypeface(font);
        
        Button enviar = (Button) findViewById(R.id.botonEnviar);
        enviar.setTypeface(font);
        
        Button cancelar = (Button) findViewById(R.id.botonCancelar);
        cancelar.setTypeface(font);
        
        enviar.setOnClickListener(new View.OnClickListener() {
		
			public void onClick(View v)
			{
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				
				// The notification flag is saved before the passwords are checked. It is kept even
				// when the passwords differ or the change fails, and commit writes it at once.
				SharedPreferences settings = getSharedPreferences(NOMBRE_PREF, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
		    	editor.putBoolean("notificaciones",toggle.isChecked());
		    	editor.commit();
				
		        String nueva, repetida;
		        nueva = contrasena1.getText().toString();
		        repetida = contrasena2.getText().toString();
		        // Equal, non-empty fields start the change: the loader shows and the task gets
		        // user, current password and new password, in that order. If both fields are
		        // empty, the method falls through to finish, which just closes the screen.
		        if(nueva.equals(repetida) && !nueva.equals(""))
		        {
		           carga.show();
		        	new modificaClave().execute(usuario, passwordS, nueva);
		        }
		        else if(!nueva.equals(repetida)){
		        	diferentes.show();
		        }
		        else finish();
				
		        
			}
		
        });
		
        // Cancel closes the screen without saving the flag, because only the send handler writes
        // preferences.
        cancelar.setOnClickListener(new View.OnClickListener() {
    		
			public void onClick(View v)
			{
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				finish();	
			}
        });
        
        // The listener redoes the gravity and padding on every change, so the text moves to the
        // side that matches the new state.
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				DisplayMetrics dm = new DisplayMetrics();
		        getWindowManager().getDefaultDisplay().getMetrics(dm);
				
				// The dispatch uses buttonView for gravity and the toggle field for padding. Both
				// refer to the same view here.
				if (buttonView.isChecked()) {
					buttonView.setGravity(Gravity.RIGHT | Gravity.CENTER);
					if (dm.densityDpi >= 120) toggle.setPadding(0, 0, 5, 0);
					if (dm.densityDpi >= 160) toggle.setPadding(0, 0, 15, 0);
					if (dm.densityDpi >= 240) toggle.setPadding(0, 0, 35, 0);
					if (dm.densityDpi >= 320) toggle.setPadding(0, 0, 40, 0);
					
				}
				else {
					buttonView.setGravity(Gravity.LEFT | Gravity.CENTER);
					if (dm.densityDpi >= 120) toggle.setPadding(5, 0, 0, 0);
					if (dm.densityDpi >= 160) toggle.setPadding(15, 0, 0, 0);
					if (dm.densityDpi >= 240) toggle.setPadding(35, 0, 0, 0);
					if (dm.densityDpi >= 320) toggle.setPadding(40, 0, 0, 0);
				}
			    
				
			}
		});
        
        // error is shown by onPostExecute for any result other than "200".
        AlertDialog.Builder builderError = new AlertDialog.Builder(this);
		LayoutInflater inflaterError = getLayoutInflater();
			
		View vistaAlertaError = inflaterError.inflate(R.layout.alerta, null);
		builderError.setView(vistaAlertaError)
       	.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() 
       	{
           public void onClick(DialogInterface dialog, int id) {

        	   // The send click set the pressed background, so accepting the dialog puts the blue
        	   // background back, and the user can try again.
        	   Button enviar = (Button) findViewById(R.id.botonEnviar);
        	   enviar.setBackgroundResource(R.drawable.fondobotonazul);
             	
        	   dialog.dismiss();
           }
       	});
			
		TextView mensajeError = (TextView) vistaAlertaError.findViewById(R.id.mensajeAlerta);
		mensajeError.setTypeface(font);
		mensajeError.setText(R.string.error_cambio);
        TextView tituloAlertaError = (TextView) vistaAlertaError.findViewById(R.id.tituloMensaje);
        tituloAlertaError.setTypeface(font);
        tituloAlertaError.setText(R.string.titulo_entrar_no_user);
        error = builderError.create();   
        
        
        // diferentes carries the mismatch text and uses the same button-reset handler as error.
        AlertDialog.Builder builderDif = new AlertDialog.Builder(this);
		LayoutInflater inflaterDif = getLayoutInflater();
			
		View vistaAlertaDif = inflaterDif.inflate(R.layout.alerta, null);
		builderDif.setView(vistaAlertaDif)
       	.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() 
       	{
           public void onClick(DialogInterface dialog, int id) {

        	   Button enviar = (Button) findViewById(R.id.botonEnviar);
        	   enviar.setBackgroundResource(R.drawable.fondobotonazul);
             	
        	   dialog.dismiss();
           }
       	});
			
		TextView mensajeDif = (TextView) vistaAlertaDif.findViewById(R.id.mensajeAlerta);
		mensajeDif.setTypeface(font);
		mensajeDif.setText(R.string.error_cambio_dif);
        TextView tituloAlertaDif = (TextView) vistaAlertaDif.findViewById(R.id.tituloMensaje);
        tituloAlertaDif.setTypeface(font);
        tituloAlertaDif.setText(R.string.titulo_entrar_no_user);
        diferentes = builderDif.create();
            
        // The loader has no button. It is closed only by onPostExecute, in both branches.
        AlertDialog.Builder builderCarga = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
				
		View vistaAlerta = inflater.inflate(R.layout.loader, null);
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		builderCarga.setView(vistaAlerta);
				
		
        TextView tituloAlerta = (TextView) vistaAlerta.findViewById(R.id.tituloMensaje);
        tituloAlerta.setTypeface(font);
        tituloAlerta.setText("Por favor, espere...");
       
        carga = builderCarga.create();
      
        
        // correcto is shown only after a "200" status.
        AlertDialog.Builder builderCorrecto = new AlertDialog.Builder(this);
		LayoutInflater inflaterCorrecto = getLayoutInflater();

		View vistaAlertaCorrecto = inflaterCorrecto.inflate(R.layout.alerta, null);
		builderCorrecto.setView(vistaAlertaCorrecto)
       	.setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() 
       	{
           public void onClick(DialogInterface dialog, int id) {
        	   dialog.dismiss();
           	
        		// After a successful change, the next screen is opened with the user and the
        		// shared session token. This screen is not finished here.
        		Intent i = new Intent(Configuracion.this.getApplicationContext(), MisHijos.class);
				i.putExtra("usuario", usuario);
				i.putExtra("token", Principal.token);
				startActivity(i);
           }
       	});
		TextView mensajeCorrecto = (TextView) vistaAlertaCorrecto.findViewById(R.id.mensajeAlerta);
		mensajeCorrecto.setTypeface(font);
		mensajeCorrecto.setText(R.string.cambio_ok);
        TextView tituloAlertaCorrecto = (TextView) vistaAlertaCorrecto.findViewById(R.id.tituloMensaje);
        tituloAlertaCorrecto.setTypeface(font);
        tituloAlertaCorrecto.setText(R.string.titulo_entrar_no_user);
        correcto = builderCorrecto.create(); 
        
	}


	/**
	 * Returns true without adding any items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**
	 * Both buttons get the blue background back whenever the screen returns to the front. This
	 * undoes the pressed background left by a click that started another activity.
	 */
	protected void onResume() {
		super.onResume();
		
		Button enviar = (Button) findViewById(R.id.botonEnviar);
		Button cancelar = (Button) findViewById(R.id.botonCancelar);
		
		enviar.setBackgroundResource(R.drawable.fondobotonazul);
		cancelar.setBackgroundResource(R.drawable.fondobotonazul);
		
	}
	
	/**
	 * The three string arguments are user, current password and new password. The result is the
	 * HTTP status code as text, or an empty string when no response arrived.
	 */
	class modificaClave extends AsyncTask<String, String, String> 
	{
        @Override
        protected String doInBackground(String... uri) 
        {
        	// A new client is made for each run and shut down after the request, so no connection
        	// is reused between runs.
        	HttpClient httpclient = new DefaultHttpClient();
       
        	// Only the user is escaped into the query. The country value from Principal is
        	// appended as it stands.
        	String direccion = getString(R.string.url_cambia_password) + codifica(uri[0]) 
        			+ "&Country=" + Principal.selectedCountry;
        	
            HttpPost httppost = new HttpPost(direccion);
            // The session token from Principal is sent as the Authorization header, so the server
            // sees the same session as the rest of the app.
            httppost.setHeader("Authorization", "Session "+Principal.token);

            HttpResponse response = null;
            
            try {
                // The passwords go in the form body, out of the URL that logs record
                List<NameValuePair> claves = new ArrayList<NameValuePair>();
                // The form field names are the ones the server reads for the current password and
                // the new password.
                claves.add(new BasicNameValuePair("ContrasenyaActual", uri[1]));
                claves.add(new BasicNameValuePair("ContrasenyaACambiar", uri[2]));
                httppost.setEntity(new UrlEncodedFormEntity(claves, "UTF-8"));
                response = httpclient.execute(httppost);
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            // The client is shut down whether or not execute succeeded, because the exceptions
            // above are caught and do not leave the method.
            httpclient.getConnectionManager().shutdown();

            // No response: reported as a failed change
            if (response == null) {
                return "";
            }

            //Checking response 
            return "" + response.getStatusLine().getStatusCode();
          
        }
        
        // Escapes a value for use as a query parameter
        private String codifica(String valor)
        {
        	// A null value comes back unchanged instead of reaching URLEncoder, which would throw
        	// on it.
        	if (valor == null) {
        		return valor;
        	}
        	try {
        		// With UTF-8, for example, "a b@c" becomes "a+b%40c".
        		return URLEncoder.encode(valor, "UTF-8");
        	} catch (UnsupportedEncodingException e) {
        		return valor;
        	}
        }
        
        /**
         * This runs on the UI thread, so it can close the loader and show a dialog directly.
         */
        @Override
        protected void onPostExecute(String result) 
        {
        	// Only the exact text "200" counts as success. For example, "401", "500" or the empty
        	// string all show the error dialog.
        	if (result.equals("200")){
        		carga.dismiss();
        		correcto.show();
        	}
        	else{
        		carga.dismiss();
        		error.show();
        	}
        }
		
		
	}
}
