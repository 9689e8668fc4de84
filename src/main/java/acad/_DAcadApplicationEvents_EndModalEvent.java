/*
 * Carries an EndModal notification that holds just its source and nothing else.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the EndModal event
 */
public class _DAcadApplicationEvents_EndModalEvent extends EventObject{
	public 	_DAcadApplicationEvents_EndModalEvent(Object source)
	{
		 super(source);
	}
	
}
