package com.belrotia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterDetalleTarea extends BaseAdapter{

	private ArrayList<ObjectFilaDetalleTarea> mData = new ArrayList<ObjectFilaDetalleTarea>();
	private LayoutInflater mInflater;

	 //tenemos una referencia al Contexto
	private Context ctx;
	      
	 public AdapterDetalleTarea(Context c){
	    //guardamos el Contexto que recibimos en el constructor
	  ctx = c;
	  mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 }
		 
	 /**
	  * Each add notifies the list, so the new row appears immediately.
	  */
	 public void addItem(ObjectFilaDetalleTarea item){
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

	public static class ViewHolderFilaTarea {
	  public TextView nombre;
	  public TextView estado;
	}

	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
		
	   ViewHolderFilaTarea holder = new ViewHolderFilaTarea();
	   Typeface tf = Typeface.createFromAsset (ctx.getAssets(), "dinr.ttf");
	   
	   //Enlace con layout
	   View view = mInflater.inflate(R.layout.fila_detalle_tarea, null);
	    
	   // nombre de la tarea
	   holder.nombre = ( TextView )view.findViewById( R.id.nombreTarea );
	   holder.nombre.setTypeface(tf);
	   
	   holder.estado = ( TextView )view.findViewById( R.id.tareaPendiente );
	   holder.estado.setTypeface(tf);
	   
	   holder.nombre.setText( mData.get(position).getNombre() );
	   holder.estado.setText( mData.get(position).getEstado() );
	   // getEstado must not be null. An empty state hides the label, and any other state shows it.
	   if (mData.get(position).getEstado().equals("")){
		   holder.estado.setVisibility(View.GONE);
	   }else{
		   holder.estado.setVisibility(View.VISIBLE);
	   }
	   // This compares the displayed text with the R.string.realizada resource. Any other
	   // non-empty state is shown in red.
	   if (holder.estado.getText().equals(ctx.getString(R.string.realizada))){
		   holder.estado.setTextColor(Color.parseColor("#66CD00"));  		   
	   } else {
		   holder.estado.setTextColor(Color.parseColor("#FF0000"));
	   }

	   return view;
	 }
	 	
	}
