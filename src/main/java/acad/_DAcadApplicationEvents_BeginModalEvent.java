/*
 * Carries a BeginModal notification whose only data is the source object given.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginModal event
 */
public class _DAcadApplicationEvents_BeginModalEvent extends EventObject{
	public 	_DAcadApplicationEvents_BeginModalEvent(Object source)
	{
		 super(source);
	}
}
