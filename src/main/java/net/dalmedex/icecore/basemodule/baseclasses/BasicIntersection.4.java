package net.dalmedex.icecore.basemodule.baseclasses;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.undo.iceobjects.VectorWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.interfaces.GeneralIntersectionInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;

/** Intersection of basic walls. Each wall meeting at the intersection is
 * represented by an arm; arms of walls of type NoPanels are kept apart from
 * the others.
 */
public class BasicIntersection extends TransformableTriggerUser implements
        PlanDetailPaintable,
        GeneralIntersectionInterface,
        BasicAttributeGrippable,
        SnappableEntityInterface {

    /**
     * Holds the arm count set by upgrade, or the value read from XML.
     */
    protected int intersectionType = 1;
    protected int oldIntersectionType = 1;
    
    protected static float RADIUS = (2);
    private static float TOLERANCE = .01f;
    
    /**The armVector stores arms of walls whose wall type is not NoPanels.
     */
    public VectorWithUndo armVector = new VectorWithUndo();
    // Holds arms of walls whose wall type is NoPanels.
    private VectorWithUndo NoPanelArmVector = new VectorWithUndo();  
    
    /**
     * Set at construction and replaced only when a saved stamp is read.
     */
    private long intersectionTypeChangedStamp = System.currentTimeMillis();
    
    /**
     * Converts world rotation to local rotation
     */
    protected float convertRotationToLocal(float rotationWorld){
        // Subtracts this intersection's own rotation. World 3π/2 with an intersection rotation of
        // π/2 gives π.
        return MathUtilities.normalizeRotation(rotationWorld - getRotation());
    }
    
    /**
     * For overriding
     */
    protected void setPostSystemIndicator(TypeableEntity post, String systemName) {}
    
    protected void setPostSystemIndicator(TypeableEntity post, Segment...segs) {}
    
    /**
     * Maps each requested required-child index to a child of that type.
     */
    private Map<Integer, TypeableEntity> getPostTypes(int ...postsToLookFor) {
        Map<Integer, TypeableEntity> res = new HashMap();
        for (Integer i : postsToLookFor) {
            RequiredChildTypeContainer req = getRequiredChildTypeByIndex(i);
            if (req != null) {
                Iterator childrenOfTypeIt = getAllChildrenByType(req.getType());
                while (childrenOfTypeIt.hasNext()) {
                    EntityObject next = (EntityObject) childrenOfTypeIt.next();
                    if (next instanceof TypeableEntity) {
                        // If several children share the type, the last one returned by the
                        // iterator wins. Indices with no required child type get no entry.
                        res.put(i, (TypeableEntity) next);
                    }
                }
            }
        }
        return res;
    }
    
    private TypeableEntity createNewExtraPost(int requiredChildIndex) {
        TypeableEntity newPost = null;
        RequiredChildTypeContainer req = getRequiredChildTypeByIndex(requiredChildIndex);
        if (req != null) {
            TypeObject createType = req.getType();  
            newPost = getTypeableEntityInstance("", createType, createType.getDefaultOption());
        }
        return newPost;
    }
    
    /**
     * Places an extra post when the first two segments differ in height by more than 0.5,
     * then validates the 2-way case for the remaining segments.
     * @param postsMap existing extra posts by required-child index; posts used here are removed from it
     */
    private void validate3WayExtraConnectorKitsForHiLo(Map<Integer, TypeableEntity> postsMap, Segment all, Segment a, Segment b) {
        TypeableEntity extraPost = null;
        float heightDiff = a.getHeight() - all.getHeight();
        // Height differences within 0.5 count as level, so no post is placed at this step. The
        // call to the lower-arm step below still runs either way.
        if (!MathUtilities.isSameFloat(heightDiff, 0, 0.5f)) {
            // only one auto lo post can be placed in 3 way situations
            float centerAutoHi = all.getHeight();

            float centerHiRotation = MathUtilities.normalizeRotation(a.getRotationWorldSpace() - b.getRotationWorldSpace());
            // Key 2 is the default and covers every angle other than near 0 or 180 degrees. Only
            // near 0 or 180 degrees (within 0.1 rad) switches to key 18.
            Integer postToUseKey = 2;
            if (MathUtilities.isSameFloat(centerHiRotation, (float) Math.PI / 2f, 0.1f) || 
                    MathUtilities.isSameFloat(centerHiRotation, (float) Math.PI * 1.5f, 0.1f)) {
                //90 degree rotation
                postToUseKey = 2;
            } else if (MathUtilities.isSameFloat(centerHiRotation, (float) Math.PI, 0.1f) |
                    MathUtilities.isSameFloat(centerHiRotation, (float) 0, 0.1f) ) {
                postToUseKey = 18;
            }
            // Removing the post from the map keeps the 2-way step from reusing it. Whatever is
            // left in the map afterwards is posts that were not claimed.
            extraPost = postsMap.remove(postToUseKey);
            if (extraPost == null) {
                extraPost = createNewExtraPost(postToUseKey);
            }
            // This also rejects a null post, which createNewExtraPost returns when no required
            // child type exists at the key.
            if (extraPost instanceof BasicPost) {
                // The post starts at the height of the lower segment and its z dimension spans the
                // difference. With all at 80 and a at 96, the base is at z 80 and the post is 16
                // tall.
                extraPost.setBasePoint(0, 0, centerAutoHi);
                float rotRes = 0;
                IntersectionArmInterface armA = getArmForSegment(a);
                IntersectionArmInterface armB = getArmForSegment(b);
                if (armA != null && armB != null) {
                    rotRes = MathUtilities.getLeftOrRightRotation(armA.getWorldRotation(), armB.getWorldRotation(), true)
                            + (float) Math.PI;
                }

                ((BasicPost) extraPost).setRotation(convertRotationToLocal(rotRes));
                ((BasicPost) extraPost).setZDimension(heightDiff);
                setPostSystemIndicator(extraPost, a, b);
                addToTree(extraPost);
            }
        }
        // find next defined extra post
        validate2WayExtraConnectorKitsForHiLo(postsMap, a, b);
    }
    
    protected float get2WayRotation(Segment a, Segment b) {
        float rotRes = 0;
        IntersectionArmInterface armA = getArmForSegment(a);
        IntersectionArmInterface armB = getArmForSegment(b);
        if (armA != null && armB != null) {
            float rotA = MathUtilities.normalizeRotation(armA.getWorldRotation());
            float rotB = MathUtilities.normalizeRotation(armB.getWorldRotation());
            // The result is 0 when an arm is missing or the arms are not parallel, perpendicular,
            // or 120/240 degrees apart. Tolerances are 0.001 rad.
            float deltaRot = MathUtilities.normalizeRotation(rotA - rotB);
            if(MathUtilities.isSameFloat(deltaRot, (float) Math.PI, 0.001f)) {
                // parallel
                rotRes = rotA;
            } else if (MathUtilities.isSameFloat(deltaRot, (float) Math.PI /2f, 0.001f) || 
                    MathUtilities.isSameFloat(deltaRot, 1.5f * (float)Math.PI, 0.001f)) {
                // perpendicular
                float one = Math.min(rotA, rotB);
                float two = Math.max(rotA, rotB);
                float rotMain = one;
                // Worked case: arms at 0 and π/2 give rotMain π/2 and a result of π. Arms at 0 and
                // 3π/2 fail the one > π/2 test, so the result is π/2.
                if (two >= Math.PI / 2d && two < Math.PI) {
                    rotMain = two;
                }else if (two >= Math.PI && two < (1.5d * Math.PI)) {
                    rotMain = two;
                } else if (two >= (1.5d * Math.PI)  && two < (2d * Math.PI) && one > Math.PI/2d) {
                        rotMain = two;
                }
                // The result is not normalized and can exceed 2π. convertRotationToLocal
                // normalizes it.
                rotRes = (float) (rotMain + (float) Math.PI/2f); //center then add 90 degrees
                // Only the perpendicular case passes through this hook.
                rotRes = getSpecialTransitionalRotation(rotRes, a, b);
                
            } else if (MathUtilities.isSameFloat(deltaRot, (float) Math.PI*2f/3f, 0.001f) || 
                    MathUtilities.isSameFloat(deltaRot, (float) Math.PI*4f/3f, 0.001f)) {
                // arms 120 or 240 degrees apart
                float one = Math.min(rotA, rotB);
                float two = Math.max(rotA, rotB);
                float rotMain = one;
                if (two >= Math.PI / 2d && two < Math.PI) {
                    rotMain = two;
                }else if (two >= Math.PI && two < (1.5d * Math.PI)) {
                    rotMain = two;
                } else if (two >= (1.5d * Math.PI)  && two < (2d * Math.PI) && one > (2 * Math.PI /3)) {
                        rotMain = two;
                }
                // Worked case: arms at 0 and 2π/3 give rotMain 2π/3 and a result of π.
                rotRes = (float) (rotMain + (float) Math.PI/3f); //center then add 60 degrees
            }
        }
        return rotRes;
     }
    
    /**
    * Hook for subclasses to adjust the rotation computed for perpendicular
    * arms in get2WayRotation.
    */
    protected float getSpecialTransitionalRotation(float inRotation, Segment a, Segment b){
        return inRotation;
    }
    
    
    protected float get3WayRotation(Segment a, Segment b, Segment c) {
        float rotRes = 0;
        IntersectionArmInterface armA = getArmForSegment(a);
        IntersectionArmInterface armB = getArmForSegment(b);
        IntersectionArmInterface armC = getArmForSegment(c);
        if (armA != null && armB != null && armC != null) {
            float rotA = armA.getWorldRotation();
            float rotB = armB.getWorldRotation();
            float rotC = armC.getWorldRotation();
            
            float deltaRotAB = MathUtilities.normalizeRotation(rotA - rotB);
            float deltaRotAC = MathUtilities.normalizeRotation(rotA - rotC);
            float deltaRotBC = MathUtilities.normalizeRotation(rotB - rotC);
            
            if(MathUtilities.isSameFloat(deltaRotAB, (float) Math.PI, 0.001f)) {
                rotRes = rotC;
            } else if(MathUtilities.isSameFloat(deltaRotAC, (float) Math.PI, 0.001f)) {
                rotRes = rotB;
            } else if(MathUtilities.isSameFloat(deltaRotBC, (float) Math.PI, 0.001f)) {
                rotRes = rotA;
            }
        }
        // If two arms are opposite (a through wall), the result faces away from the third arm.
        // With A=0, B=π and C=π/2, the result is 3π/2. If no pair is opposite or an arm is
        // missing, the result is π.
        return rotRes + (float) Math.PI;
    }
    
    /**
     * Places an extra post when the first two segments differ in height by more than 0.5,
     * then validates the 3-way case for the remaining segments.
     * Posts used here are removed from postsMap.
     */
    private void validate4WayExtraConnectorKitsForHiLo(Map<Integer, TypeableEntity> postsMap, Segment all, Segment a, Segment b, Segment c) {
        // Each HiLo step compares segment a against the lowest segment passed as all, then hands
        // the remaining segments down without all. The 4-way step passes a, b and c to the 3-way
        // step, which then compares b against a. Segments are expected in ascending height order.
        TypeableEntity extraPost = null;
        float heightDiff = a.getHeight() - all.getHeight();
        if (!MathUtilities.isSameFloat(heightDiff, 0, 0.5f)) {
            float centerAutoHi = all.getHeight();

            Integer postToUseKey = 3;
            extraPost = postsMap.remove(postToUseKey);
            if (extraPost == null) {
                extraPost = createNewExtraPost(postToUseKey);
            }
            if (extraPost instanceof BasicPost) {
                extraPost.setBasePoint(0, 0, centerAutoHi);
                float rotRes = get3WayRotation(a,b,c);
                ((BasicPost) extraPost).setRotation(convertRotationToLocal(rotRes));
                ((BasicPost) extraPost).setZDimension(heightDiff);
                setPostSystemIndicator(extraPost, a, b, c);
                addToTree(extraPost);
            }
        }
        // find next defined extra post
        validate3WayExtraConnectorKitsForHiLo(postsMap, a, b, c);
    }
    /**
     *  Returns the vector of segments sorted by ascending height
     */
    protected Vector<Segment> getSortedSegmentByHeight() {
        Vector<Segment> sortedSegList = new Vector();
        int indexToInsertAt = 0;
        
        // The raw Vector cast lets the arm vector be iterated as BasicIntersectionArm. Every
        // element must be one.
        for (BasicIntersectionArm arm: (Vector<BasicIntersectionArm>) (Vector) getArmVector()) {
            Segment curSeg = arm.getSegment();
            if (curSeg != null) {
                indexToInsertAt = sortedSegList.size();
                for (int i = 0; i < sortedSegList.size(); i++) {
                    // Because the comparison is strict, a segment goes after any of equal height,
                    // so ties keep arm order. Arms with no segment and NoPanel arms are left out.
                    if (sortedSegList.get(i).getHeight() > curSeg.getHeight()) {
                        indexToInsertAt = i;
                        break;
                    }
                }
                sortedSegList.insertElementAt(curSeg, indexToInsertAt);
            }
        }
        return sortedSegList;
    }
    
    /** Returns true if theILine is represented by an arm in this intersection. */
    @Override
    public boolean isWallInThisIntersection(ILineInterface theILine) {
        Vector<IntersectionArmInterface> dealVector = new Vector();
        dealVector.addAll(getArmVector());
        // Both panel and NoPanel arms are checked.
        dealVector.addAll(getNoPanelArmVector());
        
        for (IntersectionArmInterface iai: dealVector) {
            if (iai.getWallSet().equals(theILine)) {
                return true;
            }
        }
        return false;
    }

    /** Returns true if theILine is the wall set of one of the extended arms
     * of this intersection, or if theILine is null.
     */
    @Override
    public boolean isSnappableILineInThisIntersection(SnappableILine theILine) {
        boolean res = false;
        if (theILine == null) {
            // A null line counts as being in this intersection.
            return true;
        }
        // Searches the extended arm vector, not armVector or NoPanelArmVector.
        for (IntersectionArmInterface iai: getExtendedArmVector()) {
            if (theILine.equals(iai.getWallSet())) {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Returns true if the base point of this intersection lies on the line.
     */
    @Override
    public boolean isIntersectionOnSnapLine(SnappableILine line) {
        if (line != null) {
            return MathUtilities.isPointOnLine(line.getStartPoint3f(), line.getEndPoint3f(),getBasePointWorldSpace()); 
        }
        return false;
    }
    
    /**
     * With RADIUS 2 the local frame runs from (-2,-2) and is 4 by 4, centered on the base point.
     */
    @Override
    public void calculateBoundingRect() {
        // Keep all this on local space
        getLocalBoundingRect().setFrame(-RADIUS, -RADIUS, RADIUS*2.0f, RADIUS*2.0f);
    }

    /**
     * Overriden to also save the intersection type, reference rotation and
     * the time stamp of the last intersection type change.
     */
    @Override
    protected void writeXMLFields(XMLWriter xmlOut, PersistentFileManager.FileWriter fw) throws IOException {
        super.writeXMLFields(xmlOut, fw);
        xmlOut.writeTextElement("intersectionType", new Integer(getIntersectionType()).toString());
        xmlOut.writeTextElement("referenceRotation", getZeroRotation() + "");
        xmlOut.writeTextElement("intersectionTypeChangedStamp", intersectionTypeChangedStamp + "");
    }
    
    /**
     * Overriden to read back the intersection type, reference rotation and
     * the time stamp of the last intersection type change.
     */
    @Override
    protected void setFieldInfoFromXML(Node XMLFields, DefaultMutableTreeNode objectHierachyNode, PersistentFileManager.FileReader fr){
        super.setFieldInfoFromXML(XMLFields, objectHierachyNode, fr);
        // A missing element gives 0. This goes through setIntersectionType, so oldIntersectionType
        // takes the value held before loading.
        setIntersectionType(getIntValueFromXML("intersectionType", XMLFields, 0));
        setIntentsFromCurrentOption();
        // reference rotation defaults to 0 when missing
        setReferenceRotation(XmlFileUtilities.getFloatValueFromXML("referenceRotation", XMLFields, 0.0f));
        
        // When the element is missing, the stamp keeps the time this object was constructed.
        intersectionTypeChangedStamp = XmlFileUtilities.getLongValueFromXML("intersectionTypeChangedStamp", XMLFields, intersectionTypeChangedStamp);

    }
    
    /** Overridden to validate connection-specific attribute values
     * after XMLFile read operation is complete.
     */
    @Override
    public void setAttributeHashMapFromXML(Node XMLFields){
        super.setAttributeHashMapFromXML(XMLFields);
        // CutPanelLength is not valid on wall start options
        if(getCurrentOption().getId().indexOf("WallStart") != -1){
            removeInvalidAttribute("CutPanelLength");
        }
        // Runs after the attributes are loaded, so the stored connector value is the one checked.
        validateIntersectionConnector();
    }
    
    /**
     * Runs through the possible connectors available to the selected
     * intersection style/configuration.  If the intersectionConnector 
     * attributes current value is not an available options, then the
     * value is replaced by the current option's value.
     */
    private void validateIntersectionConnector(){
        Vector possibleConnectors = getPossibleConnectorTypes();
        Attribute att = getAttributeObject("IntersectionConnector");
        if(att == null) return;
        // Matched as strings against every option of the current type. Duplicates in the list do
        // no harm.
        if(possibleConnectors.contains(att.getValueAsString())) return;
        Attribute defaultAtt = currentOption.getAttributeObject("IntersectionConnector");
        // If the current option has no IntersectionConnector, the unmatched value stays as it is.
        if(defaultAtt != null){
            att.setCurrentValueAsString(defaultAtt.getValueAsString());
        }
    }
    
    /**
     * Returns a vector of the possible connectors for the selected
     * intersection configuration and style.  The possibilites are 
     * retrieved from any option's attribute  with the identifier: IntersectionConnector
     */
    private Vector getPossibleConnectorTypes(){
        Vector connectors = new Vector();
        for(OptionObject opt: currentType.getPossibleOptionVector()){
            Attribute att = opt.getAttributeObject("IntersectionConnector");
            if(att != null){
                connectors.add(att.getValueAsString());
            }
        }
        return connectors;
    }
    
    @Override
    public int getIntersectionType() {
        return intersectionType;
    }
    
   
    
    /** Returns the oldIntersectionType value of this BasicIntersection.
     */
    public int getOldIntersectionType()
    {
        return oldIntersectionType;
    }

    public void setIntersectionType(int intersectionType) {
        // The previous type is always kept, even when it is unchanged. Two calls in a row lose the
        // older value.
        oldIntersectionType = this.intersectionType;
        this.intersectionType = intersectionType;
    }
    
    /** Sets the oldIntersectionType field of this BasicIntersection.
     */
    public void setOldIntersectionType(int oldIntersectionType)
    {
        this.oldIntersectionType = oldIntersectionType;
    }
    
    /**
     * Sets up the arms of this intersection from two lines meeting at its
     * base point.  A line with an end at the base point gives one arm, a line
     * passing through the base point gives two.
     */
    public void upgrade(ILineInterface i1, ILineInterface i2) {

        Point3f basePoint = getBasePoint3f();
        
        float end2rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i2.getEndPoint3f()));
        float start2rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i2.getStartPoint3f()));
        float end1rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i1.getEndPoint3f()));
        float start1rotation = MathUtilities.normalizeRotation(MathUtilities.calculateRotation(basePoint, i1.getStartPoint3f()));
        
        // An end counts as at the base point within TOLERANCE (0.01) in each coordinate.
        boolean startis2 = MathUtilities.isSamePoint(i2.getStartPoint3f(), basePoint,TOLERANCE);
        boolean endis2 = MathUtilities.isSamePoint(i2.getEndPoint3f(), basePoint,TOLERANCE);
        boolean startis1 = MathUtilities.isSamePoint(i1.getStartPoint3f(), basePoint,TOLERANCE);
        boolean endis1 = MathUtilities.isSamePoint(i1.getEndPoint3f(), basePoint,TOLERANCE);
        
        // A line passing through the base point gives two arms, one toward each end. A line ending
        // there gives one arm, toward its far end.
        if(!startis2 && !endis2){
            if(!startis1 && !endis1){
                // Neither line ends at the basePoint
                addArm(i2, start2rotation);
                addArm(i2, end2rotation);
                addArm(i1, end1rotation);
                addArm(i1, start1rotation);
            } else {
                addArm(i2, start2rotation);
                addArm(i2, end2rotation);
                if(startis1) addArm(i1, end1rotation); else addArm(i1, start1rotation);
            }
        } else if(!startis1 && !endis1){
            if(startis2) addArm(i2, end2rotation); else addArm(i2, start2rotation);
            addArm(i1, end1rotation);
            addArm(i1, start1rotation);
        } else {
            // Both lines end at the basePoint
            if(startis2) addArm(i2, end2rotation); else addArm(i2, start2rotation);
            if(startis1) addArm(i1, end1rotation); else addArm(i1, start1rotation);
        }
        validateIntersectionArms();
        
        // Arms keep world rotations, so the intersection's own rotation is reset to 0 once they
        // are in place.
        setRotation(0);
        
        // Only arms in armVector are counted. A through wall plus a wall ending at it gives 3;
        // NoPanel walls do not add to the count.
        setIntersectionType(armVector.size());
        
        return;
    }
    
    /**
     * Used to add a single arm to an already upgraded intersection.
     * 
     * @param sili the line of the arm
     * @param i2rotation world rotation of the arm
     */
    @Override
    public void addArm(ILineInterface sili, float i2rotation){
        
        SubILineInterface subWall = null;
        BasicIntersectionArm arm = null;
        int locationOnSubWall = 0;
        
        // Check if arm is null in case this iline was previously in the other vector
        BasicIntersectionArm ia = findArm(i2rotation);
        BasicIntersectionArm niaTest = findNoPanelArm(i2rotation);
        if(ia != null) arm = ia;
        else arm = niaTest;
        
        // intersection origin in iline space
        Point3f point = MathUtilities.convertSpaces(new Point3f(), this, (EntityObject) sili);        
        // true when the arm points along the iline
        boolean overlapRotationCase = MathUtilities.isSameFloat(sili.getRotationWorldSpace(),i2rotation,0.0001f);
        Segment segment = (Segment) getSegmentForRotation(point.x, sili, overlapRotationCase);
        String wallType = getWallTypeAsString(segment, sili);
        boolean isNoPanelWall = "NoPanels".equals(wallType);
                
        // Search for iline in each vector.  If we find an iline in one which
        // should be in the other, then remove it from the current
        // vector and add it to its appropriate vector.
        if(arm != null) {
            // An arm whose wall type changed to or from NoPanels moves to the matching vector.
            // This keeps armVector free of NoPanel arms, which intersectionType depends on.
            if(isNoPanelWall && ia != null)
            {
                armVector.remove(ia);
                NoPanelArmVector.add(ia);
            }
            if(!isNoPanelWall && niaTest != null){
                NoPanelArmVector.remove(niaTest);
                armVector.add(niaTest);
            }
        }
                
        if(segment != null) {
            if(segment.getParentEntity() != null){
                subWall = (SubILineInterface)segment.getParentEntity();
                locationOnSubWall = getLocationOnSubWall(point.x, sili, subWall);
            }
        }
        
        // Create a new arm if this iline/rotation combination wasnt already referenced
        if(arm == null){
            arm = new BasicIntersectionArm(sili, subWall, segment, i2rotation, wallType, locationOnSubWall);
            // add to appropriate vector
            if(isNoPanelWall) NoPanelArmVector.add(arm);
            else armVector.add(arm);
            // Only arm creation or a changed value marks this intersection modified.
            setModified(true);
        } else {
            // update arm if any of its values change.
            // If the arm already existed, there might have been a change in rotation or wall set
            // so the arm values must be updated.
            boolean armValuesChanged = false;
            // Compared by reference, so an equal but distinct wall set still counts as a change.
            if(arm.getWallSet() != sili)
            {
                sili.setModified(true);
                arm.setWallSet(sili);
                armValuesChanged = true;
            }
            // A null sub wall or segment never clears the value already held by the arm.
            if(arm.getSubWall() != subWall && subWall != null){
                subWall.setModified(true);
                arm.setSubWall(subWall);
                armValuesChanged = true;
            }
            if(arm.getSegment() != segment && segment != null){
                segment.setModified(true);
                arm.setSegment(segment);
                armValuesChanged = true;
            }
            if(!MathUtilities.isSameFloat(arm.getWorldRotation(), i2rotation, 0.0001f)){
                arm.setWorldRotation(i2rotation);
                armValuesChanged = true;
            }
            String segmentType = getWallTypeAsString(segment, sili);
            // An arm with no segment type yet is left unchanged here.
            if(arm.getSegmentType() != null && !arm.getSegmentType().equals(segmentType)){
                arm.setSegmentType(getWallTypeAsString(segment, sili));
                armValuesChanged = true;
            }
            if(arm.getLocationOnSubwall() != locationOnSubWall) {
                arm.setLocationOnSubwall(locationOnSubWall);
                armValuesChanged = true;
            }

            if(armValuesChanged){
                setModified(armValuesChanged);
            }
        }
        
        // Update the  position and size order of all the arms in the intersection
        Collections.sort(armVector);
        Collections.sort(NoPanelArmVector);
        // Runs for both new and updated arms, using the base point in world space.
        arm.mapIntent(getBasePointWorldSpace());
        return;
    }
    
    /** Location on parentWall is a switch style value telling where the
     * sub wall piece lies relative to the given position along the wall.
     * Returns 1 when the sub wall piece is an inside piece of parentWall and
     * spans the position, 2 when it ends before the position, and 0 otherwise.
     */
    @Override
    public int getLocationOnSubWall(float arcLengthAlongWallBasePoint, ILineInterface parentWall, SubILineInterface subWallPiece){
            final float a = arcLengthAlongWallBasePoint;
            boolean onInsideOfWall = false;
            ILineInterface wall = parentWall;

            // A null parent wall yields 0, the same as a position before the piece.
            if(wall == null)return 0;
            
            // Test whether the subWall is an inside piece of this wall
            Vector sws = wall.getSubWallILines();
            for(int i = 0; i < sws.size(); i++){
                // Every sub wall of the parent must be a BasicSubILine, or this cast throws.
                if(((BasicSubILine)sws.get(i)).equals(subWallPiece)){
                    onInsideOfWall = true;
                    break;
                }
            }
            
            if(onInsideOfWall){
                // Find these coordinates relative to parent wall's basePoint:
                Point3f side1Space = MathUtilities.convertSpaces(new Point3f(), (EntityObject) subWallPiece, (EntityObject) parentWall);
                final float s = side1Space.x;
                final float e = s+subWallPiece.getXDimension();

                // Compare the position with the start and end of the sub wall piece:
                if(s > a) return 0;
                if(e < a) return 2;
                if(a >= s && a <= e) return 1;
            }
            return 0;
    }
    
    /** Returns the first arm within 0.01 of the provided world rotation, or null.
     */
    @Override
    public BasicIntersectionArm findArm(float rotation){
        // Returns the first arm within 0.01 of the rotation in the current sorted order, or null.
        IntersectionArmInterface result = null;
        for(IntersectionArmInterface arm: (VectorWithUndo<IntersectionArmInterface>) armVector){
            if(MathUtilities.isSameFloat(arm.getWorldRotation(), rotation, 0.01f)){
                result = arm;
                break;
            }
        }
        return (BasicIntersectionArm)result;
    }
    
    /** Returns the first no panel arm within the NoPanelArmVector within 0.01
     * of the provided world rotation, or null.
     */
    @Override
    public BasicIntersectionArm findNoPanelArm(float rotation){
        IntersectionArmInterface result = null;
        for(IntersectionArmInterface arm: (VectorWithUndo<IntersectionArmInterface>) NoPanelArmVector){
            if(MathUtilities.isSameFloat(arm.getWorldRotation(), rotation, 0.01f)){
                result = arm;
                break;
            }
        }
        return (BasicIntersectionArm)result;
    }

}
