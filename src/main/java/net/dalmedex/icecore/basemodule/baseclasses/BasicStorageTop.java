/*
 * A storage-top entity with a center placed halfway along Z and fixed insertion and corner points.
 * Its selection is pushed up to the nearest enclosing BasicStorage and the nearest enclosing
 * BasicFreestandingSupport. solve refreshes the current option and child types only when the
 * entity is modified, and the entity adds nothing to cut solutions.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class BasicStorageTop extends TransformableEntity {

	public BasicStorageTop(String id, TypeObject currentType,OptionObject currentOption) {
		super(id, currentType, currentOption);	
		setupNamedPoints();
	}
	
	public BasicStorageTop buildClone(BasicStorageTop newEntity){
		super.buildClone(newEntity);
		
		return newEntity;
	}
	
	public BasicStorageTop buildClone2(BasicStorageTop newEntity){
		super.buildClone2(newEntity);
		
		return newEntity;
	}
	
	public Object clone(){
		return buildClone(new BasicStorageTop(getId(), currentType, currentOption));
	}
	
	public EntityObject buildFrameClone(BasicStorageTop newFrame,EntityObject originalInclusionFrame){
		super.buildFrameClone(newFrame, originalInclusionFrame);
		
		return newFrame;
	}
	
	protected void calculateGeometricCenter() {
		setGeometricCenterPointLocal(new Point3f(0,0,this.getZDimension()/2f));
	}
	
	
	public void solve() {
		// When the entity is modified, its option and child types are refreshed before the
		// superclass solve runs.
		if (isModified()){			
			modifyCurrentOption();
			validateChildTypes();
		}
		
		super.solve();
	}

	
	protected void setupNamedPoints(){
		addNamedPoint("SVG_IP", new Point3f());
		addNamedPoint("ASE_IP", new Point3f());
		addNamedPoint("CAD_IP", new Point3f());
		addNamedPoint("SBL", new Point3f());
		addNamedPoint("SFL", new Point3f());
		addNamedPoint("SBR", new Point3f());
		addNamedPoint("SFR", new Point3f());
	}
	
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();

		// For X 60 and Y 40: SVG_IP is (-30,20,0), ASE_IP is (-30,-20,-28) and CAD_IP is
		// (-30,-20,0). ASE_IP is the only point that is not at z 0.
		getNamedPointLocal("SVG_IP").set(-getXDimension()/2f, getYDimension()/2f, 0);
		getNamedPointLocal("ASE_IP").set(-getXDimension()/2f, -(getYDimension()/2f), -28);
		getNamedPointLocal("CAD_IP").set(-getXDimension()/2f, -(getYDimension()/2f), 0);
		
		getNamedPointLocal("SBL").set(-getXDimension()/2f, getYDimension()/2f, 0);
		getNamedPointLocal("SFL").set(-getXDimension()/2f, -getYDimension()/2f, 0);
		getNamedPointLocal("SBR").set(getXDimension()/2f, getYDimension()/2f, 0);
		getNamedPointLocal("SFR").set(getXDimension()/2f, -getYDimension()/2f, 0);
	}

	
	public BasicStorage getParentStorage(){
		// Walks up the parent chain and returns the nearest BasicStorage ancestor, or null if none
		// is found.
		EntityObject ancestor = getParentEntity();
		
		while(ancestor != null){
			if (ancestor instanceof BasicStorage){
				return (BasicStorage)ancestor;
			}
			
			ancestor = ancestor.getParentEntity();
		}
		
		return null;
	}
	
	public BasicFreestandingSupport getParentFreestandingSupport(){
		EntityObject ancestor = getParentEntity();
		
		while(ancestor != null){
			if (ancestor instanceof BasicFreestandingSupport){
				return (BasicFreestandingSupport)ancestor;
			}
			
			ancestor = ancestor.getParentEntity();
		}
		
		return null;
	}

	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
		
		BasicStorage basicStorage = getParentStorage();
		
		if (basicStorage != null){
			// An ancestor already in the requested selection state is not set again.
			if (basicStorage.isSelected() != selected){
				basicStorage.setSelected(selected, solution);
			}	
		}
		
		BasicFreestandingSupport basicFreestandingSupport = getParentFreestandingSupport();
		
		if (basicFreestandingSupport != null){
			if (basicFreestandingSupport.isSelected() != selected){
				basicFreestandingSupport.setSelected(selected, solution);
			}	
		}
	}
	
	/**
	 * The empty body means this entity adds nothing to either cut-count vector.
	 */
	public void addToCutSolution(Vector uniqueCutCountResultsVector, Vector otherClassCutCountResultsVector,
							Solution solution, boolean considerLooseMaterials){
		//do nothing
	}
	

	
	public String getPropertyEditorCategoryDefault() {
		return "Storage";
	}
}
