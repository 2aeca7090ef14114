/*
 * Supplies the rows of an agenda list. Each entry passed to addItem is kept in an in-memory list,
 * and getView inflates a new row layout for it. getView colours the subject name by state, formats
 * the due date, greys overdue rows and picks a progress-bar image from the progress percentage.
 * The grey flag set by the date check is read later when the tick image is chosen at 100 percent,
 * so the date step must run before the progress step. convertView is ignored, so every call builds
 * a new view.
 */
package com.belrotia;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdapterAgenda extends BaseAdapter{
	
	/**
	 * Backing list for the rows; positions given to getItem and getView index straight into it, so
	 * an out-of-range position throws IndexOutOfBoundsException.
	 */
	private ArrayList<ObjectFilaAgenda> mData = new ArrayList<ObjectFilaAgenda>();
	private LayoutInflater mInflater;
	 //tenemos una referencia al Contexto
	private Context ctx;
		      
	 public AdapterAgenda(Context c){
		    //guardamos el Contexto que recibimos en el constructor
	  ctx = c;
	  mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	 }
		 
	 /**
	  * Appends at the end and calls notifyDataSetChanged so the attached list redraws; a duplicate
	  * item becomes a second row.
	  */
	 public void addItem(ObjectFilaAgenda item){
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
	  // The row id is the position itself; items are only ever appended, so an item's id does not
	  // change once added.
	  return position;
	 }

	 /**
	  * A holder is created and filled inside each getView call and never attached to the view, so
	  * it only groups the lookups of that one call.
	  */
	 public static class ViewHolderFilaTarea {
	  public TextView nombreAsignatura;
	  public TextView descripcion;
	  public TextView fecha;
	  public ImageView avance;
	  public TextView porcentaje;
      } 

	  @Override
	  public View getView(final int position, View convertView, ViewGroup parent) {
	
	   final int avance = mData.get(position).getAvance();
	   final int estado = mData.get(position).getEstado();
	   // Set to true only when the due date has passed; it decides between the grey and the green
	   // tick at 100 percent.
	   boolean gris = false;

	   ViewHolderFilaTarea holder = new ViewHolderFilaTarea();
	   // The typeface is loaded from the assets again for every row built.
	   Typeface tf = Typeface.createFromAsset (ctx.getAssets(), "dinr.ttf");
	   
	   //Enlace con layout
	   View view = mInflater.inflate(R.layout.fila_agenda, null);
	    
	   // nombre de la asignatura
	   holder.nombreAsignatura = ( TextView )view.findViewById( R.id.asignatura );
	   holder.nombreAsignatura.setTypeface(tf);
	   
	   // color del nombre según el estado
	   if (estado == 2){
		   // Only states 1, 2 and 4 change the colour; any other state keeps the text colour from
		   // the layout.
		   holder.nombreAsignatura.setTextColor(Color.parseColor("#B35F26")); 
	   }
	   if (estado == 4){
		   holder.nombreAsignatura.setTextColor(Color.parseColor("#FC0000"));  
	   }
	   if (estado == 1){
		   holder.nombreAsignatura.setTextColor(Color.parseColor("#84C900"));  
	   }
	                
	   holder.nombreAsignatura.setText( mData.get(position).getnombreAsignatura() );
	   holder.nombreAsignatura.setSelected(true);
	   holder.nombreAsignatura.requestFocus();    
	            
	   //Descripcion de la tarea
	   holder.descripcion = ( TextView )view.findViewById( R.id.descripcion );
	   holder.descripcion.setTypeface(tf);
	   holder.descripcion.setText( mData.get(position).getDescripcion() );
	        
            
	   //Fecha final
	   holder.fecha = ( TextView )view.findViewById( R.id.fechaAgenda );
	   holder.fecha.setTypeface(tf);
	   holder.fecha.setTextColor(Color.parseColor("#888888"));
	   
	   //Porcentaje tareas
	   holder.porcentaje = ( TextView )view.findViewById( R.id.porcentaje );
	   holder.porcentaje.setTypeface(tf);
	   holder.porcentaje.setTextColor(Color.parseColor("#888888"));
			        
	   // The stored date must match this pattern, with a literal T between date and time. The
	   // output gives weekday, day number, "de" and month name in the default locale.
	   SimpleDateFormat fe = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	   SimpleDateFormat salida = new SimpleDateFormat("EEEE dd 'de' MMMM");
	   
	   
	   Date d = null;
	   try {
		   // A date that does not match leaves d null: no date shown and the row not greyed.
		   d = fe.parse(mData.get(position).getFecha());
	   } catch (ParseException e) {
		   e.printStackTrace();
	   }
	   String fechaSalida = d == null ? "" : salida.format(d);
	   
	   holder.fecha.setText( fechaSalida );
	   // hoy holds the current instant including the time, so a task due earlier today already
	   // counts as overdue.
	   Date hoy = new Date();
	  
	   // las tareas vencidas se muestran con fondo gris
	   if (d != null && d.before(hoy)){
	   view.setBackgroundColor(Color.parseColor("#EDEDED")); 
	   gris = true;
	  }
			      
	   //Avance en la barra de progreso
	   holder.avance = ( ImageView )view.findViewById( R.id.avance );
	   Resources res = ctx.getResources();
	   
	   // The thresholds are checked in ascending order with no else, so the last one that passes
	   // wins. For example, avance 42 passes the check for more than 40 but fails the check for
	   // more than 45, which leaves barra45. Values from 96 to 99 end on barra100. A negative
	   // value matches none, which keeps the layout's image and sets no percentage text.
	   if (avance == 0) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra0));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 0) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra5));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 5) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra10));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 10) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra15));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 15) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra20));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 20) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra25));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 25) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra30));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 30) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra35));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 35) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra40));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 40) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra45));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 45) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra50));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 50) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra55));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 55) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra60));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 60) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra65));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 65) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra70));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 70) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra75));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 75) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra80));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 80) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra85));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 85) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra90));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   if (avance > 90) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra95));
		   holder.porcentaje.setText( avance + "%"  );
	   }    
	   if (avance > 95) {
		   holder.avance.setImageDrawable(res.getDrawable(R.drawable.barra100));
		   holder.porcentaje.setText( avance + "%"  );
	   }
	   // At exactly 100 the bar is replaced by a tick, grey for an overdue row and green
	   // otherwise, its width is set to 30 pixels and the percentage text is cleared. Values above
	   // 100 keep barra100 and show the number.
	   if (avance == 100) {
		   if (gris){
			   holder.avance.setImageDrawable(res.getDrawable(R.drawable.tickgris));	
			   holder.avance.getLayoutParams().width = 30;
		   }else{
			   holder.avance.setImageDrawable(res.getDrawable(R.drawable.tickverde));
			   holder.avance.getLayoutParams().width = 30;
		   }
		   holder.porcentaje.setText( ""  );
		 }
			        
	   // The new view is returned on every call, even when a convertView was supplied.
	   return view;
	 }
	 	
	}
