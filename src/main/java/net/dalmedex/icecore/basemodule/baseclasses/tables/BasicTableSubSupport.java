/*
 * Models a support component that supplies possible heights and copies the main support's height
 * into its own "Support_Height_Indicator" attribute. BasicTableMainSupport collects those heights
 * from getSupportHeightList when it builds its on-the-fly height choices. That method hands this
 * entity's possible options to BasicSupportEntity. A modified solve first writes the nearest
 * BasicTableMainSupport ancestor's height into the indicator and then lets the superclass modify
 * the option. Its geometric centre is half its Z dimension above the local origin.
 */
package net.dalmedex.icecore.basemodule.baseclasses.tables;

import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSupportEntity;
import net.dalmedex.icecore.basemodule.interfaces.SupportHeightEntity;

public class BasicTableSubSupport extends TransformableEntity implements
    SupportHeightEntity {

  public BasicTableSubSupport(String id, TypeObject inType, OptionObject inOptions) {
    super(id, inType, inOptions);
  }

  public BasicTableSubSupport buildClone(BasicTableSubSupport inEntity) {
    super.buildClone(inEntity);
    return inEntity;
  }

  public BasicTableSubSupport buildClone2(BasicTableSubSupport inEntity) {
    super.buildClone2(inEntity);
    return inEntity;
  }

  @Override
  public Object clone() {
    BasicTableSubSupport result = new BasicTableSubSupport(getId(), currentType,
        currentOption);
    return buildClone(result);
  }

  public EntityObject buildFrameClone(BasicTableSubSupport frameClone,
      EntityObject newParent) {
    super.buildFrameClone(frameClone, newParent);
    return frameClone;
  }

  @Override
  public void solve() {
    // Only a modified sub support refreshes its indicator, option and child types before the
    // superclass solve.
    if (isModified() == true) {
      modifyCurrentOption();
      validateChildTypes();
    }
    super.solve();
  }

  /**
   * Adds no parts to the cut or boring lists.
   */
  public void addToCutSolution(Vector inCutPartsList,
      Vector inBoringPartsList, Solution inSolution, boolean inInternalNote) {
  }

  /**
   * Does not call the superclass; the centre is always (0, 0, Z/2), so a Z dimension of 28 gives
   * (0, 0, 14).
   */
  protected void calculateGeometricCenter() {
    setGeometricCenterPointLocal(new Point3f(0, 0, getZDimension() / 2));
  }

  @Override
  public String getPropertyEditorCategoryDefault() {
    return "Support Components";
  }

  @Override
  public void getSupportHeightList(Collection<String> inList) {
    // The main support's on-the-fly height list is gathered through this method.
    BasicSupportEntity.getSupportHeightList(this, inList, getPossibleOptions());
  }
  
  public void modifyCurrentOption(){
    // Must run before the superclass so that option changes see the main support's current height.
    validateIndicators();
    super.modifyCurrentOption();
  }
  
  protected void validateIndicators(){
    BasicTableMainSupport support = getMainSupport();
    // Without a main support ancestor the indicator keeps its previous value.
    if(support != null){
      applyChangesForAttribute("Support_Height_Indicator", support.getSupportHeight() + "");
    }
  }

    public BasicTableMainSupport getMainSupport()
    {

        // Walks up the parent chain and returns the nearest BasicTableMainSupport, or null when
        // none is found.
        EntityObject parent = this.getParentEntity();
        while(parent != null)
        {
            if(parent instanceof BasicTableMainSupport)
            {
                return (BasicTableMainSupport)parent;
            }
            parent = parent.getParentEntity();
        }
        return null;
    }
}
