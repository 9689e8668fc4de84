package acad;

import java.util.EventObject;

/** 
 *  Rrepresents the BeginPlot event
 */
public class _DAcadDocumentEvents_BeginPlotEvent extends EventObject{
	public 	_DAcadDocumentEvents_BeginPlotEvent(Object source,String DrawingName)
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
