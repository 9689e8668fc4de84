/*
 * Represents a catalog item whose data lives entirely in its own attributes. Name, description,
 * quantity and price are each found through a two-step lookup: a fixed key attribute stores the
 * name of the attribute holding the value. The icon comes from the typed aspect through
 * CatalogItemUtilities. solve corrects the option and child types only when the modification
 * aspect reports a change, then always runs the base solve. Edits go through setAttributeValue
 * into the attributes aspect. The explorer drops attributes that CatalogItemUtilities flags as
 * hidden, and compare nodes receive the name, the description and each promoted attribute.
 */
package com.dalmedex.icebox.icecore.nonvisibles.system;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;

public class CustomCatalogItem extends TypeableEntity implements CustomizableCatalogItem
{

	private static final String IMAGE_NOT_AVAILABLE = "resources" + File.separator + "ProductParts"
			+ File.separator + "smallNoImage.jpg";

	public static final int DEFAULT_ICON_RESOLUTION = 70;

	public CustomCatalogItem(String id, TypeObject originType, OptionObject originOption)
	{
		super(id, originType, originOption);
	}

	public CustomCatalogItem buildClone(CustomCatalogItem clone)
	{
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone()
	{
		CustomCatalogItem clone = new CustomCatalogItem(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	@Override
	public DrawMode[] getInsertionTypes()
	{
		return new DrawMode[] { DrawMode.CUSTOM_CATALOG_ITEM };
	}

	@Override
	public String getItemNameAttributeKey()
	{
		return getAttributeValueAsString("CustomCatalogItem_Item_Key");
	}

	@Override
	public String getItemName()
	{
		// An empty string is returned when the named attribute has no value.
		return getAttributeValueAsString(getItemNameAttributeKey(), "");
	}

	@Override
	public String getItemDescriptionKey()
	{
		return getAttributeValueAsString("CustomCatalogItem_Desc_Key");
	}

	@Override
	public String getItemDescription()
	{
		return getAttributeValueAsString(getItemDescriptionKey(), "");
	}

	@Override
	public String getQuantityAttributeKey()
	{
		return getAttributeValueAsString("CustomCatalogItemQuantityKey");
	}

	@Override
	public int getCount()
	{
		return getAttributeValueAsInt(getQuantityAttributeKey());
	}

	/**
	 * The iterated child count is ignored, so the total is just this item's quantity attribute and
	 * children add nothing.
	 */
	@Override
	protected int calculateTotalCount(int itemsIteratedCount)
	{
		return getCount();
	}

	@Override
	public int getEntityOwnCount()
	{
		return getCount();
	}

	@Override
	public ImageIcon getIcon()
	{
		// Returns null when no icon file is found or the image cannot be loaded from it.
		Image image = null;

		File imageFile = CatalogItemUtilities
				.getIconFile(getAspect(IceTypedProvisoryAspect.class));
		if (imageFile != null)
		{
			image = CatalogItemUtilities.getImageFromPath(imageFile);
		}

		if (image != null)
		{
			return new ImageIcon(image);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void solve()
	{
		// Validation runs before super.solve, so the base solve works with the corrected option
		// and child types; unmodified items skip it.
		if (getAspect(IceModificationProvisoryAspect.class).isModified())
		{
			doValidateSolve();
		}

		super.solve();
	}

	protected void doValidateSolve()
	{
		// make sure our option is right.
		modifyCurrentOption();

		// solve for child type assignment
		validateChildTypes();

	}

	public String getPriceAttributeKey()
	{
		return getAttributeValueAsString("CustomCatalogItem_Price_Key");
	}

	@Override
	public float getUnitPrice()
	{
		// Gives 0.0 when the price attribute is absent.
		return getAttributeValueAsFloat(getPriceAttributeKey(), 0.0f);
	}

	@Override
	public String getQuoteDescription()
	{
		// Quote text is the item description, so it is "" when the description attribute is unset.
		return getItemDescription();
	}

	@Override
	public void populateCompareNode(Class compareType, CompareNode node)
	{
		super.populateCompareNode(compareType, node);
		node.addCompareValue("ItemName", getItemName());
		node.addCompareValue("ItemDesc", getItemDescription());
		for (Attribute attribute : getPromotedAttributes())
		{
			// Values are read from the attributes aspect with "" as the default, so a missing
			// value still adds an empty compare entry.
			String value = getAspect(IceAttributesProvisoryAspect.class).stringValue(attribute.getKey(), "");
			node.addCompareValue(attribute.getKey(), value);
		}
	}

	@Override
	public int getItemCount()
	{
		// This is always 1, regardless of the quantity attribute.
		return 1;
	}

	@Override
	public AttributeConversationError setAttributeValue(String key, String value)
	{
		// The change is applied straight to the attributes aspect, and the method always reports
		// no conversion error.
		getAspect(IceAttributesProvisoryAspect.class).applyChangesForAttribute(key, value, true, true, false);
		return null;
	}

	@Override
	public IceAttributesProvisoryAspect getPromotedAttributeHost()
	{
		return getAspect(IceAttributesProvisoryAspect.class);
	}

	@Override
	public void refreshPromotedAttributeValues()
	{

	}

	@Override
	public List<Attribute> getPromotedAttributesForSummary()
	{
		return CatalogItemUtilities.getPromotedAttributesForSummary(getAspect(IceAttributesProvisoryAspect.class));
	}

	@Override
	public List<Attribute> getPromotedAttributes()
	{
		return CatalogItemUtilities.getPromotedAttributesForInfo(getAspect(IceAttributesProvisoryAspect.class));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode)
	{
		Collection<Attribute> basicAttributes = super.getAttributesForAttributeExplorer(mode);

		Collection<Attribute> finalReturn = new ArrayList<Attribute>();
		// Keeps the superclass order and drops each attribute that CatalogItemUtilities says to
		// hide for this item.
		for (Attribute att : basicAttributes)
		{
			if (!CatalogItemUtilities.shouldHideAttribute(this, att.getKey()))
			{
				finalReturn.add(att);
			}
		}

		return finalReturn;
	}

	@Override
	public String getManufacturerCategory()
	{
		return CatalogItemUtilities.getManufacturerCategory(this);
	}

	@Override
	public boolean canBeDuplicated()
	{
		return true;
	}

	/**
	 * Unlike BasicCatalogPartCatalogItem, this item may be transferred.
	 */
	@Override
	public boolean canBeTransferred()
	{
		return true;
	}
}
