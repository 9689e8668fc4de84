package net.dalmedex.icecore.basemodule.util;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.IceOptionPane;

/**
 * @class TriggerPoint
 * Represents one instance of a trigger point and the 3D object point/rotation it affects
 */
public class TriggerPoint {
	/** Trigger Id e.g., TP1*/
	private String triggerID;
	/** Name Point e.g., P1 */
	private String namedPoint;
	/** Named Rotation - reference to an R rotation point */
	private String namedRotation;

	// Database
	private static final String DB_TABLE = "trigger_points";

	private static final String DB_TRIGGER_ID = "trigger_id";
	private static final String DB_NAMED_POINT = "named_point";
	private static final String DB_NAMED_ROTATION = "named_rotation";
	private static final String DB_OPTION_ID = "option_id";

	/**
	 * Starts at -1 until setDatabaseIndex is called. It selects which QueryLogger instance the
	 * editor update methods log their statements to.
	 */
	public int databaseIndex = -1;

	/**
	 * Constructor for a named point
	 * @param tpId
	 * @param point
	 * @param rotPoint
	 */
	public TriggerPoint(String tpId, String point, String rotPoint){
		this.triggerID = tpId;
		this.namedPoint = point;
		this.namedRotation = rotPoint;
	}

	/**
	 * Get the TriggerID value
	 * @return triggerID
	 */
	public String getTriggerID() {		
		return triggerID;
	}


	/**
	 * Get the NamedPoint value
	 * @return namedPoint
	 */
	public String getNamedPoint() {
		return namedPoint;
	}
	
	/**
	 * Return true if the two TriggerPoint objects are deeply equal
	 * @param trigPt object to compare to
	 * @return true if the two objects are deeply 'equal'.
	 */

	public boolean equals(Object trigPt){
		// Two trigger points are equal when all three names match, with null matching only null.
		// Any other type falls back to identity comparison.
		if(trigPt instanceof TriggerPoint){
			TriggerPoint tp = (TriggerPoint) trigPt;
			if(
					((this.triggerID==null && tp.triggerID==null) ||
					(this.triggerID!=null && this.triggerID.equals(tp.triggerID)))
					&& ((this.namedRotation==null && tp.namedRotation==null) ||
					(this.namedRotation!=null && this.namedRotation.equals(tp.namedRotation)))
					&& ((this.namedPoint==null && tp.namedPoint==null) ||
					(this.namedPoint!=null && this.namedPoint.equals(tp.namedPoint)))
					){
				return true;
			}else{
				return false;
			}
		}
		return super.equals(trigPt);
	}

	/**
	 * Return the deep values as a string
	 * @return the trigger point in a "deep" string format
	 */
	public String toString(){
		return "TriggerID=" + triggerID + ", NamedPoint=" + namedPoint + ", NamedRotation=" + namedRotation;
	}	
	
	/**
	 * Get the NamedRotation
	 * @return namedRotation
	 */
	public String getNamedRotation() {
		return namedRotation;
	}	

	/**
	 * Set the NamedRotation
	 * @param newRotation
	 */
	public void setNamedRotation(String newRotation) {
		this.namedRotation = newRotation;
	}

	/**
	 * Set the NamedRotation from the editor itself
	 * @param newRotation
	 * @param ownOption
	 */
	public void setNamedRotationFromEditor(String newRotation, OptionObject ownOption) {
		setNamedRotation(newRotation);
		// The row is found by trigger id, named point and option id. The rotation is left out of
		// the WHERE clause because it is the column being changed. The field is updated before the
		// statement is logged.
		String query = "update " + DB_TABLE + " set " + DB_NAMED_ROTATION + " = '" + sqlLiteral(newRotation) + "' where " +
		DB_TRIGGER_ID + " = '" + sqlLiteral(getTriggerID()) + "' AND " + DB_NAMED_POINT + "='" + sqlLiteral(getNamedPoint()) + "' AND " + DB_OPTION_ID + "='" + sqlLiteral(ownOption.getId()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex()).log(query);
	}

	/**
	 * Set the value of 'namedPoint'
	 * @param newPoint : value to set 'namedPoint' to
	 */
	public void setNamedPoint(String newPoint) {
		this.namedPoint = newPoint;
	}

	/**
	 * Sets the NamedPoint from the editor
	 * @param newPoint
	 * @param ownOption
	 */
	public void setNamedPointFromEditor(String newPoint, OptionObject ownOption) {
		setNamedPoint(newPoint);
		// The row is matched on trigger id and rotation only, because the named point is the value
		// being replaced.
		String query = "update " + DB_TABLE + " set " + DB_NAMED_POINT + " = '" + sqlLiteral(newPoint) + "' where " +
		DB_TRIGGER_ID + " = '" + sqlLiteral(getTriggerID()) + "' AND " + DB_NAMED_ROTATION + "='" + sqlLiteral(getNamedRotation()) + "' AND " + DB_OPTION_ID + "='" + sqlLiteral(ownOption.getId()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex()).log(query);
	}

	/**
	 * Set the value of 'triggerID'
	 * @param tpID : value to set 'triggerID' to
	 */
	public void setTriggerId(String tpID) {
		this.triggerID = tpID;
	}

	/**
	 * Sets the Trigger-Id from the editor
	 * @param newTrigID
	 * @param ownOption
	 */
	public void setTriggerIdValueFromEditor(String newTrigID, OptionObject ownOption) {
		// The previous id is kept so it can be restored if the new one turns out to be a
		// duplicate.
		String oldID = this.getTriggerID();
		setTriggerId(newTrigID);
		// With a null id or a null option, the field still changes but no update is logged.
		if(newTrigID!=null && ownOption!=null){
			// The field already holds the new id here. A match in the option's list rolls it back
			// to oldID and logs nothing to the database.
			for(TriggerPoint tp : ownOption.getOwnTriggerPointList()){
				if(tp.getTriggerID().equals(this.getTriggerID())){
					IceOptionPane.showMessageDialog( DataEditorMainFrame.getInstance(), "Cannot Have Duplicate Trigger Points! " + this.getTriggerID() + " Already Exists!");
					setTriggerId(oldID);
					return;
				}
			}

			// Here the WHERE clause uses point and rotation, since the trigger id is the column
			// being rewritten.
			String query = "update " + DB_TABLE + " set " + DB_TRIGGER_ID + " = '" + sqlLiteral(newTrigID) + "' where " +
			DB_NAMED_POINT + " = '" + sqlLiteral(getNamedPoint()) + "' AND  " + DB_NAMED_ROTATION + "='" + sqlLiteral(getNamedRotation()) + "' AND " + DB_OPTION_ID + "='" + sqlLiteral(ownOption.getId()) + "';";
			QueryLogger.getInstance(this.getDatabaseIndex()).log(query);		
		}
	}
	
	/**
	 * Copy the values of another TriggerPoint into this TriggerPoint
	 * @param tp
	 */
	public void copyTriggerPointValues(TriggerPoint tp){
		triggerID = tp.getTriggerID();
		namedPoint = tp.getNamedPoint();
		namedRotation = tp.getNamedRotation();
	}
	public int getDatabaseIndex() {
		return databaseIndex;
	}
	public void setDatabaseIndex(int databaseIndex) {
		this.databaseIndex = databaseIndex;
	}

	/**
	 * Escape a value for use inside a single-quoted SQL string literal
	 * @param value
	 * @return the value with embedded single quotes doubled
	 */
	private static String sqlLiteral(Object value) {
		// A null value becomes the text "null". Quotes are doubled, so it's becomes it''s.
		return String.valueOf(value).replace("'", "''");
	}
	
	

}
