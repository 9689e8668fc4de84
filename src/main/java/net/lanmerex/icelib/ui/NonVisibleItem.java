package net.lanmerex.icelib.ui;

import java.awt.Image;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;

/**
 * <p>
 * Title: NonVisibleItem
 * </p>
 * <p>
 * Description: Represents one instance of an option object that is non visible
 * and added as catalog part or custom entity
 * </p>
 */
public class NonVisibleItem {
	// the associated entity
	private TypeableEntity entity;

    /**
     * Copied by clone(); only NonVisibleItemController sets it.
     */
    private boolean quotable;

	/**
	 * constructor
	 * 
	 * @param entity
	 */
	public NonVisibleItem(TypeableEntity entity) {
		// A single-argument construction always marks the entity modified and solves it.
		this(entity, true);
	}
	
	/**
	 * 
	 * @param entity
	 * @param solve
	 */
	public NonVisibleItem(TypeableEntity entity, boolean solve) {
		this.entity = entity;
		// Every wrapped entity is flagged non-visible, even when the caller already did so.
		this.entity.setNonVisible(true);
        if (solve) {
            this.entity.setModified(true);
            this.entity.solve();
        }
        // The entity must have a current option, or this line throws.
        entity.getCurrentOption().linkToCatalogPart(true);
	}
	
	public NonVisibleItem clone() {
        // The clone goes through the one-argument constructor, so the cloned entity is solved
        // again; only the quotable flag is carried over.
        NonVisibleItem nvi = new NonVisibleItem((TypeableEntity) getEntity().clone());
        nvi.setQuotable(quotable);
        return nvi;
	}

    public String getManufacturer() {
        String val = "";
        // When the option is linked to a catalog part, the catalog supplies the code; otherwise
        // the entity's own product manufacturer is used.
        CatalogOptionObject coo = entity.getCurrentOption().getCatalogPart();

        if (coo != null)
            val = coo.getCatalog().getManufacturerCode();
        else
            val = entity.getProductManufacturer();

        return val;
    }

    public String getCatalog() {
        String val = "";
        CatalogOptionObject coo = entity.getCurrentOption().getCatalogPart();

        // Same source rule as getManufacturer: the catalog part's catalog if linked, else the
        // entity's product line.
        if (coo != null)
            val = coo.getCatalog().getProduceCode();
        else
            val = entity.getProductLine();
        return val;
    }

	/**
	 * get the non-visible item description
	 * 
	 * @return description
	 */
	public String getDescription() {
	    return getDescription(entity);
	}

    /**
     * get the non-visible item extended description
     * 
     * @return extendedDescription
     */
	public String getExtendedDescription() {
	    return entity.getExtendedDescription();
	}
	
	/**
	 * get the non-visible item price
	 * 
	 * @return price
	 */
	public float getPrice() {
	    return getPrice(entity);
	}
	
	/**
	 * get the non-visible item part number
	 * 
	 * @return part number
	 */
	public String getPartNumber() {
	    return getPartNumber(entity);
	}
	
	/**
	 * get the non-visible item SKU
	 * 
	 * @return SKU
	 */
	public String getSKU() {
	    return getSKU(entity);
	}
	
	/**
	 * get the non-visible item image
	 * 
	 * @return image
	 */
	public Image getImage() {
        return getImage(entity);
	}
	
    /**
     * get the NVI price
     * @return NVI price
     */
    private static float getPrice(TypeableEntity entity) {
        float price = entity.getItemPrice();
        // A price of exactly 0 counts as missing. The fallbacks run in order: item price, then the
        // P1 attribute, then getRCS(). For example, item price 0 with P1 = 12.5 gives 12.5.
        if (price == 0) {
            price = entity.getAttributeValueAsFloat("P1");
        }
        if (price == 0) {
            price = entity.getRCS();
        }
        
        return price;
    }
	
	/**
	 * gets the description of an entity
	 * 
	 * @return Description
	 */
    public static String getDescription(TypeableEntity entity) {
        return entity.getDescription();
    }
	
	/**
	 * gets the SKU of an entity
	 * 
	 * @return SKU
	 */
	public static String getSKU(TypeableEntity entity) {
        String sku = "";

        // Custom transformable items take their SKU from the customizable_optioncode attribute;
        // all other entities use getSKU().
        if (entity instanceof TransformableEntity) {
            if (((TransformableEntity) entity).isCustom())
                sku = entity.getAttributeValueAsString("customizable_optioncode");
            else
                sku = entity.getSKU();
        } else
            sku = entity.getSKU();
        return sku;
	}
	
	/**
	 * gets the part number of an entity
	 * 
	 * @param entity
	 *            the typable entity
	 * @return Part Number
	 */
	public static String getPartNumber(TypeableEntity entity) {
	    String partNumber = entity.getAttributeValueAsString("Base_SKU");
	    // Null or whitespace-only counts as missing. The fallbacks run in order: Base_SKU, then
	    // PN, then the SKU.
	    if (partNumber == null || partNumber.trim().length() == 0)
	        partNumber = entity.getAttributeValueAsString("PN");
	    if (partNumber == null || partNumber.trim().length() == 0)
	        partNumber = entity.getSKU();
	    
	    return partNumber;
	}
	
	/**
	 * get the non visible image
	 * 
	 * @return Non visible item image, if not find -- noImage icon
	 */
	public static Image getImage(TypeableEntity entity) {
		Image image = null;

		String path = entity.getAttributeValueAsString("Option_Icon_Path");
		String fileName = entity.getAttributeValueAsString("Option_Large_Icon_File");

		// The two attributes are joined by plain concatenation, so the path must already end with
		// a separator. A null part becomes the text "null" in the file name.
		File f = new File(path + fileName);
		if (f.exists()) {
			image = new ImageIcon(path + fileName).getImage();
		} else {
			image = new ImageIcon(Path.IMAGES + "NoImage.JPG").getImage();
		}
		return image;
	}

	/**
	 * gets the entity represented by this class
	 * 
	 * @return entity
	 */
	public TypeableEntity getEntity() {
		return entity;
	}

	/**
	 * sets the entity represented by this class
	 * 
	 * @param entity
	 */
	public void setEntity(TypeableEntity entity) {
		this.entity = entity;
	}

	/**
	 * @return the id of the current option, or an empty string if there is none
	 */
	public String getOptionID() {
		// The null check keeps hashCode usable for entities without a current option.
		if (entity.getCurrentOption() == null) {
			return ""; // special case
		}
		
		return entity.getCurrentOption().getId();
	}
	
	public String getTypeID() {
        String val = "";
        if (entity.getCurrentType() != null) {
            val = entity.getCurrentType().getId();
        }
       return val;
	}

	/**
	 * @return is a custom item
	 */
	public boolean isCustom() {
		boolean result = false;
		if (entity instanceof TransformableEntity) {
			result = ((TransformableEntity) entity).isCustom();
		}
		return result;
	}

	/**
	 * Validate the type of entity of this non-visible object
	 * @param nonVisibleItem
	 * @return true if the Type IDS match
	 */
	public boolean validateType(NonVisibleItem nonVisibleItem) {
		// Both entities need a current type; only the type ids are compared.
		return entity.getCurrentType().getId().equals(nonVisibleItem.getEntity().getCurrentType().getId());
	}

	/**
	 * object comparison function
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) {
		// Accepts either another NonVisibleItem or a bare TypeableEntity. Anything else, including
		// null, is unequal.
		boolean results = true;

		TypeableEntity cmpEntity = null;
		if (object instanceof NonVisibleItem) {
			cmpEntity = ((NonVisibleItem) object).getEntity();
		} else if (object instanceof TypeableEntity) {
			cmpEntity = (TypeableEntity) object;
		} else {
			results = false;
		}

		if (results) {
			// Entities match when their option, type, location tags, custom SKU and child trees
			// all match.
			if (!validateEntities(entity, cmpEntity)) {
				results = false;
			}
		}

        if (results) {
            results = validateChildren(cmpEntity);
        }

		return results;
	}

	/**
	 * Check whether two typeable entities are the
	 * same, generations of non-visible objects
	 * @param one the first entity to be checked
	 * @param two the second entity to be checked
	 * @return true if they are the same generations of NVI
	 */
	private boolean validateEntities(TypeableEntity one, TypeableEntity two) {
		
		// check current option
		if (!one.getCurrentOption().getId().equals(two.getCurrentOption().getId())) {
			return false;
		}

		// check current type
		if (!one.getCurrentType().getId().equals(two.getCurrentType().getId())) {
			return false;
		}
		
		// check location based attributes
		if (one.containsAttributeKey("IsLocationBasedNonVisibleItem") ||
				two.containsAttributeKey("IsLocationBasedNonVisibleItem")) {
			List list = new ArrayList();
			list.add("IsLocationBasedNonVisibleItem");
			if (!one.compareAttributeList(two, list)) {
				return false;
			}

			list.clear();
			list.add("Location_Tag_Non_Visible");
			if (!one.compareAttributeList(two, list)) {
				return false;
			}
		}

		// The custom flag and SKU are checked only when both sides are TransformableEntity.
		if (one instanceof TransformableEntity && two instanceof TransformableEntity) {
			// check custom flag
			if (((TransformableEntity) one).isCustom() != ((TransformableEntity) two).isCustom()) {
				return false;
			}
			// if custom -- check sku
			if (((TransformableEntity) one).isCustom()) {
				if (!((TransformableEntity) one).getSKU().equals(((TransformableEntity) two).getSKU())) {
					return false;
				}
			}
		}

		// Children are paired by position, so the same children in a different order do not match.
		List list1 = one.getChildrenByClass(TypeableEntity.class, false, true);
		List list2 = two.getChildrenByClass(TypeableEntity.class, false, true);

		if (list1.size() != list2.size()) {
			return false;
		}

		for (int i = 0; i < list1.size(); i++) {
			if (!validateEntities((TypeableEntity) list1.get(i), (TypeableEntity) list2.get(i))) {
				return false;
			}
		}

		return true;
	}

    private boolean validateChildren(TypeableEntity entity) {
        //check children
        List list1 = this.entity.getChildrenByClass(TypeableEntity.class, false, true);
        List list2 = entity.getChildrenByClass(TypeableEntity.class, false, true);
        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (i < list2.size()) {
                    if (!validateEntities((TypeableEntity) list1.get(i), (TypeableEntity) list2.get(i))) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

	/**
	 * calculates hash code
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// Built only from fields that equals also compares. Adding a field here that equals
		// ignores would stop equal items finding each other as quantityMap keys.
		return getOptionID().hashCode() + getTypeID().hashCode() + (isCustom() ? 1 : 0);
	}

	/**
	 * Return the tag of the entity associated with this item
	 * @return TagName1 attribute of this entity
	 */
	public String getTag() {
		String tag = entity.getAttributeValueAsString("TagName1");
		// A missing TagName1 reads as "".
		if (tag == null) {
			tag = "";
		}
		return tag;
	}

	/**
	 * Set the tag of the item associated with this NonVisibleItem
	 * @param aTag the string tag
	 */
	public void setTag(String aTag) {
        String attributeName = "TagName1";
		Attribute attrObj = entity.getAttributeObject(attributeName);
		// When the attribute is absent it is created through the solution's attribute proxy for
		// TagName1. This is how setTag("") guarantees the attribute exists.
		if (attrObj == null) {
	        Attribute attribute = Attribute.createAttributeObject(Solution.attributeProxyByName(attributeName).getAttributeClass(), attributeName, aTag);
	        entity.getAttributeHashMap().put(attributeName, attribute);
		} else {
            attrObj.setCurrentValueAsString(aTag);
		}
	}

	public boolean hasLocationTag() {
		// Depends only on the marker attribute being present, not on its value.
		return getEntity().getAttributeObject("IsLocationBasedNonVisibleItem") != null;
	}

    /**
     * String representation of this object
     * @see java.lang.Object#toString()
     */
    public String toString() {
        int quantity = getEntity().getNonVisibleQuantity();
        String description = getDescription();
        String mfgDesc = getMfgDescFromPlugins();
        String number = isCustom() ? getSKU() : getPartNumber();
        String buf;

        // skip the number when the description already contains it
        if (number != null && !number.equals("") && description.contains(number)) {
            buf = description + ", Quantity of " + quantity + ", " + getDisplayPrice(entity);
        } else {
            buf = description + ", " + number + ", Quantity of " + quantity + ", " + getDisplayPrice(entity)
                    + mfgDesc;
        }

        return buf;
    }

    private String getMfgDescFromPlugins() {
        String mfgDesc = "";
        // The first adapter returning non-empty text wins. If none does, the last adapter's answer
        // is returned as is; with no adapters the result is "".
        for (IceCoreExtensionAdapter ice : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
            mfgDesc = ice.getManufacturerDescriptionForNonVisibleItem(this);
            if (mfgDesc != null && !mfgDesc.isEmpty())
                break;
        }

        return mfgDesc;
    }

    public String getDisplayPrice(TypeableEntity entity) {
        // The price comes from this item's entity, while the call-for-pricing flag is read from
        // the entity passed in.
        double price = getPrice();
        String call = entity.getAttributeValueAsString("Custom_Item_Price");
        // Only the exact lowercase string "true" switches to the call-for-pricing text.
        if (call != null && call.equals("true"))
            return "Call For Pricing";
        else {
            // "#.00" always gives two decimals but no leading zero. For example, 7.5 becomes
            // "$7.50 per unit." and 0.5 becomes "$.50 per unit.".
            DecimalFormat df = new DecimalFormat("#.00");
            return "$" + df.format(price) + " per unit.";
        }
    }

    public void setQuotable(boolean quotable) {
        this.quotable = quotable;
    }

    public boolean isQuoteable() {
        return quotable;
    }

}
