/*
 * Checks an entity for a warning-indicator attribute whose value differs from the attribute with
 * the same key on the entity's current option, and reports the first mismatch it finds.
 * checkCriteria casts the entity to TypeableEntity and returns null when there is no current
 * option or attribute map. It then scans the map's attributes. The type's priority list is fetched
 * at most once, and only when a candidate appears; if it is present, only keys in that list count.
 */
package net.lanmerex.icelib.warnings;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.PropertyEditor;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;

public class WarningReason4002 extends WarningDefinition
{
	public static final int WARNING_ID = 4002;

	@Override
	public WarningLevel getWarningLevel()
	{
		return WarningReason.UNDEFINED;
	}

	@Override
	public int getWarningNumber()
	{
		return WARNING_ID;
	}

	@Override
	protected String getWarningName()
	{
		return "Failed Indicators";
	}

	@Override
	protected WarningNotification checkCriteria(IceEntity entity)
	{
		// The cast throws ClassCastException if the entity is not a TypeableEntity.
		TypeableEntity typeableEntity = (TypeableEntity) entity;

		OptionObject currentOption = typeableEntity.getCurrentOption();
		if( currentOption == null )
		{
			return null;
		}

		// Find the failed warning indicator
		AttributeHashMapWithUndo attributeHashMap = typeableEntity.getAttributeHashMap();
		if( attributeHashMap == null )
		{
			return null;
		}
		// The flag is kept apart from the null check because getPriorityList may itself return
		// null, and the flag stops a repeat lookup in that case.
		boolean priorityListChecked = false;
		Priority[] priorityList = null;
		for( Attribute attribute : attributeHashMap.values() )
		{
			if( attribute == null || !attribute.isWarningIndicator() )
			{
				continue;
			}
			String key = attribute.getKey();
			Attribute optionAttribute = currentOption.getAttributeObject(key);
			// Attributes whose key the option does not define are skipped, so only keys shared
			// with the option can fail.
			if( optionAttribute != null && !attribute.equals(optionAttribute) )
			{
				// We got a candidate
				if( !priorityListChecked )
				{
					priorityList = typeableEntity.getCurrentType().getPriorityList();
					priorityListChecked = true;
				}
				// A null priority list means no filtering, so every differing indicator qualifies.
				if( priorityList != null && !PropertyEditor.isAttributeInPriorityList(priorityList, key) )
				{
					continue;
				}

				String indicatorPrompt = "Unknown";
				AttributeProxy proxy = attribute.getAttributeProxy();
				if( proxy != null )
				{
					indicatorPrompt = proxy.getPrompt();
				}
				// The loop returns on the first qualifying indicator, so when several fail, the
				// map's iteration order decides which one is reported.
				String invalidMessage = typeableEntity.getInvalidMessage(indicatorPrompt, currentOption.getDescription());
				return new WarningNotification(this,invalidMessage,invalidMessage);
			}
		}
		return null;
	}
}
