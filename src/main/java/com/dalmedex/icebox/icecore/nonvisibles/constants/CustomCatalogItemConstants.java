/*
 * Holds string identifiers and one color shared by the custom catalog item code. They cover the
 * IDs of the promoted attribute sets, the attribute keys for quantity, price, item, description
 * and icon, and editable and read-only IDs for those fields. Icon has only a read-only ID, and
 * quantity has an extra positive-editable variant.
 */
package com.dalmedex.icebox.icecore.nonvisibles.constants;

import java.awt.Color;

public class CustomCatalogItemConstants {

    public static final String CUSTOM_CATALOG_ITEM_PROMOTED_INFO_ATTRIBUTES_ID = "CustomCatalogItemPromotedAttributes";

    public static final String CUSTOM_CATALOG_ITEM_PROMOTED_SUMMARY_ATTRIBUTES_ID = "CustomCatalogItemSummaryPromotedAttributes";

    /**
     * These keys name attributes on an item. The DEFAULT_*_ID values below are separate
     * identifiers, so a key and an ID for the same field are not interchangeable.
     */
    public static final String ITEM_QUANTITY_KEY = "CustomCatalogItemQuantityKey";
    public static final String PRICE_ATTRIBUTE_KEY = "CustomCatalogItem_Price_Key";
    public static final String ITEM_ATTRIBUTE_KEY = "CustomCatalogItem_Item_Key";
    public static final String DESCRIPTION_ATTRIBUTE_KEY = "CustomCatalogItem_Desc_Key";
    public static final String ICON_ATTRIBUTE_KEY = "CustomCatalogItem_Icon_Key";

    public static final String DEFAULT_EDITABLE_PRICE_ID = "CustomCatalogItem_Editable_Price";
    public static final String DEFAULT_READ_ONLY_PRICE_ID = "CustomCatalogItem_ReadOnly_Price";

    public static final String DEFAULT_EDITABLE_ITEM_ID = "CustomCatalogItem_Editable_Item";
    public static final String DEFAULT_READ_ONLY_ITEM_ID = "CustomCatalogItem_ReadOnly_Item";

    public static final String DEFAULT_EDITABLE_DESCRIPTION_ID = "CustomCatalogItem_Editable_Description";
    public static final String DEFAULT_READ_ONLY_DESCRIPTION_ID = "CustomCatalogItem_ReadOnly_Description";

    public static final String DEFAULT_READ_ONLY_ICON_ID = "CustomCatalogItem_ReadOnly_Icon";

    /**
     * Quantity is the only field with three IDs. This class enforces no range; the positive
     * variant differs here by name alone.
     */
    public static final String DEFAULT_EDITABLE_POSITIVE_QUANTITY_ID = "CustomCatalogItem_Editable_Positive_Quantity";
    public static final String DEFAULT_EDITABLE_QUANTITY_ID = "CustomCatalogItem_Editable_Quantity";
    public static final String DEFAULT_READ_ONLY_QUANTITY_ID = "CustomCatalogItem_ReadOnly_Quantity";

    /**
     * Light gray at RGB 220, 220, 220. IceEntityAttributeFramework passes it as the background of
     * every display component it creates.
     */
    public static final Color INFO_PANEL_BACKGROUND_GRAY = new Color(220, 220, 220);

    /* FINISH */
    public static final String LEGACY_FINISH_MANUFACTUER_INFO_ID = "CatalogItemFinishChildrenInformation";
    public static final String CATALOG_ITEM_MANUFACTURER_CATEGORY_ID = "CatalogItemManufacturerCategory";
    public static final String CATALOG_ITEM_POSSIBLE_CUSTOM_QUOTES_ID = "Possible_Custom_Quotes";

}
