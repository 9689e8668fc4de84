package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the WindowChanged event
 */
public class _DAcadApplicationEvents_WindowChangedEvent extends EventObject{
	public 	_DAcadApplicationEvents_WindowChangedEvent(Object source,int Windowstate)
	{
		 super(source);
		 // The parameter is spelled Windowstate and the field WindowState; the int is kept exactly
		 // as received.
		 this.WindowState=Windowstate;
	}
	/**
	 * Get the WindowState parameter
	 * @return window state
	 */ 
	public int get_WindowState()
	{
		 return WindowState;
	}
	
	int WindowState;

}
