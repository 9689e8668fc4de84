/*
 * Electrical solution entity that holds electrical groups, a wire group and device or zone boxes.
 * It turns power intents into real box entities and solves its children with a custom child
 * solver. It collects Powerable entities by walking its subtree and takes the intent container
 * from the Solution it belongs to. Here the auto-add and auto-move toggles always read false, and
 * their setters ignore the value passed in.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularFloorBoxIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularIntentContainer;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularWallBoxIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.Powerable;

public class BasicElectricalSolution extends TypeValidatorEntity{

  public BasicElectricalSolution(String _id, TypeObject _type, OptionObject _option) {
    super(_id, _type, _option);
  }

  public BasicElectricalSolution(String _id, TypeObject _type) {
    this(_id, _type, _type.getDefaultOption());
  }

  public TypeValidatorEntity buildClone(BasicElectricalSolution att){
    super.buildClone(att);
    return (TypeValidatorEntity)att;
  }

  public EntityObject frameClone(EntityObject frameSolution) {
    BasicElectricalSolution clone = new BasicElectricalSolution(this.getId(), this.getCurrentType(), this.getCurrentOption());
    return buildFrameClone(clone, frameSolution);
  }

  public TypeValidatorEntity buildClone2(BasicElectricalSolution att){
      super.buildClone2(att);
      return (TypeValidatorEntity)att;
  }

  public Object clone() {
    BasicElectricalSolution att = new BasicElectricalSolution(this.getId(), this.currentType, this.currentOption);
    return this.buildClone(att);
  }

  public EntityObject buildFrameClone(BasicElectricalSolution att_clone, EntityObject frameSolution){
      super.buildFrameClone((TypeValidatorEntity)att_clone, frameSolution);

      return (EntityObject)att_clone;
  }

  /**
   * Floor-box and wall-box intents each get a BasicDeviceBox, and zone-box intents get a
   * BasicZoneBox. The intent and the box are linked in both directions, and the box is placed at
   * the intent's base point, marked modified and solved. The zone box is solved before it is added
   * to the tree, while device boxes are added first. Any other intent type creates nothing and
   * returns false.
   */
  public boolean addComponent(ModularPowerIntent myIntent) {
    boolean rval = false;
    if (myIntent instanceof ModularFloorBoxIntent) {
      BasicDeviceBox bdb = new BasicDeviceBox("Basic Device Box", Solution.typeObjectByName("Basic_Device_Box_Type"));
      myIntent.setRealEntity(bdb);
      bdb.setBasePoint(myIntent.getBasePoint());
      addToTree(bdb);
      bdb.setModified(true);
      bdb.solve();
      bdb.myIntent = myIntent;
      rval = true;
    } else if (myIntent instanceof ModularWallBoxIntent) {
      BasicDeviceBox bdb = new BasicDeviceBox("Basic Device Box", Solution.typeObjectByName("Basic_Device_Box_Type"));
      myIntent.setRealEntity(bdb);
      bdb.setBasePoint(myIntent.getBasePoint());
      addToTree(bdb);
      bdb.setModified(true);
      bdb.solve();
      bdb.myIntent = myIntent;
      rval = true;
    } else if (myIntent instanceof GenericModularZoneBoxIntent) {
      BasicZoneBox bdb = new BasicZoneBox("Basic Zone Box", Solution.typeObjectByName("Basic_Zone_Box_Type"));
      myIntent.setRealEntity(bdb);
      bdb.setBasePoint(myIntent.getBasePoint());
      bdb.setModified(true);
      bdb.solve();
      addToTree(bdb);
      bdb.myIntent = myIntent;
      rval = true;
    }
    return rval;
  }

  public void solve() {
    // Validation runs only when modified and always before the inherited solve, which reaches the
    // children through the child solver below.
    if(isModified()){
      modifyCurrentOption();
      validateChildTypes();
    }

    super.solve();
  }

  /**
   * Each call bumps the solve counter and then solves the children from last to first, skipping
   * wire groups. For example, children [A, W, B] with W a BasicWireGroup give the solve order B,
   * then A.
   */
  protected ChildSolver createChildSolver() {
    return new ChildSolver(this) {
      protected void solve() {
        // update the times solved count
        this.solveChildrenCalledCount++;
        // solve children in reverse order, skipping wire groups
        Vector childrenVector = BasicElectricalSolution.this.getChildrenVector();
        EntityObject lastOne = null;
        for (int i = childrenVector.size() - 1; i >= 0; i--) {
          EntityObject next = (EntityObject)childrenVector.get(i);
          if (!(next instanceof BasicWireGroup)) {
            next.solve();
          }
        }
      }
    };
  }

  /**
   * Returns the first wire group in child order, or null when there is none; any later wire groups
   * are ignored.
   */
  public BasicWireGroup getWireGroup() {
    BasicWireGroup rval = null;
    Iterator children = getChildren();
    while (children.hasNext()) {
      EntityObject next = (EntityObject)children.next();
      if (next instanceof BasicWireGroup) {
        rval = (BasicWireGroup)next;
        break;
      }
    }
    return rval;
  }

  /**
   * Returns null when this entity is not attached to a Solution.
   */
  public ModularIntentContainer getIntentContainer() {
    Solution solution = getSolution();
    ModularIntentContainer intentContainer = null;
    if (solution != null) {
      intentContainer = solution.getGenericIntentContainer();
    }
    return intentContainer;
  }

  public void addElectricalGroupToSolution(BasicElectricalGroup electricalGroup) {
  }


  /**
   * Keeps the breadth-first order of the walk, so Powerables nearer the top of the tree come first
   * in the result.
   */
  public Collection<Powerable> getAllPowerables() {
    Collection<Powerable> rval = new Vector<Powerable>();
    for (Enumeration childEnum = breadthFirstEnumeration(); childEnum.hasMoreElements();) {
      EntityObject next = (EntityObject)childEnum.nextElement();
      if (next instanceof Powerable) {
        Powerable nextPowerable = (Powerable)next;
        rval.add(nextPowerable);
      }
    }
    return rval;
  }

	/**
	 * Fixed at false; the matching setter stores nothing.
	 */
	public boolean getAutoAddCompenetsToggleValue(){
		return false;
	}

	public void setAutoAddCompenetsToggleValue(Boolean value){
	}

	/**
	 * Also fixed at false, with a setter that ignores its argument.
	 */
	public boolean getAutoMoveCompenetsToggleValue(){
		return false;
	}

	public void setAutoMoveCompenetsToggleValue(Boolean value){
	}

}
