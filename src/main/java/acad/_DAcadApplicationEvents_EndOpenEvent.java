package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the EndOpen event
 */
public class _DAcadApplicationEvents_EndOpenEvent extends EventObject{
	public 	_DAcadApplicationEvents_EndOpenEvent(Object source,String FileName)
	{
		 // EventObject throws IllegalArgumentException for a null source; FileName is stored
		 // without checks.
		 super(source);
		 this.FileName=FileName;
	}
	/**
	 * Get the FileName parameter
	 * @return name
	 */ 
	public String get_FileName()
	{
		 return FileName;
	}
	
	String FileName;

}
