package net.lanmerex.icelib.main.commandmodules.ifcexport.aspect;

import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.ifcexport.mapping.IceIFCRevitCategoryFactory;
import net.lanmerex.icelib.main.commandmodules.ifcexport.mapping.IceIFCRevitExportable;
import net.lanmerex.icelib.main.commandmodules.ifcexport.mapping.IfcRevitCategoryEnum;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.LightWeightSubComponent;
import net.dalmedex.industry.walls.AbstractWallSegment;

/**
 * Reads IFC settings from attributes of an EntityObject host, or from a LightWeightSubComponent
 * host. Methods that read entityObject without a null check need an EntityObject host.
 */
public class LegacyIFCAspect implements IceIFCAspect, IceAspectInitialization {

	public static final String IFC_EXPORT_LEVEL = "IFCExportLevel";
	public static final String IS_NATIVE_IFC = "IsNativeIFC";
	public static final String REVIT_CATEGORY = "RevitCategory";
	
	private EntityObject entityObject;
	private LightWeightSubComponent lightWeightComponent;
	
	public LegacyIFCAspect() {
		super();
	}
	
	@Override
	public void assignHost(IceEntity host) {
		if(!(host instanceof EntityObject)){
			throw new IllegalArgumentException("The legacy ifc aspect can only be applied to EntityObjects");
		}
		this.entityObject = (EntityObject) host;
	}
	
	public void assignLightWeightHost(LightWeightSubComponent host) {
		if(!(host instanceof LightWeightSubComponent)){
			throw new IllegalArgumentException("The legacy ifc aspect can only be applied to EntityObjects");
		}
		this.lightWeightComponent = host;
	}
	
	protected IceEntity getHostEntity(){
		return this.entityObject;
	}
	
	protected IceEntity getLightWeightComponent(){
		return this.lightWeightComponent;
	}
	
	@Override
	public void initialize() {
		
	}

	@Override
	public boolean isNativeIFCObject() {
		return entityObject.getAttributeValueAsBoolean(IS_NATIVE_IFC, false);
	}

	@Override
	public int getIFCExportLevel() {
		// Level 3 is used when the attribute is unset.
		return entityObject.getAttributeValueAsInt(IFC_EXPORT_LEVEL, 3);
	}

	@Override
	/*
	 * returns the Revit category name. First it checks the "RevitCategory" attribute and then the 
	 * method "getDefaultRevitCategoryName" (e.g. if a null value is set into the "RevitCategory" attribute)
	 * 
	 * @return the Revit category name
	 */
	public String getRevitCategoryName() {
		String result = null;
		
		if(entityObject != null) {
			result = entityObject.getAttributeValueAsString(REVIT_CATEGORY);
			if(result == null)
				result = getDefaultRevitCategoryName();
		} else {
			// Without an EntityObject host, the category is always floors.
			result = getDefaultRevitFloorCategoryName();
		}
		return result;
	}

	/*
	 * returns the default name of the revit category used when no entity object is assigned
	 * 
	 * @return the revit category name of a floor
	 */
	private String getDefaultRevitFloorCategoryName() {
		return IfcRevitCategoryEnum.FLOORS.getRevitCategoryName();
	}

	/*
	 * this method evaluates the default name of the revit category if none is selected 
	 * it takes the name of the parent node. If there is none, it returns the generic category
	 * 
	 * @return the name of the Revit category
	 */
	@Override
	public String getDefaultRevitCategoryName() {
		String result = IfcRevitCategoryEnum.GENERIC.getRevitCategoryName();
		
		// Walks up the ancestors. Each one with an IFC aspect is asked for its category, which in
		// turn falls back to its own parent. The walk stops at the Solution root or at an ancestor
		// without an aspect, and the result is then the generic category.
		IceEntity parent = NodeAspectUtilities.getParent(entityObject);
		
		if(parent != null && !(parent instanceof Solution)){
			IceIFCAspect parentaspect = parent.findAspect(IceIFCAspect.class);
			if(parentaspect != null){
				
				String categoryName = parentaspect.getRevitCategoryName();
				if(categoryName != null){
					return categoryName;
				} else {
					result = parentaspect.getDefaultRevitCategoryName();
				}
			}
		}
		return result;
	}

	@Override
	public IceIFCRevitExportable getIFCRevitExportable() {
		// Door wall segments always map to the doors category, whatever the RevitCategory
		// attribute says.
		if(entityObject instanceof AbstractWallSegment){
			if(((AbstractWallSegment) entityObject).isDoor()){
				return IceIFCRevitCategoryFactory.getIFCRevitExportable(IfcRevitCategoryEnum.DOORS.getRevitCategoryName());
			}
		}
		return IceIFCRevitCategoryFactory.getIFCRevitExportable(this.getRevitCategoryName());
	}

	@Override
	public String getShippingTag() {
		if(entityObject!=null){
			return entityObject.getShippingTag();
		}else{
			// For a light-weight host, the SKU serves as the shipping tag.
			return lightWeightComponent.getSKU();
		}
	}

	@Override
	public String getDescription() {
		String result = "";
		if(entityObject != null) {
			result = entityObject.getDescription();
			if(entityObject instanceof AbstractWallSegment) {
				// A wall segment with children is described by its first child's id. The cast
				// requires that child to be an EntityObject.
				if(entityObject.getChildCount() > 0) {
					Object child = entityObject.getFirstChild();
					EntityObject entity = (EntityObject) child;
					result = entity.getId();
				}
			}
		} else {
			result = lightWeightComponent.getDescription();
		}
    	// Never returns null; a missing description becomes an empty string.
    	if(result == null)
    		result = "";
    	
		return result;
	}

}
