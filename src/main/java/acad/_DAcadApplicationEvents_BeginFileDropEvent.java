package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginFileDrop event
 */
public class _DAcadApplicationEvents_BeginFileDropEvent extends EventObject{
	public 	_DAcadApplicationEvents_BeginFileDropEvent(Object source,String FileName,boolean[] Cancel)
	{
		 super(source);
		 this.FileName=FileName;
		 // The field holds the caller's own array, so set_Cancel writes where the caller can read
		 // it.
		 this.Cancel=Cancel;
	}
	/**
	 * Get the FileName parameter
	 * @return name
	 */ 
	public String get_FileName()
	{
		 return FileName;
	}
	
	
	/**
	 * Get the Cancel parameter
	 * @return cancel flag
	 */ 
	public boolean get_Cancel()
	{
		 // A null or empty Cancel array makes both accessors throw.
		 return Cancel[0];
	}
	
	/**
	 * Set the Cancel parameter
	 */ 
	public void set_Cancel(boolean Cancel)
	{
		this.Cancel[0]=Cancel;
	}
	
	String FileName;
	boolean[] Cancel;

}
