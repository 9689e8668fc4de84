/*
 * Shared string constants for a simple primitive, all static final so code reads them without an
 * instance: keys naming its 2D view, 3D box, per-face finish and texture attributes, plus the
 * fixed option strings listed beside them.
 */
package com.dalmedex.icebox.icecore.entity.primitive;

public class SimpleIcePrimitiveAttributeConstants {
	/**
	 * Keys for the primitive's 2D footprint: its color, and its width and depth in the 2D view.
	 */
	public final static String ModelBoxColor2D = "SimpleIcePrimitive_2DModelBoxColor";
	public final static String ModelBoxWidth2D = "SimpleIcePrimitive_2DModelBoxWidth";
	public final static String ModelBoxDepth2D = "SimpleIcePrimitive_2DModelBoxDepth";
	
	/**
	 * Keys for the 3D box: rotation about each axis, then its height, width and depth.
	 */
	public final static String RotateX3D = "SimpleIcePrimitive_3DRotateX";
	public final static String RotateY3D = "SimpleIcePrimitive_3DRotateY";
	public final static String RotateZ3D = "SimpleIcePrimitive_3DRotateZ";
	public final static String BoxHeight3D = "SimpleIcePrimitive_3DBoxHeight";
	public final static String BoxWidth3D = "SimpleIcePrimitive_3DBoxWidth";
	public final static String BoxDepth3D = "SimpleIcePrimitive_3DBoxDepth";
	/**
	 * One finish key per box face: front, back, left, right, top and bottom.
	 */
	public final static String BoxFinishFront = "SimpleIcePrimitive_3DBoxFinishFront";
	public final static String BoxFinishBack = "SimpleIcePrimitive_3DBoxFinishBack";
	public final static String BoxFinishLeft = "SimpleIcePrimitive_3DBoxFinishLeft";
	public final static String BoxFinishRight = "SimpleIcePrimitive_3DBoxFinishRight";
	public final static String BoxFinishTop = "SimpleIcePrimitive_3DBoxFinishTop";
	public final static String BoxFinishBottom = "SimpleIcePrimitive_3DBoxFinishBottom";
	/**
	 * One key per face, in the same face order as the finish keys, for using an image on that
	 * face.
	 */
	public final static String UseImageForFront = "SimpleIcePrimitive_UseImageForFront";
	public final static String UseImageForBack = "SimpleIcePrimitive_UseImageForBack";
	public final static String UseImageForLeft = "SimpleIcePrimitive_UseImageForLeft";
	public final static String UseImageForRight = "SimpleIcePrimitive_UseImageForRight";
	public final static String UseImageForTop = "SimpleIcePrimitive_UseImageForTop";
	public final static String UseImageForBottom = "SimpleIcePrimitive_UseImageForBottom";
	public final static String HeightFromFloor = "SimpleIcePrimitive_HeightFromFloor";
	
	/**
	 * Unlike the keys above, these two are plain option strings without the SimpleIcePrimitive_
	 * prefix.
	 */
	public final static String UseImageKey = "Custom Image";
	public final static String UseColorKey = "Use 2D Color";
	
	public final static String Desc = "SimpleIcePrimitive_Desc";
	
	/**
	 * Key for whether the 2D view takes its size from the 3D width and depth; its two option
	 * strings follow as _YES and _NO.
	 */
	public final static String Scale2DWith3D = "SimpleIcePrimitive_Scale2DWith3D";
	public final static String Scale2DWith3D_YES = "Same as 3D Width and Depth";
	public final static String Scale2DWith3D_NO = "Set 2D View dimensions separately";
	
	/**
	 * Keys for the 3D texture choice and its image; the three TEXTURE_3D_OPTION_ strings below are
	 * the option strings named for that choice.
	 */
	public final static String TEXTURE_3D_OPTION = "SimpleIcePrimitive_3DTextureOption";
	public final static String TEXTURE_3D_IMAGE = "SimpleIcePrimitive_3DTexture";
	public final static String TEXTURE_3D_OPTION_ALL2DCOLOR = "All faces use Color in 2D View";
	public final static String TEXTURE_3D_OPTION_ALLIMAGE = "All faces use the same image";
	public final static String TEXTURE_3D_OPTION_IMAGEORCOLOR = "Faces use Color in 2D View or image";
	
}
