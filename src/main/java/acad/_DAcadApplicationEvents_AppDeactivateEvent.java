/*
 * Carries an AppDeactivate notification; the source passed in is its only data.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the AppDeactivate event
 */
public class _DAcadApplicationEvents_AppDeactivateEvent extends EventObject{
	public 	_DAcadApplicationEvents_AppDeactivateEvent(Object source)
	{
		 super(source);
	}
}
