/*
 * Carries an EndLisp notification; getSource() returns the only value it holds.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the EndLisp event
 */
public class _DAcadApplicationEvents_EndLispEvent extends EventObject{
	public 	_DAcadApplicationEvents_EndLispEvent(Object source)
	{
		 super(source);
	}
	
}
