package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the SysVarChanged event of the Application.
 */
public class _DAcadApplicationEvents_SysVarChangedEvent extends EventObject{
	
	/**
	 *  Initialize an instance of the class from within a _DAcadApplicationEvents implementation.
	 * @param source the object on which the Event occured
	 * @param sysvarName System Variable name
	 * @param newVal System Variable new Value
	 */	
	public 	_DAcadApplicationEvents_SysVarChangedEvent(Object source,String sysvarName,Object newVal)
	{
		 super(source);
		 this.SysvarName=sysvarName;
		 // The value is stored as a plain Object with no conversion, so callers must test its
		 // runtime type before casting.
		 this.newVal=newVal;
	}
	
	/**
	 * Read the System Variable name
	 * @return The name of the system Variable
	 */
	public  String get_SysvarName()
	{
		return SysvarName;
	}

	/**
	 * Read the System Variable new Value
	 * @return The value of the system variable
	 */
	public Object get_newVal()
	{
		// Returns the stored reference itself; no copy is made.
		return newVal;
	}
	
	String SysvarName;
	Object newVal;
}
