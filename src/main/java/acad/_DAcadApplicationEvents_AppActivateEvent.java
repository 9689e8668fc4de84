/*
 * Carries an AppActivate notification that holds only its source and no other data.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the AppActivate event
 */
public class _DAcadApplicationEvents_AppActivateEvent extends EventObject{
	public 	_DAcadApplicationEvents_AppActivateEvent(Object source)
	{
		 super(source);
	}
}
