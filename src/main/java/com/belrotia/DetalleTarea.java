/*
 * Shows the detail of one homework task whose fields arrive as intent extras, then loads the
 * task's activities from the API. onCreate fills the subject, description and formatted due date,
 * colours the subject by keywords in its name, builds the wait dialog and only then starts the
 * background request, showing the dialog. apiGetDetalleTarea fetches the JSON on a worker thread,
 * and its onPostExecute fills tareas and numTareas, binds the list with an entrance animation and
 * always dismisses the dialog.
 */
package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalleTarea extends Activity {
	
	/**
	 * Codes of the EstadoActividad field in the response, mapped to string resources in
	 * onPostExecute; any other code sets no estado on the row.
	 */
	final static int pendiente = 0, iniciada = 1, enviada = 2, realizada = 3;
	
    public static final String NOMBRE_PREF = "BelroTiaPref";
    SharedPreferences settings;
    TextView asignatura,detalle,fecha;
    ListView listaTarea;
    AlertDialog carga;
    List<DatosDetalleTarea> tareas;
    /**
     * Number of elements in the parsed response array; bounds the adapter loop together with
     * tareas.size().
     */
    int numTareas = 0;
    
    /**
     * Suffix appended to the date text; stays empty unless the due date is already past.
     */
    String caducada="";
    
	String idHijo,claseHijo,nombreHijo,usuario,password,asignaturaTarea,descripcionTarea,fechaTarea,estadoTarea,idTarea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_detalle_tarea);
		
		
		tareas = new ArrayList<DatosDetalleTarea>();

		// Without extras every field stays null, including idHijo and idTarea used in the request
		// URL.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idHijo = (String) extras.get("idHijo");
			nombreHijo = (String) extras.get("nombreHijo");
			claseHijo = (String) extras.get("claseHijo");
			usuario = (String) extras.get("usuario");
			password = (String) extras.get("password");
			
			asignaturaTarea = (String) extras.get("asignaturaTarea");
			descripcionTarea = (String) extras.get("descripcionTarea");
			fechaTarea = (String) extras.get("fechaTarea");
			estadoTarea = (String) extras.get("estadoTarea");
			idTarea = (String) extras.get("idTarea");
			
		}
		
		settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
		Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");
		TextView titulo = (TextView) findViewById(R.id.titulo);
		titulo.setTypeface(font);
		
		asignatura = (TextView) findViewById(R.id.textAsignatura);
		asignatura.setTypeface(font);
        //Esto es necesario para que funcione el marquee.
		asignatura.setSelected(true);
		asignatura.requestFocus();
		
		detalle = (TextView) findViewById(R.id.textDetalleTarea);
		detalle.setTypeface(font);
        //Esto es necesario para que funcione el marquee.
		detalle.setSelected(true);
		detalle.requestFocus();
		
		fecha = (TextView) findViewById(R.id.textFechaTarea);
		fecha.setTypeface(font);
		fecha.setTextColor(Color.parseColor("#888888"));
		
		asignatura.setText(asignaturaTarea);
		detalle.setText(descripcionTarea);
		
		listaTarea = (ListView) findViewById(R.id.listaTarea);

		
		// Alerta de espera
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		View vistaAlerta = inflater.inflate(R.layout.loader, null);
		builder.setView(vistaAlerta);
		TextView tituloAlerta = (TextView) vistaAlerta.findViewById(R.id.tituloMensaje);
		tituloAlerta.setTypeface(font);
		tituloAlerta.setText("Por favor, espere...");
		carga = builder.create();
		
		// Input like "2014-03-10T18:00:00" is reformatted as weekday, day, "de" and month name in
		// the default locale; a parse failure is only logged, d stays null and the date view keeps
		// its layout text.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		SimpleDateFormat sdfOut = new SimpleDateFormat("EEEE dd 'de' MMMM");
		String fechaSalida;
		Date d = null;
		try {
			d = sdf.parse(fechaTarea);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		if (d != null) {
			 // Compared with the current time when the screen is created, so a task due earlier
			 // today is already shown as expired.
			 if(d.before(new Date())){
				 caducada = " (Caducada)";
			 }  
			fechaSalida = sdfOut.format(d);
			fecha.setText(fechaSalida + caducada);
		}
		
		// Establecer color de la asignatura.
		String asignaturaLower = asignaturaTarea.toLowerCase();
		// Default colour; the checks below are not exclusive, so when several keywords match, the
		// last matching block wins, e.g. "historia de la tecnología" ends with the tecnología
		// colour. Matching is a substring test on the lowercased name, so accented keywords need
		// accented names.
		asignatura.setTextColor(Color.parseColor("#676C63"));
	    
	    if( asignaturaLower.contains("biología") || asignaturaLower.contains("natural") || asignaturaLower.contains("science")){
	        asignatura.setTextColor(Color.parseColor("#97BF0D"));
	    }
	    if( asignaturaLower.contains("social") || asignaturaLower.contains("geografía") || asignaturaLower.contains("historia") || asignaturaLower.contains("history") || asignaturaLower.contains("geography")){
	        asignatura.setTextColor(Color.parseColor("#9D8573"));
	    }
	    if( asignaturaLower.contains("lengua") || asignaturaLower.contains("literatura")){
	        asignatura.setTextColor(Color.parseColor("#933580"));
	    }
	    if( asignaturaLower.contains("inglés") ){
	        asignatura.setTextColor(Color.parseColor("#A76335"));
	    }
	    if( asignaturaLower.contains("matemáticas") ){
	        asignatura.setTextColor(Color.parseColor("#E5352D"));
	    }
	    if( asignaturaLower.contains("tecnología") ){
	        asignatura.setTextColor(Color.parseColor("#F29512"));
	    }
		
		// ---------------------------------------------------------
		// Botones
		// ---------------------------------------------------------

		// Atrás
		Button atras = (Button) findViewById(R.id.atras);
		atras.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String urlApi = getString(R.string.url_detalle_tarea);

		// idHijo is appended straight after the resource string, so that string must end where the
		// child id goes; the task id and the country selected in Principal follow as extra query
		// parameters.
		new apiGetDetalleTarea().execute(urlApi + idHijo + "&IdAlumnoTarea=" + idTarea + "&" + "Country" + "=" + Principal.selectedCountry);
		
		// Shown after starting the task; onPostExecute runs on the UI thread and dismisses it
		// whether the request succeeded or not.
		carga.show();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu stays empty.
		return true;
		
	}

	/**
	 * Runs one GET: doInBackground returns the body or null, and onPostExecute parses and displays
	 * it on the UI thread.
	 */
	class apiGetDetalleTarea extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... uri) {

			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			String responseString = null;
			HttpGet httpGet = new HttpGet(uri[0]);
			// Authenticates with the session token kept in Principal.
			httpGet.setHeader("Authorization", "Session " + Principal.token);
			try {
				response = httpclient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				// Only status 200 yields a body; any other status closes the content stream and
				// throws, which the catches below turn into a null result.
				if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				} else {
					// Closes the connection.
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			} catch (ClientProtocolException e) {
				// Errors leave responseString as null
			} catch (IOException e) {
				// Errors leave responseString as null
			}

			// null tells onPostExecute that the request failed in some way.
			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			
			// On a null result the list is left untouched and only the dialog is dismissed.
			if (result != null) {
				try {

					JSONArray jArray = new JSONArray(result);
					int l = jArray.length();
					// Set before the elements are read, so if one fails to parse the loop stops
					// early: with 5 elements and the third missing "Titulo", numTareas is 5 but
					// tareas holds 2, and the i < tareas.size() bound keeps the adapter loop in
					// range.
					numTareas = l;

					for (int i = 0; i < l; i++) {

						JSONObject jObject = jArray.getJSONObject(i);
						
						DatosDetalleTarea t = new DatosDetalleTarea();
						t.setNombre(jObject.getString("Titulo"));
						
						int est = jObject.getInt("EstadoActividad");
						
						switch(est){
							case pendiente: t.setEstado(getString(R.string.pendiente));break;
							case iniciada: t.setEstado(getString(R.string.iniciada)); break;
							case enviada: t.setEstado(getString(R.string.enviada)); break;
							case realizada: t.setEstado(getString(R.string.realizada)); break;
						}
						
						tareas.add(t);
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Copies each parsed task into a row object for the adapter.
				AdapterDetalleTarea adapter = new AdapterDetalleTarea(getApplicationContext());
				ObjectFilaDetalleTarea o;

				for (int i=0;i<numTareas && i<tareas.size();i++){
					o = new ObjectFilaDetalleTarea();
					o.setNombre(tareas.get(i).getNombre());
					o.setEstado(tareas.get(i).getEstado());
					adapter.addItem(o);
				}
				
				listaTarea.setAdapter(adapter);
				
			    // Each row fades in and slides into place over 800 ms.
			    AnimationSet set = new AnimationSet(true);
			    Animation animation = new AlphaAnimation(0.0f, 1.0f);                
			    animation.setDuration(800);
			    set.addAnimation(animation);

			    // RELATIVE_TO_SELF multiplies the value by the row's own width, so rows start 50
			    // widths to the right and end at their place.
			    animation = new TranslateAnimation(
			    	    Animation.RELATIVE_TO_SELF, 50.0f,  Animation.RELATIVE_TO_SELF, 0.0f,
			    	    Animation.RELATIVE_TO_SELF, 0.0f,   Animation.RELATIVE_TO_SELF, 0.0f         
			    );              
			    animation.setDuration(800);               
			    set.addAnimation(animation);  //AÑADE LA ANIMACION AL CONJUNTO

			    // A delay of 0.1 starts each row 10% of the 800 ms duration, 80 ms, after the
			    // previous one.
			    LayoutAnimationController controller =                                                   
			        new LayoutAnimationController(set, 0.1f);    
			    listaTarea.setLayoutAnimation(controller);	
				
			}

			carga.dismiss();
			
		}
	}
	
}
