package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the EndCommand event
 */
public class _DAcadApplicationEvents_EndCommandEvent extends EventObject{
	public 	_DAcadApplicationEvents_EndCommandEvent(Object source,String CommandName)
	{
		 // EventObject throws IllegalArgumentException for a null source; CommandName is stored
		 // without checks.
		 super(source);
		 this.CommandName=CommandName;
	}
	/**
	 * Get the CommandName parameter
	 * @return name
	 */ 
	public String get_CommandName()
	{
		 return CommandName;
	}
	
	String CommandName;

}
