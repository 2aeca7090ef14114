/*
 * Holds the data for one row of the children list: display name, photo, pending-task count and
 * student id. MisHijos fills one per child, plus a final row with a null bitmap and no id.
 */
package com.belrotia;

import android.graphics.Bitmap;

public class ObjectFilaMisHijos
{
	
	private String nombreHijo, idAlumno;
	
	private Bitmap bitmap;
	
	/**
	 * Kept as the server's string, with no numeric parsing.
	 */
	private String tareasPendientes;
	
	
	public ObjectFilaMisHijos()
	{
		
	}
	
	
	public String getNombreHijo() {
		return nombreHijo;
	}
	public void setNombreHijo(String nombreHijo) {
		this.nombreHijo = nombreHijo;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	public String getTareasPendientes() {
		return tareasPendientes;
	}
	public void setTareasPendientes(String tareasPendientes) {
		this.tareasPendientes = tareasPendientes;
	}


    public String getIdAlumno()
    {
        return idAlumno;
    }


    public void setIdAlumno(String idAlumno)
    {
        this.idAlumno = idAlumno;
    }
}
