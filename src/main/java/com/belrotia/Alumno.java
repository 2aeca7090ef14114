/*
 * Holds one child's name, surnames, id, class and pending-tasks value, all as plain strings,
 * created empty and filled through the setters.
 */
package com.belrotia;

/**
 * A child of the signed-in parent, as the children list request returns it.
 */
public class Alumno
{
	
	private String nombre, apellidos, id, clase;
	
	/**
	 * Kept as a String rather than a number, and nothing in this class parses or checks it.
	 */
	private String tareasPendientes;
	
	
	public Alumno()
	{
		
	}
	
	
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getApellidos() {
		return apellidos;
	}
	public void setApellidos(String apellidos) {
		this.apellidos = apellidos;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getClase() {
		return clase;
	}
	public void setClase(String clase) {
		this.clase = clase;
	}
	public String getTareasPendientes() {
		return tareasPendientes;
	}
	public void setTareasPendientes(String tareasPendientes) {
		this.tareasPendientes = tareasPendientes;
	}
}
