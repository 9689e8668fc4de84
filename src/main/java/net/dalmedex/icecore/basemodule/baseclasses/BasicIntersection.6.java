package net.dalmedex.icecore.basemodule.baseclasses;
import java.awt.geom.Line2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.industry.walls.extrusions.GenericConnector;

import org.apache.log4j.Logger;

public class BasicIntersection extends TransformableTriggerUser implements PlanDetailPaintable, GeneralIntersectionInterface, BasicAttributeGrippable, SnappableEntityInterface {

	private static Logger logger = Logger.getLogger(BasicIntersection.class);

	protected int intersectionType = 1;
	public VectorWithUndo<IntersectionArmInterface> armVector = new VectorWithUndo<IntersectionArmInterface>();
	private VectorWithUndo<IntersectionArmInterface> NoPanelArmVector = new VectorWithUndo<IntersectionArmInterface>();

	public String toString() {
    	String arms = " " + armVector.size();
    	for (IntersectionArmInterface arm : armVector) {
    		arms += " " + arm;
    	}
    	return hashCode() + "  type: " + getArmVector().size() + " rotation: " + getRotation() + " base point " + getBasePoint3f() + " " + getOptionId() + " Arms: " + arms;
    }

	/*
	 * Tooltip for the SnappableEntityInterface
	 */
	public String getToolTip(Point3f point) {
		return getDescription();
	}

	public void pushIntentToWallAttributes(String intent) {
		ILineInterface workingWallSet = null;
		Point3f intersectionWorldPoint = getBasePointWorldSpace();
		for (IntersectionArmInterface arm : armVector) {
			workingWallSet = arm.getWallSet();

			// only arms whose wall ends here, or any arm of a type 4 intersection
			if ((MathUtilities.isSamePoint(intersectionWorldPoint, workingWallSet.getStartPoint3f(), .001f) ||
	        		MathUtilities.isSamePoint(intersectionWorldPoint, workingWallSet.getEndPoint3f(), .001f) ||
	        		getIntersectionType() == 4) &&
	        		!arm.getIntent().equalsIgnoreCase(intent)) {
				arm.setIntent(intent, intersectionWorldPoint);
			}
		}
	}

	public boolean pointIsNearWall(ILineInterface wallSet, Point3f testPoint) {
		//Test the distance of the point to the wall's segment
        Line2D.Float centerLine = new Line2D.Float(wallSet.getStartPoint3f().x, wallSet.getStartPoint3f().y, wallSet.getEndPoint3f().x, wallSet.getEndPoint3f().y);
        // ptSegDistSq is squared, so 25 means a 5-unit radius in plan. Z is ignored, and a point
        // exactly 5 away, such as offset (3, 4), is not near.
        return (centerLine.ptSegDistSq(testPoint.x, testPoint.y) < (5 * 5));
	}

	public Vector<ILineInterface> getWallSetsFromArms() {
		Vector<ILineInterface> wallSetVector = new Vector<ILineInterface>();
		ILineInterface curWallSet = null;
		// The double cast only gets past generics. Every arm in both vectors must really be a
		// BasicIntersectionArm, or the loop throws ClassCastException.
		for (BasicIntersectionArm arm : (Vector<BasicIntersectionArm>) (Vector) getExtendedArmVector()) {
			curWallSet = arm.getWallSet();
			if (curWallSet != null && !VectorUtilities.vectorContains(wallSetVector, curWallSet))
				wallSetVector.add(curWallSet);
		}
		return wallSetVector;
	}

	public Vector<SubILineInterface> getSubWallsFromExtendedArms() {
	    Vector<SubILineInterface> subWallVector = new Vector<SubILineInterface>();
	    SubILineInterface curSubWall = null;
	    for (IntersectionArmInterface arm : getExtendedArmVector()) {
	        curSubWall = arm.getSubWall();
	        if (curSubWall != null && !VectorUtilities.vectorContains(subWallVector, curSubWall))
	            subWallVector.add(curSubWall);
	    }
	    return subWallVector;
	}

	public void modifyAttributeValue(String key, String sValue) {
		super.modifyAttributeValue(key, sValue);
		// Any attribute change flags the general snap set as modified.
		getGeneralSnapSet().setModified(true);
	}

	public void setCurrentOption(OptionObject newOption) {
		// drop the pull back, wall break, cut panel length and trim adjustment attributes
		removeInvalidAttributes();

		setOldOption(getCurrentOption());
		super.setCurrentOption(newOption);
	}

	private void removeInvalidAttributes() {
		HashMap h = getAttributeHashMap();
		// Keys are copied to an array first so that removing entries does not disturb iteration
		// over the live key set.
		Object keys[] = h.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			// This is a substring match, so any key merely containing one of these words is
			// removed too, not only exact names.
			if(((String)keys[i]).indexOf("PullBack") != -1 ||
			   ((String)keys[i]).indexOf("WallToBreak") != -1 ||
			   ((String)keys[i]).indexOf("CutPanelLength") != -1 ||
			   ((String)keys[i]).indexOf("WallTrimAdjustment") != -1 ) {
				h.remove(keys[i]);
			}
		}
	}
	private void removeInvalidAttribute(String key) {
		HashMap h = getAttributeHashMap();
		Object keys[] = h.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			if(((String)keys[i]).equals(key)) {
				h.remove(keys[i]);
			}
		}
	}

    public void cloneChildren(EntityObject newParent) {
    	Iterator i = getChildren();
		EntityObject e = null;
		while (i.hasNext()) {
			e = (EntityObject) i.next();
			// Connectors are skipped, so the new parent receives no connector clones.
			if (!(e instanceof GenericConnector)) {
				newParent.addToTree((EntityObject) e.clone());
			}
		}
	}

    protected void setUpNamedPoints() {
		// All named points start at the origin and are only filled in by the calculate methods.
		addNamedPoint("Arm_1_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_2_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_3_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_4_Point", new Point3f(0f, 0f, 0));

		addNamedPoint("Arm_1_Point_AR", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_2_Point_AR", new Point3f(0f, 0f, 0));
		addNamedPoint("Arm_3_Point_AR", new Point3f(0f, 0f, 0));

		addNamedPoint("Variable_Wallflower_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Cuttable_Point", new Point3f(0f, 0f, 0));

		addNamedPoint("Custom_Arm_1_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Arm_2_Point", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Arm_3_Point", new Point3f(0f, 0f, 0));

		addNamedPoint("Custom_Shape_Point_1", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_2", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_3", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_4", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_5", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_6", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_7", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_8", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_9", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_10", new Point3f(0f, 0f, 0));
		addNamedPoint("Custom_Shape_Point_11", new Point3f(0f, 0f, 0));

		addNamedPoint("VariableZipper_Point_1", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_2", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_3", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_4", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_5", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_6", new Point3f(0f, 0f, 0));
		addNamedPoint("VariableZipper_Point_7", new Point3f(0f, 0f, 0));

		addNamedPoint("ChicagoExtrusion", new Point3f(0f, 0f, 0));
		addNamedPoint("PizzaExtrusion", new Point3f(0f, 0f, 0));
		addNamedPoint("MenageExtrusion", new Point3f(0f, 0f, 0));
		addNamedPoint("StealthMenageExtrusion", new Point3f(0f, 0f, 0));

		addNamedPoint("SpandrelArm", new Point3f(0f, 0f, 0));

		addNamedPoint("Inner2Way_Top", new Point3f());
		addNamedPoint("Inner2Way_Bottom", new Point3f());
		addNamedPoint("Outter2Way_Top", new Point3f());
		addNamedPoint("Outter2Way_Bottom", new Point3f());
		addNamedPoint("TopA", new Point3f());
		addNamedPoint("TopB", new Point3f());
		addNamedPoint("BottomA", new Point3f());
		addNamedPoint("BottomB", new Point3f());
		addNamedPoint("P1", new Point3f());

		addNamedPoint("Top_Center", new Point3f());
    }

    protected void setUpNamedRotations() {
		addNamedRotation("Arm_1_Rotation", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_2_Rotation", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_3_Rotation", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_4_Rotation", new Vector3f(0f, 0f, 0));

		addNamedRotation("Arm_1_Rotation_Local", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_2_Rotation_Local", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_3_Rotation_Local", new Vector3f(0f, 0f, 0));
		addNamedRotation("Arm_4_Rotation_Local", new Vector3f(0f, 0f, 0));

		addNamedRotation("PostTopCap", new Vector3f(0f, 0f, 0));
    }

    protected void calculateNamedRotations() {
    	super.calculateNamedRotations();
    	Vector3f workingVector = null;
    	IntersectionArmInterface workingArm = null;

    	// Arm indices are 1-based. Only arms 1 to 4 get named rotations in setUpNamedRotations,
    	// hence the null checks.
    	for (int i = 1; i<=getArmVector().size(); i++) {

    		workingArm = getArmAtIndex(i);
    		if (workingArm != null) {
        		workingVector = getNamedRotationLocal("Arm_" + (i) + "_Rotation");
        		if (workingVector != null)
					workingVector.set(0, 0, (float) workingArm.getWorldRotation());
				workingVector = getNamedRotationLocal("Arm_" + (i) + "_Rotation_Local");
        		if (workingVector != null)
					workingVector.set(0, 0, convertRotationToLocal((float) workingArm.getWorldRotation()));
    		}
		}

		// Let the extensions have their way
		for (IceCoreExtensionAdapter adapter : PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters()) {
			adapter.calculateExtraNamedRotations(this);
		}
    }

    public void calculateNamedPoints() {
        if(getArmVector().size() == 1) {
            // Only one-way and two-way intersections get their named points computed here, each
            // from half the panel depth. Other arm counts keep their previous values.
            calculate1WayNamedPoints(getPanelDepthForPanels()/2);
        } else if(getArmVector().size() == 2) {
            calculate2WayNamedPoints(getPanelDepthForPanels()/2);
        }
        updateSnappingPoint();
        // Top_Center sits on the local Z axis at the post sub-line length.
        getNamedPointLocal("Top_Center").set(0,0, getPostSubLineLenght());
    }
    
    private float getPanelDepthForPanels() {
        try{
            // An empty arm vector makes get(0) throw. The catch turns that into 0, as does a null
            // wall set.
            IntersectionArmInterface arm = (IntersectionArmInterface) getArmVector().get(0);
            ILineInterface wallSet = arm.getWallSet();
            if(wallSet != null) {
                return wallSet.getPanelDepthForPanels();
            } else {
                return 0;
            }
        } catch(Exception e) {
            System.out.println("Automatically Generated Exception Log(BasicIntersection.java,7975)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
            return 0;
        }        
    }

    /** Sets a fixed 4 x 4 footprint in X and Y Dimension */
    public void calculateDimensions() {
    	setXDimension(4f);
    	setYDimension(4f);
    }

    public boolean touch(Ray line) {
    	// get the basic Intersection cube bounds using the default method
    	return this.cubeContains(line);
    }

    public void calculateLocalSpace() {
        calculateNamedRotations();
        int i = getArmIndexForRotation();
        // The entity's rotation follows the world rotation of the arm chosen by
        // getArmIndexForRotation.
        Vector3f v3 = getNamedRotationLocal("Arm_" + (i) + "_Rotation");
        if (v3 != null)
	        setRotation(v3.z);
    }

	protected int getArmIndexForRotationForAllPanels() {
		// The intersection type doubles as the arm index, so the default type 1 picks arm 1.
		return intersectionType;
	}

    /**
     * With no NoPanels arms the index comes from the intersection type. A three-way with exactly
     * one NoPanels arm uses the special rule. Otherwise the last arm in index order that has
     * panels wins, and if every arm is NoPanels the result stays 1.
     */
    protected int getArmIndexForRotation() {
		int tempIndex = 1;
        int numOfNoPanelArms = getCountOfNoPanelArms();
        int armNumber = 1;
        if (numOfNoPanelArms == 0) {
            tempIndex = getArmIndexForRotationForAllPanels();
        } else if (intersectionType == 3 && numOfNoPanelArms == 1) {
            tempIndex = getArmIndexForRotationForSpecialJUnit3Way();
        } else {
            IntersectionArmInterface l;
            for(int i = 0; i < getArmsOrderedByIndex().size(); i++) {
                l = (IntersectionArmInterface) getArmsOrderedByIndex().get(i);
                if("NoPanels".equals(l.getSegmentType())) {
                    //If the arm doesn't have major panels on it, don't treat the arm as an active arm
                } else {
                    armNumber = i + 1;
                    tempIndex = armNumber;
                }
            }
        }
        return tempIndex;
    }

    /**
     * Takes the last NoPanels arm in index order and returns the arm after it, wrapping round in a
     * three-way: 1 gives 2, 2 gives 3, anything else gives 1. With no NoPanels arm the index stays
     * 1, so the result is 2.
     */
    protected int getArmIndexForRotationForSpecialJUnit3Way() {
    	int tempIndex = 1;
    	int armNumber;
        int i;
        IntersectionArmInterface l;
        for(i = 0; i < getArmsOrderedByIndex().size(); i++) {
            l = (IntersectionArmInterface) getArmsOrderedByIndex().get(i);
            if("NoPanels".equals(l.getSegmentType()) == true) {
                armNumber = i + 1;
                tempIndex = armNumber;
            }
        }
        if(tempIndex == 1) {
            tempIndex = 2;
        } else if(tempIndex == 2) {
            tempIndex = 3;
        } else {
            tempIndex = 1;
        }
        return tempIndex;
    }

    protected int getCountOfNoPanelArms() {
    	int retVal = 0;
    	Iterator<IntersectionArmInterface> armIter = getArmVector().iterator();
    	while (armIter.hasNext()) {
    		IntersectionArmInterface l = armIter.next();
    		if ("NoPanels".equals(l.getSegmentType())) {
    			retVal++;
    		}
    	}
    	return retVal;
    }
    public int getCountOfPanelArms() {
    	int retVal = 0;
    	Iterator<IntersectionArmInterface> armIter = getArmVector().iterator();
    	while (armIter.hasNext()) {
    		IntersectionArmInterface l = armIter.next();
    		if (!"NoPanels".equals(l.getSegmentType())) {
    			retVal++;
    		}
    	}
    	return retVal;
    }

    public int assignAssemblyIndex(int sequenceNumber) {
    	setAssemblyIndex(sequenceNumber);
    	// The intersection takes one sequence number and returns the next free one. For example,
    	// given 7 it keeps 7 and returns 8.
    	sequenceNumber++;
    	return sequenceNumber;
    }

    public boolean hasChanged() {
        // Pull-back and arm changes are checked first. Connector heights are compared only when
        // neither has changed.
        if (havePullBacksChanged() || haveArmsChanged()) {
            return true;
        } else {
            Vector<GenericConnector> connectorVector = getConnectors();
            double startPullBack;
            double endPullBack;
            GenericConnector connector;
            Iterator<GenericConnector> connectorIterator = connectorVector.iterator();
            while (connectorIterator.hasNext()) {
                connector = connectorIterator.next();
                startPullBack = connector.getStartPullBack(((EntityObject) connector).getCurrentOption().getId()).getAdjustmentInInchesD();
                endPullBack = connector.getEndPullBack(((EntityObject) connector).getCurrentOption().getId()).getAdjustmentInInchesD();

                // This is exact double equality. For example, connector height 96 with start and
                // end pull-backs of 1 each gives 94, and any tallest sub-wall height other than
                // exactly 94 counts as a change.
                if (getTallestAdjacentSubWallHeight() != (((TransformableEntity) connector).getHeight() - startPullBack - endPullBack)) {
                    return true;
                }
            }
            return false;
        }
    }
	private boolean haveArmsChanged() {
		Iterator i = getExtendedArmVector().iterator();
		IntersectionArmInterface l = null;
		while (i.hasNext()) {
			l = (IntersectionArmInterface) i.next();
			if (l.hasChanged()) {
				return true;				
			}
		}
		return false;
	}

    protected Matrix4f getEntityWarningPlanTransformMatrix() {
		Matrix4f entityConversionMatrix = new Matrix4f();
		entityConversionMatrix.setIdentity();

		Transform3D rotationTransform = new Transform3D();
		rotationTransform.setIdentity();
		// The negative Z angle undoes the entity's rotation. Because the matrix is rotation times
		// translation, a point is translated first and then rotated.
		rotationTransform.rotZ(-rotationVector.getZ());
		Matrix4f rotationMatrix = new Matrix4f();
		rotationTransform.get(rotationMatrix);

		//translate by the geometric center
		Point3f topCenterPoint = getGeometricCenterPointLocal();
		if (topCenterPoint == null)
			topCenterPoint = new Point3f(3, -3, 0);
		Vector3f translate = new Vector3f(topCenterPoint.x, topCenterPoint.y, topCenterPoint.z);
		Transform3D translateTransform = new Transform3D();
		translateTransform.setTranslation(translate);
		Matrix4f translationMatrix = new Matrix4f();
		translateTransform.get(translationMatrix);

		entityConversionMatrix.mul(rotationMatrix);
		entityConversionMatrix.mul(translationMatrix);

		return entityConversionMatrix;
	}

    public String getAlternateOptionID() {
    	String alternateOptionId = null;
    	if (containsAttributeKey("AlternateOptionID"))
    		alternateOptionId = getAttributeValueAsString("AlternateOptionID");

    	/** if null then fall back to the connector's alternate */
    	if (alternateOptionId == null) {
	    	// The connector is consulted when the attribute is absent or its value is null.
	    	GenericConnector connector = (GenericConnector) getFirstDescendantOfClass(GenericConnector.class);
	    	if (connector != null) {
    			if (connector instanceof TypeableEntity)
    				alternateOptionId = ((TypeableEntity) connector).getAlternateOptionID();
	    	}
    	}

    	return alternateOptionId;
    }

    public boolean isUserDeletable() {
    	return false;
    }

    public String getQuoteDetailLine() {
    	return "";
    }

    public Vector<IntersectionArmInterface> getArmVector() {
        return armVector;
    }
    public Vector<IntersectionArmInterface> getNoPanelArmVector() {
        return NoPanelArmVector;
    }
    
    public Vector<IntersectionArmInterface> getExtendedArmVector() {
    	// A fresh vector is built on every call, with panel arms first and then NoPanel arms.
    	// Changing it does not change either field.
    	Vector<IntersectionArmInterface> clonedNoPanelArmVector = new Vector<IntersectionArmInterface>();
    	clonedNoPanelArmVector.addAll(armVector);
    	clonedNoPanelArmVector.addAll(NoPanelArmVector);
    	return clonedNoPanelArmVector;
    }

    public GeneralSnapSet getWallSnapSet() {
    	logger.error("Using old snap set!!! Should be using getGeneralSnapSet()");
    	// The stack dump shows which caller still uses the old snap set.
    	Thread.dumpStack();
    	return super.getWallSnapSet();
    }

    /**
     * Collects arms to drop: orphans, arms on a wall from another snap set, arms whose wall does
     * not pass through the base point, and end arms not pointing along the wall. Mid-wall arms go
     * when validArmForSubWall rejects them. Arms with a null wall set are always kept.
     */
    public void validateIntersectionArms() {
    	Vector<IntersectionArmInterface> armArray = new Vector<IntersectionArmInterface>();
    	ILineInterface wallSet = null;
    	// Removal happens only after the loop, on this copy, so the arm vectors are not changed
    	// while being iterated.
    	VectorWithUndo<IntersectionArmInterface> clonedArmsAndNoPanelArmsVector = new VectorWithUndo<IntersectionArmInterface>();
    	clonedArmsAndNoPanelArmsVector.addAll(armVector);
    	clonedArmsAndNoPanelArmsVector.addAll(NoPanelArmVector);
    	for (IntersectionArmInterface arm : clonedArmsAndNoPanelArmsVector) {
    		wallSet = arm.getWallSet();
    		if (wallSet != null) {
    			GeneralSnapSet wallSnapSet = getGeneralSnapSet();
    		    if (wallSnapSet == null) {
	        		//Orphan
					if (!VectorUtilities.vectorContains(armArray, arm))
						armArray.add(arm);
	        	} else if (!wallSnapSet.equals(wallSet.getGeneralSnapSet())) {
	        		if (!VectorUtilities.vectorContains(armArray, arm))
	        			armArray.add(arm);
	        	} else if (!MathUtilities.isPointOnLine(wallSet.getStartPoint3f(), wallSet.getEndPoint3f(), getBasePointWorldSpace())) {
	        		if (!VectorUtilities.vectorContains(armArray, arm))
	        			armArray.add(arm);
	        	} else if (isWallEndIntersection(wallSet)) {
	        		//Anchored to one endpoint
	        		if ((MathUtilities.isSamePoint(wallSet.getStartPoint3f(), getBasePointWorldSpace(), .01f) && !MathUtilities.isSameFloat(arm.getWorldRotation(), MathUtilities.normalizeRotation(wallSet.getRotationWorldSpace()), .01f)) ||
	        			(MathUtilities.isSamePoint(wallSet.getEndPoint3f(), getBasePointWorldSpace(), .01f) && !MathUtilities.isSameFloat(arm.getWorldRotation(), MathUtilities.normalizeRotation((wallSet.getRotationWorldSpace() + (float) Math.PI)), .01f)))  {
	        			if (!VectorUtilities.vectorContains(armArray, arm))
	        				armArray.add(arm);
	        		}
	        	} else if( !isWallEndIntersection(wallSet) && !validArmForSubWall(arm)) {
	        	    armArray.add(arm);
	            }
    		}
    	}
    	removeInvalidArms(armArray);
    }
}
