/*
 * Models a plan-view worksurface whose outline comes from four lengths, an angle and a fillet
 * radius read from entity attributes, and shows it as a 2D plan path, a reshaped 3D mesh, CAD
 * outlines and a set of snapping edges. solve() loads the attribute values through
 * setFieldsFromAttributeHashMap, which calls calculateParameters to place the named points P1 to
 * P11 and the SVG insert point, rebuild the plan path and refresh the snap points. The 2D, 3D and
 * CAD drawing methods all read those named points, so they show the geometry of the last
 * calculateParameters call. draw3D moves vertices of a template model onto the named points
 * through an index table built on its first run. Snapping uses five points and four edges made per
 * instance, plus line-to-line rules shared by every instance.
 */
package net.lanmerex.icelib.testparametrics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DTextNode;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.TransparencyPolygon;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.cadtree.ICadBlockNode;
import net.lanmerex.icecad.cadtree.ICadBlockRefNode;
import net.lanmerex.icecad.cadtree.ICadLayerTreeNode;
import net.lanmerex.icecad.cadtree.ICadPolyLineNode;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.MaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.snapping.LineToLineSnapRule;
import net.lanmerex.icelib.main.snapping.SnapPoint;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.SnappingData;
import net.lanmerex.icelib.main.snapping.SnappingEdge;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.utils.GVTParametricObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Utility3D;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.CadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadPolylineNode;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

public class ParametricWorksurface extends TransformableEntity implements
        SnappableEntityInterface {

    private static final long serialVersionUID = 0x1;

    private static Logger logger = Logger.getLogger(ParametricWorksurface.class);

    /**
     * Length of the P2 to P3 edge, laid at 90 degrees from P2; read from the A_Dimension
     * attribute.
     */
    private float dimensionA;

    /**
     * Length of the P6 to P5 edge, laid at angleA - 90 degrees from P6; read from the C_Dimension
     * attribute, and its edge carries the label C.
     */
    private float dimensionB;

    /**
     * Length of the P1 to P6 edge, laid at angleA from the origin; read from the B_Dimension
     * attribute, and its edge carries the label B.
     */
    private float dimensionC;

    /**
     * Length of the P1 to P2 edge along the +x axis; read from the D_Dimension attribute.
     */
    private float dimensionD;

    /**
     * Angle in degrees of the P1 to P6 edge from +x; it also sets the heading of the P6 to P5
     * edge, the fillet's sweep and the turn of legs 1, 4 and 5.
     */
    private float angleA;

    /**
     * Fillet radius that filletArc uses to place the tangent points P7 and P8 on either side of
     * the corner P4.
     */
    private float radiusA;

    /**
     * solve passes this as the base point z, setFieldsFromAttributeHashMap resets it to 40 on
     * every call, and draw3D lowers the shadow square by it.
     */
    private float height = 40;

    /**
     * Holds one PointVertexRefList per indexed named point; buildModel3DRefTable fills it once and
     * draw3D reads it to rewrite mesh vertices.
     */
    private ArrayList pointRefMap = new ArrayList();

    /**
     * World-space snapping edges cached from worldSnappingData; updateSnappingPoint rewires
     * entries 0 to 3 by index.
     */
    private ArrayList worldSpaceSnappingEdges;

    /**
     * World-space snap points cached from worldSnappingData; entries 0 to 4 stand for P1, P2, P3,
     * P5 and P6 in that order.
     */
    private ArrayList worldSpaceSnappingPoints;

    /**
     * Translation from the last setBasePoint call, kept so changeRotation can rebuild the combined
     * transform.
     */
    private AffineTransform translateTransform = new AffineTransform();

    /**
     * Translation concatenated with rotation, rebuilt whenever either part changes and then handed
     * to transformWorldSnapData.
     */
    private AffineTransform transform = new AffineTransform();

    /**
     * Rotation about the origin from the last changeRotation call; identity until that is called.
     */
    private AffineTransform rotationTransform = new AffineTransform();

    /**
     * Integer box around the world snapping edges padded by 10, rebuilt by setRealBounds and
     * returned by both bounding-rect getters.
     */
    private Rectangle realBounds = new Rectangle();

    /**
     * The constructor builds this once, and populateSnapData replaces it at the end of the
     * constructor.
     */
    private WorldSnappingData worldSnappingData;

    /**
     * Assigned by a field initializer, so it exists before the constructor body reads it through
     * getSnapData.
     */
    protected SnappingData snappingData = hackSnappingData();

    /**
     * Set after the first draw3D fills pointRefMap, so this instance never builds the index table
     * twice.
     */
    private boolean model3DRefTableBuilt = false;

    private boolean isSnapHide = false;

    /**
     * Created lazily by getIcePlanGVTObject; calcPath writes the plan outline into its path.
     */
    protected GVTParametricObject gvtObject;


    /**
     * Plan labels for the four dimensions; drawDimensionLabels creates them on first use and
     * destroy2D drops them.
     */
    private Ice2DTextNode dimATextNode;

    private Ice2DTextNode dimBTextNode;

    private Ice2DTextNode dimCTextNode;

    private Ice2DTextNode dimDTextNode;

    /**
     * Font given to all four dimension labels, reapplied on every redraw.
     */
    private Font font = new Font("Tahoma", Font.PLAIN, 3);

    /**
     * Named-point key of the insert point; calcPath shifts the plan outline so this point lands at
     * the path origin.
     */
    private static final String SVGIP = "SVGIP_P";

    /**
     * Static and shared by every instance: the first hackSnappingData call fills it and later
     * calls reuse the same Vector.
     */
    private static Vector snappingRules = null;

    /**
     * CAD block and outline drawn by drawCad; both are null until the first draw and again after
     * destroyCad.
     */
    private ICadPolyLineNode wSurfOutline = null;

    private ICadBlockNode wSurfBNode = null;

    /**
     * IceCad block and block reference for drawIceCadDotNet; the block is cleared and refilled on
     * each call, and the reference is moved.
     */
    private IceCadCompositeBlock iceWorkSurfaceBlockNode = null;

    private IceCadBlockRefNode iceWorkSurfaceBlockRef = null;

    /**
     * Uses the type's default option.
     */
    public ParametricWorksurface(String id, TypeObject tos) {
        this(id, tos, tos.getDefaultOption());
    }

    public ParametricWorksurface(String id, TypeObject tos,
            OptionObject optionToUse) {
        super(id, tos, optionToUse);

        // define the named points and rotations before building the snap data.
        setupNamedPoints();
        setupNamedRotations();

        // Built from the snap data of the field initializer and the world named-point map;
        // populateSnapData then replaces this instance and both cached lists with one built on the
        // local named-point map.
        worldSnappingData = new WorldSnappingData(getSnapData()
                .getSnappingPoints(), getSnapData().getSnappingEdges(),
                getWorldNamedPointsHashMap());

        worldSnappingData.setOwner(this);
        worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
        worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();

        populateSnapData();

    }

    /**
     * Registers the named points P1 to P11 and the SVG insert point.
     */
    private void setupNamedPoints() {
        // Every point starts at the origin; calculateParameters gives them their positions, and P4
        // is written only by filletArc.
        addNamedPoint("P1", new Point3f(0, 0, 0));
        addNamedPoint("P2", new Point3f(0, 0, 0));
        addNamedPoint("P3", new Point3f(0, 0, 0));
        addNamedPoint("P4", new Point3f(0, 0, 0));
        addNamedPoint("P5", new Point3f(0, 0, 0));
        addNamedPoint("P6", new Point3f(0, 0, 0));
        addNamedPoint("P7", new Point3f(0, 0, 0));
        addNamedPoint("P8", new Point3f(0, 0, 0));
        addNamedPoint("P9", new Point3f(0, 0, 0));
        addNamedPoint("P10", new Point3f(0, 0, 0));
        addNamedPoint("P11", new Point3f(0, 0, 0));
        // The insert point is itself a named point, so getParametricBounds counts it too.
        addNamedPoint(SVGIP, new Point3f(0, 0, 0));

    }

    /**
     * Override hook method for overall dimensions.
     * 
     * @see net.lanmerex.icelib.main.EntityObject#calculateNamedPoints()
     */
    protected void calculateNamedPoints() {
        // Example with D=100, C=80, A=30, B=30, angleA=90: P2 is (100,0) and P6 about (0,80), so X
        // is 100; P5 is (30,80) and P1 is the origin, so Y is 80.
        setXDimension(getNamedPointLocal("P2").x - getNamedPointLocal("P6").x);
        setYDimension(getNamedPointLocal("P5").y - getNamedPointLocal("P1").y);
    }

    /**
     * Setup the named rotations hashmap with names as keys and empty vector3f
     * points as the values.
     * 
     */
    private void setupNamedRotations() {
        addNamedRotation("LEG_1_ROT", new Vector3f(0, 0, 0));
        addNamedRotation("LEG_2_ROT", new Vector3f(0, 0, 0));
        addNamedRotation("LEG_3_ROT", new Vector3f(0, 0, 0));
        addNamedRotation("LEG_4_ROT", new Vector3f(0, 0, 0));
        addNamedRotation("LEG_5_ROT", new Vector3f(0, 0, 0));
    }

    @Override
    protected void calculateNamedRotations() {
        // Only z is set, converted from degrees to radians: with angleA=90 leg 1 turns 45 degrees,
        // legs 2 and 3 stay at 135 and 225, and legs 4 and 5 come to 225 and 315; other angles
        // move legs 4 and 5 by angleA - 90.
        getNamedRotationLocal("LEG_1_ROT").set(0, 0,
                (float) Math.toRadians(angleA / 2));
        getNamedRotationLocal("LEG_2_ROT").set(0, 0,
                (float) Math.toRadians(135));
        getNamedRotationLocal("LEG_3_ROT").set(0, 0,
                (float) Math.toRadians(225));
        getNamedRotationLocal("LEG_4_ROT").set(0, 0,
                (float) Math.toRadians(225 + angleA - 90));
        getNamedRotationLocal("LEG_5_ROT").set(0, 0,
                (float) Math.toRadians(315 + angleA - 90));
        
    }

    /**
     * Reads the dimension fields as they stand, normally loaded by setFieldsFromAttributeHashMap,
     * and lays each point off from one placed before it, so the order matters; filletArc needs P3
     * and P5, and the plan path and snap points are refreshed last from the finished points.
     */
    public void calculateParameters()
    {

        // use the named points as the movable points, the math can be
        // hard-coded/hidden inside this function.
        getNamedPointLocal("P1").set(0, 0, 0);
        // P2 is Dimension D along the x axis
        getNamedPointLocal("P2").set(
                pointFromPolar(getNamedPointLocal("P1"), dimensionD, 0));
        // P3 is based on Dimension A perpendicular to the x axis
        getNamedPointLocal("P3").set(
                pointFromPolar(getNamedPointLocal("P2"), dimensionA, 90));
        // P6 is based on C dim at angle A from P1
        getNamedPointLocal("P6").set(
                pointFromPolar(getNamedPointLocal("P1"), dimensionC, angleA));
        // P5 is based on B dim perpendicular to P6
        getNamedPointLocal("P5").set(
                pointFromPolar(getNamedPointLocal("P6"), dimensionB,
                        angleA - 90));


        // The insert point sits on the x axis below P6: with angleA=120 and C=80, P6.x is -40, so
        // the insert point is (-40,0) and calcPath moves the outline right by 40.
        getNamedPointLocal(SVGIP).set(getNamedPointLocal("P6").x, 0, 0);

        // only the size of arcPoints is used by filletArc.
        Vector arcPoints = new Vector();
        // Three entries give filletArc three segment slots, which makes its step alpha / 5.
        arcPoints.add(new Point3f());
        arcPoints.add(new Point3f());
        arcPoints.add(new Point3f());
        // P4 is the fillet intersection point, and arc points P7 to P11 are
        // init'ed here.

        filletArc(getNamedPointLocal("P3"), 180, getNamedPointLocal("P5"),
                angleA - 180, radiusA, arcPoints);
        // updates the gvt.
        calcParametricGVT();
        // snapping data
        
        
        updateSnappingPoint();
    }

    /**
     * Adds nothing to the inherited calculation.
     */
    protected void calculateDimensionsCenterPoint() {
        super.calculateDimensionsCenterPoint();
    }

    /**
     * Centre of the named-point box; with the example box 0..100 by 0..80 it is (50,40), and
     * draw3D centres the shadow square on it.
     */
    protected void calculateGeometricCenter() {
    	Rectangle2D.Float bounds = getParametricBounds();
    	Point3f gc = new Point3f(bounds.x + bounds.width/2,
    			bounds.y + bounds.height/2, 0);
		setGeometricCenterPointLocal(gc);
    }
    
    /**
     * Box over every named point, including P4 and the insert point; the start values are the
     * extreme floats, so the first point sets all four edges. The example points span x 0..100 and
     * y 0..80, giving (0,0,100,80).
     */
    public Rectangle2D.Float getParametricBounds() {
        float maxX = -Float.MAX_VALUE;
        float maxY = -Float.MAX_VALUE;
        float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
        Iterator it = getNamedPointsIterator();
        Point3f curPt;
        while (it.hasNext()) {
            curPt = ((Point3f) it.next());
            if (curPt.x < minX) {
                minX = curPt.x;
            }
            if (curPt.x > maxX) {
                maxX = curPt.x;
            }
            if (curPt.y < minY) {
                minY = curPt.y;
            }
            if (curPt.y > maxY) {
                maxY = curPt.y;
            }
        }
        return new Rectangle2D.Float(minX, minY, maxX - minX, maxY - minY);
    }
    public void calculateBoundingCube() 
    {
        Rectangle2D.Float bounds = getParametricBounds();
        // The cube is the plan box with a fixed z range of -1 to 1.
        boundingCube.setLower(bounds.x, bounds.y, -1);
        boundingCube.setUpper(bounds.x + bounds.width, bounds.y + bounds.height, 1);
    }


    public void calculateBoundingRect() 
    {
        // Same plan box as the bounding cube, as a 2D rectangle.
        localBoundingRect.setRect(getParametricBounds());
    }


    /**
     * Places the fillet corner P4, the tangent points P7 and P8 and the arc
     * points P9 to P11. Only the size of arcPoints is used.
     * 
     * @param startPoint
     * @param startAngle
     * @param endPoint
     * @param endAngle
     * @param radius
     * @param arcPoints
     */
    public void filletArc(Point3f startPoint, float startAngle,
            Point3f endPoint, float endAngle, float radius, Vector arcPoints) {
        // find the intersection of two lines vectors starting at the points
        // and using the specified angles
        Point3f intersection = getVectorIntersectionPt(startPoint, startAngle,
                endPoint, endAngle);

        // If no intersection comes back, P4 keeps its previous position and the tangent points
        // below are laid off from there.
        if (null != intersection) {
            getNamedPointLocal("P4").set(intersection);
        }
        // With three slots, arcStep is alpha / 5, and the code below uses only its first three
        // multiples.
        int numberOfSegments = arcPoints.size();
        // alpha is the sweep of the fillet: angleA=90 gives alpha 90, arcStep 18 and a deltaAngle
        // of 18 degrees in radians.
        float alpha = 180 - angleA;                
     float arcStep = alpha/ (numberOfSegments + 2);
     float deltaAngle = (float)Math.toRadians(arcStep);
        
      // With alpha=90 and radius 10, tan(45 degrees) is 1 and the tangent distance is 10; with
      // angleA=180, alpha, arcStep and line3 are all 0, so P7 to P11 all fall on P4.
      float tanhalfangle = (float) Math.tan((float) Math.toRadians(alpha) / 2);
      // alpha/2 is the angle, on each side of the vertex that is the tangent of the arc
      // so this gives the distance from the vertex to the tangent points
       float tangentpointdistance = tanhalfangle * radius;

        // get the tangent points on both lines, measured back from the vertex
        getNamedPointLocal("P7").set(pointFromPolar(getNamedPointLocal("P4"), tangentpointdistance, startAngle - 180));
        // P7 lies back along startAngle - 180 and P8 along endAngle + 180; in the example P4 is
        // (30,30) and the distance is 10, so P7 is (40,30) and P8 is (30,40).
        getNamedPointLocal("P8").set(pointFromPolar(getNamedPointLocal("P4"), tangentpointdistance, endAngle + 180));
       
        // Each chord is 2.5 times the chord of a deltaAngle arc of this radius: 2.5 * 10 * sin(9
        // degrees) is about 3.91.
        float line3 = 2.5f * (radius * (float) Math.sin(deltaAngle / 2));

        
        // Chords start at P7 and head 180 minus one, two and three arcSteps from +x, whatever
        // startAngle is: 162, 144 and 126 degrees in the example, giving P9 about (36.28,31.21),
        // P10 (33.12,33.51) and P11 (30.82,36.67) before the outline reaches P8.
        getNamedPointLocal("P9").set(pointFromPolar(getNamedPointLocal("P7"), line3, 180 - arcStep));
        getNamedPointLocal("P10").set(pointFromPolar(getNamedPointLocal("P9"), line3, 180 - 2 * arcStep));
        getNamedPointLocal("P11").set(pointFromPolar(getNamedPointLocal("P10"), line3, 180 - 3 * arcStep));

    }

    /**
     * @return Returns the intersection point of the two vectors defined by the
     *         two sets of inputs.
     */
    public Point3f getVectorIntersectionPt(Point3f start1, float angle1,
            Point3f start2, float angle2) {
        // Each line becomes a segment from its start to a point one unit along its heading.
        // Example: P3 (100,30) heading 180 gives (99,30), and P5 (30,80) heading -90 gives
        // (30,79), so the lines meet at (30,30). filletArc treats a null result as no
        // intersection.
        float r1 = (float) Math.toRadians(angle1);
        float r2 = (float) Math.toRadians(angle2);
        Point3f stop1 = new Point3f();
        Point3f stop2 = new Point3f();
        stop1.x = start1.x + (float) Math.cos(r1);
        stop1.y = start1.y + (float) Math.sin(r1);
        stop2.x = start2.x + (float) Math.cos(r2);
        stop2.y = start2.y + (float) Math.sin(r2);

        return MathUtilities.getIntersectionPoint(start1, stop1, start2, stop2,
                true);

    }

    /**
     * Returns a new point at the given distance and angle (in degrees) from
     * fromPt.
     */
    public Point3f pointFromPolar(Point3f fromPt, float distance, float angle) {
        // theta is in degrees, must convert
        Point3f toPt = new Point3f();
        // Returns a new point with z set to 0; from (100,0), distance 30 and angle 90 it gives
        // about (100,30).
        float theta = (float) Math.toRadians(angle);
        toPt.set(fromPt.x + ((float) Math.cos(theta) * distance), fromPt.y
                + ((float) Math.sin(theta) * distance), 0);
        return toPt;

    }

    /**
     * Children are drawn first, then the plan shape, the bounding cube node, the named-point debug
     * marks and the labels, all into parentGroup2D. The whole sequence runs on every call, and the
     * dirty flag is cleared only at the end.
     */
    public void draw2D(int dirtyKey, Ice2DContainer parentGroup2D,
            SolutionSetting setting) {
        // draw the kids
        drawChildren2D(dirtyKey, parentGroup2D, setting);

        if (isDirty(dirtyKey)) {
        }

        drawGVTPlan(dirtyKey, parentGroup2D);

        drawBoundingCubeNode(parentGroup2D);

        drawNamedPointsDebug(parentGroup2D);

        drawDimensionLabels(parentGroup2D);

        setNotDirty(dirtyKey);

    }

    /**
     * Labels are detached and nulled so that the next drawDimensionLabels builds new nodes and
     * adds them again.
     */
    public void destroy2D() {
    	super.destroy2D();

        if (dimATextNode != null) {
            dimATextNode.removeFromParent();
            dimATextNode = null;
        }

        if (dimBTextNode != null) {
            dimBTextNode.removeFromParent();
            dimBTextNode = null;
        }

        if (dimCTextNode != null) {
            dimCTextNode.removeFromParent();
            dimCTextNode = null;
        }

        if (dimDTextNode != null) {
            dimDTextNode.removeFromParent();
            dimDTextNode = null;
        }
    }
    /**
     * Each label sits near the midpoint of its edge: A one unit right of P2 to P3, B three units
     * left of P1 to P6, C one unit above P6 to P5, D three units below P1 to P2. For example, D's
     * midpoint (50,0) becomes (50,-3).
     */
    private void drawDimensionLabels(Ice2DContainer parentGroup2D) {
        Point3f dimAMidpoint = new Point3f(MathUtilities.calculateMidpoint(
                getNamedPointLocal("P2"), getNamedPointLocal("P3")));
        dimAMidpoint.x += 1;
        Point3f dimBMidpoint = new Point3f(MathUtilities.calculateMidpoint(
                getNamedPointLocal("P1"), getNamedPointLocal("P6")));
        dimBMidpoint.x -= 3;
        Point3f dimCMidpoint = new Point3f(MathUtilities.calculateMidpoint(
                getNamedPointLocal("P6"), getNamedPointLocal("P5")));
        dimCMidpoint.y += 1;
        Point3f dimDMidpoint = new Point3f(MathUtilities.calculateMidpoint(
                getNamedPointLocal("P1"), getNamedPointLocal("P2")));
        dimDMidpoint.y -= 3;

        /*
         * Set the dimATextNode, the first time in it is null so we need one
         * created, every call after that will not be null, so in that case
         * simply move it to the correct position that was calculated above.
         */
        if (dimATextNode == null) {
            dimATextNode = new Ice2DTextNode(getLayerName(), this,
                    getEntWorldSpaceMatrix(), "A", Color.BLUE, dimAMidpoint);
            dimATextNode.setFont(font);
            // The label is opaque while selected and fully transparent otherwise; its text is the
            // dimension letter.
            dimATextNode.setSelectedAlpha(1);
            dimATextNode.setUnselectedAlpha(0);
        } else {
            // On later calls the same node is moved and given the current world matrix, so each
            // dimension keeps a single label node.
            dimATextNode.setMatrix(getEntWorldSpaceMatrix());
            dimATextNode.setInsertPoint(dimAMidpoint);
            dimATextNode.setFont(font);
        }

        /*
         * If dimATextNode has no parent add it in
         */
        if (dimATextNode.getParent() == null) {
            // Any node whose parent is null, a newly created one included, is added to this draw's
            // container.
            parentGroup2D.add(dimATextNode);
        }

        /*
         * Set the dimBTextNode, the first time in it is null so we need one
         * created, every call after that will not be null, so in that case
         * simply move it to the correct position that was calculated above.
         */
        if (dimBTextNode == null) {
            // Same create-or-move steps as label A, for the P1 to P6 edge.
            dimBTextNode = new Ice2DTextNode(getLayerName(), this,
                    getEntWorldSpaceMatrix(), "B", Color.BLUE, dimBMidpoint);
            dimBTextNode.setFont(font);
            dimBTextNode.setSelectedAlpha(1);
            dimBTextNode.setUnselectedAlpha(0);
        } else {
            dimBTextNode.setMatrix(getEntWorldSpaceMatrix());
            dimBTextNode.setInsertPoint(dimBMidpoint);
            dimBTextNode.setFont(font);
        }

        /*
         * If dimBTextNode has no parent add it in
         */
        if (dimBTextNode.getParent() == null) {
            parentGroup2D.add(dimBTextNode);
        }

        /*
         * Set the dimCTextNode, the first time in it is null so we need one
         * created, every call after that will not be null, so in that case
         * simply move it to the correct position that was calculated above.
         */
        if (dimCTextNode == null) {
            // Same steps for the P6 to P5 edge.
            dimCTextNode = new Ice2DTextNode(getLayerName(), this,
                    getEntWorldSpaceMatrix(), "C", Color.BLUE, dimCMidpoint);
            dimCTextNode.setFont(font);
            dimCTextNode.setSelectedAlpha(1);
            dimCTextNode.setUnselectedAlpha(0);
        } else {
            dimCTextNode.setMatrix(getEntWorldSpaceMatrix());
            dimCTextNode.setInsertPoint(dimCMidpoint);
            dimCTextNode.setFont(font);
        }

        /*
         * If dimCTextNode has no parent add it in
         */
        if (dimCTextNode.getParent() == null) {
            parentGroup2D.add(dimCTextNode);
        }

        /*
         * Set the dimDTextNode, the first time in it is null so we need one
         * created, every call after that will not be null, so in that case
         * simply move it to the correct position that was calculated above.
         */
        if (dimDTextNode == null) {
            // Same steps for the P1 to P2 edge.
            dimDTextNode = new Ice2DTextNode(getLayerName(), this,
                    getEntWorldSpaceMatrix(), "D", Color.BLUE, dimDMidpoint);
            dimDTextNode.setFont(font);
            dimDTextNode.setSelectedAlpha(1);
            dimDTextNode.setUnselectedAlpha(0);
        } else {
            dimDTextNode.setMatrix(getEntWorldSpaceMatrix());
            dimDTextNode.setInsertPoint(dimDMidpoint);
            dimDTextNode.setFont(font);
        }

        /*
         * If dimDTextNode has no parent add it in
         */
        if (dimDTextNode.getParent() == null) {
            parentGroup2D.add(dimDTextNode);
        }
    }
    /**
     * Returns the plan GVT object, creating it on first use.
     * 
     * @return the plan GVT object
     */
    protected GVTParametricObject getIcePlanGVTObject() {
        // Created on first use and kept, so stroke, colours and fill opacity are set once and
        // later calls return the same object.
        if (gvtObject == null) {
            gvtObject = new GVTParametricObject();
            gvtObject.setStroke(1.25f);
            gvtObject.setColor(Color.decode("#503C20"));
            gvtObject.setFillColor(Color.decode("#B4D7F3"));
            gvtObject.setFillOpacity(0.8f);
        }
        return gvtObject;

    }

    private void calcParametricGVT() {
        // calcPath has a single return, which is true, so the plan object is re-rendered every
        // time.
        if (calcPath()) {
            getIcePlanGVTObject().forceReRender();

        }
    }
    private boolean calcPath() {
        Point3f p2 = getNamedPointLocal("P2");
        Point3f p3 = getNamedPointLocal("P3");
        Point3f p5 = getNamedPointLocal("P5");
        Point3f p6 = getNamedPointLocal("P6");
        Point3f p7 = getNamedPointLocal("P7");
        Point3f p8 = getNamedPointLocal("P8");
        Point3f p9 = getNamedPointLocal("P9");
        Point3f p10 = getNamedPointLocal("P10");
        Point3f p11 = getNamedPointLocal("P11");

        GeneralPath gp = getIcePlanGVTObject().getParametricPath();
        Point3f gvtSVGIP = getNamedPointLocal(SVGIP);
        getIcePlanGVTObject().setSvgIPX(gvtSVGIP.x);
        getIcePlanGVTObject().setSvgIPY(gvtSVGIP.y);

        // The plan node's outline transform is moved by the negated insert point, matching the
        // shift applied to the path below; this is skipped while no plan node exists.
        if (gvtPlanNode != null) {
        	gvtPlanNode.outlineTrans.setTranslation(new Vector3f(-gvtObject.getSvgIPX(), -gvtObject.getSvgIPY(), 0));
        }

        // The path is rebuilt from scratch. It starts at the origin, which is P1 after
        // calculateParameters, goes round the outline with the fillet chords P7, P9, P10, P11 and
        // P8 in place of the corner P4, and closes back to P1.
        gp.reset();
        gp.moveTo(0, 0);
        gp.lineTo(p2.x, p2.y);
        gp.lineTo(p3.x, p3.y);
        gp.lineTo(p7.x, p7.y);
        gp.lineTo(p9.x, p9.y);
        gp.lineTo(p10.x, p10.y);
        gp.lineTo(p11.x, p11.y);
        gp.lineTo(p8.x, p8.y);
        gp.lineTo(p5.x, p5.y);
        gp.lineTo(p6.x, p6.y);
        gp.closePath();

        // Subtract out the SVGIP offsets from all of the points in the above
        gp.transform(AffineTransform.getTranslateInstance(-gvtSVGIP.x,
                -gvtSVGIP.y));

        return true;
    }

    /**
     * Works only when dirtyKey is dirty, clearing the flag first; it tears down the previous 3D
     * nodes, rebuilds the branch, shadow and reshaped surface mesh, and finally attaches the
     * branch to parentGroup.
     */
    public void draw3D(Group parentGroup, int dirtyKey) {
        if (isDirty(dirtyKey)) {
            setNotDirty(dirtyKey);
            destroy3D();
            // global transformgroup.
            entityMainTG = new TransformGroup();
            entityMainT = new Transform3D();
            // combine the view matrix with the entity's world matrix.
            Matrix4f camera_inverse = Xith3DViewTransform.getViewMatrix();
            // sceneToCam is the identity times the view matrix times the entity's world matrix, in
            // that order.
            Matrix4f sceneToCam = new Matrix4f();
            sceneToCam.setIdentity();
            sceneToCam.mul(camera_inverse);
            sceneToCam.mul(getEntWorldSpaceMatrix());

            // debug transform
            entityDebugTG = new TransformGroup();
            debugSwitch = new Switch();
            entityDebugT = new Transform3D();
            // The debug transform is copied before the ASE model matrix is multiplied in, so the
            // debug cross and bounding cube use only the scene and entity matrices.
            entityDebugT.set((Matrix4f) sceneToCam.clone());
            sceneToCam.mul(getEntityASETransformMatrix());
            entityMainT.set(sceneToCam);
            entityMainTG.setTransform(entityMainT);

            iceBranch = new IceBranchGroup(this);

            // The option supplies the template model whose Parametric shape is reshaped below.
            model3D = currentOption.get3dModel(null, null);
            if (IceBoxApp.TRANSPARENCY_LEVEL_TOGGLE) {
                Utility3D.traverseSetTransparency(model3D, IceBoxApp.TRANSPARENCY_LEVEL_3D);
            }
            entityMainTG.addChild(model3D);

            // Child 0 is an empty group and child 1 the entity, so choosing 0 hides the entity
            // without removing it; it starts on 1.
            layer3DSwitch = new Switch();
            Group blankLayer3D = new Group();
            layer3DSwitch.addChild(blankLayer3D); // 0
            if (entityMainTG.getParent() != null) {
                entityMainTG.removeFromParentGroup();
            }

            layer3DSwitch.addChild(entityMainTG);// 1
            layer3DSwitch.setWhichChild(1);
            iceBranch.addChild(layer3DSwitch);

            entityDebugTG.setTransform(entityDebugT);

            Cross3D xcube = new Cross3D(new Vector3f(0, 0, 0), new Vector3f(
                    5, 5, 5), new Colorf(1, 1, 0));
            entityDebugTG.addChild(xcube);

            Ice3DBoundingCube bndc = new Ice3DBoundingCube(this.boundingCube);
            entityDebugTG.addChild(bndc);
            
            // Debug nodes sit in child 0 and an empty group in child 1; choosing 1 starts with the
            // debug marks hidden.
            debugSwitch.addChild(entityDebugTG);// 0
            debugSwitch.addChild(new Group());// 1
            debugSwitch.setWhichChild(1);

            iceBranch.addChild(debugSwitch);

            transparencyLevelToggle();

            // draw the kids
            Iterator ri = getClonedChildren();
            while (ri.hasNext()) {
                EntityObject rtr = (EntityObject) ri.next();
                // Children attach to parentGroup directly, not to this entity's branch.
                rtr.draw3D(parentGroup, dirtyKey);

            }
            // The shadow square's half-width is 2 * X / 1.1, so X=100 gives about 181.8. The
            // square lies 0.1 above -height (y = -39.9 for height 40) and is centred on the
            // geometric centre, whose plan y goes on the model z axis.
            float shdSize = (2 * getXDimension())/(float)1.1;
            Point3f pt1 = new Point3f(-shdSize+getGeometricCenterPointLocal().x, (float) 0.1 - height,
                    -shdSize + getGeometricCenterPointLocal().y);
            Point3f pt2 = new Point3f(shdSize + getGeometricCenterPointLocal().x, (float) 0.1 - height,
                    -shdSize + getGeometricCenterPointLocal().y);
            Point3f pt3 = new Point3f(shdSize + getGeometricCenterPointLocal().x, (float) 0.1 - height,
                    shdSize + getGeometricCenterPointLocal().y);
            Point3f pt4 = new Point3f(-shdSize + getGeometricCenterPointLocal().x, (float) 0.1 - height,
                    shdSize + getGeometricCenterPointLocal().y);
            // If the shadow texture fails to load, the stack trace is printed and the surface is
            // drawn without a shadow.
            try {
                Shape3D shd = new TransparencyPolygon(pt4, pt3, pt2, pt1,
                        ImagePool.getImagePool().getTexture(
                                Path.THREE_D_IMAGES,("VladShadow4.tga"), true),
                        (float)0.5);
                shd.setName("Shadow");
                entityMainTG.addChild(shd);
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // replace the parametric shape3d with a new one carrying two texture units.
            Shape3D pshape3D = Utility3D.findShapeBySubstring(model3D, "Parametric");
            // The Parametric shape is detached, its coordinates and both texture-coordinate sets
            // are copied into a new TriangleArray, and a replacement shape with a cloned
            // appearance is added to the same parent.
            Group shape3DParent = (Group) pshape3D.getParent();
            // remove this node from it's parent so we can muck with it safely.
            pshape3D.removeFromParentGroup();
            float[] tris = ((TriangleArray) pshape3D.getGeometry()).getCoordinatesData().getData();
            float[] tcd2 = ((TriangleArray) pshape3D.getGeometry()).getTexCoordsData(0).getData();
            float[] tcd3 = ((TriangleArray) pshape3D.getGeometry()).getTexCoordsData(1).getData();
            // A TriangleArray is sized in vertices, so at three floats per vertex the count is
            // tris.length / 3.
            TriangleArray ta = new TriangleArray((tris.length / 3));

            // Captured from the original shape so that unit 0 of the new appearance keeps the
            // original finish texture.
            TextureUnit originalWorksurfaceMaterialTU = pshape3D.getAppearance().getTextureUnit(0);
            Shape3D newShape3D = new Shape3D(ta, pshape3D.getAppearance().cloneNodeComponent(true));
           
            ta.setCoordinates(0, tris);
            
            
            ta.setTextureCoordinates(0, 0, 2, tcd2);
            ta.setTextureCoordinates(1, 0, 2, tcd3);
            
            TextureAttributes[] texAttsArr = new TextureAttributes[2];
            
            //Make new Texture Atts for current TUs
            texAttsArr[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
            texAttsArr[1] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.COMBINE);
            
            try {
                TextureUnit[] tuArr = new TextureUnit[2];
                
                //the first texture unit in the material will be the TU we got above - its the current one
                tuArr[0] = originalWorksurfaceMaterialTU;

                // Unit 1 is a second texture, set up with COMBINE texture attributes.
                tuArr[1] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(
                                Path.THREE_D_EXTRUSIONS,
                                "LetterF.jpg", 
                                true),
                                texAttsArr[0]);
                                
                newShape3D.getAppearance().setTextureUnits(tuArr);
            
            } catch (IOException e) {
                // If that texture fails to load, the trace is printed and the new shape keeps the
                // cloned appearance's units.
                e.printStackTrace();
            }
            
            shape3DParent.addChild(newShape3D);
            
            // The index table is built once, from this draw's template coordinates; later draws
            // reuse the same indices, so every model returned by get3dModel must keep the same
            // vertex order.
            if (!model3DRefTableBuilt) {
                buildModel3DRefTable(tris);
                model3DRefTableBuilt = true;
            }

            // iterate through the array of point list objects, parse their
            // reference list and reset the floats in the coordinate array
            Iterator ptV = pointRefMap.iterator();
            while (ptV.hasNext()) {
                PointVertexRefList member = (PointVertexRefList) ptV.next();
                ArrayList dal = member.getReferences();

                Point3f r = getNamedPointLocal(member.getSignature());
                // iterate through the vector of references and replace the
                // floats
                Iterator dali = dal.iterator();
                while (dali.hasNext()) {
                    Integer ind = (Integer) dali.next();
                    // Model vertices hold plan y in the first float and plan x in the third, and
                    // the middle float keeps its template value; if two named points share an
                    // index, the later list in pointRefMap wins.
                    tris[ind] = r.y;
                    tris[ind + 2] = r.x;

                }
            }

            // The earlier setCoordinates loaded the template values; this call loads the moved
            // vertices.
            ta.setCoordinates(0, tris);

            // Texture coordinates are then applied through Utility3D using the SurfaceFinish
            // material's texture map name.
            Utility3D.applyTexUVThree(newShape3D, getIceMaterial("SurfaceFinish").getTextureMapName());
            
            parentGroup.addChild(iceBranch);
            syncSelections();
        }

    }

    /**
     * Builds a table of reference integers to the floating position values so
     * that their values may be placed there at runtime.
     * 
     * @param tris
     */
    public void buildModel3DRefTable(float tris[]) {
        // P4 is not indexed, so a template vertex at the fillet corner is never moved; P1 always
        // sits at the origin but is still indexed.
        indexTheFloats(getNamedPointLocal("P1"), "P1", tris);
        indexTheFloats(getNamedPointLocal("P2"),"P2", tris);
        indexTheFloats(getNamedPointLocal("P3"),"P3", tris);
        indexTheFloats(getNamedPointLocal("P5"),"P5", tris);
        indexTheFloats(getNamedPointLocal("P6"),"P6", tris);
        indexTheFloats(getNamedPointLocal("P7"),"P7", tris);
        indexTheFloats(getNamedPointLocal("P8"),"P8", tris);
        indexTheFloats(getNamedPointLocal("P9"),"P9", tris);
        indexTheFloats(getNamedPointLocal("P10"),"P10", tris);
        indexTheFloats(getNamedPointLocal("P11"),"P11", tris);

    }

    /**
     * Searches through a linear float array and, for every vertex matching
     * the given point, records its index in a new reference list.
     */
    public void indexTheFloats(Point3f p, String s, float tris[]) {
        // create a new point list object
        PointVertexRefList pvrl = new PointVertexRefList(s);
        // The list is kept even when no vertex matches, and in that case draw3D moves nothing for
        // this point.
        pointRefMap.add(pvrl);
        //parse through the list, by locating every index in the array that could match the criteria of the coordinate.
        for (int i = 0; i < tris.length; i = i + 3) {
            // every 3 floats make one vertex.
            float yv = tris[i];
            // Vertices are read as (plan y, height, plan x) and the middle float is not compared.
            // A match needs both plan coordinates within 0.0005, and a vertex repeated across
            // triangles is recorded once per occurrence, by the index of its first float.
            float pos2 = tris[i + 1];
            float xv = tris[i + 2];
            if (MathUtilities.isSameFloat(p.x, xv, 0.0005f) && MathUtilities.isSameFloat(p.y, yv, 0.0005f)) {
                pvrl.addRefIndex(i);
            }

        }
    }

    /**
     * Children are flagged as modified and the base point is set with z = height before the
     * attributes are loaded and the geometry recomputed, so setBasePoint transforms the snap data
     * from the previous calculateParameters call; the inherited solve runs last.
     */
    public void solve() {
        validateChildTypes();
        modifyChildren();
        setBasePoint(getBasePoint3f().x, getBasePoint3f().y, height);
        setFieldsFromAttributeHashMap();
        super.solve();

    }

    private void modifyChildren() {
        Iterator ci = getChildren();
        while (ci.hasNext()) {
            EntityObject eo = (EntityObject) ci.next();
            // flag every child as modified.
            eo.setModified(true);
        }

    }
    /**
     * Cloneable interface, calls the cover methods.
     */
    public Object clone() {
        // The constructor gives the copy fresh named points and snapping data; buildClone then
        // copies the four dimensions, angleA and a shallow copy of pointRefMap whose
        // PointVertexRefList entries both instances share.
        return buildClone(new ParametricWorksurface(this.getId(),
                this.currentType, this.currentOption));
    }
    public EntityObject buildClone(ParametricWorksurface ent) {
        super.buildClone(ent);
        ent.setDimensionA(dimensionA);
        ent.setDimensionB(dimensionB);
        ent.setDimensionC(dimensionC);
        ent.setDimensionD(dimensionD);
        ent.setAngleA(angleA);
        ent.setPointRefMap((ArrayList) pointRefMap.clone());
        return ent;
    }

    /**
     * Each attribute is read as a FloatAttribute. dimensionB takes C_Dimension and dimensionC
     * takes B_Dimension, which matches the letters drawDimensionLabels puts on their edges.
     * calculateParameters runs last so the points reflect the values just read.
     */
    public void setFieldsFromAttributeHashMap() {
        dimensionA = ((net.lanmerex.icelib.main.attributes.FloatAttribute) this
                .getAttributeObject("A_Dimension")).getCurrentValue();
        dimensionB = ((net.lanmerex.icelib.main.attributes.FloatAttribute) this
                .getAttributeObject("C_Dimension")).getCurrentValue();
        dimensionC = ((net.lanmerex.icelib.main.attributes.FloatAttribute) this
                .getAttributeObject("B_Dimension")).getCurrentValue();
        dimensionD = ((net.lanmerex.icelib.main.attributes.FloatAttribute) this
                .getAttributeObject("D_Dimension")).getCurrentValue();
        angleA = ((net.lanmerex.icelib.main.attributes.FloatAttribute) this
                .getAttributeObject("A_Angle")).getCurrentValue();
        radiusA = ((net.lanmerex.icelib.main.attributes.FloatAttribute) this
                .getAttributeObject("A_Radius")).getCurrentValue();

        height = 40;
        // calculate parameters for the entity.
        calculateParameters();
    }

    public float getAngleA() {
        return angleA;
    }

    public void setAngleA(float angleA) {
        this.angleA = angleA;
    }

    public float getDimensionA() {
        return dimensionA;
    }

    public void setDimensionA(float dimensionA) {
        this.dimensionA = dimensionA;
    }

    public float getDimensionB() {
        return dimensionB;
    }

    public void setDimensionB(float dimensionB) {
        this.dimensionB = dimensionB;
    }

    public float getDimensionC() {
        return dimensionC;
    }

    public void setDimensionC(float dimensionC) {
        this.dimensionC = dimensionC;
    }

    public float getDimensionD() {
        return dimensionD;
    }

    public void setDimensionD(float dimensionD) {
        this.dimensionD = dimensionD;
    }

    public float getRadiusA() {
        return radiusA;
    }

    public void setRadiusA(float radiusA) {
        this.radiusA = radiusA;
    }

    /**
     * Negates x and y of the world insert point in place and keeps z: a world point (-40,5,0)
     * comes back as (40,-5,0).
     */
    public Point3f getSVGInsertPointWorld() {
        Point3f ip = getNamedPointWorld(SVGIP);
        ip.set(-ip.x, -ip.y, ip.z);
        return ip;
    }

    /**
     * After the inherited selection, only children that are MaterialEntity instances get the same
     * state, and each child is cast to TypeableEntity first.
     */
    public void setSelected(boolean b, Solution solution) {
        super.setSelected(b, solution);
        Iterator it = this.getChildren();
        while (it.hasNext()) {
            TypeableEntity typeableEntity = (TypeableEntity) it.next();
            if (typeableEntity instanceof MaterialEntity) {
                typeableEntity.setSelected(b, solution);
            }
        }
    }

    //*****************
    //
    //ALL OF THESE behaviors and overrides are from the
    //SnappableInterface and will define how this entity interacts
    //
    //*****************

    public boolean isFree() {
        // Reports this entity as never free; setFree below ignores its argument.
        return false;
    }

    public void setFree(boolean free) {
        return;
    }

    /**
     * Callers get null here and from getBoundingShape.
     */
    public Point3f getSnapCenterPoint() {
        return null;
    }

    public SnappingData getSnapData() {
        return snappingData;
    }

    /**
     * No bounding shape is provided.
     * 
     * @return null
     */
    public Shape getBoundingShape() {
        return null;
    }

    /**
     * Accepts every snappable, and shouldSnap always answers yes.
     */
    public boolean canSnapWith(Snappable otherSnappable) {
        return true;
    }

    public boolean shouldSnap() {
        return true;
    }

    public void calculateSnap(Solution solution) {

    }

    /**
     * Both bounding-rect getters return the box from the last setRealBounds call, which is an
     * empty rectangle before the first call.
     */
    public Rectangle getBoundingRect() {

        return realBounds;
    }

    public Rectangle getRealBoundingRect() {
        return realBounds;
    }

    public boolean isSnapHide() {
        return this.isSnapHide;
    }

    public void freeAllEdges() {

    }

    public WorldSnappingData getWorldSnapData() {
        return worldSnappingData;
    }

    public void setBounds(float maxDimension) {

    }

    /**
     * This overload does nothing; the no-argument transformWorldSnapData below applies the
     * transform.
     */
    public void transformWorldSnapData(AffineTransform sat) {

    }

    public void setSnapDebugPoint(Point3f point) {

    }

    public void getDebugSnapDataInfo(Vector adjustedPoints,
            Vector adjustedEdges) {

    }

    /**
     * Called from a field initializer, so it runs once per instance before the constructor body.
     * It makes five snap points named after P1, P2, P3, P5 and P6, all tagged PWKS.SP.1 and
     * starting at the origin, and four edges: E1 from P1 to P2, E2 from P2 to P3, E3 from P6 to P1
     * and E4 from P5 to P6. updateSnappingPoint depends on this order.
     */
    protected SnappingData hackSnappingData() {
        // populate some data to start with
        Vector edges = new Vector(3);
        Vector points = new Vector(5);
        SnappingEdge se1, se2, se3, se4;
        SnapPoint sp1, sp2, sp3, sp4, sp5;
        sp1 = new SnapPoint("P1", new Point3f(0, 0, 0), "PWKS.SP.1");
        sp2 = new SnapPoint("P2", new Point3f(0, 0, 0), "PWKS.SP.1");
        sp3 = new SnapPoint("P3", new Point3f(0, 0, 0), "PWKS.SP.1");
        sp4 = new SnapPoint("P5", new Point3f(0, 0, 0), "PWKS.SP.1");
        sp5 = new SnapPoint("P6", new Point3f(0, 0, 0), "PWKS.SP.1");
        se1 = new SnappingEdge(sp1, sp2, "PWKS.SE.1", "E1");
        se2 = new SnappingEdge(sp2, sp3, "PWKS.SE.2", "E2");
        se3 = new SnappingEdge(sp5, sp1, "PWKS.SE.3", "E3");
        se4 = new SnappingEdge(sp4, sp5, "PWKS.SE.4", "E4");

        points.add(sp1);
        points.add(sp2);
        points.add(sp3);
        points.add(sp4);
        points.add(sp5);
        edges.add(se1);
        edges.add(se2);
        edges.add(se3);
        edges.add(se4);

        // The first instance builds the rules and every later one shares them; they pair edge 1
        // with edge 3 and edge 2 with edge 4, each pair in both directions.
        if (snappingRules == null) {
            // populate the snapping rules when they are null
            snappingRules = new Vector();


            snappingRules.add(new LineToLineSnapRule("PWKS.SE.3",
                    "PWKS.SE.1", 1, "LineToLine Rule", 3));
            snappingRules.add(new LineToLineSnapRule("PWKS.SE.1",
                    "PWKS.SE.3", 1, "LineToLine Rule", 3));
            snappingRules.add(new LineToLineSnapRule("PWKS.SE.2",
                    "PWKS.SE.4", 1, "LineToLine Rule", 3));
            snappingRules.add(new LineToLineSnapRule("PWKS.SE.4",
                    "PWKS.SE.2", 1, "LineToLine Rule", 3));

        }

        return new SnappingData(edges, points, snappingRules);

    }

    /**
     * Copies the current local and world positions of P1, P2, P3, P5 and P6 into the first five
     * world snap points and reconnects the four world edges in the same pattern as
     * hackSnappingData. It needs at least five points and four edges in that order.
     */
    protected void updateSnappingPoint() {
        SnapPoint sp1, sp2, sp3, sp4, sp5;
        // get the first 5 points from the worldspacepoints already defined and
        // set them with their correct information
        sp1 = ((SnapPoint) worldSpaceSnappingPoints.get(0));
        sp2 = ((SnapPoint) worldSpaceSnappingPoints.get(1));
        sp3 = ((SnapPoint) worldSpaceSnappingPoints.get(2));
        sp4 = ((SnapPoint) worldSpaceSnappingPoints.get(3));
        sp5 = ((SnapPoint) worldSpaceSnappingPoints.get(4));

        sp1.setLocalPoint(getNamedPointLocal("P1"));
        sp2.setLocalPoint(getNamedPointLocal("P2"));
        sp3.setLocalPoint(getNamedPointLocal("P3"));
        sp4.setLocalPoint(getNamedPointLocal("P5"));
        sp5.setLocalPoint(getNamedPointLocal("P6"));

        sp1.setWorldPoint(getNamedPointWorld("P1"));
        sp2.setWorldPoint(getNamedPointWorld("P2"));
        sp3.setWorldPoint(getNamedPointWorld("P3"));
        sp4.setWorldPoint(getNamedPointWorld("P5"));
        sp5.setWorldPoint(getNamedPointWorld("P6"));

        worldSnappingData.setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setStartPoint(sp1);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setEndPoint(sp2);
        ((SnappingEdge) worldSpaceSnappingEdges.get(0)).setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setStartPoint(sp2);
        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setEndPoint(sp3);
        ((SnappingEdge) worldSpaceSnappingEdges.get(1)).setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setStartPoint(sp5);
        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setEndPoint(sp1);
        ((SnappingEdge) worldSpaceSnappingEdges.get(2)).setOwner(this);

        ((SnappingEdge) worldSpaceSnappingEdges.get(3)).setStartPoint(sp4);
        ((SnappingEdge) worldSpaceSnappingEdges.get(3)).setEndPoint(sp5);
        ((SnappingEdge) worldSpaceSnappingEdges.get(3)).setOwner(this);

    }

    /**
     * Refreshes and transforms the snap points, then takes the box of every edge end, each
     * truncated to int and padded by 10. Ends spanning x 0..100 and y 0..80 give
     * (-10,-10,120,100); truncation goes toward zero, so 99.9 counts as 99.
     */
    public void setRealBounds() {
        realBounds = new Rectangle();
        SnappingEdge se;

        float rightSide = -Float.MAX_VALUE;

        float bottomSide = -Float.MAX_VALUE;

        float leftSide = Float.MAX_VALUE;

        float topSide = Float.MAX_VALUE;

        updateSnappingPoint();
        // now that the snapping points are update, transform them all.
        transformWorldSnapData();

        Iterator iterator = worldSpaceSnappingEdges.iterator();
        while (iterator.hasNext()) {
            se = (SnappingEdge) iterator.next();
            int startX = (int) se.getStartPoint().getWorldPoint().x;
            int startY = (int) se.getStartPoint().getWorldPoint().y;
            int endX = (int) se.getEndPoint().getWorldPoint().x;
            int endY = (int) se.getEndPoint().getWorldPoint().y;

            if (startX - 10 < leftSide) {
                leftSide = startX - 10;
            }

            if (endX - 10 < leftSide) {
                leftSide = endX - 10;
            }

            if (startY - 10 < topSide) {
                topSide = startY - 10;
            }

            if (endY - 10 < topSide) {
                topSide = endY - 10;
            }

            if (endX + 10 > rightSide) {
                rightSide = endX + 10;
            }

            if (startX + 10 > rightSide) {
                rightSide = startX + 10;
            }

            if (endY + 10 > bottomSide) {
                bottomSide = endY + 10;
            }

            if (startY + 10 > bottomSide) {
                bottomSide = startY + 10;
            }

        }
        realBounds.setBounds((int) leftSide, (int) topSide,
                (int) (rightSide - leftSide), (int) (bottomSide - topSide));
    }

    public void setBasePoint(float x, float y, float z) {
        super.setBasePoint(x, y, z);
        // calculate the transform
        translateTransform = AffineTransform.getTranslateInstance(x, y);
        transform = new AffineTransform(translateTransform);
        transform.concatenate(rotationTransform);
        // transform the world snap data
        transformWorldSnapData();
    }

    public void changeRotation(float rot, Point3f center) {
        // The total is read before super.changeRotation updates the stored rotation: from 0.5 with
        // rot 0.25 the snap rotation becomes 0.75, which AffineTransform takes as radians, and the
        // pivot is the origin, not center.
        float currentRotation = getRotation();
        float resultRotation = currentRotation + rot;
        super.changeRotation(rot, center);
        rotationTransform = AffineTransform.getRotateInstance(resultRotation, 0,
                0);
        // calculate the transform
        transform = new AffineTransform(translateTransform);
        transform.concatenate(rotationTransform);
        // transform the world snap data
        transformWorldSnapData();
    }

    public void transformWorldSnapData() {
        // build the transform using the AffineMatrix in the base entity
        MathUtilities.setAffineTransform(transform, getEntWorldSpaceMatrix());
        // Runs after every base-point or rotation change and from setRealBounds.
        worldSnappingData.transformWorldSnapData(transform);
    }

    public void setSnapHide(boolean isSnapHide) {
        this.isSnapHide = isSnapHide;

        SnappingEdge se; // declare a working variable
        Iterator iterator = worldSpaceSnappingEdges.iterator();

        while (iterator.hasNext()) {
            se = (SnappingEdge) iterator.next();
            // When hiding, an attached edge marks its target pseudo-free and any other edge is
            // set not free. When showing, an edge with a target clears that mark and stays
            // attached, and one without a target becomes free.
            if (this.isSnapHide) {
                if (!se.isFree() && se.getSnappingTarget() != null) {
                    se.getSnappingTarget().setPseudoFree(true);
                } else {
                    se.setFree(false);
                }
            } else {
                if (se.getSnappingTarget() != null) {
                    se.getSnappingTarget().setPseudoFree(false);
                    se.setFree(false);

                } else {
                    se.setFree(true);
                }
            }
        }

    }

    // Get the item quantity
    public float getItemQuantity() {
        // The full D by C rectangle minus the (D-B) by (C-A) notch: with D=100, C=80, B=30 and
        // A=30 that is 8000 - 3500 = 4500. angleA and radiusA play no part.
        float subtractedArea = ((getDimensionD() - getDimensionB()) * (getDimensionC() - getDimensionA()));
        float totalArea = getDimensionD() * getDimensionC();
        return totalArea - subtractedArea;
    }

    public void populateSnapData() {
        // run from a constructor; set the values
        try {
            // This build uses the local named-point map, where the constructor's first build used
            // the world map. Any NullPointerException during the build falls back to empty point
            // and edge lists.
            worldSnappingData = new WorldSnappingData(getSnapData()
                    .getSnappingPoints(), getSnapData().getSnappingEdges(),
                    getNamedPointsHashMap());
        } catch (NullPointerException npe) {
            worldSnappingData = new WorldSnappingData(
                    new Vector(), new Vector(), getNamedPointsHashMap());
        }
        worldSnappingData.setOwner(this);

        worldSpaceSnappingEdges = worldSnappingData.getWorldSnappingEdges();
        worldSpaceSnappingPoints = worldSnappingData.getWorldSnappingPoints();

    }

    /**
     * The dirty flag is cleared, but the outline and block reference are written on every call.
     * New nodes get scheduled action 0, updated ones 2, and destroyCad marks them with 1.
     */
    public void drawCad(ICadTreeNode parentCadNode, int dirtyKey) {
        if (isDirty(dirtyKey)) {
            setNotDirty(dirtyKey);
        }

        // Local points in the same order as the plan path, with P1 repeated at the end to close
        // the outline.
        ArrayList outlinePoints = new ArrayList();
        outlinePoints.add(getNamedPointLocal("P1"));
        outlinePoints.add(getNamedPointLocal("P2"));
        outlinePoints.add(getNamedPointLocal("P3"));
        outlinePoints.add(getNamedPointLocal("P7"));
        outlinePoints.add(getNamedPointLocal("P9"));
        outlinePoints.add(getNamedPointLocal("P10"));
        outlinePoints.add(getNamedPointLocal("P11"));
        outlinePoints.add(getNamedPointLocal("P8"));
        outlinePoints.add(getNamedPointLocal("P5"));
        outlinePoints.add(getNamedPointLocal("P6"));
        outlinePoints.add(getNamedPointLocal("P1"));
        ICadLayerTreeNode curLayer = getMyCadLayerNode(parentCadNode);
        Point3f blockIP = convertPointToWorldSpace(blockInsertionPoint);

        if (wSurfBNode == null)
        {
            wSurfBNode = new ICadBlockNode(this);
            curLayer.addChild(wSurfBNode);
            wSurfBNode.setScheduledAction(0);
        }

        if (wSurfOutline == null)
        {
            wSurfOutline = new ICadPolyLineNode(this, outlinePoints);
            wSurfBNode.addChild(wSurfOutline);
            wSurfOutline.setScheduledAction(0);
        } else {
            wSurfOutline.setPoints(outlinePoints);
            wSurfOutline.setScheduledAction(2);
        }

        if (blockRefNode == null) {
            // The reference sits under the block node, at the world insertion point, turned by the
            // world rotation plus blockRotation.y, at unit scale.
            blockRefNode = new ICadBlockRefNode(this, wSurfBNode
                    .getBlockName(), wSurfBNode.getBlockName(), blockIP,
                    getRotationWorldSpace() + blockRotation.y, 1, 1, 1);

            wSurfBNode.addChild(blockRefNode);
            blockRefNode.setScheduledAction(0);
        } else {
            blockRefNode.setUpdateBRef(true);
            blockRefNode.setInsertionPoint(blockIP);
            blockRefNode.setRotation(getRotationWorldSpace() + blockRotation.y);
            blockRefNode.setXScale(1);
            blockRefNode.setYScale(1);
            blockRefNode.setZScale(1);
            blockRefNode.setScheduledAction(2);
        }
        drawChildrenCad(parentCadNode, dirtyKey);
    }

    /**
     * Same flow as drawCad for the IceCad tree: the block is created once and refilled, a new
     * outline polyline goes into it on each call, and the reference goes on layer 0 with the same
     * insertion point and rotation rule.
     */
    public void drawIceCadDotNet(int dirtyKey, IceCadNodeContainer blockRoot,
            IceCadIceApp iceRoot) {
        if (isDirty(dirtyKey)) {
            setNotDirty(dirtyKey);
        }

        ArrayList outlinePoints = new ArrayList();
        getWorkSurfaceOutlinePoints(outlinePoints);

        Point3f blockIP = convertPointToWorldSpace(blockInsertionPoint);

        if (iceWorkSurfaceBlockNode == null) {
            iceWorkSurfaceBlockNode = new IceCadCompositeBlock(blockRoot);
        } else {
            // The block is emptied and a fresh outline polyline is added on every call, while the
            // block reference is reused and only moved and turned.
            iceWorkSurfaceBlockNode.clearBlock();
        }

        // the outline polyline is created inside the block
        new IceCadPolylineNode(blockRoot, iceWorkSurfaceBlockNode, outlinePoints);

        float blockRef1Rot = getRotationWorldSpace() + blockRotation.y;

        if (iceWorkSurfaceBlockRef == null) {

            iceWorkSurfaceBlockRef = new IceCadBlockRefNode(blockRoot,
                    CadLayer.LAYER_0.getLayer(), iceWorkSurfaceBlockNode, blockIP, blockRef1Rot, 1,
                    1, 1);
        } else {

            iceWorkSurfaceBlockRef.setPosition(blockIP);
            iceWorkSurfaceBlockRef.setRotation(blockRef1Rot);
        }
        drawChildrenIceCadDotNet(dirtyKey, blockRoot, iceRoot);

    }

    /**
     * Appends to the caller's list, so an empty list should be passed; the order matches drawCad's
     * outline and ends with a second P1.
     */
    private void getWorkSurfaceOutlinePoints(ArrayList outlinePoints) {
        outlinePoints.add(getNamedPointLocal("P1"));
        outlinePoints.add(getNamedPointLocal("P2"));
        outlinePoints.add(getNamedPointLocal("P3"));
        outlinePoints.add(getNamedPointLocal("P7"));
        outlinePoints.add(getNamedPointLocal("P9"));
        outlinePoints.add(getNamedPointLocal("P10"));
        outlinePoints.add(getNamedPointLocal("P11"));
        outlinePoints.add(getNamedPointLocal("P8"));
        outlinePoints.add(getNamedPointLocal("P5"));
        outlinePoints.add(getNamedPointLocal("P6"));
        outlinePoints.add(getNamedPointLocal("P1"));

    }

    /**
     * Marks the CAD nodes with scheduled action 1 and forgets them, so the next drawCad creates
     * new ones. The IceCad reference is erased but kept, so a later drawIceCadDotNet moves that
     * same reference; finalDestroyCad releases both IceCad objects.
     */
    public void destroyCad() {
        if (blockRefNode != null) {
            blockRefNode.setScheduledAction(1);
            blockRefNode = null;
        }

        if (wSurfBNode != null) {
            wSurfBNode.setScheduledAction(1);
            wSurfBNode = null;
        }

        if (wSurfOutline != null) {
            wSurfOutline.setScheduledAction(1);
            wSurfOutline = null;
        }

        if (iceWorkSurfaceBlockRef != null) {

            iceWorkSurfaceBlockRef.erase();
        }

        super.destroyCad();
    }

    public void finalDestroyCad() {

        if (iceWorkSurfaceBlockNode != null) {
            iceWorkSurfaceBlockNode.destroy();
            iceWorkSurfaceBlockNode = null;
        }

        if (iceWorkSurfaceBlockRef != null) {

            iceWorkSurfaceBlockRef.destroy();
            iceWorkSurfaceBlockRef = null;
        }
        super.finalDestroyCad();

    }

    public int getCadColor() {
        return 4;
    }

    /**
     * buildClone passes a shallow copy of this list to the clone through setPointRefMap.
     */
    public ArrayList getPointRefMap() {
        return pointRefMap;
    }

    public void setPointRefMap(ArrayList pointRefMap) {
        this.pointRefMap = pointRefMap;
    }

	/**
	 * Adds this entity to solutionList unless it is already there, and takes each of its children
	 * out of leftoverNodes, one occurrence each.
	 */
	public void addToCutSolution(Vector leftoverNodes, Vector solutionList, Solution solution, boolean isOG) {

		if (!VectorUtilities.vectorContains(solutionList, this)) {
			solutionList.add(this);
		}
		Iterator kidIter = getChildren();
		while (kidIter.hasNext()) {
			EntityObject kid = (EntityObject) kidIter.next();
			if (leftoverNodes.contains(kid)) {
				leftoverNodes.remove(kid);
			}
		}
	}
	
    /***************************************************************************
     * Cad Methods
     **************************************************************************/

    public ICadLayerTreeNode getMyCadLayerNode(ICadTreeNode parentCadNode) {
        // Always the first layer of the root node, whatever the entity's own layer is.
        return parentCadNode.getRootNode().getLayers()
                .get(0);
    }

    protected IceCadLayer getCadLayer(IceCadNodeContainer blockRoot) {
        // Layer 0 is returned whatever blockRoot is.
        return CadLayer.LAYER_0.getLayer();
    }

}
