/*
 * Holds one agenda task as six strings, created empty and filled through the setters, with each
 * field null until it is set.
 */
package com.belrotia;

/**
 * One task of a child's agenda, with every value kept as the string the server returns.
 */
public class TareaAgenda
{
	
	/**
	 * porcentaje and fechaHasta stay unparsed strings, and nothing in this class turns them into
	 * numbers or dates.
	 */
	private String asignatura, porcentaje, idTarea, nombre, estado, fechaHasta;
	
	
	public TareaAgenda()
	{
		
	}
	
	
	public String getAsignatura() {
		return asignatura;
	}
	public void setAsignatura(String asignatura) {
		this.asignatura = asignatura;
	}
	public String getPorcentaje() {
		return porcentaje;
	}
	public void setPorcentaje(String porcentaje) {
		this.porcentaje = porcentaje;
	}
	public String getIdTarea() {
		return idTarea;
	}
	public void setIdTarea(String idTarea) {
		this.idTarea = idTarea;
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
	public String getFechaHasta() {
		return fechaHasta;
	}
	public void setFechaHasta(String fechaHasta) {
		this.fechaHasta = fechaHasta;
	}
}
