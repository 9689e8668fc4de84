/*
 * Carries a LispCancelled notification with no data beyond its source object.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the LispCancelled event
 */
public class _DAcadApplicationEvents_LispCancelledEvent extends EventObject{
	public 	_DAcadApplicationEvents_LispCancelledEvent(Object source)
	{
		 super(source);
	} 
}
