package com.dalmedex.icebox.icecore.libraries.usage.simpletyped;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

/**
 * A typed entity whose ID and descriptions are stored in attributes named by key attributes.
 */
public class TypedLibraryItemEntity extends TypeableEntity
{

	private static final long serialVersionUID = 8330672822337076510L;
	
	public TypedLibraryItemEntity(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	/**
	 * The ID is stored in the attribute named by the "IceLibraryItem_Id_Key" attribute, not in a
	 * field. For example, if that key holds "SKU", setId writes attribute "SKU".
	 */
	@Override
	public void setId(String id)
	{
		applyChangesForAttribute(getIdKey(), id);
	}

	/**
	 * Descriptions use their own key attributes in the same way as the ID.
	 */
	@Override
	public void setDescription(String description)
	{
		applyChangesForAttribute(getDescriptionKey(), description);
	}
	
	public void setLongDescription(String longDescription)
	{
		applyChangesForAttribute(getLongDescriptionKey(), longDescription);
	}
	
	/**
	 * Reads through the same key indirection as setId, so both stay consistent when an option
	 * renames the key.
	 */
	@Override
	public String getId()
	{
		return getAttributeValueAsString(getIdKey());
	}
	
	@Override
	public String getDescription()
	{
		return getAttributeValueAsString(getDescriptionKey());
	}

	public String getLongDescription()
	{
		return getAttributeValueAsString(getLongDescriptionKey());
	}

	/**
	 * The key for ID related attributes | {@code "IceLibraryItem_Id_Key"}
	 */
	protected String getIdKey()
	{
		return getAttributeValueAsString("IceLibraryItem_Id_Key");
	}

	/**
	 * The key for short description related attributes | {@code "IceLibraryItem_Description_Key"}
	 */
	protected String getDescriptionKey()
	{
		return getAttributeValueAsString("IceLibraryItem_Description_Key");
	}

	/**
	 * The key for long description related attributes | {@code "IceLibraryItem_LongDescription_Key"}
	 */
	protected String getLongDescriptionKey()
	{
		return getAttributeValueAsString("IceLibraryItem_LongDescription_Key");
	}
	
	@Override
	protected void createLibraryLinkAspect()
	{
		// Here not needed
	}
}
