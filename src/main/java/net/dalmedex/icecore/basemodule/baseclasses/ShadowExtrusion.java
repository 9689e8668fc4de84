package net.dalmedex.icecore.basemodule.baseclasses;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;

/**
 * IceWALL Shadow Extrusion parent class  
 */
public class ShadowExtrusion extends TransformableTriggerUser  
{
  /**
   * Default constructor
   * 
   * @param instance_id - system instance id for object
   * @param type - type definition for object
   * @param option - option definition for object
   */
  public ShadowExtrusion(String instance_id, TypeObject type, OptionObject option)
  {
    super(instance_id,type,option);
    // Registers every named point up front so that later lookups by name, such as the ones in
    // calculateNamedPoints, find an existing point.
    setupNamedPoints();
  }
  
  /**
   * Used to create copy instances - important for inheritance
   * @param obj - reference to object that is needing a clone
   * @return reference to same type as current
   */
  public ShadowExtrusion buildClone( ShadowExtrusion obj )
  {
    // Returns the same object it was given, so subclass overrides can chain their own copying onto
    // this call.
    super.buildClone(obj);
    
    return obj;
  }
  
  /**
   * Used to create copy instances - important for inheritance
   * @param obj - reference to object that is needing a clone setup
   * @return reference to same type as current
   */
  public ShadowExtrusion buildClone2( ShadowExtrusion obj )
  {
    super.buildClone2( obj );
    
    return obj;
  }

  /**
   * Used to create copy instances - important for inheritance
   * @return reference to Object type
   */
  public Object clone()
  {
    // The copy keeps this entity's id, type and option, and buildClone then fills in the rest of
    // its state.
    return buildClone(new ShadowExtrusion(this.getId(),currentType,currentOption));
  }

  public EntityObject buildFrameClone( ShadowExtrusion obj, EntityObject parent )
  {
    super.buildFrameClone(obj, parent); 
    
    return obj;
  }
  
  /**
   * Convenience method to ensure that the entity's named points are setup properly
   */
  public void setupNamedPoints()
  {
    //the start/end extrusion points
    addNamedPoint("extStartPoint", new Point3f(0,0,0) );
    addNamedPoint("extEndPoint", new Point3f(0,0,0) );
    
    //the start/end extrusion points (for added clarity)
    addNamedPoint("extStart", new Point3f(0,0,0) );
    addNamedPoint("extEnd", new Point3f(0,0,0) );
    
    // P1 to CADELP10 start at the origin, and this class never moves them.
    addNamedPoint("P1", new Point3f() );
    addNamedPoint("P2", new Point3f() );
    addNamedPoint("P3", new Point3f() );
    addNamedPoint("P4", new Point3f() );
    
    addNamedPoint("SMP", new Point3f() );
    addNamedPoint("EMP", new Point3f() );
    addNamedPoint("CADEXTP1", new Point3f() );
    addNamedPoint("CADEXTP2", new Point3f() );
    addNamedPoint("CADEXTP3", new Point3f() );
    addNamedPoint("CADEXTP4", new Point3f() );
    addNamedPoint("CADELP8", new Point3f() );
    addNamedPoint("CADELP9", new Point3f() );
    addNamedPoint("CADELP10", new Point3f() );
    
  }
  
  /**
   * method to calculate the returned named points for this entity
   */
  protected void calculateNamedPoints()
  {
    //copy the parent dimensional values to the extent end point parts
    getNamedPointLocal("extStart").set( ((TypeableEntity)getParentEntity()).getNamedPointLocal("extStart") );
    // The parent must be a TypeableEntity that already has extStart and extEnd points. set copies
    // the coordinates, so this entity's points never share objects with the parent's.
    getNamedPointLocal("extEnd").set( ((TypeableEntity)getParentEntity()).getNamedPointLocal("extEnd") );
    getNamedPointLocal("extStartPoint").set( getNamedPointLocal("extStart") );
    getNamedPointLocal("extEndPoint").set( getNamedPointLocal("extEnd") );
  }

}
