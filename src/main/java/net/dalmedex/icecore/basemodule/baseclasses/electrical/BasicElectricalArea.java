/*
 * Models an electrical area that sits inside an electrical run. It sizes itself from its parent
 * run and places two receptacle points on its far X face. It reports which side it faces and picks
 * a Single or Double area type from the run's length. solve validates child types only when the
 * area is modified, then runs the inherited solve, then modifyCurrentOption, which sets the
 * area-type attribute before the inherited option update. Receptacles are found among the direct
 * children.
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
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.constants.BaseAttributeNameConstants;

public class BasicElectricalArea
    extends TransformableEntity
    implements BaseAttributeNameConstants
{
                
    /**
     * Inset from each Z end to a receptacle hole centre, in model units; calculateNamedPoints uses
     * it for both receptacles.
     */
    public static final float EDGE_TO_CENTER_HOLE_OFFSET = 12.08f;
    public static final String NAMED_POINT_LEFT_RECEPTACLE = "LH_Recp";
    public static final String NAMED_POINT_RIGHT_RECEPTACLE = "RH_Recp";
    
    public BasicElectricalArea(String id , TypeObject t, OptionObject o)
    {
        super(id, t, o);
        // Both named points are registered here with zero coordinates so that calculateNamedPoints
        // can later fetch them and set their coordinates in place.
        setupNamedPoints();
    }
    
    public TransformableEntity buildClone(BasicElectricalArea newClone)
    {
        super.buildClone(newClone);
        return newClone;
    }
    
    public EntityObject frameClone(EntityObject eo)
    {
    	// frameClone reads type and option through the getters, while clone reads the fields
    	// directly; both give a fresh area with the same id.
    	return buildFrameClone(new BasicElectricalArea(getId() , getCurrentType() , getCurrentOption()) , eo);
    }
    
    public TransformableEntity buildClone2(BasicElectricalArea newClone)
    {
        super.buildClone2(newClone);
        return newClone;
    }
    
    public Object clone()
    {
    	return buildClone(new BasicElectricalArea(getId() , currentType , currentOption));
    }
    
    public EntityObject buildFrameClone(BasicElectricalArea newClone , EntityObject eo)
    {
    	super.buildFrameClone(newClone, eo);
    	return newClone;
    }
    
    protected void setupNamedPoints()
    {
        addNamedPoint(NAMED_POINT_LEFT_RECEPTACLE, new Point3f());
        addNamedPoint(NAMED_POINT_RIGHT_RECEPTACLE, new Point3f());
    }
    protected void calculateNamedPoints()
    {
        super.calculateNamedPoints();
        Point3f geometricCenterLocal = getGeometricCenterPointLocal();
        // Both receptacles lie on the face at x equal to the X dimension, at the centre height.
        // The left one is 12.08 in from the z = 0 end; with Z = 48 the right one below sits at z =
        // -48 + 12.08 = -35.92.
        getNamedPointLocal(NAMED_POINT_LEFT_RECEPTACLE).set(getXDimension(), geometricCenterLocal.y, 0 - EDGE_TO_CENTER_HOLE_OFFSET);
        getNamedPointLocal(NAMED_POINT_RIGHT_RECEPTACLE).set(getXDimension(), geometricCenterLocal.y, -getZDimension() + EDGE_TO_CENTER_HOLE_OFFSET);
    }

    protected void calculateDimensions()
    {
        super.calculateDimensions();
        BasicElectricalyRunable elecRun = getElectricalRun();
        // Without a parent run the dimensions stay as the inherited calculation left them. With
        // one, the area takes half the run's X depth and its full Y and Z, so a run 4 deep gives
        // an area 2 deep.
        if(elecRun != null)
        {
            setXDimension(elecRun.getXDimension()/2);
            setYDimension(elecRun.getYDimension());
            setZDimension(elecRun.getZDimension());
        } 
        
    }
    
    protected void calculateGeometricCenter()
    {
        // Z is halved as a negative value because the area extends toward negative Z from its
        // origin, matching the receptacle offsets.
        setGeometricCenterPointLocal(new Point3f(getXDimension()/2, getYDimension()/2, -getZDimension()/2));
    }
    

    public BasicElectricalyRunable getElectricalRun()
    {
        EntityObject parentEO = getParentEntity();
        // Only the direct parent is checked; a parent of any other type, or no parent, gives null.
        if(parentEO != null && parentEO instanceof BasicElectricalyRunable)
            return (BasicElectricalyRunable)parentEO;
        return null;
    }

    public int getSide()
    {
        // Returns 0 when the Y rotation is within 0.01 of π, or within 0.01 of 0 when the owning
        // segment is flipped, and 1 otherwise. For example, a rotation of 3.14 on an unflipped
        // segment gives 0.
        BasicSegment segment = getParent(BasicSegment.class);
        double threshold = Math.PI;
        if(segment != null && segment.isFlipped())
        {
            threshold = 0;
        }
        
        if(MathUtilities.isSameFloat(rotationVector.getY(), (float)threshold, 0.01f))
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }
    
    public Collection<BasicElectricalReceptacle> getReceptacles(){
        Collection<BasicElectricalReceptacle> receps = new Vector<BasicElectricalReceptacle>();
        for(Iterator<EntityObject> i = this.getChildren(); i.hasNext(); ){
            Object o = i.next();
            if(o instanceof BasicElectricalReceptacle){
                receps.add((BasicElectricalReceptacle)o);
            }
        }
        return receps;
    }
    
    /**
     * Filters getReceptacles down to the non-null receptacles flagged wireable, returning a new
     * Vector that is empty when none qualify.
     */
    public Collection<BasicElectricalReceptacle> getWireableReceptacles()
    {
        Collection<BasicElectricalReceptacle> receps = new Vector<BasicElectricalReceptacle>();
        for (BasicElectricalReceptacle receptacle : getReceptacles()) {
            if(receptacle != null && receptacle.isWireablePart())
            {
                receps.add(receptacle);
            }
        }
        return receps;
    }
    
    public void solve()
    {
        if(isModified())
        {
            validateChildTypes();
        }
        super.solve();
        modifyCurrentOption();
    }
    
    public void modifyCurrentOption()
    {
        validateIndicator();
        super.modifyCurrentOption();
    }
    
    protected void validateIndicator()
    {
        String indicator = getSegmentWidthIndicator();
        // Only an indicator of exactly "24" gives Single; any other width, or null when there is
        // no parent run, gives Double.
        if("24".equals(indicator))
        {
            createNewAttribute("Generic_Electrical_Area_Type", "Single");
        }
        else
        {
            createNewAttribute("Generic_Electrical_Area_Type", "Double");
        }
    }
    
    public String getSegmentWidthIndicator()
    {
        BasicElectricalyRunable elecRun = getElectricalRun();
        if(elecRun != null)
        {
            // The rounded length is turned into text and cut at the first dot, so a length of 23.7
            // that rounds to 24.0 yields "24".
            String dim = String.valueOf(MathUtilities.round(elecRun.getLength(), 0));
            int index = dim.indexOf(".");
            dim = dim.substring(0 , index);
            return dim;
        }
        return null;
    }
    
    public String getPropertyEditorCategoryDefault()
    {
        return "Electrical";
    }
    
    public boolean contributeGeomCenter()
    {
        return false;
    }
    
}
