/*
 * Shows one child's task agenda. The child's id, name and class, plus the account credentials,
 * come from the launch extras; the screen shows the child's stored alias or real name and an
 * optional photo from the device's Pictures/belrotia folder. It then runs a background GET whose
 * JSON array fills tareas and the list adapter. A loader dialog is shown before the request and
 * dismissed once the response is handled. Tapping a row opens DetalleTarea with that task's
 * fields, and the buttons open other screens with request code 1. onActivityResult refreshes the
 * photo and alias on result 20 and passes result 5 back to the caller.
 */
package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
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

public class Agenda extends Activity {
	
	/**
	 * Name of the preferences file; onCreate and onActivityResult both read the per-child alias
	 * from it.
	 */
	public static final String NOMBRE_PREF = "BelroTiaPref";
	
	ListView listaTareas;
	/**
	 * Copied from the launch extras and forwarded as extras to every activity started from here;
	 * all stay null if the intent carried no extras.
	 */
	String idHijo, nombreHijo, claseHijo,usuario,password;
	SharedPreferences settings;
	/**
	 * Task count text supplied by the caller and shown as is, while numTareas is set from the
	 * length of the downloaded array.
	 */
	String numeroTareas;
	int numTareas = 0;
	/**
	 * Row positions in the list match indexes here, because onPostExecute adds adapter rows in the
	 * same order; the item click listener depends on this.
	 */
	List<TareaAgenda> tareas;
	/**
	 * Index of the first task whose deadline has not passed, used to scroll the list; stays 0 when
	 * every deadline is past or none parses.
	 */
	int seleccionado = 0;
	AlertDialog carga;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_agenda);
        
        tareas = new ArrayList<TareaAgenda>();
        
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
        	idHijo = (String) extras.get ("idHijo");
        	nombreHijo = (String) extras.get ("nombreHijo");
        	claseHijo = (String) extras.get ("claseHijo");
            usuario = (String) extras.get ("usuario");
            password = extras.getString("password");
            numeroTareas = extras.getString("numeroTareas");
        }
        
        // MODE_PRIVATE keeps these preferences visible only to this app.
        settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
        
        
        Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");
		TextView titulo = (TextView)findViewById(R.id.titulo);
		titulo.setTypeface(font);
		TextView configuracionLabel = (TextView)findViewById(R.id.configuracionLabel);
		configuracionLabel.setTypeface(font);
		TextView nombreHijoAgenda = (TextView)findViewById(R.id.nombreHijoAgenda);
		nombreHijoAgenda.setTypeface(font);
		TextView numeroTareasTv = (TextView)findViewById(R.id.numTareas);
		numeroTareasTv.setTypeface(font);
		
		numeroTareasTv.setText(numeroTareas);
		
		// The alias key is "alias" plus the child id, so child "42" uses "alias42"; a missing or
		// empty alias falls back to the real name.
		String aliasP = "alias"+idHijo;
		String aliasAux = settings.getString(aliasP, "");
		if (aliasAux.equals("")){
			nombreHijoAgenda.setText(nombreHijo);
		}
		else{
			nombreHijoAgenda.setText(aliasAux);
		}
        
     // Obtenemos las referencias a los ListView
        listaTareas = (ListView)findViewById(R.id.listaTarea);
        
       // Programamos onclick sobre la lista
        listaTareas.setOnItemClickListener(new AdapterView.OnItemClickListener(){
   			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng){ 
   				
   				Intent i = new Intent(getApplicationContext(), DetalleTarea.class);
   				i.putExtra("idHijo", idHijo);
   				i.putExtra("nombreHijo", nombreHijo);
   				i.putExtra("claseHijo", claseHijo);
   				i.putExtra("usuario",usuario);
   				i.putExtra("password",password);
   				// myItemInt is the tapped row position and is used directly as an index into
   				// tareas.
   				i.putExtra("asignaturaTarea",tareas.get(myItemInt).getAsignatura());
   				i.putExtra("descripcionTarea",tareas.get(myItemInt).getNombre());
   				i.putExtra("fechaTarea",tareas.get(myItemInt).getFechaHasta());
   				i.putExtra("estadoTarea",tareas.get(myItemInt).getEstado());
   				i.putExtra("idTarea", tareas.get(myItemInt).getIdTarea());
   				// With CLEAR_TOP, if the target activity is already in the task, the activities
   				// above it are removed and it is brought forward.
   				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   				// Every screen opened here uses request code 1; only the result code is checked in
   				// onActivityResult.
   				startActivityForResult(i, 1); 	    	
   				
   			} 
   		});
        
        Button logout = (Button)findViewById(R.id.logout);
		logout.setOnClickListener(new View.OnClickListener() {
     		public void onClick(View v) {
     			// Result 5 tells the caller to close as well, so a logout unwinds each screen that
     			// handles this code.
     			setResult(5);
     			finish();
     		}
     	});
		
		
		// cargamos el loader
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View vistaAlerta = inflater.inflate(R.layout.loader, null);

	    builder.setView(vistaAlerta);
	    TextView tituloAlerta = (TextView) vistaAlerta.findViewById(R.id.tituloMensaje);
	    tituloAlerta.setTypeface(font);
	    
	    tituloAlerta.setText("Por favor, espere...");
	    
	    // Created here but shown only just before the request is started, at the end of onCreate.
	    carga = builder.create();
		
		
        
        Button configuracion = (Button) findViewById(R.id.configuracion);

		configuracion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), Configuracion.class);
				i.putExtra("idHijo", idHijo);
				i.putExtra("nombreHijo", nombreHijo);
				i.putExtra("claseHijo", claseHijo);
				i.putExtra("usuario",usuario);
				i.putExtra("password",password);				
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 1);	    
			}
		});
		
		Button filaConf = (Button) findViewById(R.id.filaConfAgenda);

		filaConf.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unlike the configuracion button, this one passes only the credentials and no
				// child data.
				Intent i = new Intent(getApplicationContext(), Configuracion.class);
				i.putExtra("usuario",usuario);
				i.putExtra("password",password);				
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 1);	    
			}
		});
        
        
        Button atras = (Button) findViewById(R.id.atras);
        atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), MisHijos.class);
				i.putExtra("usuario", usuario);
				i.putExtra("password",password);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 1);	    
			}
		});
        
        
        Button detalle = (Button) findViewById(R.id.detalleHijo);
       
        detalle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(), DetalleHijo.class);
				i.putExtra("idHijo", idHijo);
				i.putExtra("nombreHijo", nombreHijo);
				i.putExtra("claseHijo", claseHijo);
				i.putExtra("usuario",usuario);
				i.putExtra("password",password);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 1);	    
			}
		});
        
      //Busca si existe una imagen con el identificador del alumno como nombre y si la encuentra la muestra
        
        String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/belrotia/";
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 decodes at full 32-bit colour instead of a reduced pixel format.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
        // The photo is looked up as Pictures/belrotia/<idHijo>.jpg. If the file is missing or
        // cannot be decoded, decodeFile returns null and the layout's default image remains.
        Bitmap bitmap = BitmapFactory.decodeFile(dir+idHijo+".jpg", options);
        ImageView foto = (ImageView)findViewById(R.id.fotoAlumno);
        
        if (bitmap != null)
        	foto.setImageBitmap(bitmap);
        	
        carga.show ( );
        String urlApi = getString(R.string.url_agenda);
        // The query is the url_agenda resource followed by the child id, "&estado=0" and the
        // selected country; the result arrives in onPostExecute on the UI thread.
        new apiGetAgenda().execute( urlApi+idHijo +"&estado=0"+"&"+"Country"+"="+Principal.selectedCountry);

    }    
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true allows the menu to be shown, but no items are added to it.
        return true;
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		
		// Result 20 re-reads the photo file and the alias, so changes made in the child screen
		// show up without reloading the tasks.
		if (resultCode == 20)
		{
			String pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/belrotia/";
	        
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPreferredConfig = Bitmap.Config.ARGB_8888;  
	        Bitmap bitmapHijo = BitmapFactory.decodeFile(pictureDirectory+idHijo+".jpg", options);
	        ImageView fotoAlumno = (ImageView)findViewById(R.id.fotoAlumno);
	        
	        if (bitmapHijo != null)
	        	fotoAlumno.setImageBitmap(bitmapHijo);
	        	
	        //Recogemos el id del hijo seleccionado y su nombre
	        Bundle bundleIntent = getIntent().getExtras();
	        if (bundleIntent != null) {
	            nombreHijo = (String) bundleIntent.get ("nombreHijo");
	        }
	        
	    	//Cargamos los preferences
	        settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
	        
	      //Recogemos los cambios en alias y demas
	        TextView tv = (TextView)findViewById(R.id.nombreHijoAgenda);
	        	        
	        String aliasHijo = "alias"+idHijo;
	        aliasHijo = settings.getString(aliasHijo, "");
	        if (aliasHijo.equals("")){
	        	tv.setText(nombreHijo);
	        }
	        else{
	        	tv.setText(aliasHijo);
	        }
		}
		
		 // A logout signalled by any child screen is passed on to this screen's caller, which then
		 // also closes.
		 if (resultCode == 5)
		 {					 
			    setResult(5);
				finish();				
		 }
		
	}
    
   /**
    * doInBackground runs off the UI thread and returns the body or null; onPostExecute runs on the
    * UI thread, so it may touch the views and the dialog.
    */
   class apiGetAgenda extends AsyncTask<String,String, String> {
        
        @Override
        protected String doInBackground(String... uri) {
            
        	HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response;
            // Stays null for any non-200 status or transport error, and onPostExecute treats null
            // as a failed request.
            String responseString = null;
            try {
            	HttpGet request = new HttpGet(uri[0]);
                
            	// The session token is sent as "Session <token>" in the Authorization header.
            	request.setHeader("Authorization", "Session "+Principal.token);
                         
                response = httpclient.execute(request);
                StatusLine statusLine = response.getStatusLine();
                
                // Only a 200 response's body is read; other statuses close the content stream and
                // throw an IOException, which the catch below absorbs, so null is returned.
                if(statusLine.getStatusCode() == HttpStatus.SC_OK){
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    // The bytes are turned into text with the platform default charset.
                    responseString = out.toString();
                } 
                else{
                    //Closes the connection.
                    response.getEntity().getContent().close();
                    throw new IOException(statusLine.getReasonPhrase());
                }
            } catch (ClientProtocolException e) {
            } catch (IOException e) {
            }
            return responseString;
        	
        }
        
        protected void onPostExecute(String result) {
        	// the request failed: no list to show
        	if (result == null) {
        		carga.dismiss();
        		return;
        	}
        		
        	try {
        	// Expects a top-level array of task objects. getString throws on a missing key, which
        	// ends the loop, and the tasks added before that point are kept.
        	JSONArray jArray = new JSONArray(result);
           	int l = jArray.length();
           	// numTareas is the array length; if parsing stops partway, the display loop below
           	// also bounds by tareas.size().
           	numTareas = l;
            for (int i = 0; i < l; i++) {
				JSONObject jObject = jArray.getJSONObject(i);
				TareaAgenda t = new TareaAgenda();
				t.setAsignatura(jObject.getString("NombreAsignaturaVersionCurricular"));
				t.setPorcentaje(jObject.getString("PorcentajeRealizado"));
				t.setIdTarea(jObject.getString("IdTarea"));
				t.setNombre(jObject.getString("NombreTarea"));			
				t.setEstado(jObject.getString("IdEstado"));
				t.setFechaHasta(jObject.getString("FechaActivacionHasta"));
				tareas.add(t);
            }
			} 
        	catch (JSONException e) {     			
				e.printStackTrace();
			}
            
            AdapterAgenda adapter = new AdapterAgenda(getApplicationContext());
            
            // The pattern has no time zone, so deadlines are read in the device's default zone and
            // compared with the current time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Date hoy = new Date();
            boolean fechaMenor = true;
            
            // Selecciona la primera tarea cuya fecha limite no ha pasado
            for (int i=0;i<numTareas && i<tareas.size();i++)
        	{
                ObjectFilaAgenda o = new ObjectFilaAgenda();
                o.setnombreAsignatura(tareas.get(i).getAsignatura());
                o.setDescripcion(tareas.get(i).getNombre());
                String fechaHasta = tareas.get(i).getFechaHasta();
                o.setFecha (fechaHasta);
                // Progress and state arrive as strings, are parsed as floats and truncated, so
                // "75.5" becomes 75.
                o.setAvance((int) Float.parseFloat(tareas.get(i).getPorcentaje()));
                o.setEstado((int) Float.parseFloat(tareas.get(i).getEstado()));
                
                adapter.addItem(o);
                
                Date d = null;
        		try {
        			// An unparseable deadline leaves d null; the row is still shown but plays no
        			// part in choosing the selection.
        			d = format.parse(fechaHasta);
        		} catch (ParseException e) {
        			e.printStackTrace();
        		}
        		
        		// fechaMenor stays true while deadlines are in the past. The first deadline not
        		// before now sets seleccionado and turns the flag off, so later rows change
        		// nothing. For past, past, future, future, seleccionado becomes 2.
        		if (d!=null && fechaMenor)
        		{
        			if (d.before(hoy))
        				fechaMenor = true;
        			else
        			{
        				seleccionado = i;
        				fechaMenor = false;
        			}
        		} 
        	}
       
       	    listaTareas.setAdapter(adapter);
         	
         	//ANIMACION EN LISTA DE TAREAS
         		
     	    AnimationSet set = new AnimationSet(true);

     	    Animation animation = new AlphaAnimation(0.0f, 1.0f);
     	    animation.setDuration(800);
     	    set.addAnimation(animation);

	    	// The X values are multiples of the row's own width, so each row slides in from 50
	    	// widths to the right back to its place.
	    	Animation animation1 = new TranslateAnimation(
     	        Animation.RELATIVE_TO_SELF, 50.0f, Animation.RELATIVE_TO_SELF, 0.0f,
     	        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f
     	    );
     	    animation1.setDuration(800);
     	    set.addAnimation(animation1);

     	    // A delay of 0.1 starts each row 10% of the 800 ms duration after the previous one,
     	    // that is 80 ms.
     	    LayoutAnimationController controller = new LayoutAnimationController(set, 0.1f);
     	    listaTareas.setLayoutAnimation(controller);

     	   // Scrolls the list so that the first task not yet due is visible.
     	   listaTareas.setSelection(seleccionado);
     	    
     	   carga.dismiss ( );
     	    
     	    //FIN ANIMACION EN LISTA DE TAREAS
        }
    }
}
