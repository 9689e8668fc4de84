/*
 * Models a corner worksurface that sits under a worksurface intersection ancestor and takes its
 * layout from that ancestor's angle and its two arm segments. From these it derives named points,
 * named rotations, dimensions, the geometric centre and a plan outline. Each solve validates the
 * parent, may run a return or extended-corner style check that merges or resizes arm segments,
 * then recomputes transforms and reapplies selection to the arms. When arm-trigger filtering
 * leaves no options or the intersection reports itself invalid, every drawing path switches to a
 * plain outline polygon, and quoting, reporting and dimensions are switched off. It also places
 * mid supports on each arm, tracks freestanding supports per arm, drives a width grip for end
 * corners, and exposes on-the-fly width and depth attributes that it pushes back into the arm
 * segments.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DEntityProxyNode;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.utils.IceGVTObject;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningReason0141;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.NoDuplicateVector;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.SelectionUtilities;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.seating.BasicChair;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.Rotation;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleLinearItem;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SimpleTriggerProxy;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.TriggerAttributeUtilities;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSupportContainer;
import net.dalmedex.icecore.basemodule.interfaces.Arm;
import net.dalmedex.icecore.basemodule.interfaces.CornerWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.ILineSide;
import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportEntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportTrigger;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.Trigger;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceSupport;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.HardCodeMode;
import net.dalmedex.icecore.basemodule.util.SupportCreator;
import net.dalmedex.icecore.basemodule.util.TriggerAttribute;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;

/**
 * The layout is chosen from the intersection angle returned by getShapeRotation, compared within
 * .001 radians: 0 is an end (stub) corner, PI/2 a 90 corner, 2PI/3 a 120 (D-shape) corner, PI a
 * 180 corner, and anything above PI + .001 an outer corner. With no intersection ancestor the
 * angle is 0, so such a worksurface is laid out as an end corner.
 */
public class BasicCornerWorksurface extends AbstractBaseWorksurface implements CornerWorksurfaceInterface , BasicAttributeGrippable,AllEditorOnTheFlyAttributeInterface {
    private static Logger logger = Logger.getLogger(BasicCornerWorksurface.class);

    /**
     * Grip on Worksurface_WidthA. The constructor creates it through setupGripPainters, so it is
     * non-null once construction finishes. It is drawn, selected and destroyed together with this
     * entity, and getAttributeMap gives it points only on end corners.
     */
    private BasicAttributeGrip widthGripForEOR;

    protected String previous_worksurface_intersection_style = null;
    protected String previous_return_type = null;
    
    /**
     * Outline node added to the CAD layer tree while this entity is invalid. destroyCad schedules
     * it for removal and drops the reference.
     */
    private ICadPolyLineNode invalidCadNode = null;
    /**
     * Outline node for the IceCad path. It is reused across redraws through setPoints. destroyCad
     * only erases it, and finalDestroyCad destroys it and clears the reference.
     */
    private IceCadPolylineNode invalidIceCadNode = null;
    /**
     * Set by checkSuppressedWSForReturn when the required arm length is still under 10. It makes
     * the next solve rerun the style check even if this entity is not marked modified.
     */
    private boolean needAnotherCheckStyle = false;
    /**
     * World rotation recorded at the end of every solve. addToSolution restores it as this
     * entity's rotation.
     */
    private float oldWorldRot = 0;
	/**
	 * Plan-view outline used while invalid. It is created on the first dirty invalid draw and
	 * reshaped afterwards. It is removed and cleared on the first dirty valid draw.
	 */
	protected Ice2DShapeNode invalidShapeNode;

	/**
	 * Result cached by getPossibleOptions: true when arm-trigger filtering leaves a null or empty
	 * option list. isInvalid reads this cached value, so it reflects the most recent
	 * getPossibleOptions call.
	 */
	private boolean hasInvalidTriggers = false;
    
    /**
     * The named points and rotations are registered here before any calculation writes into them.
     * The grip is also created here, because setSelected and the draw methods dereference it
     * without a null check.
     */
    public BasicCornerWorksurface(String inName, TypeObject inType, OptionObject inOption) {
    	super(inName, inType, inOption);
    	selectedColor = Color.red;
    	setupNamedPoints();
    	setupNamedRotations();
    	setupGripPainters();
    }
    
	/**
	 * Copies only the two style-memory fields beyond what the superclass copies. Grip, CAD nodes
	 * and retry flags are not copied; clone() builds the target through the constructor, which
	 * makes a fresh grip.
	 */
	public BasicCornerWorksurface buildClone(BasicCornerWorksurface c) {
    	super.buildClone(c);
    	
    	c.previous_return_type = previous_return_type;
    	c.previous_worksurface_intersection_style = previous_worksurface_intersection_style;

    	return c;
    }

    /**
     * Always answers the first layer of the root node, so the root must hold at least one layer.
     */
    @Override
    public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode cadTreeNode) {
        return cadTreeNode.getRootNode().getLayers().get(0);
    }
    
    /**
     * Uses layer 0 whatever container is passed in.
     */
    @Override
    protected IceCadLayer getCadLayer(IceCadNodeContainer container)
    {
    	return CadLayer.LAYER_0.getLayer();
    }
    
	/**
	 * Same field copy as buildClone, on top of the superclass's second clone path.
	 */
	public BasicCornerWorksurface buildClone2(BasicCornerWorksurface c) {
    	super.buildClone2(c);
    	
    	c.previous_return_type = previous_return_type;
    	c.previous_worksurface_intersection_style = previous_worksurface_intersection_style;
    	
    	return c;
    }
    
    /**
     * The copy keeps this entity's id, current type and current option.
     */
    public Object clone() {
        return buildClone(new BasicCornerWorksurface(getId(), currentType, currentOption));
    }
    
    /**
     * Copies the style memory on top of the superclass frame clone and returns the same object it
     * was given.
     */
    public EntityObject buildFrameClone(BasicCornerWorksurface c, EntityObject frame) {
    	super.buildFrameClone(c, frame);
    	
    	c.previous_return_type = previous_return_type;
    	c.previous_worksurface_intersection_style = previous_worksurface_intersection_style;
    	
    	return c;
    }
    
    /**
     * Sets the field values for this entity from a xml file.
     */
    @Override
	protected void setFieldInfoFromXML(Node myNode, DefaultMutableTreeNode parentNode, PersistentFileManager.FileReader fFile) {
    	// Both fields default to null when their element is missing, so older files load with no
    	// style memory and the first style check treats the corner as fresh.
    	super.setFieldInfoFromXML(myNode, parentNode, fFile);
    	
    	previous_worksurface_intersection_style = getStringValueFromXML("previous_worksurface_intersection_style", myNode, null);
    	previous_return_type = getStringValueFromXML("previous_return_type", myNode, null);
    }

    /**
     * The element names written here must match those read in setFieldInfoFromXML, or the style
     * memory is lost on reload.
     */
    @Override
    protected void writeXMLFields(XMLWriter xmlWriter, PersistentFileManager.FileWriter fileWriter) throws IOException {
    	super.writeXMLFields(xmlWriter, fileWriter);
    	
    	xmlWriter.writeTextElement("previous_worksurface_intersection_style", previous_worksurface_intersection_style);
    	xmlWriter.writeTextElement("previous_return_type", previous_return_type);
    }

    /**
     * After the superclass places this entity, the base point is moved to the intersection's
     * corner point. That point is converted from solution space into the parent's space. When
     * there is no intersection or no corner point, the superclass placement stands.
     */
    @Override
    public void calculateLocalSpace() {
        super.calculateLocalSpace();
        
        WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
        if (worksurfaceIntersection != null) {
            Point3f worksurfaceIntersectionPoint = worksurfaceIntersection.getCornerWorksurfacePoint();
            if (worksurfaceIntersectionPoint != null) {
                setBasePoint(MathUtilities.convertSpaces(worksurfaceIntersectionPoint, getSolution(), getParentEntity()));
            }
        }
    }

    /**
     * Walks up the ancestor chain and returns the nearest WorksurfaceIntersection, or null. Almost
     * every geometry method here goes through it. Without one, shape rotation is 0, both arm
     * segments are null and panel depth is 0.
     */
    public WorksurfaceIntersection getWorksurfaceIntersection() {
        EntityObject parent = getParentEntity();
        for (; parent != null; parent = parent.getParentEntity()) {
            if (parent instanceof WorksurfaceIntersection) {
                return (WorksurfaceIntersection) parent;
            }
        }
        return null;
    }

    /**
     * Every point starts at the origin. calculateNamedPoints later writes into these same objects
     * with set rather than replacing them, so a name it writes must already exist by then.
     */
    protected void setupNamedPoints() {
        addNamedPoint("ASE_IP", new Point3f());
        addNamedPoint("SVG_IP", new Point3f());
        addNamedPoint("CAD_IP", new Point3f());
        addNamedPoint("MODESTY_PANEL_POINT_A", new Point3f());
        addNamedPoint("MODESTY_PANEL_POINT_B", new Point3f());
        addNamedPoint("P6", new Point3f());
        addNamedPoint("P7", new Point3f());
        addNamedPoint("P11", new Point3f());
        addNamedPoint("P12", new Point3f());
        addNamedPoint("P13", new Point3f());
        addNamedPoint("ARM1P7", new Point3f());
        addNamedPoint("ARM2P6", new Point3f());
        addNamedPoint("P21", new Point3f());
        addNamedPoint("P22", new Point3f());
        addNamedPoint("WSBL", new Point3f());
        addNamedPoint("WSBR", new Point3f());
        addNamedPoint("WSFL", new Point3f());
        addNamedPoint("WSFL_EQUITY", new Point3f());
        addNamedPoint("WSFR", new Point3f());
        addNamedPoint("WSBL_UP", new Point3f());
        addNamedPoint("WSBR_UP", new Point3f());
        addNamedPoint("ASE_IP_2", new Point3f());
        addNamedPoint("UP", new Point3f());
        addNamedPoint("ASE_IP_3", new Point3f());
        addNamedPoint("TS_Back", new Point3f());//For T-span
        addNamedPoint("WSBM", new Point3f());
        addNamedPoint("Middle", new Point3f());
        addNamedPoint("Middle_Arm2", new Point3f()); 
        //ASE Thickness
        addNamedPoint("ASE_IP_Thick", new Point3f());
        addNamedPoint("ASE_IP_2_Thick", new Point3f());
        addNamedPoint("ASE_IP_3_Thick", new Point3f());
    }

    /**
     * Returns arm 2's P6 converted from that segment's space into this entity's space, or null
     * when there is no segment or no P6. Used only by the outer-corner branch to place P7.
     */
    private Point3f calculateP7ByLookingatP6ofArm2WS() {
        WorksurfaceSegment segment = getArm2Segment();
        if (segment != null) {
            Point3f loseP6 = segment.getNamedPointLocal("P6");
            if (loseP6 != null) {
                Point3f wsToThisSpace = MathUtilities.convertSpaces(loseP6, (EntityObject) segment, this);
                return wsToThisSpace;
            }
        }
        return null;
    }

    /**
     * Mirror of the method above: arm 1's P7 expressed in this space, which the outer-corner
     * branch uses as P6.
     */
    private Point3f calculateP6ByLookingAtP7ofArm1WS() {
        WorksurfaceSegment segment = getArm1Segment();
        if (segment != null) {
            Point3f loseP7 = segment.getNamedPointLocal("P7");
            if (loseP7 != null) {
                Point3f wsToThisSpace = MathUtilities.convertSpaces(loseP7, (EntityObject) segment, this);
                return wsToThisSpace;
            }
        }
        return null;
    }

    /**
     * Order matters. Option points are copied in first, then superclass points, then the generic
     * worksurface corners, then one layout branch, then points derived from P6 and P7, and last
     * the option override of P11. Code after the ASE section gives WSBL_ASE_IP, P6_ASE_IP,
     * WSBR_ASE_IP and NULL_ASE_IP a height equal to worksurface height minus ASE height. For
     * example, 29.5 and 1 give 28.5.
     */
    @Override
	protected void calculateNamedPoints() {
    	// Each option point is stored as a new copy, so the later set calls on named points never
    	// change the option's own Point3f objects.
    	HashMap<String, Point3f> optionNamedPoints = getCurrentOption().getNamedPoints();
    	for (String key : optionNamedPoints.keySet()) {
    		Point3f oldP = optionNamedPoints.get(key);
    		Point3f newP = new Point3f(oldP);
    		addNamedPoint(key, newP);
    	}
        super.calculateNamedPoints();
        // Panel depth comes from the intersection and is 0 without one. Several branches below
        // place points half of it (mpt/2) to either side of the origin.
        float mpt = getPanelDepthForWorksurfaces();
        float worksurDepht = getWorksurfaceHeight();
 
        // Default corner outline. WSBR lies widthB along +x. WSBL lies widthA out from the origin
        // along angle -shapeRotation. The front points are depth B below WSBR and depth A
        // perpendicular to the arm from WSBL. The T-span branch below replaces all of these.
        getNamedPointLocal("WSBR").set(new Point3f(getWidthB(), 0, 0));
        getNamedPointLocal("WSBL").set(MathUtilities.calculateNextPoint((-getShapeRotation()), getWidthA(), new Point3f()));
        getNamedPointLocal("WSFR").set(new Point3f(getWidthB(), -getDepthB(), 0));
        getNamedPointLocal("WSFL").set(MathUtilities.calculateNextPoint((-getShapeRotation() + (float) Math.toRadians(90)), getDepthA(), getNamedPointLocal("WSBL")));
        // Same as WSFL but with depth A reduced by 1.5.
        getNamedPointLocal("WSFL_EQUITY").set(MathUtilities.calculateNextPoint((-getShapeRotation() + (float) Math.toRadians(90)), (getDepthA() - 1.5f), getNamedPointLocal("WSBL")));
        // The _UP variants repeat WSBR and WSBL raised to z = worksurface height.
        getNamedPointLocal("WSBR_UP").set(new Point3f(getWidthB(), 0, worksurDepht));
        getNamedPointLocal("WSBL_UP").set(MathUtilities.calculateNextPoint((-getShapeRotation()), getWidthA(), new Point3f(0, 0,worksurDepht)));

        // T-span layout puts everything on the x axis, with arm 1's width on the side named by the
        // intersection's TSpan_Side. For example, with mpt 3 and width 30, Left gives P6.x = -31.5
        // and P7.x = 1.5, and any other side gives P6.x = -1.5 and P7.x = 31.5. The y of P6 and P7
        // comes from getSupportOffset.
        if (isTspanCornerWorksurface()) {
            float worksurfacewidth = getWorksurfaceArm1Width();
            WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
            if (worksurfaceIntersection != null && "Left".equals(worksurfaceIntersection.getAttributeValueAsString("TSpan_Side"))) {
                // Left side: the back-left corners sit half a panel plus the arm width to the
                // left, and the right corners sit just past the half panel.
                getNamedPointLocal("P6").set(-(((mpt/2.0f)+worksurfacewidth)), getSupportOffset("P6"), 0);
                getNamedPointLocal("P7").set((mpt/2.0f), getSupportOffset("P7"), 0);
                getNamedPointLocal("WSBR").set(new Point3f(mpt/2.0f, 0, 0));
                getNamedPointLocal("WSBL").set(new Point3f(-((mpt/2.0f)+worksurfacewidth), 0, 0));
                getNamedPointLocal("WSFR").set(new Point3f(mpt/2.0f, -getDepthB(), 0));
                getNamedPointLocal("WSFL").set(new Point3f(-((mpt/2.0f)+worksurfacewidth), -getDepthA(), 0));
                getNamedPointLocal("WSFL_EQUITY").set(new Point3f(-((mpt/2.0f)+worksurfacewidth), -getDepthA()+1.5f, 0));
                getNamedPointLocal("WSBR_UP").set(new Point3f(mpt/2.0f, 0, worksurDepht));
                getNamedPointLocal("WSBL_UP").set(new Point3f(-((mpt/2.0f)+worksurfacewidth), 0, worksurDepht));
            } else {
                // Any value other than "Left", including a null attribute, lands here: the arm
                // extends to the right of the panel.
                getNamedPointLocal("P6").set(-mpt/2.0f, getSupportOffset("P6"), 0);
                getNamedPointLocal("P7").set(((mpt/2.0f)+worksurfacewidth), getSupportOffset("P7"), 0);
                getNamedPointLocal("WSBR").set(new Point3f(((mpt/2.0f)+worksurfacewidth), 0, 0));
                getNamedPointLocal("WSBL").set(new Point3f(-mpt/2.0f, 0, 0));
                getNamedPointLocal("WSFR").set(new Point3f(((mpt/2.0f)+worksurfacewidth), -getDepthB(), 0));
                getNamedPointLocal("WSFL").set(new Point3f(-mpt/2.0f, -getDepthA(), 0));
                getNamedPointLocal("WSFL_EQUITY").set(new Point3f(-mpt/2.0f, -getDepthA()+1.5f, 0));
                getNamedPointLocal("WSBR_UP").set(new Point3f(((mpt/2.0f)+worksurfacewidth), 0, worksurDepht));
                getNamedPointLocal("WSBL_UP").set(new Point3f(-mpt/2.0f, 0, worksurDepht));
            }
        }else if (isOuterCorner()) {//Outer Corner
            float angle = getShapeRotation()-(float)Math.PI;
            float worksurfaceBackLeftoffset = mpt*(float)Math.tan(angle/2f);//back left point offset based on 1/2 angle
            
            //P6/P7 on outer corner
            Point3f tempP7 = calculateP7ByLookingatP6ofArm2WS();
            // P7 is taken from arm 2's P6 only when available; otherwise the previous P7 stays.
            if (tempP7 != null) {
                getNamedPointLocal("P7").set(tempP7);
            }
            // CAD_IP, ASE_IP, SVG_IP and P11 are updated only when arm 1 supplies a P6, so without
            // it they keep their earlier values. solve() later overwrites ASE_IP in every case.
            Point3f tempP6 = calculateP6ByLookingAtP7ofArm1WS();
            if (tempP6 != null) {
                getNamedPointLocal("P6").set(tempP6);
  
                //CAD_IP
                float xOffset = worksurfaceBackLeftoffset*(float)Math.cos(angle);
                // Continuing the 270-degree example: cos(PI/2) = 0 and sin(PI/2) = 1, so xOffset
                // is about 0, yOffset = mpt, and CAD_IP is (0, mpt, 0).
                float yOffset = worksurfaceBackLeftoffset*(float)Math.sin(angle);
                Point3f cadIP = new Point3f(-xOffset, yOffset, 0);
                getNamedPointLocal("CAD_IP").set(cadIP);
  
                //ASE_IP
                Point3f aseIP = new Point3f(-xOffset, yOffset, getWorksurfaceHeight()-getWorksurfaceASEHeight());
                getNamedPointLocal("ASE_IP").set(aseIP);

                //SVG_IP
                float xOffset2 = mpt*(1-(float)Math.cos(angle));
                // Same example: xOffset2 = mpt * (1 - 0) = mpt, so SVG_IP is (-(0 - mpt*1), mpt +
                // mpt*0, 0) = (mpt, mpt, 0).
                Point3f svgIP = new Point3f(-(xOffset-xOffset2*(float)Math.sin(angle)), yOffset+xOffset2*(float)Math.cos(angle), 0);
                getNamedPointLocal("SVG_IP").set(svgIP);

                float arm1DepthDelta = getWorksurfaceArm1Depth() - mpt;
                Point3f p11Point = MathUtilities.calculateNextPoint((-getShapeRotation()/2f), 18f , new Point3f());
                getNamedPointLocal("P11").set(p11Point);
            }
            
        }else if (isEndCorner()) {// Stub Corner

            // End corner. P6 and P7 sit half a panel depth to either side of the origin, at angles
            // PI/2 and -PI/2. SVG_IP goes back by arm 1's width and out by arm 1's depth plus that
            // half panel.
            float pd0Point5f = mpt/2.0f;
            Point3f p6Point = MathUtilities.calculateNextPoint((float)(Math.PI/2), pd0Point5f, new Point3f());
            getNamedPointLocal("P6").set(p6Point);
            Point3f p7Point = MathUtilities.calculateNextPoint((-(float)(Math.PI/2)), pd0Point5f, new Point3f());
            getNamedPointLocal("P7").set(p7Point);
            
            float worksurfaceBackLeftoffset = getWorksurfaceArm1Width();
            float yOffset = getWorksurfaceArm1Depth()+pd0Point5f;

            //SVG_IP
            Point3f svgIP = new Point3f(-worksurfaceBackLeftoffset, yOffset, 0);
            getNamedPointLocal("SVG_IP").set(svgIP);
            
            //ASE_IP
            Point3f aseIP = new Point3f(0, -pd0Point5f, getWorksurfaceHeight()-getWorksurfaceASEHeight());
            getNamedPointLocal("ASE_IP").set(aseIP);

            // P11 sits three quarters of arm 1's width along -x. For example, width 48 gives (-36,
            // 0, 0).
            getNamedPointLocal("P11").set(-getWorksurfaceArm1Width()*0.75f, 0, 0);
            
        }else if (is120Corner()) {// D-Shape
            // 120 corner. P7 sits arm 2's width along x. P6 sits arm 1's width along
            // -shapeRotation and, only when its support offset is below -.01, is stepped by that
            // offset along -shapeRotation + 270 degrees. Zero or positive offsets leave P6 on the
            // arm line.
            Point3f p7Point = new Point3f(getWorksurfaceArm2Width(),getSupportOffset("P7"),0);
            getNamedPointLocal("P7").set(p7Point);
            Point3f p6Point = MathUtilities.calculateNextPoint((-getShapeRotation()), getWorksurfaceArm1Width(), new Point3f());
            float offset = getSupportOffset("P6");
            // Threshold -.01 rather than 0 keeps float noise around zero from moving the point.
            if(offset < -.01f) p6Point = MathUtilities.calculateNextPoint((-getShapeRotation() + (float)Math.toRadians(270)), offset, p6Point);
            getNamedPointLocal("P6").set(p6Point);
            getNamedPointLocal("P11").set(-getWorksurfaceArm1Width()*0.75f, 0, 0);
        }else {// Notch Corner/Tee Corner
            
            // 90, 180 and any other angle not matched above. P7 is the X dimension less the right
            // non-ped support's x offset. P6 is the Y dimension less the left one's, along the
            // arm-1 direction. Both use the dimensions as last set by calculateDimensions.
            Point3f p7Point = new Point3f(getXDimension()-getSupportXOffset(getRightNonPedSupport()), getSupportOffset("P7"), 0);
            getNamedPointLocal("P7").set(p7Point);
            
            Point3f p6Point = MathUtilities.calculateNextPoint((-getShapeRotation()), getYDimension()-getSupportXOffset(getLeftNonPedSupport()) , new Point3f());
            float offset = getSupportOffset("P6");
            if(offset < -.01f) p6Point = MathUtilities.calculateNextPoint((-getShapeRotation() + (float)Math.toRadians(270)), offset, p6Point);
            getNamedPointLocal("P6").set(p6Point);
            getNamedPointLocal("P11").set(-getWorksurfaceArm1Width()*0.75f, 0, 0);
        }
      
        //Modesty Panel Points
        getNamedPointLocal("MODESTY_PANEL_POINT_A").set(getNamedPointLocal("P6"));
        // Panel point A gets a copy of P6's value, since set copies coordinates. Later changes to
        // P6 do not move it. Point B is pinned at the origin.
        getNamedPointLocal("MODESTY_PANEL_POINT_B").set(0, 0, 0);
        
        //DModesty Panel Points
        //DP12
        Point3f nextPoint = MathUtilities.calculateNextPoint((-getShapeRotation()), getYDimension(), new Point3f());
        // P12 is the front end of arm 1: Y dimension out along -shapeRotation, then arm 1's depth
        // perpendicular to it. P13, set next, is the front end of arm 2 at (X dimension, -arm 2
        // depth).
        Point3f dp12 = MathUtilities.calculateNextPoint((-getShapeRotation() + (float)(Math.PI/2)), getWorksurfaceArm1Depth(), nextPoint);
        getNamedPointLocal("P12").set(dp12.x, dp12.y, 0);
        
        //DP13
        getNamedPointLocal("P13").set(getXDimension(), -getWorksurfaceArm2Depth(), 0);
        
        
        // P101 is the midpoint of P7 and P6 nudged by a 2-unit padding. For example, P7 (48,0,0)
        // and P6 (0,48,0) give a midpoint (24,24), so P101 is (26, 22, height + 2).
        float xyPadding = 2;
        Point3f originalP6Point = getNamedPointLocal("P7");
        Point3f originalP3Point = getNamedPointLocal("P6");
        Point3f p101Point = MathUtilities.calculateMidpoint(originalP6Point, originalP3Point);
        Point3f p102Point = MathUtilities.calculateMidpoint(new Point3f(this.getXDimension()/2, 0, 0),
        		MathUtilities.calculateNextPoint((-getShapeRotation()), (this.getYDimension()/2), new Point3f()));
        // Chair_Pt, set below, is the midpoint of the two front arm ends P12 and P13, on the
        // floor.
        Point3f chairPoint = MathUtilities.calculateMidpoint(getNamedPointLocal("P12"), getNamedPointLocal("P13"));
        getNamedPointLocal("P101").set(p101Point.x+xyPadding,p101Point.y-xyPadding,worksurDepht+xyPadding);
        
        // P102 is the midpoint of the two arms' half-length points, raised to height + 2.
        getNamedPointLocal("P102").set(p102Point.x, p102Point.y, worksurDepht+xyPadding);
        
        // P103 sits 18 in from the arm 2 end at y = -6.
        getNamedPointLocal("P103").set((getXDimension()-18), -6, worksurDepht+xyPadding);

        // P104 to P107 all step back from P12 toward the arm-1 back edge, by 15, 6, 12 and 10,
        // then shift y by +10, +10, +5 and +10. Only P107 stays at z = 0.
        p101Point = MathUtilities.calculateNextPoint((-getShapeRotation()+(float)(Math.PI/2)), -15, dp12);
        getNamedPointLocal("P104").set(p101Point.x, p101Point.y+10, worksurDepht+xyPadding);
        
        p101Point = MathUtilities.calculateNextPoint((-getShapeRotation()+(float)(Math.PI/2)), -6, dp12);
        getNamedPointLocal("P105").set(p101Point.x, p101Point.y+10, worksurDepht+xyPadding);
        
        p101Point = MathUtilities.calculateNextPoint((-getShapeRotation()+(float)(Math.PI/2)), -12, dp12);
        getNamedPointLocal("P106").set(p101Point.x, p101Point.y+5, worksurDepht+xyPadding);
        
        p101Point = MathUtilities.calculateNextPoint((-getShapeRotation()+(float)(Math.PI/2)), -10, dp12);
        getNamedPointLocal("P107").set(p101Point.x, p101Point.y+10, 0.0F);
        
        //Chair point
        getNamedPointLocal("Chair_Pt").set(chairPoint.x, chairPoint.y, 0.0F);
        
        //arm1 P7 point 
        Point3f tmpP = calculateARM1P7Point();
        // ARM1P7 and ARM2P6 are only refreshed when the neighbouring segment point can be found;
        // otherwise they keep their earlier values.
        if (tmpP != null) {
            getNamedPointLocal("ARM1P7").set(tmpP);
        }

        //arm2 P6 point
        tmpP = calculateARM2P6Point();
        if (tmpP != null) {
            getNamedPointLocal("ARM2P6").set(tmpP);
        }
        
        // Runs after P6 and P7 are final, because the mid-support distances are measured from the
        // origin to P6 and P7.
        calculateMidSupportPoint();
        
        // An option-defined P11 replaces whatever the layout branch computed.
        tmpP = getCurrentOption().getNamedPoint("P11");
        if(tmpP != null){
            getNamedPointLocal("P11").set(tmpP);
        }
        // ASE_IP_2 and ASE_IP_3 get the same point: widthA along arm 1 at ASE height. The _Thick
        // variants add the worksurface thickness to z.
        getNamedPointLocal("ASE_IP_2").set(MathUtilities.calculateNextPoint((-getShapeRotation()), getWidthA(), new Point3f(0, 0,getWorksurfaceHeight()-getWorksurfaceASEHeight())));
        getNamedPointLocal("ASE_IP_2_Thick").set(MathUtilities.calculateNextPoint((-getShapeRotation()), getWidthA(), new Point3f(0, 0,getWorksurfaceHeight()-getWorksurfaceASEHeight()+ getWorksurfaceThickness())));
        getNamedPointLocal("ASE_IP_3").set(MathUtilities.calculateNextPoint((-getShapeRotation()), getWidthA(), new Point3f(0, 0,getWorksurfaceHeight()-getWorksurfaceASEHeight())));
        getNamedPointLocal("ASE_IP_3_Thick").set(MathUtilities.calculateNextPoint((-getShapeRotation()), getWidthA(), new Point3f(0, 0,getWorksurfaceHeight()-getWorksurfaceASEHeight()+ getWorksurfaceThickness())));
		
        // WSBM lies on the x axis at widthA/2, while Middle lies widthA/2 along arm 1's own
        // direction. Middle_Arm2 is widthB/2 on x.
        getNamedPointLocal("WSBM").set(new Point3f(getWidthA()/2.0f, 0, 0));

        getNamedPointLocal("Middle").set(MathUtilities.calculateNextPoint((-getShapeRotation()), getWidthA()/2.0f, new Point3f()));
        getNamedPointLocal("Middle_Arm2").set(getWidthB()/2.0f, 0, 0);
        
        getNamedPointLocal("UP").set(0, 0, worksurDepht);
        
		// TS_Back is set only when the intersection has a TSpan_Side. "Right" gives (-X, -Y, 0)
		// and any other value gives (-X, 0, 0). moveDimensionText translates by it for left
		// T-spans.
		WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
		if (worksurfaceIntersection != null && worksurfaceIntersection.getAttributeValueAsString("TSpan_Side") != null) {
			if (worksurfaceIntersection.getAttributeValueAsString("TSpan_Side").equals("Right")) {
				Point3f TS_Back = new Point3f(-getXDimension(), -getYDimension(), 0);
				getNamedPointLocal("TS_Back").set(TS_Back);
			} else {
				Point3f TS_Back = new Point3f(-getXDimension(), 0, 0);
				getNamedPointLocal("TS_Back").set(TS_Back);
			}
        }
        
        //set ASE point
        float height = getWorksurfaceHeight()-getWorksurfaceASEHeight();
        //WSBL
        setASENamedPoint("WSBL_ASE_IP", "WSBL", height);
        //P6
        setASENamedPoint("P6_ASE_IP", "WSBL", height);
        //WSBR
        setASENamedPoint("WSBR_ASE_IP", "WSBR", height);
        //NULL
        getNamedPointLocal("NULL_ASE_IP").set(0, 0, height);
    }

    /**
     * P21 lies along arm 1 at getArm1DistanceToMidSupport and P22 along +x at
     * getArm2DistanceToMidSupport. When either support is missing its distance is 0, so that point
     * falls on the origin.
     */
    @Override
    public void calculateMidSupportPoint() {
        Point3f arm1MidSupport = MathUtilities.calculateNextPoint(-getShapeRotation(),
                getArm1DistanceToMidSupport(), new Point3f());
        getNamedPointLocal("P21").set(arm1MidSupport);
        Point3f arm2MidSupport = new Point3f(getArm2DistanceToMidSupport(), 0, 0);
        getNamedPointLocal("P22").set(arm2MidSupport);
    }
    
    /**
     * Finds arm 1's P7 in this entity's space. If the intersection suppresses arm 1's segment, the
     * neighbour is used instead: the segment before for side A, the segment after for side B. It
     * returns null with no intersection, no segment or no neighbour.
     */
    public Point3f calculateARM1P7Point() {
        WorksurfaceIntersection worksurfaceDIntersection = getWorksurfaceIntersection();
        if (worksurfaceDIntersection != null) {
            WorksurfaceSegment segment = getArm1Segment();
            Point3f tmpP;
            if (segment != null) {
                // Arm 2's version below picks the opposite neighbour for each side, since the arms
                // meet the corner from opposite directions.
                if (worksurfaceDIntersection.shouldSuppressWorksurface(segment)) {
                    if (segment.getSide() == ILineSide.A) {
                        segment = (WorksurfaceSegment) segment.getSegmentBefore();
                    } else {
                        segment = (WorksurfaceSegment) segment.getSegmentAfter();
                    }
                }

                if (segment != null) {
                    tmpP = segment.getNamedPointLocal("P7");
                    return MathUtilities.convertSpaces(tmpP, (EntityObject) segment, this);
                }
            }
        }
        return null;
    }
    
    /**
     * Centres the mid support between the corner support and the nearest arm-1 support along P6's
     * distance. For example, P6 60 from the origin with both supports 2 deep gives (60 - 4)/2 =
     * 28, and the result is 2 + 28 = 30. It returns 0 if either support or P6 is missing.
     */
    private float getArm1DistanceToMidSupport(){
        WorksurfaceSupport arm1Support = getClosestToCenterLeftSupport(Float.MAX_VALUE);
        SupportEntityInterface support = getCornerSupport();
        if(arm1Support != null && support != null){
            Point3f p6 = getNamedPointLocal("P6");
            if(p6 != null){
                float dist = (p6.distance(new Point3f()) - (arm1Support.getYDimension() + support.getYDimension()))/2.0f;
                return support.getYDimension() + dist;
            }
        }
        return 0;
    }
    
    /**
     * Same centring along arm 2 using P7's distance from the origin and the nearest arm-2 support.
     */
    private float getArm2DistanceToMidSupport(){
        SupportEntityInterface support = getCornerSupport();
        WorksurfaceSupport arm2Support = getClosestToCenterRightSupport(Float.MAX_VALUE);
        if(arm2Support != null && support != null){
            Point3f p7 = getNamedPointLocal("P7");
            if(p7 != null){
                float dist = (p7.distance(new Point3f()) - (arm2Support.getYDimension() + support.getYDimension()))/2.0f;
                return support.getYDimension() + dist;
            }
        }
        return 0;
    }

    /**
     * Arm 2's P6 in this space, falling to the segment after (side A) or before (side B) when the
     * intersection suppresses arm 2's segment.
     */
    public Point3f calculateARM2P6Point() {
        WorksurfaceIntersection worksurfaceDIntersection = getWorksurfaceIntersection();
        if (worksurfaceDIntersection != null) {
            WorksurfaceSegment segment = getArm2Segment();
            Point3f tmpP;
            if (segment != null) {
                if (worksurfaceDIntersection.shouldSuppressWorksurface(segment)) {
                    if (segment.getSide() == ILineSide.A) {
                        segment = (WorksurfaceSegment) segment.getSegmentAfter();
                    } else {
                        segment = (WorksurfaceSegment) segment.getSegmentBefore();
                    }
                }
                if (segment != null) {
                    tmpP = segment.getNamedPointLocal("P6");
                    return MathUtilities.convertSpaces(tmpP, (EntityObject) segment, this);
                }
            }
        }
        return null;
    }

    /**
     * Panel depth shared by the intersection's panels, or 0 without an intersection.
     * isFreeStanding treats 0 as freestanding.
     */
    protected float getPanelDepthForWorksurfaces() {
        WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
        float panelDepthForWorksurfaces = 0;
        if (worksurfaceIntersection != null) {
            panelDepthForWorksurfaces = worksurfaceIntersection.getPanelDepthForWorksurfaces();
        }
        return panelDepthForWorksurfaces;
    }

    /**
     * Also true whenever there is no intersection, because getShapeRotation then returns 0.
     */
    private boolean isEndCorner() {
        return MathUtilities.isSameFloat(getShapeRotation(), 0, .001f);
    }
    
    /**
     * A 180 corner is laid out like a straight run: calculateDimensions gives it widthA by arm 1
     * depth.
     */
    private boolean is180Corner() {
        return MathUtilities.isSameFloat(getShapeRotation(), (float)Math.PI, .001f);
    }
    
    private boolean is120Corner() {
        return MathUtilities.isSameFloat(getShapeRotation(), (float)((2f*Math.PI)/3f), .001f);
    }
    
    private boolean is90Corner() {
    	return MathUtilities.isSameFloat(getShapeRotation(), (float) (Math.PI / 2), .001f);
    }

    /**
     * Strictly above PI with a .001 margin, so an exact 180 corner is not treated as outer.
     */
    private boolean isOuterCorner() {
        return (getShapeRotation() > Math.PI + .001f);
    }

    /**
     * All start as zero vectors; only z is written later. WS_Rot, WS_Rot2 and Chair_Rot are set in
     * calculateNamedRotations without being registered here.
     */
    protected void setupNamedRotations() {
        addNamedRotation("Left_Support_Angle", new Vector3f());
        addNamedRotation("Right_Support_Angle", new Vector3f());
        addNamedRotation("Mid_Support_Angle", new Vector3f());
        addNamedRotation("Mid_Support_Angle_Arm2", new Vector3f());
        addNamedRotation("MODESTY_PANEL_ROTATION_A", new Vector3f());
        addNamedRotation("MODESTY_PANEL_ROTATION_B", new Vector3f());
    }

    /**
     * For a 90 corner (rotation PI/2): Left_Support_Angle.z = 0, Right_Support_Angle.z = 3PI/2,
     * MODESTY_PANEL_ROTATION_A.z = PI/2, WS_Rot.z = PI/4, WS_Rot2.z = PI/2 and Chair_Rot.z = PI/4
     * + PI = 5PI/4.
     */
    @Override
    protected void calculateNamedRotations() {
        super.calculateNamedRotations();
        // Left support faces perpendicular to arm 1, so it follows the corner angle. The right
        // support's angle is fixed, because arm 2 always lies along +x.
        getNamedRotationLocal("Left_Support_Angle").set(0, 0, (-getShapeRotation() + (float) (Math.PI / 2)));
        getNamedRotationLocal("Right_Support_Angle").set(0, 0, (float) ((3 * Math.PI) / 2));

        getNamedRotationLocal("MODESTY_PANEL_ROTATION_A").set(0, 0, (-getShapeRotation()+(float)Math.PI));
        getNamedRotationLocal("MODESTY_PANEL_ROTATION_B").set(0, 0, 0);
        
        //Rotation for Modesty Panel Parts
        getNamedRotationLocal("WS_Rot").set(0, 0, (-getShapeRotation()+(float)Math.PI)/2.0f);
        // WS_Rot halves the opening angle so parts face the bisector. Chair_Rot adds PI to face
        // the chair back toward the corner.
        getNamedRotationLocal("WS_Rot2").set(0, 0, (-getShapeRotation()+(float)Math.PI));
        
        //Rotation for Chair
        getNamedRotationLocal("Chair_Rot").set(0, 0, (-getShapeRotation()+(float)Math.PI)/2.0f + (float)Math.PI);

		// Mid supports use the same angles as the end supports of their arm.
		getNamedRotationLocal("Mid_Support_Angle").set(0, 0, -getShapeRotation() + (float) (Math.PI / 2));
		getNamedRotationLocal("Mid_Support_Angle_Arm2").set(0, 0, (float) ((3 * Math.PI) / 2));
    }

    /**
     * The intersection's worksurface angle drives every layout choice and direction here. It is 0
     * without an intersection.
     */
    public float getShapeRotation() {
        WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
        if (worksurfaceIntersection != null) {
            return worksurfaceIntersection.getWorksurfaceAngle();
        } else {
            return 0;
        }
    }

    /**
     * The height is worksurface height plus half the Z dimension. calculateDimensions fixes Z at
     * 1, so the centre sits 0.5 above the surface. Outer corners centre half of arm 1's depth out
     * along the bisector.
     */
    @Override
    protected void calculateGeometricCenter() {
        if (isOuterCorner()) {
            float dist = getWorksurfaceArm1Depth()/2.0f;
            Point3f pc = MathUtilities.calculateNextPoint((-getShapeRotation()/2.0f), dist, new Point3f());
            pc.z = getWorksurfaceHeight() + getZDimension() * .5f;
            setGeometricCenterPointLocal(pc);

        } else if (isEndCorner()) {
            // End corner: halfway along -x by the X dimension.
            setGeometricCenterPointLocal(new Point3f(-getXDimension() / 2.0f, 0, getWorksurfaceHeight() + getZDimension() * .5f));

        } else if (is120Corner()) {
            // 120 corner: x is pulled back by arm 1's width times cos 60 degrees. For example, X
            // 72 and width 48 give 36 - 24 = 12.
            setGeometricCenterPointLocal(new Point3f(getXDimension() / 2.0f - getWorksurfaceArm1Width()*(float)Math.cos(Math.PI/3), -getYDimension() / 2.0f, getWorksurfaceHeight() + getZDimension() * .5f));

        } else {
            setGeometricCenterPointLocal(new Point3f(getXDimension() / 2.0f, -getYDimension() / 2.0f, getWorksurfaceHeight() + getZDimension() * .5f));
        }
    }

    /**
     * Branch order: invalid first, then 180, then 120, then the rest. An invalid corner copies its
     * arm segments' lengths, arm 1 to Y and arm 2 to X, and leaves a dimension unchanged when its
     * segment is missing. Z is always set to 1.
     */
    @Override
    protected void calculateDimensions() {
        if (isSuppressedOrInvalid()) {
            WorksurfaceSegment segment = getArm1Segment();
            if (segment != null) {
                setYDimension(segment.getLength());
            }
            segment = getArm2Segment();
            if (segment != null) {
                setXDimension(segment.getLength());
            }
        } else if (is180Corner()) {
            // 180 corner: X is widthA and Y is arm 1's depth.
            setXDimension(getWidthA());
            setYDimension(getWorksurfaceArm1Depth());

        } else if (is120Corner()) {
            // 120 corner with arm 2 width 48, arm 1 width 48 and arm 1 depth 24: X = 48 + 48*0.5 =
            // 72 and Y = 48*0.866 + 24*0.5, which is about 53.57. A zero width falls back to 24
            // for that dimension.
            float arm2Width = getWorksurfaceArm2Width();
            float arm1Depth = getWorksurfaceArm1Depth();
            float arm1Width = getWorksurfaceArm1Width();
            if (!MathUtilities.isSameFloat(arm2Width, 0, .001f)) {
                setXDimension(arm2Width + arm1Width * (float) Math.cos(Math.PI / 3));
            } else {
                setXDimension(24);
            }
            if (!MathUtilities.isSameFloat(arm1Width, 0, .001f)) {
                setYDimension(arm1Width * (float) Math.sin(Math.PI / 3) + arm1Depth * (float) Math.cos(Math.PI / 3));
            } else {
                setYDimension(24);
            }
        }

        
        else {
            // For the remaining layouts a zero arm 2 width (within .001) falls back to 24.
            float xDim = getWorksurfaceArm2Width();
            if (!MathUtilities.isSameFloat(xDim, 0, .001f)) {
                setXDimension(xDim);
            } else {
                setXDimension(24);
            }
            
            // End corner: Y is twice arm 2's depth whatever arm 1's width is.
            if (isEndCorner()) {
            	// when arm 1 is zero, it should be linked with Arm 2. 
            	setYDimension(getWorksurfaceArm2Depth() * 2);
            }
            else {
            	float yDim = getWorksurfaceArm1Width();
            	if (!MathUtilities.isSameFloat(yDim, 0, .001f)) {
            		setYDimension(yDim);
            	}
            	else {
            		setYDimension(24);
            	}
            }
        }
        setZDimension(1);
    }

    /**
     * Priority: when Match_Arm1_Width_To_Arm2_Depth is "true", arm 2's depth is used. Otherwise a
     * blank corner uses arm 1's X dimension. Otherwise the current option's Worksurface_WidthA is
     * parsed. If the flag is "true" but arm 2 is missing, the result is 0 without trying the later
     * sources. A value that will not parse prints the stack trace and also yields 0.
     */
    public float getWorksurfaceArm1Width() {
        String mirrorLength = getAttributeValueAsString("Match_Arm1_Width_To_Arm2_Depth");
        if ("true".equals(mirrorLength)) {
            WorksurfaceSegment arm2Segment = getArm2Segment();
            if (arm2Segment != null) {
                float arm2Depth = arm2Segment.getYDimension();
                return arm2Depth;
            }
        } else if (isBlank()) {
            WorksurfaceSegment arm1Segment = getArm1Segment();
            if (arm1Segment != null) {
                float arm1Length = arm1Segment.getXDimension();
                return arm1Length;
            }
        }
        else if (getCurrentOption().containsAttributeKey("Worksurface_WidthA")) {
            try {
                return Float.parseFloat(getCurrentOption().getAttributeValueAsString("Worksurface_WidthA"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same priority for arm 2, but the last step reads Worksurface_WidthB from this entity's own
     * attributes rather than from the current option.
     */
    public float getWorksurfaceArm2Width() {
        String mirrorLength = getAttributeValueAsString("Match_Arm2_Width_To_Arm1_Depth");
        if ("true".equals(mirrorLength))  {
            WorksurfaceSegment arm1Segment = getArm1Segment();
            if (arm1Segment != null) {
                float arm1Depth = arm1Segment.getYDimension();
                return arm1Depth;
            }
        } else if (isBlank()) {
            WorksurfaceSegment arm2Segment = getArm2Segment();
            if (arm2Segment != null) {
                float arm2Length = arm2Segment.getXDimension();
                return arm2Length;
            }
        }
        else if (containsAttributeKey("Worksurface_WidthB")) {
            try {
                return Float.parseFloat(getAttributeValueAsString("Worksurface_WidthB"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * A blank corner uses arm 1's Y dimension. Unlike the width getters, a blank corner without a
     * segment still falls through to the Worksurface_DepthA attribute. It returns 0 when nothing
     * parses.
     */
    public float getWorksurfaceArm1Depth() {
        if (isBlank()) {
            WorksurfaceSegment arm1Segment = getArm1Segment();
            if (arm1Segment != null) {
                float arm1Depth = arm1Segment.getYDimension();
                return arm1Depth;
            }
        }
        if (containsAttributeKey("Worksurface_DepthA")) {
            try {
                return Float.parseFloat(getAttributeValueAsString("Worksurface_DepthA"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Arm 2 version: blank corners read the segment's Y dimension, else Worksurface_DepthB, else
     * 0.
     */
    public float getWorksurfaceArm2Depth() {
    	if (isBlank()) {
    		WorksurfaceSegment arm2Segment = getArm2Segment();
            if (arm2Segment != null) {
                float arm2Depth = arm2Segment.getYDimension();
                return arm2Depth;
            }
    	}
    	if (containsAttributeKey("Worksurface_DepthB")) {
            try {
                return Float.parseFloat(getAttributeValueAsString("Worksurface_DepthB"));
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
        return 0;
    }

    /**
     * The direct parent must be an intersection, unless the entity sits in a cut solution.
     */
    protected boolean hasValidParent() {
    	return (getParentEntity() instanceof WorksurfaceIntersection) || hasCutSolutionParent();
    }
    
    /**
     * Message shown when hasValidParent-style validation fails.
     */
    @Override
    public String errorMessageForParentValidation() {
        return "This D-shape worksurface can only be placed at the ends of shared panel worksurfaces.";
    }

    /**
     * The style check runs only when modified or retried, and never inside a cut solution. If
     * checkParent fails the whole solve returns early, skipping super.solve and the grip and
     * selection refresh.
     */
    @Override
    public void solve() {
        if ((isModified() || needAnotherCheckStyle) && !hasCutSolutionParent()) {
            if (!checkParent()) {
                return;
            }
            needAnotherCheckStyle = false;
            WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
            // The intersection must report readyForStyleCheck; otherwise the flag is already
            // cleared and the check waits for the next modification.
            if (worksurfaceIntersection != null && worksurfaceIntersection.readyForStyleCheck()) {
                checkStyle();
            }
        }
        super.solve();
        // ASE_IP and ASE_IP_Thick are reset to the origin column after the superclass solve,
        // overriding any branch value from calculateNamedPoints.
        getNamedPointLocal("ASE_IP").set(0, 0, getWorksurfaceHeight()-getWorksurfaceASEHeight());
        getNamedPointLocal("ASE_IP_Thick").set(0, 0, getWorksurfaceHeight()-getWorksurfaceASEHeight()+ getWorksurfaceThickness());
        
        calculateAllAssetTransforms();
        // Recorded here so addToSolution can restore this rotation later.
        oldWorldRot = this.getRotationWorldSpace();
        
        if(isSelected()){
        }
        // Re-applies the current selection so arm segments and their grips follow any style change
        // made during this solve.
        setSelected(isSelected(), getSolution());
    }

    /**
     * Grips are repositioned from the freshly solved dimensions before the superclass finishes its
     * post-solve work.
     */
    @Override
    public void afterSolve(Collection<EntityObject> childTreeEntities) {
        updateGrips(null);
        super.afterSolve(childTreeEntities);
    }

    /**
     * Only 90 corners with a style are handled. The sequence is: merge segments on leaving Return,
     * run the suppressed-segment check for Return, split panels when the return type changes, then
     * record the new state.
     */
    protected void checkStyle() {
        WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
        if (worksurfaceIntersection != null) {
        	
        	if (is90Corner()) {
        		String style = getWorksurfaceIntersectionStyle();
        		String return_type = getReturnType();
		        // Extended Corner
		        if (style != null) {
		            // Transitions are only acted on when there is a recorded previous style and it
		            // was not Extended_corner.
		            if (previous_worksurface_intersection_style != null && !previous_worksurface_intersection_style.equals("Extended_corner")) {
		                // Return to Extended_corner merges the formerly suppressed arm back. For
		                // example, previous "Left Hand" calls handleWorksurfaceMerge(true).
		                if (previous_worksurface_intersection_style.equals("Return") && style.equals("Extended_corner")) {
		                    if ("Left Hand".equals(previous_return_type)) {
		                        handleWorksurfaceMerge(true);
		                    } else {
		                        handleWorksurfaceMerge(false);
		                    }
		                } else if (previous_worksurface_intersection_style.equals("Return") && style.equals("Return") &&
		                		worksurfaceIntersection.isSwitchingReturnTypeFromAttributeEditor()) {
		                	
		                    // Example: a switch from "Left Hand" to "Right Hand" in the attribute
		                    // editor merges the left-return arm and then splits for a right
		                    // return, handlePanelSplitForReturn(false, ...).
		                    if (return_type != null && !return_type.equals(previous_return_type)) {
		                    	
		                    	if ("Left Hand".equals(previous_return_type)) {
		                    		handleWorksurfaceMerge(true);
		                    		handlePanelSplitForReturn(false, style, return_type);
		                    	}
		                    	else {
		                    		handleWorksurfaceMerge(false);
		                    		handlePanelSplitForReturn(true, style, return_type);
		                    	}
		                    	
		                    }
		                    
		                    // The editor-switch flag is consumed here whether or not the type
		                    // actually changed.
		                    worksurfaceIntersection.setSwitchingReturnTypeFromAttributeEditor(false);
		                }
		            }
		            
		            // Return
		            if (style.equals("Return") && return_type != null) {
		            	
		            	// Anything other than "Left Hand" is treated as a right-hand return.
		            	if (return_type.equals("Left Hand")) {
		            		checkSuppressedWSForReturn(true);
		            	}
		            	else {
		            		checkSuppressedWSForReturn(false);
		            	}
		            }
		            
		            // A split runs on the first Return seen (no recorded type) or when the type
		            // changed. When previous_return_type is null the first test is already true,
		            // so equals is never called on null.
		            if ((style.equals("Return") && previous_return_type == null)
		                    || (style.equals("Return") && !previous_return_type.equals(return_type))) {
		            		if (return_type != null && return_type.equals("Left Hand")) {
		            			handlePanelSplitForReturn(true, style, return_type);
		            		}
		            		else {
		            			handlePanelSplitForReturn(false, style, return_type);
		            		}
		            }
		            
		            // Style memory is written here only when the style is not Return or the corner
		            // is freestanding. For panel-mounted returns it is recorded by
		            // handlePanelSplitForReturn instead.
		            if (!style.equals("Return") || isFreeStanding()) {
		                previous_worksurface_intersection_style = style;
		                previous_return_type = return_type;
		            }
		        }
        	}
        	
        }
    }

	/**
	 * Without an intersection the panel depth is 0, so the worksurface also counts as
	 * freestanding.
	 */
	private boolean isFreeStanding() {
		// Uses the panel depth to determine whether the worksurface is freestanding
		if (getPanelDepthForWorksurfaces() <= 0) {
			return true;
		}
		
		return false;
	}
    
	/**
	 * This version only records the style and return type; the flag and style arguments otherwise
	 * go unused here.
	 */
	protected void handlePanelSplitForReturn(boolean leftReturnType, String style, String returnType) {
		previous_worksurface_intersection_style = style;
        previous_return_type = returnType;
	}
	
	/**
	 * Left-hand returns take arm 1's worksurface and any other return type takes arm 2's. It
	 * returns null unless the style is Return, and draw2DElevation then falls back to this
	 * entity's own sizes.
	 */
	protected ILineWorksurfaceInterface getPrimaryWorksurfaceForReturn() {
		if ("Return".equals(getWorksurfaceIntersectionStyle())) {
			if ("Left Hand".equals(getReturnType())) {
				WorksurfaceSegment arm1Segment = getArm1Segment();
				if (arm1Segment != null) {
					return arm1Segment.getMyWorksurface();
				}
			}
			else {
				WorksurfaceSegment arm2Segment = getArm2Segment();
				if (arm2Segment != null) {
					return arm2Segment.getMyWorksurface();
				}
			}
		}
		
		return null;
	}

    /**
     * Brings the suppressed arm to the return's length. A left return suppresses arm 2 and needs
     * arm 1's depth (Y dimension) as arm 2's length; a right return is the mirror.
     */
    protected void checkSuppressedWSForReturn(boolean leftReturnType) {
        WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
        
        if (worksurfaceIntersection != null) {
            WorksurfaceSegment suppressedWSSeg = null;
            Rotation suppressedWSCorrectRot = null;
            float suppressedWSRequiredLength = 0;
            if (leftReturnType) {
                suppressedWSSeg = getArm2Segment();
                suppressedWSCorrectRot = worksurfaceIntersection.getArm2Rotation();
                WorksurfaceSegment mySeg = getArm1Segment();
                if (mySeg != null) {
                	suppressedWSRequiredLength = mySeg.getYDimension();
                }
            } else {
                suppressedWSSeg = getArm1Segment();
                suppressedWSCorrectRot = worksurfaceIntersection.getArm1Rotation();
                WorksurfaceSegment mySeg = getArm2Segment();
                if (mySeg != null) {
                	suppressedWSRequiredLength = mySeg.getYDimension();
                }
            }
            // No work when the suppressed segment is missing or the required length is zero within
            // .001.
            if (suppressedWSSeg != null && !MathUtilities.isSameFloat(0, suppressedWSRequiredLength, .001f)) {
            	if (suppressedWSRequiredLength < 10) {
            		needAnotherCheckStyle = true;
            		return;
            	}
            	
                // The segment's world rotation is compared with the intersection's expected
                // rotation for that arm.
                Rotation wsRot = new Rotation(suppressedWSSeg.getRotationWorldSpace());
                boolean isRotMatch = wsRot.equals(suppressedWSCorrectRot);
                
                // Compared before any change, so the modified flag below reflects whether the X
                // dimension actually differs from the required length.
                boolean needToSpecialLengthSize = !MathUtilities.isSameFloat(suppressedWSRequiredLength, suppressedWSSeg.getXDimension(), .001f);
                float hardCodedLength = suppressedWSSeg.systemHardCodeLength(suppressedWSRequiredLength, false);
                
                if (!isRotMatch) {
                	// Shift the segment along its length by the change in length
                	Point3f basePoint = suppressedWSSeg.getBasePoint3f();
                	// When the rotation does not match, the base point moves along x by the
                	// current length minus the value systemHardCodeLength returned. For example,
                	// length 30 and hard-coded 24 shift it by 6.
                	suppressedWSSeg.setBasePoint(basePoint.x + (suppressedWSSeg.getLength() - hardCodedLength),
                			basePoint.y, basePoint.z);
                }
                
                // Always cleared once a usable length is known. The segment is marked modified
                // only when its size must change, which triggers its resolve.
                suppressedWSSeg.setWantsToBeOnModule(false);
                if (needToSpecialLengthSize) {
                	suppressedWSSeg.setModified(true);
                }
            }
        }
    }
    
    private String getWorksurfaceIntersectionStyle() {
    	WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
    	if (worksurfaceIntersection != null) {
    		return worksurfaceIntersection.getWorksurfaceIntersectionStyle();
    	}
    	else {
    		return null;
    	}
    }
    
    /**
     * Null without an intersection; callers compare it with "Left Hand" using a null-tolerant
     * equals.
     */
    private String getReturnType() {
    	WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
    	if (worksurfaceIntersection != null) {
    		return worksurfaceIntersection.getReturnType();
    	}
    	else {
    		return null;
    	}
    }
    
    @Override
    public void cutTriggers() {
        super.cutTriggers();
    }
    
	/**
	 * Null when this entity has no general snap set.
	 */
	private GeneralSupportContainer getGeneralSupportContainer() {
		GeneralSnapSet snapSet = getGeneralSnapSet();
		if (snapSet != null) {
		    return snapSet.getGeneralSupportContainer();
		} else {
		    return null;
		}
	}
    
    /**
     * Outside a cut solution, indicator attributes are refreshed first so option selection sees
     * current thicknesses and segment lengths. Inside a cut solution only eager solutions handle
     * the catalog part. In both cases the four width and depth attributes are then copied from the
     * option.
     */
    @Override
    public void modifyCurrentOption() {
    	if (!hasCutSolutionParent()) {
    		validateIndicators();
    		super.modifyCurrentOption();
    		
    		// Drops Leading_Edge_Style when the newly chosen option no longer defines it, so a
    		// stale value is not kept.
    		if (!getCurrentOption().getAttributeList().containsKey("Leading_Edge_Style")) {
    			getAttributeHashMap().remove("Leading_Edge_Style");
    		}
    	}
    	else if (isEagerSolution()) {
    		handleCatalogPart();
    	}
    	
    	// copy the values from the option object
    	copyAttributeFromOption("Worksurface_WidthA");
    	// Copying the width and depth attributes after option handling means they reflect
    	// whichever option ended up current.
    	copyAttributeFromOption("Worksurface_WidthB");
    	copyAttributeFromOption("Worksurface_DepthA");
    	copyAttributeFromOption("Worksurface_DepthB");
    	
    }
    
    /**
     * Keys the option lacks (null value) leave the entity's attribute untouched.
     */
    private void copyAttributeFromOption(String attributeKey) {
    	String newValue = getCurrentOption().getAttributeValueAsString(attributeKey);
    	if (newValue != null) {
    		applyChangesForAttribute(attributeKey, newValue);
    	}
    }
    
    /**
     * Writes panel thickness, post thickness and each present arm segment's length as indicator
     * attributes. Lengths are float text, so 48.0f becomes "48.0".
     */
    protected void validateIndicators() {
    	modifyAttributeValue("Panel_Thickness_Indicator", getPanelThicknessForIndicator());
    	modifyAttributeValue("Post_Thickness", getPostThicknessForIndicator());
    	
    	WorksurfaceSegment arm1Segment = getArm1Segment();
    	if (arm1Segment != null) {
    		applyChangesForAttribute("ARM1_Worksurface_Segment_Length", arm1Segment.getLength() + "");
    	}
    	WorksurfaceSegment arm2Segment = getArm2Segment();
    	if (arm2Segment != null) {
    		applyChangesForAttribute("ARM2_Worksurface_Segment_Length", arm2Segment.getLength() + "");
    	}
    }
    
    /**
     * Panel depth rounded through MathUtilities.round(…, 1) and turned into float text. Without an
     * intersection this yields "0.0".
     */
    private String getPanelThicknessForIndicator() {
    	float panelThickness = getPanelDepthForWorksurfaces();
		panelThickness = MathUtilities.round(panelThickness, 1);
		
		return panelThickness + "";
    }
    
    /**
     * Post parallel thickness from the intersection, rounded with 2 as the second argument, or the
     * literal "0" without an intersection.
     */
    private String getPostThicknessForIndicator() {
    	WorksurfaceIntersection wsIntersection = getWorksurfaceIntersection();
    	if (wsIntersection != null) {
    		float parallel = wsIntersection.getPostParallelThickness();
    		parallel = MathUtilities.round(parallel, 2);
			return parallel + "";
    	}
    	else {
    		return "0";
    	}
    }

    /**
     * When invalid, snapping is turned off and, on dirty passes, the normal 2D is torn down and
     * replaced by one outline. On the first dirty valid pass the outline is removed before normal
     * drawing resumes.
     */
    @Override
    public void draw2D(int dirtyFlags, Ice2DContainer node2DContainer, SolutionSetting solutionSetting) {
        // Snapping is disabled on every invalid pass, dirty or not.
        if (isSuppressedOrInvalid()) {
        	setSnapping(false);
        	if (isDirty(dirtyFlags)) {
        		// Own 2D assets are kept when drawing into a proxy node container.
        		if (!(node2DContainer instanceof Ice2DEntityProxyNode)) {
        			destroy2D();	
        		}
        		
        		//Clean up invalid children 
                Iterator childenIter = new EnumerationIterator(this.breadthFirstEnumeration());
                // Every descendant's 2D is destroyed so no child graphics remain over the outline;
                // this entity itself is skipped in the walk.
                while (childenIter.hasNext()) {
                    Object child = childenIter.next();
                    if (child != this && child instanceof TransformableEntity) {
                        ((TransformableEntity) child).destroy2D();
                    }
                } 
            	
            	// getOrderedPoints always starts with the origin, so getGeneralPath has at least
            	// one point.
            	GeneralPath path = getGeneralPath(getOrderedPoints());
        		// Style is set once at creation. Later passes only update the shape and matrix,
        		// which keeps a single node in the container.
        		if (invalidShapeNode == null) {
                	invalidShapeNode = new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), path);
                    invalidShapeNode.setColor(Color.BLUE);
                    invalidShapeNode.setFillColor(Color.lightGray);
                    invalidShapeNode.setUnSelectedVisible(false);
                    invalidShapeNode.setStroke(2.0f);
            	} else {
            		invalidShapeNode.setShape(path);
            		invalidShapeNode.setMatrix(getEntWorldSpaceMatrix());
            	}
        		
        		// The check avoids adding the same node twice across repeated dirty passes.
        		if (!node2DContainer.containsNode(invalidShapeNode)) {
                    node2DContainer.add(invalidShapeNode);
                }
        		
        		drawWarning(node2DContainer);
        	}
        } else {
        	// The stale outline is removed only on a dirty pass, so it may linger until the next
        	// dirty draw.
        	if (isDirty(dirtyFlags) && invalidShapeNode != null) {
        		invalidShapeNode.removeFromParent();
        		invalidShapeNode = null;
        	}
	        super.draw2D(dirtyFlags, node2DContainer, solutionSetting);
	        if (widthGripForEOR != null) {
	            widthGripForEOR.draw2D(dirtyFlags, node2DContainer, solutionSetting);
	        }
        }
    }
    
    @Override
    public boolean isSnapping() {
    	return super.isSnapping();
    }

    /**
     * Invalid: on dirty passes, all CAD for this entity and its descendants is destroyed and a
     * closed world-space polyline is drawn on the first layer. The warning is drawn on every
     * invalid pass. Valid: any outline is destroyed and normal CAD drawing resumes.
     */
    @Override
    public void drawCad(ICadTreeNode cadTreeNode, int scheduledActionFlags) {
        if (isSuppressedOrInvalid()) {
        	if (isDirty(scheduledActionFlags)) {
        		destroyCad();
        		
                //Clean up invalid children 
                Iterator childenIter = new EnumerationIterator(this.breadthFirstEnumeration());
                while (childenIter.hasNext()) {
                    Object child = childenIter.next();
                    if (child instanceof TransformableEntity && child != this) {
                        ((TransformableEntity) child).destroyCad();
                    }
                }
	        	
            	// Draws only for the invalid state, whose outline comes from getOrderedPoints.
            	if (isInvalid()) {
		            ArrayList<Point3f> orderedPoints = new ArrayList<Point3f>();
		            orderedPoints.addAll(getOrderedPoints());

		            // Only draw if we actually got points.
		            if (orderedPoints.size() != 0) {
		            	// Copy the first point at the end of the list
		                orderedPoints.add(new Point3f(orderedPoints.get(0)));
		            	
		                // Closing point is a copy of the first, so transforming each list element
		                // in place never applies the world matrix twice to the same object.
		                for (Point3f bp : orderedPoints) {
		                    getEntWorldSpaceMatrix().transform(bp);
		                }
			            // The new node is scheduled with action 0; destroyCad later schedules it
			            // with 1.
			            invalidCadNode = new ICadPolyLineNode(this, orderedPoints, 8);
			            ICadLayerTreeNode layerNode = cadTreeNode.getRootNode().getLayers().get(0);
			            layerNode.addChild(invalidCadNode);
	                    invalidCadNode.setScheduledAction(0);
		            }
            	}
        	}
            // The warning is drawn on every invalid pass, not only dirty ones.
            drawCadWarning(cadTreeNode);
        } else {
        	destroyCad();
            
            super.drawCad(cadTreeNode, scheduledActionFlags);
        }
    }

    /**
     * Same outline as drawCad for the IceCad path, but the node is created once and then given new
     * points on later dirty passes. As there, the first point is copied before the in-place world
     * transform.
     */
    public void drawIceCadDotNet(int scheduledActionFlags, IceCadNodeContainer parentIceCadNode, IceCadIceApp app) {
        if (isSuppressedOrInvalid()) {
        	if (isDirty(scheduledActionFlags))
        	{
            	if (isInvalid()) {
		            ArrayList<Point3f> orderedPoints = new ArrayList<Point3f>();
		            orderedPoints.addAll(getOrderedPoints());
		            
		            // Only draw if we actually got points.
		            if (orderedPoints.size() != 0) {
		            	// Copy the first point at the end of the list
		            	orderedPoints.add(new Point3f(orderedPoints.get(0)));
		            	
			            for (Point3f bp : orderedPoints) {
			                getEntWorldSpaceMatrix().transform(bp);
			            }
			            
			            // The parent container and layer are fixed when the node is first created;
			            // later passes only replace the points.
			            if (invalidIceCadNode == null) {
			            	invalidIceCadNode = new IceCadPolylineNode(parentIceCadNode, CadLayer.LAYER_0.getLayer(), orderedPoints);
			            }
			            else {
			            	invalidIceCadNode.setPoints(orderedPoints);
			            }
		            }
            	}
        		else
        		{
                	// Erased but kept, so a later invalid pass can reuse it through setPoints.
                	if (invalidIceCadNode != null) {
                		invalidIceCadNode.erase();
                	}
        		}
        	}
            drawIceCadWarningDotNet(parentIceCadNode);
        } else {
        	destroyCad();
            
            super.drawIceCadDotNet(scheduledActionFlags, parentIceCadNode, app);
        }
    }

    /**
     * Destroy all Cad assets related to this BasicEntity
     */
    public void destroyCad() {
        // The CAD-tree node is scheduled for removal and forgotten. The IceCad node is only erased
        // here and is destroyed in finalDestroyCad.
        if (invalidCadNode != null) {
            invalidCadNode.setScheduledAction(1);
            invalidCadNode = null;
        }
        if (invalidIceCadNode != null) {
        	invalidIceCadNode.erase();
        }
        super.destroyCad();
    }
    
    /**
     * Final teardown: the IceCad outline node is destroyed and the reference cleared before the
     * superclass teardown.
     */
    public void finalDestroyCad() {
    	if (invalidIceCadNode != null) {
        	invalidIceCadNode.destroy();
        	invalidIceCadNode = null;
        }
    	
    	super.finalDestroyCad();
    }

    /**
     * Both branches first schedule removal of any polyline this entity already has in the block,
     * so repeated draws do not stack outlines. Invalid entities then add one closed polyline in
     * the proxy's space.
     */
    @Override
    public void drawCadForProxyEntity(EntityProxy proxy, ICadBlockNode inBlock, int scheduledActionFlags,
            SolutionSetting solutionSetting) {

        if (isSuppressedOrInvalid()) {
            List blockNodes = inBlock.getNodesForEntity(this);
            for (Object blockNodeObject : blockNodes) {
                ICadTreeNode blockNodeTree = (ICadTreeNode) blockNodeObject;
                if (blockNodeTree instanceof ICadPolyLineNode) {
                    blockNodeTree.setScheduledAction(1);
                }
            }

            ArrayList<Point3f> orderedPoints = new ArrayList<Point3f>();
            orderedPoints.addAll(getOrderedPoints());
            
            // With no points, the old polylines are still removed and nothing new is drawn.
            if (orderedPoints.size() == 0) {
            	return;
            }
            
            // Copy the first point at the end of the list
            Point3f firstPoint = orderedPoints.get(0);
            orderedPoints.add(new Point3f(firstPoint));

            // The proxy's world matrix is used when it is transformable. Otherwise a
            // translation-only matrix to its base point is built.
            Matrix4f mat = null;
            if (proxy instanceof TransformableEntity) {
                mat = ((TransformableEntity)proxy).getEntWorldSpaceMatrix();
            }
            else {
                mat = new Matrix4f();
                mat.setIdentity();
                Point3f location = proxy.getBasePointWorldSpace();
                mat.setTranslation(new Vector3f(location.x, location.y, location.z));
            }

            // Each point goes local to world through this entity's matrix, then world to proxy
            // space through mat, in place.
            for (Point3f bp : orderedPoints) {
                getEntWorldSpaceMatrix().transform(bp);
                Point3f changedBP = MathUtilities.convertSpaces(bp, mat);
                bp.set(changedBP);
            }

            ICadPolyLineNode invalidCadNode = new ICadPolyLineNode(this, orderedPoints, 8);
            inBlock.addChild(invalidCadNode);
            invalidCadNode.setScheduledAction(0);
        } else {
            List blockNodes = inBlock.getNodesForEntity(this);
            for (Object blockNodeObject : blockNodes) {
                ICadTreeNode blockNodeTree = (ICadTreeNode) blockNodeObject;
                if (blockNodeTree instanceof ICadPolyLineNode) {
                    blockNodeTree.setScheduledAction(1);
                }
            }

            super.drawCadForProxyEntity(proxy, inBlock, scheduledActionFlags, solutionSetting);
        }
    }

    /**
     * IceCad version of the proxy draw: for invalid entities, a closed outline is converted from
     * world into the proxy's space and added to the block. Nothing earlier is removed here, and an
     * empty point list draws nothing.
     */
    @Override
    public void drawIceCadForProxyEntityDotNet(IceCadNodeContainer iceCadNode, TransformableEntity proxy, IceCadCompositeBlock inBlock, int scheduledActionFlags,
            SolutionSetting solutionSetting) {

        if (isSuppressedOrInvalid()) {
            ArrayList<Point3f> orderedPoints = new ArrayList<Point3f>();
            orderedPoints.addAll(getOrderedPoints());
            
            if (orderedPoints.size() == 0) {
            	return;
            }
            
            // Copy the first point at the end of the list
            Point3f firstPoint = orderedPoints.get(0);
            orderedPoints.add(new Point3f(firstPoint));

            Matrix4f mat = null;
            if (proxy instanceof TransformableEntity) {
                mat = proxy.getEntWorldSpaceMatrix();
            }
            else {
                mat = new Matrix4f();
                mat.setIdentity();
                Point3f location = proxy.getBasePointWorldSpace();
                mat.setTranslation(new Vector3f(location.x, location.y, location.z));
            }

            for (Point3f bp : orderedPoints) {
                getEntWorldSpaceMatrix().transform(bp);
                Point3f changedBP = MathUtilities.convertSpaces(bp, mat);
                bp.set(changedBP);
            }

            new IceCadPolylineNode(iceCadNode, inBlock, orderedPoints);
        } else {
            super.drawIceCadForProxyEntityDotNet(iceCadNode, proxy, inBlock, scheduledActionFlags, solutionSetting);
        }
    }

    /**
     * Invalid: elevation graphics of this entity and all descendants are destroyed on dirty
     * passes. Valid: for each arm whose segment lies on the container's side, the superclass
     * elevation is drawn plus a light-gray rectangle the width by the thickness of the
     * worksurface.
     */
    @Override
    public void draw2DElevation(int dirtyFlags, Ice2DContainer node2DContainer, boolean dirtyColors,
            SolutionSetting solutionSetting) {
        if (isSuppressedOrInvalid()) {
            if (isDirty(dirtyFlags)) {
                destroy2DElevation();
                Iterator childenIter = new EnumerationIterator(this.breadthFirstEnumeration());
                while (childenIter.hasNext()) {
                    Object child = childenIter.next();
                    if (child instanceof TransformableEntity) {
                        ((TransformableEntity) child).destroy2DElevation();
                    }
                }
            }
        } else {
            // For a return corner the primary worksurface's depth, thickness and height are used,
            // so the elevation matches the straight run it continues.
            ILineWorksurfaceInterface wsCornerReturnPrimaryWs = getPrimaryWorksurfaceForReturn();
            float myWidth;
            float myThickness;
            float myHeight;
            if (wsCornerReturnPrimaryWs != null) {
            	myWidth = wsCornerReturnPrimaryWs.getYDimension();
            	myThickness = wsCornerReturnPrimaryWs.getThickness();
            	myHeight = wsCornerReturnPrimaryWs.getWorksurfaceHeight();
            } else {
            	myWidth = getWidth();
            	myThickness = getThickness();
            	myHeight = getWorksurfaceHeight();
            }

            WorksurfaceSegment arm1Segment = getArm1Segment();
            WorksurfaceSegment arm2Segment = getArm2Segment();
            // Arm 1 is drawn only when its segment's side, as an int, equals the side shown by the
            // container.
            if (arm1Segment != null && ILineSide.getIntSide(arm1Segment.getSide()) == node2DContainer.getSide()) {
                //ADP calculations
                Matrix4f myMatrix = new Matrix4f();
                // The product is world × rotX(90°) × rotY(-90°) × translate(0, height, 0). Applied
                // to a point, the rectangle is first raised by the height, then turned upright,
                // then turned to face along arm 1, then placed in world space.
                myMatrix.setIdentity();
                Matrix4f matrixHeight = new Matrix4f();
                matrixHeight.setIdentity();
                Vector3f translation = new Vector3f(0, myHeight, 0);
                matrixHeight.setTranslation(translation);
                Matrix4f matrix90y = new Matrix4f();
                matrix90y.setIdentity();
                matrix90y.rotY((float)(-Math.PI/2));
                Matrix4f matrix90x = new Matrix4f();
                matrix90x.setIdentity();
                matrix90x.rotX((float) (Math.PI / 2));
                myMatrix.mul(getEntWorldSpaceMatrix());
                myMatrix.mul(matrix90x);
                myMatrix.mul(matrix90y);

                myMatrix.mul(matrixHeight);
                
                super.draw2DElevation(dirtyFlags, node2DContainer, dirtyColors, solutionSetting);
                // Rectangle from (0,0) spanning myWidth by myThickness before the matrix is
                // applied.
                Rectangle2D.Float rect = new Rectangle2D.Float(0, 0, myWidth, myThickness);
                Ice2DShapeNode wsElevation = new Ice2DShapeNode("Worksurfaces", this, myMatrix, rect);
                wsElevation.setOutlined(false);
                wsElevation.setFillColor(Color.LIGHT_GRAY);
                wsElevation.setColor(Color.LIGHT_GRAY);
                node2DContainer.add(wsElevation);
            }
            // Arm 2 omits the Y rotation because it runs along +x in this entity's space.
            if (arm2Segment != null && ILineSide.getIntSide(arm2Segment.getSide()) == node2DContainer.getSide()) {
                //ADP calculations
                Matrix4f myMatrix = new Matrix4f();
                myMatrix.setIdentity();
                Matrix4f matrixHeight = new Matrix4f();
                matrixHeight.setIdentity();
                Vector3f translation = new Vector3f(0, myHeight, 0);
                matrixHeight.setTranslation(translation);
                Matrix4f matrix90x = new Matrix4f();
                matrix90x.setIdentity();
                matrix90x.rotX((float) (Math.PI / 2));
                myMatrix.mul(getEntWorldSpaceMatrix());
                myMatrix.mul(matrix90x);

                myMatrix.mul(matrixHeight);

                super.draw2DElevation(dirtyFlags, node2DContainer, dirtyColors, solutionSetting);
                Rectangle2D.Float rect = new Rectangle2D.Float(0, 0, myWidth, myThickness);
                Ice2DShapeNode wsElevation = new Ice2DShapeNode("Worksurfaces", this, myMatrix, rect);
                wsElevation.setOutlined(false);
                getElevationImage(node2DContainer);
                wsElevation.setFillColor(Color.LIGHT_GRAY);
                wsElevation.setColor(Color.LIGHT_GRAY);

                node2DContainer.add(wsElevation);
            }
        }
    }
    
    /**
     * Invalid entities draw nothing for proxies.
     */
    @Override
    public void draw3DForProxyEntity(Group targetGroup, int inDirtyFlags) {
        if (isSuppressedOrInvalid()) {
        	return;
        }

        super.draw3DForProxyEntity(targetGroup, inDirtyFlags);
    }
    
	/**
	 * The dirty state is read before super.draw3D runs, so the grip redraw follows the flags as
	 * passed in. When invalid, the flags are cleared and 3D for this entity and every descendant
	 * is destroyed.
	 */
	@Override
    public void draw3D(Group targetGroup, int inDirtyFlags) {
    	boolean hadDirtyFlags = isDirty(inDirtyFlags);
    	if (isSuppressedOrInvalid()) {
			if (isDirty(inDirtyFlags)) {
				setNotDirty(inDirtyFlags);
				
				destroy3D();
	            Iterator childenIter = new EnumerationIterator(this.breadthFirstEnumeration());
	            while (childenIter.hasNext()) {
	                Object child = childenIter.next();
	                if (child instanceof TransformableEntity) {
	                    ((TransformableEntity) child).destroy3D();
	                }
	            }
			}
    	} else {
    		super.draw3D(targetGroup, inDirtyFlags);
	    	if (hadDirtyFlags && widthGripForEOR != null) {
	    		widthGripForEOR.draw3D(targetGroup, inDirtyFlags);
	    	}
    	}
    }

	@Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Delegates to the trigger support manager inherited from the superclass.
     */
    public Collection<? extends SupportCreator> getTriggers() {
    	return triggerSupportManager.getTriggers();
    }

	@Override
	public String getSharedSupportContainerTypeName() {
		return null;
	}

	/**
	 * Map keys are "Arm1" and "Arm2", each present only when that arm's segment has a worksurface.
	 * Without an intersection the map is empty. getPossibleOptions filters options against it.
	 */
	public Map<String, ? extends Trigger> getArmTriggers() {
		Map<String, Trigger> armTrig = new HashMap<String, Trigger>();
		ILineWorksurfaceInterface arm1Worksurface = null;
		ILineWorksurfaceInterface arm2Worksurface = null;
		
        WorksurfaceSegment segment1 = getArm1Segment();
        if (segment1 != null) {
        	arm1Worksurface = segment1.getMyWorksurface();
        }
        ILineWorksurfaceInterface finalArm1Worksurface = arm1Worksurface;
        
        WorksurfaceSegment segment2 = getArm2Segment();
        if (segment2 != null) {
        	arm2Worksurface = segment2.getMyWorksurface();
        }
        ILineWorksurfaceInterface finalArm2Worksurface = arm2Worksurface;
        
        // Each proxy wraps the arm's worksurface under the arm name the option triggers refer to.
        if (finalArm1Worksurface != null) {
        	armTrig.put("Arm1", new SimpleTriggerProxy("Arm1", finalArm1Worksurface));
        }
        if (finalArm2Worksurface != null) {
        	armTrig.put("Arm2", new SimpleTriggerProxy("Arm2", finalArm2Worksurface));
        }
        
        return armTrig;
    }
	
	/**
	 * Both arm getters return null without an intersection; most callers test for null before use.
	 */
	public WorksurfaceSegment getArm1Segment() {
		WorksurfaceIntersection intersection = getWorksurfaceIntersection();
		if (intersection != null) {
			return intersection.getArm1Segment();
		}
		return null;
	}
	
	public WorksurfaceSegment getArm2Segment() {
		WorksurfaceIntersection intersection = getWorksurfaceIntersection();
		if (intersection != null) {
			return intersection.getArm2Segment();
		}
		return null;
	}

	/**
	 * Side effect: updates hasInvalidTriggers. An empty or null filtered list makes isInvalid true
	 * until a later call finds options again.
	 */
	@Override
	public Vector<OptionObject> getPossibleOptions() {
		Vector<OptionObject> possibles = super.getPossibleOptions();
		Map<String, ? extends Trigger> armTriggers = getArmTriggers();
		possibles = TriggerAttributeUtilities.filterPossibleOptions(armTriggers, possibles);
		
		hasInvalidTriggers = (possibles == null || possibles.size() == 0);
		
		return possibles;
	}
	
	/**
	 * True when the last getPossibleOptions left no options or the intersection reports itself
	 * invalid; false when there is no intersection and triggers are fine.
	 */
	public boolean isInvalid() {
		if (hasInvalidTriggers) {
			return true;
		}
		
		WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
		if (worksurfaceIntersection == null || !worksurfaceIntersection.isInvalid())
			return false;
		
		else
			return true;
	}
	
	/**
	 * Calls getPossibleOptions, so choosing an option also refreshes the invalid-trigger flag.
	 */
	public OptionObject changeOptionObject(){
		return IndicatorUtilities.selectOptionUsingIndicators(
	            this, 
	            getCurrentType().getPriorityList(), 
	            getPossibleOptions(), 
	            getCurrentType().getDefaultOption());
	}

	/**
	 * Boolean.parseBoolean gives false for a missing attribute or any text other than "true"
	 * ignoring case. Arms other than ONE and TWO are never suppressed.
	 */
	@Override
	public boolean isSuppressed(Arm arm) {
		try {
			if (arm == Arm.ONE) {
				String arm1Suppressed = getAttributeValueAsString("Arm1Suppressed");
				return Boolean.parseBoolean(arm1Suppressed);
			}
			else if (arm == Arm.TWO){
				String arm2Suppressed = getAttributeValueAsString("Arm2Suppressed");
				return Boolean.parseBoolean(arm2Suppressed);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	@Override
	public Map<String, ? extends SupportTrigger> getWorksurfaceTriggers() {
		// Supports are configured per arm
		return null;
	}

	/**
	 * Support anchor points: the back-left one is the raised WSBL_UP, while the front ones are at
	 * floor level.
	 */
	public Point3f getFrontLeftPointForSupport() {
		return getNamedPointLocal("WSFL");
	}
	
	public Point3f getBackLeftPointForSupport() {
		return getNamedPointLocal("WSBL_UP");
	}
	
	public Point3f getFrontRightPointForSupport() {
		return getNamedPointLocal("WSFR");
	}
	
	/**
	 * Only end and outer corners can be cut on their own; other corners go through the
	 * intersection in getInventoryTypicalSolution.
	 */
	public boolean isCuttable() {
        return isEndCorner() || isOuterCorner();
	}
	/**
	 * Also requires every selected object to lie within the parent's subtree.
	 */
	public boolean isCornerCuttable(Vector selectionVector) {
        return isCuttable() && isSelectionContainedWithinTree(getParentEntity(), selectionVector);
	}
    /**
     * Does not add this entity to the cut solution. It only removes its selected descendants from
     * the selection, keeping this entity itself and any chairs.
     */
    public void addToCutSolution(Vector selectionVector, Vector cutSelection, Solution mySolution, boolean isSource) {

    	// Remove children
        Iterator it = new EnumerationIterator(breadthFirstEnumeration());
        while (it.hasNext()) {
            EntityObject obj = (EntityObject) it.next();
            // The empty branch keeps the entity: this entity, objects not selected, and chairs are
            // left alone.
            if (obj == this || !selectionVector.contains(obj) || obj instanceof BasicChair) {
            } else {
                selectionVector.remove(obj);
            }
        }
	}
    
    /**
     * The source is cut from its tree and added itself; otherwise a clone is added. Selected
     * descendants other than chairs are then dropped from the selection so they are not cut
     * separately.
     */
    public void addToCutSolutionSuper(Vector selectionVector, Vector cutSelection, Solution mySolution, boolean isSource) {
        if (isSource) {
            cutFromTree();
            mySolution.addEntity(this, false);
        } else {
            mySolution.addEntity((EntityObject) clone(), false);
        }
        // Remove children
        Iterator it = new EnumerationIterator(breadthFirstEnumeration());
        while (it.hasNext()) {
            EntityObject obj = (EntityObject) it.next();
            if (obj == this || !selectionVector.contains(obj) || obj instanceof BasicChair) {
                continue;
            } else {
                selectionVector.remove(obj);
            }
        }
    }
    

    /**
     * Works on a shallow copy, so the caller's vector is unchanged. For example, selection {A, B}
     * with only A in the tree leaves B, so the result is false. A null node is true only for an
     * empty selection.
     */
    public static boolean isSelectionContainedWithinTree(EntityObject node, Vector selectionVector) {
        Vector compareVector = (Vector) selectionVector.clone();
        if (node != null) {
            Iterator it = new EnumerationIterator(node.breadthFirstEnumeration());
            while (it.hasNext()) {
                Object obj = it.next();
                compareVector.remove(obj);
            }
        }
        return compareVector.size() == 0;
    }
    
    /**
     * Base point and rotation are reset from world-space values recorded earlier before joining
     * the solution, so the placement is expressed in world terms.
     */
    @Override
    public void addToSolution(Solution mySolution)
    {
    	// Just in case a position shift was done
    	Point3f basePointWorldSpace = getBasePointWorldSpace();
    	if (basePointWorldSpace != null) {
    		setBasePoint(basePointWorldSpace);
    	}
    	// Uses the rotation captured at the end of the last solve; before any solve it is 0.
    	setRotation(oldWorldRot);
    	
    	super.addToSolution(mySolution);
    }
    
    @Override
    public boolean needSnapToHost() {
    	return true;
    }
    
    /**
     * Arm worksurfaces are created on a nearby line before the normal snap, so the snap finds
     * segments to host this corner.
     */
    @Override
    public boolean handleSnap(Solution solution) {
    	doPreSnapWork(solution);
    	return super.handleSnap(solution);
    }
    
    /**
     * Needs both ARM segment lengths in the current option, and both must parse as floats. The
     * first line with its start, then its end, within snap distance gets a worksurface on side A
     * (arm 1 length) and side B (arm 2 length). The search stops at that line.
     */
    protected void doPreSnapWork(Solution solution) {
    	OptionObject currentOption = getCurrentOption();
    	
    	String leftLength = currentOption.getAttributeValueAsString("ARM1_Worksurface_Segment_Length");
    	String rightLength = currentOption.getAttributeValueAsString("ARM2_Worksurface_Segment_Length");
    	
    	// Options without both lengths skip the whole pre-snap step.
    	if (leftLength == null || rightLength == null) {
    		return;
    	}
    	
    	float leftLengthFloat = Float.parseFloat(leftLength);
    	float rightLengthFloat = Float.parseFloat(rightLength);
    	// New worksurfaces are created with depth "24".
    	String worksurfaceDepth = "24";
    	float maxSnapDistance = maxSnapDistance();
    	// Snapping to start/end points, so get the current position.
    	Point3f basePoint = getBasePointWorldSpace();
    	GeneralSnapSet mySnapSet = null;
    	boolean createdWorksurface;
    	boolean createdWorksurface2;
    	 // Searches recursively through the solution's BasicILine objects; iteration order decides
    	 // which line wins when several are in range.
    	 for (BasicILine objil : solution.getChildrenByClass(BasicILine.class, true, true)) {
             // The start point is tested before the end point, so a short line with both in range
             // uses its start.
             if (basePoint.distance(objil.getStartPoint3f()) < maxSnapDistance) {
                 createdWorksurface = objil.createNewWorksurface(true, ILineSide.A, leftLengthFloat, worksurfaceDepth);
                 createdWorksurface2 = objil.createNewWorksurface(true, ILineSide.B, rightLengthFloat, worksurfaceDepth);
	             	if (createdWorksurface || createdWorksurface2) {
	                     mySnapSet = objil.getGeneralSnapSet();
	                 }
	                 break;
             } else if (basePoint.distance(objil.getEndPoint3f()) < maxSnapDistance) {
                 createdWorksurface = objil.createNewWorksurface(false, ILineSide.A, leftLengthFloat, worksurfaceDepth);
                 createdWorksurface2 = objil.createNewWorksurface(false, ILineSide.B, rightLengthFloat, worksurfaceDepth);
	             	if (createdWorksurface || createdWorksurface2) {
	                     mySnapSet = objil.getGeneralSnapSet();
	                 }
                 break;
             }
         }
    	 // The line's snap set is solved only when at least one worksurface was actually created.
    	 if (mySnapSet != null) {
    		 mySnapSet.solve();
    	 }
     	return;
    }

    /**
     * Only worksurface intersections are snap hosts.
     */
    @Override
    public Collection<Class> getSnapHostClasses() {
        Vector<Class> classes = new Vector<Class>();
        classes.add(BasicWorksurfaceIntersection.class);
        return classes;
    }
    
    /**
     * Straight-line distance between the two world-space base points.
     */
    @Override
    public float distanceTo(TransformableInterface dest) {
        return MathUtilities.calculateLength(getBasePointWorldSpace(), dest.getBasePointWorldSpace());
    }
    
    /**
     * Shifts use half of widthA for the left arm and half of widthB for the right.
     */
    @Override
    protected Iterator<SimpleLinearItem> getPedsForLeftShift() {
    	return getPedsForShift(getLeftNonPedSupport(), true, getWidthA()/2);
    }
    
    @Override
    protected Iterator<SimpleLinearItem> getPedsForRightShift() {
    	return getPedsForShift(getRightNonPedSupport(), false, getWidthB()/2);
    }
    
    /**
     * Children are visited last to first. Mid supports matching P21 or P22, whether bare supports
     * or support groups, are set aside for the arm methods; everything else is solved immediately.
     * Arm 1 is reconciled before arm 2.
     */
    @Override
    protected void solveChildrenSpecialMidSupportValidateAndSolve() {
        Vector<EntityObject> arm1MidSupportsToBuild = new Vector<EntityObject>();
        Vector<EntityObject> arm2MidSupportsToBuild = new Vector<EntityObject>();
        // Static counter shared with ChildSolver, incremented once per call.
        ChildSolver.solveChildrenCalledCount++;
        Vector children = getChildrenVector();

        for (int i = children.size() - 1; i >= 0; i--) {
            EntityObject child = (EntityObject) children.get(i);
            child.startTimerDebug();
			if ((child instanceof SupportEntityInterface)
					&& ((SupportEntityInterface) child).lwTypeMatchesNamedPoint("P21")) {
				arm1MidSupportsToBuild.add(child);
			} else if ((child instanceof SupportEntityInterface)
					&& ((SupportEntityInterface) child).lwTypeMatchesNamedPoint("P22")) {
				arm2MidSupportsToBuild.add(child);
			} else if ((child instanceof BasicSupportGroup)
					&& ((BasicSupportGroup) child).lwTypeMatchesNamedPoint("P21")) {
				arm1MidSupportsToBuild.add(child);
			} else if ((child instanceof BasicSupportGroup)
					&& ((BasicSupportGroup) child).lwTypeMatchesNamedPoint("P22")) {
				arm2MidSupportsToBuild.add(child);
			} else {
                child.solve();
            }
            child.recordTimerInfo();
        }
        /*
        * Arm1 support
        */
        validateAndSolveArm1MidSupports(arm1MidSupportsToBuild);
        /*
        * Arm2 Support
        */
        validateAndSolveArm2MidSupports(arm2MidSupportsToBuild);
    }
    
   /**
    * Only a true flag has effects. Suppressed arm segments are always re-marked so their
    * mid-support points re-solve. Children are marked only on the transition from unmodified,
    * which avoids a repeated cascade.
    */
   @Override
   public void setModified(boolean flag) {
	   boolean wasModified = isModified();
	   super.setModified(flag);
	   if (flag) {
			setNeedsAutoFixSolve();
		   
		    // Set modified for supports based on if the arm is suppressed or not.
		    // Do this to trigger a solve when the name point changes for the mid supports.
		    setSuppressedWorksurfaceSegmentsModified();
		    
		    if (!wasModified) {
		    	setChildrenModified(true);
		    }
	   }
   }
	    
   /**
    * Marks a segment modified only if the intersection currently suppresses it.
    */
   public void setSuppressedWorksurfaceSegmentsModified() {
	   WorksurfaceIntersection wsIntersection = getWorksurfaceIntersection();
	   if (wsIntersection != null) {
	    	WorksurfaceSegment arm1Segment = getArm1Segment();
	    	if (arm1Segment != null && wsIntersection.shouldSuppressWorksurface(arm1Segment)) {
	    		arm1Segment.setModified(true);
	    	}
	    	
	    	WorksurfaceSegment arm2Segment = getArm2Segment();
	    	if (arm2Segment != null && wsIntersection.shouldSuppressWorksurface(arm2Segment)) {
	    		arm2Segment.setModified(true);
	    	}
	    }
   }
    
	/**
	 * Clears the outline reference without removing the node; cutFromTree2D below removes it but
	 * keeps the reference.
	 */
	@Override
	public void destroy2DAsset() {
		super.destroy2DAsset();
		
		invalidShapeNode = null;
		if (widthGripForEOR != null) {
			widthGripForEOR.destroy2DAsset();
		}
	}
	
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		
		if (invalidShapeNode != null) {
			invalidShapeNode.removeFromParent();
		}
		
		if (widthGripForEOR != null) {
			widthGripForEOR.cutFromTree2D();
		}
	}
	
	@Override
	public void destroy3D() {
		super.destroy3D();
		
		if (widthGripForEOR != null) {
			widthGripForEOR.destroy3D();
		}
	}
	
	/**
	 * With no overlapping visible entities this is a normal select. Otherwise scroll selection
	 * cycles through groups: first this entity together with its intersection, then one group per
	 * overlapping entity. For example, two overlaps give three groups.
	 */
	@Override
	public void handleSelect(boolean addToSelection, boolean checkFlag, boolean useAncestors) {

			// If there are overlapping entities, go through the scroll select approach.
			Collection overlappingEntities = getOverlappingNonSuppressedEntities();
			if (overlappingEntities == null || overlappingEntities.size() <= 0) {
				super.handleSelect(addToSelection, checkFlag, useAncestors);
			} else {
				Vector<Selectable> selectableEntities = new Vector<Selectable>();
				for (Selectable entity  : (Collection<Selectable>)overlappingEntities) {
					selectableEntities.add(entity);
				}
				// One group per overlapping entity, placed after the shared group.
				SelectionGroup[] overlappingGroup = SelectionGroup.createGroupForEachEntity("AutoGeneretedGroups", selectableEntities);
				
				// The worksurface and its intersection share the first group.
				SelectionGroup[] arrayGroup = new SelectionGroup[1];
                arrayGroup[0] = SelectionGroup.createGroup("Worksurface", this,
                		(TransformableEntity)getWorksurfaceIntersection());
                
                // The shared worksurface group goes first so it is the first choice in the scroll.
                SelectionGroup[] localGroups = new SelectionGroup[arrayGroup.length + overlappingGroup.length];
                localGroups[0] = arrayGroup[0];
                for (int i = 0; i < overlappingGroup.length; i++) {
                	localGroups[i+1] = overlappingGroup[i];
                }
                
				SelectionUtilities.scrollSelect(getSolution(), null, addToSelection, localGroups);
			}
		}
	
	/**
	 * Never null. It excludes suppressed or invalid entities, this entity and its intersection.
	 */
	protected Collection<Selectable> getOverlappingNonSuppressedEntities() {
		Vector<Selectable> results = new Vector<Selectable>();
		
		Solution solution = getSolution();
		if (solution != null) {
			Vector<Selectable> overlappingEntities = solution.getOverLappingEntities();
			if (overlappingEntities != null && overlappingEntities.size() > 0) {
				for (Selectable entity : overlappingEntities) {
					if (!entity.isSuppressedOrInvalid()
							&& entity != this
							&& entity != getWorksurfaceIntersection()) {
						results.add(entity);
					}
				}
			}
		}
		
		return results;
	}

	/**
	 * Only the exact text "true" counts; case matters here.
	 */
	public boolean isBlank(){
	    String value = getAttributeValueAsString("isBlank");
	    return "true".equals(value);
	}

	/**
	 * The midpoint between arm 2's half point (X/2 on x) and arm 1's half point (Y/2 along arm 1),
	 * transformed to world space. For example, X 60 and Y 60 average (30,0) with the arm-1 half
	 * point.
	 */
	@Override
	public Point3f getWorldSpaceCenterPoint() {
        Point3f geoCenter = MathUtilities.calculateMidpoint(new Point3f(getXDimension()/2, 0, 0),
        		MathUtilities.calculateNextPoint((-getShapeRotation()), (getYDimension()/2), new Point3f()));
        Point3f worldGeoCenter = new Point3f(0, 0, 0);
        transformPointLocalToWorld(geoCenter, worldGeoCenter);
        
        return worldGeoCenter;
	}
	
	@Override
	public void setSelected(boolean flag) {
		super.setSelected(flag);
	}

	/**
	 * The attribute, when present, must be a BooleanAttribute; absent means false.
	 */
	public boolean isTspanCornerWorksurface() {
		BooleanAttribute isTspanWorksurface = 
    		(BooleanAttribute) getAttributeObject("isTspanCornerWorksurface");
    	if (isTspanWorksurface != null) {
    		return isTspanWorksurface.getCurrentValue();
    	} else {
    		return false;
    	}
	}

	/**
	 * Case-insensitive "true"; false when the attribute is missing.
	 */
	public boolean isSnappedFreestandingWorksurface() {
		Attribute attrFreestanding = getAttributeObject("Snapped_Freestanding_Worksurface");
		if (attrFreestanding != null  && attrFreestanding.getValueAsString().equalsIgnoreCase("true")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any value other than "true" (ignoring case) becomes "true". Nothing happens when the
	 * attribute is missing.
	 */
	@Override
	public void toggleFreestandingSnappedAttribute() {
		Attribute attrFreestanding = getAttributeObject("Snapped_Freestanding_Worksurface");
		if(attrFreestanding != null){
			if(attrFreestanding.getValueAsString().equalsIgnoreCase("true"))
				modifyAttributeValue("Snapped_Freestanding_Worksurface", "false");
			else
				modifyAttributeValue("Snapped_Freestanding_Worksurface", "true");
		}
	}
	
	/**
	 * Collects widths from options whose WidthA and WidthB strings are identical, deduplicated in
	 * first-seen order. For example, options 48/48, 60/60 and 48/48 give [48, 60]. "48" and "48.0"
	 * count as different.
	 */
	@Override
    public float[] getPossibleSymmetricLengths(){
    	Vector<String> results = new NoDuplicateVector<String>();
    	Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
    	for (OptionObject option : options) {
    		String lengthA = option.getAttributeValueAsString("Worksurface_WidthA");
    		String lengthB = option.getAttributeValueAsString("Worksurface_WidthB");
    		if(lengthA != null && lengthB != null && lengthA.equals(lengthB)){
    			results.add(lengthA);
    		}
    	}
    	
    	float[] output = new float[results.size()];
    	int index = 0;
    	for(String entry : results){
    		output[index++] = Float.parseFloat(entry);
    	}
    	
    	return output;
    }
	
	/**
	 * Keeps options that agree with the current option on arm 1 DepthB, arm 2 DepthA and arm 2
	 * WidthA, compared with equals. A null current value imposes no constraint. It collects their
	 * arm 1 WidthA values.
	 */
	@Override
    public TreeSet<String> getPossibleArm1Lengths() {
		// TreeSet sorts the strings as text, so "108" comes before "48".
		TreeSet<String> results = new TreeSet<String>();
		
		OptionObject currentOption = getCurrentOption();
		TriggerAttribute arm1DepthB = currentOption.getTriggerAttribute("Arm1", "Worksurface_DepthB");
		TriggerAttribute arm2DepthA = currentOption.getTriggerAttribute("Arm2", "Worksurface_DepthA");
		TriggerAttribute arm2WidthA = currentOption.getTriggerAttribute("Arm2", "Worksurface_WidthA");
		
    	Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
    	for (OptionObject option : options) {

    		TriggerAttribute option_arm1DepthB = option.getTriggerAttribute("Arm1", "Worksurface_DepthB");
    		TriggerAttribute option_arm2DepthA = option.getTriggerAttribute("Arm2", "Worksurface_DepthA");
    		TriggerAttribute option_arm2WidthA = option.getTriggerAttribute("Arm2", "Worksurface_WidthA");
    		
    		if ((arm1DepthB == null || arm1DepthB.equals(option_arm1DepthB))
    				&& (arm2DepthA == null || arm2DepthA.equals(option_arm2DepthA))
    				&& (arm2WidthA == null || arm2WidthA.equals(option_arm2WidthA))) {
    			
        		TriggerAttribute arm1WidthA = option.getTriggerAttribute("Arm1", "Worksurface_WidthA");
        		if (arm1WidthA != null) {
        			String value = arm1WidthA.getValue();
            		if (value != null) {
            			results.add(value);
            		}
        		}
    		}
    	}
    	
    	return results;
	}
	
	/**
	 * Same scheme for arm 2 widths: arm 1 DepthB, arm 2 DepthA and arm 1 WidthA are held to the
	 * current option, and arm 2 WidthA is collected.
	 */
	@Override
    public TreeSet<String> getPossibleArm2Lengths() {
		TreeSet<String> results = new TreeSet<String>();
		
		OptionObject currentOption = getCurrentOption();
		TriggerAttribute arm1DepthB = currentOption.getTriggerAttribute("Arm1", "Worksurface_DepthB");
		TriggerAttribute arm2DepthA = currentOption.getTriggerAttribute("Arm2", "Worksurface_DepthA");
		TriggerAttribute arm1WidthA = currentOption.getTriggerAttribute("Arm1", "Worksurface_WidthA");
		
    	Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
    	for (OptionObject option : options) {

    		TriggerAttribute option_arm1DepthB = option.getTriggerAttribute("Arm1", "Worksurface_DepthB");
    		TriggerAttribute option_arm2DepthA = option.getTriggerAttribute("Arm2", "Worksurface_DepthA");
    		TriggerAttribute option_arm1WidthA = option.getTriggerAttribute("Arm1", "Worksurface_WidthA");
    		
    		if ((arm1DepthB == null || arm1DepthB.equals(option_arm1DepthB))
    				&& (arm2DepthA == null || arm2DepthA.equals(option_arm2DepthA))
    				&& (arm1WidthA == null || arm1WidthA.equals(option_arm1WidthA))) {
    			
        		TriggerAttribute arm2WidthA = option.getTriggerAttribute("Arm2", "Worksurface_WidthA");
        		if (arm2WidthA != null) {
        			String value = arm2WidthA.getValue();
            		if (value != null) {
            			results.add(value);
            		}
        		}
    		}
    	}
    	
    	return results;
	}
	
	/**
	 * Arm 1 depths: arm 2 DepthA, arm 2 WidthA and arm 1 WidthA are held, and arm 1 DepthB is
	 * collected in text order. canTransitionDepthATo tests membership here.
	 */
	public TreeSet<String> getPossibleArm1Depths() {
		TreeSet<String> results = new TreeSet<String>();
		
		OptionObject currentOption = getCurrentOption();
		TriggerAttribute arm2DepthA = currentOption.getTriggerAttribute("Arm2", "Worksurface_DepthA");
		TriggerAttribute arm2WidthA = currentOption.getTriggerAttribute("Arm2", "Worksurface_WidthA");
		TriggerAttribute arm1WidthA = currentOption.getTriggerAttribute("Arm1", "Worksurface_WidthA");
		
    	Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
    	for (OptionObject option : options) {

    		TriggerAttribute option_arm2DepthA = option.getTriggerAttribute("Arm2", "Worksurface_DepthA");
    		TriggerAttribute option_arm2WidthA = option.getTriggerAttribute("Arm2", "Worksurface_WidthA");
    		TriggerAttribute option_arm1WidthA = option.getTriggerAttribute("Arm1", "Worksurface_WidthA");
    		
    		if ((arm2DepthA == null || arm2DepthA.equals(option_arm2DepthA))
    				&& (arm2WidthA == null || arm2WidthA.equals(option_arm2WidthA))
    				&& (arm1WidthA == null || arm1WidthA.equals(option_arm1WidthA))) {
    			
        		TriggerAttribute arm1DepthB = option.getTriggerAttribute("Arm1", "Worksurface_DepthB");
        		if (arm1DepthB != null) {
        			String value = arm1DepthB.getValue();
            		if (value != null) {
            			results.add(value);
            		}
        		}
    		}
    	}
    	
    	return results;
	}
	
	/**
	 * Arm 2 depths: both WidthA triggers and arm 1 DepthB are held, and arm 2 DepthA is collected.
	 * canTransitionDepthBTo tests membership here.
	 */
	public TreeSet<String> getPossibleArm2Depths() {
		TreeSet<String> results = new TreeSet<String>();
		
		OptionObject currentOption = getCurrentOption();
		TriggerAttribute arm2WidthA = currentOption.getTriggerAttribute("Arm2", "Worksurface_WidthA");
		TriggerAttribute arm1WidthA = currentOption.getTriggerAttribute("Arm1", "Worksurface_WidthA");
		TriggerAttribute arm1DepthB = currentOption.getTriggerAttribute("Arm1", "Worksurface_DepthB");
		
    	Vector<OptionObject> options = getCurrentType().getPossibleOptionVector();
    	for (OptionObject option : options) {

    		TriggerAttribute option_arm2WidthA = option.getTriggerAttribute("Arm2", "Worksurface_WidthA");
    		TriggerAttribute option_arm1WidthA = option.getTriggerAttribute("Arm1", "Worksurface_WidthA");
    		TriggerAttribute option_arm1DepthB = option.getTriggerAttribute("Arm1", "Worksurface_DepthB");
    		
    		if ((arm2WidthA == null || arm2WidthA.equals(option_arm2WidthA))
    				&& (arm1WidthA == null || arm1WidthA.equals(option_arm1WidthA))
    				&& (arm1DepthB == null || arm1DepthB.equals(option_arm1DepthB))) {
    			
        		TriggerAttribute arm2DepthA = option.getTriggerAttribute("Arm2", "Worksurface_DepthA");
        		if (arm2DepthA != null) {
        			String value = arm2DepthA.getValue();
            		if (value != null) {
            			results.add(value);
            		}
        		}
    		}
    	}
    	
    	return results;
	}
	
	/**
	 * Merges the arm that a return had suppressed back with its neighbour. This happens only when
	 * that arm's length still equals the other arm's depth within .001 and the length was not
	 * hard-coded by the user.
	 */
	public void handleWorksurfaceMerge(boolean leftReturnType) {
		WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
		if (worksurfaceIntersection != null) {
			WorksurfaceSegment arm1Segment = getArm1Segment();
			WorksurfaceSegment arm2Segment = getArm2Segment();
			
			if (arm1Segment != null && arm2Segment != null) {
				if (leftReturnType) {
					// Left return example: arm 2 length 24 and arm 1 depth 24 merge along arm 2's
					// rotation from the intersection.
					if(MathUtilities.isSameFloat(arm2Segment.getLength(), arm1Segment.getYDimension(), .001f)){
						if(arm2Segment.getLengthHardCodeMode()!=HardCodeMode.userHardCode) arm2Segment.mergeNeighborSegmentForCornerWorksurface(worksurfaceIntersection.getArm2Rotation());
					}
				}
				else {
					if(MathUtilities.isSameFloat(arm1Segment.getLength(), arm2Segment.getYDimension(), .001f)){
						if(arm1Segment.getLengthHardCodeMode()!=HardCodeMode.userHardCode) arm1Segment.mergeNeighborSegmentForCornerWorksurface(worksurfaceIntersection.getArm1Rotation());
					}
				}
			}
		}
	}

    /**
     * Left_Support_Angle comes from calculateNamedRotations, so named rotations must be current
     * for the step direction to follow the corner angle.
     */
    public Point3f calculateFrontP6(Point3f backLeft) {
        // Steps out from the back point by the arm-1 segment's depth along Left_Support_Angle. It
        // returns null without a segment or back point.
        Vector3f angle = getNamedRotationLocal("Left_Support_Angle");
        WorksurfaceSegment segment = getArm1Segment();
        if (segment != null && backLeft != null) {
            float width = segment.getYDimension();
            return MathUtilities.calculateNextPoint(angle.z , width, backLeft);
        }
        return null;
    }

    /**
     * Steps out from the back point by arm 2's segment depth along the fixed Right_Support_Angle
     * of 3PI/2. It returns null without a segment or back point.
     */
    public Point3f calculateFrontP7(Point3f backRight) {
        Vector3f angle = getNamedRotationLocal("Right_Support_Angle");
        WorksurfaceSegment segment = getArm2Segment();
        if (segment != null && backRight != null) {
            float width = segment.getYDimension();
            return MathUtilities.calculateNextPoint(angle.z, width, backRight);
        }
        return null;
    }

    /**
     * Uses only x and y and closes the path back to the first point. It throws on an empty vector.
     */
    public GeneralPath getGeneralPath(Vector<Point3f> points) {
        GeneralPath path = new GeneralPath();
        path.moveTo(points.get(0).x, points.get(0).y);
        for (int i = 1; i < points.size(); i++) {
            path.lineTo(points.get(i).x, points.get(i).y);
        }
        path.closePath();
        return path;
    }

    /**
     * The overriding add drops nulls, so a missing segment point shrinks the polygon instead of
     * failing. End corner order: origin, arm-1 front P7, that point shifted 30 in -x, arm-2 front
     * P6 shifted 30 in -x, arm-2 front P6.
     */
    public Vector<Point3f> getOrderedPoints() {
        // Null points are skipped when added
        Vector<Point3f> points = new Vector<Point3f>() {
            @Override
            public synchronized boolean add(Point3f point) {
                if (point != null) {
                    return super.add(point);
                }
                return false;
            }
        };
        // An unknown front P7 also suppresses its shifted copy, and likewise for P6.
        if (isEndCorner()) {
            points.add(new Point3f());
            Point3f frontP7 = calculateFrontP7(getArm1P7PointInMySpace());
            points.add(frontP7);
            if (frontP7 != null) {
                points.add(new Point3f(frontP7.x - 30.0f, frontP7.y, frontP7.z));
            }
            Point3f frontP6 = calculateFrontP6(getArm2P6PointInMySpace());
            if (frontP6 != null) {
                points.add(new Point3f(frontP6.x - 30.0f, frontP6.y, frontP6.z));
            }
            points.add(frontP6);
        } else if (isOuterCorner()) {
            // Outer corner: a triangle of the origin and the two front points, built from the
            // neighbouring arms' P6 and P7.
            points.add(new Point3f());
            points.add(calculateFrontP6(getArm2P6PointInMySpace()));
            points.add(calculateFrontP7(getArm1P7PointInMySpace()));
        } else {
            // Other corners: a pentagon of origin, arm 1 back P6, its front, arm 2 front P7 and
            // arm 2 back P7.
            points.add(new Point3f());
            points.add(getArm1P6PointInMySpace());
            points.add(calculateFrontP6(getArm1P6PointInMySpace()));
            points.add(calculateFrontP7(getArm2P7PointInMySpace()));
            points.add(getArm2P7PointInMySpace());
        }
        return points;
    }

    /**
     * Suppression here means exactly invalidity, so all suppressed-or-invalid branches above
     * follow isInvalid.
     */
    @Override
    public boolean isSuppressedOrInvalid() {
        return isInvalid();
    }

    /**
     * Arm segment named points converted into this entity's space; null when the segment is
     * missing.
     */
    public Point3f getArm1P6PointInMySpace() {
        WorksurfaceSegment segment = getArm1Segment();
        if (segment != null) {
            return MathUtilities.convertSpaces(segment.getNamedPointLocal("P6"), (EntityObject) segment, this);
        }
        return null;
    }

    public Point3f getArm2P6PointInMySpace() {
        WorksurfaceSegment segment = getArm2Segment();
        if (segment != null) {
            return MathUtilities.convertSpaces(segment.getNamedPointLocal("P6"), (EntityObject) segment, this);
        }
        return null;
    }

    public Point3f getArm2P7PointInMySpace() {
        WorksurfaceSegment segment = getArm2Segment();
        if (segment != null) {
            return MathUtilities.convertSpaces(segment.getNamedPointLocal("P7"), (EntityObject) segment, this);
        }
        return null;
    }

    public Point3f getArm1P7PointInMySpace() {
        WorksurfaceSegment segment = getArm1Segment();
        if (segment != null) {
            return MathUtilities.convertSpaces(segment.getNamedPointLocal("P7"), (EntityObject) segment, this);
        }
        return null;
    }

    /**
     * Invalid corners are left out of quotes.
     */
    @Override
    public boolean isQuoteable(String key) {
        if (isSuppressedOrInvalid()) {
            return false;
        }
        return super.isQuoteable(key);
    }

    /**
     * Invalid corners contribute no children to reports.
     */
    @Override
    public boolean shouldAddChildrenToReport(Report report) {
        if (isSuppressedOrInvalid()) {
            return false;
        }
        return super.shouldAddChildrenToReport(report);
    }

    @Override
    public boolean isWave() {
        return false;
    }

    /**
     * After the superclass warnings, the required warning of WarningReason0141 is added on every
     * call.
     */
    @Override
    public void handleWarnings() {
        super.handleWarnings();
        addInvalidSizeWarning();
    }

    public void addInvalidSizeWarning() {
        WarningReason0141.addRequiredWarning(this);
    }

    @Override
    public float getCurrentModestyPanelLocationFromBackOfWorksurface() {
        return 0;
    }

    @Override
    public float getSupportsYOffset() {
        return 0;
    }

    @Override
    public boolean isLeftPositionedDModestyPanel() {
        return false;
    }

    /**
     * First non-ped support flagged as a corner support, or null.
     */
    @Override
    public SupportEntityInterface getCornerSupport() {
        for (SupportEntityInterface support : getNonPedSupports()) {
            if (support instanceof SupportEntityInterface && support.isCornerSupport()) {
                return support;
            }
        }
        return null;
    }

    @Override
    protected void validateAfterModifyCurrentOptionAndValidateChildTypes() {
        super.validateAfterModifyCurrentOptionAndValidateChildTypes();
    }

    /**
     * Positions come from the arm 1 worksurface. A panel-mounted surface not horizontally mounted
     * uses the VCs between the left support's depth and the surface X minus the corner support's
     * depth. Otherwise there is one position at its length minus getArm1DistanceToMidSupport; for
     * example, 60 - 30 = 30. Existing supports are reused in order and extra positions get new
     * ones. Leftovers are destroyed.
     */
    private void validateAndSolveArm1MidSupports(Vector<EntityObject> midSupports) {
        WorksurfaceSegment arm1Segment = getArm1Segment();
        if (arm1Segment != null) {
            ILineWorksurfaceInterface myWorksurface = arm1Segment.getMyWorksurface();
            if (myWorksurface != null) {
                Collection positions;
                // Missing supports count as depth 0 for the start and end marks.
                if (myWorksurface.isPanelMounted() && !myWorksurface.isHorizontallyMountedPanelMounted()) {
                    WorksurfaceSupport leftSupport = getClosestToCenterLeftSupport(Float.MAX_VALUE);
                    SupportEntityInterface cornerSupport = getCornerSupport();
                    positions = myWorksurface.getVCsInBetweenStartEndMarks(
                            leftSupport == null ? 0 : leftSupport.getYDimension(),
                            myWorksurface.getXDimension() - (cornerSupport == null ? 0 : cornerSupport.getYDimension()));
                } else {
                    positions = new Vector<Float>();
                    positions.add(myWorksurface.getLength() - getArm1DistanceToMidSupport());
                }
                EntityObject midSupport = null;
                for (Float position : (Collection<Float>) positions) {
                    // Existing supports are consumed from the front of the list, so the first
                    // positions reuse them.
                    if (midSupports.size() > 0) {
                        midSupport = midSupports.remove(0);
                    } else {
                        if (midSupport == null) {
                            // The first new support is built for P21 from the current option;
                            // further ones clone the previous support.
                            midSupport = BasicSupportEntity.createNewMidSupport("P21", getCurrentOption());
                            // Stops placing supports when none can be built. Reused supports
                            // beyond that point are still destroyed below.
                            if (midSupport == null) {
                                break;
                            }
                        } else {
                            midSupport = (EntityObject) midSupport.clone();
                        }
                        addToTree(midSupport);
                    }
                    SupportEntityInterface support = null;
                    if (midSupport instanceof SupportEntityInterface) {
                        support = (SupportEntityInterface) midSupport;
                    } else if (midSupport instanceof BasicSupportGroup) {
                        support = ((BasicSupportGroup) midSupport).getSupport();
                    }
                    if (support != null) {
                        Point3f basePoint = support.getBasePoint3f();
                        // The position is measured along the worksurface at y =
                        // getSupportsYOffset(), which is 0 here. The support's z is kept, and the
                        // point is converted from worksurface space into this entity's space.
                        Point3f newPoint = MathUtilities.convertSpaces(new Point3f(position.floatValue(), getSupportsYOffset(),
                                basePoint.z), (EntityObject) myWorksurface, this);
                        // Moves and marks the support only when its XY changed beyond .001,
                        // avoiding needless re-solves.
                        if (basePoint == null || !MathUtilities.isSamePointXY(newPoint, basePoint, .001f)) {
                            support.setBasePoint(newPoint);
                            support.setModified(true);
                        }
                    }
                    midSupport.solve();
                }
                // Supports not matched to a position are destroyed. For example, three existing
                // supports and two positions destroy the third.
                for (EntityObject unusedSupport : midSupports) {
                    unusedSupport.destroy();
                }
                return;
            }
        }
    }

    /**
     * Arm 2 mirror. Panel-mounted positions run from the corner support's depth to the surface X
     * minus the right support's depth. Otherwise there is one position at
     * getArm2DistanceToMidSupport, measured from the surface start. New supports use P22.
     */
    private void validateAndSolveArm2MidSupports(Vector<EntityObject> midSupports) {
        WorksurfaceSegment arm2Segment = getArm2Segment();
        if (arm2Segment != null) {
            ILineWorksurfaceInterface myWorksurface = arm2Segment.getMyWorksurface();
            if (myWorksurface != null) {
                Collection positions;
                if (myWorksurface.isPanelMounted() && !myWorksurface.isHorizontallyMountedPanelMounted()) {
                    SupportEntityInterface cornerSupport = getCornerSupport();
                    WorksurfaceSupport rightSupport = getClosestToCenterRightSupport(Float.MAX_VALUE);
                    positions = myWorksurface.getVCsInBetweenStartEndMarks(
                            cornerSupport == null ? 0 : cornerSupport.getYDimension(),
                            myWorksurface.getXDimension() - (rightSupport == null ? 0 : rightSupport.getYDimension()));
                } else {
                    positions = new Vector<Float>();
                    positions.add(getArm2DistanceToMidSupport());
                }
                EntityObject midSupport = null;
                for (Float position : (Collection<Float>) positions) {
                    if (midSupports.size() > 0) {
                        midSupport = midSupports.remove(0);
                    } else {
                        if (midSupport == null) {
                            midSupport = BasicSupportEntity.createNewMidSupport("P22", getCurrentOption());
                            if (midSupport == null) {
                                break;
                            }
                        } else {
                            midSupport = (EntityObject) midSupport.clone();
                        }
                        addToTree(midSupport);
                    }
                    SupportEntityInterface support = null;
                    if (midSupport instanceof SupportEntityInterface) {
                        support = (SupportEntityInterface) midSupport;
                    } else if (midSupport instanceof BasicSupportGroup) {
                        support = ((BasicSupportGroup) midSupport).getSupport();
                    }
                    if (support != null) {
                        Point3f basePoint = support.getBasePoint3f();
                        Point3f newPoint = MathUtilities.convertSpaces(new Point3f(position.floatValue(), getSupportsYOffset(),
                                basePoint.z), (EntityObject) myWorksurface, this);
                        if (basePoint == null || !MathUtilities.isSamePointXY(newPoint, basePoint, .001f)) {
                            support.setBasePoint(newPoint);
                            support.setModified(true);
                        }
                    }
                    midSupport.solve();
                }
                for (EntityObject unusedSupport : midSupports) {
                    unusedSupport.destroy();
                }
                return;
            }
        }
    }

	@Override
	public boolean isUserDeletable() {
		return super.isUserDeletable();
	}
	
	/**
	 * Called from the constructor; creates the width grip with 0 as its second argument.
	 */
	@Override
	public void setupGripPainters() {
		widthGripForEOR = new RelativeAttributeGrip(this, 0);
	}

	/**
	 * Selecting also selects the intersection, but deselecting leaves it alone. A Return style
	 * disables arm grips and mirrors this corner's selection onto non-suppressed arms.
	 */
	@Override
	public void setSelected(boolean selected, Solution solution) {
		super.setSelected(selected, solution);
    	// The grip follows selection and is never null after construction.
    	widthGripForEOR.setSelected(selected);
   
    	WorksurfaceIntersection wsIntersection = getWorksurfaceIntersection();
    	if (wsIntersection != null) {
			if (selected && !wsIntersection.isSelected())
				wsIntersection.setSelected(selected, solution);
			
			boolean allowCornerSegmentGrips = true;
			String style = getWorksurfaceIntersectionStyle();
			if ("Return".equals(style)) {
		    	allowCornerSegmentGrips = false;	
			}
			
			// Grips on suppressed arms, and their worksurface depth grips, show only while
			// selected and not a return.
			boolean selectEndsegments = (selected && allowCornerSegmentGrips);
	    	
	    	WorksurfaceSegment arm1Segment = getArm1Segment();
	    	
	    	if (arm1Segment != null) {
		    	// A suppressed arm segment is never left selected itself; only its grips respond.
		    	if (wsIntersection.shouldSuppressWorksurface(arm1Segment)) {
		   			if (arm1Segment.isSelected()) {
		   				arm1Segment.setSelectedFromCorner(false, solution);
		   			}
		       		arm1Segment.setGripsSelected(selectEndsegments);
		   			ILineWorksurfaceInterface myWS = arm1Segment.getMyWorksurface();
		   			if (myWS != null) {
		   				myWS.setDepthGripSelected(selectEndsegments);
		   			}
		    	} else {
		    		// Under Return, a visible arm's selection follows this corner's in both
		    		// directions.
		    		if (!allowCornerSegmentGrips) {
		    			if (selected) {
		    				if (!arm1Segment.isSelected()) {
		    					arm1Segment.setSelectedFromCorner(selected, solution);
		    				}
		    			} else {
		        			if (arm1Segment.isSelected()) {
		        				arm1Segment.setSelectedFromCorner(selected, solution);
		        			}
		    			}
		    		} else {
		    			if (arm1Segment.isSelected()) {
		    			}
		    		}
		    	}
	    	}
	    	
	    	WorksurfaceSegment arm2Segment = getArm2Segment();
	    	if (arm2Segment != null) {
		    	if (wsIntersection.shouldSuppressWorksurface(arm2Segment)) {
		   			if (arm2Segment.isSelected()) {
		   				arm2Segment.setSelectedFromCorner(false, solution);
		   			}
					
		       		arm2Segment.setGripsSelected(selectEndsegments);
		   			ILineWorksurfaceInterface myWS = arm2Segment.getMyWorksurface();
		   			if (myWS != null) {
		   				myWS.setDepthGripSelected(selectEndsegments);
		   			}
		    	} else {
		    		if (!allowCornerSegmentGrips) {
		    			if (selected) {
		    				if (!arm2Segment.isSelected()) {
		    					arm2Segment.setSelectedFromCorner(selected, solution);
		    				}
		    			} else {
		        			if (arm2Segment.isSelected()) {
		        				arm2Segment.setSelectedFromCorner(selected, solution);
		        			}
		    			}
		    		} else {
		    			if (arm2Segment.isSelected()) {
		    			}
		    		}
		    	}
	    	}
		}
	}
	
	/**
	 * After the superclass runs, the worksurfaces of arms the intersection suppresses are deleted
	 * too, with a check for splitting their line.
	 */
	@Override
	public void handlePreDelete() {
		super.handlePreDelete();
		
		WorksurfaceIntersection wsIntersection = getWorksurfaceIntersection();
		if (wsIntersection != null) {
			WorksurfaceSegment arm1Segment = getArm1Segment();
	    	if (arm1Segment != null && wsIntersection.shouldSuppressWorksurface(arm1Segment)) {
	    		ILineWorksurfaceInterface myWS = arm1Segment.getMyWorksurface();
	    		if (myWS != null) {
	    			myWS.deleteAndCheckILineSplit();
	    		}
	    	} 
	    	
	    	WorksurfaceSegment arm2Segment = getArm2Segment();
	    	if (arm2Segment != null && wsIntersection.shouldSuppressWorksurface(arm2Segment)) {
	    		ILineWorksurfaceInterface myWS = arm2Segment.getMyWorksurface();
	    		if (myWS != null) {
	    			myWS.deleteAndCheckILineSplit();
	    		}
	    	} 
		}
	}

	/**
	 * && binds tighter than ||, so the update runs when called with null, or when called by this
	 * grip while a world centre exists. The anchor is at the origin and the handle at x = -X
	 * dimension; for example, X 48 puts it at (-48, 0, z).
	 */
	@Override
	public void updateGrips(BasicAttributeGrip callingGrip) {
		if (callingGrip == null || callingGrip.equals(widthGripForEOR) && getGeometricCenterPointWorld() != null) {
			Attribute ATTWidthA = getAttributeObject("Worksurface_WidthA");
			AttributeGripPoint endPoint = new AttributeGripPoint(ATTWidthA);
			widthGripForEOR.updateGrip(endPoint);
			widthGripForEOR.setAnchorLocation(new Point3f(0, 0, getGeometricCenterPointWorld().z));
	        widthGripForEOR.setLocation(new Point3f(-getXDimension(),0,getGeometricCenterPointWorld().z));

		}
	}

	@Override
	public List<BasicAttributeGrip> getGrips()
	{
		List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();
		grips.add(widthGripForEOR);
		return grips;
	}

	/**
	 * Other grips, and corners other than end corners, get an empty set. Points are kept in
	 * AttributeGripPoint's own ordering.
	 */
	@Override
	public SortedSet<AttributeGripPoint> getAttributeMap(BasicAttributeGrip callingGrip) {
		TreeSet<AttributeGripPoint> orderedWidthPoints = new TreeSet<AttributeGripPoint>();
		
		if (callingGrip.equals(widthGripForEOR) && this.isEndCorner()) {
			for (String value : IndicatorUtilities
					.getPossibleAttributeValuesConsideringHigherPriorities("Worksurface_WidthA", this,
							null, getPossibleOptions())) {
				// Every possible WidthA value must parse as a float, or Float.parseFloat throws
				// NumberFormatException. Each value also becomes the grip weight and a point at x
				// = -width.
				float widthInFloat = Float.parseFloat(value);
				StringAttribute attr = new StringAttribute("Worksurface_WidthA", value);

				AttributeGripPoint point = new AttributeGripPoint(attr);
				point.setWeight(widthInFloat);
				Point3f spot = new Point3f(-widthInFloat, 0, this.getGeometricCenterPointWorld().z);
				point.setPoint(spot);
				orderedWidthPoints.add(point);
			}
		}
		return orderedWidthPoints ;
	}

	/**
	 * Exact string membership in the constrained arm 1 depth set, so "24" and "24.0" differ.
	 */
	@Override
	public boolean canTransitionDepthATo(String value) {
		Set<String> possibleDepths = getPossibleArm1Depths();
		return possibleDepths.contains(value);
	}

	/**
	 * Same membership test against the arm 2 depth set.
	 */
	@Override
	public boolean canTransitionDepthBTo(String value) {
		Set<String> possibleDepths = getPossibleArm2Depths();
		return possibleDepths.contains(value);
	}

	/**
	 * A lift worksurface needs Is_Lift_Worksurface exactly "true" and AllowAccessoryUnderLift
	 * exactly "false". A missing or any other allow value means it is not treated as a lift.
	 */
	@Override
	public boolean isLiftWorksurface() {
		String attributeValue = getAttributeValueAsString("Is_Lift_Worksurface");
		if (attributeValue == null) {
			return false;
		} else if(attributeValue.equals("true")) {
			return !allowAccessoryUnderLift();
		} else {
			return false;
		}
	}
	
	/**
	 * A missing attribute allows accessories, and only the exact text "false" forbids them.
	 */
	private boolean allowAccessoryUnderLift() {
		String attributeValue = getAttributeValueAsString("AllowAccessoryUnderLift");
		if(attributeValue == null) return true;
		else return !attributeValue.equals("false");
	}

	@Override
	public boolean needCollisionCheck() {
		return true;
	}

	/**
	 * The empty body means warnings raised here are not applied to the parent transformable.
	 */
	@Override
	protected void applyWarningOnParentTransformable(WarningReason reason) {
	}

	/**
	 * Null without a plan GVT object. Otherwise the outline is mirrored by negating one SVG matrix
	 * entry, m01 for outer corners and m11 otherwise, then placed by world × svg.
	 */
	@Override
	public Shape getGVTShapeWorldspace() {
		IceGVTObject obj = getIcePlanGVTObject();
		
		Shape shape = null;
		if (obj != null){
			shape = obj.getGVTOutline();
			Matrix4f svgMat = (Matrix4f) this.getEntitySVGPlanTransformMatrix().clone();
			// The entity's own SVG matrix is cloned before the sign flip, so it is left unchanged.
			if(this.isOuterCorner())
				svgMat.m01 *= -1;
			else
				svgMat.m11 *= -1;
			Matrix4f copyMat = (Matrix4f) this.getEntWorldSpaceMatrix().clone();
			copyMat.mul(svgMat);
			
			// The combined matrix becomes an AffineTransform through MathUtilities before the
			// shape is transformed.
			AffineTransform trnas = new AffineTransform();
			trnas.setToIdentity();
			MathUtilities.setAffineTransform(trnas, copyMat);
			shape = trnas.createTransformedShape(shape);
		}
			
		return shape;
	}

	/**
	 * Requires both arm segments and both panel-mounted; otherwise false.
	 */
	@Override
	public boolean isPanelMounted() {
		WorksurfaceSegment segment1 = this.getArm1Segment();
		WorksurfaceSegment segment2 = this.getArm2Segment();
		if (segment1 != null && segment2 != null)
			return segment1.isPanelMounted() && segment2.isPanelMounted();
		
		return false;
	}

	/**
	 * For each world proxy that exists, its shared possible-value list is replaced with this
	 * entity's constrained set, then a matching attribute is created with the current value.
	 * WidthA maps to arm 1 lengths, WidthB to arm 2 lengths, DepthB to arm 2 depths and DepthA to
	 * arm 1 depths.
	 */
	@Override
	public void addOnTheFlyAttribute() {
		super.addOnTheFlyAttribute();
		
		String value = null;

		OptionAttributeProxy proxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceWidthA");
		if (proxy != null) {
			// The proxy is world-wide, so its list is cleared first, leaving only this entity's
			// values.
			proxy.getPossibleValues().clear();
			for (String length : getPossibleArm1Lengths()) {
				proxy.addPossibleValue(length);
			}
			value = getAttributeValueAsString("Worksurface_WidthA");
			createNewAttribute("OnTheFly_WorksurfaceWidthA", value, false, false);
		}
		
		proxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceWidthB");
		if (proxy != null) {
			proxy.getPossibleValues().clear();
			for (String length : getPossibleArm2Lengths()) {
				proxy.addPossibleValue(length);
			}
			value = getAttributeValueAsString("Worksurface_WidthB");
			createNewAttribute("OnTheFly_WorksurfaceWidthB", value, false, false);
		}

		proxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceDepthB");
		if (proxy != null) {
			proxy.getPossibleValues().clear();
			for (String length : getPossibleArm2Depths()) {
				proxy.addPossibleValue(length);
			}
			value = getAttributeValueAsString("Worksurface_DepthB");
			createNewAttribute("OnTheFly_WorksurfaceDepthB", value, false, false);
		}
		
		proxy = (OptionAttributeProxy) Solution.getWorldAttributeProxy().get("OnTheFly_WorksurfaceDepthA");
		if (proxy != null) {
			proxy.getPossibleValues().clear();
			for (String length : getPossibleArm1Depths()) {
				proxy.addPossibleValue(length);
			}
			value = getAttributeValueAsString("Worksurface_DepthA");
			createNewAttribute("OnTheFly_WorksurfaceDepthA", value, false, false);
		}
		
	}

	/**
	 * Removes the four attributes added by addOnTheFlyAttribute.
	 */
	@Override
	public void removeOnTheFlyAttribute() {
		super.removeOnTheFlyAttribute();
		removeAttribute("OnTheFly_WorksurfaceWidthA");
		removeAttribute("OnTheFly_WorksurfaceWidthB");
		removeAttribute("OnTheFly_WorksurfaceDepthB");
		removeAttribute("OnTheFly_WorksurfaceDepthA");
	}

	/**
	 * Widths push a new length into the matching arm segment. A depth sets both DepthA and DepthB
	 * of that arm's worksurface to the same value, notifying each change before writing it.
	 */
	@Override
	public void setLocalVariables(String id) {
		super.setLocalVariables(id);
		
		if (id.equals("OnTheFly_WorksurfaceWidthA")) {
			Attribute attr = getAttributeObject("OnTheFly_WorksurfaceWidthA");
			if (attr != null){
				WorksurfaceSegment worksurfaceSegment = getArm1Segment();
				if (worksurfaceSegment != null) {
					worksurfaceSegment.setWorksurfaceLength(attr.getValueAsString());
				}
			}
		}
		if (id.equals("OnTheFly_WorksurfaceWidthB")) {
			Attribute attr = getAttributeObject("OnTheFly_WorksurfaceWidthB");
			if (attr != null){
				WorksurfaceSegment worksurfaceSegment = getArm2Segment();
				if (worksurfaceSegment != null) {
					worksurfaceSegment.setWorksurfaceLength(attr.getValueAsString());
				}
			}
		}
		if (id.equals("OnTheFly_WorksurfaceDepthB")) {
			Attribute attr = getAttributeObject("OnTheFly_WorksurfaceDepthB");
			if (attr != null) {
				WorksurfaceSegment segment = getArm2Segment();
				if (segment != null) {
					ILineWorksurfaceInterface worksurface = segment.getMyWorksurface();
					if(worksurface != null){
						// handleAttributeChange runs before modifyAttributeValue for each key, so
						// handlers see the change before the stored value updates.
						worksurface.handleAttributeChange("Worksurface_DepthA", attr.getValueAsString());
						worksurface.modifyAttributeValue("Worksurface_DepthA", attr.getValueAsString());
						worksurface.handleAttributeChange("Worksurface_DepthB", attr.getValueAsString());
						worksurface.modifyAttributeValue("Worksurface_DepthB", attr.getValueAsString());
					}
				}
			}
		}
		if (id.equals("OnTheFly_WorksurfaceDepthA")) {
			Attribute attr = getAttributeObject("OnTheFly_WorksurfaceDepthA");
			if (attr != null) {
				WorksurfaceSegment segment =getArm1Segment();
				if (segment != null) {
					ILineWorksurfaceInterface worksurface = segment.getMyWorksurface();
					if(worksurface != null){
						worksurface.handleAttributeChange("Worksurface_DepthA", attr.getValueAsString());
						worksurface.modifyAttributeValue("Worksurface_DepthA", attr.getValueAsString());
						worksurface.handleAttributeChange("Worksurface_DepthB", attr.getValueAsString());
						worksurface.modifyAttributeValue("Worksurface_DepthB", attr.getValueAsString());
					}
				}
			}
		}
		
	}

	/**
	 * Lists the four on-the-fly attributes after the superclass's, in fixed order.
	 */
	@Override
	public void getOnTheFlyAttributes(Collection<Attribute> onTheFlys) {
		super.getOnTheFlyAttributes(onTheFlys);
		
		onTheFlys.add(getAttributeObject("OnTheFly_WorksurfaceWidthA"));
		onTheFlys.add(getAttributeObject("OnTheFly_WorksurfaceWidthB"));
		onTheFlys.add(getAttributeObject("OnTheFly_WorksurfaceDepthB"));
		onTheFlys.add(getAttributeObject("OnTheFly_WorksurfaceDepthA"));
	}

	/**
	 * T-span text is DepthA x WidthA with "T". For example, 24.4 and 71.6 give "24x72T".
	 * Otherwise, if any size is -1 the text is empty; else it is DepthA x DepthB x WidthA x
	 * WidthB, for example "24x30x48x60". Math.round rounds halves up.
	 */
	@Override
	public String getDimensionText() {
		if (isTspanCornerWorksurface() && getWidthA() != -1 && getDepthA() != -1) {
			int width = Math.round(getDepthA());
			int depth = Math.round(getWidthA());
			
			return width + "x"+ depth +"T";
			
		}
		else if (getWidthA() == -1 || getWidthB() == -1 || getDepthA() == -1 || getDepthB() == -1) {
			return "";
		}
		
		int a = Math.round(getDepthA());
    	int b = Math.round(getDepthB());
    	int c = Math.round(getWidthA());
    	int d = Math.round(getWidthB());
    	
    	return a + "x" + b + "x" + c + "x"+d;
	}
	
	/**
	 * For left T-spans the given matrix is post-multiplied in place by a translation to TS_Back.
	 */
	@Override
	protected void moveDimensionText(Matrix4f matrix)
	{
		super.moveDimensionText(matrix);
		
		if (isLeftTSpan()){
			Matrix4f randomTransform = new Matrix4f();
			randomTransform.setIdentity();
			Point3f left = getNamedPointLocal("TS_Back");
			Vector3f TSBack = new Vector3f(left);
			randomTransform.setTranslation(TSBack);
			matrix.mul(randomTransform);
		}	
    }
	
	/**
	 * True only for a T-span whose intersection's TSpan_Side is exactly "Left".
	 */
	public boolean isLeftTSpan(){
		if (isTspanCornerWorksurface()) {
            WorksurfaceIntersection worksurfaceIntersection = getWorksurfaceIntersection();
            String value = worksurfaceIntersection.getAttributeValueAsString("TSpan_Side");
            return (value != null && value.equals("Left"));
		}
		return false;
	}
	
	@Override
	public boolean showDimensions() {
		return !isSuppressedOrInvalid();
	}
	
	/**
	 * T-spans use the superclass text rotation. Others get a fixed matrix built from Quat4f(0, 0,
	 * 90, 90) with a 12-unit x translation.
	 */
	public Matrix4f getDimensionRotation() {
		if (isTspanCornerWorksurface()) {
			return super.getTextRotation();
		}
		
		Matrix4f dimenrotMatrix = new Matrix4f();
		dimenrotMatrix.setIdentity();
		dimenrotMatrix.setRotation(new Quat4f(0, 0, 90, 90));
        dimenrotMatrix.setTranslation(new Vector3f(12f, 0, 0));
		return dimenrotMatrix;
	}
	
	/**
	 * Both widths must be 48 within .001.
	 */
	@Override
	public boolean is48Worksurface() {
		return (MathUtilities.isSameFloat(getWidthA(), 48f, .001f) && MathUtilities.isSameFloat(getWidthB(), 48f, .001f));
	}

	/**
	 * Tolerances equal the current X and Y dimensions.
	 */
	@Override
	public float getXTolerance() {
		return getXDimension();
	}

	@Override
	public float getYTolerance() {
		return getYDimension();
	}

	/**
	 * Adds two world snap points: LR at WSFL facing perpendicular to arm 1, and RR at WSFR facing
	 * world rotation plus 270 degrees.
	 */
	@Override
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection snapTargetCollection) {
	    super.addSimpleSnapTargets(snapTargetCollection);
	    
	    snapTargetCollection.addWorldSpaceSnapPoint("LR", this.getNamedPointWorld("WSFL"), (Float) (this.getRotationWorldSpace() + (-getShapeRotation() + (float) Math.toRadians(90))));
	    snapTargetCollection.addWorldSpaceSnapPoint("RR", this.getNamedPointWorld("WSFR"), (Float) (float) (this.getRotationWorldSpace() + Math.toRadians(270)));
	}
	
	/**
	 * Supports whose rotation equals 270 degrees, compared as Rotation objects, belong to arm 2
	 * and get depth B; all others count as arm 1 and get depth A.
	 */
	@Override
	public float getWorksurfaceDepthFor(BasicFreestandingSupport support) {
		if (new Rotation((float) Math.toRadians(270)).equals(new Rotation(support.getRotation()))) {
	        return getDepthB();
		}
		
		return getDepthA();
	}
	
	public boolean isArm2Support(BasicFreestandingSupport support) {
		return new Rotation((float) Math.toRadians(270)).equals(new Rotation(support.getRotation()));
	}
	
	public boolean isArm1Support(BasicFreestandingSupport support) {
		return !isArm2Support(support);
	}
	
	/**
	 * Arm 1 supports nearer the arm's outer end WSBL than the corner origin.
	 */
	public Collection<BasicFreestandingSupport> getLeftOrientedArm1FreestandingSupports() {
		Collection<BasicFreestandingSupport> supports = new Vector<BasicFreestandingSupport>();
		for (BasicFreestandingSupport support : getFreestandingSupports()) {
			if (isArm1Support(support)) {
				if (support.getBasePoint3f().distance(getNamedPointLocal("WSBL")) 
						< support.getBasePoint3f().distance(new Point3f())) {
					supports.add(support);
				}
			}
		}
		return supports;
	}
	
	/**
	 * Arm 1 supports nearer the corner origin than WSBL.
	 */
	public Collection<BasicFreestandingSupport> getRightOrientedArm1FreestandingSupports() {
		Collection<BasicFreestandingSupport> supports = new Vector<BasicFreestandingSupport>();
		for (BasicFreestandingSupport support : getFreestandingSupports()) {
			if (isArm1Support(support)) {
				if (support.getBasePoint3f().distance(getNamedPointLocal("WSBL")) 
						> support.getBasePoint3f().distance(new Point3f())) {
					supports.add(support);
				}
			}
		}
		return supports;
	}
	
	/**
	 * Arm 2 supports nearer the corner origin than its outer end WSBR.
	 */
	public Collection<BasicFreestandingSupport> getLeftOrientedArm2FreestandingSupports() {
		Collection<BasicFreestandingSupport> supports = new Vector<BasicFreestandingSupport>();
		for (BasicFreestandingSupport support : getFreestandingSupports()) {
			if (isArm2Support(support)) {
				if (support.getBasePoint3f().distance(getNamedPointLocal("WSBR")) 
						> support.getBasePoint3f().distance(new Point3f())) {
					supports.add(support);
				}
			}
		}
		return supports;
	}
	
	/**
	 * Arm 2 supports nearer WSBR than the corner origin.
	 */
	public Collection<BasicFreestandingSupport> getRightOrientedArm2FreestandingSupports() {
		Collection<BasicFreestandingSupport> supports = new Vector<BasicFreestandingSupport>();
		for (BasicFreestandingSupport support : getFreestandingSupports()) {
			if (isArm2Support(support)) {
				if (support.getBasePoint3f().distance(getNamedPointLocal("WSBR")) 
						< support.getBasePoint3f().distance(new Point3f())) {
					supports.add(support);
				}
			}
		}
		return supports;
	}
	
	/**
	 * Among arm 1 freestanding supports whose worksurface depth minus support depth is under
	 * backDriverRiser + .01, it picks the one nearest WSBL. It falls back to the left non-ped
	 * support. For example, depth 30 with a 24 support gives 6, which passes a threshold of 8 but
	 * not 4.
	 */
	@Override
	public WorksurfaceSupport getClosestToCenterLeftSupport(float backDriverRiser) {
		BasicFreestandingSupport closestSupport = null;
		for (BasicFreestandingSupport support : getFreestandingSupports()) {
			if (isArm1Support(support)) {
				float distance = support.getBasePoint3f().distance(getNamedPointLocal("WSBL"));
				float supportDepth = getWorksurfaceDepthFor(support) - support.getSupportDepth();
				if (supportDepth < backDriverRiser + .01f
						&& (closestSupport == null || distance < closestSupport.getBasePoint3f().distance(getNamedPointLocal("WSBL")))) {
					closestSupport = support;
				}
			}
		}
		
		if (closestSupport != null) {
			return closestSupport;
		}
		
		return getLeftNonPedSupport();
	}
	
	/**
	 * Arm 2 mirror, nearest WSBR, falling back to the right non-ped support.
	 */
	@Override
	public WorksurfaceSupport getClosestToCenterRightSupport(float backDriverRiser) {
		BasicFreestandingSupport closestSupport = null;
		for (BasicFreestandingSupport support : getFreestandingSupports()) {
			if (isArm2Support(support)) {
				float distance = support.getBasePoint3f().distance(getNamedPointLocal("WSBR"));
				float supportDepth = getWorksurfaceDepthFor(support) - support.getSupportDepth();
				if (supportDepth < backDriverRiser + .01f
						&& (closestSupport == null || distance < closestSupport.getBasePoint3f().distance(getNamedPointLocal("WSBR")))) {
					closestSupport = support;
				}
			}
		}
		
		if (closestSupport != null) {
			return closestSupport;
		}
		
		return getRightNonPedSupport();
	}
	
	/**
	 * Left-oriented arm 1 supports get (new - old, 0, 0) through setBasePointLocal. For example,
	 * 24 to 30 passes (6, 0, 0).
	 */
	@Override
	protected void handleDepthAChange(float oldValue, float newValue) {
		float distance = newValue - oldValue;
		for (BasicFreestandingSupport support : getLeftOrientedArm1FreestandingSupports()) {
			support.setBasePointLocal(new Point3f(distance, 0, 0));
		}
	}
	
	/**
	 * Right-oriented arm 2 supports get the depth change along x.
	 */
	@Override
	protected void handleDepthBChange(float oldValue, float newValue) {
		float distance = newValue - oldValue;
		for (BasicFreestandingSupport support : getRightOrientedArm2FreestandingSupports()) {
			support.setBasePointLocal(new Point3f(distance, 0, 0));
		}
	}
	
	/**
	 * Left-oriented arm 1 supports get (0, -delta, 0) and are recalculated. For example, 48 to 60
	 * passes (0, -12, 0).
	 */
	@Override
	protected void handleWidthAChange(float oldValue, float newValue) {
		float distance = newValue - oldValue;
		for (BasicFreestandingSupport support : getLeftOrientedArm1FreestandingSupports()) {
			support.setBasePointLocal(new Point3f(0, -distance, 0));
			support.calculate();
		}
	}
	
	/**
	 * Right-oriented arm 2 supports get (0, +delta, 0) and are recalculated.
	 */
	@Override
	protected void handleWidthBChange(float oldValue, float newValue) {
		float distance = newValue - oldValue;
		for (BasicFreestandingSupport support : getRightOrientedArm2FreestandingSupports()) {
			support.setBasePointLocal(new Point3f(0, distance, 0));
			support.calculate();
		}
	}
	
	/**
	 * Swaps supports between arms. Arm 2 supports are re-placed from WSFL at their distance from
	 * widthB and turned to face arm 1. Arm 1 supports go onto arm 2's front edge at widthB minus
	 * their distance along arm 1 and turn to -PI/2.
	 */
	@Override
	protected void shiftFreestandingSupportsForMirror() {
		for (BasicFreestandingSupport support : getFreestandingSupports()) {
			if (isArm2Support(support)) {
				float distance = getWidthB() - support.getBasePoint3f().x;
				Point3f newPoint = MathUtilities.calculateNextPoint((-getShapeRotation() + (float) Math.PI), distance, getNamedPointLocal("WSFL"));
				support.setBasePoint(newPoint);
				support.setRotation((-getShapeRotation() + (float) (Math.PI / 2)));
			}
			else {
				// The distance is WSBL's -y coordinate in the support's own space.
				float distance = -MathUtilities.convertSpaces(getNamedPointLocal("WSBL"), this, support).y;
				support.setBasePoint(getWidthB() - distance, -getDepthB(), support.getBasePoint3f().z);
				support.setRotation((float) -(Math.PI / 2));
			}
			support.calculate();
		}
	}
	
	/**
	 * Panel-mounted corners cap at the arm depth; otherwise the supports' y offset (0 here) is
	 * added.
	 */
	@Override
	public float getMaximumWorksurfaceDepthFor(BasicFreestandingSupport curSupport) {
		if (isPanelMounted()) {
			return getWorksurfaceDepthFor(curSupport);
		}
		return getWorksurfaceDepthFor(curSupport) + getSupportsYOffset();
	}
	
	/**
	 * Panel-mounted gives 0. An arm 1 support whose far edge (x + half its Y) sits at widthB, or
	 * an arm 2 support whose converted point lands on WSFL, must reach the full depth plus offset.
	 * Others give 0.
	 */
	@Override
	public float getMinimumWorksurfaceDepthFor(BasicFreestandingSupport curSupport) {
		if (isPanelMounted()) {
			return 0;
		}
		else if (isArm1Support(curSupport)) {
			if (MathUtilities.isSameFloat(
					curSupport.getBasePoint3f().x + (curSupport.getYDimension()/2), 
					getWidthB(), .001f)) {
				return getWorksurfaceDepthFor(curSupport) + getSupportsYOffset();
			}
		}
		else {
			// The point half of this corner's Y dimension in front of the support's origin is
			// expressed in this entity's space and compared with WSFL within .001 on x and y.
			Point3f newPoint = MathUtilities.convertSpaces(new Point3f(0, -(getYDimension()/2), 0), curSupport, this);
			Point3f leftPoint = getNamedPointLocal("WSFL");
			boolean xMatches = MathUtilities.isSameFloat(leftPoint.x, newPoint.x, .001f);
			boolean yMatches = MathUtilities.isSameFloat(leftPoint.y, newPoint.y, .001f);
		
			if (xMatches && yMatches) {
				return getWorksurfaceDepthFor(curSupport) + getSupportsYOffset();
			}
		}
		
		return 0;
	}
	
	/**
	 * A panel at rotation 0 runs along arm 2, so its left end is the corner support. Otherwise the
	 * left end is the arm 1 support found with threshold -minimumDepthNeeded.
	 */
	@Override
	public WorksurfaceSupport getLeftSupport(BasicModestyPanelGroup modestyPanel, float minimumDepthNeeded) {
		if (new Rotation(modestyPanel.getRotation()).equals(new Rotation(0))) {
			return getCornerSupport();
		}
		else {
			return getClosestToCenterLeftSupport(-minimumDepthNeeded);
		}
	}
	
	/**
	 * Mirror: rotation 0 finds the arm 2 support and any other rotation uses the corner support.
	 */
	@Override
	public WorksurfaceSupport getRightSupport(BasicModestyPanelGroup modestyPanel, float minimumDepthNeeded) {
		if (new Rotation(modestyPanel.getRotation()).equals(new Rotation(0))) {
			return getClosestToCenterRightSupport(-minimumDepthNeeded);
		}
		else {
			return getCornerSupport();
		}
	}
	
	/**
	 * Distance from the corner origin to the back end of the arm the panel runs along. For
	 * example, WSBR at (60, 0, 0) gives 60.
	 */
	@Override
	public float getFlushLength(BasicModestyPanelGroup modestyPanel) {
		if (new Rotation(modestyPanel.getRotation()).equals(new Rotation(0))) {
			return new Point3f().distance(getNamedPointLocal("WSBR"));
		}
		else {
			return new Point3f().distance(getNamedPointLocal("WSBL"));
		}
	}
	
	/**
	 * The intersection's ASE height wins over the superclass value.
	 */
	@Override
	public float getWorksurfaceASEHeight() {
		WorksurfaceIntersection wsIntersection = getWorksurfaceIntersection();
		
		if(wsIntersection != null){
			return wsIntersection.getWorksurfaceASEHeight();
		}
		
		return super.getWorksurfaceASEHeight();
	}
	
	/**
	 * The intersection's default height wins over the superclass value.
	 */
	@Override
	public float getWorksurfaceDefaultHeight() {
		WorksurfaceIntersection wsIntersection = getWorksurfaceIntersection();
		
		if(wsIntersection != null){
			return wsIntersection.getWorksurfaceDefaultHeight();
		}
		
		return super.getWorksurfaceDefaultHeight();
	}

	/**
	 * Rotates the entity about podPoint. Its rotation is normalised after adding angle, and its
	 * base point swings around podPoint by the same angle, keeping the 2D distance and the
	 * original z.
	 */
	@Override
	public void changeRotation(float angle, Point3f podPoint) {
        this.setRotation(MathUtilities.normalizeRotation(this.getRotation() + angle));

        Point3f selfPoint = getBasePoint3f();
        float z = selfPoint.z;
        float offsetRotation = MathUtilities.calculateRotation(podPoint, selfPoint);
        float combinedRotation = offsetRotation + angle;
        float pythagoras = MathUtilities.calculateLength2D(podPoint, selfPoint);
        Point3f targetPoint = MathUtilities.calculateNextPoint(combinedRotation, pythagoras, podPoint);
        targetPoint.z = z;

        this.setBasePoint(targetPoint.x, targetPoint.y, targetPoint.z);
	}
	
	/**
	 * Cuttable corners return a clone alone. Others let the intersection add itself and its parts
	 * through handleAddToCutSolution. The description is copied either way.
	 */
	@Override
	public Solution getInventoryTypicalSolution() {
		Solution resultSolution = new Solution();
		
		if (isCuttable()) {
			EntityObject cloneCopy = (EntityObject) clone();
			resultSolution.addEntity(cloneCopy, false);
		} else {
			handleCornerWorksurfaces(resultSolution);
		}
		resultSolution.setDescription(getDescription());
		
		return resultSolution;
	}

	/**
	 * Adds nothing without an intersection, leaving only the description.
	 */
	private void handleCornerWorksurfaces(Solution resultSolution) {
		WorksurfaceIntersection wsIntersec = this.getWorksurfaceIntersection();

		if(wsIntersec != null) {
			wsIntersec.handleAddToCutSolution(resultSolution, false, true);
		}
	}
}
