/*
 * Keeps the raw string form of one TriggerIndicator's settings and mirrors every edit into it.
 * Each setXxxFromEditor method first logs a delete statement built from the current values. It
 * then updates the field here, pushes the value into the indicator and recompiles the indicator's
 * cache keys. Finally it logs an insert statement built from the new values. Statements go to the
 * QueryLogger selected by databaseIndex.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;

public class TriggerIndicatorEditor
{
	/**
	 * This back-reference is set once in the constructor, and every private setter writes through
	 * to it.
	 */
	private TriggerIndicator triggerIndicator;
	private String triggerID;
	private String point1;
	private String point2;
	private String rotation;
	private String attID;
	private String attValue;
	private boolean isPresent;
	private boolean isPassive;
	private String message;
	private boolean compare2D;

	/**
	 * Selects the QueryLogger instance and stays -1 until setDatabaseIndex is called.
	 */
	private int databaseIndex = -1;

	public TriggerIndicatorEditor(TriggerIndicator triggerIndicator, String triggerID, String point1, String point2, String rotation, String attID, String attValue, boolean isPresent, boolean isPassive, String message, boolean compare2D)
	{
		this.triggerIndicator = triggerIndicator;
		this.triggerID = triggerID;
		this.point1 = point1;
		this.point2 = point2;
		this.rotation = rotation;
		this.attID = attID;
		this.attValue = attValue;
		this.isPresent = isPresent;
		this.isPassive = isPassive;
		this.message = message;
		this.compare2D = compare2D;
	}

	/**
	 * Doubles single quotes so the value can be placed inside a quoted SQL literal; null stays null.
	 */
	private static String escape(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	public String getDeleteQueries(String classID, String instanceID)
	{
		// The row is identified by type, option, trigger ID, both points, rotation and attribute
		// ID. attValue, the presence and passive flags, the message and compare2D are not in the
		// WHERE clause. A null point2, rotation or attID becomes an empty string, matching how
		// getInsertQueries stores them, so a row inserted with nulls is found again.
		return "delete from " + "trigger_indicators where type_id = '" + escape(classID) + "' and option_id = '" + escape(instanceID) + "' " + "and trigger_id = '" + escape(triggerID) + "' " + "and point1 = '" + escape(point1) + "' " + "and point2 = '"
				+ (point2 == null ? "" : escape(point2)) + "' " + "and rotation = '" + (rotation == null ? "" : escape(rotation)) + "' " + "and attribute_id = '" + (attID == null ? "" : escape(attID)) + "';";
	}

	public void runDeleteQueries(String classID, String instanceID)
	{
		String query = getDeleteQueries(classID, instanceID);
		QueryLogger.getInstance(getDatabaseIndex()).log(query);
	}

	public String getInsertQueries(String classID, String instanceID)
	{
		// The column order is type, option, trigger, point1, point2, rotation, attribute ID,
		// attribute value, present, passive, message, compare2D. Booleans are written as '1' or
		// '0', and null optional text as ''.
		return "insert into " + "trigger_indicators values ('" + escape(classID) + "','" + escape(instanceID) + "', '" + escape(triggerID) + "', " + "'" + escape(point1) + "','" + (point2 == null ? "" : escape(point2)) + "'," + "'"
				+ (rotation == null ? "" : escape(rotation)) + "','" + (attID == null ? "" : escape(attID)) + "'," + "'" + (attValue == null ? "" : escape(attValue)) + "','" + (isPresent ? "1" : "0") + "'," + "'"
				+ (isPassive ? "1" : "0") + "','" + (message == null ? "" : escape(message)) + "','" + (compare2D ? "1" : "0") + "');";
	}

	public void runInsertQueries(String classID, String instanceID)
	{
		String query = getInsertQueries(classID, instanceID);
		QueryLogger.getInstance(getDatabaseIndex()).log(query);
	}

	private void compileCacheKeys()
	{
		// Rebuilds the keys from this editor's fields, which the calling setter has just updated,
		// so the indicator's shared keys reflect the new settings.
		triggerIndicator.compileCacheKeys(triggerID, point1, point2, rotation, attID, attValue, isPresent, this.compare2D);
	}

	private void setTriggerID(String triggerID)
	{
		this.triggerID = triggerID;
		triggerIndicator.setTriggerID(triggerID);
		compileCacheKeys();
	}

	private void setPoint1(String point1)
	{
		this.point1 = point1;
		triggerIndicator.setPoint1(point1);
		compileCacheKeys();
	}

	private void setPoint2(String point2)
	{
		this.point2 = point2;
		triggerIndicator.setPoint2(point2);
		compileCacheKeys();
	}

	private void setRotation(String rotation)
	{
		this.rotation = rotation;
		triggerIndicator.setRotation(rotation);
		compileCacheKeys();
	}

	private void setAttributeID(String attID)
	{
		this.attID = attID;
		triggerIndicator.setAttributeObject(attID, attValue);
		compileCacheKeys();
	}

	private void setAttributeValue(String attValue)
	{
		this.attValue = attValue;
		triggerIndicator.setAttributeObject(attID, attValue);
		compileCacheKeys();
	}

	private void setIsPresent(boolean isPresent)
	{
		this.isPresent = isPresent;
		triggerIndicator.setIsPresent(isPresent);
		compileCacheKeys();
	}

	private void setIsPassive(boolean isPassive)
	{
		this.isPassive = isPassive;
		triggerIndicator.setIsPassive(isPassive);
		compileCacheKeys();
	}

	private void setMessage(String message)
	{
		this.message = message;
		triggerIndicator.setMessage(message);
		compileCacheKeys();
	}

	private void setCompare2D(boolean compare2D)
	{
		this.compare2D = compare2D;
		triggerIndicator.setCompare2D(compare2D);
		compileCacheKeys();
	}

	public void setTriggerIdFromEditor(String value, String classID, String instanceID)
	{
		// The delete must describe the old values, so it runs before the setter, and the insert
		// afterwards records the new ones. In the reverse order, the delete would target the new
		// row and the old one would remain.
		runDeleteQueries(classID, instanceID);
		setTriggerID(value);
		runInsertQueries(classID, instanceID);
	}

	public void setPoint1FromEditor(String value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setPoint1(value);
		runInsertQueries(classID, instanceID);
	}

	public void setPoint2FromEditor(String value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setPoint2(value);
		runInsertQueries(classID, instanceID);
	}

	public void setRotationFromEditor(String value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setRotation(value);
		runInsertQueries(classID, instanceID);
	}

	public void setAttributeIDFromEditor(String value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setAttributeID(value);
		runInsertQueries(classID, instanceID);
	}

	public void setAttributeValueFromEditor(String value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setAttributeValue(value);
		runInsertQueries(classID, instanceID);
	}

	public void setIsPresentFromEditor(boolean value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setIsPresent(value);
		runInsertQueries(classID, instanceID);
	}

	public void setIsPassiveFromEditor(boolean value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setIsPassive(value);
		runInsertQueries(classID, instanceID);
	}

	public void setMessageFromEditor(String value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setMessage(value);
		runInsertQueries(classID, instanceID);
	}

	public void setCompare2DFromEditor(boolean value, String classID, String instanceID)
	{
		runDeleteQueries(classID, instanceID);
		setCompare2D(value);
		runInsertQueries(classID, instanceID);
	}

	public String getTriggerID()
	{
		return triggerID;
	}

	public String getPoint1()
	{
		return point1;
	}

	public String getPoint2()
	{
		return point2;
	}

	public String getRotation()
	{
		return rotation;
	}

	public String getAttributeID()
	{
		return attID;
	}

	public String getAttributeValue()
	{
		return attValue;
	}

	public boolean isPresent()
	{
		return isPresent;
	}

	public boolean isPassive()
	{
		return isPassive;
	}

	public String getMessage()
	{
		return message;
	}

	public boolean isCompare2D()
	{
		return compare2D;
	}

	public int getDatabaseIndex()
	{
		return databaseIndex;
	}

	public void setDatabaseIndex(int databaseIndex)
	{
		this.databaseIndex = databaseIndex;
	}

	/**
	 * Checks the same five fields the delete statement filters on, ignoring attValue and the
	 * flags.
	 */
	public boolean matches(String triggerID, String point1, String point2, String rotation, String attID)
	{
		boolean matches = true;
		matches &= compare(this.triggerID, triggerID);
		matches &= compare(this.point1, point1);
		matches &= compare(this.point2, point2);
		matches &= compare(this.rotation, rotation);
		matches &= compare(this.attID, attID);
		return matches;
	}

	private static boolean compare(String Value1, String Value2)
	{
		// A null on this side matches only null. A non-null value compared against null gives
		// false through equals.
		if (Value1 == null && Value2 == null) return true;
		if (Value1 == null) return false;
		return (Value1.equals(Value2));
	}

	@Override
	public String toString()
	{
		return triggerID + " @ P1=" + point1 + ", P2=" + point2 + ", Rotation: " + rotation + ", AttID: " + attID + " Value: " + attValue + ", IsPresent: " + isPresent;
	}
}
