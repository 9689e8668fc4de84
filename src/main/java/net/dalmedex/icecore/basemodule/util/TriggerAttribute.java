/*
 * Holds one trigger-attribute row: a trigger id, an attribute id, a required flag and a value
 * pattern. The pattern text sets the match mode: a comma makes it a list, a dash makes it a range,
 * and anything else is an exact string. doesMatch tests a candidate against that mode. Each editor
 * setter changes the field, then logs an SQL update for the row through the QueryLogger of
 * databaseIndex, with quotes escaped by sqlText.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.StringTokenizer;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

public class TriggerAttribute {
	private static Logger logger = Logger.getLogger(TriggerAttribute.class);
	private String triggerID;
	private String attID;
	private String value;
	private boolean required;
	private CompareType compareType;
	/**
	 * Taken from the attribute proxy's flag in the constructor. It stays false when no proxy
	 * exists for the attribute id.
	 */
	private boolean compareFloatWithTolerance;

	private static final String DB_ATTRIBUTE_ID = "attribute_id";
	private static final String DB_TRIGGER_ID = "trigger_id";
	private static final String DB_OPTION_ID = "option_id";
	private static final String DB_TABLE = "trigger_attribute_lookups";
	private static final String DB_VALUE = "value";
	private static final String DB_REQUIRED = "required";
	/**
	 * Stays at -1 until setDatabaseIndex is called. It selects which QueryLogger the editor
	 * updates go to.
	 */
	public int databaseIndex = -1;

	enum CompareType {
		List,
		Range,
		String
	}

	//constructor
	public TriggerAttribute(String triggerID, String attID, boolean required, String value)
	{
		this.triggerID = triggerID;
		this.attID = attID;
		this.required = required;
		this.value = value;
		setCompareType();
		
		//check if the attribute is using floating point for the comparison
		AttributeProxy ap = Solution.attributeProxyByName(attID);
		if (ap != null)
		{
			compareFloatWithTolerance = ap.isFlagSet("useFloatToleranceCompare");
		}
	}

	/**
	 * Must run whenever value changes, so that compareType follows it. The comma is checked first,
	 * so "1-3,5" is a List whose tokens "1-3" and "5" are compared as whole strings, not as
	 * ranges.
	 */
	private void setCompareType()
	{
		if (value.indexOf(',') > -1)
			compareType = CompareType.List;
		else if (value.indexOf('-') > -1)
			compareType = CompareType.Range;
		else
			compareType = CompareType.String;
	}
	

	//gets =========
	public String getAttID()
	{
		return attID;
	}
	
	public String getTriggerID()
	{
		return triggerID;
	}
	
	public boolean isRequired()
	{
		return required;
	}
	
	public String getValue()
	{
		return value;
	}

	/**
	 * Compares trigger id, attribute id, required flag and value, treating two nulls as equal.
	 * compareType and the tolerance flag are ignored. If any field differs, or obj is another
	 * type, the result comes from Object.equals, which is true only for the same instance.
	 */
	@Override
	public boolean equals(Object obj) {
		if(obj instanceof TriggerAttribute) {
			TriggerAttribute ta = (TriggerAttribute)obj;
			
			if( (triggerID == null && ta.triggerID == null) || (triggerID != null && triggerID.equals(ta.triggerID)) ) {
				if( (attID == null && ta.attID == null) || (attID != null && attID.equals(ta.attID)) ) {
					if(required == ta.required) {
						return ( (value == null && ta.value == null) || (value != null && value.equals(ta.value)) );
					}
				}
			}
		}
		return super.equals(obj);
	}

	/**
	 * Each loop pass consumes exactly one token through nextElement in whichever branch runs.
	 * Example: "red,green,blue" with "green" returns true on the second token. StringTokenizer
	 * skips empty tokens, so "a,,b" yields only two.
	 */
	private boolean compareToList(String list, String value)
	{	
		StringTokenizer st = new StringTokenizer(list, ",");
		while (st.hasMoreElements()) 
		{
			if (compareFloatWithTolerance)
			{
				if (Attribute.doFloatToleranceCompare(st.nextElement().toString(), value))
					return true;
			}
			else if (st.nextElement().equals(value))
				return true;
		}
		return false;
	}
	
	/**
	 * Bounds are inclusive: "2-5" with "3.5" gives start 2, end 5 and true. Any token count other
	 * than two uses only the first token, so "7" and "1-2-3" give ranges 7..7 and 1..1. Tokens
	 * cannot carry a minus sign, so on a parse failure the leftover defaults (-1 bounds, test
	 * value -2) make the result false.
	 */
	private boolean compareToRange(String rangeValue, String valueToTest)
	{
		float start 			= -1.0f;
		float end				= -1.0f;
		float valueToTestFloat  = -2.0f;
		float f					= 0.0f;
		
		try
		{
		StringTokenizer st = new StringTokenizer(rangeValue, "-");

		if (st.countTokens() == 2)
		{
			f 		= Float.parseFloat( (String) st.nextElement());
			start 	=f ;

			f 		= Float.parseFloat( (String) st.nextElement());
			end 	= f;
		}
		else
		{
			f 		= Float.parseFloat( (String) st.nextElement());
			start 	= f;
			end   	= f;

		}
		
		
		f 		= Float.parseFloat(valueToTest);
		valueToTestFloat = f;
		
		
		}
		catch(NumberFormatException e)
		{
			logger.debug("NumberFormatException ERROR [TriggerAttribute:compareToRange] Error parsing the range or the value. Range: " +  rangeValue + ", value: " + valueToTest);
		}
		return (valueToTestFloat >= start && valueToTestFloat <= end)  ;
	}
	
	/**
	 * Dispatches on the mode derived from value. A null compareType falls through to false.
	 */
	public boolean doesMatch(String testValue)
	{

		if (CompareType.String == compareType)
		{
			if (compareFloatWithTolerance)
			{
				return Attribute.doFloatToleranceCompare(value, testValue);
			}
			else
				return value.equals(testValue);

		}
		else if (CompareType.Range == compareType)
		{
			return compareToRange(value, testValue);
		}
		else if (CompareType.List == compareType)
		{
			return compareToList(value, testValue);

		}
		return false;

	}
	/**
	 * Numeric strings are compared through MathUtilities.isSameFloat with 0.01 as the tolerance.
	 * If either string fails to parse, both are compared as text instead.
	 */
	public boolean compareValueAsFloat(String tempString1, String tempString2)
	{
		float float1 = 0.0f;
		float float2 = 0.0f;
		
		try{
			float1 = Float.parseFloat(tempString1);
			float2 = Float.parseFloat(tempString2);
		}
		catch(NumberFormatException e)
		{
			//non-numeric values are compared as plain strings
			return tempString1.equals(tempString2);

		}
		
		return MathUtilities.isSameFloat(float1, float2, 0.01f);

		
	}

	/**
	 * Copies the derived compareType and tolerance flag directly, so setCompareType is not needed.
	 * databaseIndex is not copied.
	 */
	public void copyTriggerAttributeValues(TriggerAttribute triggerAttribute) {
		triggerID = triggerAttribute.getTriggerID();
		attID = triggerAttribute.getAttID();
		required = triggerAttribute.required;
		value = triggerAttribute.getValue() ;
		compareType = triggerAttribute.compareType;
		compareFloatWithTolerance = triggerAttribute.compareFloatWithTolerance;
		
	}
	
	public void setValue(String value) {
		this.value = value;
		setCompareType();
	}
	
	/**
	 * The value is set before validation so that compareType follows it. If validation fails,
	 * setValue(oldValue) restores both the value and the mode, and nothing is logged. The row is
	 * found by attribute, option and trigger id.
	 */
	public void setValueFromEditor(String value, String optionId) {
		String oldValue = getValue();
		this.setValue(value);
		AttributeProxy ap = Solution.getWorldAttributeProxy().get(getAttID());
		if (ap.validateValueFromEditor( value, DataEditorMainFrame.getInstance())) {
			String update = "update "+DB_TABLE+" set "+DB_VALUE+" = '"+sqlText(value)+"' where "+DB_ATTRIBUTE_ID+" = '"+sqlText(getAttID())+"' AND "+DB_OPTION_ID+" = '"+sqlText(optionId)+"' AND "+DB_TRIGGER_ID+" ='"+sqlText(this.getTriggerID())+"';";
			QueryLogger.getInstance(getDatabaseIndex()).log(update);
		}
		else
			this.setValue(oldValue);
	}

	public void setTriggerId(String trigId) {
		triggerID = trigId;
	
	}
	/**
	 * The duplicate scan covers only entries in the option's own list that share this attribute
	 * id. On a clash the message shows the current id, and nothing is logged. If value or option
	 * is null, nothing changes.
	 */
	public void setTriggerIdValueFromEditor(String value, OptionObject option) {
		String oldTriggerId = getTriggerID();
		if(value != null && option != null){
			//first check - make sure we're not duplicating something before we change it...
			for(TriggerAttribute attr : option.getOwnTriggerAttributeList()) {
				if(!attr.getAttID().equals(this.getAttID()))
					continue;
				if(attr.getTriggerID().equals(value)) {
					IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(), "Cannot Have Duplicate Trigger Attributes!  Trigger Attribute = "+getAttID()+" & "+this.getTriggerID()+" Already Exists!");
					this.setTriggerId(oldTriggerId);
					return;
				}
			}
	
			int requiredFlag = 0;
			if(isRequired()){
				requiredFlag = 1;
			}
			
			setTriggerId(value);
			// The row is found by attribute, value, required flag, option and the old
			// trigger id.
			String update = "update "+DB_TABLE+" set "+DB_TRIGGER_ID+" = '"+sqlText(value)+"' where "+DB_ATTRIBUTE_ID+" = '"+sqlText(getAttID())+"' AND "+DB_VALUE+" = '"+sqlText(getValue())+"' AND "+DB_REQUIRED+" = "+requiredFlag+" AND "+DB_OPTION_ID+" ='"+sqlText(option.getId())+"' AND "+DB_TRIGGER_ID+" ='"+sqlText(oldTriggerId)+"';";
			QueryLogger.getInstance(getDatabaseIndex()).log(update);
		}
	}
	/**
	 * Only "true", in any letter case, sets the flag. Any other text, such as "yes" or "1", clears
	 * it.
	 */
	public void setRequired(String required) {
		if (required.equalsIgnoreCase("True"))
			this.required = true;
		else
			this.required = false;
	}
	
	/**
	 * The flag is written as 1 or 0. The where clause leaves out the required column, since that
	 * is the column being changed.
	 */
	public void setRequiredFromEditor(String required, OptionObject option) {
		this.setRequired(required);
		int requiredFlag = 0;
		if(isRequired()){
			requiredFlag = 1;
		}
		String update = "update "+DB_TABLE+" set "+DB_REQUIRED+" = "+requiredFlag+" where "+DB_ATTRIBUTE_ID+" = '"+sqlText(getAttID())+"' AND "+DB_VALUE+" = '"+sqlText(getValue())+"' AND "+DB_TRIGGER_ID+"='"+sqlText(getTriggerID())+"' AND "+DB_OPTION_ID+"='"+sqlText(option.getId())+"';"; 
		QueryLogger.getInstance(getDatabaseIndex()).log(update);
	}
	public String toString() {
		return "TriggerID="+triggerID+", AttID="+attID+", value="+value+" , required="+required;
	}

	public int getDatabaseIndex() {
		return databaseIndex;
	}

	public void setDatabaseIndex(int databaseIndex) {
		this.databaseIndex = databaseIndex;
	}

	/**
	 * Doubles single quotes, so O'Neil becomes O''Neil inside the quoted literal. String.valueOf
	 * turns a null into the text "null".
	 */
	private static String sqlText(Object text) {
		return String.valueOf(text).replace("'", "''");
	}
	
	
}
