/*
 * Gathers attribute-explorer data for one host entity by passing each request to a list of
 * contributors, handing each the host set by assignHost. contributeToAttributeExplorer merges
 * every contributor's attributes in the order they were added. applyChangesFromEditor forwards an
 * edit to each contributor. getAttributeObject returns the first match it finds. The list is
 * created only on the first addContributor, so with no contributors reads give an empty collection
 * or null, and edits do nothing.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

/**
 * The default implementation of the {@link IceAttributeExplorerAspect}.
 */
public class DefaultIceAttributeExplorerAspect implements IceAttributeExplorerAspect {
	/** This is the host entity, the one that owns this aspect. */
	private IceEntity hostEntity;

	/** Collection of contributors to this aspect. */
	private List<IceAttributeExplorerContributor> contributors;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect#addContributor(com.dalmedex
	 * .icebox.icecore.aspects.IceAttributeExplorerContributor)
	 */
	public void addContributor(IceAttributeExplorerContributor contributor) {
		// Because the list is created lazily, every method below must handle a null list.
		if (contributors == null) {
			contributors = new ArrayList<IceAttributeExplorerContributor>();
		}
		// Duplicates are kept, so a contributor added twice is called twice per request.
		contributors.add(contributor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect#contributeToAttributeExplorer
	 * ()
	 */
	public Collection<Attribute> contributeToAttributeExplorer(AttributeExplorerMode.AE_MODES mode) {
		// A new list is always returned, empty when there are no contributors; e.g. contributors
		// giving [a, b] and null yield [a, b].
		Collection<Attribute> atts = new ArrayList<Attribute>();
		if (contributors != null) {
			for (IceAttributeExplorerContributor pp : contributors) {
				Collection<Attribute> temp = pp.contributeToAttributeExplorer(hostEntity, mode);
				// A contributor returns null when it has nothing to add, and that result is
				// skipped.
				if (temp != null) {
					atts.addAll(temp);
				}
			}
		}
		return atts;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspect#assignHost(com.dalmedex.icebox.icecore.entity
	 * .IceEntity)
	 */
	public void assignHost(IceEntity node) {
		hostEntity = node;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAspectInitialization#initialize()
	 */
	public void initialize() {
		// no op
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect#applyChangesFromEditor()
	 */
	public void applyChangesFromEditor(String attributeName, PossibleValue value,
			Collection<PossibleValue> possibleValues, Collection<String> devAtts, String type,
			InheritanceTypes.INHERITANCE inherit) {
		if (contributors != null) {
			// Every contributor receives the edit; none can stop it reaching the rest.
			for (IceAttributeExplorerContributor pp : contributors) {
				pp.applyChangesFromEditor(hostEntity, attributeName, value, possibleValues,
						devAtts, type, inherit);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect#getAttributeObject
	 * (java.lang.String)
	 */
	public Attribute getAttributeObject(String name) {
		if (contributors != null) {
			for (IceAttributeExplorerContributor pp : contributors) {
				// The earliest added contributor that knows the name wins.
				Attribute attTemp = pp.getAttributeObject(name);
				if (attTemp != null) {
					return attTemp;
				}
			}
		}

		return null;
	}

}
