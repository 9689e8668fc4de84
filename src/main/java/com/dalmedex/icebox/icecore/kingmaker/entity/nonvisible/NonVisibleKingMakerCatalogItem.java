/*
 * Acts as a catalog entry for a non-visible custom item held as a child in its tree. Name,
 * description, icon, price and manufacturer are read from the first child that passes
 * KingMakerCustomItemFilter, with null, zero or a fallback when there is none. Quantity edits from
 * the attribute editor are passed to that child. A flag set through setDestroyFromChild makes the
 * next solve destroy the entry instead of solving it.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity.nonvisible;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItem;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomItemFilter;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.framework.AttributeConversationError;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.utils.CatalogItemUtilities;

import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.InheritanceTypes;

public class NonVisibleKingMakerCatalogItem extends TypeableEntity implements CustomizableCatalogItem
{
    /**
     * This flag is read only in solve, so setting it has no effect until the next solve.
     */
    private boolean destroyFromChildDestroy = false;

    public NonVisibleKingMakerCatalogItem(final String id, final TypeObject type, final OptionObject parentOption)
    {
        super(id, type, parentOption);
    }

    public NonVisibleKingMakerCatalogItem buildClone(final NonVisibleKingMakerCatalogItem entity)
    {
        super.buildClone(entity);
        return entity;
    }

    @Override
    public Object clone()
    {
        return buildClone(new NonVisibleKingMakerCatalogItem(this.getId(), currentType, currentOption));
    }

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

    @Override
    public String getItemNameAttributeKey()
    {
        // This returns the key stored in the attribute, while getItemName returns the child's SKU.
        return getAttributeValueAsString("CustomCatalogItem_Item_Key");
    }

    @Override
    public String getItemName()
    {
        KingMakerCustomItem kingItem = getKingMakerItem();
        return kingItem != null ? kingItem.getSKU() : null;
    }

    @Override
    public String getItemDescriptionKey()
    {
        return getAttributeValueAsString("CustomCatalogItem_Desc_Key");
    }

    @Override
    public String getItemDescription()
    {
        KingMakerCustomItem kingItem = getKingMakerItem();
        return kingItem != null ? kingItem.getQuoteDescription() : null;
    }

    @Override
    public int getCount()
    {
        // The quantity is read through a level of indirection: if CustomCatalogItemQuantityKey
        // holds Qty, the count is the int value of the attribute Qty.
        return getAttributeValueAsInt(getQuantityAttributeKey());
    }

    @Override
    public ImageIcon getIcon()
    {
        Image image = null;
        KingMakerCustomItem kingChild = getKingMakerItem();
        if(kingChild != null)
        {
            // An icon is built only when the child has an image path that exists on disk;
            // otherwise null is returned.
            String imagePath = kingChild.getXMLImage(false);
            if(imagePath != null)
            {
                File iconFile = new File(imagePath);
                if(iconFile.exists())
                {
                    image = CatalogItemUtilities.getImageFromPath(iconFile);
                }
            }
        }
        if(image != null)
        {
            return new ImageIcon(image);
        }

        return null;
    }

    @Override
    public String getQuantityAttributeKey()
    {
        return getAttributeValueAsString("CustomCatalogItemQuantityKey");
    }

    @Override
    public AttributeConversationError setAttributeValue(final String attribId, final String value)
    {
        // This writes nothing and returns null for any attribute and value.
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
        KingMakerCustomItem kingItem = null;
        String manufacturerCategory = null;

        kingItem = getKingMakerItem();
        if(kingItem != null)
        {
            manufacturerCategory = KingMakerCustomUtilities.lookupManufacturerName(kingItem);
        }

        // Miscellaneous is used both when there is no child and when the lookup finds no name.
        if(manufacturerCategory == null)
        {
            manufacturerCategory = "Miscellaneous";
        }

        return manufacturerCategory;
    }

    public String getPriceAttributeKey()
    {
        return getAttributeValueAsString("CustomCatalogItem_Price_Key");
    }

    @Override
    public float getUnitPrice()
    {
        KingMakerCustomItem kingItem = getKingMakerItem();
        return kingItem != null ? kingItem.getUnitPrice() : 0f;
    }

    @Override
    public void solve()
    {
        // When the flag is set, super.solve is not reached in this call.
        if(destroyFromChildDestroy)
        {
            this.destroy();
        }
        else
        {
            super.solve();
        }
    }

    public KingMakerCustomItem getKingMakerItem()
    {
        // Only the first child that passes the filter is returned, since the loop returns on its
        // first pass; any further matches are ignored.
        Iterable kingChildren = NodeAspectUtilities.getFilteredChildren(this, new KingMakerCustomItemFilter());
        Iterator it = kingChildren.iterator();
        while(it.hasNext())
        {
            KingMakerCustomItem kingChild = (KingMakerCustomItem) it.next();
            return kingChild;
        }
        return null;
    }

    @Override
    public boolean canBeDuplicated()
    {
        return true;
    }

    @Override
    public boolean canBeTransferred()
    {
        return false;
    }

    @Override
    public Collection<Attribute> getAttributesForAttributeExplorer(final AttributeExplorerMode.AE_MODES mode)
    {
        // The child's attributes come first and this entity's own follow, with no check for
        // duplicates.
        Collection<Attribute> rtrn = new ArrayList<Attribute>();
        Collection<Attribute> excemptions = super.getAttributesForAttributeExplorer(mode);
        KingMakerCustomItem king = getKingMakerItem();
        if(king != null)
        {
            rtrn.addAll(king.getAttributesForAttributeExplorer(mode));
        }
        rtrn.addAll(excemptions);
        return rtrn;
    }

    @Override
    public void applyChangesFromEditor(final String rootKey, final PossibleValue value, 
                                              final Collection<PossibleValue> includedChoices, 
                                              final Collection<String> excludedChoices,
                                              final String operand,
                                              final InheritanceTypes.INHERITANCE edit_type)
    {
        String quantityKey = getAttributeValueAsString("CustomCatalogItemQuantityKey");
        // Only an edit to the quantity key reaches the child, and its value must parse as an int,
        // or NumberFormatException is thrown before the inherited call. A null rootKey also throws
        // here. Otherwise the inherited apply always runs afterwards.
        if(rootKey.equals(quantityKey))
        {
            KingMakerCustomItem king = getKingMakerItem();
            if(king != null)
            {
                int qty = Integer.parseInt(value.getValue());
                king.setNonVisibleQuantity(qty);
            }
        }

        super.applyChangesFromEditor(rootKey, value, includedChoices, excludedChoices, operand, edit_type);
    }

    public void addItem(final TypeableEntity entity, final int quantity)
    {
        // The entity is marked non-visible with its quantity before it joins the tree. If it
        // passes the filter, getKingMakerItem can then find it.
        entity.setNonVisible(true);
        entity.setNonVisibleQuantity(quantity);
        addToTree(entity);
    }

    public void setDestroyFromChild(final boolean val)
    {
        destroyFromChildDestroy = val;
    }
}
