/*
 * Describes one arm that meets at an intersection: the line set and sub-line it belongs to, its
 * segment, its segment type code and its world rotation, which is handled as radians
 * (Math.toDegrees converts it, and rotZ consumes it). Arms sort by world rotation through
 * compareTo. isValidArm checks the arm's rotation relative to a base rotation in degrees against
 * an attribute's angle range, then checks the segment type against the attribute's allowed list.
 * Setting an intent writes it into a start, end or middle connector attribute on the wall set,
 * chosen by which end the given point matches. hasChanged compares against a saved snapshot and
 * refreshes that snapshot, so callers see each change once.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntersectionArmAttribute;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.ILineInterface;
import net.dalmedex.icecore.basemodule.interfaces.IntersectionArmInterface;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.SubILineInterface;

public class BasicIntersectionArm implements Comparable, IntersectionArmInterface {

    public static final int SUBWALL_START = 0;
    public static final int SUBWALL_MID = 1;
    public static final int SUBWALL_END = 2;
    
    /**
     * Short string codes of the kind held in segmentType; isAllowableSegment matches them against
     * an attribute's allowed list by exact string, while isNoPanelArm tests the separate literal
     * "NoPanels".
     */
    public static final String CENTERMOUNT = "CM";
    public static final String STACKED = "ST";
    public static final String STICK_BUILT = "SB";
    public static final String FIXED_WALL = "FX";
    public static final String ARCH_WALL = "AR";
    public static final String PIVOT_DOOR = "PD";
    public static final String BARN_DOOR = "BD";
    public static final String BASIC_ILINE = "BI";
    public static final String UNKNOWN = "UN";
    public static final String ARCH_INCLINE = "AI";
    public static final String HON_HBN = "HON_HBN";

    public static final String AMQ_SEG = "AMQ_SEG";
    public static final String AMQ_MONO = "AMQ_MONO";
    public static final String WRL_PRF = "WRL_PRF";
    public static final String GENERIC_LADDER_ILINE = "GL";

    public static final String GENERIC_WIRE_BASKET_ILINE = "GGR";
    public static final String GENERIC_FIBER_CABLE_TRAY_ILINE = "GFR";

    public static final String GDC_6WIDE_LADDER_RACK_ILINE = "GDCLR6";
    public static final String GDC_18WIDE_LADDER_RACK_ILINE = "GDCLR";
    public static final String GDC_12WIDE_LADDER_RACK_ILINE = "GDCLR12";
    public static final String GDC_24WIDE_LADDER_RACK_ILINE = "GDCLR24";
    public static final String GDC_36WIDE_LADDER_RACK_ILINE = "GDCLR36";

    public static final String GDC_2WIDE_FIBER_CABLE_TRAY_ILINE = "GDCFT2";
    public static final String GDC_4WIDE_FIBER_CABLE_TRAY_ILINE = "GDCFT4";
    public static final String GDC_6WIDE_FIBER_CABLE_TRAY_ILINE = "GDCFT6";

    public static final String GDC_6WIDE_WIRE_BASKET_TRAY_ILINE = "GDCBT6";
    public static final String GDC_12WIDE_WIRE_BASKET_TRAY_ILINE = "GDCBT12";
    public static final String GDC_18WIDE_WIRE_BASKET_TRAY_ILINE = "GDCBT18";
    public static final String GDC_20WIDE_WIRE_BASKET_TRAY_ILINE = "GDCBT20";
    public static final String GDC_24WIDE_WIRE_BASKET_TRAY_ILINE = "GDCBT24";

    public static final String GDC_DUCTING_ILINE = "GDCDUCT";
    public static final String GDC_PIPE_ILINE = "GDCPIPE";

    public static final String SPRUNG = "Sprung";
    
    /**
     * Tolerance in degrees: it widens both ends of an attribute's min/max range and is the
     * equality tolerance in isInvalidRotation.
     */
    public static final float    ANGLE_TOLERANCE = 1.001f; // 1.001 in degrees

    private ILineInterface         AbstractWallSet;
    private SubILineInterface      AbstractSubWall;
    private Segment             segment;
    private float               worldRotation;
    private int                 locationOnSubwall;
    private String              segmentType;
    /**
     * The old* fields are the snapshot for hasChanged; their defaults make the first call report a
     * change unless the arm has rotation 0, type "" and location -1.
     */
    private String              intent = "";
    private String              oldSegmentType = "";
    private float               oldWorldRotation = 0f;
    private int                 oldLocationOnSubWall = -1;
    private float               pullBack = 0.0f;
    private float               variablePullBack = 0.0f;
    private int typeOfConnectionForCustomPost = 0;
    private float distanceForCustomPost = 0.0f;

    /**
     * Copies only the six constructor values; pull-backs, custom-post values, intent and the
     * hasChanged snapshot are left at their defaults.
     */
    public BasicIntersectionArm(BasicIntersectionArm arm)
    {
        this(arm.getWallSet(), arm.getSubWall() ,arm.getSegment(),arm.getWorldRotation(),arm.getSegmentType(),arm.getLocationOnSubwall());
    }

    /**
     * Stores the given references as they are, with no null checks.
     */
    public BasicIntersectionArm(ILineInterface ili, SubILineInterface sili, Segment segment, float angle, String segmentType ,int location) {
        this.AbstractWallSet = ili;
        this.AbstractSubWall = sili;
        this.segment = segment;
        this.worldRotation = angle;
        this.segmentType = segmentType;
        this.locationOnSubwall = location;
    }

    @Override
    public int getLocationOnSubwall() {
        return locationOnSubwall;
    }

    @Override
    public void setLocationOnSubwall(int nSubwall) {
        locationOnSubwall = nSubwall;
    }

    @Override
    public String getSegmentType() {
        return segmentType;
    }

    @Override
    public Segment getSegment() {
        return segment;
    }
    
    public void setSegment(Segment segment){
        this.segment = segment;
    }

    @Override
    public void setSegmentType(String segType) {
        segmentType = segType;
    }

    @Override
    public SubILineInterface getSubWall() {
        return AbstractSubWall;
    }
    
    public void setBasicSubILineInterface(BasicSubILine AbstractSubILine){
        this.AbstractSubWall = AbstractSubILine;
    }

    @Override
    public ILineInterface getWallSet() {
        return AbstractWallSet;
    }
    
    public void setWallSet(ILineInterface ili){
        this.AbstractWallSet = ili;
    }

    @Override
    public float getWorldRotation() {
        return worldRotation;
    }

    @Override
    public void setWorldRotation(float rotation) {
        worldRotation = rotation;
    }

    /**
     * Copies values onto the target. Wall set, sub-wall and segment are shared references, not
     * copies. Intent and the hasChanged snapshot are not copied, so a fresh clone starts with an
     * empty intent and its first hasChanged normally returns true.
     */
    public BasicIntersectionArm  buildClone(BasicIntersectionArm BasicIntersectionArm) {
        BasicIntersectionArm.AbstractWallSet = AbstractWallSet;
        BasicIntersectionArm.AbstractSubWall = AbstractSubWall;
        BasicIntersectionArm.segment = segment;
        BasicIntersectionArm.worldRotation = worldRotation;
        BasicIntersectionArm.locationOnSubwall = locationOnSubwall;
        BasicIntersectionArm.segmentType = segmentType;
        BasicIntersectionArm.variablePullBack = variablePullBack;
        BasicIntersectionArm.pullBack = pullBack;
        BasicIntersectionArm.typeOfConnectionForCustomPost = typeOfConnectionForCustomPost;
        BasicIntersectionArm.distanceForCustomPost = distanceForCustomPost;
        return BasicIntersectionArm;
    }

    @Override
    public Object clone() {
        // The copy constructor sets the six basic fields, and buildClone sets them again and adds
        // the pull-back and custom-post values.
        return buildClone(new BasicIntersectionArm(this));
    }

    @Override
    public int compareTo( Object ia )
    {
        // Rotations within 0.0001 of each other compare equal; for example, 1.57070 and 1.57075
        // give 0. The argument is cast, so anything that is not a BasicIntersectionArm throws
        // ClassCastException. The initial -1 is returned only when neither comparison holds, as
        // with NaN.
        int triadRetval = -1;
        if (MathUtilities.isSameFloat(this.worldRotation, ((BasicIntersectionArm) ia).worldRotation,0.0001f)) {
            triadRetval = 0;
        }
        else if (this.worldRotation > ((BasicIntersectionArm)ia).worldRotation)
        {
            triadRetval = 1;
        }
        else if (this.worldRotation < ((BasicIntersectionArm)ia).worldRotation)
        {
            triadRetval = -1;
        }
        return triadRetval;
    }
    
    @Override
    public String toString() {
        // Hash codes stand in for the referenced objects; the longer form needs both a sub-wall
        // and a segment.
        if ((this.AbstractSubWall != null) && (this.segment != null))
            return "Arm : " + this.hashCode() + " rot " + this.worldRotation + " segment " + segment.hashCode() + " sw " + this.AbstractSubWall.hashCode() + "  wall " + (this.AbstractWallSet != null ? String.valueOf(this.AbstractWallSet.hashCode()) : "null") + " segType " + this.segmentType + " loc " + this.locationOnSubwall;
        return "Arm : " + this.hashCode() + " rot " + this.worldRotation + " segType " + this.segmentType ;
    }
    
    @Override
    public boolean isValidArm(IntersectionArmAttribute attribute, float baseworldrotation) {
        // Short-circuits, so the segment list is consulted only when the rotation passes.
        return isValidRotation(attribute, baseworldrotation) && isAllowableSegment(attribute);
    }
    
    public boolean isValidRotation(IntersectionArmAttribute attribute, float baseworldrotation) {
        // A null attribute makes the rotation invalid.
        if (attribute != null) {
            //anytime we get an angle it is degrees when it is a float
            float angletocheck = (float) Math.toDegrees(MathUtilities.normalizeRotation( this.worldRotation - baseworldrotation ));
            // Each range end is widened by ANGLE_TOLERANCE. Example: with min 90, an angle of 89.5
            // passes (90.501 ≥ 90), but 88.5 fails (89.501 < 90).
            if ((angletocheck+ANGLE_TOLERANCE >= attribute.getMinAngle()) && (angletocheck-ANGLE_TOLERANCE <= attribute.getMaxAngle())) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean isInvalidRotation(float invalidangle,float baseworldrotation){
        //anytime we get an angle it is degrees when it is a float
        float angletocheck = (float) Math.toDegrees(MathUtilities.normalizeRotation( this.worldRotation - baseworldrotation ));
        if(MathUtilities.isSameFloat(angletocheck, invalidangle, ANGLE_TOLERANCE)){
            return true;
        }
        return false;
    }

    @Override
    public boolean isAllowableSegment(IntersectionArmAttribute attribute) {
        // Null attribute, or a type not in the allowed collection, means not allowable.
        if ( (attribute != null) && (attribute.getAllowableSegments().contains(this.segmentType)) ) {
            return true;
        }
        return false;
    }
    
    @Override
    public String getIntent(){
        return this.intent;
    }
    
    @Override
    public void setIntent(String intent, Point3f loc){
        // Stores the intent and also writes it to the wall set, so the wall set must be non-null
        // here.
        this.intent = intent;
        this.modifyWallSetConnector(intent, loc);
    }
    
    public void mapIntent( Point3f loc )
    {
        // Reads the connector value for the position loc matches and stores it back through
        // setIntent, which writes it to the same attribute. If the attribute is missing, the
        // intent is unchanged.
        Attribute wallConnector = null;        
        // Start is tested before end, within 0.001, so a point matching both counts as start; any
        // other point counts as middle.
        if (MathUtilities.isSamePoint(loc, this.AbstractWallSet.getStartPoint3f(),0.001f)) {
            wallConnector = this.AbstractWallSet.getAttributeObject("WallStartConnector");
        } else if (MathUtilities.isSamePoint(loc, this.AbstractWallSet.getEndPoint3f(),0.001f)){
            wallConnector = this.AbstractWallSet.getAttributeObject("WallEndConnector");
        } else {
            wallConnector = this.AbstractWallSet.getAttributeObject("WallMiddleConnector");
        }
        if(wallConnector != null){
            this.setIntent(wallConnector.getValueAsString(), loc);
        }        
    }
    
    public void modifyWallSetConnector(String newIntent, Point3f loc){
        Attribute wallConnector = null;
        // Chooses the attribute name with the same start, end, middle test as mapIntent, so both
        // methods always refer to the same connector.
        if (MathUtilities.isSamePoint(loc, this.AbstractWallSet.getStartPoint3f(),0.001f)) {
            AbstractWallSet.createNewAttribute("WallStartConnector", newIntent);
        } else if (MathUtilities.isSamePoint(loc, this.AbstractWallSet.getEndPoint3f(),0.001f)){
            AbstractWallSet.createNewAttribute("WallEndConnector", newIntent);
        } else {
            AbstractWallSet.createNewAttribute("WallMiddleConnector", newIntent);
        }        
    }
    
    @Override
    public boolean hasChanged(){
        // Rotation matches within 0.001, type matches ignoring case, location must be equal. Only
        // a detected change refreshes the snapshot, so a second call with no edits in between
        // returns false. A null segmentType always reads as changed.
        if (MathUtilities.isSameFloat(this.oldWorldRotation, this.worldRotation,0.001f) && this.oldSegmentType.equalsIgnoreCase(this.segmentType) && (this.oldLocationOnSubWall == this.locationOnSubwall)) {
            return false;
        } else {
            this.oldSegmentType = this.segmentType;
            this.oldWorldRotation = this.worldRotation;
            this.oldLocationOnSubWall = this.locationOnSubwall;
            return true;
        }
    }

    @Override
    public void setVariablePullBack(float variablePullBack) {
        this.variablePullBack = variablePullBack;
    }

    @Override
    public float getVariablePullBack() {
        return this.variablePullBack;
    }

    @Override
    public void setPullBack(float pullBack) {
        this.pullBack = pullBack;
    }
    
    @Override
    public float getPullBack() {
        return this.pullBack;
    }

    @Override
    public void setTypeOfConnectionForCustomPost(int type) {
        this.typeOfConnectionForCustomPost = type;
    }

    @Override
    public int getTypeOfConnectionForCustomPost() {
        return this.typeOfConnectionForCustomPost;
    }

    @Override
    public float getDistanceForCustomPost() {
        return this.distanceForCustomPost;
    }

    @Override
    public void setDistanceForCustomPost( float distance ) {
        this.distanceForCustomPost = distance;
    }
    
    @Override
    public void setSubWall(SubILineInterface sili) {
        this.AbstractSubWall = sili;
    }

    @Override
    public SubILineInterface getBasicSubILine() {
        return this.AbstractSubWall;
    }

    @Override
    public boolean isNoPanelArm() {
        // Null segmentType yields false.
        if ("NoPanels".equals(this.segmentType)) {
            return true;
        }
        return false;
    }
    
    @Override
    public Point3f getStartPoint3f() {
        // Prefers the wall set's endpoints and falls back to the sub-wall's; returns null when
        // neither is set.
        if (this.AbstractWallSet != null) {
            return this.AbstractWallSet.getStartPoint3f();
        }
        else if (this.AbstractSubWall != null) {
            return this.AbstractSubWall.getStartPoint();
        }
        return null;
    }
    
    @Override
    public Point3f getEndPoint3f() {
        if (this.AbstractWallSet != null) {
            return this.AbstractWallSet.getEndPoint3f();
        }
        else if (this.AbstractSubWall != null) {
            return this.AbstractSubWall.getEndPoint();
        }
        return null;
    }

    @Override
    public Matrix4f getArmWorldSpaceMatrix(Point3f startPt) {
        // Builds translation(startPt) × rotZ(worldRotation): arm-space points are rotated about Z
        // first and then moved to startPt. Example: with rotation π/2, local (1,0,0) maps to
        // startPt + (0,1,0).
        Matrix4f  retval = new Matrix4f();
        Matrix4f  angMat = new Matrix4f();
        angMat.setIdentity();
        angMat.rotZ( getWorldRotation() );
        retval.setIdentity();
        retval.setTranslation(new Vector3f(startPt));
        retval.mul(angMat);
        return retval;
    }

}
