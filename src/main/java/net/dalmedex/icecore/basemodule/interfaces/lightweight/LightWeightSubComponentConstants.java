package net.dalmedex.icecore.basemodule.interfaces.lightweight;

/**
 * Define all attribute Ids.  This serves as quick reference for looking into lightweight entities.
 */
public interface LightWeightSubComponentConstants
{
   /**
    * Attribute ids read from an OptionObject. Lookups use this exact text.
    */
   public static final String MATERIAL_ID = "Material_ID";
   public static final String ASE_PATH = "ASE_Path";
   public static final String U_SCALE = "U_Scale";
   public static final String V_SCALE = "V_Scale";
   public static final String UV_ROTATION = "UV_Rotation";
   public static final String TRANSPARENCY = "Transparency";
   public static final String TINT_COLOR_R = "Tint_Color_R";
   public static final String TINT_COLOR_G = "Tint_Color_G";
   public static final String TINT_COLOR_B = "Tint_Color_B";
   public static final String X_DIMENSION_STATIC = "XDimension_Static";
   public static final String Y_DIMENSION_STATIC = "YDimension_Static";
   public static final String Z_DIMENSION_STATIC = "ZDimension_Static";
   /**
    * Same text as the compare key written by LightWeightSubComponent.populateCompareNode.
    */
   public static final String OPTION_ID = "Option_ID";
   public static final String UV3_SHAPE_KEY = "UV3_Shape_Key";

   public static final String FINISH_TEXTURE_PATH = "Finish_Texture_Path";


   /**
    * Holds a path prefix that the sub-component joins directly to its Material_ID value.
    */
   public static final String LIGHTWEIGHT_ELEVATION_IMAGE_ATTRIBUTE_ID = "Asset2D-ElevationFront";


  //Preset material attribute id to replace a texture for a given preset material.
  public static final String ICE_RENDER_PRESET_MATERIAL_ID = "PresetMaterialID";
}
