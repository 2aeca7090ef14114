package com.belrotia;

/**
 * One activity of a task, as the task detail request returns it, with its state as a word.
 */
public class DatosDetalleTarea
{
	
	/**
	 * Stays "" when the state number is not one DetalleTarea knows.
	 */
	private String nombre, estado = "";
	
	
	/**
	 * The name starts null, but the state starts as the empty string, so getEstado returns null
	 * only after setEstado(null).
	 */
	public DatosDetalleTarea()
	{
		
	}
	
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
}
