/*
 * Contract for the aspect that holds a custom item's customization properties: the attribute
 * creation map, attribute name lists for the 2D, 3D and lighting editors, alignment and reset
 * switches, original and current 3D bounds, and whether advanced customization features are shown.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import java.util.HashMap;
import java.util.List;

import javax.vecmath.Point3f;

public interface KingMakerCustomPropertiesAspect extends IceAspect, KingMakerCustomizationEditorAspect
{
	HashMap<String, String> getAttributeCreationMap();
	void setAttributeCreationMap(HashMap<String, String> attributeCreationMap);
	
	List<String> get2DEditorAttributes();
	List<String> get3DEditorAttributes();
	List<String> getLightingAttributes();
	
	boolean is2DAlignmentEnabled();
	boolean is3DAlignmentEnabled();
	boolean canBeReset();
	
	Point3f[] getOriginalBounds();
	Point3f[] getCurrent3DBounds();
	
	boolean showAdvancedCustomizationFeatures();
}
