/*
 * Electrical entity that keeps its ceiling placement and its pre-existing status as string
 * attributes. A value counts as true only when it is exactly "true". solve runs the inherited
 * solve, then the setHeight hook, then updateMarker. A Marker child follows the pre-existing
 * status: setPreExistingTrue can add a Marker at calculateMarkerPosition, while solving an entity
 * that is not pre-existing destroys its Marker. Each clone method builds a new instance with the
 * same id, type and option and hands it to the superclass copy routine.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.basemodule.util.Marker;
import net.dalmedex.icecore.basemodule.util.PreExistable;

public class BasicElectricalEntity extends TransformableEntity implements PreExistable {
  protected SimpleSnapper snapper;

  /**
   * Delegates with the type's default option, so _type must not be null.
   */
  public BasicElectricalEntity(String _id, TypeObject _type) {
    this(_id, _type, _type.getDefaultOption());
  }

  public BasicElectricalEntity(String _id, TypeObject _type, OptionObject _option) {
    super(_id, _type, _option);
  }

  public TransformableEntity buildClone(BasicElectricalEntity att){
    super.buildClone(att);
    return att;
  }

  public EntityObject frameClone(EntityObject frameSolution) {
    BasicElectricalEntity clone =
        new BasicElectricalEntity(this.getId(), this.getCurrentType(),
                                  this.getCurrentOption());
    return buildFrameClone(clone, frameSolution);
  }

  public TransformableEntity buildClone2(BasicElectricalEntity att){
      super.buildClone2(att);
      return (TransformableEntity)att;
  }

  /**
   * Reads the currentType and currentOption fields directly and returns the instance built by
   * buildClone, which is the same object passed in.
   */
  public Object clone() {
    BasicElectricalEntity att = new BasicElectricalEntity(this.getId(),
        this.currentType, this.currentOption);
    return this.buildClone(att);
    }

  public EntityObject buildFrameClone(BasicElectricalEntity att_clone,
                                      EntityObject frameSolution){
      super.buildFrameClone(att_clone, frameSolution);

      return att_clone;
  }



  /**
   * The check is exact and case-sensitive: a missing attribute, "True" or "yes" all give false.
   */
  public boolean isOnCeiling(){
      boolean rval = false;
      String tempString = getAttributeValueAsString("isOnCeiling");
      if(tempString != null)
          if(tempString.equals("true"))
              rval = true;

      return rval;
  }

  /**
   * Does nothing when the entity has no isOnCeiling attribute; unlike setPreExistingTrue, it never
   * creates one.
   */
  public void setIsOnCeiling(boolean onCeiling){
      Attribute a = getAttributeObject("isOnCeiling");
      if(a != null){
          if(onCeiling){
              a.setCurrentValueAsString("true");
          }else{
              a.setCurrentValueAsString("false");
          }
      }
  }

  public boolean isPinned(){
      return false;
  }

  /**
   * The height hook and the marker check run only after the inherited solve, so every solve also
   * removes a leftover Marker once Previously_Existing is no longer "true".
   */
  public void solve() {
    super.solve();
    setHeight();
    updateMarker();
  }

  /**
   * Empty in this class; subclasses override it to place the entity.
   */
  protected void setHeight() {
  }

  protected static final String REPORT_CEILING_GROUP_NAME = "Ceiling";
  protected static final String REPORT_FLOOR_GROUP_NAME = "Floor";
  protected static final String REPORT_WALL_GROUP_NAME = "Wall";


  /**
   * Acts only on entities that are not previously existing, and destroys the one Marker child
   * returned by getChildByClass, if there is one.
   */
  public void updateMarker() {
    if(!isPreviouslyExisting()){
      Marker m = (Marker)getChildByClass(Marker.class);
      if (m != null) {
        m.destroy();
      }
    }
  }


  protected float getAttributeValueFromElectricalConfiguration(String attributeDescription) {
    return 0.0f;
  }

  protected void setHeightForCeiling(float ceilingHeight) {
  }

  /**
   * Keeps x and y and sets z to floorHeight minus the entity height; for example, floorHeight 0
   * and height 12 give z = -12.
   */
  protected void setHeightForFloor(float floorHeight) {
    float myHeight = 0.0f;
    float z = floorHeight - getHeight();
    setBasePoint(getBasePoint3f().x, getBasePoint3f().y, z);
  }

  /**
   * Uses the same exact "true" match as isOnCeiling, so a missing attribute means not
   * pre-existing.
   */
  public boolean isPreviouslyExisting(){
    boolean isPreviouslyExisting = false;
    String tempString = getAttributeValueAsString("Previously_Existing");
    if(tempString != null){
      isPreviouslyExisting = tempString.equals("true");
    }
    return isPreviouslyExisting;
  }

  public void setPreExistingTrue(boolean createMarker){
    // Set the Previously_Existing attribute
    Attribute a = getAttributeObject("Previously_Existing");
    // An existing attribute is updated in place; otherwise a new one is built and put into the
    // attribute map under its own key.
    if(a != null){
      a.setCurrentValueAsString("true");
    } else {
      Attribute a2 = Attribute.createAttributeObject("Previously_Existing", "true");
      getAttributeHashMap().put(a2.getKey(), a2);
    }
    // The Marker joins the tree before it gets its base point, is flagged modified and is solved.
    if(createMarker){
      Marker m = new Marker("Marker", Solution.typeObjectByName("Marker"));
      addToTree(m);
      m.setBasePoint(calculateMarkerPosition());
      m.setModified(true);
      m.solve();
    }
  }

  /**
   * A missing attribute is not created here, and the Marker is kept unless removeMarker is true; a
   * later solve still removes it through updateMarker.
   */
  public void setPreExistingFalse(boolean removeMarker){
    Attribute a = getAttributeObject("Previously_Existing");
    if(a != null){
      a.setCurrentValueAsString("false");
    }
    if(removeMarker){
      Marker m = (Marker)getChildByClass(Marker.class);
      if(m != null)
        m.destroy();
    }
  }

  public void handlePreExisting(){
  }

  /**
   * This base version returns a new point at (0,0,0) on every call.
   */
  public Point3f calculateMarkerPosition(){
    Point3f markerPosition = new Point3f();
    return markerPosition;
  }

  protected boolean isPricingAvailableToUser() {
    return IceBoxConfiguration.isSMIPriceView();
  }

  /**
   * Changes the passed vector and returns that same object. With isNormalToSelf true, (1,0,1)
   * becomes (-1,0,2); otherwise x and y each lose π/2 and z is doubled.
   */
  public Vector3f correctConnectorRotation(Vector3f normal, Boolean isNormalToSelf){
      if(isNormalToSelf){
          normal.x*=-1;
          normal.z*=2;
      }else{
          normal.x-=(float)(Math.PI/2);
          normal.y-=(float)(Math.PI/2);
          normal.z*=2;
      }
      return normal;
  }
  //Intent Methods
  public int GetMaxNumberOfConnections(){
      // The base entity allows a single connection.
      return 1;
  }

}
