/*
 * Models a paper-space viewport entity. It holds its own size and center on the layout, the view
 * shown inside it (height, center and direction), optional front and back clipping, a twist angle
 * and an optional visual style. State only flows out, from this node into message data through
 * addToData; received updates and copies are refused with IllegalStateException. Point values are
 * copied into objects allocated in the constructor, each property setter marks the node modified,
 * and setDrawingSpace rejects model space.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADDrawingSpace;
import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADModelDrawingSpace;
import net.dalmedex.icecore.icecad.ice.tree.space.AutoCADPaperDrawingSpace;
import net.dalmedex.icecore.icecad.ice.tree.visualstyle.IceCadVisualStyleNode;
import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadViewportNode extends AbstractIceCadEntity {

  public static final String TYPE = "VIEWPORT";

  /**
   * These go out under "vpw" and "vph", together with the center point under "cp".
   */
  private float viewportWidth;
  private float viewportHeight;
  private Point3f centerPoint;
  /**
   * View height, view center and view direction go out under "vh", "vc" and "vd"; the view center
   * is two-dimensional.
   */
  private float viewHeight;
  private Point2f viewCenter;
  private Point3f viewDirection;

  /**
   * A clip distance is sent only while its flag is on, so a distance set while the flag is off
   * never leaves the node.
   */
  private boolean frontClipOn;
  private float frontClipDistance;
  private boolean backClipOn;
  private float backClipDistance;

  private double twistAngle;

  /**
   * This starts null. Only the style's name is sent, under "vs", and only once a style has been
   * set.
   */
  private IceCadVisualStyleNode visualStyle;

  private static final String VIEWPORT_WIDTH_KEY = "vpw";
  private static final String VIEWPORT_HEIGHT_KEY = "vph";
  private static final String CENTRE_POINT_KEY = "cp";

  private static final String VIEW_HEIGHT_KEY = "vh";
  private static final String VIEW_CENTER_KEY = "vc";
  private static final String VIEW_DIRECTION_KEY = "vd";

  private static final String FRONT_CLIP_ON_KEY = "fco";
  private static final String FRONT_CLIP_DISTANCE_KEY = "fcd";
  private static final String BACK_CLIP_ON_KEY = "bco";
  private static final String BACK_CLIP_DISTANCE_KEY = "bcd";

  private static final String TWIST_ANGLE_KEY = "vpta";

  private static final String VISUAL_STYLE_KEY = "vs";

  public IceCadViewportNode(IceCadNodeContainer container, IceCadSymbolTableRecord symbolTableRecord,
      AutoCADPaperDrawingSpace paperTab, float vpw, float vph, Point3f cp, float vh, Point2f vc, Point3f vd)
      throws CommandInvokeException {
    // Delegates with both clips off, zero clip distances and a zero twist angle.
    this(container, symbolTableRecord, paperTab, vpw, vph, cp, vh, vc, vd, false, // front clip flag
        0.0f, // front clip distance
        false, // back clip flag
        0.0f, // back clip distance
        0.0); // twist angle
  }

  public IceCadViewportNode(IceCadNodeContainer container, IceCadSymbolTableRecord symbolTableRecord,
      AutoCADPaperDrawingSpace paperTab, float vpw, float vph, Point3f cp, float vh, Point2f vc, Point3f vd,
      boolean fClip, float fClipDist, boolean bClip, float bClipDist, double twistAngle) {
    // The paper layout goes to the superclass. The copy flag is false because the class offers no
    // copy path.
    super(container, symbolTableRecord, false, paperTab);
    // The point objects must exist before setCenterPoint, setViewCenter and setViewDirection copy
    // into them. A null argument throws NullPointerException in those setters.
    this.centerPoint = new Point3f();
    this.viewCenter = new Point2f();
    this.viewDirection = new Point3f();
    this.viewportWidth = vpw;
    this.viewportHeight = vph;
    this.setCenterPoint(cp);
    this.viewHeight = vh;
    this.setViewCenter(vc);
    this.setViewDirection(vd);
    this.frontClipOn = fClip;
    this.frontClipDistance = fClipDist;
    this.backClipOn = bClip;
    this.backClipDistance = bClipDist;
    this.twistAngle = twistAngle;
  }

  // ---------------------------------------------------------------------------
  // IceCadEntity Methods
  // ---------------------------------------------------------------------------
  @Override
  protected void addToData(MessageData data) {
    // ALL nodes must do this first before adding custom data.
    super.addToData(data);

    // Add custom data fields if necessary
    data.putDouble(VIEWPORT_WIDTH_KEY, this.viewportWidth);
    // Float fields are widened to double when they are put into the message.
    data.putDouble(VIEWPORT_HEIGHT_KEY, this.viewportHeight);
    CadValueUtils.addPoint(data, this.centerPoint, CENTRE_POINT_KEY);

    data.putDouble(VIEW_HEIGHT_KEY, this.viewHeight);
    CadValueUtils.addPoint(data, this.viewCenter, VIEW_CENTER_KEY);
    CadValueUtils.addPoint(data, this.viewDirection, VIEW_DIRECTION_KEY);

    // The flag key is only ever written as true, so a disabled clip is sent as an absent key.
    if (this.frontClipOn) {
      data.putBoolean(FRONT_CLIP_ON_KEY, this.frontClipOn);
      data.putDouble(FRONT_CLIP_DISTANCE_KEY, this.frontClipDistance);
    }
    if (this.backClipOn) {
      data.putBoolean(BACK_CLIP_ON_KEY, this.backClipOn);
      data.putDouble(BACK_CLIP_DISTANCE_KEY, this.backClipDistance);
    }

    // The twist angle is always sent, even when it is zero.
    data.putDouble(TWIST_ANGLE_KEY, this.twistAngle);

    if (this.visualStyle != null) {
      data.putString(VISUAL_STYLE_KEY, this.visualStyle.getName());
    }
  }

  // ---------------------------------------------------------------------------
  // IceCadViewportNode Methods
  // ---------------------------------------------------------------------------

  public float getViewportWidth() {
    return this.viewportWidth;
  }

  public void setViewportWidth(float viewportWidth) {
    this.viewportWidth = viewportWidth;
    this.setModified();
  }

  public float getViewportHeight() {
    return this.viewportHeight;
  }

  public void setViewportHeight(float viewportHeight) {
    this.viewportHeight = viewportHeight;
    this.setModified();
  }

  public Point3f getCenterPoint() {
    // This returns the stored instance, as do getViewCenter and getViewDirection. Changing the
    // result alters the node without setModified.
    return (this.centerPoint);
  }

  public void setCenterPoint(Point3f centerPoint) {
    this.centerPoint.set(centerPoint.x, centerPoint.y, centerPoint.z);
    this.setModified();
  }

  public float getViewHeight() {
    return this.viewHeight;
  }

  public void setViewHeight(float viewHeight) {
    this.viewHeight = viewHeight;
    this.setModified();
  }

  public Point2f getViewCenter() {
    return (this.viewCenter);
  }

  public void setViewCenter(Point2f viewCenter) {
    this.viewCenter.set(viewCenter.x, viewCenter.y);
    this.setModified();
  }

  public Point3f getViewDirection() {
    return (this.viewDirection);
  }

  public void setViewDirection(Point3f viewDirection) {
    this.viewDirection.set(viewDirection.x, viewDirection.y, viewDirection.z);
    this.setModified();
  }

  public boolean isFrontClipOn() {
    return this.frontClipOn;
  }

  public void setFrontClipOn(boolean frontClipOn) {
    this.frontClipOn = frontClipOn;
    this.setModified();
  }

  public float getFrontClipDistance() {
    return this.frontClipDistance;
  }

  public void setFrontClipDistance(float frontClipDistance) {
    this.frontClipDistance = frontClipDistance;
    this.setModified();
  }

  public boolean isBackClipOn() {
    return this.backClipOn;
  }

  public void setBackClipOn(boolean backClipOn) {
    this.backClipOn = backClipOn;
    this.setModified();
  }

  public float getBackClipDistance() {
    return this.backClipDistance;
  }

  public void setBackClipDistance(float backClipDistance) {
    this.backClipDistance = backClipDistance;
    this.setModified();
  }

  public double getTwistAngle() {
    return this.twistAngle;
  }

  public void setTwistAngle(double twistAngle) {
    this.twistAngle = twistAngle;
    this.setModified();
  }

  public IceCadVisualStyleNode getVisualStyle() {
    return visualStyle;
  }

  public void setVisualStyle(IceCadVisualStyleNode visualStyle) {
    this.visualStyle = visualStyle;
    this.setModified();
  }

  @Override
  public void processReceivedEntityData(MessageData dataReceived) {
    // Every received update throws, so viewport data must not be routed here.
    throw new IllegalStateException("ICEcad should never be notified when a viewport it created is updated");
  }

  @Override
  protected IceCadEntity createCopy(MessageData dataReceived) {
    // Copy requests throw in the same way.
    throw new IllegalStateException("ICEcad should never be notified when a viewport it created is copied");
  }

  @Override
  public void setDrawingSpace(AutoCADDrawingSpace drawingSpace) {
    // Model space is rejected before the superclass sees it. Any other value, including null and
    // paper layouts, is passed on.
    if (drawingSpace instanceof AutoCADModelDrawingSpace)
      throw new IllegalArgumentException(
          "Cannot set viewports AutoCAD drawing space to model space, it must be set to a paper space layout");
    super.setDrawingSpace(drawingSpace);
  }

  public String getType() {
    return TYPE;
  }
}
