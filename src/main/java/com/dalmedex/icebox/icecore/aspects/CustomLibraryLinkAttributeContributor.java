/*
 * Builds attribute-explorer rows for custom library links. For each link manager under each custom
 * library group of the current solution whose code the entity can quote, it creates a link
 * attribute preset with the entity's stored key. Edits are matched back by attribute key and
 * replace the corresponding link in the entity's link aspect. getAttributeObject only searches the
 * rows produced by the latest contribution call.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.custom.CustomLibrary;
import net.lanmerex.icelib.main.custom.CustomLibraryDirectLink;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkAspectManager;
import net.lanmerex.icelib.main.custom.CustomLibraryLinkObject;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

public class CustomLibraryLinkAttributeContributor extends DefaultIceAttributeExplorerContributor {

	/**
	 * Holds the attributes from the most recent contribute call and is cleared at its start, so
	 * lookups reflect only the last entity shown.
	 */
	private List<Attribute> providedAttributes = new ArrayList<Attribute>();
	
	@Override
	public Collection<Attribute> contributeToAttributeExplorer(IceEntity entity,
			AttributeExplorerMode.AE_MODES activeMode) {

		providedAttributes.clear();
		Collection<Attribute> attributes = new ArrayList<Attribute>();
		// An entity without a link aspect, or one that is not a TypeableEntity, gets an empty
		// collection.
		IceCustomLibraryLinkAspect pContainer = entity.findAspect(IceCustomLibraryLinkAspect.class);
		if (pContainer == null) {
			return attributes;
		}
		if (entity == null || !(entity instanceof TypeableEntity)) {
			return attributes;
		}

		TypeableEntity tEntity = (TypeableEntity)entity;

		List<CustomLibraryGroup> cGrouplist = IceBoxApp.getCurrentSolution().getCustomLibraryGroups();

		if (cGrouplist != null) {
			for (CustomLibraryGroup cGroup : cGrouplist) {
				Iterable<CustomLibraryLinkAspectManager> cLibraryLinkExt = NodeAspectUtilities.getFilteredChildren(
						cGroup, new EntityClassFilter(CustomLibraryLinkAspectManager.class));
				for (CustomLibraryLinkAspectManager customLibraryLinkExtension : cLibraryLinkExt) {
					String objectCode= customLibraryLinkExtension.getLibraryLinkCode();
					// A manager with a null code is skipped. So is one whose code the entity does
					// not report as quoteable.
					boolean canQuote= (objectCode!= null) && tEntity.isQuoteable(objectCode);
					if (canQuote) {
						//find value
						String value= null;
						// When no link is stored for this manager's link attribute ID, the value
						// stays null and the attribute is created without a preset key.
						CustomLibraryLinkObject link = pContainer.findLibraryLink(customLibraryLinkExtension.getLinkAttributeID());
						if (link != null) {
							value = link.getCustomEntityKey();
						}

						Attribute attribute = customLibraryLinkExtension.createLinkAttribute(value);
						// A null attribute is left out of both the returned collection and
						// providedAttributes.
						if (attribute != null) {
							attributes.add(attribute);
							providedAttributes.add(attribute);
						}
					}
				}
			}
		}

		return attributes;
	}

	@Override
	public void applyChangesFromEditor(IceEntity currentEntity, String attributeKey, 
			PossibleValue currentValue, Collection<PossibleValue> possibleValues, 
			Collection<String> currentIDBuildingKeysList, String idBuildingPrefix, 
			InheritanceTypes.INHERITANCE inheritMode) {

		IceCustomLibraryLinkAspect pContainer = currentEntity.findAspect(IceCustomLibraryLinkAspect.class);

		if (pContainer != null) {
			List<CustomLibraryGroup> cGrouplist = IceBoxApp.getCurrentSolution().getCustomLibraryGroups();
			if (cGrouplist != null) {
				for (CustomLibraryGroup cGroup : cGrouplist) {
					Iterable<CustomLibraryLinkAspectManager> cLibraryLinkExt = NodeAspectUtilities.getFilteredChildren(
							cGroup, new EntityClassFilter(CustomLibraryLinkAspectManager.class));
					for (CustomLibraryLinkAspectManager customLibraryLinkExtension : cLibraryLinkExt) {
						String expectedPropertyKey= customLibraryLinkExtension.getLinkAttributeID();
						// The first manager whose link attribute ID equals the edited key wins.
						// Its old link is removed and a direct link to the new value is added, and
						// the return stops the search. An unmatched key changes nothing.
						if (attributeKey.equals(expectedPropertyKey)) {
							pContainer.removeLibraryLink(expectedPropertyKey);
							pContainer.addLibraryLink(new CustomLibraryDirectLink((CustomLibrary)customLibraryLinkExtension, attributeKey, currentValue.getValue()));
							return;
						}
					}
				}
			}
		}

	}

	@Override
	public Attribute getAttributeObject(String attributeKey) {
		// A linear scan that returns the first key match, or null when the last contribute call
		// did not provide that key.
		for (Attribute attribute : providedAttributes) {
			if (attribute.getKey().equals(attributeKey)) {
				return attribute;
			}
		}
		
		return null;
	}
}
