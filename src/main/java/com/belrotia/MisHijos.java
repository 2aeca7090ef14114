/*
 * Shows the logged-in parent's children as a list and routes taps to their agenda or to settings.
 * onCreate reads the user and password from the intent extras, shows the loading dialog and starts
 * apiGetInfoPadre. Its onPostExecute parses the parent id and only then starts apiGetListaHijos.
 * That task fills alumnos, builds the adapter rows and registers push channels and installation
 * fields with Parse. Result code 5 means logout: the logout button returns it to the caller, and a
 * child screen returning it makes this screen clear the stored credentials and close.
 */
package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.PushService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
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

public class MisHijos extends Activity
{
	/**
	 * Application context, used so the push subscription in apiGetListaHijos does not hold this
	 * activity.
	 */
	Context ctx;
	String alias = "";
	
	ListView listaHijos;
	/**
	 * Filled in JSON order by apiGetListaHijos, so list position i maps to alumnos index i; the
	 * appended link row sits at index alumnos.size().
	 */
	List<Alumno> alumnos;
	/**
	 * Loading dialog shown in onCreate; each end of the request chain, success or failure,
	 * dismisses it.
	 */
	AlertDialog carga;
	int numHijos;
	/**
	 * Taken from the intent extras and passed unchanged to every screen this one starts.
	 */
	String usuario = null, password = "";
	int idPadre = 0;
	
	AdapterMisHijos adapterHijos = null;
	
	SharedPreferences settings;
    public static final String NOMBRE_PREF = "BelroTiaPref";
	
    /**
     * usos, notificaciones and the two Parse ids are only copied into the Parse installation at
     * the end of apiGetListaHijos.
     */
    int usos = 0;
    boolean notificaciones = false;
    String idColegioParse,  idPadreParse;
    
    /**
     * requestCode is not checked, so any screen started from here that returns 5 triggers the
     * logout path.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == 5)
        {
        	//vaciamos las prefs
        	SharedPreferences settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
			SharedPreferences.Editor shared = settings.edit();
			shared.putString("memouser", "");
			shared.putString("memopassword", "");
			shared.commit();
			
			finish();
        }
    }
    /**
     * Reloads each row's photo from Pictures/belrotia/<idAlumno>.jpg so a photo changed on another
     * screen shows on return; a file that fails to decode leaves the row's current bitmap in
     * place.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // adapterHijos stays null until the first list load finishes, so nothing is refreshed
        // before then.
        if (adapterHijos != null)
		{
			for (int i = 0; i < adapterHijos.getmData().size(); i++)
			{
				String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/belrotia/";
				Options options = new Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				Bitmap bitmapHijo = BitmapFactory.decodeFile(dir + adapterHijos.getmData().get(i).getIdAlumno()+".jpg",options);
				if (bitmapHijo != null)
				{
					adapterHijos.getmData().get(i).setBitmap(bitmapHijo);
				}				
			}
			// Without this the ListView keeps drawing the old bitmaps.
			adapterHijos.notifyDataSetChanged();
		}
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mis_hijos);
        
        ctx = getApplicationContext();
        
        // With no extras, usuario stays null and the info URL ends with the text "null".
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
        	usuario = (String) extras.get("usuario");
        	password = (String) extras.get("password");
        }
        
        settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
        // Defaults are 0 uses and notifications off when the keys were never stored.
        usos = settings.getInt("usos", 0);
		notificaciones = settings.getBoolean("notificaciones", false);
		
		alumnos = new ArrayList<Alumno>();

		Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");
		TextView titulo = (TextView)findViewById(R.id.titulo);
		titulo.setTypeface(font);
		TextView configuracionLabel = (TextView)findViewById(R.id.configuracionLabel);
		configuracionLabel.setTypeface(font);

		listaHijos = (ListView)findViewById(R.id.listaTarea);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = this.getLayoutInflater();
		// The inflated layout becomes the dialog body; only its title text is changed here.
		View vistaAlerta = inflater.inflate(R.layout.loader, null);
		
		builder.setView(vistaAlerta);

		TextView mensaje = (TextView)vistaAlerta.findViewById(R.id.tituloMensaje);
		mensaje.setTypeface(font);
		mensaje.setText("Por favor, espere...");
		carga = builder.create();
		
		// Sets result 5, the same code onActivityResult treats as logout, so the caller can react
		// to it.
		Button logout = (Button)findViewById(R.id.logout);
		logout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setResult(5);
				finish();
			}
		});
		
		Button configuracion = (Button)findViewById(R.id.configuracion);
		configuracion.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(getApplicationContext(),Configuracion.class);
				i.putExtra("usuario",usuario);
                i.putExtra("password",password);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i,1);
			}
		});
		
		Button filaConf = (Button)findViewById(R.id.filaConfAgenda);
		filaConf.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent i=new Intent(getApplicationContext(),Configuracion.class);
				i.putExtra("usuario",usuario);
                i.putExtra("password",password);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i,1);
			}
		});

		// Tapping the trailing link row gives myItemInt == alumnos.size(), which fails the check,
		// so that tap does nothing.
		listaHijos.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng)
			{
				if (myItemInt < alumnos.size())
				{
					Intent i=new Intent(getApplicationContext(),Agenda.class);
					i.putExtra("idHijo",alumnos.get(myItemInt).getId());
					i.putExtra("nombreHijo",alumnos.get(myItemInt).getNombre() + " " + alumnos.get(myItemInt).getApellidos());
					i.putExtra("claseHijo",alumnos.get(myItemInt).getClase());
					i.putExtra("usuario",usuario);
					i.putExtra("password",password);
					i.putExtra("numeroTareas",alumnos.get(myItemInt).getTareasPendientes());
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(i,1);
				}
			}
		});

		// Starts the chain: parent info first, then the children list, which needs the parent id;
		// the dialog is shown right after the task is queued.
		new apiGetInfoPadre().execute(getString(R.string.url_infoPadre)+usuario+"&Country="+Principal.selectedCountry);
		carga.show();
    }
    /**
     * Returns the body only on HTTP 200; any other status throws inside the try so it reaches the
     * same catch, and null is returned.
     */
    class apiGetListaHijos extends AsyncTask<String, String, String>
	{
		@Override
        protected String doInBackground(String... uri)
		{
			HttpClient httpclient = new DefaultHttpClient();
			
			String responseString = null;
			try
			{	
				HttpGet httpGet = new HttpGet(uri[0]);
				httpGet.setHeader("Authorization", "Session "+ Principal.token);
				HttpResponse response = httpclient.execute(httpGet);
				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				}
				else
				{
					// Closes the unread body so the connection is released before the exception
					// leaves.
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
			return responseString;
		}
		@Override
        protected void onPostExecute(String result)
		{
			// the request failed and the loader was already dismissed
			if (result == null)
			{
				carga.dismiss();
				return;
			}

			Alumno a = new Alumno();

			try
			{
				JSONArray jArray = new JSONArray(result);
	
				// numHijos is the full array length; if parsing stops partway, alumnos is shorter,
				// and the row loop below also bounds by alumnos.size().
				int l = jArray.length();
				numHijos = l;

				for (int i=0; i < l; i++)
				{
					JSONObject jObject = jArray.getJSONObject(i);
					
					a = new Alumno();
					a.setNombre(jObject.getString("Nombre"));
					a.setApellidos(jObject.getString("Apellidos"));
					a.setId(jObject.getString("Id"));
					a.setClase(jObject.getString("IdClase"));
					a.setTareasPendientes(jObject.getString("NumeroTareasPendientes"));
					// Each child subscribes to channel "C" plus its class id; siblings in the same
					// class subscribe to the same channel again.
					PushService.subscribe(ctx, "C"+jObject.getString("IdClase"), Principal.class);
					// Overwritten for every child, so the last one wins: children at schools 3
					// then 7 leave "7".
					idColegioParse = jObject.getString("IdColegio");
					alumnos.add(a);
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				Log.v("error", "jsonException");
				carga.dismiss();
			}

			String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/belrotia/";
			Options options = new Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// Shared fallback photo for children without their own file; if it is missing too, the
			// row bitmap is null.
			Bitmap bitmap = BitmapFactory.decodeFile(dir + "1.jpg",options);
			
			AdapterMisHijos adapter = new AdapterMisHijos(getApplicationContext());
			for (int i = 0; i < numHijos && i < alumnos.size(); i++)
			{
				ObjectFilaMisHijos hijo = new ObjectFilaMisHijos();
				// Per-child alias key, e.g. id "42" gives "alias42"; an empty stored value falls
				// back to "Nombre Apellidos".
				String aliasP = "alias" + alumnos.get(i).getId();
				String aliasAux = settings.getString(aliasP, "");
				
				if (aliasAux.equals(""))
					hijo.setNombreHijo(alumnos.get(i).getNombre() + " " + alumnos.get(i).getApellidos());
				else
					hijo.setNombreHijo(aliasAux);
				Bitmap bitmapHijo = BitmapFactory.decodeFile(dir + alumnos.get(i).getId()+".jpg",options);
				if (bitmapHijo == null)
				{
					hijo.setBitmap(bitmap);
				}
				else
				{
					hijo.setBitmap(bitmapHijo);
				}
				hijo.setTareasPendientes(alumnos.get(i).getTareasPendientes());
                hijo.setIdAlumno(alumnos.get(i).getId());
				adapter.addItem(hijo);
			}
			// Trailing row with no photo and the vincular_hijo text, always added even when no
			// children were parsed.
			ObjectFilaMisHijos hijo = new ObjectFilaMisHijos();
			hijo.setBitmap(null);
			hijo.setNombreHijo(getString(R.string.vincular_hijo));
			adapter.addItem(hijo);
			listaHijos.setAdapter(adapter);
			adapterHijos = adapter;

			// Each row fades from 0 to 1 alpha over 800 ms while sliding in from 50 times its own
			// width to its place; rows start 0.1 of the duration apart.
			AnimationSet set = new AnimationSet(true);

		    Animation animation = new AlphaAnimation(0.0f, 1.0f);
		    animation.setDuration(800);
		    set.addAnimation(animation);

		   	Animation animation2 = new TranslateAnimation( Animation.RELATIVE_TO_SELF, 50.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		    animation2.setDuration(800);
		    set.addAnimation(animation2);

		    LayoutAnimationController controller = new LayoutAnimationController(set, 0.1f);
		    listaHijos.setLayoutAnimation(controller);

			carga.dismiss();
			
			// Stores the parent id, use count, school channel and the "Si"/"No" notification flag
			// on this device's installation and saves it without blocking.
			ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			installation.put("identificadorPadre", idPadreParse);
			installation.put("usos", usos);
			installation.put("colegio", "C" + idColegioParse);
			if (notificaciones)
				installation.put("notificaciones", "Si");
			else
				installation.put("notificaciones", "No");
			installation.saveInBackground();
		}
	}
	
	/**
	 * Fetches the logged-in parent's record; network and status failures are swallowed and produce
	 * a null result.
	 */
	class apiGetInfoPadre extends AsyncTask<String, String, String>
	{
		@Override
        protected String doInBackground(String... uri)
		{
			HttpClient httpclient = new DefaultHttpClient();

			String responseString = null;
			try
			{
				HttpGet httpGet = new HttpGet(uri[0]);
				httpGet.setHeader("Authorization", "Session " + Principal.token);
				HttpResponse response = httpclient.execute(httpGet);

				StatusLine statusLine = response.getStatusLine();
				if(statusLine.getStatusCode() == HttpStatus.SC_OK)
				{
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					response.getEntity().writeTo(out);
					out.close();
					responseString = out.toString();
				}
				else
				{
					response.getEntity().getContent().close();
					throw new IOException(statusLine.getReasonPhrase());
				}
			}
			catch (ClientProtocolException e)
			{
			}
			catch (IOException e)
			{
			}

			return responseString;
		}

		@Override
        protected void onPostExecute(String result)
		{
			if (result!=null)
			{
				try
				{
					JSONObject jObject = new JSONObject(result);
					// getInt fails with JSONException when Id is missing or not numeric, which
					// ends the chain and dismisses the dialog.
					idPadre = jObject.getInt("Id");
					idPadreParse = "" + idPadre;

					// The children request is made only here, once idPadre is known.
					new apiGetListaHijos().execute(getString(R.string.url_listaHijos)+idPadre+"&Country="+Principal.selectedCountry);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					carga.dismiss();
				}
			} else
			{
				carga.dismiss();
			}
		}
	}

	/**
	 * Returns true without inflating a menu, so the options menu has no items.
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        return true;
    }
}
