package com.belrotia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DetalleHijo extends Activity{

	
	String usuario;
	String password;
	String idHijo;
	String nombreHijo;
	String claseHijo;
	Context ctx;
	ToggleButton toggle;
	String aliasPrefs;
	String aliasString;
	Bitmap cap=null;
	boolean fotoModificada = false;
	boolean imagenBorrada = false;
	String urlFoto;
	ImageView foto;
	String urlFotoAux;
	AlertDialog galeria;
	public static final String NOMBRE_PREF="BelroTiaPref";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_detalle_alumno);
		ctx=getApplicationContext();
		//Obtenemos parametros
		Bundle extras=getIntent().getExtras();
		if(extras!=null){
			idHijo=(String)extras.get("idHijo");
			nombreHijo=(String)extras.get("nombreHijo");
			claseHijo=(String)extras.get("claseHijo");
			usuario=(String)extras.get("usuario");
			password=(String)extras.get("password");
		}
		
		SharedPreferences settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
		urlFoto=settings.getString("urlFoto", "");
		// The alias key depends on idHijo, so when no extras arrive the key becomes "aliasnull".
		aliasPrefs="alias"+idHijo;
		aliasString= settings.getString(aliasPrefs, "");
		
		foto=(ImageView) findViewById(R.id.fotoHijoCaptura);
		
		if(cap!=null){
			foto.setImageBitmap(cap);
		}
		
		
		Typeface font=Typeface.createFromAsset(getAssets(), "dinr.ttf");
		
		TextView nombre=(TextView)findViewById(R.id.nombreAlumno);
		nombre.setTypeface(font);
		nombre.setText(nombreHijo);
		
		TextView curso=(TextView)findViewById(R.id.cursoAlumno);
		curso.setTypeface(font);
		curso.setText(claseHijo);
		
		
		final TextView textoFoto=(TextView)findViewById(R.id.textoFoto);	
		textoFoto.setTypeface(font);
		
		TextView textoAlias=(TextView)findViewById(R.id.textoAlias);	
		textoAlias.setTypeface(font);
		
		EditText alias=(EditText)findViewById(R.id.alias);
		alias.setTypeface(font);
		alias.setText(aliasString);
		
		
		Button enviar=(Button)findViewById(R.id.botonEnviar);
		enviar.setTypeface(font);
		
		Button cancelar=(Button)findViewById(R.id.botonCancelar);
		cancelar.setTypeface(font);
		
		//dialogo de seleccion de imagen
		AlertDialog.Builder	 builderGaleria = new AlertDialog.Builder(this);
		LayoutInflater inflaterGaleria = getLayoutInflater();
		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View vistaAlertaGaleria = inflaterGaleria.inflate(R.layout.alerta, null);
        // Add the buttons	
		builderGaleria.setView(vistaAlertaGaleria)
		.setPositiveButton(R.string.camara, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent takePictureIntent = new android.content.Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(ctx)));
				startActivityForResult(takePictureIntent, 100);
			}
		})
		.setNeutralButton(R.string.galeria, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent pickPictureIntent = new android.content.Intent(Intent.ACTION_PICK);
				pickPictureIntent.setType("image/*");
				startActivityForResult(pickPictureIntent, 200);
			}
		});
		//fin dialogo de seleccion de imagen
		
		//Textos para el dialogo de seleccion de imagen
		TextView mensajeGaleria=(TextView)vistaAlertaGaleria.findViewById(R.id.mensajeAlerta);
		mensajeGaleria.setTypeface(font);
		mensajeGaleria.setText(R.string.galeria_texto);
		TextView tituloAlertaGaleria=(TextView)vistaAlertaGaleria.findViewById(R.id.tituloMensaje);	
		tituloAlertaGaleria.setTypeface(font);
		tituloAlertaGaleria.setText(R.string.galeria_titulo);
		galeria = builderGaleria.create();
		
		
		
		
		//cargamos la foto guardada del alumno, si existe
		String dir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			.toString()+"/belrotia/";
		// The saved photo path is fixed per child: Pictures/belrotia/<idHijo>.jpg. guardaFoto
		// writes to the same path.
		urlFotoAux=dir+idHijo+".jpg";	
			
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// decodeFile returns null when no photo has been saved yet, so the layout's default image
		// stays in place.
		Bitmap bitmap=BitmapFactory.decodeFile(dir+idHijo+".jpg", options);
		foto=(ImageView) findViewById(R.id.fotoHijoCaptura);
		if(bitmap!=null){
			foto.setImageBitmap(bitmap);
		}
		
		
	
		
		//boton borrar

		Button borrar = (Button) findViewById(R.id.botonBorrar);

		
		borrar.setOnClickListener(new OnClickListener() {
		
			
			@Override
			public void onClick(View v) {
		
				ImageView imagen=(ImageView)findViewById(R.id.fotoHijoCaptura);
				imagen.setImageResource(R.drawable.nofoto);
				imagenBorrada=true;
				// a photo taken before is dropped, so the default image is what gets saved
				cap=null;
				fotoModificada=false;
			}
		});
	
					
		//guardar alias alumno
		
		
		enviar.setOnClickListener(new OnClickListener() {

			
			@Override
			public void onClick(View v) {
			
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				//foto
				
				if(fotoModificada){
					//guardamos foto actual
					guardaFoto(cap,idHijo);
					
				}
				else if(imagenBorrada){
					//guardamos imagen por defecto
					Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.nofoto);
					guardaFoto(icon,idHijo);
					
				}
				
				//alias
				EditText alias=(EditText)findViewById(R.id.alias);
				SharedPreferences settings = getSharedPreferences(NOMBRE_PREF, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();	
				// The alias is stored per child under "alias" plus idHijo, the same key read in
				// onCreate.
				editor.putString(aliasPrefs, alias.getText().toString());
				editor.commit();
				// Result 20 signals a save. The logout button returns 5, while cancel and back
				// finish without setting a result.
				setResult(20);
				finish();
			}
		});
		
		
		cancelar.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				v.setBackgroundResource(R.drawable.fondobotonpressed);
				finish();
			}
		});
		
		
		//Boton atras
		
		Button atras=(Button)findViewById(R.id.atras);
		atras.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		//Boton añadir
		
		
		final Button camara=(Button)findViewById(R.id.botonAnadir);
		
		
		camara.setOnClickListener(new OnClickListener() {			
			
			@Override
			public void onClick(View v) {
			
				galeria.show();
			}
		});
		
		////boton boton cerrar sesion///////////

		final Button logout=(Button)findViewById(R.id.logout);
		logout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			
				setResult(5);	
				finish();
			}
		});
		//fin boton cerrar sesion

	

}
 
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap=null;
		
		// The camera writes its output to the shared temp.jpg passed as EXTRA_OUTPUT, so this
		// reads that same file back.
		if (requestCode==100 && resultCode==RESULT_OK) {
			File tempFile=getTempFile(this);
		
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// Decodes at a quarter of each side, for example 4000x3000 becomes 1000x750, to
				// cut memory before processing. A landscape result stays 1000x750 and is cropped
				// to 750x750 at x = 125.
				options.inSampleSize = 4;
				// The file path is needed as well as the bitmap because the orientation is read
				// from the file's EXIF data.
				cap = procesaImagenCamara(BitmapFactory.decodeFile(tempFile.getPath(), options),1,tempFile.getPath());
				cap = recortaImagen(cap);
				foto.setImageBitmap(cap);
				fotoModificada=true;
			} catch (Exception e) {
			
				e.printStackTrace();
			}
			
			
		}
		
		if (requestCode==200 && data!=null) {			
				Uri returnedUri=data.getData();
				Cursor cursor = getContentResolver().query(returnedUri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.DISPLAY_NAME }, null, null, null);
				// The URI is rewritten after the query has already run, so the cursor reflects the
				// original URI while later reads use the rewritten one.
				if(returnedUri.toString().startsWith("content://com.android.gallery3d.provider")){
					//use the com.google provider, not the com.android provider.
					returnedUri = Uri.parse(returnedUri.toString().replace("com.android.gallery3d","com.google.android.gallery3d"));			
				}
				// Without a cursor the image is read from the provider stream. getBitmap only
				// copies gallery3d URIs, so for other providers the bitmap stays null and the
				// photo is left unchanged.
				if(cursor == null) { 
				    //sin cursor: intentamos leer la imagen desde el stream del proveedor
					bitmap = null;
					if (returnedUri!=null && returnedUri.toString().length() >0) {
						bitmap = getBitmap("image_file_name.jpg",returnedUri);
					}
				} 
				else{
					
					boolean hayFila = cursor.moveToFirst();
					int columnRealPath = cursor.getColumnIndex(android.provider.MediaStore.Images.ImageColumns.DATA);
					// For this provider, the image loads only when the cursor reports a display
					// name column. Otherwise the photo is left unchanged.
					if(returnedUri.toString().startsWith("content://com.google.android.gallery3d")){
						int columnName=cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
						cursor.close();
						if(columnName != -1){							
							bitmap  = getBitmap("image_file_name.jpg", returnedUri);
						}
					}else{
						// The DATA column holds a file path, which is decoded directly from disk; with
						// no row, no such column or no image there the photo is left unchanged.
						String realPath = hayFila && columnRealPath != -1 ? cursor.getString(columnRealPath) : null;
						cursor.close();
						
						bitmap=BitmapFactory.decodeFile(realPath);
					}						
									
			}
				// In every branch, no bitmap read leaves the photo unchanged
				if (bitmap != null) {
					cap = procesaImagen(bitmap,2);
					cap = recortaImagen(cap);
					foto.setImageBitmap(cap);
					fotoModificada=true;
				}
		}	
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		//pintamos imagen
		if(cap!=null){
			foto.setImageBitmap(cap);
		}
		//nos aseguramos botones NO pulsados
		Button enviar=(Button)findViewById(R.id.botonEnviar);
		Button cancelar=(Button)findViewById(R.id.botonCancelar);
		// Restores the unpressed background that the click handlers set to pressed before
		// finishing.
		enviar.setBackgroundResource(R.drawable.fondobotonazul);
		cancelar.setBackgroundResource(R.drawable.fondobotonazul);

	}
	
	private Bitmap procesaImagen(Bitmap bitmap,int tipo) {


		
		int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    int newWidth = 300;
	    int newHeight = 300;
		
	    // escala para que el lado menor quede en 300 px
	    float scaleWidth = ((float) newWidth) / width;
	    float scaleHeight = ((float) newHeight) / height;
	    float escala;
	    if(width<height){
	    	escala=scaleWidth;
	    }
	    else{
	    	escala=scaleHeight;
	    }
	   
	    Matrix matrix = new Matrix();
	  
	    matrix.postScale(escala, escala);
	    
	    // Only when tipo is 1 and the image is landscape, the scaled result is also turned 90
	    // degrees. Gallery images always pass tipo 2, so they are never rotated here.
	    if(scaleWidth<scaleHeight&&tipo==1){
	    	matrix.postRotate(90);
	    }
	   
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	        bitmap, 0, 0, width, height, matrix, true);
	   
	    return resizedBitmap;
	}
	
private Bitmap procesaImagenCamara(Bitmap bitmap,int tipo,String rutaFoto) {


		
		int width = bitmap.getWidth();
	    int height = bitmap.getHeight();
	    int newWidth = 300;
	    int newHeight = 300;
		
	    float scaleWidth = ((float) newWidth)/width;
	    float scaleHeight = ((float) newHeight)/height;
	   
	    // solo se escala si la imagen es vertical
	    Matrix matrix = new Matrix();
	   // Only portrait images are scaled, to 300 px wide. Landscape captures keep the size they
	   // were decoded at, which is already reduced by inSampleSize in onActivityResult.
	   if(width<height){
	       matrix.postScale(scaleWidth, scaleWidth);
	   }
	
	   try {
	
	    	ExifInterface exif = new ExifInterface(rutaFoto);
	    	//obtenemos informacion del exif
	    	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,ExifInterface.ORIENTATION_NORMAL);
	    	
	    	//miramos orientacion
	    	switch (orientation) {
	    	case ExifInterface.ORIENTATION_NORMAL:
	    		break;
	    	case ExifInterface.ORIENTATION_ROTATE_90:
	    		matrix.postRotate(90);
	    		break;

	    	case ExifInterface.ORIENTATION_ROTATE_180:
	    		matrix.postRotate(180);
	    		break;

	    	case ExifInterface.ORIENTATION_ROTATE_270:
	    		matrix.postRotate(270);
	    		break;
	    		}
	    	
	    } catch (IOException e1) {
			
			e1.printStackTrace();
		}
	    
	    Bitmap resizedBitmap = Bitmap.createBitmap(
	        bitmap, 0, 0, width, height, matrix, true);
	   
	    return resizedBitmap;
	}
	
	
	
	private Bitmap recortaImagen(Bitmap bitmap) {
    	
    	Bitmap bitmapRecortado;
    	
    	if(bitmap.getWidth()>=bitmap.getHeight()){
    		// Centred square crop on the shorter side. For a 400x300 bitmap the x offset is
    		// 200-150 = 50, giving a 300x300 square.
    		bitmapRecortado = Bitmap.createBitmap(bitmap, bitmap.getWidth()/2-bitmap.getHeight()/2, 0, bitmap.getHeight(), bitmap.getHeight());
    	}
    	else{
    		// Portrait case: the offset is on y instead. For 300x400 the y offset is 200-150 = 50.
    		bitmapRecortado = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight()/2-bitmap.getWidth()/2, bitmap.getWidth(), bitmap.getWidth());
    	}
    	return bitmapRecortado;
    }
	private void guardaFoto(Bitmap bitmap, String idHijo){
		

		String dir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
			.toString()+"/belrotia/";
		
		//calidad de imagen
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Quality 40 trades size for detail. The output overwrites any earlier photo for this
		// child.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes);
		
		File destination = new File(dir+idHijo+".jpg");	
		
		try {
			// The folder is new on a fresh install unless the camera was used first.
			destination.getParentFile().mkdirs();
			destination.createNewFile();
			FileOutputStream fo = new FileOutputStream(destination);
			fo.write(bytes.toByteArray());
			fo.close();
			// Marked as modified even when the saved bitmap is the default image.
			fotoModificada=true;
		} catch (IOException e) {
		
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates the belrotia folder if needed, so the camera can write into it and guardaFoto can
	 * later save there. Every capture reuses the same temp.jpg.
	 */
	private File getTempFile(Context context) {
		String dir=Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
		.toString()+"/belrotia/";
		final File path = new File(dir);

		path.mkdirs();
	
		
		File file = new File(dir, "temp.jpg");
		// A failure to create the file is ignored. The file object is returned either way.
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		return file;

	}
	private Bitmap getBitmap(String fileName, Uri returnedUri) {
	    File copiaLocal = null;
	    Bitmap bitmap = null;
	    //First we create a file
	    File storageDir = null;
	    // storageDir is only set when external storage is mounted; without it there is no copy.
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	    	storageDir = new File(Environment.getExternalStorageDirectory(), ".OCFL311");
	    }
	    else {
	    	return null;
	    }
		if (!storageDir.exists())
			storageDir.mkdirs();
		//The creation of the file is delayed until we have the stream to copy the bytes
		copiaLocal = new File(storageDir, fileName);

		//Now, we copy the stream
		InputStream in = null;
		FileOutputStream out = null;
		int read = 0;
		byte [] bytes = null;
		//solo se copian las imagenes del proveedor gallery3d
	    if(returnedUri.toString().startsWith("content://com.google.android.gallery3d")){
		    try {
		    	in = getContentResolver().openInputStream(returnedUri);		  
		    	out = new FileOutputStream(copiaLocal);
				bytes = new byte[1024];
			    // Copies in 1 KB chunks until end of stream.
			    while ((read = in.read(bytes)) != -1) {
			        out.write(bytes, 0, read);
			    }
			    out.close();
				//decodificamos la copia local
				bitmap = BitmapFactory.decodeFile(copiaLocal.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
				}
			}
	    }
		return bitmap;
	}
}
