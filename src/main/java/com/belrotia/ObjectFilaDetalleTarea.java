package com.belrotia;

/**
 * Row model for the task detail list.
 */
public class ObjectFilaDetalleTarea
{
	
	private String nombre, estado;
	
	
	public ObjectFilaDetalleTarea()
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
