/*
 * Electrical group entity that expects a BasicElectricalSolution as its direct parent and reaches
 * the shared intent container through it. When the parent is not such a solution, or no container
 * exists, its lookups give null or an empty collection. solve revalidates the option and child
 * types only when the group is modified, then runs the inherited solve. addToSolution creates the
 * electrical solution if it is missing and then registers the group with it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularIntentContainer;

public class BasicElectricalGroup extends TypeValidatorEntity {
  public BasicElectricalGroup(String _id, TypeObject _type, OptionObject _option) {
    super(_id, _type, _option);
  }

  public BasicElectricalGroup buildClone(BasicElectricalGroup att){
    super.buildClone(att);
    return att;
  }

  public EntityObject frameClone(EntityObject frameSolution) {
    BasicElectricalGroup clone = new BasicElectricalGroup(this.getId(), this.getCurrentType(), this.getCurrentOption());
    return buildFrameClone(clone, frameSolution);
  }

  public Object clone() {
    BasicElectricalGroup att = new BasicElectricalGroup(this.getId(), this.currentType, this.currentOption);
    return this.buildClone(att);
  }

  public EntityObject buildFrameClone(BasicElectricalGroup att_clone, EntityObject frameSolution){
    super.buildFrameClone((TypeValidatorEntity)att_clone, frameSolution);
    return att_clone;
  }

  /**
   * Checks only the direct parent; a group nested deeper under an electrical solution gets null.
   */
  public BasicElectricalSolution getElectricalSolution() {
    BasicElectricalSolution rval = null;
    EntityObject parent = this.getParentEntity();
    if (parent instanceof BasicElectricalSolution) {
      rval = (BasicElectricalSolution)parent;
    }
    return rval;
  }

  public ModularIntentContainer getIntentContainer() {
    ModularIntentContainer intentContainer = null;
    BasicElectricalSolution electricalSolution = getElectricalSolution();
    if (electricalSolution != null) {
      intentContainer = electricalSolution.getIntentContainer();
    }
    return intentContainer;
  }

  /**
   * Returns a new Vector filled from the container, so adding to or removing from the result
   * leaves the container unchanged.
   */
  public Collection<BasicWireIntent> getAllWireIntents() {
    Collection<BasicWireIntent> rval = new Vector<BasicWireIntent>();
    ModularIntentContainer intentContainer = getIntentContainer();
    if (intentContainer != null) {
      rval.addAll(intentContainer.getAllWireIntents());
    }
    return rval;
  }

  /**
   * Option and child-type validation run before the inherited solve, so the children are solved
   * against the updated option.
   */
  public void solve() {
    if(isModified()){
      modifyCurrentOption();
      validateChildTypes();
    }
    super.solve();
  }

  /**
   * The electrical solution is created on demand, so the first group added to a Solution also sets
   * up its electrical solution.
   */
  public void addToSolution(Solution solution) {
    BasicElectricalSolution electricalSolution = solution.getElectricalSolution();
    if (electricalSolution == null) {
      electricalSolution = ModularElectricalSolutionUtilities.createElectricalSolution(solution);
    }
    electricalSolution.addElectricalGroupToSolution(this);
  }

}
