/*
 * Carries a NewDrawing notification; EventObject stores the source, its only data.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the NewDrawing event
 */
public class _DAcadApplicationEvents_NewDrawingEvent extends EventObject{
	public 	_DAcadApplicationEvents_NewDrawingEvent(Object source)
	{
		 super(source);
	}
}
