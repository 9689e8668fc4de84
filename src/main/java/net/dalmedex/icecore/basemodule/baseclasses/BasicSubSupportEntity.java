package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;

import org.apache.log4j.Logger;

/**
 * A sub support that can stand in for a parent support. When its parent is a BasicSupportEntity,
 * geometry, material, tooltip and left/right queries come from that parent.
 */
public class BasicSubSupportEntity extends BasicSupportEntity {
	private static Logger logger = Logger.getLogger(BasicSubSupportEntity.class);
	
	public BasicSubSupportEntity(String id, TypeObject currentType, OptionObject currentOption){
		super ( id, currentType, currentOption );
	}

	/**
	 * Returns the 'master' BasicSupportEntity that represents the geometry for
	 * this entity.
	 * 
	 */
	public BasicSupportEntity getMasterEntity(){
		// Never returns null. With any other kind of parent, or no parent, the entity is its own
		// master.
		EntityObject parent = getParentEntity();
		
		if(parent instanceof BasicSupportEntity || parent instanceof BasicSubSupportEntity){
			//if the parent is a support or sub-support, let them be our master
			return (BasicSupportEntity) parent;
		}
		else{
			//otherwise be our own master
			return this;
		}
	}

	@Override
	protected void calculateDimensions() {
		// When a separate master exists and master assets are in use, the dimensions are copied
		// from the master. Otherwise they fall back to 3 x 3 x 27.
		BasicSupportEntity masterEntity = getMasterEntity();
		
		if(masterEntity != null){
			if(usingMasterAsset() && !masterEntity.equals(this)){
				setYDimension ( masterEntity.getYDimension() );
				setZDimension ( masterEntity.getZDimension() );
				setXDimension ( masterEntity.getXDimension() );
			}
			else{
				//if the sub support is not using master dimensions, fall back to default dimensions
				super.calculateDimensions(3.0F, 3.0F, 27.0F);
			}
		}
	}
	
	@Override
	public List<TypeableEntity> getFinishRoots(){
		// The master is inserted at index 0, ahead of every inherited root, so it is consulted
		// first. If the entity is its own master, it lists itself.
		List<TypeableEntity> finishRoots = super.getFinishRoots();
		
		//add our master to the front of our list of finish roots
		finishRoots.add(0, getMasterEntity());
		
		return finishRoots;
	}	
	
	@Override
	public boolean shouldDraw() {
		//Always draw
		return true;
	}

	@Override
	public String getMaterialKey() {
		// The check against this matters: if the master is this entity, delegating would call this
		// same method again and recurse without end.
		if(usingMasterAsset() && !getMasterEntity().equals(this)){
			return getMasterEntity().getMaterialKey();
		}
		else{
			return super.getMaterialKey();
		}
	}
	
	@Override
	public IceMaterial getIceMaterial(String materialKey) {
		if(usingMasterAsset() && !getMasterEntity().equals(this)){
			return getMasterEntity().getIceMaterial(materialKey);
		}
		else{
			return super.getIceMaterial(materialKey);
		}
	}
	
	public boolean usingMasterAsset(){
		// A missing Using_Master_Assets attribute counts as true. Sub supports therefore share the
		// master's dimensions and material unless the attribute turns this off.
		BooleanAttribute usingMasterAssets = (BooleanAttribute) getAttributeObject("Using_Master_Assets");
		boolean usingMasterAssetsValue = true;
		
		if(usingMasterAssets != null){
			usingMasterAssetsValue = usingMasterAssets.getCurrentValue();
		}
		
		return usingMasterAssetsValue;
	}
	
	@Override
	public String getToolTip(Point3f seen) {
		// Unlike material, the tooltip delegates whenever a separate master exists, whatever
		// usingMasterAsset says.
		if(!getMasterEntity().equals(this)){
			return getMasterEntity().getToolTip(seen);
		}
		else{
			return super.getToolTip(seen);
		}
	}
	
	/**
	 * Returns this entity's own tooltip and bypasses delegation to the master.
	 */
	public String getSubToolTip(Point3f localPoint) {
		return super.getToolTip(localPoint);
	}

	@Override
	public boolean isLeftSupport() {
		if(getMasterEntity() != null && !getMasterEntity().equals(this)){
			return getMasterEntity().isLeftSupport();
		}
		else{
			return super.isLeftSupport();
		}
	}

	@Override
	public boolean isRightSupport(){
		if(getMasterEntity() != null && !getMasterEntity().equals(this)){
			return getMasterEntity().isRightSupport();
		}
		else{
			return super.isRightSupport();
		}
	}

	/**
	 * If this sub support represents itself, this method sets the selection status to the incoming
	 * boolean to determine if support should show selected. If this SubSupportEntity is representing
	 * its parent, the parent is then set to the incoming selected status and all of the parent's
	 * SubSupportEntity children are set to it as well.
	 */
	@Override
	public void setSelected(boolean selected) {
		BasicSupportEntity masterEntity = getMasterEntity();
		// Selecting one sub support selects the master and every sub entity of that master,
		// including this one. The sub entities go through the overload that takes the solution.
		if(masterEntity != null && !masterEntity.equals(this)){
			masterEntity.setSelected(selected);
			
			for(BasicSubSupportEntity currentEntity : masterEntity.getAllSubEntities()){
				if(currentEntity != null){
					currentEntity.setSelected(selected, getSolution());
				}
			}
		}
		else{
			super.setSelected(selected);
		}
	}

	@Override
	public boolean isSubEntity(){
		return true;
	}
	
	/**
	 * Sets only this entity's selection, without spreading it to the master or siblings.
	 */
	public void setSubSelected (boolean selected){
		super.setSelected(selected);
	}
	
	@Override
	public Object clone() {
		BasicSubSupportEntity clonedSupport = new BasicSubSupportEntity ( getId(), this.currentType, this.currentOption);
		return buildClone ( clonedSupport );
	}
	  
	public EntityObject buildFrameClone ( BasicSubSupportEntity clone, EntityObject frame){
		super.buildFrameClone(clone, frame );
		return clone;
	}
	
	public BasicSubSupportEntity buildClone ( BasicSubSupportEntity clone ){
		super.buildClone ( clone );
		return clone;
	}
	
	public BasicSubSupportEntity buildClone2 ( BasicSubSupportEntity clone ){
		super.buildClone2 ( clone );
		return clone;
	}

	@Override
	protected WorksurfaceInterface getWorksurface() {
		WorksurfaceInterface ws = null;
		
		// Starts at the parent and climbs the ancestors. Returns the nearest WorksurfaceInterface,
		// or null when none exists.
		EntityObject eo = getParentEntity();
		while(eo != null) {
			if(eo instanceof WorksurfaceInterface)  {
				ws = (WorksurfaceInterface)eo;
				break;
			}
			eo = eo.getParentEntity();
		}
				
		return ws;
	}

}
