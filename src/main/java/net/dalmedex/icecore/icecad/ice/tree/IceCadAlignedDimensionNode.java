/*
 * Holds an aligned dimension entity made of two extension-line points, a dimension-line point, an
 * optional text location, a dimension style name, an integer text-move setting and a three-state
 * flag for default text placement. addToData writes these under short keys on top of the base
 * entity data. processReceivedEntityData reads the same keys back into the held objects through
 * the setters. The point fields are owned copies that the setters overwrite in place, so no
 * caller's point object is kept.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadAlignedDimensionNode extends AbstractIceCadEntity {

    public static final String TYPE = "A_DIM";

    private static final String X_LINE_1_POINT = "XLP1";
    private static final String X_LINE_2_POINT = "XLP2";
    private static final String DIM_LINE_POINT = "DLP";
    private static final String TEXT_LOCATION_POINT = "TLP";
    private static final String DIM_STYLE = "DIM_STYLE";
    private static String DIM_T_MOVE = "DIM_T_MOVE";
    private static String USE_DEFAULT_TEXT_LOCATION = "USE_DEFAULT_TEXT_LOCATION";

    private Point3f xLine1Point;
    private Point3f xLine2Point;
    private Point3f dimLinePoint;
    private Point3f textLocation;

    private String dimStyleName;
    private int dimTMove;
    private Boolean useDefaultTextPosition;

    /**
     * The three required points must be non-null because their components are read directly;
     * textLocation may be null and then stays null. The style is set through setDimStyle, which
     * calls setModified on the new node.
     */
    public IceCadAlignedDimensionNode(IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord entityRecord, Point3f xLinePoint1,
            Point3f xLinePoint2, Point3f dimLinePoint, Point3f textLocation, int dimTMove, String dimStyle, Boolean useDefaultTextPosition) {
        super(nodeContainer, entityRecord, false);

        xLine1Point = new Point3f();
        xLine2Point = new Point3f();
        this.dimLinePoint = new Point3f();
        this.textLocation = null;

        this.xLine1Point.set(xLinePoint1.x, xLinePoint1.y, xLinePoint1.z);
        this.xLine2Point.set(xLinePoint2.x, xLinePoint2.y, xLinePoint2.z);
        this.dimLinePoint.set(dimLinePoint.x, dimLinePoint.y, dimLinePoint.z);

        if (textLocation != null) {
            this.textLocation = new Point3f(textLocation);
        }
        setDimTMove(dimTMove);
        setDimStyle(dimStyle);
        this.useDefaultTextPosition = useDefaultTextPosition;
    }

    @Override
    protected void addToData(MessageData data) {
        super.addToData(data);

        CadValueUtils.addPoint(data, getXLine1Point(), X_LINE_1_POINT);
        CadValueUtils.addPoint(data, getXLine2Point(), X_LINE_2_POINT);
        CadValueUtils.addPoint(data, getDimLinePoint(), DIM_LINE_POINT);

        data.putString(DIM_STYLE, getDimStyleName());

        data.putInt(DIM_T_MOVE, getDimTMove());

        // The text location is optional; when it is null, its key is left out of the message
        // entirely.
        Point3f textLocation = getTextLocation();

        if (textLocation != null) {
            CadValueUtils.addPoint(data, textLocation, TEXT_LOCATION_POINT);
        }

        // An unset flag is sent as an empty string
        if (useDefaultTextPosition != null) {
            data.putString(USE_DEFAULT_TEXT_LOCATION, Boolean.toString(useDefaultTextPosition));
        } else {
            data.putString(USE_DEFAULT_TEXT_LOCATION, "");
        }
    }

    @Override
    protected void processReceivedEntityData(MessageData data) {
        Point3f dimLinePoint = CadValueUtils.extractPoint(data, DIM_LINE_POINT);
        Point3f xLine1Point = CadValueUtils.extractPoint(data, X_LINE_1_POINT);
        Point3f xLine2Point = CadValueUtils.extractPoint(data, X_LINE_2_POINT);
        Point3f textLocationPoint = CadValueUtils.extractPoint(data, TEXT_LOCATION_POINT);

        setDimLinePoint(dimLinePoint);
        setXLine1Point(xLine1Point);
        setXLine2Point(xLine2Point);
        setTextLocationPoint(textLocationPoint);

        this.setDimTMove(data.getInt(DIM_T_MOVE));
        this.setDimStyle(data.getString(DIM_STYLE));

        String useDefaultTextValue = data.getString(USE_DEFAULT_TEXT_LOCATION);
        // Boolean(String) yields true only for "true" in any letter case, so an empty string
        // arrives as FALSE rather than null; the null state can only come from the constructor or
        // the setter.
        this.setUseDefaultTextPosition(new Boolean(useDefaultTextValue));
    }

    @Override
    protected IceCadEntity createCopy(MessageData data) {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }

    /**
     * Returns the held point itself; change it through setXLine1Point so that the entity is marked
     * modified.
     */
    public Point3f getXLine1Point() {
        return xLine1Point;
    }

    public void setXLine1Point(Point3f xLine1Point) {
        this.xLine1Point.set(xLine1Point.x, xLine1Point.y, xLine1Point.z);
        setModified();
    }

    public Point3f getXLine2Point() {
        return xLine2Point;
    }

    public void setXLine2Point(Point3f xLine2Point) {
        this.xLine2Point.set(xLine2Point.x, xLine2Point.y, xLine2Point.z);
        setModified();
    }

    public Point3f getDimLinePoint() {
        return dimLinePoint;
    }

    public Point3f getTextLocation() {
        return textLocation;
    }

    /**
     * A null argument clears the optional text location; otherwise the held point is created on
     * first use and then overwritten in place. Both branches mark the entity modified.
     */
    public void setTextLocationPoint(Point3f textLocation) {
        if (textLocation == null) {
            this.textLocation = null;
        } else {
            if (this.textLocation == null) {
                this.textLocation = new Point3f();
            }
            this.textLocation.set(textLocation.x, textLocation.y, textLocation.z);
        }

        setModified();
    }

    public void setDimLinePoint(Point3f dimLinePoint) {
        this.dimLinePoint.set(dimLinePoint.x, dimLinePoint.y, dimLinePoint.z);
        setModified();
    }

    public String getDimStyleName() {
        return dimStyleName;
    }

    private void setDimStyle(String dimStyleName) {
        this.dimStyleName = dimStyleName;
        setModified();
    }

    public String getType() {
        return TYPE;
    }

    /**
     * @return the dimTMove
     */
    public int getDimTMove() {
        return dimTMove;
    }

    /**
     * @param dimTMove
     *            the dimTMove to set
     */
    public void setDimTMove(int dimTMove) {
        // Does not call setModified, unlike the point and style setters; the value is still
        // written on the next addToData.
        this.dimTMove = dimTMove;
    }

    /**
     * @return the useDefaultTextPosition
     */
    public Boolean isUseDefaultTextPosition() {
        return useDefaultTextPosition;
    }

    /**
     * @param useDefaultTextPosition
     *            the useDefaultTextPosition to set
     */
    public void setUseDefaultTextPosition(Boolean useDefaultTextPosition) {
        // Like setDimTMove, this does not call setModified.
        this.useDefaultTextPosition = useDefaultTextPosition;
    }

}
