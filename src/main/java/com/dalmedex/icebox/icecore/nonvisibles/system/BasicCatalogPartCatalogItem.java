/*
 * Presents a catalog part kept as a child of this entity as a catalog item. Name, description,
 * icon, manufacturer and price are all read from the first child that BasicCatalogPartTypeFilter
 * matches, with null, zero or "Miscellaneous" fallbacks when there is no such child.
 * addCatalogPart moves a part under this item, marking it non-visible with a quantity.
 * applyChangesFromEditor forwards quantity edits to that part. The attribute explorer lists the
 * part's attributes ahead of this item's own. Once setDestroyFromChild(true) has been called, the
 * next solve destroys the item instead of solving it.
 */
package com.dalmedex.icebox.icecore.nonvisibles.system;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.utils.BasicCatalogPartTypeFilter;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class BasicCatalogPartCatalogItem extends TypeableEntity implements CustomizableCatalogItem
{

	/**
	 * Set through setDestroyFromChild; while true, solve calls destroy and skips the normal solve.
	 */
	private boolean destroyFromChildDestroy = false;

	public BasicCatalogPartCatalogItem(String id, TypeObject originType, OptionObject originOption)
	{
		super(id, originType, originOption);
	}

	/**
	 * Only the superclass state is copied, so a clone made through clone() starts with
	 * destroyFromChildDestroy false.
	 */
	public BasicCatalogPartCatalogItem buildClone(BasicCatalogPartCatalogItem clone)
	{
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone()
	{
		BasicCatalogPartCatalogItem clone = new BasicCatalogPartCatalogItem(getId(), currentType, currentOption);
		return buildClone(clone);
	}

	/**
	 * The summary list is always a new empty list, since this item has no promoted attributes of
	 * its own.
	 */
	@Override
	public List<Attribute> getPromotedAttributesForSummary()
	{
		return new ArrayList<Attribute>();
	}

	@Override
	public List<Attribute> getPromotedAttributes()
	{
		return new ArrayList<Attribute>();
	}

	/**
	 * The fixed key holds the name of another attribute; getItemName below ignores it and reads
	 * the part's SKU instead.
	 */
	@Override
	public String getItemNameAttributeKey()
	{
		return getAttributeValueAsString("CustomCatalogItem_Item_Key");
	}

	@Override
	public String getItemName()
	{
		// Returns null when no catalog part child exists.
		BasicCatalogPart basicPart = getCatalogPart();
		return basicPart != null ? basicPart.getSKU() : null;
	}

	@Override
	public String getItemDescriptionKey()
	{
		return getAttributeValueAsString("CustomCatalogItem_Desc_Key");
	}

	@Override
	public String getItemDescription()
	{
		BasicCatalogPart basicPart = getCatalogPart();
		return basicPart != null ? basicPart.getQuoteDescription() : null;
	}

	@Override
	public int getCount()
	{
		// This is a two-step lookup: the quantity key attribute names the attribute whose integer
		// value is the count.
		return getAttributeValueAsInt(getQuantityAttributeKey());
	}

	@Override
	public ImageIcon getIcon()
	{
		// The image comes from the part's XML image path. If that file is missing,
		// palette_no_picture.png under IconConstants.PATH is used. If neither file exists, or
		// there is no part or no path, the result is null.
		Image image = null;
		BasicCatalogPart basicPart = getCatalogPart();
		if (basicPart != null)
		{
			// use the part's XML image, falling back to the "no picture" palette icon
			String path = basicPart.getXMLImage(false);
			if (path != null)
			{
				File imgFile = new File(path);
				if (!imgFile.exists())
				{
					// The fallback is only reached when the part gave a non-null path whose file
					// does not exist.
					imgFile = new File(IconConstants.PATH + Path.SLASH + "palette_no_picture.png");
				}
				if (imgFile.exists())
				{
					image = CatalogItemUtilities.getImageFromPath(imgFile);
				}
			}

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
	public String getQuantityAttributeKey()
	{
		return getAttributeValueAsString("CustomCatalogItemQuantityKey");
	}

	@Override
	public AttributeConversationError setAttributeValue(String key, String value)
	{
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
	public String getManufacturerCategory()
	{
		BasicCatalogPart basicPart = getCatalogPart();
		String myManufacturer = null;
		if (basicPart != null)
		{
			myManufacturer = KingMakerCustomUtilities.lookupManufacturerName(basicPart);
		}

		// "Miscellaneous" is returned both when there is no part and when the manufacturer lookup
		// gives null.
		if (myManufacturer == null)
		{
			myManufacturer = "Miscellaneous";
		}
		return myManufacturer;
	}

	/**
	 * getUnitPrice does not use this key; the price comes from the part, or 0 without one.
	 */
	public String getPriceAttributeKey()
	{
		return getAttributeValueAsString("CustomCatalogItem_Price_Key");
	}

	@Override
	public float getUnitPrice()
	{
		BasicCatalogPart basicPart = getCatalogPart();
		return basicPart != null ? basicPart.getUnitPrice() : 0f;
	}

	@Override
	public void solve()
	{
		// The destroy branch replaces super.solve entirely rather than running before it.
		if (destroyFromChildDestroy)
		{
			destroy();
		}
		else
		{
			super.solve();
		}
	}

	/**
	 * Filters the children on every call and returns the first match, or null if none. Any further
	 * matching children are ignored by all getters here.
	 */
	public BasicCatalogPart getCatalogPart()
	{
		BasicCatalogPart basicPart = null;
		Iterator iterator = NodeAspectUtilities.getFilteredChildren(this, new BasicCatalogPartTypeFilter()).iterator();
		if (iterator.hasNext())
		{
			basicPart = (BasicCatalogPart) iterator.next();
		}

		return basicPart;
	}

	@Override
	public Collection<Attribute> getAttributesForAttributeExplorer(AttributeExplorerMode.AE_MODES mode)
	{

		Collection<Attribute> finalReturn = new ArrayList<Attribute>();
		Collection<Attribute> basicAttributes = super.getAttributesForAttributeExplorer(mode);

		// catalog part attributes first, followed by my own
		BasicCatalogPart basicPart = getCatalogPart();
		if (basicPart != null)
		{
			finalReturn.addAll(basicPart.getAttributesForAttributeExplorer(mode));
		}
		finalReturn.addAll(basicAttributes);

		return finalReturn;
	}

	@Override
	public void applyChangesFromEditor(String key, PossibleValue value, Collection<PossibleValue> possibleValues,
			Collection<String> affectedAttributeKeys, String combinedValue, InheritanceTypes.INHERITANCE inheritanceMode)
	{

		// special case: a change to the quantity attribute is passed on to the catalog part
		if (key.equals(getAttributeValueAsString("CustomCatalogItemQuantityKey")))
		{
			BasicCatalogPart basicPart = getCatalogPart();
			if (basicPart != null)
			{
				basicPart.setNonVisibleQuantity(Integer.parseInt(value.getValue()));
			}
		}
		super.applyChangesFromEditor(key, value, possibleValues, affectedAttributeKeys, combinedValue, inheritanceMode);
	}

	/**
	 * Marks the part non-visible with the given count, detaches it from any current parent, and
	 * then adds it to this item's tree.
	 */
	public void addCatalogPart(TypeableEntity newPart, int count)
	{
		newPart.setNonVisible(true);
		newPart.setNonVisibleQuantity(count);

		// move under me
		if (newPart.getParent() != null)
		{
			newPart.removeFromParent();
		}
		addToTree(newPart);
	}

	/**
	 * Duplication is allowed, but transfer is refused in canBeTransferred.
	 */
	@Override
	public boolean canBeDuplicated()
	{
		return true;
	}

	public void setDestroyFromChild(boolean shouldDestroy)
	{
		destroyFromChildDestroy = shouldDestroy;
	}

	@Override
	public boolean canBeTransferred()
	{
		return false;
	}
}
