/*
 * Drives a login screen. On creation it styles the form, builds reusable dialogs and counts
 * launches in shared preferences, and it shows a notification message when the launching intent
 * carries a url extra. Pressing login maps the spinner choice to a country code, then
 * Base64-encodes user, the Country marker, the code, a colon and the password, and hands the
 * result to the logIn task. After the splash delay, credentials saved by an earlier success start
 * the same task unless a notification arrived. logIn sends an HTTP GET with a Basic Authorization
 * header off the UI thread; a JSON reply with a non-empty access_token saves the credentials and
 * opens MisHijos.
 */
package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.parse.Parse;
import com.parse.ParseAnalytics;
import com.parse.ParseInstallation;
import com.parse.PushService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Principal extends Activity {
	/**
	 * Launch counter, -1 until onCreate reads it. A stored 0 on first launch becomes 1.
	 */
	int usos = -1;
	/**
	 * Name of the private preferences file that holds the launch count, the remembered credentials
	 * and the country code.
	 */
	public static final String NOMBRE_PREF = "BelroTiaPref";
	ImageView splash;
	EditText emailInput;
	EditText passwordInput;
	/**
	 * Empty keeps the splash for three seconds. Any other value, or null when extras exist without
	 * this key, hides it at once.
	 */
	String noSplash = "";
	private ScheduledExecutorService worker;
	Spinner country;
	Button entrar;
	AlertDialog confirmacion;
	AlertDialog error;
	AlertDialog carga;
	Context context;
	String tituloAlerta = "";
	String textoAlerta = "";
	AlertDialog alertaNotificacion;
	String memopassword = "";
	String memouser = "";
	/**
	 * Set when a url extra arrives, so that hideSplash skips auto-login and the notification
	 * dialog stays on screen.
	 */
	Boolean notificacionRecibida = false;
	/**
	 * Static, so other classes can read the country code and access token without an instance of
	 * this activity.
	 */
	public static String selectedCountry;
	public static String token;
	/**
	 * Codes sent to the server. The spinner labels are mapped to them when login is pressed.
	 */
	public static final String ESP = "ESP";
	public static final String COL = "COL";
	public static final String MEX = "MEX";
	/**
	 * Marker placed between the user name and the country code in the credential string.
	 */
	public static final String countryServiceName = "Country";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_principal);
		context = this;	
		
		Bundle extras = getIntent().getExtras();    
		String url = null;
		Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");
		if(extras !=null)
		{
	   		// The extras are cast to String, and a missing key gives null.
	   		url = (String) extras.get("url");
	   		noSplash = (String) extras.get("noSplash");
	   		tituloAlerta = (String) extras.get("titlenotif");
	   		textoAlerta =  (String) extras.get("subtitlenotif");

		}
		
		Builder alertBuildernotification = new AlertDialog.Builder(this);
		LayoutInflater inflaternotification = getLayoutInflater();
		View alertaViewNot = inflaternotification.inflate(R.layout.alerta, null);
		alertBuildernotification.setView(alertaViewNot).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) 
		    {
		       dialog.dismiss();
		    }
		});
		TextView mensajeNotificacion = (TextView) alertaViewNot.findViewById(R.id.mensajeAlerta);
		mensajeNotificacion.setTypeface(font);
		mensajeNotificacion.setAutoLinkMask(Linkify.WEB_URLS);
		// The dialog is built every time but is shown only when url is non-null. Linkify makes the
		// URL in the text tappable.
		mensajeNotificacion.setText(textoAlerta + " " + url);
		mensajeNotificacion.setMovementMethod(LinkMovementMethod.getInstance());
				
		TextView tituloMensaje = (TextView) alertaViewNot.findViewById(R.id.tituloMensaje);
		tituloMensaje.setTypeface(font);
		tituloMensaje.setText(tituloAlerta);
		
		alertaNotificacion = alertBuildernotification.create();
		
		if (url != null) 
		{
			notificacionRecibida = true;
			alertaNotificacion.show();
		}
		
	    // Read, increment and write back the launch count. For example, a stored 4 becomes 5, and
	    // commit writes it synchronously.
	    SharedPreferences settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
	    usos = settings.getInt("usos", 0);
	    usos++;
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("usos", usos); 
		editor.commit();
		findViewById(R.id.mainLayout).requestFocus();
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(font);
		TextView email = (TextView) findViewById(R.id.nombreAlumno);
		email.setTypeface(font);
		TextView password = (TextView) findViewById(R.id.textoAlias);
		password.setTypeface(font);
		TextView textoNuevo = (TextView) findViewById(R.id.textoRecuperarPassword);
		textoNuevo.setTypeface(font);
		emailInput = (EditText) findViewById(R.id.email);
		emailInput.setTypeface(font);
		passwordInput = (EditText) findViewById(R.id.password);
		passwordInput.setTypeface(font);
		// Values saved after the last successful login. Both are empty when there has been none.
		memouser = settings.getString("memouser", "");
		memopassword = settings.getString("memopassword", "");
		// Restores the country code so that auto-login in hideSplash can use it without the
		// spinner.
		Principal.selectedCountry = settings.getString("selectedCountry", "");
		country = (Spinner) findViewById(R.id.spinner_paises);
		Button recuperar = (Button)findViewById(R.id.botonEnviar);
		recuperar.setTypeface(font);
		
		entrar = (Button)findViewById(R.id.botonCancelar);
		entrar.setTypeface(font);
		
		Button nuevo = (Button)findViewById(R.id.botonNuevoUsuario);
		nuevo.setTypeface(font);
		
		splash = (ImageView) this.findViewById(R.id.splashImage);
		
		// Loading dialog, shown while logIn runs. It is dismissed by the task outcomes and again
		// in onResume.
		Builder builderCarga = new AlertDialog.Builder(this);
		LayoutInflater inflaterCarga = getLayoutInflater();
		View vistaAlerta = inflaterCarga.inflate(R.layout.loader, null);
		builderCarga.setView(vistaAlerta);
		
		TextView tituloCarga = (TextView) vistaAlerta.findViewById(R.id.tituloMensaje);
		tituloCarga.setTypeface(font);
		tituloCarga.setText("Por favor, espere...");
		
		carga = builderCarga.create();
		// Shown when the email or the password field is empty. Its accept button restores the
		// login button's background.
		Builder builderConfirmacion = new AlertDialog.Builder(this);
		LayoutInflater inflaterConfirmacion = getLayoutInflater();
		View alertaView = inflaterConfirmacion.inflate(R.layout.alerta,null);
		builderConfirmacion.setView(alertaView).setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int id) {
		    	entrar.setBackgroundResource(R.drawable.fondobotonazul);
		    	dialog.dismiss();
		    }
		});
		
		TextView alertamensaje = (TextView) alertaView.findViewById(R.id.mensajeAlerta);
		alertamensaje.setTypeface(font);
		alertamensaje.setText(R.string.entrar_no_user);
		
		TextView alertatitulo = (TextView) alertaView.findViewById(R.id.tituloMensaje);
		alertatitulo.setTypeface(font);
		alertatitulo.setText(R.string.titulo_entrar_no_user);
		
		confirmacion = builderConfirmacion.create();
		
		// Shown when login yields no body, an empty token or JSON that cannot be parsed.
		AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
       	View view = inflater.inflate(R.layout.alerta, null);
        errorDialogBuilder.setView(view)
        .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id)
	        {
	        		entrar.setBackgroundResource(R.drawable.fondobotonazul);
	        		dialog.dismiss();
	        }
    	});
       	TextView mensajeAlerta = (TextView) view.findViewById(R.id.mensajeAlerta);
	  	mensajeAlerta.setTypeface(font);
	  	mensajeAlerta.setText(R.string.error_user_login);
	  	
	  	TextView tituloMensajeAlerta = (TextView) view.findViewById(R.id.tituloMensaje);
	  	tituloMensajeAlerta.setTypeface(font);
	  	tituloMensajeAlerta.setText(R.string.titulo_entrar_no_user);
		
        error = errorDialogBuilder.create();
        
		recuperar.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				// The pressed background stays until onResume resets it on return.
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				
				Intent i = new Intent(getApplicationContext(), RecuperarPassword.class);
				startActivity(i);
			}
		});
		
		nuevo.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				
				Intent i = new Intent(getApplicationContext(), NuevoUsuario.class);
				startActivity(i);
			}
		});
			
		entrar.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				String user = emailInput.getText().toString();
				String password = passwordInput.getText().toString();
				
				// A label equal to the espana string becomes ESP, otherwise colombia becomes COL
				// and mexico becomes MEX. Any other label passes through unchanged, which is how
				// the placeholder entry is caught by the next check.
				Principal.selectedCountry = country.getSelectedItem().toString().equals(context.getString(R.string.espana)) ? ESP:country.getSelectedItem().toString().equals(context.getString(R.string.colombia)) ? COL:country.getSelectedItem().toString().equals(context.getString(R.string.mexico)) ? MEX: country.getSelectedItem().toString();
				if (!user.equals("") && !password.equals(""))
				{
					// The country placeholder is still selected, so a fresh error dialog is built
					// and shown instead of logging in.
					if (Principal.selectedCountry.equals(getString(R.string.select_country)))
					{
				    	AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(Principal.this);
				        LayoutInflater inflater = getLayoutInflater();
				       	View view = inflater.inflate(R.layout.alerta, null);
				        errorDialogBuilder.setView(view)
				        .setPositiveButton(R.string.aceptar, new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id)
					        {
				        		entrar.setBackgroundResource(R.drawable.fondobotonazul);
				        		dialog.dismiss();
					        }
				    	});
				       	Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");
				      	TextView mensajeAlerta = (TextView) view.findViewById(R.id.mensajeAlerta);
					  	mensajeAlerta.setTypeface(font);
					  	mensajeAlerta.setText(R.string.error_seleciconar_pais);
					  	
					  	TextView tituloMensajeAlerta = (TextView) view.findViewById(R.id.tituloMensaje);
					  	tituloMensajeAlerta.setTypeface(font);
					  	tituloMensajeAlerta.setText(R.string.titulo_entrar_no_user);
						
				        errorDialogBuilder.create().show();
					}
					else
					{
						carga.show();
						// Basic auth credentials: user + "Country" + country code + ":" + password
						String toEncode = emailInput.getText()+Principal.countryServiceName+Principal.selectedCountry+":"+passwordInput.getText();
						byte[] encode = null;
						try {
							encode = toEncode.getBytes("UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} 
						// Base64.DEFAULT adds line breaks every 76 characters and a trailing
						// newline. Removing them keeps the header value on one line.
						String credenciales = Base64.encodeToString(encode, Base64.DEFAULT).replace("\n", "");
						new logIn().execute(credenciales);
					}
				} 
				else
					confirmacion.show();
			}
		});
		
		
		// Sets up the Parse push and analytics and the Flurry session. Pushes open this same
		// activity by default.
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	    ParseAnalytics.trackAppOpened(getIntent());
	    PushService.setDefaultPushCallback(Principal.this, Principal.class);
	    ParseInstallation.getCurrentInstallation().saveInBackground();
	    FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
	    
	    // Decides the splash: an empty noSplash schedules hideSplash, while null or any other
	    // value hides the image now.
	    if(noSplash != null)
		{
			if(noSplash.equals(""))
			{
				Handler mHandler = new Handler();
			    
		    	// hideSplash runs on the main thread after 3000 ms, so auto-login starts only once
		    	// the splash is gone.
		    	mHandler.postDelayed(hideSplash, 3000);
			}
			else
			{
				splash.setVisibility(View.GONE);
			}
		}
		else
		{
			splash.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true without inflating anything, so the menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Button recuperar = (Button)findViewById(R.id.botonEnviar);
		Button entrar = (Button)findViewById(R.id.botonCancelar);
		Button nuevo = (Button)findViewById(R.id.botonNuevoUsuario);
		recuperar.setBackgroundResource(R.drawable.fondobotongris);
		nuevo.setBackgroundResource(R.drawable.fondobotonazul);
		entrar.setBackgroundResource(R.drawable.fondobotonazul);

		carga.dismiss();
	}
	
	/**
	 * Hides the splash, then logs in with the remembered credentials when both are non-empty and
	 * no notification was received.
	 */
	private Runnable hideSplash = new Runnable()
	{
		public void run()
		{
			splash.setVisibility(View.GONE);
			if(!memouser.equals("") && !memopassword.equals("") && notificacionRecibida == false)
			{
				// Fills the fields so that onPostExecute, which reads them, saves the same values
				// again.
				emailInput.setText(memouser);
				passwordInput.setText(memopassword);
				carga.show();
				// Uses the country code restored from preferences, not the spinner.
				String toEncode = memouser+Principal.countryServiceName+Principal.selectedCountry+":"+memopassword;
				byte[] encode = null;
				try {
					encode = toEncode.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} 
				String credenciales = Base64.encodeToString(encode, Base64.DEFAULT).replace("\n", "");
				new logIn().execute(credenciales);
			}
		}
	};
	
	/**
	 * params[0] is the Base64 credential string. The result is the raw response body, or null on
	 * any failure.
	 */
	class logIn extends AsyncTask<String, String, String>		
	{
		@Override
		protected String doInBackground(String... params) {
			String res = null;
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(getString(R.string.url_login));
			// Sends the credentials as HTTP Basic authentication on a GET to the url_login
			// address.
			httpGet.setHeader("Authorization", "Basic " +params[0]);
			
			try 
			{
				HttpResponse response = httpclient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 yields a body. Other statuses close the stream and throw an
				// IOException, which is caught below and leaves res null.
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
				  ByteArrayOutputStream out = new ByteArrayOutputStream();
				  response.getEntity().writeTo(out);
				  out.close();
				  res = out.toString();
				} 
	            else
	            {
	              //Closes the connection.
	              response.getEntity().getContent().close();
	              throw new IOException(statusLine.getReasonPhrase());
	            }
			} 
			catch (ClientProtocolException e) 
			{
				Log.v("error", "client protocol exception");
				carga.dismiss();
				
			} 
			catch (IOException e) 
			{
				Log.v("error", "io exception");
				carga.dismiss();
			}
			// Reached after success and after both catches, so the connection manager shuts down
			// either way.
			httpclient.getConnectionManager().shutdown();
			return res;
		}
		@Override
		protected void onPostExecute(String result) {
			// Null covers network errors and non-200 statuses alike, and the user sees the generic
			// login error.
			if (result == null)
			{
				carga.dismiss();
				error.show();
			}
			else
			{
				try
				{
					JSONObject objAct = new JSONObject(result);
					// getString throws when access_token is absent, and the catch below reports
					// that as a login error.
					String token = objAct.getString("access_token");
					if (!token.equals(""))
					{
						carga.dismiss();
						String user,password;
						// Reads the credentials from the fields. For auto-login, hideSplash filled
						// them from preferences beforehand.
						user = emailInput.getText().toString();
						password = passwordInput.getText().toString();
						SharedPreferences settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("memouser", user); 
						editor.putString("memopassword", password);
						// Saves the credentials and country so that the next launch can log in
						// automatically after the splash.
						editor.putString("selectedCountry", selectedCountry);
						editor.commit();
						// Clears only the password field, so returning to this screen shows the
						// email but an empty password.
						passwordInput.setText("");
						Intent i = new Intent(getApplicationContext(), MisHijos.class);
						i.putExtra("usuario", user);
						i.putExtra("password", password);
						// The token extra carries the whole JSON body, while the static token
						// holds only the access_token value.
						i.putExtra("token", result);
						Principal.token = token;
						// If MisHijos is already in the task, the activities above it are finished
						// and it comes to the front.
						i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}
					else
					{
						carga.dismiss();
						error.show();
					}
				}
				catch(Exception ex)
				{
					carga.dismiss();
					error.show();
				}
			}
		}	
	}
}
