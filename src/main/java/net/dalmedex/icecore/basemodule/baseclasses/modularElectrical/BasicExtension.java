/*
 * An electrical entity that draws a wire route for a BasicWireIntent on the intent's behalf.
 * setWireIntent finds the two end points in this entity's space and bends the route at a corner.
 * It builds two straight segments plus a quad line through that corner and turns off the intent's
 * own drawing. Each draw method then destroys and redraws those three lines in the 2D, 3D or CAD
 * view, and destroy removes them and lets the intent draw again. solve runs the modified-only
 * checks, the superclass solve and wire validation, then moves an attached pin to the tag
 * position.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalUtility;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularBreakerRoomIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;
import net.dalmedex.icecore.basemodule.util.Pin;
import net.dalmedex.icecore.basemodule.util.Pinnable;
import net.dalmedex.icecore.basemodule.util.entitypainting.EntityPaintable;
import net.dalmedex.icecore.basemodule.util.entitypainting.IceLine;
import net.dalmedex.icecore.basemodule.util.entitypainting.IceQuadLine;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

import org.xith3d.scenegraph.Group;

public class BasicExtension extends BasicElectricalEntity implements Pinnable {
  protected BasicWireIntent wireIntent = null;
  protected IceLine myLineOne = null;
  protected IceLine myLineTwo = null;
  protected IceQuadLine quadLine = null;
  private String myID;
  private Pin pin;
  private boolean isPinned = false;

  /**
   * Distance in point coordinates, used both as the quad line's tolerance and as the threshold for
   * snapping or inserting corners in calculateValidWirePoints.
   */
  private static final int solveTolerance = 5;

  public BasicExtension(String id, TypeObject type) {
    this(id, type, type.getDefaultOption());
  }

  public BasicExtension(String id, TypeObject type, OptionObject option) {
    super(id, type, option);
  }

  // clone stuff.
  public TransformableEntity buildClone(BasicExtension that) {
    // Lets the superclass copy its state into the given instance; this overload only narrows the
    // argument type and returns the same object.
    super.buildClone(that);
    return that;
  }

  @Override
  public EntityObject frameClone(EntityObject entC) {
    // Builds a fresh instance with the same id, type and option so the frame copy keeps this
    // runtime class, then has buildFrameClone fill it in.
    BasicExtension newItem = new BasicExtension(getId(), getCurrentType(), getCurrentOption());
    return buildFrameClone(newItem, entC);
  }

  public TransformableEntity buildClone2(BasicExtension that) {
    super.buildClone2(that);
    return that;
  }

  @Override
  public Object clone() {
    // Reads the currentType and currentOption fields directly, where frameClone uses the getters.
    BasicExtension newItem = new BasicExtension(getId(), currentType, currentOption);
    return buildClone(newItem);
  }

  public EntityObject buildFrameClone(BasicExtension fram, EntityObject entC) {
    super.buildFrameClone(fram, entC);
    return fram;
  }

  // End of clone stuff.

  /**
   * The wire intent hooked up to this extension if there is one.
   */
  public BasicWireIntent getWireIntent() {
    return wireIntent;
  }

  /**
   * Stores the intent and, when it is non-null, rebuilds the drawn route; passing null only clears
   * the field and leaves any existing lines in place.
   */
  public void setWireIntent(BasicWireIntent wireIn) {
    wireIntent = wireIn;
    if (wireIn != null) {
      List wireGrips = wireIn.getGrips();
      getWorldPointFromLocal(MathUtilities.calculateMidpoint(MathUtilities.convertSpaces((TransformableEntity) wireIn.getOne(), this), MathUtilities.convertSpaces((TransformableEntity) wireIn.getTwo(), this)));
      getBoundingCube();

      Point3f newCube = null;
      Point3f oldCube = null;
      boolean use3DRoute = false;
      Color wireColor = Color.RED;
      Powerable one = wireIn.getOne();
      Powerable two = wireIn.getTwo();

      // Home-run case: one end is a breaker room intent and the other end has a real entity. The
      // other end is cast to GenericModularZoneBoxIntent with a BasicZoneBox real entity, so any
      // other type there throws ClassCastException.
      if ((one instanceof ModularBreakerRoomIntent || two instanceof ModularBreakerRoomIntent)
              && (one instanceof ModularBreakerRoomIntent ? two : one).hasRealEntity()) {
        if (one instanceof ModularBreakerRoomIntent) {
          // The zone box creates the home-run connection toward the breaker room's world base
          // point, and the breaker room's home-run point is converted into this entity's space.
          oldCube = ((BasicZoneBox) ((GenericModularZoneBoxIntent) two).getRealEntity()).createHomeRunConnection(wireIn, one.getBasePointWorldSpace());
          newCube = MathUtilities.convertSpaces(one.getHomeRunPoint(), (TransformableEntity) one, this);
        }
        else {
          oldCube = ((BasicZoneBox) ((GenericModularZoneBoxIntent) one).getRealEntity()).createHomeRunConnection(wireIn, two.getBasePointWorldSpace());
          newCube = MathUtilities.convertSpaces(two.getHomeRunPoint(), (TransformableEntity) two, this);
        }
        // Marks the route as home-run so the generic connection-point branch below is skipped, and
        // draws it black instead of the default red.
        use3DRoute = true;
        wireColor = Color.BLACK;
      }
      if (!use3DRoute) {
        // Each end picks its connection point facing the other end's world base point. A null
        // result leaves that end unset, and then no lines are built.
        Point3f oneWRCP = one.getConnectionPoint(two.getBasePointWorldSpace(), wireIn);
        Point3f twoWRCP = two.getConnectionPoint(one.getBasePointWorldSpace(), wireIn);
        if (oneWRCP != null) {
          // The point is converted twice: into this entity's space for drawing, and into the
          // intent's space for its first grip. The grip list must be non-empty or get(0) throws.
          oldCube = MathUtilities.convertSpaces(oneWRCP, (TransformableEntity) one, this);
          ((BasicAttributeGrip) wireGrips.get(0)).setLocation(MathUtilities.convertSpaces(oneWRCP, (TransformableEntity) one, wireIn));
          ((BasicAttributeGrip) wireGrips.get(0)).setAnchorLocation(MathUtilities.convertSpaces(oneWRCP, (TransformableEntity) one, wireIn));
        }
        if (twoWRCP != null) {
          newCube = MathUtilities.convertSpaces(twoWRCP, (TransformableEntity) two, this);
          ((BasicAttributeGrip) wireGrips.get(wireGrips.size() - 1)).setLocation(MathUtilities.convertSpaces(twoWRCP, (TransformableEntity) two, wireIn));
          ((BasicAttributeGrip) wireGrips.get(wireGrips.size() - 1)).setAnchorLocation(MathUtilities.convertSpaces(twoWRCP, (TransformableEntity) two, wireIn));
        }
      }
      // Lines are rebuilt only when both ends are known; otherwise any previous lines are kept.
      if (oldCube != null && newCube != null) {
        Point3f bend = BasicElectricalUtility.getBend(oldCube, newCube);
        float lengthToCorner = MathUtilities.calculateLength2D(oldCube, bend);
        float cornerTwo = MathUtilities.calculateLength2D(newCube, bend);
        final float approachOne = 6;
        // Each approach point is placed at leg length minus 6 along its leg toward the bend; for
        // example, a 20-unit leg gives a distance of 14.
        Point3f approachPointOne = MathUtilities.getPointAlongVector(lengthToCorner - approachOne, oldCube, bend);
        Point3f approachPointTwo = MathUtilities.getPointAlongVector(cornerTwo - approachOne, newCube, bend);
        // A leg of 6 or less would give a zero or negative distance, so the approach point
        // collapses onto the end point itself.
        if (lengthToCorner <= approachOne) approachPointOne = oldCube;
        if (cornerTwo <= approachOne) approachPointTwo = newCube;
        // Old lines are removed from every view before the fields are replaced, so they do not
        // stay drawn.
        destroyLines();
        myLineOne = new IceLine(this, "Wires", oldCube, approachPointOne, wireColor);
        myLineTwo = new IceLine(this, "Wires", approachPointTwo, newCube, wireColor);
        quadLine = new IceQuadLine(this, "Wires", approachPointOne, bend, approachPointTwo, wireColor, solveTolerance);
        // The intent stops drawing itself because this entity now draws the route; destroy turns
        // its drawing back on.
        wireIn.setDraw(false);
        wireIn.setModified(true);
        wireIn.solve();
      }
    }
  }

  @Override
  public void draw2D(int frame, Ice2DContainer container, SolutionSetting solSet) {
    // Each line is destroyed before being drawn again, so repeated frames do not stack copies in
    // the container.
    super.draw2D(frame, container, solSet);
    if (myLineOne != null) {
      myLineOne.destroy2D();
      myLineOne.draw2D(frame, container, solSet);
    }
    if (myLineTwo != null) {
      myLineTwo.destroy2D();
      myLineTwo.draw2D(frame, container, solSet);
    }
    if (quadLine != null) {
      quadLine.destroy2D();
      quadLine.draw2D(frame, container, solSet);
    }
  }

  public void insertNewWirePoints(List<Point3f> newWirePoints) {
  }

  public void draw3D(Group parentGroup, int frame) {
    // The dirty flag is read before super.draw3D runs, and the lines are rebuilt in 3D only when
    // it was set on entry.
    boolean dirty = isDirty(frame);
    super.draw3D(parentGroup, frame);
    if (dirty) {
      if (myLineOne != null) {
        myLineOne.destroy3D();
        myLineOne.draw3D(parentGroup, frame);
      }
      if (myLineTwo != null) {
        myLineTwo.destroy3D();
        myLineTwo.draw3D(parentGroup, frame);
      }
      if (quadLine != null) {
        quadLine.destroy3D();
        quadLine.draw3D(parentGroup, frame);
      }
    }
  }

  public void drawCad(ICadTreeNode node, int frame) {
    super.drawCad(node, frame);
    if (myLineOne != null) {
      myLineOne.destroyCad();
      myLineOne.drawCad(node, frame);
    }
    if (myLineTwo != null) {
      myLineTwo.destroyCad();
      myLineTwo.drawCad(node, frame);
    }
    if (quadLine != null) {
      quadLine.destroyCad();
      quadLine.drawCad(node, frame);
    }
  }

  /**
   * CAD objects are removed with destroyCad before each line redraws into the IceCad node
   * container.
   */
  public void drawIceCadDotNet(int frame, IceCadNodeContainer node, IceCadIceApp app) {
    super.drawIceCadDotNet(frame, node, app);
    if (myLineOne != null) {
      myLineOne.destroyCad();
      myLineOne.drawIceCadDotNet(frame, node, app);
    }
    if (myLineTwo != null) {
      myLineTwo.destroyCad();
      myLineTwo.drawIceCadDotNet(frame, node, app);
    }
    if (quadLine != null) {
      quadLine.destroyCad();
      quadLine.drawIceCadDotNet(frame, node, app);
    }
  }

  public void destroy() {
    super.destroy();
    destroyLines();
    if (wireIntent != null) {
      wireIntent.setDraw(true);
    }
  }

  /**
   * Removes the three lines from the 2D, 3D and CAD views but keeps the field references, so a
   * later draw call draws them again.
   */
  private void destroyLines() {
    if (myLineOne != null) {
      myLineOne.destroy2D();
      myLineOne.destroy3D();
      myLineOne.destroyCad();
    }
    if (myLineTwo != null) {
      myLineTwo.destroy2D();
      myLineTwo.destroy3D();
      myLineTwo.destroyCad();
    }
    if (quadLine != null) {
      quadLine.destroy2D();
      quadLine.destroy3D();
      quadLine.destroyCad();
    }
  }

  // Overwritten solve method
  public void solve() {
    // The indicator, option and child-type checks run only when modified and before the superclass
    // solve. Wire validation and the pin update run on every call, after it.
    if (isModified()) {
      // Do custom things that affect the appearance of this box model.
      validateIndicators();
      // Change the current option if necessary.
      modifyCurrentOption();
      // Check the types of the children.
      validateChildTypes();
    }
    super.solve();
    validateWires();
    // The pin follows calculateTagPosistion; pin is non-null here because addPin sets it before it
    // sets isPinned.
    if (isPinned()) {
      updatePinLocation();
    }
  }

  private void updatePinLocation() {
    pin.setBasePoint(calculateTagPosistion());
  }

  public void modifyCurrentOption() {
    super.modifyCurrentOption();
  }

  public void validateIndicators() {
  }

  public void validateWires() {
  }

  /**
   * Entries are null until setWireIntent has built the lines; the order is quad line, then first
   * and second segment.
   */
  public Collection<EntityPaintable> getEntityPaintables() {
    ArrayList<EntityPaintable> paintables = new ArrayList<EntityPaintable>();
    paintables.add(quadLine);
    paintables.add(myLineOne);
    paintables.add(myLineTwo);
    return paintables;
  }

  /**
   * Creates a Pin of type "Pin_Type" as a child in the tree and places it at the tag position. It
   * sets the pin's Is_Pinned attribute to true when that attribute exists, then solves the pin and
   * rechecks the children.
   */
  public void addPin() {
    pin = new Pin("Pin", Solution.typeObjectByName("Pin_Type"));
    addToTree(pin);
    Point3f pinPoint = calculateTagPosistion();
    pin.setBasePoint(pinPoint);
    Attribute isPinnedAttribute = pin.getAttributeObject("Is_Pinned");
    if (isPinnedAttribute != null) {
      isPinnedAttribute.setCurrentValueAsString("true");
    }
    isPinned = true;
    pin.setModified(true);
    pin.solve();
    validateChildTypes();
  }

  public void handlePin() {
  }

  public boolean isPinned() {
    return isPinned;
  }

  /**
   * Clears Is_Pinned on the pin and destroys it, but keeps the pin reference; isPinned becomes
   * false even when no pin existed.
   */
  public void removePin() {
    if (pin != null) {
      Attribute isPinnedAttribute = pin.getAttributeObject("Is_Pinned");
      if (isPinnedAttribute != null) {
        isPinnedAttribute.setCurrentValueAsString("false");
      }
      this.pin.specialDestroy();
    }
    this.isPinned = false;
  }

  /**
   * Returns the local origin (0, 0, 0); being protected, it can be overridden to place the pin and
   * marker elsewhere.
   */
  protected Point3f calculateTagPosistion() {
    return new Point3f();
  }

  public String getMyID() {
    return myID;
  }

  public void setMyID(String myID) {
    this.myID = myID;
  }

  // XML stuff
  protected void writeXMLFields(XMLWriter xmWriter, PersistentFileManager.FileWriter filWriter) throws IOException {
    super.writeXMLFields(xmWriter, filWriter);
    // The saved value is this object's hashCode, not the myID field, so loading sets myID to the
    // hash from the time of saving.
    xmWriter.writeTextElement("myID", hashCode() + "");
  }

  protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode childTreeNodes, PersistentFileManager.FileReader filRead) {
    super.setFieldInfoFromXML(node, childTreeNodes, filRead);
    // A missing element yields the string "null", not a null reference.
    this.setMyID(getStringValueFromXML("myID", node, "null"));
  }

  // end XML stuff

  public Point3f calculateMarkerPosition() {
    return calculateTagPosistion();
  }

  /**
   * Makes each step between consecutive points axis-aligned. The list is copied, but the Point3f
   * objects are shared, so snapping also changes the caller's points.
   */
  public static LinkedList<Point3f> calculateValidWirePoints(List<Point3f> uncheckedPoints) {
    LinkedList<Point3f> finished = new LinkedList<Point3f>();
    finished.addAll(uncheckedPoints);

    // size() is re-read each pass, so an inserted corner is checked against the next point. For
    // example, (0,0) to (10,20) inserts (0,20), and the pairs that follow differ on one axis only.
    // A list of zero or one point is returned unchanged.
    for (int i = 0; i < finished.size() - 1; i++) {
      if (Math.abs(finished.get(i).x - finished.get(i + 1).x) > solveTolerance &&
              Math.abs(finished.get(i).y - finished.get(i + 1).y) > solveTolerance) {
        // Both axes differ by more than 5, so a corner takes the first point's x and the second's
        // y, with z always 0.
        finished.add(i + 1, new Point3f(finished.get(i).x, finished.get(i + 1).y, 0.0f));
      }
      else if (Math.abs(finished.get(i).x - finished.get(i + 1).x) < solveTolerance)
        finished.get(i + 1).x = finished.get(i).x;
      else if (Math.abs(finished.get(i).y - finished.get(i + 1).y) < solveTolerance)
        finished.get(i + 1).y = finished.get(i).y;
    }
    return finished;
  }
}
