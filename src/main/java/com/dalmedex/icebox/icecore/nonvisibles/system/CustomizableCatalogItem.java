package com.dalmedex.icebox.icecore.nonvisibles.system;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;

import java.util.List;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Contract shared by the catalog item types: access to name, description, quantity, icon, price
 * category and promoted attributes, plus duplication and transfer flags. In the implementations
 * shown, the methods ending in Key return the name of the attribute that holds the value rather
 * than the value itself.
 */
public interface CustomizableCatalogItem extends IceEntity
{

	List<Attribute> getPromotedAttributesForSummary();

	List<Attribute> getPromotedAttributes();

	String getItemNameAttributeKey();

	String getItemName();

	String getItemDescriptionKey();

	String getItemDescription();

	int getCount();

	ImageIcon getIcon();

	String getQuantityAttributeKey();

	AttributeConversationError setAttributeValue(String key, String value);

	IceAttributesProvisoryAspect getPromotedAttributeHost();

	void refreshPromotedAttributeValues();

	String getManufacturerCategory();

	boolean canBeDuplicated();

	boolean canBeTransferred();
}
