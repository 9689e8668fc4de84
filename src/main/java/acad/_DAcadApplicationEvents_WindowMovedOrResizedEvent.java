package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the WindowMovedOrResized event
 */
public class _DAcadApplicationEvents_WindowMovedOrResizedEvent extends EventObject{
	public 	_DAcadApplicationEvents_WindowMovedOrResizedEvent(Object source,int HWNDFrame, boolean bMoved)
	{
		 super(source);
		 // The frame handle is held as a 32-bit int, exactly as passed.
		 this.HWNDFrame=HWNDFrame;
		 this.bMoved=bMoved;
	}
	/**
	 * Get the HWNDFrame parameter
	 * @return frame window handle
	 */ 
	public int get_HWNDFrame()
	{
		 return HWNDFrame;
	}
	
	/**
	 *  get the bMoved parameter
	 */
	public boolean get_bMoved()
	{
		return bMoved;
	}
	/**
	 * Both fields are package-private and not final, so classes in acad can change them after
	 * construction.
	 */
	int HWNDFrame;
	boolean bMoved;

}
