/*
 * Holds the state of one elevation marker: its owning entity and id, the CAD block reference and
 * insert point tied to it, a center point, and a bounding rectangle used for hit testing.
 * Selection is kept as a flag plus a current colour. setSelected switches currentColor between
 * selectedColor and white, and resetMouseOverColor returns it to white. translateBasePoint moves
 * the center point in place, so a center point must have been supplied first, through the Point3f
 * constructor or setCenterPoint.
 */
package net.lanmerex.icelib.main;

import ezjcom.JComVariant;

import java.awt.Color;
import java.awt.Rectangle;

import javax.vecmath.Point3f;

import net.lanmerex.acad.acax.IAcadBlockReference;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IceElevation {
  private int ownerHashCode;
  private IAcadBlockReference elevationBlockRef = null;

  /**
   * Copied from the entity once, in the constructor; setEntity does not refresh it.
   */
  private String elevationID = null;

  private TransformableEntity entity = null;
  private Point3f screenLocation = null;
  private boolean exists = true;
  private int cadObjectID;

  private JComVariant insertPoint = null;

  private Point3f centerPoint = null;

  private boolean front;

  /**
   * Integer bounds set through setShapeBounds; contains tests only a point's x and y against them.
   */
  private Rectangle elevationBoundingShape = new Rectangle();

  private Color blackColor = new Color(0, 0, 0);
  private Color whiteColor = Color.white;

  private Color selectedColor = Color.RED;
  /**
   * Starts as white, matching the unselected state that setSelected uses.
   */
  private Color currentColor = whiteColor;

  /**
   * @return Returns the currentColor.
   */
  public Color getCurrentColor() {
    return currentColor;
  }

  /**
   * IceElevation Constructor
   * 
   * @param entity -
   *            The TransformableEntity that 'owns'/creates this component
   */
  public IceElevation(TransformableEntity entity) {
    this.entity = entity;
    // A null entity leaves the id null.
    if (entity != null) elevationID = entity.getId();

  }

  /**
   * This constructor leaves entity and elevationID null.
   */
  public IceElevation(Point3f centerPoint) {
    this.centerPoint = centerPoint;
  }

  public IAcadBlockReference getElevationBlockRef() {
    return elevationBlockRef;
  }

  public void setElevationBlockRef(IAcadBlockReference elevationBlockRef) {
    this.elevationBlockRef = elevationBlockRef;
  }

  public String getElevationID() {
    return elevationID;
  }

  public EntityObject getEntity() {
    return entity;
  }

  public void setEntity(TransformableEntity entity) {
    this.entity = entity;
  }

  public Point3f getScreenLocation() {
    return screenLocation;
  }

  public void setScreenLocation(Point3f screenLocation) {
    this.screenLocation = screenLocation;
  }

  public int getCadObjectID() {
    return cadObjectID;
  }

  public void setCadObjectID(int cadObjectID) {
    this.cadObjectID = cadObjectID;
  }

  public JComVariant getInsertPoint() {
    return insertPoint;
  }

  public void setInsertPoint(JComVariant insertPoint) {
    this.insertPoint = insertPoint;
  }

  public boolean isFront() {
    return front;
  }

  public void setSelectedColor(Color selectedColor) {
    this.selectedColor = selectedColor;
  }

  public void setFront(boolean front) {
    this.front = front;
  }

  public Point3f getCenterPoint() {
    return centerPoint;
  }

  public void setCenterPoint(Point3f centerPoint) {
    this.centerPoint = centerPoint;
  }

  public void setShapeBounds(int x, int y, int width, int height) {
    elevationBoundingShape.setBounds(x, y, width, height);
  }

  /**
   * z is ignored. Following java.awt.Rectangle, for bounds (0,0,10,10) the point (0,5) is inside
   * and (10,5) is outside.
   */
  public boolean contains(Point3f worldLocation) {
    return (elevationBoundingShape.contains(worldLocation.x, worldLocation.y));
  }

  public void setMouseOverColor() {

  }

  public void resetMouseOverColor() {
    this.currentColor = this.whiteColor;
  }

  /**
   * Translate Elevation's base location in x and y; the z value is kept.
   * 
   * @param dx -
   *            The offset in x value
   * @param dy -
   *            The offset in y value
   * @param dz -
   *            Not used
   * @param localTransform -
   *            Not used
   *
   */
  public void translateBasePoint(float dx, float dy, float dz, boolean localTransform) {
    // Only x and y move, and dz and localTransform are not read. A center of (1,2,3) with offsets
    // (4,5,6) becomes (5,7,3).
    setCenterPoint(centerPoint.x + dx, centerPoint.y + dy, centerPoint.z);
  }

  /**
   * Sets the Center Point of the Elevation
   */
  public void setCenterPoint(float x, float y, float z) {
    // Writes into the existing Point3f instead of replacing it, so every holder of that object
    // sees the change. It fails with a NullPointerException when no center point was set.
    centerPoint.x = x;
    centerPoint.y = y;
    centerPoint.z = z;
  }

  /**
   * @return Returns the elevationBoundingShape.
   */
  public Rectangle getElevationBoundingShape() {
    return elevationBoundingShape;
  }

  /**
   * @return Returns the ownerHashCode.
   */
  public int getOwnerHashCode() {
    return ownerHashCode;
  }

  /**
   * @param ownerHashCode
   *          The ownerHashCode to set.
   */
  public void setOwnerHashCode(int ownerHashCode) {
    this.ownerHashCode = ownerHashCode;
  }

  private boolean selected = false;
  private boolean single = false;

  public boolean isSingle() {
    return single;
  }

  public void setSingle(boolean single) {
    this.single = single;
  }

  public boolean isSelected() {
    return selected;
  }

  public void setSelected(boolean selected) {
    if (selected) {
      this.selected = selected;
      currentColor = selectedColor;
    }
    else {
      this.selected = selected;
      currentColor = whiteColor;
    }

  }

  /**
   * Unlike setSelected, this changes only the colour and leaves the selected flag as it is.
   */
  public void setSelectedColor() {
    currentColor = selectedColor;
  }

  protected void writeToXMLFile(Element element, Document doc) {
  }

}
