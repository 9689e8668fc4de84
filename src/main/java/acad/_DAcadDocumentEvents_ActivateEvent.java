/*
 * Carries a document Activate notification whose only data is its source.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the Activate event
 */
public class _DAcadDocumentEvents_ActivateEvent extends EventObject{
	public 	_DAcadDocumentEvents_ActivateEvent(Object source)
	{
		 super(source);
	}
 
}
