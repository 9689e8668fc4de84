/*
 * Models a hatch entity whose boundary is a non-empty list of polyline vertices, together with a
 * normal, an elevation, a pattern scale, a pattern name, a colour index and an optional RGB colour
 * string. The constructor and setPoints both reject a null or empty list before the multipoint
 * base keeps it. addToData writes the base data and then the hatch properties. appendPoint encodes
 * each vertex as x, y and bulge. The property setters only assign fields and never call
 * setModified.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import java.util.List;

import javax.vecmath.Vector3d;

import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadHatchNode extends AbstractIceCadMultiPointNode<IceCadPolylineVertex> {
    public static final String TYPE = "HATCH";

    public static final String NORMAL = "NORM";
    public static final String ELEVATION = "ELEV";
    public static final String PATTERN_SCALE = "PTN_SCL";
    public static final String HATCH_PATTERN = "PTN";
    public static final String COLOR_INDEX = "CI";
    public static final String RGB_COLOR = "RGB";

    /**
     * These fields are public and also have setters. Nothing here copies the normal, so the node
     * shares the caller's Vector3d.
     */
    public Vector3d normal;
    public double elevation;
    public double patternScale;
    public String hatchPattern;
    public int colorIndex;

    /**
     * Stays null unless setRGBColorString is called, and while it is null addToData leaves out the
     * "RGB" key.
     */
    public String rgbColor;

    public IceCadHatchNode(IceCadNodeContainer nodeContainer,
                           IceCadSymbolTableRecord symbolTableRecord,
                           List<IceCadPolylineVertex> pointList,
                           Vector3d normal,
                           double elevation,
                           double patternScale,
                           String hatchPattern,
                           int colorIndex) {
        this(nodeContainer,
                symbolTableRecord,
                false,
                pointList,
                normal,
                elevation,
                patternScale,
                hatchPattern,
                colorIndex);
    }

    public IceCadHatchNode(IceCadNodeContainer nodeContainer,
                           List<IceCadPolylineVertex> pointList,
                           Vector3d normal,
                           double elevation,
                           double patternScale,
                           String hatchPattern,
                           int colorIndex) {
        this(nodeContainer,
                null,
                false,
                pointList,
                normal,
                elevation,
                patternScale,
                hatchPattern,
                colorIndex);
    }

    private IceCadHatchNode(IceCadNodeContainer nodeContainer,
                            IceCadSymbolTableRecord symbolTableRecord,
                            boolean isCopy,
                            List<IceCadPolylineVertex> pointList,
                            Vector3d normal,
                            double elevation,
                            double patternScale,
                            String hatchPattern,
                            int colorIndex) {
        // The base constructor runs first with the given list. The checks below then throw
        // IllegalArgumentException for a null or empty list, so a constructed hatch always has at
        // least one vertex.
        super(nodeContainer, symbolTableRecord, isCopy, pointList);

        if (pointList == null) {
            throw new IllegalArgumentException("IceCadHatchNode::ctor "+"IceCadHatchNode requires a non-null list of points");
        }

        if (pointList.size() == 0) {
            throw new IllegalArgumentException("IceCadHatchNode::ctor "+"IceCadHatchNode requires a non-empty list of points");
        }


        this.normal = normal;
        this.elevation = elevation;
        this.patternScale = patternScale;
        this.hatchPattern = hatchPattern;
        this.colorIndex = colorIndex;
    }

    protected void addToData(MessageData outgoingMessageData) {
        super.addToData(outgoingMessageData);


        // The normal is sent as a three-element array of x, y and z, so the normal must be
        // non-null by the time data is built.
        outgoingMessageData.putDoubleArray(NORMAL, new double[]{normal.x, normal.y, normal.z});
        outgoingMessageData.putDouble(ELEVATION, elevation);
        outgoingMessageData.putDouble(PATTERN_SCALE, patternScale);
        outgoingMessageData.putString(HATCH_PATTERN, hatchPattern);
        // The colour index is always written. The RGB string is written only when it has been set.
        outgoingMessageData.putInt(COLOR_INDEX, colorIndex);
        if (rgbColor != null) {
            outgoingMessageData.putString(RGB_COLOR, rgbColor);
        }

    }

    protected void processReceivedEntityData(MessageData incomingMessageData) {
    }

    @Override
    protected IceCadPolylineVertex parsePoint(MessageData messageData, String key) {
        return null;
    }

    @Override protected IceCadEntity createCopy(MessageData outgoingMessageData) {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }


    /**
     * Applies the constructor's non-empty rule before delegating. For example, an empty ArrayList
     * throws instead of clearing the boundary.
     */
    public void setPoints(List<IceCadPolylineVertex> points) {
        if (points == null) {
            throw new IllegalArgumentException("IceCadHatchNode::setPoints "+"IceCadHatchNode requires a non-null list of points");
        }
        if (points.size() == 0) {
            throw new IllegalArgumentException("IceCadHatchNode::setPoints "+"IceCadHatchNode requires a non-empty list of points");
        }
        super.setPoints(points);
    }

    public String getType() {
        return TYPE;
    }



    /**
     * Stores a new vertex built from the argument's x, y and bulge, so later changes to the
     * argument do not reach the stored list.
     */
    protected void addPointImpl(IceCadPolylineVertex point) {
        IceCadPolylineVertex newPoint = new IceCadPolylineVertex(point.getX(), point .getY(), point.getBulge());
        getPoints().add(newPoint);
    }

    protected void appendPoint(MessageData outgoingMessageData, IceCadPolylineVertex ptValue, String key) {
        // Each vertex becomes an array of x, y and bulge, in that order, each passed through
        // ConversionUtilities.getCADDouble and stored under the key the caller supplies.
        outgoingMessageData.putDoubleArray(key, new double[]{ConversionUtilities.getCADDouble(ptValue.getX()), ConversionUtilities.getCADDouble(ptValue.getY()), ConversionUtilities.getCADDouble(ptValue.getBulge())});
    }


    public Vector3d getNormal() {
        return normal;
    }

    public void setNormal(Vector3d normal) {
        this.normal = normal;
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }

    public double getPatternScale() {
        return patternScale;
    }

    public void setPatternScale(double patternScale) {
        this.patternScale = patternScale;
    }

    public String getHatchPattern() {
        return hatchPattern;
    }

    public void setHatchPattern(String hatchPattern) {
        this.hatchPattern = hatchPattern;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public void setRGBColorString(String rgbColor) {
        this.rgbColor = rgbColor;
    }

}
