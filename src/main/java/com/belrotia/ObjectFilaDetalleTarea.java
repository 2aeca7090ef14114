package com.belrotia;

/**
 * Row model for the task detail list: an activity's name and its state word.
 */
public class ObjectFilaDetalleTarea extends DatosDetalleTarea
{
	
}
