// Stand-in for the JacoZoom COM bridge (com.inzoom.comjni): COM library calls.
// The running object table holds only the objects created in this process (see DispatchStandIn);
// no other process is asked.
package com.inzoom.comjni;

public class ComLib
{
	public static IDispatch getActiveObject(String classId) throws ComJniException
	{
		DispatchStandIn active = DispatchStandIn.getActiveObject(classId);
		if (active == null)
		{
			throw new ComJniException("No running object of class " + classId);
		}
		return active;
	}
}
