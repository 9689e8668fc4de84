package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginRightClick event
 */
public class _DAcadDocumentEvents_BeginRightClickEvent extends EventObject{
	public 	_DAcadDocumentEvents_BeginRightClickEvent(Object source,Object PickPoint)
	{
		 super(source);
		 // PickPoint is an untyped Object stored as passed, so callers must check its runtime
		 // type.
		 this.PickPoint=PickPoint;
	}
	/**
	 * Get the Pickpoint parameter
	 * @return pick point
	 */
	public Object get_PickPoint()
	{
		 return PickPoint;
	}
	
	Object PickPoint;

}
