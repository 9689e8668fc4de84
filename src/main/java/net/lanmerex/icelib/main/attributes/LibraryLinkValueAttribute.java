/*
 * Links an option-style attribute to one item of an IceLibrary, the library being the one named by
 * the attribute's LibraryLinkAttributeProxy. After XML loading, postLoadFromXML turns the stored
 * item ID into an item shell kept in libraryLink and replaces the current value with that item's
 * short description. getValueForXML writes the item's ID back out. While a link is held,
 * getValueAsString and getCurrentValue report the item's short description instead of the stored
 * string. getPossibleLibraryValues builds the choices offered for an entity from the same library,
 * passed through the entity's link filter.
 */
package net.lanmerex.icelib.main.attributes;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.LibraryItemFilter;
import com.dalmedex.icebox.icecore.libraries.system.error.MissingIceLibraryException;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.attributes.proxy.LibraryLinkAttributeProxy;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;

import org.apache.log4j.Logger;

public class LibraryLinkValueAttribute extends OptionAttribute {
	
	private static Logger logger = Logger.getLogger(LibraryLinkValueAttribute.class);
	
	/**
	 * Filled only through addPossibleItem; getPossibleValues hands out this same list, and clone
	 * does not carry it over.
	 */
	private List<String> possibleItemIDs = new ArrayList<String>();
	
	/**
	 * Maintains the library item
	 */
	private IceLibraryItemShell libraryLink = null;
	
	public LibraryLinkValueAttribute(String key, String currentValue) {
		super(key, currentValue);
	}
	
	@Override
	public Object clone() {
		// getCurrentValue returns the linked item's short description when a link is set, so the
		// clone starts with that text; it then shares the same item shell reference.
		LibraryLinkValueAttribute llva = new LibraryLinkValueAttribute(getKey(), getCurrentValue());
		llva.libraryLink = this.libraryLink;
		return llva;
	}
	
	public void addPossibleItem(String itemID) {
		possibleItemIDs.add(itemID);
	}
		
	public List<String> getPossibleValues() {
		return possibleItemIDs;
	}
		
	public Collection<PossibleValue> getPossibleLibraryValues(IceEntity entity, LibraryLinkAttributeProxy proxy) {
		Collection<PossibleValue> values = new ArrayList<PossibleValue>();
		// Used only to fetch the item filter, and only after the library is found and linkable by
		// the entity.
		IceLibraryLinksHostAspect linksHostAspect = entity.getAspect(IceLibraryLinksHostAspect.class);
		
		IceLibraries lib = IceLibraries.getInstance();
		String libID = proxy.getLibraryID();
		try {
			IceLibrary library = lib.getLibrary(libID);
			// An unlinkable library yields an empty collection rather than an error.
			if (!library.isLinkableBy(entity)) {
				// This library isn't linkable by this entity. Don't return anything in the values.
			} else {
				List<IceLibraryItemShell> items = library.getItems();
				
				// Filter the items via the item filter for the library.
				List<IceLibraryItemShell> filteredItems = items;
				// A null filter means every item in the library is offered unfiltered.
				LibraryItemFilter itemFilter = linksHostAspect.getFilter(library);
				if (itemFilter != null) {
					filteredItems = itemFilter.filterItems(items);
				}
				
				if (filteredItems.size() > 0) {
					Iterator<IceLibraryItemShell> i = filteredItems.iterator();
					while (i.hasNext()) {
						IceLibraryItemShell item = i.next();
						// Each choice pairs the item's short description, as its label, with the
						// item shell itself, and carries the item's icon.
						LibraryLinkPossibleValue formClassPair = new LibraryLinkPossibleValue(
								item.getShortDescription(), item);
						formClassPair.setImageIcon(new ImageIcon(item.getIcon()));
						values.add(formClassPair);
					}
				}
			}
		} catch (MissingIceLibraryException e) {
			// On a missing library the collection comes back empty; the log names the option ID
			// from the entity's typed provisory aspect.
			IceTypedProvisoryAspect provisoryAspect = entity.getAspect(IceTypedProvisoryAspect.class);
			String optionID = provisoryAspect.getOption().getId();
			logger.error("Error retreiving library " + libID + " trying to link attribute " + getKey() + " with option " + optionID);
		}
		
		return values;
	}
	
	public void setLibraryLink(IceLibraryItemShell newValue) {
		libraryLink = newValue;
	}

	public IceLibraryItemShell getLibraryLink() {
		return libraryLink;
	}
	
	@Override
	public String getValueForXML() {
		// With no link the XML value is an empty string, so a later load looks up the item for "".
		IceLibraryItemShell ils = getLibraryLink();
		if (ils != null) {
			return ils.getItemID();
		}
		return "";
	}
	
	/**
	 * Called when the attribute is done being loaded.
	 * This is where the item link gets hooked up with the actual item.
	 */
	@Override
	public void postLoadFromXML() {
		// Requires the proxy to be a LibraryLinkAttributeProxy, or the cast throws
		// ClassCastException.
		LibraryLinkAttributeProxy llap = (LibraryLinkAttributeProxy) getAttributeProxy();
		String libID = llap.getLibraryID();
		try {
			IceLibraries libraries = IceLibraries.getInstance();
			IceLibrary library = libraries.getLibrary(libID);
			
			// This is the stored string only while libraryLink is still null; once a link is set,
			// getValueAsString returns the item's description instead.
			String rawItemID = getValueAsString();
			// The library may map the stored ID to another one; a null result skips the lookup and
			// clears the link below.
			String itemID = library.translateItemId(rawItemID);
			IceLibraryItemShell item = null;
			if (itemID != null) {
				item = library.getItem(itemID);
			}
			
			// On success the description replaces the stored value, so the raw ID is no longer
			// kept in the current value; on failure both link and value are blanked.
			if (item != null) {
				setLibraryLink(item);
				setCurrentValue(item.getShortDescription());
			} else {
				setLibraryLink(null);
				setCurrentValue("");
			}

		} catch (MissingIceLibraryException e) {
			// We can't load this library link attribute.
			logger.error("Could not load library link attribute " + getKey() + " because library " + libID + " was missing. Resetting value to blank.");
		}
		// Runs in every case, including a missing library, where link and value are left as they
		// were.
		super.postLoadFromXML();
	}
	
	public LibraryLinkAttributeProxy getLibraryProxy() {
		return (LibraryLinkAttributeProxy) getAttributeProxy();
	}
	
	public String getLibraryID() {
		return getLibraryProxy().getLibraryID();
	}
	
	@Override
	public String getValueAsString() {
		IceLibraryItemShell itemShell = getLibraryLink();
		if (itemShell != null) {
			return itemShell.getShortDescription();
		}
		// If we don't have a library link, try the base implementation.
		return super.getValueAsString();
	}
	
	@Override
	public String getCurrentValue() {
		IceLibraryItemShell itemShell = getLibraryLink();
		if (itemShell != null) {
			return itemShell.getShortDescription();
		}
		return super.getCurrentValue();
	}
	
}
