/*
 * Event object pairing its source with the IAcadObject given at construction, returned by
 * get_pObject.
 */
package acad;

import java.util.EventObject;

public class IAcadObjectEvents_ModifiedEvent extends EventObject
{
	IAcadObject pObject;

	public IAcadObjectEvents_ModifiedEvent(Object source, IAcadObject p0)
	{
		super(source);
		pObject = p0;
	}

	public IAcadObject get_pObject()
	{
		return pObject;
	}
}
