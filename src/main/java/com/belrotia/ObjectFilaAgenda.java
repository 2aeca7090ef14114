/*
 * Holds one agenda row: subject, description and date as text, with progress and state as ints,
 * created empty and filled through the setters.
 */
package com.belrotia;

/**
 * Row model for the agenda list.
 */
public class ObjectFilaAgenda
{
	
	private String nombreAsignatura, descripcion, fecha;
	
	/**
	 * Percentage done, already truncated to a whole number.
	 */
	private int avance, estado;
	
	
	public ObjectFilaAgenda()
	{
		
	}
	
	
	/**
	 * The getter and setter spell this with a lowercase n after get/set, so callers must use that
	 * exact spelling.
	 */
	public String getnombreAsignatura() {
		return nombreAsignatura;
	}
	public void setnombreAsignatura(String nombreAsignatura) {
		this.nombreAsignatura = nombreAsignatura;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getFecha() {
		return fecha;
	}
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
	public int getAvance() {
		return avance;
	}
	public void setAvance(int avance) {
		this.avance = avance;
	}
	/**
	 * An int here, unlike the String state in TareaAgenda, and 0 until set.
	 */
	public int getEstado() {
		return estado;
	}
	public void setEstado(int estado) {
		this.estado = estado;
	}
}
