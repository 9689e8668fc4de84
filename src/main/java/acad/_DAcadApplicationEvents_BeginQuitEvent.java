package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginQuit event
 */
public class _DAcadApplicationEvents_BeginQuitEvent extends EventObject{
	public 	_DAcadApplicationEvents_BeginQuitEvent(Object source,boolean[] Cancel)
	{
		 super(source);
		 // The caller's own array is kept; set_Cancel writes element 0 in place, and a null or
		 // empty array throws.
		 this.Cancel=Cancel;
	}

	/**
	 * Get the Cancel parameter
	 * @return cancel flag
	 */ 
	public boolean get_Cancel()
	{
		 return Cancel[0];
	}
	
	/**
	 * Set the Cancel parameter
	 */ 
	public void set_Cancel(boolean Cancel)
	{
		 this.Cancel[0]=Cancel;  
	}
	
	boolean[] Cancel;
 

}
