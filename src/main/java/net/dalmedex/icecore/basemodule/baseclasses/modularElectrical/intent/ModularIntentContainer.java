/*
 * Gives one place to reach the electrical solution's powerables and wire intents, and hosts the
 * modular intent solvers as its children. Every lookup goes through the cached main solution to
 * its electrical solution, takes all powerables, and filters them by type into providers, zone
 * boxes, breaker rooms, splitters and receivers. Wire intents are gathered from those groups into
 * duplicate-free vectors. Solving runs the inherited solve, then destroys the container if it
 * holds no solver besides the zone box and breaker room ones, then re-solves the wire group. A
 * solution keeps a single container: adding a second one to a solution that already has one
 * destroys the newcomer.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeValidatorEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.NoDuplicateVector;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntentFactory;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicElectricalSolution;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicWireGroup;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicZoneBox;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.GenericModularFloorBoxWireIntentSolver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.GenericModularSplitterIntentSolver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.GenericModularZoneBoxIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.GenericModularZoneBoxWireIntentSolver;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ModularBreakerRootWireIntentSolver;

/**
 * Entity that contains the modular intent solvers and gives access to the powerables and wire intents of the electrical
 * solution.
 */
public class ModularIntentContainer extends TypeValidatorEntity
{

  /**
   * Holds the last solution seen that reported itself as the main one. getRealSolution keeps
   * returning this value while the entity's current solution is null or not main, so lookups still
   * work when that is the case.
   */
  private Solution realSolution = null;

  /**
   * Constructor
   */
  public ModularIntentContainer(String id, TypeObject type, OptionObject option)
  {
    super(id, type, option);
  }// end ModularIntentContainer(...)

  /**
   * This method creates a {@link ModularIntentContainer} with the default option of the given type
   */
  public ModularIntentContainer(String id, TypeObject type)
  {
    this(id, type, type.getDefaultOption());
  }// end ModularIntentContainer(...)

  @Override
  public EntityObject frameClone(EntityObject entity)
  {
    // Builds a fresh container with the same id, type and option, then lets buildFrameClone fill
    // in the frame state relative to the given entity.
    return buildFrameClone(new ModularIntentContainer(getId(), getCurrentType(), getCurrentOption()), entity);
  }// end frameClone(...)

  public EntityObject buildFrameClone(ModularIntentContainer entity, EntityObject parent)
  {
    super.buildFrameClone(entity, parent);
    return entity;
  }// end buildFrameClone(...)

  @Override
  public Object clone()
  {
    return buildClone(new ModularIntentContainer(getId(), currentType, currentOption));
  }// end clone(...)

  public TypeableEntity buildClone(ModularIntentContainer clone)
  {
    super.buildClone(clone);
    return clone;
  }// end buildClone(...)

  @Override
  public void solve()
  {
    // The order matters: the inherited solve runs first, then validation may destroy the
    // container, and the wire group is notified last whatever validation decided.
    super.solve();
    validateIntentContainer();
    notifyWireGroup();
  }// end solve(...)

  public void notifyWireGroup()
  {
    ModularIntentContainer elec = this;
    if (elec != null)
    {
      // The wire group is null when there is no main solution or no electrical solution, and then
      // nothing is notified.
      BasicWireGroup g = elec.getWireGroup();
      if (g != null)
      {
        // The group is flagged as modified and then solved at once, so changes in this container
        // reach the wires in the same solve pass.
        g.setModified(true);
        g.solve();
      }// end if(...)
    }// end if(...)
  }// end notifyWireGroup(...)

  private void validateIntentContainer()
  {

    // The two removals act only on the vector returned here. If either solver is absent, its
    // lookup returns null and removing null leaves the vector as it was. For example, children
    // {zone box solver, breaker room solver} leave size 0 and the container is destroyed, while
    // adding a splitter solver keeps it alive.
    Vector children = getClonedChildrenVector();
    if (children != null)
    {
      children.remove(getZoneBoxWireIntentSolver());
      children.remove(getBreakerRoomWireIntentSolver());
      if (children.size() <= 0)
      {
        destroy();
      }// end if(...)
    }// end if(...)
    else
    {
      // A null children vector is treated the same as an empty one, so the container is destroyed.
      destroy();
    }// end else
  }// end validateIntentContainer(...)

  @Override
  public int getIndexForParent(EntityObject par)
  {
    if (par instanceof Solution)
    {
      // Under a Solution parent the container always reports index -99; every other parent gets
      // the inherited index.
      return -99;
    }// end if(...)

    return super.getIndexForParent(par);
  }// end getIndexForParent(...)

  @Override
  public void addToSolution(Solution sol)
  {
    // When the solution already has a generic intent container, this one is not added. merge then
    // destroys it, so the existing container stays the only one.
    ModularIntentContainer gic = sol.getGenericIntentContainer();
    if (gic == null)
    {
      super.addToSolution(sol);
    }// end if(...)
    else
    {
      // Merge
      merge(gic);
    }// end else
  }// end addToSolution(...)

  public void merge(ModularIntentContainer other)
  {
    // Nothing is taken from the other container. This container is simply destroyed.
    destroy();
  }// end merge(...)

  public Collection<Powerable> getAllPowerables()
  {
    // Always a new vector, and it stays empty when no electrical solution can be reached. Every
    // type filter below therefore returns an empty collection in that case.
    Collection<Powerable> result = new Vector<Powerable>();

    BasicElectricalSolution electricSol = getElectricalSolution();
    if (electricSol != null)
    {
      result.addAll(electricSol.getAllPowerables());
    }// end if(...)
    return result;
  }// end getAllPowerables(...)

  public Collection<PowerProvider> getPowerProviders()
  {
    Collection<PowerProvider> result = new Vector<PowerProvider>();
    for (Powerable item : getAllPowerables())
    {
      // Breaker room intents are excluded here even though they pass the PowerProvider test.
      // getBreakerRooms returns them on their own.
      if ((item instanceof PowerProvider) && !(item instanceof ModularBreakerRoomIntent))
      {
        result.add((PowerProvider) item);
      }// end if(...)
    }// end for(...)

    return result;
  }// end getPowerProviders(...)
  
  public Collection<PowerProvider> getZoneBoxes()
  {
    Collection<PowerProvider> result = new Vector<PowerProvider>();
    for (Powerable item : getAllPowerables())
    {
      // Junction box power intents count as zone boxes too. A zone box intent is skipped only when
      // its real entity is a BasicZoneBox that reports itself empty; any other real entity is
      // kept.
      if ((item instanceof GenericModularZoneBoxIntent) || item instanceof ModularJunctionBoxIntentPower)
      {
        if((item instanceof GenericModularZoneBoxIntent))
        {
                GenericModularZoneBoxIntent gen = (GenericModularZoneBoxIntent)item;
                if(gen.getRealEntity() instanceof BasicZoneBox)
                {
                        if(((BasicZoneBox)gen.getRealEntity()).isEmpty())
                        {
                                continue;
                        }
                }
        }
        result.add((PowerProvider) item);
      }// end if(...)
    }// end for(...)
    
    return result;
  }


  public Collection<PowerProvider> getBreakerRooms()
  {
    Collection<PowerProvider> result = new Vector<PowerProvider>();
    for (Powerable item : getAllPowerables())
    {
      if (item instanceof ModularBreakerRoomIntent)
      {
        result.add((PowerProvider) item);
      }// end if(...)
    }// end for(...)

    return result;
  }// end getBreakerRooms(...)

  public Collection<PowerProvider> getSplitters()
  {
    Collection<PowerProvider> result = new Vector<PowerProvider>();
    for (Powerable item : getAllPowerables())
    {
      if (item instanceof ModularSplitterIntent)
      {
        result.add((PowerProvider) item);
      }// end if(...)
    }// end for(...)

    return result;
  }// end getSplitters(...)

  public Collection<PowerReceiver> getPowerReceivers()
  {
    Collection<PowerReceiver> result = new Vector<PowerReceiver>();
    for (Powerable item : getAllPowerables())
    {
      if (item instanceof PowerReceiver)
      {
        result.add((PowerReceiver) item);
      }// end if(...)
    }// end for(...)

    return result;
  }// end getPowerReceivers(...)

  public Collection<BasicWireIntent> getPowerProvidersWireIntents()
  {
    // A NoDuplicateVector is used so that a wire intent shared by two providers appears only once
    // in the result.
    Collection<BasicWireIntent> result = new NoDuplicateVector<BasicWireIntent>();
    for (PowerProvider item : getPowerProviders())
    {
      // it doesn't matter if they are added already
      result.addAll(item.getWireIntents());
    }// end for(...)

    return result;
  }// end getPowerProvidersWireIntents(...)

  public Collection<BasicWireIntent> getPowerReceiversWireIntents()
  {
    Collection<BasicWireIntent> result = new NoDuplicateVector<BasicWireIntent>();
    for (PowerReceiver item : getPowerReceivers())
    {
      // it doesn't matter if they are added already
      result.addAll(item.getWireIntents());
    }// end for(...)

    return result;
  }// end getPowerReceiversWireIntents(...)

  public Collection<BasicWireIntent> getBreakerRoomWireIntents()
  {
    Collection<BasicWireIntent> result = new NoDuplicateVector<BasicWireIntent>();
    for (PowerProvider item : getBreakerRooms())
    {
      // it doesn't matter if they are added already
      result.addAll(item.getWireIntents());
    }// end for(...)

    return result;
  }// end getBreakerRoomWireIntents(...)

  public Collection<BasicWireIntent> getAllWireIntents()
  {
    // Unlike the per-group collectors, this one takes wires from every powerable, including
    // receivers and breaker rooms.
    Collection<BasicWireIntent> result = new NoDuplicateVector<BasicWireIntent>();
    for (Powerable item : getAllPowerables())
    {
      // it doesn't matter if they are added already
      result.addAll(item.getWireIntents());
    }// end for(...)

    return result;
  }// end getAllWireIntents(...)

  public Collection<BasicWireIntent> getUserCreatedWireIntents()
  {
    Collection<BasicWireIntent> result = new NoDuplicateVector<BasicWireIntent>();

    for (BasicWireIntent item : getAllWireIntents())
    {
      // Null entries are skipped before isUserCreated is called on them.
      if ((item != null) && item.isUserCreated())
      {
        result.add(item);
      }// end if(...)
    }// end for(...)

    return result;
  }// end getUserCreatedWireIntents(...)

  public Collection<BasicWireIntent> getSplitterWireIntents()
  {
    Collection<BasicWireIntent> result = new NoDuplicateVector<BasicWireIntent>();
    for (PowerProvider item : getSplitters())
    {
      // it doesn't matter if they are added already
      result.addAll(item.getWireIntents());
    }// end for(...)

    return result;
  }// end getSplitterWireIntents(...)

  public GenericModularSplitterIntentSolver getSplitterIntentSolver()
  {

    // Returns the first child that is a splitter intent solver, or null when there is none. The
    // three lookups below follow the same first-match pattern for their own solver class.
    Iterator info = getChildren();
    EntityObject holder = null;
    while (info.hasNext())
    {
      holder = (EntityObject) info.next();
      if (holder instanceof GenericModularSplitterIntentSolver)
      {
        return (GenericModularSplitterIntentSolver) holder;
      }
    }
    return null;
  }// end getSplitterIntentSolver(...)

  public GenericModularZoneBoxWireIntentSolver getZoneBoxWireIntentSolver()
  {

    Iterator info = getChildren();
    EntityObject holder = null;
    while (info.hasNext())
    {
      holder = (EntityObject) info.next();
      if (holder instanceof GenericModularZoneBoxWireIntentSolver)
      {
        return (GenericModularZoneBoxWireIntentSolver) holder;
      }
    }
    return null;
  }// end getZoneBoxWireIntentSolver(...)

  public GenericModularFloorBoxWireIntentSolver getFloorBoxWireIntentSolver()
  {

    Iterator info = getChildren();
    EntityObject holder = null;
    while (info.hasNext())
    {
      holder = (EntityObject) info.next();
      if (holder instanceof GenericModularFloorBoxWireIntentSolver)
      {
        return (GenericModularFloorBoxWireIntentSolver) holder;
      }
    }
    return null;
  }// end getFloorBoxWireIntentSolver(...)

  public ModularBreakerRootWireIntentSolver getBreakerRoomWireIntentSolver()
  {

    Iterator info = getChildren();
    EntityObject holder = null;
    while (info.hasNext())
    {
      holder = (EntityObject) info.next();
      if (holder instanceof ModularBreakerRootWireIntentSolver)
      {
        return (ModularBreakerRootWireIntentSolver) holder;
      }
    }

    return null;
  }// end getBreakerRoomWireIntentSolver(...)

  @Override
  protected ChildSolver createChildSolver()
  {
    // Replaces the default child solving so the order of the children can be controlled.
    return new ChildSolver(this)
    {
      @Override
      protected void solve()
      {
        {
          // The counter goes up once per pass, before any child is solved.
          solveChildrenCalledCount++;
          Vector children = ModularIntentContainer.this.getChildrenVector();
          EntityObject holder = null;
          // Children are solved from the last one to the first.
          for (int i = children.size() - 1; i >= 0; i--)
          {
            holder = (EntityObject) children.get(i);
            // The floor box solver is skipped here and solved last: it removes
            // the power indicative walls under its area, which the zone box
            // solver processes to create the intents.
            if (!(holder instanceof GenericModularFloorBoxWireIntentSolver))
            {
              holder.solve();
            }
          }

          // When no floor box solver is present, only the other children are solved in this pass.
          GenericModularFloorBoxWireIntentSolver zbin = ModularIntentContainer.this.getFloorBoxWireIntentSolver();
          if (zbin != null)
          {
            zbin.solve();
          }
        }
      }

    };
  }// end createChildSolver(...)

  protected Solution getRealSolution()
  {
    Solution s = getSolution();

    // Only a main solution replaces the cache, so a non-main solution never becomes the one used
    // for lookups.
    if ((s != null) && s.isMainSolution())
    {
      realSolution = s;
    }// end if(...)

    return realSolution;
  }// end getRealSolution(...)

  public BasicWireIntentFactory getWireIntentFactory()
  {
    Solution s = getRealSolution();

    if (s != null)
    {
      // Returns null when no main solution has ever been seen.
      return s.getGeneralWireIntentFactory();
    }// end if(...)

    return null;
  }// end getWireIntentFactory(...)

  public BasicElectricalSolution getElectricalSolution()
  {
    Solution s = getRealSolution();

    if (s != null)
    {
      // The electrical solution comes from the cached main solution, not from whatever solution
      // currently holds this entity.
      return s.getElectricalSolution();
    }// end if(...)

    return null;
  }// end getElectricalSolution(...)

  public BasicWireGroup getWireGroup()
  {
    BasicElectricalSolution elecSol = getElectricalSolution();
    if (elecSol != null)
    {
      // Null when either the main solution or its electrical solution is missing.
      return elecSol.getWireGroup();
    }// end if(...)
    return null;
  }// end getWireGroup(...)

}
