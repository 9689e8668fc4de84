/*
 * Builds the data behind a catalog-item summary table. It gathers customizable catalog items from
 * a solution's containers and direct children, merges their promoted attributes, gives each
 * attribute a column index from 4 upward, and produces header names and rows of paintable cells.
 * Indexes 0 to 3 hold the fixed icon, item, description and quantity cells. For headers and cells
 * to line up, the map built by createColumnIndexMap must be the same one passed to getColumnNames,
 * buildCategoryRow and buildRowData. Further helpers load icon images, group items by a
 * manufacturer category string and decide whether the Custom_Quote attribute is hidden.
 */
package com.dalmedex.icebox.icecore.nonvisibles.utils;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemContainer;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemContainerFilter;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomCatalogItemTypeFilter;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomNonVisibleItemContainerTypeFilter;
import com.dalmedex.icebox.icecore.nonvisibles.system.CustomizableCatalogItem;
import com.dalmedex.icebox.icecore.nonvisibles.system.NonVisibleItemContainerTypeFilter;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.CatalogItemCategoryCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.ImageIconCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.IntegerCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.NumericCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.PaintableTableCell;
import com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata.TextCell;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import net.lanmerex.icelib.custom.CustomNonVisibleItemContainer;
import net.lanmerex.icelib.custom.NonVisibleCatalogItemContainer;
import net.lanmerex.icelib.custom.NonVisibleItemContainer;
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.dalmedex.icebox.utilities.Resource;

public class CatalogItemUtilities {
	
	/**
	 * These names serve as both column keys and header texts in getColumnNames, and as cell keys
	 * in buildRowData.
	 */
	public static final String QUANTITY = "Quantity";
	public static final String DESCRIPTION = "Description";
	public static final String ITEM = "Item";
	public static final String ICON = "Icon";
	/**
	 * Category returned by getManufacturerCategory when none of its category attributes is set.
	 */
	public final static String MISCELLANEOUS_ITEMS = "Miscellaneous";
	/**
	 * Relative path built with the platform separator, so it resolves against the working
	 * directory; getIconFile falls back to it.
	 */
	public final static String IMAGE_NOT_AVAILABLE = "resources" + File.separator + "ProductParts" + File.separator + 
	"smallNoImage.jpg";
	
	/**
	 * Shows all four fixed columns and admits every attribute, since a null allowed list applies
	 * no filter.
	 */
	public static LinkedHashMap<String, String> getColumnNames(LinkedHashMap<Integer, Attribute> columnIndexMap) {		
		return getColumnNames(columnIndexMap, null, true,true,true,true);
	}
	
	/**
	 * Returns an ordered key-to-header map. The enabled fixed columns come first, each mapped to
	 * itself, then attribute keys mapped to their prompts from AttributeUtilities.getPrompt. A
	 * null allowedColumns admits every attribute; otherwise only keys in the list are kept.
	 * Turning off a fixed column drops its header, but attribute indexes in columnIndexMap still
	 * start at 4.
	 */
	public static LinkedHashMap<String, String> getColumnNames(
			LinkedHashMap<Integer, Attribute> columnIndexMap,
			List<String> allowedColumns,
			boolean showIconColumn, 
			boolean showItemColumn, 
			boolean showDescriptionColumn, 
			boolean showQuantityColumn) {
		//create column names map
		LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
		// Attributes are looked up by this counter rather than by the iterated key, so
		// columnIndexMap keys must run 4, 5, 6, ... with no gaps, as createColumnIndexMap builds
		// them.
		int idx = 4;
		if(showIconColumn) 
			result.put(CatalogItemUtilities.ICON, CatalogItemUtilities.ICON);
		if(showItemColumn)
			result.put(ITEM, ITEM);
		if(showDescriptionColumn)
			result.put(DESCRIPTION, DESCRIPTION);
		if(showQuantityColumn)
			result.put(QUANTITY, QUANTITY);		
		Collection<Integer> keySet = columnIndexMap.keySet();
		Attribute attr = null;
		for (Integer key : keySet) {
			attr = columnIndexMap.get(new Integer(idx));
			if (allowedColumns == null || allowedColumns.contains(attr.getKey())) {
				// An attribute whose key equals a fixed column name replaces that header text but
				// keeps the earlier position, because re-putting a key in a LinkedHashMap does not
				// reorder it.
				result.put( attr.getKey(), AttributeUtilities.getPrompt(attr) );
			}
			idx++;
		}
		return result;
	}


	/**
	 * Gets a list of all custom catalog items
	 * @param solution
	 * @return
	 */
	public static List<CustomizableCatalogItem> getCatalogItemsFromContainers(
			Solution solution) {
		List<CustomizableCatalogItem> result = new ArrayList<CustomizableCatalogItem>();
		// The read lock covers the whole walk over containers, and the finally block releases it
		// even when collection throws.
		solution.getReadLock();
		try {
			getAllCatalogItems(solution, result);
		} finally {
			solution.releaseReadLock();
		}
		return result;
	}

	/**
	 * Numbers attributes into table columns. Each value of attrMap is wrapped in an
	 * AttributeSortBucket, the buckets are sorted by their natural ordering, and the sorted
	 * attributes get keys 4, 5, 6, ... in that order. Example: three attributes that sort as B, A,
	 * C give {4:B, 5:A, 6:C}. The keys of attrMap are not kept, and an empty map gives an empty
	 * result.
	 */
	public static LinkedHashMap<Integer, Attribute> createColumnIndexMap(
			Map<String, Attribute> attrMap) {
		LinkedHashMap<Integer, Attribute> result = new LinkedHashMap<Integer, Attribute>();
		//first put the attributes into the list
		List<AttributeSortBucket> attrBucketList = new ArrayList<AttributeSortBucket>();
		Attribute attr = null;
		for (String key : attrMap.keySet()) {
			attr = attrMap.get(key);
			attrBucketList.add(new AttributeSortBucket(attr));
		}
		
		//sort the list
		Collections.sort(attrBucketList);
		
		//now grab the attributes and put them into the map - no ordering info from the list should be needed any longer
		int idx = 4;
		for (AttributeSortBucket bucket : attrBucketList) {
			result.put(new Integer(idx), bucket.getAttribute());
			idx++;
		}
		return result;
	}

	/**
	 * Merges promoted attributes across items, keyed by attribute key. The first item offering a
	 * key wins, and later attributes with that key are ignored. Example: items offering [Size,
	 * Color] and then [Color, Weight] yield Size, Color, Weight, with Color taken from the first
	 * item.
	 */
	public static Map<String, Attribute> collectPromotedAttributesForSummary(
			List<CustomizableCatalogItem> customCatalogItems) {
		Map<String, Attribute> allAttrMap = new LinkedHashMap<String, Attribute>();
		List<Attribute> currAttrList = null;
		String key = null;
		for (CustomizableCatalogItem item : customCatalogItems) {
			currAttrList = item.getPromotedAttributesForSummary();
			for (Attribute attr : currAttrList) {
				key = attr.getKey();
				if (!allAttrMap.keySet().contains(key))
					allAttrMap.put(key, attr);
			}
		}
		return allAttrMap;
	}

	/**
	 * Appends to result without clearing it. It first adds the catalog-item children of up to
	 * three container kinds, then the catalog items directly under the solution, each passed
	 * through CustomCatalogItemTypeFilter. Only the first container of each kind is searched. No
	 * lock is taken here; getCatalogItemsFromContainers supplies it.
	 */
	public static void getAllCatalogItems(Solution solution,
			List<CustomizableCatalogItem> result) {
		CustomCatalogItemContainer catalogItemContainer = getCatalogItemContainer(solution);
		if (catalogItemContainer != null) {
			for (Iterator iterator = NodeAspectUtilities
					.getFilteredChildren(catalogItemContainer,
							new CustomCatalogItemTypeFilter()).iterator(); iterator.hasNext();) {
				CustomizableCatalogItem item = (CustomizableCatalogItem) iterator
						.next();
				result.add(item);
			}
		}
		CustomNonVisibleItemContainer legacyCustomCatalogItemContainer = getLegacyCustomCatalogItemContainer(solution);
		if (legacyCustomCatalogItemContainer != null) {
			for (Iterator iterator = NodeAspectUtilities
					.getFilteredChildren(legacyCustomCatalogItemContainer,
							new CustomCatalogItemTypeFilter()).iterator(); iterator.hasNext();) {
				CustomizableCatalogItem item = (CustomizableCatalogItem) iterator
						.next();
				result.add(item);
			}

		}
		NonVisibleCatalogItemContainer otherLegacyCustomCatalogItemContainer = getOtherLegacyCustomCatalogItemContainer(solution);
		if (otherLegacyCustomCatalogItemContainer != null) {
			for (Iterator iterator = NodeAspectUtilities
					.getFilteredChildren(otherLegacyCustomCatalogItemContainer,
							new CustomCatalogItemTypeFilter()).iterator(); iterator.hasNext();) {
				CustomizableCatalogItem item = (CustomizableCatalogItem) iterator
						.next();
				result.add(item);
			}

		}
		for (Iterator iterator = NodeAspectUtilities.getFilteredChildren(solution,
				new CustomCatalogItemTypeFilter()).iterator(); iterator.hasNext();) {
			CustomizableCatalogItem item = (CustomizableCatalogItem) iterator
					.next();
			result.add(item);
		}
	}

	public static CustomCatalogItemContainer getCatalogItemContainer(
			Solution solution) {
		// Returns the first child accepted by the filter, since the loop exits on its first pass,
		// or null when the solution has no such child.
		for (Iterator iterator = NodeAspectUtilities
		.getFilteredChildren(solution,
				new CustomCatalogItemContainerFilter()).iterator(); iterator.hasNext();) {
			return (CustomCatalogItemContainer) iterator.next();
		}
		return null;
	}
	

	private static CustomNonVisibleItemContainer getLegacyCustomCatalogItemContainer(
			Solution solution) {
		// Same first-match lookup as getCatalogItemContainer, using the custom non-visible
		// container filter.
		for (Iterator iterator = NodeAspectUtilities
				.getFilteredChildren(solution,
						new CustomNonVisibleItemContainerTypeFilter()).iterator(); iterator.hasNext();) {
			return (CustomNonVisibleItemContainer) iterator.next();
		}
		return null;
	}

	private static NonVisibleCatalogItemContainer getOtherLegacyCustomCatalogItemContainer(
			Solution solution) {
		// Same first-match lookup, using the non-visible item container filter.
		for (Iterator iterator = NodeAspectUtilities.getFilteredChildren(solution,
				new NonVisibleItemContainerTypeFilter()).iterator(); iterator.hasNext();) {
			return (NonVisibleCatalogItemContainer) iterator.next();
		}
		return null;
	}

	/**
	 * Builds the category row for the given category.  Each cell is a category cell.
	 */
	public static PaintableTableCell[] buildCategoryRow(String currKey, LinkedHashMap<Integer, Attribute> columnIndexMap) {
		// Sized like buildRowData's rows, four fixed cells plus one per column index, so category
		// rows span the same columns as item rows.
		PaintableTableCell[] result = new PaintableTableCell[4 + columnIndexMap.keySet().size()];
		result[0] = new CatalogItemCategoryCell(currKey);
		result[1] = new CatalogItemCategoryCell(currKey);
		result[2] = new CatalogItemCategoryCell(currKey);
		result[3] = new CatalogItemCategoryCell(currKey);
		
		int idx = 4;
		for (Integer col : columnIndexMap.keySet()) {
			result[idx] = new CatalogItemCategoryCell(currKey);
			idx++;
		}
		return result; 
	}

	public static PaintableTableCell[] buildRowData(LinkedHashMap<Integer, Attribute> columnIndexMap, CustomizableCatalogItem catalogItem) {
		PaintableTableCell[] result = new PaintableTableCell[4 + columnIndexMap.keySet().size()];
		// A missing icon still yields an ImageIconCell, holding a null image, so column 0 is never
		// left empty.
		ImageIcon image = catalogItem.getIcon();
		if (image != null)
			result[0] = new ImageIconCell(ICON, catalogItem, image);
		else 
			result[0] = new ImageIconCell(ICON, catalogItem, null);

		result[1] = new TextCell(ITEM, catalogItem, catalogItem.getItemName());
		result[2] = new TextCell(DESCRIPTION, catalogItem, catalogItem.getItemDescription());
		result[3] = new IntegerCell(QUANTITY, catalogItem, catalogItem.getCount());
		
		int idx = 4;
		// Attribute cells follow the map's iteration order, which matches getColumnNames' header
		// order when the map comes from createColumnIndexMap.
		for( Integer col : columnIndexMap.keySet() ) {
			Attribute attr = columnIndexMap.get(col);
			PaintableTableCell pCell = createCellForData(catalogItem, attr);
			result[idx] = pCell;
			idx++;
		}
		return result;
	}

	/**
	 * Chooses a cell by attribute type and reads the value from the item's promoted attribute host
	 * under the attribute's key. A null item, a missing host, or an attribute that is not float,
	 * integer or string gives a TextCell with a null key showing N/A.
	 */
	public static PaintableTableCell createCellForData(CustomizableCatalogItem catalogItem, Attribute a) {
		if (catalogItem == null)
			return new TextCell(null, catalogItem, "N/A");
		IceAttributesProvisoryAspect attrHost = catalogItem.getPromotedAttributeHost();
		if (attrHost == null) 
			return new TextCell(null, catalogItem, "N/A");
		
		PaintableTableCell result = null;
		if( a instanceof FloatAttribute) {
			// A null string value marks the attribute as unset, so the cell is built without a
			// number instead of reading floatValue.
			if(attrHost.stringValue(a.getKey()) == null) result = new NumericCell(a.getKey(), catalogItem); 
			else result = new NumericCell(a.getKey(), catalogItem, attrHost.floatValue(a.getKey()));
		}
		else if( a instanceof IntegerAttribute) {
			// Same unset check as for floats, producing an IntegerCell with no value.
			if(attrHost.stringValue(a.getKey()) == null) result = new IntegerCell(a.getKey(), catalogItem);
			else result = new IntegerCell(a.getKey(), catalogItem, attrHost.integerValue(a.getKey()));
		}
		else if( a instanceof StringAttribute) {
			// An unset string reads as the empty default rather than null.
			result = new TextCell(a.getKey(), catalogItem, attrHost.stringValue(a.getKey(),""));
		}
		
		if (result == null)
			return new TextCell(null, catalogItem, "N/A");
		return result;
	}
	
	public static File getIconFile(IceTypedProvisoryAspect option) {
		// Looks up the small icon through the option's Option_Icon_Path and Option_Small_Icon_File
		// resources. A null result falls back to the placeholder image, so a returned File is
		// never null.
		File smallIcon = Resource.getFileResource(option.getOption(),
				"Option_Icon_Path", "Option_Small_Icon_File");
		if (smallIcon == null) {
			smallIcon = new File(IMAGE_NOT_AVAILABLE);
		}
		return smallIcon;
	}	
	

	/**
	 * Any exception is printed and null is returned. ImageIO.read also returns null when no reader
	 * recognises the format, so callers must handle null.
	 */
	public static Image getImageFromPath(File image) {
		Image pictureIcon = null;
		try {
			FileInputStream fis = new FileInputStream(image);
			pictureIcon = ImageIO.read(fis);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pictureIcon;
	}
	
	
  	/**
	 * Get the promoted attributes to appear in the summary
	 */
	public static List<Attribute> getPromotedAttributesForSummary(
			IceAttributesProvisoryAspect attrProvider) {
		List<Attribute> list = new ArrayList<Attribute>();
		// The property holds a comma-separated list of attribute keys. Each piece is looked up
		// exactly as split, without trimming, and names with no matching attribute are skipped.
		// Example: "Width,Color" yields the Width and Color attributes when both exist.
		String promotedAttributesString = attrProvider.stringValue("CustomCatalogItemSummaryPromotedAttributes");
		if (promotedAttributesString != null) {
			String[] promotedAttributes = promotedAttributesString.split(",");
			Attribute attribute;
			for (int i = 0; i < promotedAttributes.length; i++) {
				attribute = attrProvider.getAttributeObject(promotedAttributes[i]);
				if (attribute != null) {
					list.add(attribute);
				}
			}
		} else {
			// The info list stands in only when the summary property is absent. A present value is
			// used as is, even one that matches no attributes.
			return getPromotedAttributesForInfo(attrProvider);
		}

		return list;
	}
	
	public static List<Attribute> getPromotedAttributesForInfo(
			IceAttributesProvisoryAspect attrProvider) {
		List<Attribute> list = new ArrayList<Attribute>();
		String promotedAttributesString = attrProvider
				.stringValue("CustomCatalogItemPromotedAttributes");
		if (promotedAttributesString != null) {
			String[] promotedAttributes = promotedAttributesString.split(",");
			Attribute attribute;
			for (int i = 0; i < promotedAttributes.length; i++) {
				attribute = attrProvider
						.getAttributeObject(promotedAttributes[i]);
				if (attribute != null) {
					list.add(attribute);
				}
			}
		}
		return list;
	}
	
	/**
	 * Whether to hide the attribute value (e.g. Custom_Quote).  Returns false by default.
	 */
	public static boolean shouldHideAttribute(CustomizableCatalogItem catalogItem, String attrKey) {
		// Only Custom_Quote can be hidden, and only for items under one of the non-visible
		// container kinds.
		if ("Custom_Quote".equals(attrKey))
			return hasNonVisibleContainerParent(catalogItem);
		return false; 
	}	
	
    /**
     * Gets whether the item has a non-visible item container in its parent chain.
     * 
     * @return  whether such a container parent exists
     */
    public static boolean hasNonVisibleContainerParent(CustomizableCatalogItem item) {
        // check if the parent chain has a non-visible item container as a member
        // of the chain
    	for (Iterator iterator = NodeAspectUtilities.getFilteredParentChain(
				item, new CustomCatalogItemContainerFilter()).iterator(); iterator.hasNext();) {
			// The three filters are tried in turn. Any element of a filtered parent chain makes
			// the method return true at once, and it returns false only when none of the three
			// container kinds is an ancestor.
			CustomCatalogItemContainer container = (CustomCatalogItemContainer) iterator
					.next();
				return true;
		}
        for (Iterator iterator = NodeAspectUtilities.getFilteredParentChain(
				item, new CustomNonVisibleItemContainerTypeFilter()).iterator(); iterator.hasNext();) {
			CustomNonVisibleItemContainer container = (CustomNonVisibleItemContainer) iterator
					.next();
				return true;
		}
        for (Iterator iterator = NodeAspectUtilities.getFilteredParentChain(
				item, new NonVisibleItemContainerTypeFilter()).iterator(); iterator.hasNext();) {
			NonVisibleItemContainer container = (NonVisibleItemContainer) iterator
					.next();
				return true;
		}
		return false;
    }

	/**
	 * Gets the 'manufacturer' category for this item.  If none is present, it will
	 * return the Miscellaneous Items category.
	 */
	public static String getManufacturerCategory(CustomizableCatalogItem item) {
		IceAttributesProvisoryAspect attrHost = item.getPromotedAttributeHost();
		// Falls back to the item's own IceAttributesProvisoryAspect when there is no promoted
		// attribute host.
		if (attrHost == null)
			attrHost = item
					.findAspect(IceAttributesProvisoryAspect.class);
		if (attrHost != null) {
			String manufacturerCategory = attrHost
			.stringValue("CatalogItemManufacturerCategory");
			// Tries CatalogItemManufacturerCategory, then Custom_Quote, then Product_Manufacturer;
			// the first non-null value becomes the category.
			if (manufacturerCategory == null) {
				manufacturerCategory = attrHost.stringValue("Custom_Quote");
			}
			
			if (manufacturerCategory == null) {
				manufacturerCategory = attrHost.stringValue("Product_Manufacturer");
			}
			
			if (manufacturerCategory != null) {
				return manufacturerCategory;
			}
		}
		return MISCELLANEOUS_ITEMS;
	}	
	
	/**
	 * Groups together the given items by their category (manufacturer category)
	 */
	public static LinkedHashMap<String, List<CustomizableCatalogItem>> groupItemsByCategory(
			List<CustomizableCatalogItem> catalogItems) {
		// Groups keep the order in which each category first appears, and items keep their input
		// order within a group. Example: items with categories A, B, A give {A:[first, third],
		// B:[second]}. The category comes from the item's own getManufacturerCategory.
		LinkedHashMap<String, List<CustomizableCatalogItem>> result = new LinkedHashMap<String, List<CustomizableCatalogItem>>();
		for (Iterator iterator = catalogItems.iterator(); iterator.hasNext();) {
			CustomizableCatalogItem item = (CustomizableCatalogItem) iterator
					.next();
			String cat = item.getManufacturerCategory();
			List<CustomizableCatalogItem> list = result.get(cat);
			if (list == null) {
				list = new ArrayList<CustomizableCatalogItem>();
				result.put(cat, list);
			}
			list.add(item);
		}
		return result;
	}


}
