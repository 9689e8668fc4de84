package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the ARXUnloaded event
 */
public class _DAcadApplicationEvents_ARXUnloadedEvent extends EventObject{
	public 	_DAcadApplicationEvents_ARXUnloadedEvent(Object source,String AppName)
	{
		 // EventObject throws IllegalArgumentException for a null source; AppName is stored
		 // without checks.
		 super(source);
		 this.AppName=AppName;
	}
	/**
	 * Get the AppName parameter
	 * @return name
	 */ 
	public String get_AppName()
	{
		 return AppName;
	}
	
	String AppName;

}
