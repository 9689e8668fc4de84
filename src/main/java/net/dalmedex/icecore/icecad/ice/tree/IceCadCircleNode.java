/*
 * Models a circle entity with a start point, an end point and a radius that must be positive, and
 * moves those values to and from message data. The setters copy coordinates into the node's own
 * Point3f fields and mark the node modified. addToData writes the start point and radius after the
 * base entity fields. processReceivedEntityData reads the start point, end point and radius back
 * in.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadCircleNode extends AbstractIceCadEntity {
    private static final String START_POINT = "sp";
    private static final String END_POINT = "ep";
    private static final String RADIUS = "r";
    /**
     * Both points are final and changed only through set, so the references returned by the
     * getters stay tied to this node and show later changes.
     */
    private final Point3f startPoint = new Point3f();
    private final Point3f endPoint = new Point3f();
    private double radius = 0.0;

    public IceCadCircleNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord,
                            Point3f startPoint, double radius) {
        this(nodeContainer, symbolTableRecord, false, startPoint, radius);
    }

    public IceCadCircleNode(IceCadNodeContainer nodeContainer, Point3f startPoint, double radius) {
        this(nodeContainer, null, false, startPoint, radius);
    }

    /**
     * Both public constructors come here with isCopy false. setStartPoint copies the caller's
     * coordinates, so the caller's Point3f is not shared. setRadius validates, so a radius that is
     * not positive makes construction fail with IllegalArgumentException.
     */
    private IceCadCircleNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord,
                            boolean isCopy, Point3f startPoint, double radius) {
        super(nodeContainer, symbolTableRecord, isCopy);
        setStartPoint(startPoint);
        setRadius(radius);
    }

    @Override protected void addToData(MessageData outgoingMessageData) {
        // The base fields go first, then the start point under "sp" and the radius under "r".
        super.addToData(outgoingMessageData);
        CadValueUtils.addPoint(outgoingMessageData, getStartPoint(), START_POINT);
        outgoingMessageData.putDouble(RADIUS, radius);

    }

    @Override public void processReceivedEntityData(MessageData incomingMessageData) {
        // Reads the points under "sp" and "ep" and copies their coordinates into the existing
        // fields instead of replacing the objects. Unlike the setters, this path does not call
        // setModified.
        Point3f startP = CadValueUtils.extractPoint(incomingMessageData, START_POINT);
        Point3f endP = CadValueUtils.extractPoint(incomingMessageData, END_POINT);
        this.startPoint.set(startP.x, startP.y, startP.z);
        this.endPoint.set(endP.x, endP.y, endP.z);
        radius = incomingMessageData.getDouble(RADIUS);
    }

    @Override protected IceCadEntity createCopy(MessageData outgoingMessageData) {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }

    public void setStartPoint(Point3f startPoint) {
        this.startPoint.set(startPoint.x, startPoint.y, startPoint.z);
        setModified();
    }

    public Point3f getStartPoint() {
        return this.startPoint;
    }

    public void setEndPoint(Point3f endPoint) {
        this.endPoint.set(endPoint.x, endPoint.y, endPoint.z);
        setModified();
    }

    public Point3f getEndPoint() {
        return this.endPoint;
    }

    public void setRadius(double radius) {
        if (!isValidRadius(radius)) {
            throw new IllegalArgumentException("IceCadCircleNode radius must be greater than zero (" + radius + ")");
        }
        this.radius = radius;
        setModified();
    }

    /**
     * Math.signum gives 1.0 for 2.5, 0.0 for 0 or -0.0, -1.0 for -3, and NaN for NaN. Only 1.0 is
     * greater than zero, so zero, negative values and NaN are all rejected.
     */
    public static boolean isValidRadius(double r) {
        return Math.signum(r) > 0;
    }

    public double getRadius() {
        return this.radius;
    }

    public String getType() {
        return "CIRCLE";
    }
}
