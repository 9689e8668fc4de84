/*
 * Wire entity joining two power intents, drawn in 2D as a quadratic curve plus a small selection
 * square. calculateShape converts the two endpoint centers and the wire's base point into one
 * coordinate frame and builds the curve so that it passes through the base point. draw2D then
 * wraps wirePath and selectBox in shape nodes that are created once and refreshed on later dirty
 * draws; they are reattached after destroy2DAsset detaches them. In the main solution the wire is
 * stored under a WireIntentFactory rather than added the inherited way. Both endpoints must be set
 * before calculateShape runs.
 */
package net.lanmerex.icelib.electrical;

import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DShapeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.MathUtilities;

import org.apache.log4j.Logger;

public class WireIntent extends TransformableEntity {

    private static Logger logger = Logger.getLogger(WireIntent.class);

    /**
     * Endpoints of the wire; their order does not matter to the factory lookup, which matches a
     * power intent at either end.
     */
    private PowerIntent one;
    private PowerIntent two;

    private Ice2DShapeNode wireShapeNode;
    private Ice2DShapeNode selectBoxShapeNode;

    /**
     * Reused geometry: calculateShape overwrites these objects in place, and the shape nodes are
     * handed the same objects on every dirty draw.
     */
    private QuadCurve2D.Float wirePath = new QuadCurve2D.Float();
    private Rectangle2D.Float selectBox = new Rectangle2D.Float();

    public WireIntent(String id, TypeObject typeObject) {
        super(id, typeObject);
    }

    public WireIntent(String id, TypeObject typeObject, OptionObject optionObject) {
        super(id, typeObject, optionObject);
    }

    public WireIntent(String id, String name, TypeObject typeObject, OptionObject optionObject) {
        super(id, name, typeObject, optionObject);
    }

    public WireIntent(String id, String name, TypeObject typeObject, OptionObject optionObject, Point3fWithUndo basePoint3fWithUndo) {
        super(id, name, typeObject, optionObject, basePoint3fWithUndo);
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Utility methods
    //-----------------------------------------------------------------------------------------------------------------
    public TransformableEntity buildClone(WireIntent entToClone) {
        // Delegates to the superclass and returns the object it was given; the endpoints one and
        // two are not set here.
        super.buildClone(entToClone);
        return entToClone;
    }

    public TransformableEntity buildClone2(WireIntent entToClone) {
        super.buildClone2(entToClone);
        return entToClone;
    }

    public Object clone() {
        // The copy keeps the id, current type and current option, then goes through buildClone.
        return buildClone(new WireIntent(getId(), currentType, currentOption));
    }

    public EntityObject buildFrameClone(WireIntent entToClone, EntityObject entToCloneFrom) {
        super.buildFrameClone(entToClone, entToCloneFrom);

        return entToClone;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Accessor methods
    //-----------------------------------------------------------------------------------------------------------------
    public PowerIntent getOne() {
        return one;
    }

    public void setOne(PowerIntent one) {
        this.one = one;
    }

    public PowerIntent getTwo() {
        return two;
    }

    public void setTwo(PowerIntent two) {
        this.two = two;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Functional methods
    //-----------------------------------------------------------------------------------------------------------------
    public void solve(){
        // Flags the wire as modified on every solve before handing off to the superclass.
        setModified(true);
        super.solve();
    }

    public void calculateDimensionsCenterPoint() {
        // Fixed 2-unit size on each axis, regardless of how far apart the endpoints are;
        // calculateShape uses X and Y to size the select box.
        setXDimension(2);
        setYDimension(2);
        setZDimension(2);

        Point3f middlePointLocal = new Point3f();
        // The geometric center is the local origin, which the select box is also centered on.
        setGeometricCenterPointLocal(middlePointLocal);
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Gui2D / Graphics2D related methods
    //-----------------------------------------------------------------------------------------------------------------

    public void draw2D(int operationId, Ice2DContainer parentNode,SolutionSetting setting) {
        // Children are drawn on every call; the wire's own nodes are touched only when it is dirty
        // for this operation id.
        drawChildren2D(operationId, parentNode, setting);
        if (isDirty(operationId)) {
            // Created once; later dirty draws only update the shape and world matrix on the
            // existing node.
            if(wireShapeNode == null){
                wireShapeNode =  new Ice2DShapeNode(getLayerName(), this, getEntWorldSpaceMatrix(), wirePath);
            } else{
                wireShapeNode.setShape(wirePath);
                wireShapeNode.setMatrix(getEntWorldSpaceMatrix());
            }
            // A node that was never attached, or was detached by destroy2DAsset, is added back to
            // the given parent here.
            if (wireShapeNode.getParent() == null) {
                parentNode.add(wireShapeNode);
            }

            if (selectBoxShapeNode == null) {
                selectBoxShapeNode = new Ice2DShapeNode( getLayerName(), this,  getEntWorldSpaceMatrix(), selectBox);
            } else {
                selectBoxShapeNode.setShape(selectBox);
                selectBoxShapeNode.setMatrix(getEntWorldSpaceMatrix());
            }
            if (selectBoxShapeNode.getParent() == null) {
                parentNode.add(selectBoxShapeNode);
            }

            drawWarning(parentNode);
        }
    }

    public void calculateShape() {
        try {
            super.calculateShape();

            // The endpoint centers and the base point are all converted with the same solution and
            // entity, so the curve is built in a single coordinate frame.
            Point3f one2dScreenPoint = MathUtilities.convertSpaces(one.getGeometricCenterPointWorld(), getSolution(), this);
            Point3f two2dScreenPoint = MathUtilities.convertSpaces(two.getGeometricCenterPointWorld(), getSolution(), this);
            Point3f baseControl2dScreenPoint = MathUtilities.convertSpaces(getBasePointWorldSpace(), getSolution(), this);
            // Control = base + (base − midpoint) = 2·base − midpoint. A quadratic curve at t = 0.5
            // lies at (midpoint + control)/2, which is the base point, so the wire passes through
            // its base point. Example: ends (0,0) and (10,0) with base (5,1) give midpoint (5,0)
            // and control (5,2); the curve at t = 0.5 is 0.25·(0,0) + 0.5·(5,2) + 0.25·(10,0) =
            // (5,1).
            Point3f controlScreenPoint = MathUtilities.getPoint3fAdd(baseControl2dScreenPoint, MathUtilities.getPoint3fSubtract(baseControl2dScreenPoint, MathUtilities.calculateMidpoint(one2dScreenPoint, two2dScreenPoint))) ;

            wirePath.setCurve(one2dScreenPoint.x, one2dScreenPoint.y, controlScreenPoint.x, controlScreenPoint.y, two2dScreenPoint.x, two2dScreenPoint.y);
            // Square centered on the local origin; with the 2-unit dimensions it spans -1 to 1 in
            // X and Y.
            selectBox.setRect((-getXDimension()/2), (-getYDimension()/2), getXDimension(), getYDimension());
        } catch(Exception e) {
            System.out.println("Automatically Generated Exception Log(WireIntent.java,193)[" + e.getClass() + "]: "
                    + e.getMessage());
            logger.debug("Getting exception : " + e.getMessage() + " in WireIntent.calculateShap()!");
        }
    }

    public void addToSolution(Solution solution) {
        // In the main solution the wire becomes a child of the solution's wire factory, which is
        // created if absent. Other solutions get the inherited handling.
        if(solution.isMainSolution()){
            WireIntentFactory wireIntentFactory = solution.getWireIntentFactory();
            if(wireIntentFactory == null){
                wireIntentFactory = solution.createWireIntentFactory();
            }
            wireIntentFactory.addToTree(this);
        } else{
            super.addToSolution(solution);
        }
    }

    /**
     * Empty body: a wire adds no entities or attributes when a cut solution is assembled.
     */
    public void addToCutSolution(Vector entities, Vector attribs, Solution integrationSolution, boolean bomOnly) {
    }

    public void destroy2DAsset() {
        super.destroy2DAsset();
        // The node references are kept, so the next dirty draw2D reattaches these same nodes
        // instead of building new ones.
        if (selectBoxShapeNode != null) {
            selectBoxShapeNode.removeFromParent();
        }
        if (wireShapeNode != null) {
            wireShapeNode.removeFromParent();
        }
    }

    public boolean use2DLOD() {
        // Level-of-detail switching is off for wires, in every case.
        return false;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Events
    //-----------------------------------------------------------------------------------------------------------------
    public boolean handlePreMove(Solution solution, Point3f mouseLocation, Point3f originalBasePoint, Point3f mousePositionWorldCS) {
        // Puts the base point back where the move started and re-solves, which marks the wire
        // modified; returns true in every case.
        setBasePoint(originalBasePoint);
        solve();
        return true;
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Debug
    //-----------------------------------------------------------------------------------------------------------------
    public void printDebugInfo(){
        super.printDebugInfo();
        // Prints each endpoint through its toString.
        System.out.println("\tWireable One: " + one);
        System.out.println("\tWireable Two: " + two);
    }

    //-----------------------------------------------------------------------------------------------------------------
    //-- Accessor methods
    //-----------------------------------------------------------------------------------------------------------------
    public String getDefaultLayerName() {
        // Wires default to a dedicated electrical intent layer.
        return "Electrical Intent";
    }
}
