package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginLisp event
 */
public class _DAcadApplicationEvents_BeginLispEvent extends EventObject{
	public 	_DAcadApplicationEvents_BeginLispEvent(Object source,String FirstLine)
	{
		 // EventObject throws IllegalArgumentException for a null source; FirstLine is stored
		 // without checks.
		 super(source);
		 this.FirstLine=FirstLine;
	}
	/**
	 * Get the FirstLine parameter
	 * @return first line
	 */ 
	public String get_FirstLine()
	{
		 return FirstLine;
	}
	
	String FirstLine;

}
