package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginOpen event
 */
public class _DAcadApplicationEvents_BeginOpenEvent extends EventObject{
	public 	_DAcadApplicationEvents_BeginOpenEvent(Object source,String[] FileName)
	{
		 super(source);
		 // This is the caller's own array, so set_FileName changes the name the caller sees; an
		 // empty array makes both accessors throw.
		 this.FileName=FileName;
	}
	/**
	 * Get the FileName parameter
	 * @return name
	 */ 
	public String get_FileName()
	{
		 return FileName[0];
	}
	
	/**
	 * Set the FileName parameter
	 */ 
	public void set_FileName(String FileName)
	{
		 this.FileName[0]=FileName;
	}
	
	
	 String[] FileName;

}
