package net.lanmerex.icelib.main.custom;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * An entity that registers a link attribute under a code, so that custom-library entities can be
 * looked up and, when allowed, selected through it.
 */
public interface CustomLibraryLinkAspectManager extends IceEntity
{
	/**
	 * Returns the code used to look up the attribute registered with this manager
	 * 
	 * @return The code used to find the registered attribute
	 */
	public String getLibraryLinkCode();

	/**
	 * Creates a Link Attribute for looking up custom entities.
	 * 
	 * @return The Link Attribute
	 */
	public Attribute createLinkAttribute(String key);
	
	/**
	 * Specify the name of the Link attribute that can have its value modified.
	 * 
	 * @return The ID of the link attribute that can be edited.
	 */
	public String getLinkAttributeID();
	
	/**
	 * The default value to set the linked attribute for this manager, for when no custom entity is linked.
	 * 
	 * @return The value used for unlinked objects.
	 */
	public String getDefaultAttributeKeyValue();
	
	/**
	 * Set this to return true if the code used in this manager can link to a custom entity using
	 * the link attribute.
	 * 
	 * @return True if the link attribute can be used for selection.
	 */
	public boolean allowLinkSelection();
	
}
