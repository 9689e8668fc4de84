/*
 * Gathers the text keys that name attributes, along with a few fixed values and one number
 * pattern, as public static fields of a single final class. The class has no methods and no
 * initialiser logic, so nothing here runs. Other code reads these fields and compares against or
 * looks up by their exact text, so case, underscores, spaces and punctuation all count. Apart from
 * two fields that are not final and one typed Object, every field is a final String set from a
 * literal, and Java copies that text into each class that references it. Several fields hold the
 * same text, so they name one key under two field names.
 */
package net.lanmerex.icelib.constants;

/**
 * Being final, the class cannot be subclassed. It declares no constructor, so Java supplies a
 * public no-argument one. Members are meant to be read statically, as AttributeNameConstants.NAME.
 * Because the fields are static and public, every part of the program sees the same values.
 */
public final class AttributeNameConstants {

  /**
   * A final String field set from a literal is a compile-time constant, so javac inlines the text
   * into every class that uses it. If a value here changes, callers compiled earlier keep the old
   * text until they are recompiled too. Such constants can also serve as switch case labels.
   * Matching is exact: "Use_3D_Elevation" is not equal to "use_3d_elevation" under String.equals
   * or in a hash-based map.
   */
  public static final String          USE_3D_ELEVATION           = "Use_3D_Elevation";
  public static final String          PN                         = "PN";

  public static final String          OD                         = "OD";

  /**
   * This key uses words separated by underscores with each word capitalised. The keys in this
   * class mix that style with CamelCase ("FrameStyleName"), lower camel ("isDoorPanel") and lower
   * snake ("is_report_only"). The field name is therefore no guide to the case of the text it
   * holds.
   */
  public static final String          OPTION_INDICATOR           = "Option_Indicator";

  /**
   * The four drawing switches below are separate keys. DRAW_PLAN holds "Draw_2D" rather than a
   * word matching its field name, so search for the literal when tracing where the plan switch is
   * read. USER_DRAW_3D adds a "User_" prefix to the 3D key instead of a suffix.
   */
  public static final String          DRAW_CAD                   = "Draw_CAD";
  public static final String          DRAW_PLAN                  = "Draw_2D";
  public static final String          DRAW_3D                    = "Draw_3D";
  public static final String          USER_DRAW_3D               = "User_Draw_3D";
  public static final String          SYMBOL_FOLDER              = "SymbolFolder";
  /**
   * The File and Path keys come in pairs, and ASE_TRANSFORM adds a third member further down. The
   * same File/Path/Transform split recurs for CAD, CAD3D, SVG plan, SVG elevation and CAD
   * elevation keys. Each member is its own attribute, and no key here joins a path and a file into
   * one value.
   */
  public static final String          A_S_E__FILE                = "ASE_File";
  public static final String          A_S_E__PATH                = "ASE_Path";

  /**
   * "TextureFile" and "TexturePath" are distinct from "Texture3DFile", "Texture3DPath",
   * "Finish_Texture_File" and the floor texture keys later on. A lookup under one of these never
   * returns a value stored under another.
   */
  public static final String          TEXTUREFILE                = "TextureFile";

  public static final String          TEXTUREPATH                = "TexturePath";
  /**
   * This key joins its words with an underscore ("Texture_Transform"), while the texture file and
   * path keys above join theirs with no separator. Code that builds one key from another by
   * swapping a suffix would not reach this one.
   */
  public static final String          TEXTURETRANSFORM           = "Texture_Transform";


  /**
   * The numbered purchase and discount keys run from 1 to 3 only; no field exists for a fourth. If
   * a key is built by appending a digit to "PurchasePercent" or "SellDiscount", it matches one of
   * these fields only for 1, 2 and 3.
   */
  public static final String          PURCHASE_PERCENT1          = "PurchasePercent1";
  public static final String          PURCHASE_PERCENT2          = "PurchasePercent2";
  public static final String          PURCHASE_PERCENT3          = "PurchasePercent3";
  public static final String          SELL_DISCOUNT1             = "SellDiscount1";
  public static final String          SELL_DISCOUNT2             = "SellDiscount2";
  public static final String          SELL_DISCOUNT3             = "SellDiscount3";


  /**
   * The CAD3D pair does not share text with the CAD pair below or with the Custom_3dFile and
   * Custom_3dPath keys further on. For example, "CAD3D_File".startsWith("CAD_") is false, so a
   * prefix test for CAD keys skips this pair.
   */
  public static final String          C_A_D3_D__FILE             = "CAD3D_File";
  public static final String          C_A_D3_D__PATH             = "CAD3D_Path";

  public static final String          C_A_D__FILE                = "CAD_File";
  public static final String          C_A_D__PATH                = "CAD_Path";

  /**
   * Layer names appear under several keys: "CAD_Layer_Name", "LayerName", "Elevation_Layer_Name"
   * and "CableIntentLayerName". They differ in separators as well as in prefix, so each must be
   * read on its own.
   */
  public static final String          CAD_LAYER_NAME             = "CAD_Layer_Name";
  /**
   * Colour-related keys do not share a spelling. Compare "Color", "FinishColor", "CustomColor",
   * "Fill2DColor", "Custom_Finish_Color", "FixedWallColor" and "FILL_COLOUR". An equality test for
   * one never matches another.
   */
  public static final String          COLOR                      = "Color";

  public static final String          CURSOR_FILENAME            = "CursorFilename";

  public static final String          FRAME_STYLE_NAME           = "FrameStyleName";

  public static final String          GLASS_PANEL_TEXTURE        = "GlassPanelTexture";

  /**
   * The height keys include "Height", "Height_From_Floor", "Custom_Height_From_Floor" and a
   * catalog variant whose text is "otf_asset_height". The field names line up with each other but
   * the key texts do not, so each needs a separate lookup.
   */
  public static final String          HEIGHT                     = "Height";
  public static final String          HEIGHT_FROM_FLOOR          = "Height_From_Floor";

  public static final String          LENGTH                     = "Length";

  public static final String          PANEL_GAP                  = "PanelGap";

  public static final String          LAYER_NAME                 = "LayerName";
  public static final String          ELEVATION_LAYER_NAME       = "Elevation_Layer_Name";

  /**
   * Price keys include "Price", "Base_Price", "Generic_Price" and "Custom_Item_Price". Cost keys
   * are kept apart from them ("Cost", "CostLookup" and the custom costing variants).
   */
  public static final String          PRICE                      = "Price";
  public static final String          BASE_PRICE                 = "Base_Price";


  /**
   * Boolean-like keys here take several forms, such as "isDoorPanel", "IsCuttable",
   * "Is_Expandable", "is_Parametric" and "is_report_only". Copy the exact literal when adding a
   * comparison, because changing only the case produces a different key.
   */
  public static final String          IS_DOOR_PANEL              = "isDoorPanel";

  /**
   * SVG_PLAN_FILE and S_V_G__FILE both hold "SVG_File", and SVG_PLAN_PATH and S_V_G__PATH both
   * hold "SVG_Path". Identical string literals are interned, so either field gives the same String
   * object, and == as well as equals is true between them. Writing through one name and reading
   * through the other reaches the same attribute.
   */
  public static final String          SVG_PLAN_FILE              = "SVG_File";
  public static final String          SVG_PLAN_PATH              = "SVG_Path";
  public static final String          SVG_PLAN_TRANSFORM         = "SVG_Transform";
  /**
   * The SVG elevation keys add "Elevation" between the "SVG" prefix and the suffix.
   * ELEVATION_TRANSFORM further down holds "Elevation_Transform" with no SVG prefix and is a
   * separate key from "SVG_Elevation_Transform".
   */
  public static final String          SVG_ELEVATION_FILE         = "SVG_Elevation_File";
  public static final String          SVG_ELEVATION_PATH         = "SVG_Elevation_Path";
  public static final String          SVG_ELEVATION_TRANSFORM    = "SVG_Elevation_Transform";

  public static final String          SOLID_PANEL_TEXTURE        = "SolidPanelTexture";

  public static final String          THREE_D_MODEL_FILENAME     = "ThreeDModelFilename";

  /**
   * "XDimension", "YDimension" and "ZDimension" each have a "_Static" twin below and a "Para_"
   * twin later on. The port and medical gas outlet groups use their own "Group_" forms. All of
   * these are separate keys, so a value stored under one is not visible under another.
   */
  public static final String          X_DIMENSION                = "XDimension";

  public static final String          Y_DIMENSION                = "YDimension";


  public static final String          Z_DIMENSION                = "ZDimension";


  public static final String          X_DIMENSION_STATIC         = "XDimension_Static";

  public static final String          Y_DIMENSION_STATIC         = "YDimension_Static";


  public static final String          Z_DIMENSION_STATIC         = "ZDimension_Static";

  /**
   * The quote heading text and the sort order are separate keys for both heading and subheading.
   * The custom quote keys later on add their own heading, subheading and index keys with a
   * "Custom_" prefix and do not reuse these.
   */
  public static final String          QUOTE_HEADING_DESC         = "QuoteHeadingDescription";
  public static final String          QUOTE_SUB_HEADING_DESC     = "QuoteSubHeadingDescription";
  public static final String          QUOTE_HEADING_SORT         = "QuoteHeadingSortOrder";
  public static final String          QUOTE_SUB_HEADING_SORT     = "QuoteSubHeadingSortOrder";
  /**
   * Part code keys are spread over "Base_SKU", "Order_Code", "StickerCode" and later "Custom_Part"
   * (held by CUSTOM_SKU), "Original_Part" and "Draw_SKU". CUSTOM_SKU's text contains "Part" rather
   * than "SKU", so a text search for SKU misses it.
   */
  public static final String          BASE_SKU                   = "Base_SKU";
  public static final String          STICKER_CODE               = "StickerCode";
  public static final String          OPTION_SMALL_ICON_FILE     = "Option_Small_Icon_File";
  public static final String          OPTION_LARGE_ICON_FILE     = "Option_Large_Icon_File";
  public static final String          OPTION_ICON_PATH           = "Option_Icon_Path";
  public static final String          ORDER_CODE                 = "Order_Code";
  /**
   * Unlike its neighbours, this value is a number pattern made of '#' digit markers and a dot.
   * Used as a java.text.DecimalFormat pattern, each '#' is an optional digit. That allows up to
   * six fraction digits, drops trailing zeros and omits a zero integer part. For example,
   * 3.14159265 formats as "3.141593" (HALF_EVEN rounding by default), 2.0 as "2", and 0.5 as ".5".
   */
  public static final String          QUOTE_DECIMAL_FORMAT       = "###############.######";
  /**
   * The material keys come in several forms: "Material", "Material_ID", "Material_Key",
   * "Material_Description", "Material_Usage" and "PresetMaterialID". Only the first four share the
   * "Material_" prefix form. A prefix test on "Material_" would miss "PresetMaterialID" and
   * "MaterialPriceFactor".
   */
  public static final String          MATERIAL                   = "Material";
  public static final String          MATERIAL_ID                = "Material_ID";
  public static final String          IS_ON_ROLL                 = "Is_On_Roll";
  public static final String          SURFACE_FINISH             = "SurfaceFinish";
  public static final String          EDGE_TRIM_FINISH           = "EdgeTrimFinish";
  public static final String          FINISH_COLOR               = "FinishColor";
  /**
   * The end-date keys are "End_Date", "End_Date_Lookup", "End_Date_Indicator" and the
   * user-controlled key below. That last one begins with "User_", so a startsWith("End_Date") test
   * finds the first three and misses it.
   */
  public static final String          END_DATE_INDICATOR         = "End_Date_Indicator";

  public static final String          END_DATE_USER              = "User_Controled_End_Date";

  public static final String          FABRIC                     = "Fabric";

  public static final String          UPHOLSTERY_FINISH          = "UpholsteryFinish";
  /**
   * Lookup keys attach "Lookup" in different ways: "CostLookup", "ItemCountLookup" and
   * "End_Date_Lookup". Deriving a lookup key from its base key by a fixed rule works for none of
   * the three in the same way.
   */
  public static final String          COST                       = "Cost";
  public static final String          COSTLOOKUP                 = "CostLookup";

  public static final String          VENEERUSAGE                = "VeneerUsage";

  /**
   * This key starts with a lower-case letter ("folderCategory"), as do "addAngleToManDesc",
   * "geometricCenterPoint" and "extGeometricCenter". The case of the first letter is part of the
   * key.
   */
  public static final String          FOLDERCATEGORY             = "folderCategory";

  public static final String          ADD_ANGLE_TO_MAN_DESC      = "addAngleToManDesc";
  public static final String          ADDITIONAL_SEGMENT_DESCRIPTION_INFO = "AdditionalSegmentDescriptionInfo";

  public static final String          OPTION_ICON_SHOW_LARGE_VIEW = "Option_Icon_Show_Large_View";

  /**
   * This field and FINISH_PREFIX are not final, so any code can reassign them at runtime, and
   * every later reader sees the new text. They are not compile-time constants. Their values are
   * read from the field each time rather than inlined, and they cannot appear as switch case
   * labels.
   */
  public static String                ADD_TO_FINISH_SCHEDULE     = "AddToFinishSchedule";
  public static String                FINISH_PREFIX              = "Finish_Prefix";

  public static final String          GEOMETRIC_CENTER_POINT     = "geometricCenterPoint";

  public static final String          MATERIALPRICEFACTOR        = "MaterialPriceFactor";

  public static final String          GENERIC_PRICE              = "Generic_Price";

  /**
   * This is the only key in this part of the class that uses a hyphen ("quote-image"). Code that
   * splits or normalises keys on hyphens would alter it.
   */
  public static final String          QUOTE_IMAGE                = "quote-image";

  public static final String          EXT_GEOMETRIC_CENTER       = "extGeometricCenter";


  public static final String          ILINE_MIN_DIMENSION        = "ILine_Min_Dimension";

  public static final String          ILINE_MAX_DIMENSION        = "ILine_Max_Dimension";

  /**
   * The assembly tag keys differ in layout: "MA_ID_Tag", "InitialMAIDTag", "InitialMATypeTag",
   * "AppendixMATypeTag" and "ManufactureTag". Only the first uses underscores, so the initial and
   * plain forms cannot be derived from each other by adding a prefix.
   */
  public static final String          MANUFACTURE_ASSEMBLY_ID_TAG = "MA_ID_Tag";

  public static final String          INITIAL_MA_ID_TAG          = "InitialMAIDTag";

  public static final String          MANUFACTURE_TAG            = "ManufactureTag";

  /**
   * USER_TAG holds "TagName" with no number, while the second user tag is "TagName1". Code that
   * loops over numbered tag keys therefore has to treat the first one apart.
   */
  public static final String          USER_TAG                   = "TagName";

  public static final String          USER_TAG1                  = "TagName1";

  public static final String          PRODUCT_LINE_CODE          = "Product_Line_Code";

  public static final String          MANUFACTURER               = "Manufacturer";

  public static final String          PRICING_COMMENT            = "Pricing_Comment";

  /**
   * The wall start, end and middle connector keys and the intersection connector key are four
   * separate attributes. Their texts end in "Connector" but share no common prefix.
   */
  public static final String          WALL_START_CONNECTOR       = "WallStartConnector";

  public static final String          WALL_END_CONNECTOR         = "WallEndConnector";

  public static final String          WALL_MIDDLE_CONNECTOR      = "WallMiddleConnector";

  public static final String          INTERSECTION_CONNECTOR     = "IntersectionConnector";

  public static final String          QUOTE_EXPLODE_STOP         = "QuoteExplodeStop";

  public static final String          IS_QUOTE_VISIBLE_ITEM      = "IsQuoteVisibleItem";

  public static final String          QUOTE_SUB_CHILD            = "QuoteSubChild";

  public static final String          IS_INTERSECTION_INVALID_ON_LOWWALL = "intersectionInvalidOnLowWall";

  public static final String          USE_BILLING_FOR_SHIPPING   = "UseShippingInfoAsBillingInfo";

  /**
   * The client and dealer blocks each have ten keys covering name, contact, address, city,
   * province, postal code, country, phone, fax and email. The client contact key is
   * "ClientContactName", but the dealer one is "DealerContact". The shipping block has nine keys
   * with a company name and no contact key. The billing block has only phone and fax.
   */
  public static final String          CLIENT_NAME                = "ClientName";

  public static final String          CLIENT_CONTACT_NAME        = "ClientContactName";

  public static final String          CLIENT_ADDRESS             = "ClientAddress";

  public static final String          CLIENT_CITY                = "ClientCity";

  public static final String          CLIENT_PROVINCE            = "ClientProvince";

  public static final String          CLIENT_POSTAL_CODE         = "ClientPostalCode";

  public static final String          CLIENT_COUNTRY             = "ClientCountry";

  public static final String          CLIENT_PHONE               = "ClientPhone";

  public static final String          CLIENT_FAX                 = "ClientFax";

  public static final String          CLIENT_EMAIL               = "ClientEmail";

  public static final String          DEALER_CONTACT             = "DealerContact";

  public static final String          DEALER_NAME                = "DealerName";

  public static final String          DEALER_ADDRESS             = "DealerAddress";

  public static final String          DEALER_CITY                = "DealerCity";

  public static final String          DEALER_PROVINCE            = "DealerProvince";

  public static final String          DEALER_POSTAL_CODE         = "DealerPostalCode";

  public static final String          DEALER_COUNTRY             = "DealerCountry";

  public static final String          DEALER_PHONE               = "DealerPhone";

  public static final String          DEALER_FAX                 = "DealerFax";

  public static final String          DEALER_EMAIL               = "DealerEmail";

  public static final String          SHIPPING_COMPANY_NAME      = "ShippingCompanyName";

  public static final String          SHIPPING_ADDRESS           = "ShippingAddress";

  public static final String          SHIPPING_CITY              = "ShippingCity";

  public static final String          SHIPPING_COUNTRY           = "ShippingCountry";

  public static final String          SHIPPING_PROVINCE          = "ShippingProvince";

  /**
   * The key text is "ShippingPostalCode", not a zip form, so it lines up with "ClientPostalCode"
   * and "DealerPostalCode" even though the field name differs.
   */
  public static final String          SHIPPING_ZIP               = "ShippingPostalCode";

  public static final String          SHIPPING_PHONE             = "ShippingPhone";

  public static final String          SHIPPING_EMAIL             = "ShippingEmail";

  public static final String          SHIPPING_FAX               = "ShippingFax";

  public static final String          BILLING_FAX                = "BillingFax";

  public static final String          BILLING_PHONE              = "BillingPhone";

  /**
   * ASE_TRANSFORM and CAD_TRANSFORM complete the File/Path pairs declared near the top of the
   * class. The SVG, elevation and texture transforms use their own keys. There is no shared
   * "_Transform" key that applies to every asset type.
   */
  public static final String          ASE_TRANSFORM              = "ASE_Transform";

  public static final String          CAD_TRANSFORM              = "CAD_Transform";

  /**
   * Cost, price and indirect amounts each carry their own currency key. The two exchange rate keys
   * below are separate values, and nothing in this class ties a currency key to a rate key.
   */
  public static final String          COST_CURRENCY              = "Cost_Currency";

  public static final String          PRICE_CURRENCY             = "Price_Currency";

  public static final String          INDIRECT_CURRENCY          = "Indirect_Currency";

  /**
   * The second rate's key text is "CDN_ExchangeRate", which differs from the CAD_ part of its
   * field name. Match on the literal when reading or writing that rate.
   */
  public static final String          USD_EXCHANGE_RATE          = "USD_ExchangeRate";

  public static final String          CAD_EXCHANGE_RATE          = "CDN_ExchangeRate";

  /**
   * The key text here is "drawDualElevationNode", which ends in "Node" while the field name ends
   * in IMAGE.
   */
  public static final String          DRAW_DUAL_ELEVATION_IMAGE  = "drawDualElevationNode";

  public static final String          ORDER_SHIP_ON_DATE         = "OrderShipOnDate";

  public static final String          IS_MANUFACTURE_ASSEMBLY_PART = "IsManufactureAssemblyPart";
  /**
   * "final static" and "static final" mean the same in Java, so this field and the many below
   * written in that order are constants exactly like those above.
   */
  public final static String          IS_ATTRIBUTE_HOST          = "IsAttributeHost";

  public static final String          FIXED_WALL_COLOR           = "FixedWallColor";


  public static final String          FIXED_WALL_HEIGHT          = "FixedWallHeight";

  /**
   * Properties for ArchEntity.
   */
  public static final String          ARCH_WALL_THICKNESS        = "ArchWallThickness";

  /**
   * The architectural keys mix "Arch" joined to the next word ("ArchWallHeight") with "Arch_" and
   * an underscore ("Arch_TypeOfSegment", "Arch_Segment_TryToSave", and later "Arch_Window_Color").
   * A prefix test on "Arch_" therefore catches only some of them.
   */
  public static final String          ARCH_WALL_HEIGHT           = "ArchWallHeight";

  public static final String          ARCH_TYPE_OF_SEGMENT       = "Arch_TypeOfSegment";

  public static final String          ARCH_SEGMENT_TOP_HEIGHT    = "ArchSegmentTopHeight";


  public static final String          ARCH_SEGMENT_BOTTOM_HEIGHT = "ArchSegmentBottomHeight";

  public static final String          ARCH_SEGMENT_WIDTH         = "ArchSegmentWidth";

  public static final String          ARCH_SEGMENT_TRY_TO_SAVE   = "Arch_Segment_TryToSave";

  public static final String          ARCH_SEGMENT_THICKNESS     = "ArchSegmentThickness";

  public static final String          ARCH_COLUMN_OFFSET         = "ArchColumnOffset";

  public static final String          ARCH_DOOR_HEIGHT           = "ArchDoorHeight";
  /**
   * These two fields use CamelCase field names equal to their key text, so the field name and its
   * value read the same. Other constant fields in the class use upper snake names.
   */
  public static final String          ArchWindowMountHeight = "ArchWindowMountHeight";
  public static final String          ArchWindowHeight     = "ArchWindowHeight";

  public static final String          DME_OUTLET_HEIGHT          = "DME_Outlet_Height";

  public static final String          AUTO_DIMENSION_DIRECTION   = "AutoDimensionDirection";

  public static final String          START_DATE                 = "Start_Date";

  public static final String          END_DATE                   = "End_Date";

  public static final String          END_DATE_LOOKUP            = "End_Date_Lookup";

  /**
   * "CutPanelLength", "CuttablePanelInterPullBack" and "IsCuttable" are separate keys. A cut
   * length does not imply the cuttable flag is set; each value must be read under its own key.
   */
  public static final String          CUT_PANEL_LENGTH           = "CutPanelLength";

  public static final String          CUTTABLE_PANEL_INTER_PULLBACK = "CuttablePanelInterPullBack";

  public static final String          IS_CUTTABLE                = "IsCuttable";

  public static final String          IS_SPEICAL_MATERIAL        = "IsSpecialMaterial";

  public static final String          INITIAL_MA_TYPE_TAG        = "InitialMATypeTag";

  public static final String          APPENDIX_MA_TYPE_TAG       = "AppendixMATypeTag";

  public static final String          IS_SPECIAL_MA_TYPE         = "IsSpecialMAType";

  /**
   * "Manufacturing_Description" is distinct from "PropagateManufacturingDesc" and
   * "ShowManufDescInQuotes" further down, which use shortened word forms.
   */
  public static final String          MANUFACTURING_DESCRIPTION  = "Manufacturing_Description";

  public static final String          RAW_MAT_ID                 = "RawMatId";

  /**
   * The drawing number keys include plain, left/right hand ("_LH", "_RH"), stacked, mitred and
   * horizontal mitred variants. The mitred ones begin with a lower-case letter while
   * "DrawingNumber" does not. Each variant is a separate attribute.
   */
  public static final String          DRAWING_NUMBER             = "DrawingNumber";

  public static final String          MITRED_DRAWING_NUMBER      = "mitredDrawingNumber";

  public static final String          MITRED_DRAWING_NUMBER_NON_90 = "mitredDrawingNumberNon90";

  public static final String          HORIZONTAL_MITERED_DRAWING_NUMBER = "horizontalMiteredDrawingNumber";

  public static final String          MITRED_SPANDREL_TEE_ALT_DRAWING_NUMBER = "MitredSpandrelTeeAlternateDrawingNumber";

  public static final String          MITRED_SPANDREL_CROSS_ALT_DRAWING_NUMBER = "MitredSpandrelCrossAlternateDrawingNumber";

  public static final String          DRAWING_NUMBER_LH          = "DrawingNumber_LH";

  public static final String          DRAWING_NUMBER_RH          = "DrawingNumber_RH";

  public static final String          DRAWING_NUMBER_STACKED_LH  = "DrawingNumber_Stacked_LH";

  public static final String          DRAWING_NUMBER_STACKED_RH  = "DrawingNumber_Stacked_RH";

  public static final String          CORNICE_DRAWING_NUMBER     = "CorniceDrawingNumber";

  /**
   * "Custom_Glass_Thickness" and "COM_Glass_Thickness" are separate keys, and neither matches the
   * solid tile key "solidTileThickness".
   */
  public static final String          CUSTOM_GLASS_THICKNESS     = "Custom_Glass_Thickness";

  public static final String          SELL_QUANTITY              = "Sell_Quantity";

  /**
   * These two fields hold single words rather than full key names. "Custom" is a prefix of many
   * keys in this class, so startsWith("Custom") would be true for all of them. "Description" here
   * is the same interned String as DESCRIPTION, so == and equals cannot tell the two fields apart.
   */
  public static final String          START_OF_CUSTOM__FINISH_DESCRIPTION  = "Custom";

  public static final String          END_OF_CUSTOM_FINISH_DESCRIPTION  = "Description";

  public static final String          IS_REPORT_ONLY             = "is_report_only";

  /**
   * This value contains a space ("Custom Post"), as do UNIVERSAL_POST, POST_ASSEMBLY,
   * MANUFACTURER_PART_NO, the floor origin values and the tile indicator values. Code that trims
   * or splits on whitespace would alter these.
   */
  public static final String          CUSTOM_POST                = "Custom Post";

  public static final String          EXTRA_MATYPE_CHAR          = "ExtraMATypeChar";

  /**
   * The font size keys ("TagFontSize", "ElevationFontSize") and the marker scale key are separate
   * numeric attributes. The selection area text size key later on ("UserArea_TextFontSize") is
   * another independent key.
   */
  public static final String          TAG_FONT_SIZE              = "TagFontSize";

  public static final String          ELEVATION_LABEL_FONT_SIZE  = "ElevationFontSize";

  public static final String          ELEVATION_MARKER_SCALE     = "ElevationMarkerScale";

  /**
   * "QuoteLevel", "QuoteReportLevel" and "ShippableReportLevel" are separate level keys. None of
   * them is derived from another.
   */
  public static final String          QUOTE_LEVEL                = "QuoteLevel";

  public static final String          QUOTE_REPORT_LEVEL         = "QuoteReportLevel";

  public static final String          TILE_HOLE_LOCATION_X       = "TileHoleLocationX";

  public static final String          TILE_HOLE_LOCATION_Y       = "TileHoleLocationY";

  public static final String          HAS_ELECTRICAL             = "HasElectrical";

  // Dimension properties
  public static final String          ALLOW_ELEVATION_DIMENSION  = "AllowElevationDimension";

  public static final String          AUTO_DIMENSIONS            = "AutoDimensions";

  /**
   * The dimension offset keys differ between elevation and plan detail. "DimensionLineOffset" and
   * "PlanDetail_Dimension_Offset" give the line offset, while the two "OffsetFrom..." keys give
   * the distance to the first dimension. The elevation form ends in "Dimensions" but the plan
   * detail form ends in "Dimension".
   */
  public static final String          DIMENSION_LINE_OFFSET      = "DimensionLineOffset";

  public static final String          PLAN_DETAIL_DIMENSION_LINE_OFFSET = "PlanDetail_Dimension_Offset";

  public static final String          OFFSET_FROM_ELEVATION_TO_FIRST_DIM = "OffsetFromElevationToDimensions";

  public static final String          OFFSET_FROM_PLAN_DETAIL_TO_FIRST_DIM = "OffsetFromPlanDetailToDimension";

  public static final String          INSTALL_DRAWING_DIMENSIONS = "InstallDrawingDimensions";

  public static final String          SHOP_DRAWING_DIMENSIONS    = "ShopDrawingDimensions";

  public static final String          DIMENSION_TEXT_SIZE        = "Dimension_Text_Size";

  public static final String          PLAN_AUTO_DIMENSION        = "PlanAutoDimension";

  public static final String          ALTERNATE_OPTION_ID        = "AlternateOptionID";

  public static final String          WALLTOBREAK                = "WallToBreak";

  /**
   * This field name is written in CamelCase and equals its key text. The adjacent IS_GLASS uses
   * the lower camel key "isGlass".
   */
  public static final String          IntersectionPosition        = "IntersectionPosition";
  public static final String          IS_GLASS                    = "isGlass";

  public static final String          MATERIAL_DESCRIPTION       = "Material_Description";

  public static final String          MATERIAL_KEY               = "Material_Key";

  public final static String          IS_SHIPPABLE               = "IsShippable";

  public final static String          GRAPHIC_FILE_PATH          = "GraphicFilePath";

  public final static String          TEXTURE_3D_PATH            = "Texture3DPath";

  public final static String          TEXTURE_3D_FILE            = "Texture3DFile";

  /**
   * The "Custom_" keys from here on share that prefix. CUSTOM_SFN_AMOUNT ("SFNAmount"),
   * CUSTOM_COLOR ("CustomColor") and CUSTOM_SKU ("Custom_Part") do not follow their field names. A
   * startsWith("Custom_") test catches the last but not the first two.
   */
  public final static String          CUSTOM_HEIGHT              = "Custom_Height";

  public final static String          CUSTOM_LENGTH              = "Custom_Length";

  public final static String          MATERIAL_USAGE             = "Material_Usage";

  public final static String          CUSTOM_WIDTH               = "Custom_Width";

  public final static String          CUSTOM_DEPTH               = "Custom_Depth";

  public final static String          CUSTOM_HEIGHT_FROM_FLOOR   = "Custom_Height_From_Floor";

  public final static String          CUSTOM_CENTER_MODEL_ABOUT_ITS_REF_POINT =
      "Custom_Center_Model_About_Ref_Point";

  public final static String          CUSTOM_QUOTE               = "Custom_Quote";

  public final static String          CUSTOM_QUOTE_HEADING       = "Custom_QuoteHeading";

  public final static String          CUSTOM_QUOTE_SUBHEADING    = "Custom_QuoteSubHeading";

  public final static String          CUSTOM_DESCRIPTION         = "Custom_Description";

  /**
   * The heading and subheading index keys sit alongside the custom heading and subheading text
   * keys. The text and its index are stored under two different attributes.
   */
  public final static String          CUSTOM_QUOTE_HEADING_INDEX = "Custom_QuoteHeadingIndex";

  public final static String          CUSTOM_QUOTE_SUBHEADING_INDEX = "Custom_QuoteSubHeadingIndex";

  public final static String          CUSTOM_SCALE               = "Custom_Scale";

  /**
   * Rotation is split into one key per axis. The scale key "Custom_Scale" is a single key with no
   * per-axis form.
   */
  public final static String          CUSTOM_ROTATEX             = "Custom_RotateX";

  public final static String          CUSTOM_ROTATEY             = "Custom_RotateY";

  public final static String          CUSTOM_ROTATEZ             = "Custom_RotateZ";

  public final static String          CUSTOM_MODEL_TYPE          = "Custom_ModelType";

  /**
   * The 3D path and file keys use "3d" in lower case ("Custom_3dPath"). The texture and asset keys
   * below use "3D" ("Custom_3DTexture_File", "Custom_3D_Asset_File"). The case difference makes
   * them distinct texts.
   */
  public final static String          CUSTOM_3D_PATH             = "Custom_3dPath";

  public final static String          CUSTOM_3D_FILE             = "Custom_3dFile";

  public final static String          CUSTOM_3D_TEXTURE_FILE     = "Custom_3DTexture_File";

  public final static String          CUSTOM_3D_ASSET_FILE       = "Custom_3D_Asset_File";

  /**
   * The accessory width and thickness keys are declared here, and "AccessoryHeight" appears near
   * the end of the class. All three are plain keys without separators.
   */
  public final static String          ACCESSORY_WIDTH            = "AccessoryWidth";

  public final static String          ACCESSORY_THICKNESS        = "AccessoryThickness";

  public final static String          FILL_2D_COLOR              = "Fill2DColor";


  public final static String          CUSTOM_SFN_AMOUNT          = "SFNAmount";

  /**
   * The CAD elevation keys start with "Cad_" in mixed case, while the plan CAD keys start with
   * "CAD_". A case-sensitive prefix test on "CAD_" therefore does not find these.
   */
  public final static String          CAD_ELEVATION_FILE         = "Cad_Elevation_File";

  /**
   * The side A and side B elevation file keys append "_SideA" and "_SideB" to
   * "Cad_Elevation_File". A startsWith test on the plain file key matches all three.
   */
  public final static String          CAD_ELEVATON_FILE_SIDEA    = "Cad_Elevation_File_SideA";

  public final static String          CAD_ELEVATON_FILE_SIDEB    = "Cad_Elevation_File_SideB";

  public final static String          CAD_ELEVATION_PATH         = "Cad_Elevation_Path";

  public final static String          CAD_ELEVATION_TRANSFORM    = "Cad_Elevation_Transform";

  /**
   * The plain size limits include a maximum horizontal width and a minimum diagonal, but no
   * maximum diagonal. The Custom_ and COM_ limit sets below repeat the min/max height and width
   * and the minimum diagonal, and drop the horizontal width.
   */
  public final static String          MIN_HEIGHT                 = "MinHeight";

  public final static String          MAX_HEIGHT                 = "MaxHeight";

  public final static String          MIN_WIDTH                  = "MinWidth";

  public final static String          MAX_WIDTH                  = "MaxWidth";

  public final static String          MAX_HORIZONTAL_WIDTH       = "MaxHorizontalWidth";

  public final static String          MIN_DIAGONAL               = "MinDiagonal";

  public final static String          CUSTOM_MIN_HEIGHT          = "Custom_MinHeight";

  public final static String          CUSTOM_MAX_HEIGHT          = "Custom_MaxHeight";

  public final static String          CUSTOM_MIN_WIDTH           = "Custom_MinWidth";

  public final static String          CUSTOM_MAX_WIDTH           = "Custom_MaxWidth";

  public final static String          CUSTOM_MIN_DIAGONAL        = "Custom_MinDiagonal";

  /**
   * The custom material attribute keys ("COMGlassTileMaterial_Attribute" here, and the glass tile,
   * powder coat and thermofoil ones later) share the "_Attribute" suffix. Their prefixes differ.
   */
  public final static String          COMGLASSTILEMATERIAL_ATTRIBUTE = "COMGlassTileMaterial_Attribute";

  public final static String          DESCRIPTION_COM_USERS      = "Description_COM_Users";

  public final static String          COM_MIN_HEIGHT             = "COM_MinHeight";

  public final static String          COM_MAX_HEIGHT             = "COM_MaxHeight";

  public final static String          COM_MIN_WIDTH              = "COM_MinWidth";

  public final static String          COM_MAX_WIDTH              = "COM_MaxWidth";

  public final static String          COM_MIN_DIAGONAL           = "COM_MinDiagonal";

  public final static String          COM_GLASS_THICKNESS        = "COM_Glass_Thickness";

  public final static String          FIRST_TAB_POSITION         = "FirstTabPosition";

  public final static String          SECOND_TAB_POSITION        = "SecondTabPosition";

  /**
   * This key stands alone and does not extend any other key in the class.
   */
  public final static String          IS_USER_CONTROLLED_HIDDEN_EXTRUSION =
      "IsUserControlledHiddenExtrusion";

  // Zipper
  public final static String          ZIPPER_COLOR               = "ZipperColor";

  public final static String          ZIPPER_TYPE                = "ZipperType";

  public final static String          TOP_CONDITION_NAME         = "Top_Condition_Name";

  public final static String          GLASS_DIRECTION            = "GlassDirection";

  public final static String          USES_DIRECTION             = "UsesDirection";

  /**
   * Both cut type keys begin with lower-case letters ("cut_Type", "horiz_Cut_Type"), and the
   * second capitalises "Cut" while the first does not.
   */
  public final static String          CUT_TYPE                   = "cut_Type";

  public final static String          HORIZ_CUT_TYPE             = "horiz_Cut_Type";

  public final static String          PULL_BACK_ARM              = "PullBackArm";

  public final static String          ITEM_COUNT                 = "ItemCount";

  public final static String          ITEM_COUNT_LOOKUP          = "ItemCountLookup";

  public final static String          INVALID_INTERSECTION_ANGLES = "Invalid_Intersection_Angles";

  public final static String          BD_BRACKET_TYPE            = "BD_BracketType";

  public final static String          REPORT_LENGTH_ADDITION     = "ReportLengthAddition";

  public final static String          MAS_REFERENCE_NUMBER       = "MAS_Reference_No";

  /**
   * The handle location has only an X key. No Y or Z counterpart is declared.
   */
  public final static String          HANDLE_LOCATION_X          = "Handle_Location_X";

  public final static String          PACKAGING_QTY              = "PackagingQty";

  /**
   * The finish appearance keys follow: custom colour, texture file and path, an RGB tint split
   * into three keys, U and V scale, a UV rotation and a transparency key. Each channel and axis is
   * its own attribute.
   */
  public final static String          CUSTOM_FINISH_COLOR        = "Custom_Finish_Color";

  public final static String          FINISH_TEXTURE_FILE        = "Finish_Texture_File";

  public final static String          FINISH_TEXTURE_PATH        = "Finish_Texture_Path";

  public final static String          TINT_COLOR_R               = "Tint_Color_R";

  public final static String          TINT_COLOR_G               = "Tint_Color_G";

  public final static String          TINT_COLOR_B               = "Tint_Color_B";

  public final static String          U_SCALE                    = "U_Scale";

  public final static String          V_SCALE                    = "V_Scale";

  public final static String          UV_ROTATION                = "UV_Rotation";

  public final static String          TRANSPARENCY               = "Transparency";

  public final static String          PRESET_MATERIAL_ID         = "PresetMaterialID";

  public final static String          IS_BULKHEAD                = "isBulkHead";

  /**
   * The opening height limits are separate from the general "MinHeight"/"MaxHeight" keys declared
   * earlier.
   */
  public final static String          MIN_OPENING_HEIGHT         = "MinOpeningHeight";

  public final static String          MAX_OPENING_HEIGHT         = "MaxOpeningHeight";

  /**
   * The key text is "ZeroPriceIgnore", which does not follow the word order of the field name.
   */
  public final static String          ZERO_PRICING_IGNORED       = "ZeroPriceIgnore";

  public final static String          IS_EXPIRED_STYLE           = "isExpiredStyle";

  public final static String          SHAPE                      = "Shape";

  public final static String          SHIPPABLE_REPORT_LEVEL     = "ShippableReportLevel";

  public final static String          PROPAGATE_MANUFACTURING_DESC = "PropagateManufacturingDesc";

  public final static String          IS_STANDARD_DOOR           = "IsStandardDoor";

  /**
   * "CustomLibraryName", "CustomEntityKeyName" and "CustomEntityKey" are three keys.
   * "CustomEntityKey" is a prefix of "CustomEntityKeyName", so a startsWith test on the shorter
   * one matches both.
   */
  public final static String          CUSTOM_LIBRARY_NAME        = "CustomLibraryName";

  public final static String          CUSTOM_ENTITY_KEY_NAME     = "CustomEntityKeyName";

  public final static String          CUSTOM_ENTITY_KEY          = "CustomEntityKey";

  /**
   * The custom costing user keys add the suffix "_CustomCostingUsers" to a base key, or
   * "_CustomCostingUsers_PerSqFoot" for cost. COST_CUSTOM_SQFT_COST is a separate key and does not
   * follow that suffix rule.
   */
  public final static String          DESCRIPTION_CUSTOMCOSTINGUSERS = "Description_CustomCostingUsers";

  public final static String          DESCRIPTION_CUSTOMKEY      = "Description_CustomKey";

  public final static String          DESCRIPTION_CUSTOMUPGRADE  = "Description_CustomUpgrade";

  public final static String          MATERIALPRICEFACTOR_CUSTOMCOSTINGUSERS = "MaterialPriceFactor_CustomCostingUsers";

  public final static String          COST_CUSTOMCOSTINGUSERS_PERSQFOOT = "Cost_CustomCostingUsers_PerSqFoot";


  public final static String          COST_CUSTOM_SQFT_COST      = "Cost_Custom_SQFT_Cost";

  public final static String          COST_CURRENCY_CUSTOMCOSTINGUSERS = "Cost_Currency_CustomCostingUsers";

  public final static String          PRICING_COMMENT_CUSTOMCOSTINGUSERS = "Pricing_Comment_CustomCostingUsers";

  // Worksurface
  public final static String          IS_TSPAN_CORNER_WORKSURFACE = "isTspanCornerWorksurface";

  // Custom material attributes
  public final static String          CUSTOMGLASSTILEMATERIAL_ATTRIBUTE = "CustomGlassTileMaterial_Attribute";

  public final static String          CUSTOMPOWDERCOATMATERIAL_ATTRIBUTE = "CustomPowdercoatMaterial_Attribute";

  /**
   * "Grain_Direction" is separate from the later veneer, fabric and thermofoil direction keys and
   * from "GlassDirection".
   */
  public final static String          GRAIN_DIRECTION            = "Grain_Direction";

  /**
   * CAD_ELEV_SCRIPT_FILE and CAD_Elev_Script_File hold the same text, as do CAD_ELEV_SCRIPT_PATH
   * and CAD_Elev_Script_Path. Java field names are case-sensitive, so these are four fields, but
   * they address only two keys.
   */
  public final static String          CAD_ELEV_SCRIPT_FILE       = "CAD_Elev_Script_File";
  public final static String          CAD_ELEV_SCRIPT_PATH       = "CAD_Elev_Script_Path";

  /**
   * "Product_Manufacturer" and "Manufacturer" are different keys, and the catalog manufacturer
   * code and custom manufacturer code keys are separate again.
   */
  public final static String          PRODUCT_MANUFACTURER       = "Product_Manufacturer";

  public final static String          SUPPORT_CATEGORY_NAME      = "Support_Category_Name";

  /**
   * The two trigger-not-allowed keys differ only in their last word. The support keys beside them
   * use "Support_" in some places and "Support" with no separator in others ("SupportHeight",
   * "Support_Type").
   */
  public final static String          TRIGGER_NOT_ALLOWED_FOR_FREESTANDING = "TriggerNotAllowedForFreeStanding";

  public final static String          TRIGGER_NOT_ALLOWED_FOR_HUNG = "TriggerNotAllowedForHung";

  public final static String          SUPPORT_HEIGHT             = "SupportHeight";

  public final static String          SUPPORT_WIDTH_A            = "SupportWidthA";

  public final static String          SUPPORT_TYPE               = "Support_Type";

  public final static String          IS_EXTRA_SUPPORT           = "IsExtraSupport";

  public final static String          SPECIAL_TRIGGER_ADJ_ANGLE  = "SpecialTriggerAdjustmentAngle";

  public final static String          USE_SPECIAL_TRIGGER_ANGLE  = "UseSpecialTriggerAngle";

  /**
   * The key text abbreviates to "Work_Surf_Thickness", while every other worksurface key in this
   * class spells out "Worksurface".
   */
  public final static String          WORKSURFACE_THICKNESS      = "Work_Surf_Thickness";

  public final static String          IS_MORTISE_LOCK             = "isMortiseLock";

  public final static String          MODESTY_TYPE               = "ModestyType";

  public final static String          IS_PAIRED_SUPPORT          = "IsPairedSupport";

  public final static String          INTENT_HAS_REAL_ENTITY     = "Intent_Has_Real_Entity";

  public final static String          AUTO_POWERED_POWERSOURCE   = "AutoPoweredPowerSource";

  public final static String          CUSTOM_ENTITY_SETUPFEE     = "Custom_Entity_SetupFee";

  public final static String          DRAW_3D_BOUNDING_CUBE      = "Draw3DBoundingCube";

  /**
   * The per-arm pullback keys run from Arm1 to Arm6, and "AdditionalPullback" is the unnumbered
   * form. Because "AdditionalPullback" is a prefix of all six numbered keys, a startsWith test on
   * it matches seven keys.
   */
  public final static String          ADDITIONAL_PULLBACK_FOR_ARM1 = "AdditionalPullbackForArm1";

  public final static String          ADDITIONAL_PULLBACK_FOR_ARM2 = "AdditionalPullbackForArm2";

  public final static String          ADDITIONAL_PULLBACK_FOR_ARM3 = "AdditionalPullbackForArm3";

  public final static String          ADDITIONAL_PULLBACK_FOR_ARM4 = "AdditionalPullbackForArm4";

  public final static String          ADDITIONAL_PULLBACK_FOR_ARM5 = "AdditionalPullbackForArm5";

  public final static String          ADDITIONAL_PULLBACK_FOR_ARM6 = "AdditionalPullbackForArm6";

  public final static String          ADDITIONAL_PULLBACK        = "AdditionalPullback";

  public final static String          SUPPORT_TRIGGER_CODE       = "Support_Trigger_Code";

  /**
   * The segment length keys include "Segment_Length_Key", "CoreSegment_Length_Key" and
   * "F2C_Segment_Length_Key". "Max_Segment_Length" and the DWL segment length keys later on are
   * separate.
   */
  public final static String          SEGMENT_LENGTH_KEY         = "Segment_Length_Key";

  public final static String          PANEL_CORE_SEGMENT_LENGTH_KEY = "CoreSegment_Length_Key";

  public final static String          PANEL_F2C_SEGMENT_LENGTH_KEY = "F2C_Segment_Length_Key";

  public final static String          STYLE_NAME                 = "Style_Name";

  public final static String          MAX_SEGMENT_LENGTH         = "Max_Segment_Length";

  public final static String          REMAINDER_BIAS_KEY         = "Remainder_Bias_Key";

  /**
   * The panel solver key has no A/B form, while the worksurface and overhead solver keys come as A
   * and B pairs. That gives five solver keys in all.
   */
  public final static String          HAS_PANEL_SOLVER           = "HasPanelSolver";

  public final static String          HAS_WORKSURFACE_SOLVER_A   = "HasWorksurfaceSolverA";

  public final static String          HAS_WORKSURFACE_SOLVER_B   = "HasWorksurfaceSolverB";

  public final static String          HAS_OVERHEAD_SOLVER_A      = "HasOverheadSolverA";

  public final static String          HAS_OVERHEAD_SOLVER_B      = "HasOverheadSolverB";

  public final static String          IS_SHARED_SUPPORT          = "IsSharedSupport";

  /**
   * PED_SUPPORT_DEPTH and SUPPORT_DEPTH_NEW both hold "Support_Depth", so they are one key under
   * two names. PED_SUPPORT_WIDTH holds "Support_Width", which is distinct from "SupportWidthA"
   * above.
   */
  public final static String          PED_SUPPORT_WIDTH          = "Support_Width";

  public final static String          PED_SUPPORT_DEPTH          = "Support_Depth";

  public final static String          WORKSURFACE_ANGLE          = "WorksurfaceAngle";

  public final static String          INTERSECTION_TYPE          = "Intersection_Type";

  /**
   * The A/B worksurface width and depth keys append the letter with no separator
   * ("Worksurface_WidthA"). The plain width and depth keys further down are deprecated.
   */
  public final static String          WORKSURFACE_WIDTHA         = "Worksurface_WidthA";

  public final static String          WORKSURFACE_DEPTHA         = "Worksurface_DepthA";

  public final static String          WORKSURFACE_WIDTHB         = "Worksurface_WidthB";

  public final static String          WORKSURFACE_DEPTHB         = "Worksurface_DepthB";

  public final static String          WORKSURFACE_SEGMENT_LENGTH = "Worksurface_Segment_Length";

  /**
   * These fields have mixed-case names that equal their key text. IS_BLANK, written here as
   * Is_Blank, holds the lower camel "isBlank" and so does not follow that pattern.
   */
  public final static String          Worksurface_Intersection_Style = "Worksurface_Intersection_Style";

  public final static String          Return_Type                = "Return_Type";

  public final static String          Match_Arm2_Width_To_Arm1_Depth = "Match_Arm2_Width_To_Arm1_Depth";

  public final static String          Match_Arm1_Width_To_Arm2_Depth = "Match_Arm1_Width_To_Arm2_Depth";

  public final static String          Is_Blank                   = "isBlank";

  @Deprecated
  public final static String          WORKSURFACE_WIDTH          = "Worksurface_Width";

  @Deprecated
  public final static String          WORKSURFACE_DEPTH          = "Worksurface_Depth";

  /**
   * The two shared container type name keys differ only in "Worksurface" versus "Support". Both
   * keep the long "_Container_Type_Name" suffix.
   */
  public final static String          SHARED_WORKSURFACE_CONTAINER_TYPE_NAME =
      "Shared_Worksurface_Container_Type_Name";

  public final static String          SHARED_SUPPORT_CONTAINER_TYPE_NAME = "Shared_Support_Container_Type_Name";

  public final static String          WS_LEFTHAND_MITER_ANGLE    = "WS_LeftHand_Miter_Angle";

  public final static String          WS_RIGHTHAND_MITER_ANGLE   = "WS_RightHand_Miter_Angle";

  public final static String          ARM1_SUPPRESSED            = "Arm1Suppressed";

  public final static String          ARM2_SUPPRESSED            = "Arm2Suppressed";

  public final static String          SUPPORT_OFFSETTING_WIDTH   = "Offsetting_Width";

  /**
   * The "PM" width keys use the same A/B suffix scheme as the plain worksurface widths but are
   * separate keys.
   */
  public final static String          WORKSURFACE_PM_WIDTH_A     = "Worksurface_PM_WidthA";

  public final static String          WORKSURFACE_PM_WIDTH_B     = "Worksurface_PM_WidthB";

  public final static String          WORKSURFACE_SHAPE          = "Worksurface_Shape";

  public final static String          POST_TYPE                  = "Post_Type";

  public final static String          STACKING_POST_TYPE         = "Stacking_Post_Type";

  public final static String          SUPPORT_DEPTH_NEW          = "Support_Depth";

  public final static String          WS_CONNECTING_DEPTH        = "WS_Connecting_Depth";

  public final static String          MODESTY_PANEL_WIDTH        = "Modesty_Panel_Width";

  /**
   * The overhead keys mostly start with "Overhead_". OVERHEAD_VALID_PANEL_HEIGHTS holds
   * "ValidPanelHeights" with no such prefix, so a prefix test on "Overhead_" misses it.
   */
  public final static String          OVERHEAD_WIDTH             = "Overhead_Width";

  public final static String          OVERHEAD_DEPTH             = "Overhead_Depth";

  public final static String          OVERHEAD_HEIGHT            = "Overhead_Height";

  public final static String          OVERHEAD_VALID_PANEL_HEIGHTS = "ValidPanelHeights";

  public final static String          MATCH_PANEL_PULL_BACK      = "MatchPanelPullBack";

  public final static String          PRIVACY_SCREEN_WIDTH       = "Privacy_Screen_Width";

  public final static String          BACK_STOP_WIDTH            = "Back_Stop_Width";

  public final static String          SLIDING_RAIL_LENGTH        = "Sliding_Rail_Length";

  public final static String          OVERHEAD_DOOR_WIDTH        = "Overhead_Door_Width";

  public final static String          OVERHEAD_BACK_WIDTH        = "Overhead_Back_Width";

  public final static String          OVERHEAD_CASE_WIDTH        = "Overhead_Case_Width";

  public final static String          OVERHEAD_SEGMENT_LENGTH    = "Overhead_Segment_Length";

  public final static String          OVERHEAD_MOUNTING_TYPE     = "Overhead_Mounting_Type";

  /**
   * The indicator keys use "_Indicator" in most places. The pedestal fields below hold
   * "Pedestal_Depth_Indicator" and "Pedestal_Width_Indicator" even though their field names omit
   * INDICATOR.
   */
  public final static String          PANEL_THICKNESS_INDICATOR  = "Panel_Thickness_Indicator";

  public final static String          POST_THICKNESS             = "Post_Thickness";

  public final static String          IS_PD_VERTICAL             = "is_PD_Vertical";

  public final static String          CREATE_CHILD_WS_BY_DEFAULT = "CreateChildWSByDefault";

  public final static String          GLASS_TILE                 = "Glass_tile";

  public final static String          SNAPPED_FREESTANDING_WS    = "Snapped_Freestanding_Worksurface";

  public final static String          CAN_WS_HAVE_NEIGHBOR_AT_START = "CanWorksurfaceHaveNeighborAtStart";

  public final static String          CAN_WS_HAVE_NEIGHBOR_AT_END = "CanWorksurfaceHaveNeighborAtEnd";

  public final static String          OVERHEAD_PREVIEW_DEPTH     = "Overhead_Preview_Depth";

  public final static String          DEPTH_INDICATOR            = "Depth_Indicator";

  public final static String          CABINET_DEPTH              = "Cabinet_Depth";

  public final static String          PEDESTAL_DEPTH             = "Pedestal_Depth_Indicator";

  public final static String          PEDESTAL_WIDTH             = "Pedestal_Width_Indicator";

  public final static String          PANEL_HEIGHT_INDICATOR     = "Panel_Height_Indicator";

  public final static String          PANEL_WIDTH_INDICATOR      = "Panel_Width_Indicator";

  public final static String          DETAIL_SCALE               = "DetailScale";

  public final static String          IS_CUSTOM_DOOR_HW_SETUP_FEE = "is_Custom_Door_HW_Setup_Fee";

  /**
   * GENERIC_WARNING_155_KEY and ADD_GENERIC_WARNING_155 hold the same text, so both fields give
   * one interned String and one key. The boolean form below is a different key ending in "Bool".
   */
  public final static String          GENERIC_WARNING_155_KEY    = "GenericWarning155Key";

  public final static String          ADD_GENERIC_WARNING_155    = "GenericWarning155Key";

  public final static String          GENERIC_WARNING_155_BOOLEAN = "GenericWarning155Bool";

  public final static String          MODESTY_PANEL_SIDE         = "ModestyPanelSide";

  public final static String          MAX_SUPPORTING_SPAN_DISTANCE = "Max_Supporting_Span_Distance";

  /**
   * "Support_Hand", "Hand" and later "DWL_DoorHand" are separate handedness keys.
   */
  public final static String          SUPPORT_HAND               = "Support_Hand";

  public final static String          HAND                       = "Hand";

  /**
   * The field Ceiling_Height ("Ceiling_Height") and the field CEILING_HEIGHT ("CeilingHeight")
   * further down differ only in case and underscores in their names. They hold different key
   * texts, so mixing them up reads the wrong attribute.
   */
  public final static String          Ceiling_Height             = "Ceiling_Height";

  public final static String          Is_CeilingEntry_Post       = "Is_CeilingEntry_Post";

  /**
   * The stacking-related keys ("Is_Post_Stackable", "Use_Stacking_Post", "Stacking_Post_Type") are
   * separate flags and values.
   */
  public final static String          IS_POST_STACKABLE          = "Is_Post_Stackable";

  public final static String          Has_Power_Pole             = "Has_Power_Pole";

  public final static String          PowerPole_Height           = "PowerPole_Height";

  public final static String          USE_STACKING_POST          = "Use_Stacking_Post";

  public final static String          UNDECIDED_MATERIAL         = "Undecided_Material";

  public final static String          INVALID_SUPPORT_WARNING_MESSAGE = "InvalidSupportWarningMessage";

  public final static String          TASKLIGHT_WIDTH            = "Tasklight_Width";

  public final static String          CUSTOM_COLOR               = "CustomColor";

  public final static String          FREESTANDING_WORKSURFACE   = "Freestanding_Worksurface";

  public final static String          ARCH_DOOR_CONFIGURATION    = "ArchDoorConfiguration";

  public final static String          CORNER_WORKSURFACE_180_TYPE = "CornerWorksurface180Type";

  public final static String          GLASSSUPPLY                = "GlassSupply";

  /**
   * "SnapRotation" and "Snap_Rule_Rotation" are two different rotation keys, and "DropWhenSnapped"
   * is a separate flag.
   */
  public final static String          SNAP_ROTATION              = "SnapRotation";

  public final static String          SNAP_RULE_ROTATION         = "Snap_Rule_Rotation";

  public final static String          DROP_WHEN_SNAPPED          = "DropWhenSnapped";

  /**
   * The catalog identity keys share the "Catalog_" prefix. CATALOG_SORT_KEY_NAME later
   * ("Catalog_Sort_Key") shares it too, so a startsWith("Catalog_") test catches all six.
   */
  public final static String          CATALOG_NAME               = "Catalog_Name";

  public final static String          CATALOG_PREFIX             = "Catalog_Prefix";

  public final static String          CATALOG_DATABASE_NAME      = "Catalog_Database_Name";

  public final static String          CATALOG_PRODUCT_CODE       = "Catalog_Product_Code";

  public final static String          CATALOG_MANUFACTURER_CODE  = "Catalog_Manufacturer_Code";

  public final static String          STAMPABLE_SEGMENT_DEFAULT_WIDTH = "StampableSegmentDefaultWidth";

  /**
   * The key text here is "NewPriceDate", not a word matching the field name.
   */
  public final static String          PRICING_DATE               = "NewPriceDate";

  public final static String          REQUIRES_WARNING0197       = "requiresWarning0197";

  public final static String          MAX_SUPPORT_LENGTH         = "maxSupportLength";

  public final static String          COST_CUSTOMPWD_METALLIC    = "Cost_CustomPWD_Metallic";

  public final static String          COST_CUSTOMPWD_STANDARD    = "Cost_CustomPWD_Standard";

  public final static String          EXTENDED_DESCRIPTION       = "ExtendedDescription";

  /**
   * CUSTOM_SKU's key is "Custom_Part". It sits next to "Original_Part", "Custom_Quantity" and
   * "Custom_Item_Price", which hold the other parts of a custom line.
   */
  public final static String          CUSTOM_SKU                 = "Custom_Part";

  public final static String          CUSTOM_QUANTITY            = "Custom_Quantity";

  public final static String          ORIGINAL_PART              = "Original_Part";

  public final static String          CUSTOM_ITEM_PRICE          = "Custom_Item_Price";

  public final static String          CUSTOM_MANUFACTURER_CODE   = "Custom_Manufacturer_Code";

  public final static String          CUSTOM_CATALOG_CODE        = "Custom_Catalog_Code";

  public final static String          ARMS_REQUIRING_MONOLITHIC_SEGMENT = "Arms_Requiring_Monolithic_Segment";

  public final static String          USE_DEFAULT_QUOTE_ICON     = "Use_Default_Quote_Icon";

  /**
   * The wall remainder keys include the intersection flag, a frame style name and an arms key.
   * "WallRemainderFrameStyleName" is distinct from the plain "FrameStyleName" and from
   * "DWL_Frame_Style_Name".
   */
  public final static String          IS_WALL_REMAINDER_INTERSECTION = "IsWallRemainderIntersection";

  public final static String          WALL_REMAINDER_FRAME_STYLE_NAME = "WallRemainderFrameStyleName";

  public final static String          WALL_REMAINDER_ARMS        = "WallRemainderArms";

  public final static String          IS_LIMITED_AVAILABLITY     = "IsLimitedAvailability";

  /**
   * IS_COM holds "isCOM", while COM_INDICATOR below holds "Custom_Indicator", whose text does not
   * contain COM. The remaining COM_ keys do start with "COM_".
   */
  public final static String          IS_COM                     = "isCOM";

  public final static String          NONBREAKING_ARMS           = "NonBreakingArms";

  public final static String          IS_OFF_MODULE_INTERSECTION = "isOffModuleIntersection";

  public final static String          ALLOW_USER_CONTROL_LOCATION = "allowUserControlLocation";

  public final static String          ALLOW_USER_CONTROL_LOCATION_EDITABLE = "allowUserControlLocationEditable";

  public final static String          INVALID_WORKSURFACE        = "Invalid_Worksurface";

  public final static String          DISCOUNT_TYPE              = "Discount_Type";

  public final static String          GENERIC_HOLE_TYPE          = "Generic_Hole_Type";

  public final static String          COM_INDICATOR              = "Custom_Indicator";

  public final static String          COM_SOURCE                 = "COM_Source";

  public final static String          COM_TEXT_PATH              = "COM_Texture_Path";

  public final static String          COM_TEXT_FILE              = "COM_Texture_File";

  /**
   * Of the Para_ keys, only X has minimum, maximum and indicator keys. Y and Z have just the
   * dimension key, and the multiples exist for X and Y only.
   */
  public final static String          PARA_YDIMENSION            = "Para_YDimension";

  public final static String          PARA_ZDIMENSION            = "Para_ZDimension";

  public final static String          PARA_XDIMENSION            = "Para_XDimension";

  public final static String          PARA_XDIMENSION_MIN        = "Para_XDimension_Min";

  public final static String          PARA_XDIMENSION_MAX        = "Para_XDimension_Max";

  public final static String          PARA_XDIMENSION_INDICATOR  = "Para_XDimension_Indicator";

  public final static String          PARA_XMULTIPLE             = "Para_XMultiple";

  public final static String          PARA_YMULTIPLE             = "Para_YMultiple";

  public final static String          IS_PARAMETRIC              = "is_Parametric";

  public final static String          MFC_UNIT_CODE              = "MFC_Unit_Code";

  public final static String          JC_SHELF_TYPE              = "JC_Shelf_Type";

  public final static String          JC_UNIT_TYPE               = "JC_Unit_Type";

  public final static String          SURFACE_TYPE               = "Surface_Type";

  /**
   * SHELF_WIDTH holds "JC_Shelf_Width", so its key carries a prefix the field name lacks.
   * "Storage_Width" has no such prefix.
   */
  public final static String          SHELF_WIDTH                = "JC_Shelf_Width";

  public final static String          STORAGE_WIDTH              = "Storage_Width";

  public final static String          JC_MOUNTING_TYPE           = "JC_Mounting_Type";

  public final static String          GENERIC_NUMBER_OF_CONNECTORS = "Generic_Number_Of_Connectors";

  public final static String          GENERIC_IS_CONNECTOR       = "Generic_Is_Connector";

  public final static String          GENERIC_IS_ANGLED_PATCH_PANEL = "Generic_Is_Angled_Patch_Panel";


  /**
   * The port group keys all start with "Group_". Start points run X and X1–X6, Y1–Y6 and Z1–Z3,
   * and gaps run Gap and Gap1–Gap5. No Z4, Gap6 or unnumbered Y or Z start point key is declared.
   */
  public final static String          GROUP_PORT_QTY             = "Group_Port_Qty";

  public final static String          PORT_GROUP_X_DIMENSION     = "Group_XDimension";

  public final static String          PORT_GROUP_Y_DIMENSION     = "Group_YDimension";

  public final static String          PORT_GROUP_Z_DIMENSION     = "Group_ZDimension";

  public final static String          PORT_GROUP_START_POINT_X   = "Group_Start_Point_X";

  public final static String          PORT_GROUP_START_POINT_X1  = "Group_Start_Point_X1";

  public final static String          PORT_GROUP_START_POINT_X2  = "Group_Start_Point_X2";

  public final static String          PORT_GROUP_START_POINT_X3  = "Group_Start_Point_X3";

  public final static String          PORT_GROUP_START_POINT_X4  = "Group_Start_Point_X4";

  public final static String          PORT_GROUP_START_POINT_X5  = "Group_Start_Point_X5";

  public final static String          PORT_GROUP_START_POINT_X6  = "Group_Start_Point_X6";

  public final static String          PORT_GROUP_START_POINT_Y1  = "Group_Start_Point_Y1";

  public final static String          PORT_GROUP_START_POINT_Y2  = "Group_Start_Point_Y2";

  public final static String          PORT_GROUP_START_POINT_Y3  = "Group_Start_Point_Y3";

  public final static String          PORT_GROUP_START_POINT_Y4  = "Group_Start_Point_Y4";

  public final static String          PORT_GROUP_START_POINT_Y5  = "Group_Start_Point_Y5";

  public final static String          PORT_GROUP_START_POINT_Y6  = "Group_Start_Point_Y6";

  public final static String          PORT_GROUP_START_POINT_Z1  = "Group_Start_Point_Z1";

  public final static String          PORT_GROUP_START_POINT_Z2  = "Group_Start_Point_Z2";

  public final static String          PORT_GROUP_START_POINT_Z3  = "Group_Start_Point_Z3";

  /**
   * "Group_Gap" is a prefix of the five numbered gap keys, and "Group_Start_Point_X" is a prefix
   * of X1–X6. So startsWith tests on the unnumbered forms also match the numbered ones.
   */
  public final static String          PORT_GROUP_GAP             = "Group_Gap";

  public final static String          PORT_GROUP_GAP1            = "Group_Gap1";

  public final static String          PORT_GROUP_GAP2            = "Group_Gap2";

  public final static String          PORT_GROUP_GAP3            = "Group_Gap3";

  public final static String          PORT_GROUP_GAP4            = "Group_Gap4";

  public final static String          PORT_GROUP_GAP5            = "Group_Gap5";

  public final static String          PREVIOUSLY_EXISTING        = "Previously_Existing";

  public final static String          IS_VERTICAL_RACEWAY        = "Is_Vertical_Raceway";

  /**
   * The key text is "PanelType_Indicator", which mixes CamelCase and an underscore differently
   * from "Panel_Height_Indicator" and "Panel_Width_Indicator".
   */
  public final static String          PANEL_TYPE_INDICATOR       = "PanelType_Indicator";

  public final static String          CEILING_INFEED_PANEL_HEIGHT = "Ceiling_Infeed_Panel_Height";

  public final static String          QUOTE_NAME_MAP             = "Quote_Name_Map";

  public final static String          DRAW_SKU                   = "Draw_SKU";

  public final static String          ASSET_FLIP                 = "Asset_Flip";

  public final static String          CORE_CORNER_OFFSET         = "Core_Corner_Offset";

  public final static String          EXT_CORNER_OFFSET          = "Ext_Corner_Offset";

  // For tilePanel
  public final static String          TILE_INDICATOR             = "Tile_Indicator";

  /**
   * "TILE_FINISH" is contained within "GLASS_TILE_FINISH_POSITION_1" and "..._POSITION_2". A
   * contains() test on the first matches all three, while equals keeps them apart.
   */
  public final static String          TILE_FINISH                = "TILE_FINISH";

  public final static String          GLASS_TILE_FINISH          = "GLASS_TILE_FINISH_POSITION_1";

  public final static String          GLASS_TILE_FINISH_POS2     = "GLASS_TILE_FINISH_POSITION_2";

  /**
   * The TILE_INDICATOR_ values from here on are words with spaces rather than underscore keys. The
   * "No Tile, With Frame" value also contains a comma, so splitting a list of these on commas
   * would break that value in two.
   */
  public final static String          TILE_INDICATOR_HARDBOARD   = "Hardboard Tile";

  public final static String          TILE_INDICATOR_ACOUSTIC    = "Acoustic Tile";

  public final static String          TILE_INDICATOR_TACKBOARD   = "Tackboard Tile";

  public final static String          TILE_INDICATOR_GLASS       = "Glass Tile";

  public final static String          TILE_INDICATOR_SLIDINGDOOR = "Sliding Door";

  public final static String          TILE_INDICATOR_NO_TILE_WITH_FRAME = "No Tile, With Frame";

  /**
   * The key text is "ShowChainingInEditor", which does not follow the field name.
   */
  public final static String          AE_SHOW_CHAINING           = "ShowChainingInEditor";

  public final static String          HARDWARE_PACK_ID           = "HardwarePack_Id";

  public final static String          PARASITE_UID               = "ParasiteUID";

  /**
   * Elevation transform of an SVG attribute property.
   */
  public static final String          ELEVATION_TRANSFORM        = "Elevation_Transform";


  /**
   * Indicates whether to use SVG based elevation or not.
   */
  public final static String          USE_SVG_ELEVATION          = "Use_SVG_Elevation";

  public final static String          ENABLE_GSA_PRICING         = "EnableGSAPricing";

  /**
   * The two droppable intersection keys put "Droppable" at different positions
   * ("Droppable_Intersection_Flip" against "Droppable_Deletable_Intersection"). A shared prefix
   * test on "Droppable_Intersection" matches only the first.
   */
  public final static String          DESIRED_INTERSECTION_INTENT_TYPE = "Desired_Intersection_Intent_Type";

  public final static String          FLIPPED_DROPPABLE_INTERSECTION = "Droppable_Intersection_Flip";

  public final static String          DELETABLE_DROPPABLE_INTERSECTION = "Droppable_Deletable_Intersection";

  public final static String          FORCE_CHILD_ATTRIBUTES     = "Force_Child_Attributes";

  public final static String          JC_FINISHFAMILY            = "JC_FinishFamily";

  public final static String          PRODUCT_LINE_INDICATOR     = "ProductLineIndicator";

  /**
   * The key's values are the strings "Yes" and "No" given by the next two fields. Compare with
   * equals against those fields. Boolean.parseBoolean("Yes") returns false, so parsing as a
   * boolean would read both values as false.
   */
  public final static String          IS_FAT_INTERSECTION        = "Is_Fat_Intersection";
  public final static String          IS_FAT_INTERSECTION_YES_VALUE = "Yes";
  public final static String          IS_FAT_INTERSECTION_NO_VALUE = "No";

  public final static String          INTERSECTION_ROTATION_OFFSET = "Intersection_Rotation_Offset";

  public final static String          GLASS_FILLER_REQUIRED      = "GlassFillerRequired";
  public final static String          VALID_FOR_DEADLOCK         = "isValidForDeadlock";
  public final static String          INTERSECTION_INTENT_CHECK_TOLERANCE = "Intersection_Intent_Check_Tolerance";

  /**
   * "shouldAssemble" and "isAssembled" are separate flags. Setting one does not set the other.
   */
  public final static String          SHOULD_ASSEMBLE            = "shouldAssemble";
  public final static String          IS_ASSEMBLED               = "isAssembled";

  public final static String          BASIC_FLOOR_PATH           = "Basic_Floor_Texture_Path";

  public final static String          BASIC_FLOOR_FILE           = "Basic_Floor_Texture_File";

  public final static String          BASIC_FLOOR_TILE_SIZE      = "Basic_Floor_Tile_Size";

  /**
   * The key text is "Rack_Finish_Key", not a word matching the field name.
   */
  public final static String          RACK_INTERNAL_TEXTURE_KEY  = "Rack_Finish_Key";

  public final static String          IS_CUSTOM_UNIT             = "isCustomUnit";

  public final static String          IS_UFO                     = "is_UFO";

  public final static String          IS_QUOTABLE                = "IsQuotable";

  /**
   * Many basic floor settings come as a pair: a key and the same key with "Att" appended
   * ("BasicFloorDepth" and "BasicFloorDepthAtt"). Since the plain key is a prefix of its pair,
   * startsWith cannot separate them, but equals does.
   */
  public final static String          BASIC_FLOOR_DEPTH          = "BasicFloorDepth";

  public final static String          BASIC_FLOOR_DEPTH_ATT      = "BasicFloorDepthAtt";

  public final static String          BASIC_FLOOR_GRID_SIZE      = "BasicFloorGridSize";

  public final static String          BASIC_FLOOR_GRID_SIZE_ATT  = "BasicFloorGridSizeAtt";

  public final static String          BASIC_FLOOR_GRID_ROTATION  = "BasicFloorGridRotation";

  public final static String          BASIC_FLOOR_GRID_ROTATION_ATT = "BasicFloorGridRotationAtt";

  /**
   * The world origin is split into separate X and Y keys. There is no Z key.
   */
  public final static String          BASIC_FLOOR_ORIGIN_WORLD_X = "BasicFloorOriginWorldX";

  public final static String          BASIC_FLOOR_ORIGIN_WORLD_Y = "BasicFloorOriginWorldY";

  public final static String          BASIC_FLOOR_LAYER_TEXTURE_PATH = "BasicFloorLayerTexturePath";

  public final static String          BASIC_FLOOR_LAYER_TEXTURE_FILE = "BasicFloorLayerTextureFile";

  /**
   * The custom texture file key is "BasicFloorCustomTextureFile", without the "Layer" word used by
   * the other layer texture keys above and below it.
   */
  public final static String          BASIC_FLOOR_LAYER_CUSTOM_TEXTURE_FILE = "BasicFloorCustomTextureFile";

  public final static String          BASIC_FLOOR_LAYER_VISIBILITY = "BasicFloorLayerVisibility";

  public final static String          BASIC_FLOOR_LAYER_VISIBILITY_ATT = "BasicFloorLayerVisibilityAtt";

  public final static String          BASIC_FLOOR_CEILING_VISIBILITY = "BasicFloorCeilingVisibility";

  /**
   * The basic floor ceiling and drop ceiling keys are separate from "CeilingHeight",
   * "CeilingVisibility" and "Is_Drop_Ceiling" below. They use the "BasicFloor" prefix.
   */
  public final static String          BASIC_FLOOR_CEILING_HEIGHT = "BasicFloorCeilingHeight";

  public final static String          BASIC_FLOOR_DROP_CEILING   = "BasicFloorDropCeiling";

  public final static String          BASIC_FLOOR_RAISED_FLOOR   = "BasicFloorRaisedFloor";

  public final static String          BASIC_FLOOR_RAISED_FLOOR_ATT = "BasicFloorRaisedFloorAtt";

  public final static String          BASIC_FLOOR_LAYER_TILE_SIZE = "BasicFloorLayerTileSize";

  public final static String          BASIC_FLOOR_LABEL_MANAGER_ENABLED = "BasicFloorLabelManagerEnabled";

  /**
   * These three values are plain phrases with spaces ("Floor Origin", "Show Floor Origin", "Hide
   * Floor Origin"). The last two contain the first, so a contains() test on "Floor Origin" matches
   * all three.
   */
  public final static String          FLOOR_ORIGIN               = "Floor Origin";

  public final static String          SHOW_FLOOR_ORIGIN          = "Show Floor Origin";

  public final static String          HIDE_FLOOR_ORIGIN          = "Hide Floor Origin";

  public final static String          CEILING_HEIGHT             = "CeilingHeight";

  public final static String          PLENUM_HEIGHT              = "PlenumHeight";

  public final static String          CEILING_VISIBILITY         = "CeilingVisibility";

  public final static String          DROP_CEILING               = "Is_Drop_Ceiling";

  /**
   * "Add_Basic_Ceiling", held by the non-visible field, is a prefix of
   * "Add_Basic_Ceiling_Visible". A startsWith test on the non-visible key would also match the
   * visible one; use equals to tell them apart.
   */
  public final static String          ADD_CEILING_VISIBLE        = "Add_Basic_Ceiling_Visible";

  public final static String          ADD_CEILING_NON_VISIBLE    = "Add_Basic_Ceiling";

  /**
   * The grid and raised floor display keys pair each key with an "_Att" form, following the same
   * prefix relation as the basic floor pairs above.
   */
  public final static String          DISPLAY_2D_GRID            = "Display_2D_Grid";

  public final static String          DISPLAY_2D_GRID_ATT        = "Display_2D_Grid_Att";

  public final static String          DISPLAY_RAISED_FLOOR       = "Display_Raised_Floor";

  public final static String          DISPLAY_RAISED_FLOOR_ATT   = "Display_Raised_Floor_Att";

  public final static String          ADD_GAUGE                  = "Add_Gauge";

  /**
   * The electrical keys with the "ELC_" prefix are spread through the class: here, "ELC_Hosts",
   * "ELC_IsHorizontalOrientation" and "ELC_ExtrusionAllowsCutouts". A search on the prefix finds
   * all four.
   */
  public final static String          ELC_COLOR_TYPE             = "ELC_Color_Type";

  public final static String          HEIGHT_OFFSET              = "Height_Offset";

  public final static String          ARCH_WINDOW_COLOR          = "Arch_Window_Color";

  /**
   * This key's text matches its own field name in upper snake case, unlike most keys here.
   */
  public final static String          PREP_FOR_LOCK_SELECTION    = "PREP_FOR_LOCK_SELECTION";

  public final static String          IS_PRINT                   = "isPrint";

  /**
   * "materialLeadInfo" and "materialLeadTime" are lower camel. "DWL_AllowLeadTime" later is a
   * separate key.
   */
  public final static String          MATERIAL_LEAD_INFO         = "materialLeadInfo";

  public final static String          MATERIAL_LEAD_TIME         = "materialLeadTime";

  public final static String          EXT_IN_FRAMELESS_DOOR_DRAWINGNUM = "extInFramlessDoorDrawingNum";

  public final static String          EXT_IN_FRAMELESS_DOUBLEDOOR_DRAWINGNUM = "extInFramlessDblDoorDrawingNum";

  public final static String          ELC_HOSTS                  = "ELC_Hosts";

  public final static String          IS_ROLLER_LATCH            = "Is_Roller_Latch";

  public final static String          DOORHARDWARE_DIM_OFFSET    = "DoorHardwareDimOffset";

  public final static String          IS_OFFSET_PULL             = "isOffsetPull";

  public final static String          NON_STANDARD_CORNER_CONNECTOR_DRAWING_NO = "nonStandardCornerConnectorDrawing";

  public final static String          IS_LONG_GERBIL             = "isLongGerbil";

  /**
   * "Is_Expandable" is distinct from the expandable post keys further down, which hold
   * "postIncrement" and "EP_Description".
   */
  public final static String          IS_EXPANDABLE              = "Is_Expandable";

  public final static String          ADJUST_LENGTH              = "Adjust_Length";

  public final static String          HIDE_PLAN_DETAIL           = "HidePlanDetail";

  public final static String          HIDE_ELEVATION             = "HideElevation";

  public final static String          SHOULD_ROUND_SIZE          = "isRoundable";

  public final static String          IS_BREAKABLE_INTERSECTION  = "Is_Breakable_Intersection";

  public final static String          REQUIRES_ASTRAGAL          = "requiresAstragal";

  public final static String          FULL_HEIGHT_DRAWING        = "Full_Height_Drawing";

  public final static String          CALCULATE_ZIPPERS_WITH_SEGMENTS = "calculateZippersWithSegments";

  /**
   * The gas outlet spacing and the group X, Y and Z dimensions are four keys sharing the
   * "Med_GasOutlet_" prefix.
   */
  public final static String          MEDICAL_GASOUTLET_SPACING  = "Med_GasOutlet_Spacing";

  public final static String          MEDICAL_GASOUTLET_GROUP_XDIMENSION = "Med_GasOutlet_Group_XDimension";

  public final static String          MEDICAL_GASOUTLET_GROUP_YDIMENSION = "Med_GasOutlet_Group_YDimension";

  public final static String          MEDICAL_GASOUTLET_GROUP_ZDIMENSION = "Med_GasOutlet_Group_ZDimension";

  public static final String          CUSTOM_IMAGE_ASE_FILE      = "Custom_Image_ASE_File";

  public static final String          MEDICAL_PIPELINE_DIRECTION = "Medical_Pipeline_Direction";

  public static final String          IS_FLOOR_FEED              = "isFloorFeed";

  public static final String          IS_CEILING_FEED            = "isCeilingFeed";

  public static final String          FLOOR_FED_BASE_TRACK      = "Floor_Fed_Base_Track";

  /**
   * These dimension keys hold text matching their field names in upper case. "DIM_A_Adjustment"
   * further down mixes case and is not an offset key.
   */
  public static final String          DIM_B_OFFSET               = "DIM_B_OFFSET";

  public static final String          DIM_C_OFFSET               = "DIM_C_OFFSET";

  public static final String          SHIPPABLES_ADD_DIMENSION   = "Shippables_Add_Dimension";

  public static final String          COLLECT_CHILD_VALUES       = "Collect_Child_Values";

  public static final String          IS_DRAWING_CONTRIBUTOR     = "Is_Drawing_Contributor";

  /**
   * Item is wired horizontally through a path.
   */
  public static final String          IS_WIRED_HORIZONTALLY      = "Is_Wired_Horizontially";

  /**
   * The horizontal wiring keys differ in prefix and case ("Is_Wireable_Horizontally",
   * "HorizontalWireDescription", "horizontalElectricalUpcharge"), so no single prefix test finds
   * all of them.
   */
  public static final String          IS_WIREABLE_HORIZONTALLY   = "Is_Wireable_Horizontally";

  public static final String          HORIZONTAL_WIRE_DESC       = "HorizontalWireDescription";

  public static final String          HORIZONTAL_ELECTRICAL_UPCHARGE = "horizontalElectricalUpcharge";

  public static final String          HORIZONTAL_WIRE_QUOTE_DESC = "HorizontalWireQuoteDescription";

  public static final String          HORIZONTAL_DRILL_PATTERN_NAME = "HorizontalDrillPatternName";

  public static final String          HORIZONTAL_WIRE_DRAWING_NUMBER = "HorizontalWireDrawingNumber";

  public static final String          STOPS_HORIZONTAL_DRILLING  = "Stops_Horizontal_Drilling";

  public static final String          IS_DRILLING_PASSTHRU       = "Is_Drilling_Passthru";

  /**
   * The key text is "Drilling_Positions", with no prefix taken from the field name.
   */
  public static final String          ANGUS_DRILL_POSITIONS      = "Drilling_Positions";

  public static final String          DIM_A_ADJUSTMENT           = "DIM_A_Adjustment";

  public static final String          PATTERN_REPEAT_LENGTH      = "PatternRepeatLength";

  /**
   * S_V_G__FILE and S_V_G__PATH hold the same interned text as SVG_PLAN_FILE and SVG_PLAN_PATH, so
   * both pairs of names address the same two keys.
   */
  public static final String          S_V_G__FILE                = "SVG_File";

  public static final String          S_V_G__PATH                = "SVG_Path";

  public static final String          CAD_Elev_Script_File       = "CAD_Elev_Script_File";

  public static final String          CAD_Elev_Script_Path       = "CAD_Elev_Script_Path";

  /**
   * The key text is "invalidCodeForTouchUp". The related touch-up key below is
   * "oldFinishForTouchUpKit"; both are lower camel.
   */
  public static final String          INVALID_ST_FOR_TOUCHUP     = "invalidCodeForTouchUp";

  /**
   * The projection surface size and floor height keys use the "Projection_Surface_" prefix. The
   * path, file and frame count keys below use "tex_sequence_" instead, and the frame skip key
   * returns to the first prefix.
   */
  public static final String          PROJECTION_SURFACE_WIDTH   = "Projection_Surface_Width";

  public static final String          PROJECTION_SURFACE_HEIGHT  = "Projection_Surface_Height";

  public static final String          PROJECTION_SURFACE_FLOOR_HEIGHT = "Projection_Surface_Floor_Height";

  public static final String          ELC_IS_HORIZONTALLY_ORIENTED = "ELC_IsHorizontalOrientation";

  public static final String          PROJECTION_SURFACE_PATH    = "tex_sequence_path";

  public static final String          PROJECTION_SURFACE_FILE    = "tex_sequence_file";

  public static final String          PROJECTION_SURFACE_FRAME_COUNT = "tex_sequence_frame_count";

  public static final String          PROJECTION_SURFACE_FRAME_SKIP = "Projection_Surface_Frame_Skip";

  public static final String          SPLIT_SIDES                = "Split_Sides";

  public static final String          OLD_FINISH_FOR_TOUCHUP_KIT = "oldFinishForTouchUpKit";

  public static final String          ARMORED_CABLE_EXTENSION    = "Armored_Cable_Extension";

  public static final String          EMT_EXTENSION              = "EMT_Extension";

  public static final String          ELECTRICAL_INSTRUCTIONS    = "Electrical_Instructions";

  public static final String          STACK_DRILL_HOLE_DISTANCE  = "stackDrillHoleDistance";

  public static final String          STACK_DRILL_HOLE_EXT_DISTANCE = "stackDrillHoleExtDistance";

  public static final String          IS_SPANDREL_INTERSECTION   = "Is_Spandrel_Intersection";

  /**
   * The validation keys ("Validation_Level", "LW_Type_Validator", "Invalid_Options",
   * "Validate_Possible_Options", "Invalid_Warning_Description") are independent attributes. None
   * is derived from another.
   */
  public static final String          VALIDATION_LEVEL           = "Validation_Level";

  public static final String          LW_TYPE_VALIDATOR          = "LW_Type_Validator";

  public static final String          INVALID_OPTIONS            = "Invalid_Options";

  public static final String          VALIDATE_POSSIBLE_OPTIONS  = "Validate_Possible_Options";

  public static final String          INVALID_WARNING_DESCRIPTION = "Invalid_Warning_Description";

  public static final String          IS_CUSTOM_SPLINE           = "is_custom_spline";

  /**
   * The key text is "postIncrement", and the description below is "EP_Description". Neither
   * carries the "Expandable" word used in the field names.
   */
  public static final String          EXPANDABLE_POST_INCREMENT  = "postIncrement";

  public static final String          EXPANDABLE_POST_DESCRIPTION = "EP_Description";

  /**
   * indicates that the drop will associate with the bottom most connector.
   */
  public static final String          VERTICAL_INTERSECTION_BOTTOM_CONNECTION_PREFERENCE = "Bottom";

  /**
   * indicates that the drop will associate with the top most connector.
   */
  public static final String          VERTICAL_INTERSECTION_TOP_CONNECTION_PREFERENCE = "Top";

  /**
   * indicates that the drop will associate with the both connectors.
   */
  public static final String          VERTICAL_INTERSECTION_BOTH_CONNECTION_PREFERENCE = "Both";

  /**
   * indicates that the drop will not associate with any connector.
   */
  public static final String          VERTICAL_INTERSECTION_NONE_CONNECTION_PREFERENCE = "None";

  /**
   * Vertical intersection connector preference, a string holding one of the connection preference values above.
   */
  public static final String          VERTICAL_INTERSECTION_CONNECTOR_PREFERENCE = "Vertical_Intersection_Connector_Preference";

  /**
   * indicates that none of the vertical connectors of the intersection are visible.
   */
  public static final String          VERTICAL_INTERSECTION_CONNECTOR_NONE = "Vertical_Intersection_Connector_None";

  /**
   * The values are the strings "true" and "false", not booleans. Boolean.parseBoolean ignores case
   * and reads them correctly. A case-sensitive equals against these fields rejects forms such as
   * "True".
   */
  public static final String          VERTICAL_INTERSECTION_CONNECTOR_NONE_YES_VALUE = "true";

  public static final String          VERTICAL_INTERSECTION_CONNECTOR_NONE_NO_VALUE = "false";


  /**
   * indicates if the intersection is the top one of the vertical intersections.
   */
  public static final String          IS_TOP_VERTICAL_INTERSECTION_CONNECTOR = "Is_Top_Vertical_Intersection_Connector";


  /**
   * indicates if the intersection is the bottom one of the vertical intersections.
   */
  public static final String          IS_BOTTOM_VERTICAL_INTERSECTION_CONNECTOR = "Is_Bottom_Vertical_Intersection_Connector";

  /**
   * This key contains spaces and a "#" character ("Manufacturer Part #"). It is the only key here
   * with "#", so code that escapes or strips that character would alter it.
   */
  public static final String          MANUFACTURER_PART_NO       = "Manufacturer Part #";

  /**
   * Indicates that the extrusion allows cutouts for electrical components.
   */
  public static final String          ELC_EXTRUSION_ALLOWS_CUTOUTS = "ELC_ExtrusionAllowsCutouts";

  public static final String          SHOULD_DRAW_TAGS              = "shouldDrawTags";

  public static final String          IS_BLADE_GUIDE             = "isBladeGuide";

  public static final String          IS_REQUIRED_IN_DOOR        = "isRequiredInDoor";

  public static final String          SOLID_TILE_THICKNESS       = "solidTileThickness";

  public static final String          FILE_DEPTH_INDICATOR       = "File_Depth_Indicator";

  /**
   * The field name is generic, but the key text is "Is_Visible_FlushBolt". Reading it as a general
   * visibility flag would match only attributes stored under that specific text.
   */
  public static final String          IS_VISIBLE                 = "Is_Visible_FlushBolt";

  /**
   * "Description" is the same interned String as END_OF_CUSTOM_FINISH_DESCRIPTION, so the two
   * fields are interchangeable wherever only the text matters.
   */
  public static final String          DESCRIPTION                = "Description";

  public static final String          DEFAULT_DRAW_HEIGHT        = "Default_Draw_Height";

  public static final String          REMOVABLE_LOCK_COUNT       = "Removable_Lock_Count";

  public static final String          IS_CENTER_PANE             = "isCenterPane";

  public static final String          IS_SLAVE_FRAME             = "isSlaveFrame";

  public static final String          IS_MASTER_FRAME            = "isMasterFrame";

  /**
   * The merged, segmented and reconfigurable frame description keys share the "FrameDescription"
   * ending and are three separate attributes.
   */
  public static final String          MERGED_FRAME_DESCRIPTION   = "mergedFrameDescription";

  public static final String          SEGMENTED_FRAME_DESCRIPTION = "segmentedFrameDescription";

  public static final String          RECONFIGURABLE_FRAME_DESCRIPTION = "reconfigurableFrameDescription";

  /**
   * The threshold key and the under- and over-threshold count keys are three separate values. The
   * comparison between them is not expressed in this class.
   */
  public static final String          HORIZONTAL_SPLINE_COUNT_THRESHOLD = "horizontalSplineCountThreshold";

  public static final String          SPLINE_COUNT_UNDER_THRESHOLD = "splineCountUnderThreshold";

  public static final String          SPLINE_COUNT_OVER_THRESHOLD = "splineCountOverThreshold";

  public static final String          ADD_TO_FRAMESTYLE_LIBRARY_ON_LOAD = "addToFrameStyleLibOnLoad";

  /**
   * FLOOR_LOCATION_TAG holds "LocationTag", which is a different key from
   * "Location_Tag_Non_Visible" because of the underscores.
   */
  public static final String          FLOOR_LOCATION_TAG         = "LocationTag";

  public static final String          IS_LOCATION_AWARE          = "Is_Location_Aware";

  public static final String          LOCATION_DELEGATE          = "Location_Delegate";

  public static final String          LOCATION_TAG_NON_VISIBLE   = "Location_Tag_Non_Visible";

  public static final String          IS_LOCATION_BASED_NONVISIBLE = "IsLocationBasedNonVisibleItem";

  public static final String          CATALOG_SORT_KEY_NAME      = "Catalog_Sort_Key";

  public static final String          BASIC_CATALOG_PART_DELEGATE = "BasicCatalogPartDelegate";

  public static final String          IS_TRADITIONAL_ELEVATION   = "Is_Traditional_Elevation";

  public static final String          IS_FRAMELESS               = "Is_Frameless";

  /**
   * The key "NotFinishMappedTexture" has a companion value in the next field, the lower-case word
   * "default", which is a value rather than a key.
   */
  public static final String          GLOBAL_NOT_FINISH_MAPPED_TEXTURE = "NotFinishMappedTexture";

  public static final String          GLOBAL_NOT_FINISH_MAPPED_TEXTURE_DEFAULT = "default";

  public static final String          USE_COLOR_CHOOSER          = "UseColorChooser";

  public static final String          DEFAULT_FINISH_COLOR       = "Default_Finish_Color";

  public static final String          IS_FRAMELESS_TILE          = "Is_Frameless_Tile";

  /**
   * The low wall keys are "isTCValidOnLowWall" and "checkInterArmsForLowWall", plus
   * "intersectionInvalidOnLowWall" near the top of the class. All three are lower camel.
   */
  public static final String          IS_TOPCAP_VALID_ON_LOWWALL = "isTCValidOnLowWall";

  public static final String          CHECK_ARMS_FOR_LOWWALL     = "checkInterArmsForLowWall";

  public static final String          IS_TOPCAP_EXTRUSION_VALID  = "isTopCapExtrusionValid";

  public static final String          ICERENDER_HIDE_FROM_RENDERING = "IceRenderHideFromRendering";

  public static final String          SHOULD_ALWAYS_GET_CATCH_DRAWINGS = "shouldAlwaysGetCatchDrawings";

  public static final String          CABLE_INTENT_LAYER_NAME    = "CableIntentLayerName";

  /**
   * Width, depth and height each have a "Scalable_" value key and a "Can_Scale_" flag key, making
   * six in all. "Scale_From_Parent" is a seventh key, held by the field SCALABLE_FROM_PARENT.
   */
  public static final String          SCALABLE_WIDTH             = "Scalable_Width";

  public static final String          SCALABLE_DEPTH             = "Scalable_Depth";

  public static final String          SCALABLE_HEIGHT            = "Scalable_Height";

  public static final String          SCALABLE_FROM_PARENT       = "Scale_From_Parent";

  public static final String          CAN_SCALE_WIDTH            = "Can_Scale_Width";

  public static final String          CAN_SCALE_DEPTH            = "Can_Scale_Depth";

  public static final String          CAN_SCALE_HEIGHT           = "Can_Scale_Height";

  public static final String          OVERRIDE_CATALOG_QUOTE_SORTING = "OverrideCatalogQuoteSorting";

  public static final String          REQUIRES_FILLER            = "RequiresFiller";

  public static final String          NT                         = "NT";

  public static final String          GROUND_PIN_ORIENTATION     = "Ground_Pin_Orientation";

  /**
   * This key is entirely upper case ("FILL_COLOUR"). It does not equal "Fill2DColor" or any other
   * colour key in the class.
   */
  public static final String          FILL_COLOUR                = "FILL_COLOUR";

  public static final String          CUSTOM_FINISH_TEXTURE      = "Custom_Finish_Texture";

  public static final String          FINISH_TEXTURE_SELECTOR_PROXY = "Finish_Texture_Selector_Proxy";

  public static final String          SHOULD_DRAW_CATALOG_SVG    = "Should_Draw_Catalog_SVG";

  /**
   * "WireLine" is contained in "CableWireLine", so endsWith or contains tests on the shorter key
   * match both; use equals to tell them apart.
   */
  public static final String          WIRE_LINE                  = "WireLine";

  public static final String          CABLE_WIRE_LINE            = "CableWireLine";

  public static final String          ELECTRICAL_LOAD            = "Electrical_Load";

  public static final String          CIRCUIT_DRAWING_LOCATION   = "CircuitDrawingLocation";

  public static final String          HORIZONTAL_ELECTRICAL_PATH_VALID = "HorizontalElectricalPathValid";

  public static final String          CONNECTION_NUMBER          = "ConnectionNumber";

  public static final String          GROUNDCONNECTION_LOCATIONS = "GroundConnectionLocations";

  /**
   * "IsNoTile" is a flag key. It differs from the tile indicator value "No Tile, With Frame"
   * declared earlier.
   */
  public static final String          IS_NO_TILE                 = "IsNoTile";

  public static final String          PRODUCT_TYPE               = "Product_Type";

  public static final String          NOTCH_WIDTH                = "ICD_Notch_Width";

  public static final String          NOTCH_DEPTH                = "ICD_Notch_Depth";

  public static final String          VERTICAL_JUMPER_ALLOWED    = "Vertical_Jumper_Allowed";

  /**
   * These two values contain spaces, like "Custom Post" above.
   */
  public static final String          UNIVERSAL_POST             = "Universal Post";

  public static final String          POST_ASSEMBLY              = "Post Assembly";

  public static final String          BELTWAY_INDICATOR          = "Beltway_Indicator";

  public static final String          CONCEAL_POST_CONFIG        = "Conceal_Post_Config";

  /**
   * The two multiple-report keys end in "_Attr", as do the tile set keys and two others near the
   * end of the class.
   */
  public static final String          ALLOWED_IN_MULTIPLE_REPORT_ATTR = "Allowed_In_Multiple_Report_Attr";

  public static final String          MULTIPLE_REPORT_INFO_ATTR  = "Multiple_Report_Info_Attr";

  public static final String          SEGMENT_FLIP               = "Segment_Flip";

  public static final String          SHOW_MANUFACTURING_DESCRIPTION_IN_QUOTES = "ShowManufDescInQuotes";

  /**
   * The keys from here to the end of this group mostly start with "DWL_". DWL_END_PANEL_TYPE_LEFT
   * holds "End_Panel_Type_Left" without that prefix. Several later fields whose names lack DWL
   * (EXTRA_FLOOR_TILE_COUNT, SEGMENT_CONTROL, LIST_PRICE_ADJUSTMENT, LIST_PRICE_MULTIPLIER,
   * WALLSET_LENGTH, DISCOUNT_APPROVER) do hold "DWL_" text.
   */
  public static final String          DWL_SEGMENT_START_ANGLE_OFFSET_DEGREE = "DWL_Segment_StartAngleOffsetDegree";

  public static final String          DWL_SEGMENT_END_ANGLE_OFFSET_DEGREE = "DWL_Segment_EndAngleOffsetDegree";

  public static final String          DWL_GLASS_TRANSPARENCY     = "DWL_Glass_Transparency";

  public static final String          DWL_IS_COM_FABRIC          = "DWL_Is_COM_Fabric";

  public static final String          DWL_SEGMENT_MANUFACTURING_ADDITION = "DWL_Segment_Manufacturing_Addition";

  public static final String          DWL_MATERIAL_INDICATOR_UPGRADE = "DWL_MaterialIndicatorUpgrade";

  public static final String          DWL_ALLOW_LEAD_TIME        = "DWL_AllowLeadTime";

  public static final String          DWL_SAME_FINISH_BOTH_SIDES = "DWL_Same_Finish_Both_Sides";

  public static final String          DWL_BASE_PROFILE_TYPE      = "DWL_BaseProfileType";

  public static final String          DWL_MIN_OVERAGE            = "DWL_MinOverage";

  public static final String          DWL_MAX_OVERAGE            = "DWL_MaxOverage";

  public static final String          DWL_OVERAGE_MODULATOR      = "DWL_Overage_Modulator";

  public static final String          DWL_SIDEA_MATERIAL         = "DWL_SideA_Material";

  public static final String          DWL_SIDEB_MATERIAL         = "DWL_SideB_Material";

  public static final String          DWL_FINISHFAMILY_PRIORITY  = "DWL_FinishFamily_Priority";

  /**
   * The key text is "End_Panel_Type_Left" with no "DWL_" prefix. A startsWith("DWL_") test skips
   * this key even though its field name suggests otherwise.
   */
  public static final String          DWL_END_PANEL_TYPE_LEFT    = "End_Panel_Type_Left";

  public static final String          DWL_IS_SETUPCHARGE         = "DWL_Is_SetupCharge";

  public static final String          DWL_OVERAGE_FACTOR         = "DWL_Overage_Factor";

  public static final String          DWL_SIDE_STRING_A          = "DWL_SideString_A";

  public static final String          DWL_SIDE_STRING_B          = "DWL_SideString_B";

  public static final String          DWL_CHECK_LIBRARY_LINKS    = "DWL_Check_Library_Links";

  public static final String          DWL_CONTAINS_FINISH_FAMILY = "DWL_ContainsFinishFamily";

  public static final String          DWL_APPENDED_DESCRIPTION   = "DWL_Appended_Description";

  public static final String          DWL_CUTOUTTYPE             = "DWL_CutoutType";

  public static final String          DWL_ELECTRICAL_STYLE       = "DWL_ElectricalStyle";

  public static final String          DWL_DOOR_PULLTYPE          = "DWL_DoorPullType";

  public static final String          DWL_MANUFACTURE_READY      = "DWL_ManufactureReady";

  public static final String          DWL_DISPLAY_DISCOUNTS      = "DWL_DisplayDiscounts";

  public static final String          DWL_CARPETGRIPPER_INDICATOR = "DWL_CarpetGripper_Indicator";

  public static final String          DWL_EXPIRED_ENTITY_SUGGESTION = "DWL_ExpiredEntitySuggestion";

  public static final String          DWL_STICK_BUILT_SEGMENT_LENGTH = "DWL_Stick_Built_Segment_Length";

  public static final String          DWL_DRAW_ANGUS_IN_CAD_ELEVATION = "DWL_DrawAngusInCadElevation";

  /**
   * The desired, fixed and override segment length keys are three separate values.
   * "DWL_Stick_Built_Segment_Length" and "DWL_Max_Segment_Length" are two more, distinct from the
   * plain "Max_Segment_Length".
   */
  public static final String          DWL_DESIRED_SEGMENT_LENGTH = "DWL_DesiredSegmentLength";

  public static final String          DWL_FIXED_SEGMENT_LENGTH   = "DWL_FixedSegmentLength";

  public static final String          DWL_OVERRIDE_SEGMENT_LENGTH = "DWL_OverrideSegmentLength";

  public static final String          DWL_USE_WALL_SET_LENGTH    = "DWL_UseWallsetLength";

  public static final String          DWL_SEGMENT_TYPE           = "DWL_Segment_Type";

  public static final String          DWL_SEGMENT_HEIGHT         = "DWL_Segment_Height";

  public static final String          DWL_SEGMENT_THICKNESS      = "DWL_Segment_Thickness";

  public static final String          DWL_FRAME_STYLE_NAME       = "DWL_Frame_Style_Name";

  public static final String          DWL_FRAMESOLVER_STYLE_NAME = "DWL_FrameSolver_Style_Name";

  public static final String          DWL_REMAINDER_BIAS         = "DWL_Remainder_Bias";

  public static final String          DWL_ADJUSTMENTVALUETOP     = "DWL_AdjustmentValueTop";

  public static final String          DWL_ADJUSTMENTVALUEBOTTOM  = "DWL_AdjustmentValueBottom";

  public static final String          DWL_TAOS_STYLE             = "DWL_Taos_Style";

  public static final String          DWL_REFERENCE_VALUE_START  = "DWL_Reference_Value_Start";

  public static final String          DWL_REFERENCE_VALUE_END    = "DWL_Reference_Value_End";

  public static final String          DWL_DOOR_HAND              = "DWL_DoorHand";

  public static final String          DWL_CHOOSE_FIXED_SIDE      = "DWL_ChooseFixedSide";

  public static final String          DWL_DOUBLE_PIVOT_DOOR_STYLE = "DWL_DoublePivotDoorStyle";

  public static final String          DWL_DOUBLE_BARN_DOOR_STYLE = "DWL_DoubleBarnDoorStyle";

  public static final String          DWL_MAX_SEGMENT_LENGTH     = "DWL_Max_Segment_Length";

  public static final String          DWL_MAX_SIZE               = "DWL_MaxSize";

  public static final String          DWL_MIN_SIZE               = "DWL_MinSize";

  /**
   * The cutout height, width and distance keys are numeric. "DWL_Cutout_Is_Electrical" and
   * "DWL_CutoutType" are separate descriptive keys.
   */
  public static final String          DWL_CUTOUT_HEIGHT          = "DWL_Cutout_Height";

  public static final String          DWL_CUTOUT_WIDTH           = "DWL_Cutout_Width";

  public static final String          DWL_CUTOUT_DISTANCE_AFF    = "DWL_Cutout_Distance_AFF";

  public static final String          DWL_CUTOUT_IS_ELECTRICAL   = "DWL_Cutout_Is_Electrical";

  public static final String          DWL_HYDRO_TYPE             = "DWL_HydroType";

  public static final String          DWL_CARPET_GRIPPER         = "DWL_CarpetGripper";

  public static final String          DWL_FAT_ANGUS_TYPE         = "DWL_FatAngus_Type";

  /**
   * "DWL_WasteFactor" has a custom costing twin further down, formed by appending
   * "_CustomCostingUsers", the same suffix used by the earlier custom costing keys.
   */
  public static final String          DWL_WASTEFACTOR            = "DWL_WasteFactor";

  public static final String          DWL_INDIRECT_FACTOR_AMOUNT = "DWL_IndirectFactorAmount";

  public static final String          DWL_INDIRECT_FACTOR_MULTIPLIER = "DWL_IndirectFactorMultiplier";

  public static final String          DWL_WALL_SIDE              = "DWL_Wall_Side";

  public static final String          DWL_ELEVATION_WALL_SIDE    = "DWL_Elevation_Wall_Side";

  public static final String          DWL_CUSTOM_DESCRIPTION_ATTRIBUTE = "DWL_CustomDescriptionAttribute";

  public static final String          DWL_GLASS_TYPE             = "DWL_Glass_Type";

  /**
   * The key text contains "COM" ("DWL_COM_Glass_Type") where the field name says CUSTOM.
   */
  public static final String          DWL_CUSTOM_GLASS_TYPE      = "DWL_COM_Glass_Type";

  /**
   * The finish family keys include "DWL_FinishFamily", "DWL_FinishFamily_Priority",
   * "DWL_ContainsFinishFamily" and "JC_FinishFamily". The first is a prefix of the second, so a
   * startsWith test on it matches both.
   */
  public static final String          DWL_FINISHFAMILY           = "DWL_FinishFamily";

  public static final String          DWL_TRIM_A_COLOR           = "DWL_Trim_A_Color";

  public static final String          DWL_TRIM_B_COLOR           = "DWL_Trim_B_Color";

  public static final String          DWL_DEADLOCK_TYPE          = "DWL_Deadlock_Type";

  /**
   * The veneer and fabric direction keys are CamelCase after the prefix, while the thermofoil one
   * uses an underscore ("DWL_Thermofoil_Direction").
   */
  public static final String          DWL_VENEER_DIRECTION       = "DWL_VeneerDirection";

  public static final String          DWL_FABRIC_DIRECTION       = "DWL_FabricDirection";

  public static final String          DWL_THERMOFOIL_DIRECTION   = "DWL_Thermofoil_Direction";

  public static final String          DWL_IS_THERMOFOIL          = "DWL_Is_Thermofoil";

  public static final String          DWL_EXTRUSION_PROFILE_TYPE = "DWL_ExtrusionProfileType";

  public static final String          DWL_CM_FRAME_SURROUNDEXTRUSION_TYPE = "DWL_CM_FrameSurroundExtrusionType";

  public static final String          DWL_WALL_SEISMIC           = "DWL_Wall_Seismic";

  public static final String          DWL_CM_EXTRUSION_TYPE      = "DWL_CM_Extrusion_Type";

  public static final String          DWL_FLOOR_EDGE_TYPE        = "DWL_FloorEdgeType";

  public static final String          DWL_WASTEFACTOR_CUSTOMCOSTINGUSERS = "DWL_WasteFactor_CustomCostingUsers";

  public static final String          DWL_BERMAN_GLASS           = "DWL_BermanGlass_GradeEditions_Type";

  /**
   * The key text carries a "DWL_" prefix that the field name does not. The same holds for the next
   * four fields and DISCOUNT_APPROVER.
   */
  public static final String          EXTRA_FLOOR_TILE_COUNT     = "DWL_ExtraFloorTileCount";

  public static final String          SEGMENT_CONTROL            = "DWL_Segment_Control";

  public static final String          LIST_PRICE_ADJUSTMENT      = "DWL_PriceListAdjustment";

  public static final String          LIST_PRICE_MULTIPLIER      = "DWL_PriceListMultiplier";

  public static final String          WALLSET_LENGTH             = "DWL_WallSetLength";

  public static final String          INITIAL_MSGR_TAG           = "InitialMSGRTag";

  public static final String          DISCOUNT_APPROVER          = "DWL_Discount_Approver";

  public static final String          DWL_MATERIAL_BOLT_WIDTH    = "DWL_MaterialBoltWidth";

  public static final String          CUSTOM_THERMOFOIL_MATERIAL = "CustomThermofoilMaterial_Attribute";

  /**
   * The tile set keys share the "_Attr" suffix. "ApplyTileSetRule_Attr" and
   * "ReportAsATileSet_Attr" are separate flags.
   */
  public static final String          REPORT_AS_A_TILE_SET_ATTR  = "ReportAsATileSet_Attr";

  public static final String          USING_CHARGED_QUANTITY_ATTR = "UsingChargedQuantity_Attr";

  public static final String          APPLY_TILE_SET_RULE_ATTR   = "ApplyTileSetRule_Attr";

  /**
   * This field is typed Object, so it is not a compile-time constant and cannot be a switch case
   * label. It also cannot be passed where a String parameter is required without a cast. Its value
   * is still the interned String "PD", so equals and Map.get with it behave as with any String
   * key.
   */
  public static final Object          PART_DESC                  = "PD";

  public static final String          REQUIRES_DRAWING_NUMBER    = "Requires_Drawing_Number";

  public static final String          SHOULD_OVERRIDE_PART_AVAILABLE = "shouldOverridePartAvailable";

  public static final String          ICECYCLE_REUSABLE          = "ICEcycle_Reusable";

  public static final String          ALLOW_INDICIDUAL_OFFSET_ATTR = "AllowIndividualOffset_Attr";

  public static final String          ENABLE_SCALE_PANEL_ATTR    = "EnableScalePanel_Attr";

  /**
   * The VR destination floor level and label keys both start with "VRDestination". The device zone
   * width and depth keys between them do not.
   */
  public static final String          VR_DESTINATION_FLOOR_LEVEL = "VRDestinationFloorLevel";

  public static final String          DEVICE_ZONE_WIDTH          = "DeviceZoneWidth";

  public static final String          DEVICE_ZONE_DEPTH          = "DeviceZoneDepth";

  public static final String          VR_DESTINATION_LABEL       = "VRDestinationLabel";

  /**
   * The key text "otf_asset_height" is lower snake case and shares nothing with the field name's
   * wording.
   */
  public static final String          CATALOG_PART_HEIGHT_FROM_FLOOR =
      "otf_asset_height";

  /**
   * attribute used to set positional offset of elevation markers based on a given item
   */
  public static final String          ELEVATION_MARKER_HORIZONTAL_OFFSET = "ElevationMarkerOffsetX";

  /**
   * attribute used to set vertical offset of elevation marker based on given item drop height
   */
  public static final String          ELEVATION_MARKER_VERTICAL_OFFSET = "ElevationMarkerOffsetY";

  /**
   * The initial offset keys come as elevation and detail pairs, each with a general offset and a
   * first-dimension offset. That gives four keys, all ending "_On_Creation".
   */
  public static final String          INITIAL_ELEVATION_DIMOFFSET_ON_CREATION = "Initial_Elevation_DimOffset_On_Creation";

  public static final String          INITIAL_ELEVATION_FIRSTDIMOFFSET_ON_CREATION = "Initial_Elevation_FirstDimOffset_On_Creation";

  public static final String          INITIAL_DETAIL_DIMOFFSET_ON_CREATION = "Initial_Detail_DimOffset_On_Creation";

  public static final String          INITIAL_DETAIL_FIRSTDIMOFFSET_ON_CREATION = "Initial_Detail_FirstDimOffset_On_Creation";

  /**
   * The three spacing keys set the gap between elevations, between elevations and details, and
   * between elevation rows. Each is an independent value.
   */
  public static final String          EXTRA_SPACING_BETWEEN_ELEVATIONS = "Extra_Spacing_Between_Elevations";



  public static final String          SPACING_BETWEEN_ELEVATIONS_AND_DETAILS = "Spacing_Between_Elevations_And_Details";



  public static final String          ELEVATION_ROW_SPACING      = "Elevation_Row_Spacing";


  public static final String          SHOW_CEILING_CONDITION_DIMENSIONS = "Show_Ceiling_Condition_Dimensions";

  public static final String          IS_WORLD_CHAPERONE         = "IsWorldChaperone";

  public static final String          GENERIC_COMMAND            = "GenericCommand";

  public static final String          IS_360_CAMERA              = "Is360Camera";

  public static final String          URL_360_VIDEO              = "URL360Video";

  public static final String          VIEW_RADIUS_360_VIDEO      = "ViewRadius360Video";

  /**
   * The selection area keys all start with "UserArea_", although the field names start with
   * SELECTION_AREA.
   */
  public static final String          SELECTION_AREA_NAME_ATTRIBUTE = "UserArea_Name";

  public static final String          SELECTION_AREA_DEFAULT_COLORS = "UserArea_DefaultColors";

  public static final String          SELECTION_AREA_TEXT_FONT_SIZE = "UserArea_TextFontSize";

  public static final String          SELECTION_AREA_SYSTEM_CONTROLLED_TEXT_POSITION = "UserArea_SystemControlledTextPosition";

  /**
   * The keys in this group share one prefix for the library itself and a longer prefix with "Item"
   * for its entries. Only some item keys end in "_Key". Read-only, accept and reject entries are
   * separate keys.
   */
  public static final String          ICE_LIBRARY_ID             = "IceLibrary_Id";

  public static final String          ICE_LIBRARY_TITLE          = "IceLibrary_Title";

  public static final String          ICE_LIBRARY_DESCRIPTION    = "IceLibrary_Description";

  public static final String          ICE_LIBRARY_ITEM_TYPE_ID   = "IceLibrary_ItemTypeId";

  public static final String          ICE_LIBRARY_DEFAULT_ITEM_ID = "IceLibrary_DefaultItemId";

  public static final String          ICE_LIBRARY_ITEM_TEMPLATE_OPTION_ID = "IceLibrary_ItemTemplateOptionId";

  public static final String          ICE_LIBRARY_ITEM_DESCRIPTION_KEY = "IceLibraryItem_Description_Key";

  public static final String          ICE_LIBRARY_ITEM_LONG_DESCRIPTION_KEY = "IceLibraryItem_LongDescription_Key";

  public static final String          ICE_LIBRARY_ITEM_ID_KEY    = "IceLibraryItem_Id_Key";

  public static final String          ICE_LIBRARY_ITEM_ICON_PATH_KEY = "IceLibraryItem_IconPath_Key";

  public static final String          ICE_LIBRARY_ITEM_ICON_FILE_KEY = "IceLibraryItem_IconFile_Key";

  public static final String          ICE_LIBRARY_ITEM_READ_ONLY = "IceLibraryItem_ReadOnly";

  /**
   * Accept and reject come as matched pairs: plain, by entity type and by entity option. The plain
   * key is a prefix of its two longer forms.
   */
  public static final String          ICE_LIBRARY_ACCEPT         = "IceLibrary_Accept";

  public static final String          ICE_LIBRARY_REJECT         = "IceLibrary_Reject";

  public static final String          ICE_LIBRARY_ACCEPT_ENTITY_TYPE = "IceLibrary_Accept_EntityType";

  public static final String          ICE_LIBRARY_REJECT_ENTITY_TYPE = "IceLibrary_Reject_EntityType";

  public static final String          ICE_LIBRARY_ACCEPT_ENTITY_OPTION = "IceLibrary_Accept_EntityOption";

  public static final String          ICE_LIBRARY_REJECT_ENTITY_OPTION = "IceLibrary_Reject_EntityOption";

  public static final String          SHOW_CUSTOM_TEXT_IN_3D     = "ShowCustomTextIn3D";

  public static final String          GENERATED_CUSTOM_TEXTURE_NAME = "GeneratedTextureName";

  public static final String          ICEREALITY_PRIVATE_EXPERIENCE = "ICEreality_Private_Experience";

  /**
   * The key's values are the next two fields, "Outside" and "Inside", compared with equals. The
   * case of the first letter matters.
   */
  public static final String          INSIDE_OR_OUTSIDE          = "InsideOrOutside";

  public static final String          OUTSIDE                    = "Outside";

  public static final String          INSIDE                     = "Inside";

  public static final String          SNAP_TO_DXF_LINES          = "Snap_To_DXF_Lines";

  public static final String          ICE_CONCURRENT_SOLVE       = "ICE_Concurrent_Solve";

  public static final String          ROBUST_ACCESSORY_CUSTOM_FINISH_IMAGE = "RobustAccessoryCustomFinishImage";

  public static final String          ACCESSORY_HEIGHT           = "AccessoryHeight";

  public static final String          FX_FINISH_ID               = "FX_Finish_ID";

  /**
   * The key text is "AdditionalTexturesPerShape". It ends in "PerShape", which the field name does
   * not.
   */
  public static final String          ADDITIONAL_TEXTURES        = "AdditionalTexturesPerShape";


}
