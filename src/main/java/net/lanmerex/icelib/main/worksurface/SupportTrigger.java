/*
 * Links a trigger to the support it needs and keeps that link in step with the trigger's state. On
 * solve, the trigger refreshes its option and child types if it was modified, solves its children,
 * then asks its support factory for a support at its world-space base point and angle, passing
 * itself as the requesting trigger. The single referenced support is tied both ways through
 * addReference and removeReference. Modified and selected changes are passed on to that support,
 * and destroy unlinks it. getAvailableWorksurfaceLengthForThisTrigger looks up a mapping row by
 * trigger-group option id and type id, then packs the worksurface attribute value and two
 * restriction widths into a TriggerWidthContainer.
 */
package net.lanmerex.icelib.main.worksurface;

import java.util.BitSet;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.generic.TriggerGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerAttributeMappingData;

import org.xith3d.scenegraph.Group;

public abstract class SupportTrigger extends TransformableEntity {

	/**
	 * The one support this trigger is linked to; null until addReference and again after
	 * removeReference or destroy.
	 */
	private SupportEntity reference = null;
	public SupportTrigger(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public abstract boolean isSharable();
	public abstract Object clone();
	protected abstract SupportFactory getMySupportFactory();

	public void solve() {
		if (isModified()) {
			modifyCurrentOption();
			validateChildTypes();
		}

		super.solve();

		solveTrigger();
	}

	public void removeReference() {
		if (reference == null) return;
		// Both sides are cleared, so the support drops this trigger before the field is nulled.
		reference.removeReference(this);
		reference = null;
	}

	public void addReference(SupportEntity sup) {
		// Moving to another support unlinks the old one first; re-adding the same support skips
		// that and calls sup.addReference again.
		if (reference != sup) {
			removeReference();
		}
		reference = sup;
		sup.addReference(this);
	}

	public boolean isSupportNeeded() {
		return true;
	}

	public boolean useSpecialAngle() {
		Attribute angleAtt = this.getAttributeObject("UseSpecialTriggerAngle");
		Boolean use = false;
		// A missing attribute gives false, and parseBoolean is true only for "true" in any case,
		// so any other text also gives false.
		if (angleAtt != null)
			use = Boolean.parseBoolean(angleAtt.getValueAsString());
		return use;
	}

	public float getSpecialAngle() {
		float angle = 0;
		// Without the flag the angle stays 0; otherwise the shape's value in degrees becomes
		// radians, e.g. 90 gives about 1.5708.
		if (useSpecialAngle()) {
			angle = getSurfaceShape().getSpecialTriggerAdjustmentAngle();
			angle = MathUtilities.convertDegreesIntoRadians(angle);
		}

		return angle;
	}

	private SurfaceShape getSurfaceShape() {
		// The parent is cast to TriggerGroup, so any other parent type throws ClassCastException
		// here.
		SurfaceShape shape = ((TriggerGroup)getParentEntity()).getParentSurfaceShape();
		return shape;
	}

	public float getAngleForSupport() {
		// The world rotation plus the special angle, which is 0 unless the attribute turns it on.
		float angle = getRotationWorldSpace() + getSpecialAngle();
		return angle;
	}

	public void solveTrigger() {		
		// isSupportNeeded is always true in this class, so the factory is asked on every solve;
		// the support it returns is not used here.
		if(isSupportNeeded())
			getMySupportFactory().getSupport(getBasePointWorldSpace(), getAngleForSupport(), this);
	}

	public SupportEntity getReference() {
		return reference;
	}

	/**
	 * Copies this trigger's state into the given clone.
	 * @param clone
	 * @return the given clone
	 */
	public SupportTrigger buildClone(SupportTrigger clone) {
		super.buildClone(clone);
		return clone;
	}

	public void setModified(boolean isModified) {
		// Only a change to true is passed to the support; clearing the flag stays local.
		if (isModified && reference != null)
			reference.setModified(isModified, this);
		super.setModified(isModified);
	}

	//! sets the modified flag without notifying the referenced support
	public void setModified(boolean isModified, SupportEntity caller) {
		super.setModified(isModified);
	}

	//! when selected/deselected, put the selection through the support too...
	public void setSelected(boolean isSelected, Solution solution) {
		super.setSelected(isSelected, solution);
		if (reference != null)
			reference.setSelected(isSelected,solution);
	}

	public void destroy(BitSet purgeList) {
		// The link is removed before the base destroy so the support no longer holds this trigger.
		removeReference();
		super.destroy(purgeList);
	}

	public void draw3D(Group root, int childIndex) {}

	//!we don't contribute anything to the center of our geometry
	public boolean contributeGeomCenter() {
		return false;
	}

	public void addToCutSolution(Vector operateList, Vector solutions, Solution type, boolean removeIntersected) {
		// Takes each of this trigger's children out of operateList and adds nothing to solutions.
		for (Iterator iter=getChildren(); iter.hasNext();) {
			Object sub = iter.next();
			if (operateList.contains(sub)) operateList.remove(sub);
		}
	}

	public Worksurface getParentWorksurface(){
		Worksurface worksurface = null;
		EntityObject parent = getParentEntity();
		// A direct worksurface parent is used as is, and a trigger group is asked for its
		// worksurface; any other parent prints an error and gives null.
		if (parent instanceof Worksurface){
			worksurface = (Worksurface)parent;
		}
		else if (parent instanceof TriggerGroup){
			worksurface = ((TriggerGroup)parent).getWorksurface();
		}
		else {
			System.out.println("ERROR [SupportTrigger:getParentWorksurface] Parent of this support trigger is not a worksurface: " + parent.getClass().getName());
		}
		return worksurface;
	}
	
	protected SupportFactory getMySupportFactory(String factoryName){
		SupportFactory factory = null;
		SnapSetEntity snapSet = getSnapSet();
		// Without a snap set the result is null.
		if (snapSet != null){
			factory = snapSet.getMySupportFactory(factoryName);
		}

		return factory;
	}
	
	public TriggerWidthContainer getAvailableWorksurfaceLengthForThisTrigger(){
		String lwTypeName = getLwTypeCreatedFrom().getId();
		String tgName = ((TriggerGroup)getParentEntity()).getCurrentOption().getId();
	
		Solution.getTriggerAttributeMappingData();
		TriggerAttributeMappingContainer info = TriggerAttributeMappingData.getTriggerInfo(tgName, lwTypeName);

		
		String supportAttributeName = null;
		float worksurfaceValue = 0;
		float restriction1Value = 0;
		float restriction2Value = 0;
		int printDebug = 0;
		
		// With no mapping the container gets a null attribute name and zero width and
		// restrictions.
		if (info != null){
			supportAttributeName = info.getSupportAttribute();
			String wsAttName = info.getWorksurfaceAttribute();			
			Attribute wsAtt = getParentWorksurface().getCurrentOption().getAttributeObject(wsAttName);
			if (wsAtt != null){
				// The worksurface attribute is parsed as a float; if it is missing the width stays
				// 0.
				worksurfaceValue = Float.parseFloat(wsAtt.getValueAsString());
			}
			
			// Both restriction names come from the mapping row and are turned into widths by the
			// parent worksurface.
			restriction1Value = getParentWorksurface().getWidthOfSupportForTrigger(info.getRestriction1());
			restriction2Value = getParentWorksurface().getWidthOfSupportForTrigger(info.getRestriction2());
			

			if (printDebug != 0){
				System.out.println("Trigger " + getLwTypeCreatedFrom().getId() + " is restricted by " +
						restriction1Value + " (" + info.getRestriction1() + ") and " + 
						restriction2Value + " (" + info.getRestriction2() + ") and w/s param is " +
						wsAttName + " which has a value of " + worksurfaceValue);
			}

		}
		else {
			System.out.println("ERROR [SupportTrigger:getAvailableWorksurfaceLengthForThisTrigger] No mapping specified for TG:" + tgName + ", LW:" + lwTypeName + ". Data storage size: " + Solution.getTriggerAttributeMappingData().size());
		}

		 
		TriggerWidthContainer container = new TriggerWidthContainer(supportAttributeName, worksurfaceValue, restriction1Value, restriction2Value);
		return container;
	}
	
	public String getProductLineCode(){
		return null;
	}

	public String getSupportTypeCode()  {
		String code = null;
		
		Attribute trimCode = this.getAttributeObject("Support_Trigger_Code");
		// Missing attribute prints a message and returns null; a value shorter than two characters
		// throws StringIndexOutOfBoundsException at substring.
		if( trimCode != null) {
			code = trimCode.getValueAsString();
			//the code we're looking for is the first two characters
			code = code.substring(0, 2);
		} else {
			System.out.println("I " + this.getOptionId() + " don't have support type code");
		}
		
		return code;
	}
}
