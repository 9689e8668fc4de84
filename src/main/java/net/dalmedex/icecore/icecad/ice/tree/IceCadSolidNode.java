/*
 * Models a four-corner solid entity whose corners live in four Point3f objects owned by the node,
 * each overwritten in place by its setter and then marked modified. addToData sends the corners
 * under the keys "1" to "4" after the superclass fields. processReceivedEntityData reads the same
 * four keys back and applies them through the setters. The setters copy coordinates, so the
 * objects passed in are not kept, while the getters hand out the node's own instances.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadSolidNode extends AbstractIceCadEntity {

  public static final String TYPE = "SOLID";

  /**
   * Each of these is allocated once in the constructor, and its values change by having
   * coordinates copied into it.
   */
  private final Point3f point1;
  private final Point3f point2;
  private final Point3f point3;
  private final Point3f point4;

  /**
   * addToData and processReceivedEntityData share these keys, so the written and read names must
   * stay the same.
   */
  private static final String POINT1 = "1";
  private static final String POINT2 = "2";
  private static final String POINT3 = "3";
  private static final String POINT4 = "4";

  public IceCadSolidNode(IceCadNodeContainer container, IceCadSymbolTableRecord symbolTableRecord,
      Point3f point1, Point3f point2, Point3f point3, Point3f point4) {
    this(container, symbolTableRecord, false, point1, point2, point3, point4);
  }

  public IceCadSolidNode(IceCadNodeContainer container, Point3f point1, Point3f point2,
      Point3f point3, Point3f point4) {
    this(container, null, false, point1, point2, point3, point4);
  }

  private IceCadSolidNode(IceCadNodeContainer container,
      IceCadSymbolTableRecord symbolTableRecord,boolean copy, Point3f point1, Point3f point2,
      Point3f point3, Point3f point4) {
    super(container, symbolTableRecord,copy);
    // The points must exist before the setters run, because each setter writes into its field
    // rather than replacing it. A null argument fails with NullPointerException inside the setter.
    this.point1 = new Point3f();
    this.point2 = new Point3f();
    this.point3 = new Point3f();
    this.point4 = new Point3f();     
    this.setPoint1(point1);
    this.setPoint2(point2);
    this.setPoint3(point3);
    this.setPoint4(point4);
  }

  // ---------------------------------------------------------------------------
  // IceCadEntity Methods
  // ---------------------------------------------------------------------------
  @Override
  protected void addToData(MessageData data) {
    // ALL nodes must do this first before adding custom data.
    super.addToData(data);

    // Add custom data fields if necessary
    CadValueUtils.addPoint(data, this.getPoint1(), POINT1);
    CadValueUtils.addPoint(data, this.getPoint2(), POINT2);
    CadValueUtils.addPoint(data, this.getPoint3(), POINT3);
    CadValueUtils.addPoint(data, this.getPoint4(), POINT4);
  }

  @Override
  public void processReceivedEntityData(MessageData data) {
    // All four points are extracted before any setter runs, so an extraction that throws leaves
    // every corner unchanged.
    Point3f point1 = CadValueUtils.extractPoint(data, POINT1);
    Point3f point2 = CadValueUtils.extractPoint(data, POINT2);
    Point3f point3 = CadValueUtils.extractPoint(data, POINT3);
    Point3f point4 = CadValueUtils.extractPoint(data, POINT4);
    // Each setter calls setModified, so one received update marks the node modified four times.
    this.setPoint1(point1);
    this.setPoint2(point2);
    this.setPoint3(point3);
    this.setPoint4(point4);
  }    
  
  @Override
  protected IceCadEntity createCopy(MessageData data) {
    throw new IllegalStateException("NOT YET IMPLEMENTED");
  }   

  // ---------------------------------------------------------------------------
  // IceCadSolidNode Methods
  // ---------------------------------------------------------------------------
  public void setPoint1(Point3f point) {
    // Only the coordinates are copied, so later changes to the argument do not affect the node.
    this.point1.set(point.x, point.y, point.z);
    this.setModified();
  }

  public Point3f getPoint1() {
    // This returns the stored instance, and the same goes for the other three getters. Mutating
    // the result changes the corner without calling setModified.
    return this.point1;
  }
  
  public void setPoint2(Point3f point) {
    this.point2.set(point.x, point.y, point.z);
    this.setModified();
  }  

  public Point3f getPoint2() {
    return this.point2;
  }
  
  public void setPoint3(Point3f point) {
    this.point3.set(point.x, point.y, point.z);
    this.setModified();
  }  

  public Point3f getPoint3() {
    return this.point3;
  }

  public void setPoint4(Point3f point) {
    this.point4.set(point.x, point.y, point.z);
    this.setModified();
  }  

  public Point3f getPoint4() {
    return this.point4;
  }  
  
  public String getType() {
    return TYPE;
  }
}
