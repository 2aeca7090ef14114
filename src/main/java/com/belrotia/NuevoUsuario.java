/*
 * Shows the new-user screen without a title bar and applies the dinr.ttf asset font to its title
 * and text views. The four dialog fields are declared but not assigned in this class.
 */
package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.TextView;

public class NuevoUsuario extends Activity
{
		AlertDialog existe;
		AlertDialog error;
		AlertDialog confirmacion;
		AlertDialog vacio;

	    @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_nuevo);


	        Typeface font = Typeface.createFromAsset(getAssets(), "dinr.ttf");
	        
	        TextView titulo = (TextView)findViewById(R.id.titulo);
	        titulo.setTypeface(font);
	        // The text view in activity_nuevo carries the id textoRecuperarPassword, and it gets
	        // the same font as the title.
	        TextView textoNuevo = (TextView)findViewById(R.id.textoRecuperarPassword);
	        textoNuevo.setTypeface(font);
	    }

	    @Override
	    public boolean onCreateOptionsMenu(Menu menu)
	    {

	        return true;
	    }

	    @Override
	    protected void onResume()
	    {
	        super.onResume();
	    }
	}
