/*
 * Holds one trigger line: a trigger id plus start and end named points. equals compares all three
 * fields. Each editor setter updates one field, then logs an update of trigger_lines through the
 * QueryLogger for databaseIndex. The row is found by option id and the two columns that did not
 * change, with quotes escaped by sqlText.
 */
package net.dalmedex.icecore.basemodule.util;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.IceOptionPane;

public class TriggerLine  {
	private String triggerID;
	private String startNamedPoint;	
	private String endNamedPoint;		
	
	private static final String DB_TABLE = "trigger_lines";
	private static final String DB_TRIGGER_ID = "trigger_id";
	private static final String DB_START = "start_named_point";
	private static final String DB_END = "end_named_point";
	private static final String DB_OPTION_ID = "option_id";
	/**
	 * Stays at -1 until setDatabaseIndex is called. It picks the QueryLogger used by the editor
	 * setters.
	 */
	public int databaseIndex = -1;
	
//	constructor
	public TriggerLine(String triggerID, String startNamedPoint, String endNamedPoint)
	{
		this.triggerID = triggerID;
		this.startNamedPoint = startNamedPoint;
		this.endNamedPoint = endNamedPoint;
	}
	
	//gets =========
	public String getTriggerID()
	{
		return triggerID;
	}
	
	public String getStartNamedPoint()
	{
		return startNamedPoint;
	}
	
	public String getEndNamedPoint()
	{
		return endNamedPoint;
	}

	/**
	 * Treats two nulls as equal. When any field differs or obj is not a TriggerLine, the result
	 * falls back to identity through Object.equals.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TriggerLine) {
			TriggerLine tl = (TriggerLine) obj;
			
			if( (triggerID==null && tl.triggerID==null) || (triggerID != null && triggerID.equals(tl.triggerID)) ) {
				if( (startNamedPoint == null && tl.startNamedPoint == null) || (startNamedPoint != null && startNamedPoint.equals(tl.startNamedPoint)) ) {
					return ( (endNamedPoint == null && tl.endNamedPoint == null) || (endNamedPoint != null && endNamedPoint.equals(tl.endNamedPoint)) );
				}
			}
		}
		return super.equals(obj);
	}

	public void setTriggerId(String value) {
		triggerID = value;
	}
	
	/**
	 * The new id is set before the scan, so each listed line is compared against the new id. On a
	 * match the old id is restored and no update is logged. The where clause matches start point,
	 * end point and option only.
	 */
	public void setTriggerIdValueFromEditor(String value, OptionObject option) {
		String oldTriggerId = getTriggerID();
		setTriggerId(value);
		if(value != null && option != null){
			for(TriggerLine line : option.getOwnTriggerLineList()) {
				if(line.getTriggerID().equals(this.getTriggerID())) {
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot Have Duplicate Trigger Lines! "+this.getTriggerID()+" Already Exists!");
					this.setTriggerId(oldTriggerId);
					return;
				}
			}
			
			String update = "update "+DB_TABLE+" set "+DB_TRIGGER_ID+" = '"+sqlText(value)+"' where "+DB_START+" = '"+sqlText(getStartNamedPoint())+"' AND "+DB_END+"='"+sqlText(getEndNamedPoint())+"' AND "+DB_OPTION_ID+"='"+sqlText(option.getId())+"';"; 
			QueryLogger.getInstance(getDatabaseIndex()).log(update);
		}
	}
	
	public void setStart(String value) {
		startNamedPoint = value;
	}

	/**
	 * Selects the row by trigger id, end point and option, the columns this change leaves
	 * untouched.
	 */
	public void setStartFromEditor(String value, OptionObject option) {
		this.setStart(value);
		String update = "update "+DB_TABLE+" set "+DB_START+" = '"+sqlText(value)+"' where "+DB_TRIGGER_ID+" = '"+sqlText(getTriggerID())+"' AND "+DB_END+"='"+sqlText(getEndNamedPoint())+"' AND "+DB_OPTION_ID+"='"+sqlText(option.getId())+"';"; 
		QueryLogger.getInstance(getDatabaseIndex()).log(update);
	}
	
	public void setEnd(String value) {
		endNamedPoint = value;
	}
	/**
	 * Selects the row by start point, trigger id and option, leaving out the end column being
	 * replaced.
	 */
	public void setEndFromEditor(String value, OptionObject option) {
		this.setEnd(value);
		String update = "update "+DB_TABLE+" set "+DB_END+" = '"+sqlText(value)+"' where "+DB_START+" = '"+sqlText(getStartNamedPoint())+"' AND "+DB_TRIGGER_ID+" = '"+sqlText(getTriggerID())+"' AND "+DB_OPTION_ID+"='"+sqlText(option.getId())+"';"; 
		QueryLogger.getInstance(getDatabaseIndex()).log(update);
	}
	public String toString() {
		return "TriggerID="+triggerID+", StartNamedPoint="+startNamedPoint+", EndNamedPoint="+endNamedPoint;
	}

	public int getDatabaseIndex() {
		return databaseIndex;
	}

	public void setDatabaseIndex(int databaseIndex) {
		this.databaseIndex = databaseIndex;
	}

	/**
	 * Doubles single quotes so the value stays one SQL literal. A null value becomes the text
	 * "null".
	 */
	private static String sqlText(Object text) {
		return String.valueOf(text).replace("'", "''");
	}	
}
