/*
 * Models a rotated dimension defined by two extension-line points, a clicked point and a rotation
 * angle. The points are final Point3f fields updated in place. The rotation is normalized through
 * MathUtilities.normalizeRotationD on every assignment, and each setter marks the node modified.
 * addToData appends the three points and the rotation after the base entity data. Incoming entity
 * data leaves the node unchanged.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadDimRotatedNode extends AbstractIceCadEntity {
    private static final String LINE1_POINT = "lp1";
    private static final String LINE2_POINT = "lp2";
    private static final String CLICK_POINT = "cp";
    private static final String ROTATION = "rot";
    /**
     * The getters return these same instances, so changes made through a returned reference reach
     * the node without setModified being called.
     */
    private final Point3f extLine1Point = new Point3f();
    private final Point3f extLine2Point = new Point3f();
    private final Point3f clickedPoint = new Point3f();
    private double rotation = 0;

    public IceCadDimRotatedNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord, Point3f extLine1Point, Point3f extLine2Point,
                                Point3f clickPoint, float rotation) {
        this(nodeContainer, symbolTableRecord, false, extLine1Point, extLine2Point, clickPoint, rotation);
    }

    public IceCadDimRotatedNode(IceCadNodeContainer nodeContainer, Point3f extLine1Point, Point3f extLine2Point,
                                Point3f clickPoint, float rotation) {
        this(nodeContainer, null, false, extLine1Point, extLine2Point, clickPoint, rotation);
    }

    /**
     * The rotation arrives as a float and is widened to double by setRotation. The points are
     * copied directly rather than through their setters, so setModified runs only once during
     * construction, inside setRotation.
     */
    private IceCadDimRotatedNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord, boolean isCopy, Point3f extLine1Point, Point3f extLine2Point,
             Point3f clickPoint, float rotation) {
        super(nodeContainer, symbolTableRecord, isCopy);
        this.extLine1Point.set(extLine1Point.x, extLine1Point.y, extLine1Point.z);
        this.extLine2Point.set(extLine2Point.x, extLine2Point.y, extLine2Point.z);
        clickedPoint.set(clickPoint.x, clickPoint.y, clickPoint.z);
        setRotation(rotation);
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        // The stored value is whatever normalizeRotationD returns, so getRotation may differ from
        // the argument passed in.
        this.rotation = MathUtilities.normalizeRotationD(rotation);
        setModified();
    }

    public Point3f getExtLine1Point() {
        return extLine1Point;
    }

    public void setExtLine1Point(Point3f extLine1Point) {
        this.extLine1Point.set(extLine1Point.x, extLine1Point.y, extLine1Point.z);
        setModified();
    }

    public Point3f getExtLine2Point() {
        return extLine2Point;
    }

    public void setExtLine2Point(Point3f extLine2Point) {
        this.extLine2Point.set(extLine2Point.x, extLine2Point.y, extLine2Point.z);
        setModified();
    }

    public Point3f getClickedPoint() {
        return clickedPoint;
    }

    public void setClickedPoint(Point3f clickedPoint) {
        this.clickedPoint.set(clickedPoint.x, clickedPoint.y, clickedPoint.z);
        setModified();
    }

    @Override protected void addToData(MessageData outgoingMessageData) {
        // Writes the points under "lp1", "lp2" and "cp", then the rotation under "rot", all after
        // the base fields.
        super.addToData(outgoingMessageData);
        CadValueUtils.addPoint(outgoingMessageData, extLine1Point, LINE1_POINT);
        CadValueUtils.addPoint(outgoingMessageData, extLine2Point, LINE2_POINT);
        CadValueUtils.addPoint(outgoingMessageData, clickedPoint, CLICK_POINT);
        outgoingMessageData.putDouble(ROTATION, rotation);
    }

    @Override protected void processReceivedEntityData(MessageData incomingMessageData) {
    }

    @Override protected IceCadEntity createCopy(MessageData outgoingMessageData) {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }

    public String getType() {
        return "R_DIM";
    }
}
