package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the ARXLoaded event
 */
public class _DAcadApplicationEvents_ARXLoadedEvent extends EventObject{
	public 	_DAcadApplicationEvents_ARXLoadedEvent(Object source,String AppName)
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
