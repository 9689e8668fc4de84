/*
 * Models a polyline entity that keeps a non-empty list of 3D points in its multi-point superclass,
 * plus a line type. Serialization appends the line type under "LineType" after the superclass
 * data. Copies are rebuilt from points parsed out of the received message data.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import java.util.List;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadPolylineNode extends AbstractIceCadMultiPoint3dNode {

  public static final String TYPE = "PLINE";

  private static final String LINE_TYPE = "LineType";

  private String lineType;

  public IceCadPolylineNode(IceCadNodeContainer container,
      IceCadSymbolTableRecord symbolTableRecord, List<Point3f> points) {
    this(container, symbolTableRecord, false, points);
  }

  public IceCadPolylineNode(IceCadNodeContainer container, List<Point3f> points) {
    this(container, null, false, points);
  }

  private IceCadPolylineNode(IceCadNodeContainer container,
      IceCadSymbolTableRecord symbolTableRecord, boolean copy, List<Point3f> points) {
    super(container, symbolTableRecord, copy, points);
    // Every new node starts with "Continuous", copies included; setLineType is the only other
    // place that writes this field.
    this.lineType = "Continuous";
    // These checks run after the superclass constructor has already been handed the list, so a
    // null or empty list reaches it before being rejected here.
    if (points == null)
      throw new IllegalArgumentException(
          "IceCadPolylineNode::ctor IceCadPolyLineNode requires a non-null list of points");
    if (points.size() == 0)
      throw new IllegalArgumentException(
          "IceCadPolylineNode::ctor IceCadPolyLineNode requires a non-empty list of points");
  }

  // ---------------------------------------------------------------------------
  // IceCadEntity Methods
  // ---------------------------------------------------------------------------
  @Override
  protected void addToData(MessageData data) {
    // Superclass fields go in first, and the line type is added after them.
    super.addToData(data);
    data.putString(LINE_TYPE, lineType);
  }

  @Override
  protected IceCadEntity createCopy(MessageData data) {
    // The copy flag is true and the points come from parsePoints on the received data. The line
    // type falls back to the constructor default, not this node's current value.
    return (new IceCadPolylineNode(getNodeContainer(), getSymbolTableRecord(), true,
        parsePoints(data)));
  }

  // ---------------------------------------------------------------------------
  // IceCadPolylineNode Methods
  // ---------------------------------------------------------------------------
  @Override
  public void setPoints(List<Point3f> points) {
    // Validation runs before delegating, so through this path the superclass never receives a null
    // or empty list.
    if (points == null)
      throw new IllegalArgumentException(
          "IceCadPolylineNode::setPoints IceCadPolyLineNode requires a non-null list of points");
    if (points.size() == 0)
      throw new IllegalArgumentException(
          "IceCadPolylineNode::setPoints IceCadPolyLineNode requires a non-empty list of points");
    super.setPoints(points);
  }

  public void setLineType(String lineType) {
    this.lineType = lineType;
    setModified();
  }

  public String getType() {
    return TYPE;
  }
}
