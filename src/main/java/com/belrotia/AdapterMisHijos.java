package com.belrotia;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterMisHijos extends BaseAdapter{
	
	private ArrayList<ObjectFilaMisHijos> mData = new ArrayList<ObjectFilaMisHijos>();
	private LayoutInflater mInflater;
	
	 //tenemos una referencia al Contexto
	private Context ctx;
	      
	 public AdapterMisHijos(Context c){
	    //guardamos el Contexto que recibimos en el constructor
	  ctx = c;
	  mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 }
		 
	 public void addItem(ObjectFilaMisHijos item){
	  mData.add(item);
	  notifyDataSetChanged();
	 }

	 //tamaño del Adapter
	 @Override  
	 public int getCount() {
	  return mData.size();
	 }

	 //Duvuelve el ObjectoFila en función de la posición
	 @Override
	 public Object getItem(int position) {
	  return mData.get(position);
	 }

	 @Override
	 public long getItemId(int position) {
	  return position;
	 }

	public static class ViewHolderFilaHijo {
	  public TextView nombreHijo;
	  public ImageView imagen;
	  public TextView tareasPendientes;
    }
	
	public static class ViewHolderFilaHijoFinal {
		public TextView nombreHijo;

	    }

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolderFilaHijo holder = new ViewHolderFilaHijo();
		// Only one of the two holders is filled, depending on which layout the row uses.
		ViewHolderFilaHijoFinal holderFinal = new ViewHolderFilaHijoFinal();
		Typeface tf = Typeface.createFromAsset (ctx.getAssets(), "dinr.ttf");
		View view = null;
		
	    // la fila para vincular un hijo usa su propio layout
	    if (mData.get(position).getNombreHijo().equals(ctx.getString(R.string.vincular_hijo))){
	    	view = mInflater.inflate(R.layout.fila_mis_hijos_final, null);
	    	holderFinal.nombreHijo = ( TextView )view.findViewById( R.id.nombreHijoAgenda );
	    	holderFinal.nombreHijo.setTypeface(tf);   
		    holderFinal.nombreHijo.setText( mData.get(position).getNombreHijo() );
		   
	    }else{

	    //Enlace con layout
	    view = mInflater.inflate(R.layout.fila_mis_hijos, null);
	    
	    // nombre del Hijo
	    holder.nombreHijo = ( TextView )view.findViewById( R.id.nombreHijoAgenda );
	    holder.nombreHijo.setTypeface(tf);   
	    holder.nombreHijo.setText( mData.get(position).getNombreHijo() );
	    
	    // tareas pendientes del hijo
	    holder.tareasPendientes = ( TextView )view.findViewById( R.id.tareasPendientes );
	    holder.tareasPendientes.setTypeface(tf);
	    holder.tareasPendientes.setText( mData.get(position).getTareasPendientes() );
		String pendientes = mData.get(position).getTareasPendientes();
		// A pending count of "" or "0" hides both the count and the pencil icon. Any other value
		// is shown as it stands.
		if ("".equals(pendientes) || "0".equals(pendientes)) {
			holder.tareasPendientes.setVisibility(View.GONE);
			ImageView lapiz = (ImageView) view.findViewById(R.id.lapiz);
			lapiz.setVisibility(View.GONE);
		} 
	    
	    
	    //imagen del hijo
	    holder.imagen = ( ImageView )view.findViewById( R.id.fotoHijoDetalle );
		
		// If there is no bitmap, the row keeps whatever image the fila_mis_hijos layout defines.
		if(mData.get(position).getBitmap() != null){
			holder.imagen.setImageBitmap(mData.get(position).getBitmap());
		}
	    
	    
	  }
	   return view;
	 }

	/**
	 * This returns the adapter's own list, not a copy. Changes made through it affect the rows
	 * directly, but they still need notifyDataSetChanged.
	 */
	public ArrayList<ObjectFilaMisHijos> getmData() {
		return mData;
	}

	/**
	 * This swaps the list without calling notifyDataSetChanged. The caller has to notify for the
	 * ListView to redraw.
	 */
	public void setmData(ArrayList<ObjectFilaMisHijos> mData) {
		this.mData = mData;
	}
}
