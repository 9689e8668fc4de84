package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the EndPlot event
 */
public class _DAcadApplicationEvents_EndPlotEvent extends EventObject{
	public 	_DAcadApplicationEvents_EndPlotEvent(Object source,String DrawingName)
	{
		 // EventObject throws IllegalArgumentException for a null source; DrawingName is stored
		 // without checks.
		 super(source);
		 this.DrawingName=DrawingName;
	}
	/**
	 * Get the DrawingName parameter
	 * @return name
	 */ 
	public String get_DrawingName()
	{
		 return DrawingName;
	}
	
	String DrawingName;

}
