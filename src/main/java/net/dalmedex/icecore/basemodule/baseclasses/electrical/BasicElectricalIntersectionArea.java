/*
 * Marks out the electrical region of a BasicIntersection that is its direct parent, taking that
 * intersection's size. It exposes two named points: BLT_Inter, placed at half the height, and
 * RCW_Inter, which stays at the origin. Its option and child types are revalidated only when it is
 * modified. getElectricalIntersections gathers every BasicElectricalIntersection beneath it,
 * nearest levels first.
 */
package net.dalmedex.icecore.basemodule.baseclasses.electrical;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicIntersection;
import net.dalmedex.icecore.basemodule.constants.BaseAttributeNameConstants;
import net.dalmedex.icecore.basemodule.interfaces.Segment;

/**
 * This entity defines the electrical region of a given basic intersection.
 */
public class BasicElectricalIntersectionArea extends TransformableEntity implements BaseAttributeNameConstants {	

	public BasicElectricalIntersectionArea(String id, TypeObject typeObject, OptionObject optionObject) {
		super(id, typeObject, optionObject);
		// The named points are registered here so that calculateNamedPoints can find BLT_Inter.
		setupNamedPoints();
	}

	public TransformableEntity buildClone(BasicElectricalIntersectionArea entityObject){
		super.buildClone(entityObject);
		return entityObject;
	}
	public EntityObject frameClone(EntityObject frame){
		return buildFrameClone(new BasicElectricalIntersectionArea( getId(),getCurrentType(),getCurrentOption()),frame);
	}
	public TransformableEntity buildClone2(BasicElectricalIntersectionArea entityObject){
		super.buildClone2(entityObject);
		return entityObject;
	}
	public Object clone(){
		return buildClone(new BasicElectricalIntersectionArea( getId(),currentType,currentOption));
	}
	public EntityObject buildFrameClone(BasicElectricalIntersectionArea entityObject, EntityObject frame){
		super.buildFrameClone(entityObject,frame);
		return entityObject;
	}

	protected void setupNamedPoints() {
		addNamedPoint("BLT_Inter", new Point3f(0, 0, 0));
		// calculateNamedPoints never moves RCW_Inter, so it stays at (0,0,0).
		addNamedPoint("RCW_Inter", new Point3f(0, 0, 0));
	}
	
	protected void calculateNamedPoints() {

		super.calculateNamedPoints();
		
		// Positive half height; for example Z = 40 gives (0, 0, 20), while the geometric centre
		// uses -20.
		getNamedPointLocal("BLT_Inter").set(0, 0, (getZDimension() / 2.0f)); 

	}
	
	protected void calculateDimensions(){
		super.calculateDimensions();
		BasicIntersection intersection = getIntersection();
		if(intersection != null){
			setXDimension(intersection.getXDimension());
			setYDimension(intersection.getYDimension());
			setZDimension(intersection.getZDimension());
		}
	}
	
	protected void calculateGeometricCenter(){
		// The centre is computed from the dimensions alone, using the same formula as
		// BasicElectricalIntersection.
		setGeometricCenterPointLocal(new Point3f(getXDimension() / 2.0f, getYDimension() / 2.0f, - getZDimension() / 2.0f));
	}
	
	public void solve(){
		// Unlike BasicElectricalIntersection, child types are validated only when the area is
		// modified.
		if(isModified()){
			modifyCurrentOption();
			validateChildTypes();
		}
		super.solve();
	}
	
	public BasicIntersection getIntersection(){
		EntityObject parent = getParentEntity();
		return parent instanceof BasicIntersection ? (BasicIntersection)parent : null;
	}
	
	public Vector<Segment> getSegmentsFromArms(){
		BasicIntersection intersection = getIntersection();
		return (intersection != null) ? intersection.getSegmentsFromArms() : new Vector<Segment>();
	}
	
	public Collection<BasicElectricalIntersection> getElectricalIntersections(){
		Collection<BasicElectricalIntersection> children = new Vector<BasicElectricalIntersection>();
		// A breadth-first walk finds matching descendants at any depth, shallower ones before
		// deeper ones.
		for(Iterator b = new EnumerationIterator(breadthFirstEnumeration()); b.hasNext(); ){
			Object child = b.next();
			if(child instanceof BasicElectricalIntersection){
				children.add((BasicElectricalIntersection)child);
			}
		}
		return children;
	}
}
