/*
 * Empty implementation of IAcadObjectEvents; subclasses override Modified as needed.
 */
package acad;

public class IAcadObjectEventsAdapter implements IAcadObjectEvents
{
	public void Modified(IAcadObjectEvents_ModifiedEvent event)
	{
	}

}
