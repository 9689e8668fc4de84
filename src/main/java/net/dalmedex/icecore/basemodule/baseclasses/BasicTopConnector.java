/*
 * Models a resizable part raised a fixed 27.75 units above its base. It keeps four relative
 * attribute grips: two change the width attribute and two change the depth attribute. The
 * constructor registers named points and then creates the grips. Each solve moves all four grips
 * to the current dimensions, and every draw, teardown and selection call is passed on to them
 * after the superclass has run. getAttributeMap lists the positions a dragged grip may snap to,
 * and each grip's listener shifts the base point when its value changes. When this entity is
 * modified and has no worksurface ancestor, it snaps against snap-set or solution bounds. When
 * adding it to a solution while the global snap flag is on, it tries to snap into a worksurface.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityBoundsIntersectSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityPointInRectangleSnapper;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceInterface;

import org.xith3d.scenegraph.Group;

public class BasicTopConnector extends TransformableTriggerUser implements BasicAttributeGrippable{
    
    
    
    
    /**
     * Grips exist only after setupGripPainters below has run, so the grip fields are null for
     * anything the superclass constructor does before this body.
     */
    public BasicTopConnector(String id, TypeObject type, OptionObject option) {
        super(id, type, option);


        setupNamedPoints();
        setupGripPainters();
    }
    
    /**
     * This only forwards to the superclass copy. The target keeps its own grips and named points,
     * which its constructor created.
     */
    public BasicTopConnector buildClone(BasicTopConnector clonedObject){
    
        super.buildClone(clonedObject);
        
        return(clonedObject);
    }

    public BasicTopConnector buildClone2(BasicTopConnector clonedObject){

        super.buildClone2(clonedObject);
            
        return(clonedObject);
    }
    
    /**
     * Builds a new instance with the same id, type and option, so it gets fresh named points and
     * grips. The superclass buildClone then copies the remaining state.
     */
    public Object clone(){
        BasicTopConnector clonedObject = new BasicTopConnector(getId(), currentType, currentOption);
        
        return(buildClone(clonedObject));
    }

    public EntityObject buildFrameClone(BasicTopConnector useThisEntity, EntityObject targetEntity){
    
        super.buildFrameClone(useThisEntity, targetEntity);

        return(useThisEntity);
    }    
    
    /**
     * This fixed height is the base Z used for the geometric center, and the grips take their
     * height from that center.
     */
    public float getWorksurfaceHeight() {
        return 27.75f;
    }
    
    /*
    ***************************************************************
    *The below are basically hardcoded entity methods that tell the
    *program certain things about how entities act
    ****************************************************************
    */
    @Override
    protected void calculateGeometricCenter() {
        super.calculateGeometricCenter();
        
        // This replaces the center the superclass just computed. Example: X=30, Y=60, Z=1 gives a
        // center of (15, 30, 28.25).
        Point3f geoCenter = new Point3f(this.getXDimension()*.5f, this.getYDimension()*.5f, this.getWorksurfaceHeight() + this.getZDimension()*.5f);
        this.setGeometricCenterPointLocal(geoCenter);
    }
    
    //**********************************************
    //Named Points
    //**************************************
    
    
    protected void setupNamedPoints() {
    

        // All points start as zero placeholders. calculateNamedPoints sets their real coordinates
        // every time it runs, so the names here must match the names looked up there.
        addNamedPoint("WSBL", new Point3f());
        addNamedPoint("WSBR", new Point3f());
        
        addNamedPoint("D_Column", new Point3f());
        addNamedPoint("WSBM_Offset", new Point3f());
        
        
    }

    @Override
    protected void calculateNamedPoints() {
        super.calculateNamedPoints();
        
        // Example with X=48 and Y=60: WSBL is (0,0,0), WSBR is (0,60,0), WSBM_Offset is (0,15,0),
        // since 60/2-15=15, and D_Column is (48-30, 30, 0) = (18,30,0).
        getNamedPointLocal("WSBL").set(0,0,0);
        getNamedPointLocal("WSBR").set(0,getYDimension(),0);
        getNamedPointLocal("WSBM_Offset").set(0, ((getYDimension()/2) - 15), 0);
        
        float elbowOffset = getYDimension()/2f;
        getNamedPointLocal("D_Column").set(getXDimension()- elbowOffset,elbowOffset,0);

    }
    
    //******************************************************
    //Snapping 
    //*************************************************

    @Override
    protected SimpleSnapper addSimpleSnappables(boolean referenceOnly, SimpleSnapper useThisSnapper) {
        // The superclass is always called with referenceOnly set to true, whatever the caller
        // passed. Then one point-to-line rule named "WSFE" is added at the local origin, with the
        // float arguments 0 and 20.
        useThisSnapper = super.addSimpleSnappables(true, useThisSnapper);

    
       Point3f center = new Point3f();
       useThisSnapper.addPointToLineSnapRule("WSFE", center, 0f, 20f);           
       return useThisSnapper;
    }
    
    /*
    ***************************************************************
    *Solve
    ****************************************************************
    */
    @Override
    public void solve() {
        super.solve();

        // A null argument repositions all four grips, so they follow whatever dimensions the
        // superclass solve produced.
        updateGrips(null);
        
    }
    
    //**********************
    //Deconstruction
    //*******************************
    
    @Override
    public void destroy() {
        
        // An unselected entity under a GeneralSnapSet is not destroyed. It is flagged modified,
        // put back into the solution tree, and the method returns early. If it is selected, or the
        // solution or selection list is null, it falls through to the normal destroy.
        if(this.getParentEntity() instanceof GeneralSnapSet){
            Solution solution = getSolution();
            if(solution != null){
                Vector<?> sel = solution.getSelectedEntities();
                if(sel != null){
                    if(sel.contains(this)){
                        //selected
                    } else {
                        //unselected 
                        //retract
                        this.setModified(true);
                        
                        
                        solution.addToTree(this);
                        return;
                    }
                }
                
            }
        }
        
        super.destroy();

    }
  
    //In case of object getting "cut".  Have to "bubblesolve"
    //up the snapset
    @Override
    public void cutFromTree() {
        // The snap set is fetched and flagged before the superclass cut runs. When there is none,
        // only the cut happens.
        GeneralSnapSet gss = getGeneralSnapSet(); 
        
        if(gss != null){
            gss.setModified(true);
        }
        
        
        super.cutFromTree();
    }

    /*
    ***************************************************************
    *Overriding default draws
    ****************************************************************
    */
    
    @Override
    public void draw2D(int PASS, Ice2DContainer useThisContainer, SolutionSetting setting) {
        super.draw2D(PASS, useThisContainer, setting);
    
        
        // The grips draw after the entity in the same pass, so they are drawn on top of the
        // entity's own 2D geometry.
        leftWidthGrip.draw2D(PASS, useThisContainer, setting);
        rightWidthGrip.draw2D(PASS, useThisContainer, setting);      
        topDepthGrip.draw2D(PASS, useThisContainer, setting);
        bottomDepthGrip.draw2D(PASS, useThisContainer, setting);
        
  
    }
    
    @Override
    public void destroy2DAsset() {
        super.destroy2DAsset();
    
        // Teardown mirrors draw2D, so each grip's 2D asset is released together with the entity's.
        leftWidthGrip.destroy2DAsset();
        rightWidthGrip.destroy2DAsset();
        topDepthGrip.destroy2DAsset();
        bottomDepthGrip.destroy2DAsset();
        
    }

    @Override
    public void cutFromTree2D() {
        super.cutFromTree2D();
        
        leftWidthGrip.cutFromTree2D();
        rightWidthGrip.cutFromTree2D();
        topDepthGrip.cutFromTree2D();
        bottomDepthGrip.cutFromTree2D();
    
    }
    
    @Override
    public void draw2DElevation(int pass, Ice2DContainer useThisContainer, boolean renderForSelection, SolutionSetting setting) {
        super.draw2DElevation(pass, useThisContainer, renderForSelection, setting);
        
        // Elevation drawing forwards the same pass and container to each grip. The
        // renderForSelection flag is not passed to them.
        leftWidthGrip.draw2DElevation(pass, useThisContainer, setting);
        rightWidthGrip.draw2DElevation(pass, useThisContainer, setting);
        topDepthGrip.draw2DElevation(pass, useThisContainer, setting);
        bottomDepthGrip.draw2DElevation(pass, useThisContainer, setting);
    }

    @Override
    public void destroy2DElevation() {
        super.destroy2DElevation();
    
        leftWidthGrip.destroy2DElevation();
        rightWidthGrip.destroy2DElevation();
        topDepthGrip.destroy2DElevation();
        bottomDepthGrip.destroy2DElevation();
    
    }

    @Override
    public void draw3D(Group cacheGroup, int renderState) {
        // The dirty state is read before the superclass draw, so the grips redraw exactly when the
        // entity was dirty on entry to this method.
        boolean dirty = isDirty(renderState);
        super.draw3D(cacheGroup, renderState);
    
        if(dirty){
            leftWidthGrip.draw3D(cacheGroup, renderState);
            rightWidthGrip.draw3D(cacheGroup, renderState);
            topDepthGrip.draw3D(cacheGroup, renderState);
            bottomDepthGrip.draw3D(cacheGroup, renderState);
        }
        
    
    }

    @Override
    public void destroy3D() {
        super.destroy3D();
    
        leftWidthGrip.destroy3D();
        rightWidthGrip.destroy3D();
        topDepthGrip.destroy3D();
        bottomDepthGrip.destroy3D();
    
    }
    //Width and depth grips
    private BasicAttributeGrip rightWidthGrip;
    /**
     * Each grip is created in setupGripPainters. The two width grips are built with the argument 0
     * and the two depth grips with 2.
     */
    private BasicAttributeGrip leftWidthGrip;
    private BasicAttributeGrip bottomDepthGrip;
    private BasicAttributeGrip topDepthGrip;

    @Override
    public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip grip) {
        
        // A TreeSet orders the points by AttributeGripPoint's own comparison, and points that
        // compare equal collapse into one. A grip that is not one of the four, or a missing
        // attribute, yields an empty set.
        SortedSet<AttributeGripPoint> outSet = new TreeSet<AttributeGripPoint>();
        
        if(grip.equals(rightWidthGrip)){
            
            String searchAttribute = getWidthAttribute();

            Attribute acceptableAttribute = getAttributeObject(searchAttribute);
            
            if(acceptableAttribute != null){
                Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
                Vector addressVector = new Vector();
                
                
                float z = this.getGeometricCenterPointLocal().z;
                // Only values still allowed by higher-priority attributes across the type's
                // possible options are returned. Each one becomes a cloned attribute set to that
                // value, paired with a position.
                Iterator<String> possValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(searchAttribute, this, addressVector, options).iterator();
                while(possValues.hasNext()){
                    String nextValue = possValues.next();
                    
                    Attribute outAtt = (Attribute)acceptableAttribute.clone();
                    outAtt.setCurrentValueAsString(nextValue);
                    // The value is parsed as a float and truncated, so "36.5" becomes 36. A
                    // non-numeric value throws NumberFormatException.
                    int wid = (int)Float.parseFloat(nextValue);
                    // Positions are measured from the right grip's anchor at y=0. Example: X=30
                    // and value "48" give (15, 48, z).
                    AttributeGripPoint gripPoint = new AttributeGripPoint(new Point3f(getXDimension()/2f, wid, z), wid, new Attribute[]{outAtt});
                    outSet.add(gripPoint);
                }
            }

            
        } else if(grip.equals(leftWidthGrip)){
            
            String searchAttribute = getWidthAttribute();

            Attribute acceptableAttribute = getAttributeObject(searchAttribute);
            
            if(acceptableAttribute != null){
                Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
                Vector addressVector = new Vector();
                
                
                float z = this.getGeometricCenterPointLocal().z;
                Iterator<String> possValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(searchAttribute, this, addressVector, options).iterator();
                while(possValues.hasNext()){
                    String nextValue = possValues.next();
                    
                    Attribute outAtt = (Attribute)acceptableAttribute.clone();
                    outAtt.setCurrentValueAsString(nextValue);
                    int wid = (int)Float.parseFloat(nextValue);
                    // Positions are measured back from the far edge, where the left grip's anchor
                    // sits. Example: X=30, Y=60 and value "48" give (15, 12, z).
                    AttributeGripPoint gripPoint = new AttributeGripPoint(new Point3f(getXDimension()/2f, getYDimension() - wid, z), wid, new Attribute[]{outAtt});
                    outSet.add(gripPoint);
                }
            }

            
        } else if(grip.equals(topDepthGrip)){
            
            String searchAttribute = getDepthAttribute();

            Attribute acceptableAttribute = getAttributeObject(searchAttribute);
            
            if(acceptableAttribute != null){
                Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
                Vector addressVector = new Vector();
                
                
                float z = this.getGeometricCenterPointLocal().z;
                Iterator<String> possValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(searchAttribute, this, addressVector, options).iterator();
                while(possValues.hasNext()){
                    String nextValue = possValues.next();
                    
                    Attribute outAtt = (Attribute)acceptableAttribute.clone();
                    outAtt.setCurrentValueAsString(nextValue);
                    int wid = (int)Float.parseFloat(nextValue);
                    // Positions are measured back from x=X, where the top grip's anchor sits.
                    // Example: X=30 and value "24" give (6, Y/2, z).
                    AttributeGripPoint gripPoint = new AttributeGripPoint(new Point3f(getXDimension()- wid, getYDimension()/2f, z), wid, new Attribute[]{outAtt});
                    outSet.add(gripPoint);
                }
            }

            
        } else if(grip.equals(bottomDepthGrip)){
            
            String searchAttribute = getDepthAttribute();

            Attribute acceptableAttribute = getAttributeObject(searchAttribute);
            
            if(acceptableAttribute != null){
                Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
                Vector addressVector = new Vector();
                
                
                float z = this.getGeometricCenterPointLocal().z;
                Iterator<String> possValues = IndicatorUtilities.getPossibleAttributeValuesConsideringHigherPriorities(searchAttribute, this, addressVector, options).iterator();
                while(possValues.hasNext()){
                    String nextValue = possValues.next();
                    
                    Attribute outAtt = (Attribute)acceptableAttribute.clone();
                    outAtt.setCurrentValueAsString(nextValue);
                    int wid = (int)Float.parseFloat(nextValue);
                    // Positions are measured from x=0, where the bottom grip's anchor sits.
                    // Example: value "24" gives (24, Y/2, z).
                    AttributeGripPoint gripPoint = new AttributeGripPoint(new Point3f(wid, getYDimension()/2f, z), wid, new Attribute[]{outAtt});
                    outSet.add(gripPoint);
                }
            }

            
        } 
        return(outSet);
        
    }

    @Override
    public void updateGrips(BasicAttributeGrip grip) {
        // A null argument updates every grip, and otherwise only the matching one is updated. Each
        // grip sits on one edge with its anchor on the opposite edge, both at the geometric
        // center's height. A grip whose attribute is missing is left where it was.
        if((grip == null) || grip.equals(rightWidthGrip)){
            //update
            
            Attribute attributeObject = this.getAttributeObject(this.getWidthAttribute());
            if(attributeObject!= null){
                
                
                
                AttributeGripPoint gripPoint = new AttributeGripPoint(attributeObject);
                rightWidthGrip.updateGrip(gripPoint);
                // The right grip sits at y=Y with its anchor at y=0, which matches the positions
                // getAttributeMap builds for it. Example: X=30, Y=60 puts it at (15,60,z) with its
                // anchor at (15,0,z).
                rightWidthGrip.setLocation(new Point3f(getXDimension()/2f, getYDimension(), this.getGeometricCenterPointLocal().z));          
                rightWidthGrip.setAnchorLocation(new Point3f(getXDimension()/2f, 0f, this.getGeometricCenterPointLocal().z));
            }

        }   
        
        if((grip == null) || grip.equals(leftWidthGrip)){
            //update
            
            Attribute attributeObject = this.getAttributeObject(this.getWidthAttribute());
            if(attributeObject!= null){
                
                
                
                AttributeGripPoint gripPoint = new AttributeGripPoint(attributeObject);
                leftWidthGrip.updateGrip(gripPoint);
                leftWidthGrip.setLocation(new Point3f(getXDimension()/2f, 0f, this.getGeometricCenterPointLocal().z));          
                leftWidthGrip.setAnchorLocation(new Point3f(getXDimension()/2f, getYDimension(), this.getGeometricCenterPointLocal().z));
            }

        }  
        
        if((grip == null) || grip.equals(topDepthGrip)){
            //update
            
            Attribute attributeObject = this.getAttributeObject(this.getDepthAttribute());
            if(attributeObject!= null){
                
                
                
                AttributeGripPoint gripPoint = new AttributeGripPoint(attributeObject);
                topDepthGrip.updateGrip(gripPoint);
                // The top grip sits at x=0 and is anchored at x=X, while the bottom grip below
                // does the reverse.
                topDepthGrip.setLocation(new Point3f(0, getYDimension()/2f, this.getGeometricCenterPointLocal().z));          
                topDepthGrip.setAnchorLocation(new Point3f(getXDimension(), getYDimension()/2f, this.getGeometricCenterPointLocal().z));
            }

        }  
        
        if((grip == null) || grip.equals(bottomDepthGrip)){
            //update
            
            Attribute attributeObject = this.getAttributeObject(this.getDepthAttribute());
            if(attributeObject!= null){
                
                
                
                AttributeGripPoint gripPoint = new AttributeGripPoint(attributeObject);
                
                
                bottomDepthGrip.updateGrip(gripPoint);
                bottomDepthGrip.setLocation(new Point3f(getXDimension(), getYDimension()/2f, this.getGeometricCenterPointLocal().z));          
                bottomDepthGrip.setAnchorLocation(new Point3f(0f, getYDimension()/2f, this.getGeometricCenterPointLocal().z));
            }

        }
    }

    @Override
    public void setupGripPainters() {
        // The listeners read the current dimension when the grip fires, not when the grip is set
        // up. Each one replaces the base point with a new point that has only a Y component and
        // returns true.
        leftWidthGrip = new RelativeAttributeGrip(this, 0);
        rightWidthGrip = new RelativeAttributeGrip(this, 0);
       
        topDepthGrip = new RelativeAttributeGrip(this, 2);
        bottomDepthGrip = new RelativeAttributeGrip(this, 2);
        
        leftWidthGrip.addListener(new GripListener() {

            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String wasValue, String willBeValue) {
                // Example: Y=60 and a new value of 72 give a change of 12, halved to 6, so the
                // base point becomes (0,-6,0). A shrink gives a positive Y.
                float wdChange = Float.parseFloat(willBeValue) - getYDimension();
              
                wdChange = wdChange/2f;                
                setBasePointLocal(new Point3f(0,-wdChange,0));
                
                return(true);
            }
        });
        
        rightWidthGrip.addListener(new GripListener() {

            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String wasValue, String willBeValue) {
                float wdChange = Float.parseFloat(willBeValue) - getYDimension();
              
                wdChange = wdChange/2f;
                setBasePointLocal(new Point3f(0,-wdChange,0));
                
                return(true);
            }
        });
        
        topDepthGrip.addListener(new GripListener() {

            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String wasValue, String willBeValue) {
                // The depth change is taken against X and divided by 4, but it is still applied in
                // Y. Example: X=30 and a new value of 38 give 8/4=2, so the base point becomes
                // (0,-2,0).
                float wdChange = Float.parseFloat(willBeValue) - getXDimension();
              
                wdChange = wdChange/4f;                
                setBasePointLocal(new Point3f(0,-wdChange,0));
                
                return(true);
            }
        });
        
        bottomDepthGrip.addListener(new GripListener() {

            @Override
            public boolean gripChanged(BasicAttributeGrip grip, String wasValue, String willBeValue) {
                float wdChange = Float.parseFloat(willBeValue) - getXDimension();
              
                wdChange = wdChange/4f;
                setBasePointLocal(new Point3f(0,-wdChange,0));
                
                return(true);
            }
        });
    }

    @Override
    public List<BasicAttributeGrip> getGrips() {
        // A new list is built on each call, always in the order left, right, top, bottom.
        List<BasicAttributeGrip> outGrips = new LinkedList<BasicAttributeGrip>();
        
        outGrips.add(leftWidthGrip);
        outGrips.add(rightWidthGrip);
        outGrips.add(topDepthGrip);
        outGrips.add(bottomDepthGrip);
        
        return(outGrips);
    }

    @Override
    public void setSelected(boolean state, Solution solution) {
    
        super.setSelected(state, solution);
        // The selection state is passed to all four grips after the superclass has applied it.
        leftWidthGrip.setSelected(state);
        rightWidthGrip.setSelected(state);
        topDepthGrip.setSelected(state);
        bottomDepthGrip.setSelected(state);
        
    }
    
    

    
    /**
     * These fixed attribute names drive both getAttributeMap and updateGrips. If no attribute has
     * the name, those methods do nothing for the matching grips.
     */
    private String getDepthAttribute(){
        return("Worksurface_DepthA");
    }
    
    private String getWidthAttribute(){
        return("Worksurface_WidthA");
    }
    
    /*
    ***************************************************************
    *Calculate
    ****************************************************************
    */
    private EntityBoundsIntersectSnapper GSSsnapper = new EntityBoundsIntersectSnapper(this, 0f, GeneralSnapSet.class, Solution.class);
    /**
     * The first snapper tests bounds intersection with a GeneralSnapSet or Solution, with a margin
     * of 0. This one places a point inside an AbstractBaseWorksurface. Both are built when the
     * instance is created.
     */
    private EntityPointInRectangleSnapper WSsnapper = new EntityPointInRectangleSnapper(this, AbstractBaseWorksurface.class);
    
    @Override
    protected void doInitialCalculate() {
        super.doInitialCalculate();
        
        // Snapping happens only for modified entities with no worksurface anywhere above them, so
        // entities already under a worksurface keep their placement.
        if(this.isModified()){
            if(this.getParentWorksurface()==null){
                GSSsnapper.trySnap();
            }
        }
        
        


    }
    
    @Override
    public void calculate() {
        super.calculate();
        
    
        
    }
    
    @Override
    public void addToSolution(Solution solution) {
        super.addToSolution(solution);
    
        
        // The trial point lies 10 units behind the local origin at mid-width. Example: Y=60 gives
        // (-10, 30, 0).
        if(IceBoxMainPanel.snapState){
            WSsnapper.trySnap(new Point3f(-10f, getYDimension()/2f, 0f),null);
        }
        
    }

    @Override
    public boolean showDimensions() {
        return(true);
    }

    /**
     * Walks up the parent chain and returns the nearest ancestor that is a worksurface, or null
     * once the chain ends.
     */
    public WorksurfaceInterface getParentWorksurface(){
        EntityObject parentEntity = this.getParentEntity();
        while(parentEntity != null){
            if(parentEntity instanceof WorksurfaceInterface){
                return((WorksurfaceInterface)parentEntity);
            }
            parentEntity = parentEntity.getParentEntity();
        }
        return(null);
    }
}
