/*
 * Defines a connector entity that adds almost no behaviour to TransformableTriggerUser. It
 * registers no named points of its own and contributes nothing when a cut solution is built. Its
 * geometric center is offset to half X and half Z instead of sitting at the origin in x.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class BasicConcaveConnector extends TransformableTriggerUser
{

  public BasicConcaveConnector(String id, TypeObject thisType, OptionObject thisOption)
  {
    super(id, thisType, thisOption);
    // This is empty here, so calculateNamedPoints has only the superclass's points to work with.
    setupNamedPoints();
  }

  public BasicConcaveConnector buildClone(BasicConcaveConnector newEntity)
  {
    super.buildClone(newEntity);
    return newEntity;
  }
  
  public BasicConcaveConnector buildClone2(BasicConcaveConnector newEntity)
  {
    super.buildClone2(newEntity);
    return newEntity;
  }
  
  public Object clone()
  {
    // The copy is built from the same id, type and option, and buildClone then copies the
    // superclass state onto it.
    BasicConcaveConnector scrn =
      new BasicConcaveConnector(getId(), currentType, currentOption);
    return buildClone(scrn);
  }

  public EntityObject buildFrameClone(BasicConcaveConnector newEntity, EntityObject SurfacesT_CAD)
  {
    super.buildFrameClone(newEntity, SurfacesT_CAD);

    return newEntity;
  }

  public void solve()
  {
    super.solve();
  }

  protected void setupNamedPoints()
  {  
  }
  
  protected void calculateNamedPoints()
  {
    super.calculateNamedPoints();
  }

  // --------------------------------------------------------------------------
  //
  // Custom Methods
  //
  // --------------------------------------------------------------------------

  public void addOnTheFlyAttribute()
  {
    super.addOnTheFlyAttribute();
  }

  public void getOnTheFlyAttributes(Collection<Attribute> collection)
  {
    super.getOnTheFlyAttributes(collection);
  }

  public void setLocalVariables(String entityID)
  {
    super.setLocalVariables(entityID);
  }

  public void addToCutSolution(Vector myVector, Vector sourceDestinationVector,
    Solution destination, boolean clip)
  {
    // nothing is added to the cut solution
  }

  @Override
  protected void calculateGeometricCenter()
  {
    // The center is not x-centered: X=40 and Z=70 give (20, 0, 35). This suggests the local origin
    // sits on the entity's -x edge rather than its middle.
    setGeometricCenterPointLocal(new Point3f(this.getXDimension() / 2.0f, 0.0f, this
      .getZDimension() / 2.0f));
  }
}
