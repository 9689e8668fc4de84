/*
 * Holds one configured trigger check and turns it into the objects that test it. The constructor
 * builds a TriggerIndicatorEditor from the raw strings, computes shared cache keys, pushes the
 * points and rotation into a LocationManager, and then picks a TriggerObjectGenerator based on
 * which points exist. createTriggerCompare and createDebugPainter delegate to that generator. When
 * values are edited, the editor writes back through the setters and compileCacheKeys, so the two
 * objects stay paired.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.HashMap;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerDebugPainter;

public class TriggerIndicator
{
	/**
	 * Both maps are static, so every indicator shares them. Each maps a text description of a
	 * configuration to one identity object, so indicators with identical settings get the same key
	 * object.
	 */
	private static HashMap<String, Object> triggerIndicatorKeyMap = new HashMap<String, Object>();
	private static HashMap<String, Object> triggerSpaceKeyMap = new HashMap<String, Object>();

	private String triggerID;
	private LocationManager locationManager = new LocationManager();
	private Attribute attribute;
	private boolean isPresent;
	private boolean isPassive;
	private String message;
	private boolean compare2D;

	private TriggerIndicatorEditor editor;
	private TriggerObjectGenerator triggerObjectGenerator;
	private Object spaceKey;
	private Object indicatorKey;

	public TriggerIndicator(String triggerID, String point1, String point2, String rotation, String attID, String attValue, boolean isPresent, boolean isPassive, String message, boolean compare2D)
	{
		editor = new TriggerIndicatorEditor(this, triggerID, point1, point2, rotation, attID, attValue, isPresent, isPassive, message, compare2D);
		compileCacheKeys(triggerID, point1, point2, rotation, attID, attValue, isPresent, compare2D);
		setTriggerID(triggerID);
		setPoint1(point1);
		setPoint2(point2);
		setRotation(rotation);
		setAttributeObject(attID, attValue);
		setIsPresent(isPresent);
		setIsPassive(isPassive);
		setMessage(message);
		setCompare2D(compare2D);
		// This must run after setPoint1 and setPoint2, because the choice depends on which points
		// the LocationManager now holds.
		triggerObjectGenerator = TriggerUtilities.getTriggerObjectGenerator(hasPoint1(), hasPoint2());
	}

	protected void compileCacheKeys(String triggerID, String point1, String point2, String rotation, String attID, String attValue, boolean isPresent, boolean compare2D)
	{
		// compare2D is part of the space key but the attribute and presence are not. For example,
		// two indicators that differ only in attValue share a spaceKey but get different
		// indicatorKeys.
		String spaceKeyString = "triggerID=" + triggerID + " point1=" + point1 + " point2=" + point2 + " rotation=" + rotation + " compare2D=" + compare2D;
		this.spaceKey = triggerSpaceKeyMap.get(spaceKeyString);
		if (spaceKey == null)
		{
			spaceKey = new Object();
			triggerSpaceKeyMap.put(spaceKeyString, spaceKey);
		}

		// A value containing "ATT:" is resolved per entity in getAttributeObject, so no shared key
		// can describe its outcome and indicatorKey stays null.
		if (isLookUpAttributeValue(attValue))
			this.indicatorKey = null;
		else
		{
			String indicatorKeyString = spaceKeyString + " attID=" + attID + " attValue=" + attValue + " isPresent=" + isPresent;
			this.indicatorKey = triggerIndicatorKeyMap.get(indicatorKeyString);
			if (indicatorKey == null)
			{
				indicatorKey = new Object();
				triggerIndicatorKeyMap.put(indicatorKeyString, indicatorKey);
			}
		}
	}

	public Object getSpaceKey()
	{
		return spaceKey;
	}

	public Object getIndicatorKey()
	{
		return indicatorKey;
	}

	public String getTriggerID()
	{
		return triggerID;
	}

	public Point3f getPoint1(TriggerUser requestingEntity)
	{
		return locationManager.getPoint1(requestingEntity, true, true);
	}

	public Point3f getPoint2(TriggerUser requestingEntity)
	{
		return locationManager.getPoint2(requestingEntity, true, true);
	}

	public Float getRotation(TriggerUser requestingEntity)
	{
		return locationManager.getRotation(requestingEntity, true);
	}

	private boolean isLookUpAttributeValue(String attValue)
	{
		return attValue != null && attValue.contains("ATT:");
	}

	private String getLookUpAttributeValue(String attValue)
	{
		return attValue.replaceAll("ATT:", "");
	}

	/**
	 * For a look-up value such as "ATT:colour", every "ATT:" is stripped to give "colour". That
	 * attribute is read from the entity, and a fresh attribute with the stored key and the
	 * entity's value is returned. If the entity has no value, or the value is not a look-up, the
	 * stored attribute is returned, which may be null.
	 */
	public Attribute getAttributeObject(OptionObject entity)
	{
		if (this.attribute != null)
		{
			if (isLookUpAttributeValue(this.attribute.getValueAsString()))
			{
				String entityAttValue = entity.getAttributeValueAsString(getLookUpAttributeValue(this.attribute.getValueAsString()));
				if (entityAttValue != null) return Attribute.createAttributeObject(this.attribute.getKey(), entityAttValue);
			}
		}
		return this.attribute;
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

	public String getWarningCondition()
	{
		// Returns null when no description is registered for the trigger ID. For a description D,
		// an indicator expecting absence yields "no D", and an attribute with a proxy appends "
		// with <prompt> at <value>".
		String triggerDescription = TriggerWarningDescriptions.getInstance().get(this.triggerID);
		if (triggerDescription != null)
		{
			triggerDescription = (isPresent ? "" : "no ") + triggerDescription;
			if (attribute != null)
			{
				AttributeProxy ap = attribute.getAttributeProxy();
				if (ap != null) triggerDescription += " with " + ap.getPrompt() + " at " + attribute.getValueAsString();
			}
			return triggerDescription;
		}
		return null;
	}

	public void setTriggerID(String triggerID)
	{
		this.triggerID = triggerID;
	}

	public boolean hasPoint1()
	{
		return locationManager.hasPoint1();
	}

	public boolean hasPoint2()
	{
		return locationManager.hasPoint2();
	}

	public void setPoint1(String point1)
	{
		locationManager.setPoint1(point1);
	}

	public void setPoint2(String point2)
	{
		locationManager.setPoint2(point2);
	}

	public void setRotation(String rotation)
	{
		locationManager.setRotation(rotation);
	}

	public void setAttributeObject(String attID, String attValue)
	{
		// A blank or whitespace-only ID or value clears the attribute, so getAttributeObject and
		// getWarningCondition then skip attribute handling.
		if (attID == null || attID.trim().length() == 0 || attValue == null || attValue.trim().length() == 0) this.attribute = null;
		else this.attribute = Attribute.createAttributeObject(attID, attValue);
	}

	public void setIsPresent(boolean isPresent)
	{
		this.isPresent = isPresent;
	}

	public void setIsPassive(boolean isPassive)
	{
		this.isPassive = isPassive;
	}

	public void setMessage(String message)
	{
		// Blank messages become null, so callers only need a null check.
		if (message == null || message.trim().length() == 0) this.message = null;
		else this.message = message;
	}

	public void setCompare2D(boolean compare2D)
	{
		this.compare2D = compare2D;
	}

	public TriggerIndicatorEditor getEditor()
	{
		return editor;
	}

	@Override
	public String toString()
	{
		return getEditor().toString();
	}

	public TriggerCompare createTriggerCompare(TriggerUser requestingEntity)
	{
		return triggerObjectGenerator.createTriggerCompare(this, requestingEntity);
	}

	public TriggerDebugPainter createDebugPainter(TriggerUser requestingEntity)
	{
		return triggerObjectGenerator.createTriggerIndicatorDebugPainter(this, requestingEntity);
	}

	public String getDebugStatement()
	{
		// Re-selects and stores the generator from the editor's point strings, treating null and
		// "" as missing. Later createTriggerCompare and createDebugPainter calls use this choice
		// as well.
		triggerObjectGenerator = TriggerUtilities.getTriggerObjectGenerator(getEditor().getPoint1() != null && !getEditor().getPoint1().equals(""), getEditor().getPoint2() != null && !getEditor().getPoint2().equals(""));

		// When isPresent is false this gives "Trigger 'X' is NOT found with Line".
		return "Trigger '" + getTriggerID() + "' is " + (isPresent() ? "" : "NOT") + " found with " + triggerObjectGenerator.getCompareType() + "";
	}
}
