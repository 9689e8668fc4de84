/*
 * Models a line entity with start and end Point3f fields updated in place, a line type name that
 * defaults to "Continuous", and an optional long uid. addToData writes the base fields, both
 * points and the line type, plus the uid only when needIceUid is true. processReceivedEntityData
 * copies incoming points into the existing fields. createCopy rebuilds a line from the points in
 * the given message data, reusing this node's container and symbol table record and flagging the
 * new line as a copy.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadLineNode extends AbstractIceCadEntity {

    public static final String TYPE = "LINE";
    private static final String START_POINT = "SP";
    private static final String END_POINT = "EP";
    private static final String LINE_TYPE = "LineType";
    private static final String ICE_UID = "IceUid";

    private final Point3f startPoint = new Point3f();
    private final Point3f endPoint = new Point3f();
    private String lineType = "Continuous";

    /**
     * The uid is sent only while needIceUid is true. Setting the uid alone does not put it into
     * outgoing data.
     */
    private long iceUid = 0;
    private boolean needIceUid = false;

    public IceCadLineNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord, Point3f startPoint, Point3f endPoint) {
        this(nodeContainer, symbolTableRecord, false, startPoint, endPoint);
    }

    public IceCadLineNode(IceCadNodeContainer nodeContainer, Point3f startPoint, Point3f endPoint) {
        this(nodeContainer, null, false, startPoint, endPoint);
    }

    private IceCadLineNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord symbolTableRecord,
                           boolean isCopy, Point3f startPoint, Point3f endPoint) {
        super(nodeContainer, symbolTableRecord, isCopy);

        // The coordinates are copied, so the caller's Point3f objects are not shared with the
        // node.
        this.startPoint.set(startPoint.x, startPoint.y, startPoint.z);
        this.endPoint.set(endPoint.x, endPoint.y, endPoint.z);
    }

    @Override protected void addToData(MessageData outgoingMessageData) {
        super.addToData(outgoingMessageData);
        CadValueUtils.addPoint(outgoingMessageData, getStartPoint(), START_POINT);
        CadValueUtils.addPoint(outgoingMessageData, getEndPoint(), END_POINT);

        // The line type is always written, including the default "Continuous".
        outgoingMessageData.putString(LINE_TYPE, this.lineType);
        if(needIceUid) {
            outgoingMessageData.putLong(ICE_UID, this.iceUid);
        }
    }

    @Override public void processReceivedEntityData(MessageData incomingMessageData) {
        // Reads the same "SP" and "EP" keys that addToData writes and copies the coordinates into
        // the existing fields. This path does not call setModified.
        Point3f startP = CadValueUtils.extractPoint(incomingMessageData, START_POINT);
        Point3f endP = CadValueUtils.extractPoint(incomingMessageData, END_POINT);

        this.startPoint.set(startP.x, startP.y, startP.z);
        this.endPoint.set(endP.x, endP.y, endP.z);
    }

    @Override protected IceCadEntity createCopy(MessageData outgoingMessageData) {
        // For data built by addToData, the copy gets the same start and end points. Line type and
        // uid are not read, so the copy starts with "Continuous" and a uid of 0.
        Point3f startP = CadValueUtils.extractPoint(outgoingMessageData, START_POINT);
        Point3f endP = CadValueUtils.extractPoint(outgoingMessageData, END_POINT);
        return new IceCadLineNode(getNodeContainer(), getSymbolTableRecord(), true, startP, endP);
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

    /**
     * Like the point setters, this calls setModified; the uid setters do not.
     */
    public void setLineType(String lineType) {
        this.lineType = lineType;
        setModified();
    }

    public String getType() {
        return TYPE;
    }

    public long getIceUid() {
        return iceUid;
    }

    public void setIceUid(long iceUid) {
        this.iceUid = iceUid;
    }

    public boolean isNeedIceUid() {
        return needIceUid;
    }

    public void setNeedIceUid(boolean needIceUid) {
        this.needIceUid = needIceUid;
    }
}
