/*
 * Listener contract for a Modified event, whose event object carries the affected IAcadObject.
 */
package acad;

import java.util.EventListener;

public interface IAcadObjectEvents extends EventListener
{
	public final static String id_300 = "IAcadObjectEvents.Modified.V";
	public final static String event_package = "acad";

	public void Modified(IAcadObjectEvents_ModifiedEvent event);
}
