/*
 * Adds four attribute-driven resize grips to a box-shaped transformable entity: two change the
 * width along X and two change the depth along Y. It also tries to snap into a surrounding snap
 * set on its first calculation. The constructor builds the snapper, registers the named points and
 * creates the grips. After each solve, updateGrips moves every grip to its edge. Every 2D, 3D,
 * teardown and selection call is handed on to all four grips after the superclass handles the
 * entity. For a grip, getAttributeMap lists each allowed attribute value as a point measured from
 * the opposite edge, and that grip's listener shifts the base point by half the size change.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

import org.xith3d.scenegraph.Group;

public class BasicStorageCastors extends TransformableTriggerUser implements BasicAttributeGrippable{
	/**
	 * All four grips are null until setupGripPainters runs in the constructor; every draw,
	 * destroy, selection and update method uses them without a null check.
	 */
	private BasicAttributeGrip rightWidthGrip, leftWidthGrip, bottomDepthGrip, topDepthGrip;
	
	/**
	 * Built with this entity, 0f and the GeneralSnapSet and Solution classes; it is used only by
	 * doInitialCalculate.
	 */
	private EntityBoundsIntersectSnapper snapper; 
	
	
	public BasicStorageCastors(String id, TypeObject currentType,OptionObject currentOption) {
		super(id, currentType, currentOption);
		
		snapper = new EntityBoundsIntersectSnapper(this, 0f, GeneralSnapSet.class, Solution.class);
		
		// Named points are registered here with placeholder values, and calculateNamedPoints later
		// fills them in by name, so the names in both methods must match.
		setupNamedPoints();
		setupGripPainters();
	}
	
	/**
	 * Adds no state of its own; the grips and snapper of the copy come from its own constructor.
	 */
	public BasicStorageCastors buildClone(BasicStorageCastors newEntity){
		super.buildClone(newEntity);
		
		return newEntity;
	}
	
	public BasicStorageCastors buildClone2(BasicStorageCastors newEntity){
		super.buildClone2(newEntity);
		
		return newEntity;
	}
	
	public Object clone(){
		// The copy is built with the same id, type and option, so it gets fresh grips and a fresh
		// snapper before buildClone copies the superclass state.
		return buildClone(new BasicStorageCastors(getId(), currentType, currentOption));
	}
	
	public EntityObject buildFrameClone(BasicStorageCastors newFrame,EntityObject originalInclusionFrame){
		super.buildFrameClone(newFrame, originalInclusionFrame);
		
		return newFrame;
	}

	public void afterSolve(Collection<EntityObject> solvedEntities) {
		// Passing null refreshes all four grips from the solved width and depth attributes before
		// the superclass afterSolve runs.
		updateGrips(null);
		super.afterSolve(solvedEntities);
	}
	
	
	protected void calculateGeometricCenter() {
		// The center is half the Z dimension along Z: for a Z dimension of 30 it is (0,0,15).
		// Grips and candidate grip points are placed at this z.
		setGeometricCenterPointLocal(new Point3f(0,0,this.getZDimension()/2f));
	}
	
	protected void setupNamedPoints(){
		addNamedPoint("SBL", new Point3f());
		addNamedPoint("SFL", new Point3f());
		addNamedPoint("SBR", new Point3f());
		addNamedPoint("SFR", new Point3f());
		addNamedPoint("SBL_DOWN", new Point3f());
		addNamedPoint("SFL_DOWN", new Point3f());
		addNamedPoint("SBR_DOWN", new Point3f());
		addNamedPoint("SFR_DOWN", new Point3f());
	}
	
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();

		// X is the width and Y the depth, with B points on +Y and F points on -Y. For X 60, Y 40,
		// Z 10 this gives SBL (-30,20,0) and SFR (30,-20,0).
		getNamedPointLocal("SBL").set(-getXDimension()/2f, getYDimension()/2f, 0);
		getNamedPointLocal("SFL").set(-getXDimension()/2f, -getYDimension()/2f, 0);
		getNamedPointLocal("SBR").set(getXDimension()/2f, getYDimension()/2f, 0);
		getNamedPointLocal("SFR").set(getXDimension()/2f, -getYDimension()/2f, 0);
		// The _DOWN points repeat the same four corners at z equal to the Z dimension, so the same
		// sizes give SFR_DOWN (30,-20,10).
		getNamedPointLocal("SBL_DOWN").set(-getXDimension()/2f, getYDimension()/2f, getZDimension());
		getNamedPointLocal("SFL_DOWN").set(-getXDimension()/2f, -getYDimension()/2f, getZDimension());
		getNamedPointLocal("SBR_DOWN").set(getXDimension()/2f, getYDimension()/2f, getZDimension());
		getNamedPointLocal("SFR_DOWN").set(getXDimension()/2f, -getYDimension()/2f, getZDimension());
	}
	
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection targets) {
		// Besides the superclass targets, only the two F corners at z equal to the Z dimension are
		// published as snap points.
		super.addSimpleSnapTargets(targets);
				
		//snap points at the front bottom corners, turned a quarter turn
		targets.addWorldSpaceSnapPoint("SFR_DOWN", getNamedPointWorld("SFR_DOWN"), getRotationWorldSpace()+(float)(Math.toRadians(90)));
		targets.addWorldSpaceSnapPoint("SFL_DOWN", getNamedPointWorld("SFL_DOWN"), getRotationWorldSpace()+(float)(Math.toRadians(90)));
	}
	
	protected void doInitialCalculate() {
		super.doInitialCalculate();
		
		// A snap is attempted only while the entity is marked modified, and only after the
		// superclass initial calculation has run.
		if (isModified()){
			snapper.trySnap();
		}	
	}
	
	public void calculate() {
		super.calculate();
	}
	
	public void destroy(){
		// HACK PROTECTION!!!!!!!!
		if (getParentEntity() instanceof GeneralSnapSet){
			// If the entity sits in a GeneralSnapSet and a solution has a selection list that does
			// not contain it, destruction is cancelled. The entity is marked modified, added back
			// to the tree, and the method returns without calling super.destroy. With no solution
			// or a null list, it falls through and is destroyed.
			Solution solution = getSolution();
			if (solution != null){
				Vector selectedEntities = solution.getSelectedEntities();
				if (selectedEntities != null && selectedEntities.contains(this) == false){
					setModified(true);
					solution.addToTree(this);
					return;
				}	
			}
		}
		
		super.destroy();
	}
	
	public void cutFromTree() {
		// Any parent snap set is marked modified before this entity is cut out of the tree.
		GeneralSnapSet snapSet = getGeneralSnapSet();
		if ( snapSet != null ) {
			snapSet.setModified(true);
		}
		super.cutFromTree();
	}	
	
	public void draw2D(int canvasID, Ice2DContainer container, SolutionSetting settings) {
		super.draw2D(canvasID, container, settings);
		
		// Grips are drawn after the entity itself, in the order left, right, top, bottom; the same
		// order is used by every forwarding method below.
		leftWidthGrip.draw2D(canvasID, container, settings);
		rightWidthGrip.draw2D(canvasID, container, settings);
		topDepthGrip.draw2D(canvasID, container, settings);
		bottomDepthGrip.draw2D(canvasID, container, settings);
	}
	
	public void destroy2DAsset() {
		super.destroy2DAsset();
		
		leftWidthGrip.destroy2DAsset();
		rightWidthGrip.destroy2DAsset();
		topDepthGrip.destroy2DAsset();
		bottomDepthGrip.destroy2DAsset();
	}
	
	public void cutFromTree2D(){
		super.cutFromTree2D();
		
		leftWidthGrip.cutFromTree2D();
		rightWidthGrip.cutFromTree2D();
		topDepthGrip.cutFromTree2D();
		bottomDepthGrip.cutFromTree2D();
	}
	
	public void draw2DElevation(int canvasID, Ice2DContainer container, boolean justTop, SolutionSetting settings) {
		super.draw2DElevation(canvasID, container, justTop, settings);
		
		leftWidthGrip.draw2DElevation(canvasID, container, settings);
		rightWidthGrip.draw2DElevation(canvasID, container, settings);
		topDepthGrip.draw2DElevation(canvasID, container, settings);
		bottomDepthGrip.draw2DElevation(canvasID, container, settings);
	}
	
	public void destroy2DElevation() {
		super.destroy2DElevation();
		
		leftWidthGrip.destroy2DElevation();
		rightWidthGrip.destroy2DElevation();
		topDepthGrip.destroy2DElevation();
		bottomDepthGrip.destroy2DElevation();
	}

	public void draw3D(Group baseGroup, int mode) {
		
		// The dirty state is read before super.draw3D runs, and the grips are redrawn only if it
		// was dirty at that point.
		boolean dirty = isDirty(mode);
		
		super.draw3D(baseGroup, mode);
		
		if (dirty){
			leftWidthGrip.draw3D(baseGroup, mode);
			rightWidthGrip.draw3D(baseGroup, mode);
			topDepthGrip.draw3D(baseGroup, mode);
			bottomDepthGrip.draw3D(baseGroup, mode);
		}
	}
	
	public void destroy3D(){
		super.destroy3D();
		
		leftWidthGrip.destroy3D();
		rightWidthGrip.destroy3D();
		topDepthGrip.destroy3D();
		bottomDepthGrip.destroy3D();
	}
	
	/**
	 * Builds a sorted set of candidate points for one grip, one per allowed value of the width
	 * attribute (left and right grips) or the depth attribute (top and bottom grips), as listed by
	 * IndicatorUtilities. A grip that matches none of the four, or a missing attribute, gives an
	 * empty set. Each point carries a clone of the attribute set to that value.
	 */
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
		SortedSet<AttributeGripPoint> gripPoints = new TreeSet<AttributeGripPoint>();
		
		if (grip.equals(rightWidthGrip)){
			String attributeName = getWidthAttribute();
			
			Attribute baseAttribute = getAttributeObject(attributeName);
			
			if (baseAttribute != null){
				Vector allOptions = getCurrentType().getPossibleOptionVector();
				Vector otherConditions = new  Vector();
        	
				float z = getGeometricCenterPointLocal().z;
        	
				Vector attributeValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(attributeName, this, otherConditions, allOptions);

				for (Iterator it=attributeValues.iterator();it.hasNext();){
					String value = (String)it.next();

					Attribute testAttribute = (Attribute)baseAttribute.clone();
					testAttribute.setCurrentValueAsString(value);

					// The value is parsed as a float and truncated to an int, so "72.5" gives 72;
					// a value that is not numeric throws NumberFormatException.
					int gripCenterValueMeasurement = (int)Float.parseFloat(value);
	        			
					// Measured from the -X edge: for X 60 and value 72, x = -30 + 72 = 42.
					Point3f gripCenter = new Point3f(-(getXDimension()/2f) + gripCenterValueMeasurement, 0, z);
					
					AttributeGripPoint gripPoint = new AttributeGripPoint(gripCenter, gripCenterValueMeasurement, new Attribute[] { testAttribute } );
		        		
					gripPoints.add(gripPoint);
				}
			}
			
		} else if (grip.equals(leftWidthGrip)){
			String attributeName = getWidthAttribute();
			
			Attribute baseAttribute = getAttributeObject(attributeName);
			
			if (baseAttribute != null){
				Vector allOptions = getCurrentType().getPossibleOptionVector();
				Vector otherConditions = new  Vector();
        	
				float z = getGeometricCenterPointLocal().z;
        	
				Vector attributeValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(attributeName, this, otherConditions, allOptions);

				for (Iterator it=attributeValues.iterator();it.hasNext();){
					String value = (String)it.next();

					Attribute testAttribute = (Attribute)baseAttribute.clone();
					testAttribute.setCurrentValueAsString(value);

					int gripCenterValueMeasurement = (int)Float.parseFloat(value);
	        			
					// Measured from the +X edge: for X 60 and value 72, x = 30 - 72 = -42.
					Point3f gripCenter = new Point3f((getXDimension()/2f) - gripCenterValueMeasurement, 0, z);
					
					AttributeGripPoint gripPoint = new AttributeGripPoint(gripCenter, gripCenterValueMeasurement, new Attribute[] { testAttribute } );
		        		
					gripPoints.add(gripPoint);
				}
			}
		} else if (grip.equals(topDepthGrip)){
			String attributeName = getDepthAttribute();
			
			Attribute baseAttribute = getAttributeObject(attributeName);
			
			if (baseAttribute != null){
				Vector allOptions = getCurrentType().getPossibleOptionVector();
				Vector otherConditions = new  Vector();
        	
				float z = getGeometricCenterPointLocal().z;
        	
				Vector attributeValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(attributeName, this, otherConditions, allOptions);

				for (Iterator it=attributeValues.iterator();it.hasNext();){
					String value = (String)it.next();

					Attribute testAttribute = (Attribute)baseAttribute.clone();
					testAttribute.setCurrentValueAsString(value);

					int gripCenterValueMeasurement = (int)Float.parseFloat(value);
	        			
					// Measured from the -Y edge: for Y 40 and value 50, y = -20 + 50 = 30.
					Point3f gripCenter = new Point3f(0, -(getYDimension()/2f) + gripCenterValueMeasurement, z);
					
					AttributeGripPoint gripPoint = new AttributeGripPoint(gripCenter, gripCenterValueMeasurement, new Attribute[] { testAttribute } );
		        		
					gripPoints.add(gripPoint);
				}
			}
		} else if (grip.equals(bottomDepthGrip)){
			String attributeName = getDepthAttribute();
			
			Attribute baseAttribute = getAttributeObject(attributeName);
			
			if (baseAttribute != null) {
				Vector allOptions = getCurrentType().getPossibleOptionVector();
				Vector otherConditions = new  Vector();

				float z = getGeometricCenterPointLocal().z;

				Vector attributeValues = IndicatorUtilities
						.getPossibleAttributeValuesConsideringHigherPriorities(
								attributeName, this, otherConditions,
								allOptions);

				for (Iterator it = attributeValues.iterator(); it.hasNext();) {
					String value = (String) it.next();

					Attribute testAttribute = (Attribute) baseAttribute.clone();
					testAttribute.setCurrentValueAsString(value);

					int gripCenterValueMeasurement = (int) Float.parseFloat(value);

					// Measured from the +Y edge: for Y 40 and value 50, y = 20 - 50 = -30.
					Point3f gripCenter = new Point3f(0, (getYDimension() / 2f)
							- gripCenterValueMeasurement, z);

					AttributeGripPoint gripPoint = new AttributeGripPoint(
							gripCenter, gripCenterValueMeasurement,
							new Attribute[] { testAttribute });

					gripPoints.add(gripPoint);
				}
			}
		}
		
		return gripPoints;
	}
	
	/**
	 * A null argument refreshes all four grips; otherwise only the grip equal to the argument is
	 * refreshed. Each grip takes the current attribute value, sits on its own edge at the center z
	 * and is anchored on the opposite edge. If the attribute is missing, that grip is left
	 * unchanged.
	 */
	public void updateGrips(BasicAttributeGrip gripToUpdate) {
		
		if (gripToUpdate == null || gripToUpdate.equals(rightWidthGrip)){
			Attribute currentWidthAttribute = getAttributeObject(getWidthAttribute());
        	
			if (currentWidthAttribute != null){
				AttributeGripPoint gripPoint = new AttributeGripPoint(currentWidthAttribute);
        		
				rightWidthGrip.updateGrip(gripPoint);
        		
				// The right grip sits on the +X edge and is anchored on the -X edge: for X 60 that
				// is (30,0,z) and (-30,0,z).
				rightWidthGrip.setLocation(new Point3f(getXDimension()/2f, 0, getGeometricCenterPointLocal().z));
				rightWidthGrip.setAnchorLocation(new Point3f(-getXDimension()/2f, 0, getGeometricCenterPointLocal().z));
			}
		}
		
		if (gripToUpdate == null || gripToUpdate.equals(leftWidthGrip)){
			Attribute currentWidthAttribute = getAttributeObject(getWidthAttribute());
        	
			if (currentWidthAttribute != null){
				AttributeGripPoint gripPoint = new AttributeGripPoint(currentWidthAttribute);
        		
				leftWidthGrip.updateGrip(gripPoint);
        		
				// The left grip is the mirror image: it sits at -X/2 and is anchored at +X/2.
				leftWidthGrip.setLocation(new Point3f(-getXDimension()/2f, 0, getGeometricCenterPointLocal().z));
				leftWidthGrip.setAnchorLocation(new Point3f(getXDimension()/2f, 0, getGeometricCenterPointLocal().z));
			}
		}
		
		if (gripToUpdate == null || gripToUpdate.equals(topDepthGrip) ){
			Attribute currentWidthAttribute = getAttributeObject(getDepthAttribute());
        	
			if (currentWidthAttribute != null){
				AttributeGripPoint gripPoint = new AttributeGripPoint(currentWidthAttribute);
        		
				topDepthGrip.updateGrip(gripPoint);
        		
				// The top grip sits on the +Y edge and is anchored on -Y; the bottom grip below it
				// is the reverse.
				topDepthGrip.setLocation(new Point3f(0, getYDimension()/2f, getGeometricCenterPointLocal().z));
				topDepthGrip.setAnchorLocation(new Point3f(0, -getYDimension()/2f, getGeometricCenterPointLocal().z));
			}
		}
		
		if (gripToUpdate == null || gripToUpdate.equals(bottomDepthGrip)){
			Attribute currentWidthAttribute = getAttributeObject(getDepthAttribute());
        	
			if (currentWidthAttribute != null){
				AttributeGripPoint gripPoint = new AttributeGripPoint(currentWidthAttribute);
        		
				bottomDepthGrip.updateGrip(gripPoint);
        		
				bottomDepthGrip.setLocation(new Point3f(0, -getYDimension()/2f, getGeometricCenterPointLocal().z));
				bottomDepthGrip.setAnchorLocation(new Point3f(0, getYDimension()/2f, getGeometricCenterPointLocal().z));
			}
		}
	}

	public void setupGripPainters() {
		// Width grips are built with 0 and depth grips with 2 as the second argument; each grip
		// then gets a listener that shifts the base point by half the size change.
		leftWidthGrip = new RelativeAttributeGrip(this, 0);
		rightWidthGrip = new RelativeAttributeGrip(this, 0);
		
		topDepthGrip = new RelativeAttributeGrip(this, 2);
		bottomDepthGrip = new RelativeAttributeGrip(this, 2);
		
		
		leftWidthGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue) {
				// A newValue that is not numeric throws NumberFormatException here.
				float newXDimension = Float.parseFloat(newValue);
    			
				// For a width change from 60 to 80, posX is 10, and the base point becomes
				// (-10,0,0): half the growth, on the -X side.
				float posX = (newXDimension - getXDimension())/2f;
				
				setBasePointLocal(new Point3f(-posX,0,0)); 
    			
				return true;
			}
		});
		
		rightWidthGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue) {
				float newXDimension = Float.parseFloat(newValue);
    			
				float posX = (newXDimension - getXDimension())/2f;
				
				// The right grip uses the same half-difference with a positive sign: a width
				// change from 60 to 80 gives (10,0,0).
				setBasePointLocal(new Point3f(posX,0,0)); 
    			
				return true;
			}
		});
		
		topDepthGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue) {
				float newYDimension = Float.parseFloat(newValue);
    			
				float posY = (newYDimension - getYDimension())/2f;
				
				// For a depth change from 40 to 50, posY is 5, and the base point becomes (0,5,0);
				// the bottom grip below uses (0,-5,0).
				setBasePointLocal(new Point3f(0,posY,0)); 
    			
				return true;
			}
		});
		
		bottomDepthGrip.addListener(new GripListener(){
			public boolean gripChanged(BasicAttributeGrip grip, String oldValue, String newValue) {
				float newYDimension = Float.parseFloat(newValue);
    			
				float posY = (newYDimension - getYDimension())/2f;
				
				setBasePointLocal(new Point3f(0,-posY,0)); 
    			
				return true;
			}
		});
	}
	
	public List<BasicAttributeGrip> getGrips() {
		// A new list is built on each call, in the order left, right, top, bottom.
		List<BasicAttributeGrip> gripList = new LinkedList<BasicAttributeGrip>();
		
		gripList.add(leftWidthGrip);
		gripList.add(rightWidthGrip);
		
		gripList.add(topDepthGrip);
		gripList.add(bottomDepthGrip);
		
		return gripList;
	}
	
	public void setSelected(boolean selected, Solution solution) {
		// Selection is passed on to all four grips after the superclass has applied it to the
		// entity.
		super.setSelected(selected, solution);
		
		leftWidthGrip.setSelected(selected);
		rightWidthGrip.setSelected(selected);
		
		topDepthGrip.setSelected(selected);
		bottomDepthGrip.setSelected(selected);
	}
	
	
	/**
	 * The attribute names returned by these two methods are read by both getAttributeMap and
	 * updateGrips.
	 */
	private String getDepthAttribute() {
		return "Worksurface_DepthA";
	}
	
	private String getWidthAttribute() {
		return "Worksurface_WidthA";
	}
	
	public String getPropertyEditorCategoryDefault() {
		return "Storage";
	}
}
