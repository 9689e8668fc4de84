/*
 * Carries a document BeginClose notification; EventObject rejects a null source.
 */
package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginClose event
 */
public class _DAcadDocumentEvents_BeginCloseEvent extends EventObject{
	public 	_DAcadDocumentEvents_BeginCloseEvent(Object source)
	{
		 super(source);
	}
	
}
