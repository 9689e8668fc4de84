/*
 * Holds string constants shared by the customization editor: attribute keys for per-entity
 * settings, option values, entity type names, and resource paths for default assets and editor
 * images. The settings cover quote details, 2D and 3D placement, scale, rotation, size, color,
 * source file, box face finishes and texture choice. The literal-valued constants are compile-time
 * constants, so Java inlines them into code that uses them. Changing one therefore requires
 * recompiling its callers.
 */
package com.dalmedex.icebox.icecore.kingmaker.utils;

import net.dalmedex.icebox.utilities.Path;

/**
 * A class to contain all the constants for our core catalog object customization editor. Keys,
 * values etc.
 */
public class KingMakerConstants {
  /**
   * Entity type name, compared as an exact string like the container type names further down.
   */
  public static final String KING_MAKER_CUSTOM_ITEM_TYPE = "KingMakerCustomItem_Type";

  //representation options
  public static final String REPRESENTATION_AUTO_VALUE = "Auto";
  /**
   * These are plain option values and lack the KingMaker_ prefix that the attribute keys below
   * carry.
   */
  public static final String REPRESENTATION_FILE_VALUE = "File";
  public static final String REPRESENTATION_BOX_VALUE = "Box";
  public static final String REPRESENTATION_NONE_VALUE = "None";
  public static final String REPRESENTATION_ORIGINAL_VALUE = "Original";

  /**
   * These relative resource paths have no leading separator and use doubled slashes between
   * segments. They therefore depend on the directory they are resolved against.
   */
  public static final String CUBE_3D_ASSET_PATH =
      "resources//3d//box_uv3//CUBE1X1_6FINISHES_Rotated.ASE";

  public static final String CUSTOM_QUOTE_DEFAULT_ICON =
      "resources//images//kingmaker//entity//ICE_Cube_Default_CustomQuote.png";
  /**
   * This is the bare file name of the default quote icon, equal to the last segment of
   * CUSTOM_QUOTE_DEFAULT_ICON, for code that works with names without the folder.
   */
  public static final String CUSTOM_QUOTE_DEFAULT_ICON_NAME = "ICE_Cube_Default_CustomQuote.png";
  public static final String DEFAULT_ICE_LOGO_CUSTOM_IMAGE =
      "resources//custom_images//User//ICE_Cube_Default.png";


  public static final String CUSTOMIZATION_ENABLED = "KingMaker_Customized";
  /**
   * Every key in this quote group starts with KingMaker_Quote except QUOTE_QUANTITY, whose value
   * is KingMaker_CustomQuantity. Code should look these keys up through the constants rather than
   * by prefix.
   */
  public static final String QUOTE_CUSTOMIZATION_ENABLED = "KingMaker_QuoteCustomized";
  public static final String QUOTE_DISPLAY_NAME = "KingMaker_QuoteDisplayName";
  public static final String QUOTE_MANUFACTURER_CODE = "KingMaker_QuoteManufacturerCode";
  public static final String QUOTE_IMAGE_ICON_FILE = "KingMaker_QuoteImageFile";
  public static final String QUOTE_SKU = "KingMaker_QuoteSKU";
  public static final String QUOTE_HEADING = "KingMaker_QuoteHeading";
  public static final String QUOTE_SUBHEADING = "KingMaker_QuoteSubHeading";
  public static final String QUOTE_PRICE = "KingMaker_QuotePrice";
  public static final String QUOTE_DESCRIPTION = "KingMaker_QuoteDescription";
  public static final String QUOTE_QUANTITY = "KingMaker_CustomQuantity";

  /**
   * The 2D keys cover nudge and scale on X and Y, rotation about Z only, and a footprint of length
   * and width.
   */
  public static final String REPRESENTATION_2D = "KingMaker_2DRepresentation";
  public static final String NUDGE_X_2D = "KingMaker_2DNudgeX";
  public static final String NUDGE_Y_2D = "KingMaker_2DNudgeY";
  public static final String SCALE_X_2D = "KingMaker_2DScaleX";
  public static final String SCALE_Y_2D = "KingMaker_2DScaleY";
  /**
   * SCALE_2D_WITH_3D and SYNC_2D_WITH_3D hold the identical string, so both names address one
   * attribute.
   */
  public static final String SCALE_2D_WITH_3D = "KingMaker_Scale2DWith3D";
  public static final String ROTATE_Z_2D = "KingMaker_2DRotateZ";
  public static final String LENGTH_2D = "KingMaker_2DLength";
  public static final String WIDTH_2D = "KingMaker_2DWidth";
  public static final String FILE_2D = "KingMaker_2DFile";
  public static final String COLOR_2D = "KingMaker_2DColor";

  /**
   * The 3D keys add a Z axis for nudge and scale, rotation about all three axes, and HEIGHT_3D
   * alongside length and width.
   */
  public static final String REPRESENTATION_3D = "KingMaker_3DRepresentation";
  public static final String NUDGE_X_3D = "KingMaker_3DNudgeX";
  public static final String NUDGE_Y_3D = "KingMaker_3DNudgeY";
  public static final String NUDGE_Z_3D = "KingMaker_3DNudgeZ";
  public static final String SCALE_X_3D = "KingMaker_3DScaleX";
  public static final String SCALE_Y_3D = "KingMaker_3DScaleY";
  public static final String SCALE_Z_3D = "KingMaker_3DScaleZ";
  public static final String ROTATE_X_3D = "KingMaker_3DRotateX";
  public static final String ROTATE_Y_3D = "KingMaker_3DRotateY";
  public static final String ROTATE_Z_3D = "KingMaker_3DRotateZ";
  public static final String LENGTH_3D = "KingMaker_3DLength";
  public static final String WIDTH_3D = "KingMaker_3DWidth";
  public static final String HEIGHT_3D = "KingMaker_3DHeight";
  public static final String COLOR_3D = "KingMaker_3DColor";
  public static final String FILE_3D = "KingMaker_3DFile";

  /**
   * These are six face flags, one per box face, each with a finish key for the same face in the
   * next group.
   */
  public static final String BOX_3D_USE_IMAGE_FOR_FRONT = "KingMaker_3DBoxUseImageForFront";
  public static final String BOX_3D_USE_IMAGE_FOR_BACK = "KingMaker_3DBoxUseImageForBack";
  public static final String BOX_3D_USE_IMAGE_FOR_TOP = "KingMaker_3DBoxUseImageForTop";
  public static final String BOX_3D_USE_IMAGE_FOR_BOTTOM = "KingMaker_3DBoxUseImageForBottom";
  public static final String BOX_3D_USE_IMAGE_FOR_LEFT = "KingMaker_3DBoxUseImageForLeft";
  public static final String BOX_3D_USE_IMAGE_FOR_RIGHT = "KingMaker_3DBoxUseImageForRight";


  public static final String BOX_3D_FRONT_FINISH = "KingMaker_3DBoxFrontFinish";
  public static final String BOX_3D_BACK_FINISH = "KingMaker_3DBoxBackFinish";
  public static final String BOX_3D_TOP_FINISH = "KingMaker_3DBoxTopFinish";
  public static final String BOX_3D_BOTTOM_FINISH = "KingMaker_3DBoxBottomFinish";
  public static final String BOX_3D_LEFT_FINISH = "KingMaker_3DBoxLeftFinish";
  public static final String BOX_3D_RIGHT_FINISH = "KingMaker_3DBoxRightFinish";

  public static final String TEXTURE_3D_OPTION = "KingMaker_Texture3DOption";

  public static final String TEXTURE_3D_IMAGE = "KingMaker_3DTextureImage";

  public static final String USE_ORIGINAL_INSERTION_POINT = "KingMaker_UseOriginalInsertionPoint";
  public static final String USE_ORIGINAL_INSERTION_POINT_2D =
      "KingMaker_UseOriginalInsertionPoint2D";

  /**
   * These hold readable text instead of KingMaker_ keys. Code matching on them compares the whole
   * phrase, so a wording change here alters every such comparison.
   */
  public static final String USE_IMAGE_KEY = "Use Image File";
  public static final String USE_COLOR_KEY = "Use 3D Model Color";

  public static final String TEXTURE_3D_OPTION_ALL3DCOLOR = "All faces use color in 3D view";
  public static final String TEXTURE_3D_OPTION_ALLIMAGE = "All faces use the same image";
  public static final String TEXTURE_3D_OPTION_IMAGEORCOLOR =
      "Faces use color in 3D view or image";

  public static final String IMAGE_ERROR_MESSAGE =
      "Problem reading image file. Try using a different file";

  // scale 2D linked with 3D
  public static final String SYNC_2D_WITH_3D = "KingMaker_Scale2DWith3D";

  /**
   * IMAGES_KINGMAKER ends in a separator but IMAGES_KINGMAKER_EDITORS does not, which is why each
   * editor image path inserts Path.SLASH before its file name. For example, the 2D nudge image
   * becomes Path.IMAGES + kingmaker + SLASH + editors + SLASH + Nudge 2D.png.
   */
  public static final String IMAGES_KINGMAKER = Path.IMAGES + "kingmaker" + Path.SLASH;

  public static final String IMAGES_KINGMAKER_EDITORS = Path.IMAGES + "kingmaker" + Path.SLASH + "editors";

  public static final String EDITOR_2D_NUDGE_IMAGE_PATH =
      IMAGES_KINGMAKER_EDITORS + Path.SLASH + "Nudge 2D.png";

  public static final String EDITOR_2D_ROTATE_IMAGE_PATH =
      IMAGES_KINGMAKER_EDITORS + Path.SLASH + "Rotate 2D.png";

  public static final String EDITOR_2D_SCALE_IMAGE_PATH =
      IMAGES_KINGMAKER_EDITORS + Path.SLASH + "Scale 2D.png";

  public static final String EDITOR_3D_NUDGE_IMAGE_PATH =
      IMAGES_KINGMAKER_EDITORS + Path.SLASH + "Nudge 3D.png";

  public static final String EDITOR_3D_SCALE_IMAGE_PATH =
      IMAGES_KINGMAKER_EDITORS + Path.SLASH + "Scale 3D.png";

  public static final String EDITOR_3D_ROTATE_IMAGE_PATH =
      IMAGES_KINGMAKER_EDITORS + Path.SLASH + "Rotate 3D.png";

  public static final String EDITOR_TITLE_ICON_PATH =
      IMAGES_KINGMAKER_EDITORS + Path.SLASH + "customization_editor_icon.png";


  public static final String SELECTION_STYLE_OPTION = "KingMaker_LineSelectionOption";
  public static final String SELECTION_STYLE_OBJECT_TYPE = "Single object selection";
  public static final String SELECTION_STYLE_LINE_TYPE = "Individual line selection";
  /**
   * These are entity type names, matched against an entity's type as exact strings.
   */
  public static final String NON_VISIBLE_CATALOG_CONTAINER_ENTITY_TYPE =
      "BasicCatalogPartCatalogItem_Type";
  public static final String NON_VISIBLE_KINGMAKER_CONTAINER_ENTITY_TYPE =
      "NonVisibleKingMakerCatalogItem_Type";

  public static final String ORIGINAL_LOWER_BOUNDS = "KingMaker_OriginalLowerBounds";
  public static final String ORIGINAL_UPPER_BOUNDS = "KingMaker_OriginalUpperBounds";

  public static final String SHOW_ADVANCED_CUSTOMIZATIONS = "KingMaker_Show_Advanced_Features";
  /**
   * NO_FILE_SELECTED is a placeholder in angle brackets rather than a path. Compare a file
   * attribute against it before treating the value as a real file.
   */
  public static final String NO_FILE_SELECTED = "<no file selected>";
  /**
   * Like most keys here, this one is a KingMaker_ attribute name, and code holding its value reads
   * it only through this constant.
   */
  public static final String NON_CENTERED_GEOMETRY = "KingMaker_NonCenteredGeometry";

  //drop shadow option
  public static final String ADD_DROP_SHADOW = "KingMaker_AddDropShadow";

}
