/*
 * Lid entity placed in 3D on the trigger-aware transformable base. It adds two named rotations to
 * the inherited ones, takes its shadow setting from a global application flag and always counts as
 * a quantity of one.
 */
package net.dalmedex.catalogs.cableSystem;

import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Moveable3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class Lid extends TransformableTriggerUser implements Moveable3D
{
  public Lid(final String id, final TypeObject typeObject, final OptionObject option){
    super(id, typeObject, option);
  }

  @Override
  public Object clone(){
    return buildClone(new Lid(getId(), currentType, currentOption));
  }

  public EntityObject frameClone(final EntityObject source)
  {
    final Lid target = new Lid(this.getId(), this.getCurrentType(), this.getCurrentOption());
    return buildFrameClone(target, source);
  }

  @Override
  protected void calculateNamedPoints()
  {
    super.calculateNamedPoints();
  }

  @Override
  protected void calculateNamedRotations()
  {
    super.calculateNamedRotations();

    // Fixed quarter turns about Y and Z, regardless of the lid's current rotation.
    addNamedRotation("ASE_ROT", new Vector3f(0, (float) Math.toRadians(90), (float) Math.toRadians(90)));
    // Gives a half turn about Y when isSameFloat matches the world-space Y rotation to 3.14 within
    // 0.1, so a lid already turned about 180 degrees gets 180 and any other lid gets no rotation.
    addNamedRotation("SVG_ROT", new Vector3f(0, MathUtilities.isSameFloat(getRotationVectorWorldSpace().y, 3.14f, .1f) ? (float) Math.toRadians(180)
            : 0,  0));
  }

  @Override
  public boolean isAuto3DShadow() {
      return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
  }

  public String getPropertyEditorCategoryDefault()
  {
    return "Lid Properties";
  }
  @Override
  public float getItemQuantity()
  {
    return 1;
  }
}
