package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

/**
 * An interface that can be used to knowledge swap with a contributing source that
 * knows how to define, and what the attributes do (when they are parsed).
 * 
 * These provide many of the same calls from the {@link IceAttributeExplorerAspect}, and the method calls,
 * with the exception of these providing Context on how to recognize the attribute within the Entity's hierarchy.
 *
 */
public interface IceAttributeExplorerContributor {
	/**
	 * Via contributing, the attribute contribution may need to inform the changes to they should be considered flock & party to destruction.
	 */
	public void destroy();
	
	/**
	 * Callback to grab ALL the processed Attributes given the children of the item and the use of the Aspects within.
	 * @param context	The context of the Entity being considered.
	 * @param attrMode	The context in which the entities are being collected.
	 * @return	The merged collections of the Attribute objects found through the source, resolved to be one per id.
	 */
	public Collection<Attribute> contributeToAttributeExplorer(IceEntity context,AttributeExplorerMode.AE_MODES attrMode);
	
	/**
	 * Callback to process changes through the value of an update control into the supported aspects and data.
	 * Used to apply parsed changes locally.
	 * @param context	The context in which the change should be applied.
	 * @param attrID		the identifier key for the attribute
	 * @param existingVal	The value of the possible value element, that the String should be set to.
	 * @param setOfVals		The possible values that should be assigned from this attribute.
	 * @param tags		The collection of tagged values.
	 * @param attrName		if there is a name change
	 * @param attrMode		if there is a mode change
	 */
	public void applyChangesFromEditor(IceEntity context, String attrID, PossibleValue existingVal, Collection<PossibleValue> setOfVals,
			Collection<String> tags, String attrName, InheritanceTypes.INHERITANCE attrMode);
	
	
	/**
	 * If possible, return a reference attribute that can (and should'd ideally) be read for setting values, but
	 * be set-able such that it enumerates a value in the call from the methods returning the setupxml Value, POSS, and the like.
	 * @param attrID	the identifier key for the attribute
	 * @return the attribute for the key
	 */
	public Attribute getAttributeObject(String attrID);
}
