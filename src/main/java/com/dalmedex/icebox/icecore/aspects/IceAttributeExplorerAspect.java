package com.dalmedex.icebox.icecore.aspects;

import java.util.Collection;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

/**
 * An interface that defines the contribution to the Attribute Explorer Panel, and can also asssist
 * in the act of creating ways to save the changes applied to them.
 * 
 * This interface acts as a conduit for sending and applying the data to and from the attribute. This allows
 * storage and allows us to standardize the communication with the UI, whilst trying to keep the UI components
 * from having knowledge of internals.
 * 
 * IDEALLY, separate this UI from the source later and simply act (instead of interrogating backwords from UI).
 */
public interface IceAttributeExplorerAspect extends IceAspect, IceAspectInitialization {
	
	/**
	 * Add a contributor to the source which will then be used to indicate a source of multiple Attributes.
	 * @param contributor	The object knowing how to contribute attributes/interpret changes/find the contributed attributes
	 * by their keys (return them).
	 */
	public void addContributor(IceAttributeExplorerContributor contributor);
	
	/**
	 * Callback to grab ALL the processed Attributes given the children of the item and the use of the Aspects within.
	 * @param attrMode	The context in which the entities are being collected.
	 * @return	The merged collections of the Attribute objects found through the source, resolved to be one per id.
	 */
	public Collection<Attribute> contributeToAttributeExplorer(AttributeExplorerMode.AE_MODES attrMode);
	
	/**
	 * Callback to process changes through the value of an update control into the supported aspects and data.
	 * Used to apply parsed changes locally.
	 * 
	 * @param attrID		the identifier key for the attribute
	 * @param existingVal	The value of the possible value element, that the String should be set to.
	 * @param setOfVals		The possible values that should be assigned from this attribute.
	 * @param tags		The collection of tagged values.
	 * @param attrName		if there is a name change
	 * @param attrMode		if there is a mode change
	 */
	public void applyChangesFromEditor(String attrID, PossibleValue existingVal, 
			Collection<PossibleValue> setOfVals, Collection<String> tags,
			String attrName, InheritanceTypes.INHERITANCE attrMode);
	
	/**
	 * If possible, return a reference attribute that can (and should'd ideally) be read for setting values, but
	 * be set-able such that it enumerates a value in the call from the methods returning the setupxml Value, POSS, and the like.
	 * @param attrID	the identifier key for the attribute
	 * @return the attribute for the key
	 */
	public Attribute getAttributeObject(String attrID);
}
