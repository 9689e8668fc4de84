/*
 * Powers modular electrical intents and tracks which zone each one belongs to. It keeps the zone
 * provider's splitter and receiver vectors in step with that membership: updateZone moves the
 * intent from the old zone's vector to the new one, and destroy takes it out before the inherited
 * teardown. The concrete subtype picks the vector: splitter and junction box power intents go to
 * the splitter vector, while floor box, generic junction box and wall box intents go to the
 * receiver vector. Other helpers find or create the electrical solution and read the parent
 * splitter and device box chain for the wall set and horizontal wiring.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import java.util.Collection;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicDeviceBox;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicElectricalSolution;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.BasicSplitter;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.GenericModularJunctionBoxIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ModularElectricalSolutionUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ZoneIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ZoneProvider;
import net.dalmedex.industry.walls.AbstractWallSet;

public class ModularPowerIntent extends GenericPowerIntent
{

  /**
   * The zone this intent is currently listed in. It stays null until updateZone or the setter
   * assigns it, and destroy and updateZone use it to find the vectors to remove this intent from.
   */
  private ZoneIntent myZoneIntent;

  public ModularPowerIntent(String id, TypeObject type)
  {
    super(id, type);
  }// end ModularPowerIntent(...)

  public ModularPowerIntent(String id, TypeObject type, OptionObject option)
  {
    super(id, type, option);
  }// end ModularPowerIntent(...)

  public ModularPowerIntent(String id, String name, TypeObject type, OptionObject option)
  {
    super(id, name, type, option);
  }// end ModularPowerIntent(...)

  public ModularPowerIntent(String id, String name, TypeObject type, OptionObject option, Point3fWithUndo location)
  {
    super(id, name, type, option, location);
  }// end ModularPowerIntent(...)

  public ModularPowerIntent buildClone(ModularPowerIntent clone)
  {
    super.buildClone(clone);
    return clone;
  }// end buildClone(...)

  public ModularPowerIntent buildClone2(ModularPowerIntent clone)
  {
    super.buildClone2(clone);
    return clone;
  }// end buildClone2(...)

  @Override
  public Object clone()
  {
    return buildClone(new ModularPowerIntent(getId(), currentType, currentOption));
  }// end clone(...)

  public EntityObject buildFrameClone(ModularPowerIntent entity, EntityObject parent)
  {
    super.buildFrameClone(entity, parent);
    return entity;
  }// end buildFrameClone(...)

  public BasicElectricalSolution getElectricalSolution()
  {
    // A null solution from getRealSolution gives a null result. Otherwise an existing electrical
    // solution child of that solution is preferred.
    Solution s = getRealSolution();

    if (s != null)
    {

      // first look to see if it has one as a child
      BasicElectricalSolution result = (BasicElectricalSolution) s.getChildByInterface(BasicElectricalSolution.class);

      if (result == null)
      {
        // When the solution has no electrical solution child yet, creation is handed to the
        // utility class for this solution.
        return ModularElectricalSolutionUtilities.createElectricalSolution(s);
      }// end if(...)
      else
      {
        return result;
      }// end else
    }// end if(...)

    return null;
  }// end getElectricalSolution(...)

  /**
   * For ModularPowerIntent, this doesn't do anything.
   */
  @Override
  protected void snapToClosePowerIntentHost()
  {
    // Do NOTHING
  }// end snapToClosePowerIntentHost(...)

  @Override
  public BasicWireIntent addWireIntent(Powerable powerable)
  {
    // Adds nothing to the inherited behaviour; the wire intent is passed through unchanged.
    BasicWireIntent wi = super.addWireIntent(powerable);
    return wi;
  }// end addWireIntent(...)

  @Override
  public void updateZone(PowerProvider provider)
  {
    // A null provider leaves both the zone vectors and myZoneIntent unchanged.
    if (provider != null)
    {
      // The provider's real entity must be a ZoneProvider, or this cast throws ClassCastException.
      ZoneProvider pentity = (ZoneProvider) provider.getRealEntity();
      Vector t_pSplittersVector = pentity.getZoneSplitterIntents();
      Vector t_pReceivers = pentity.getZoneReceiverIntents();

      // Removal from the old zone runs before the add. Moving an intent into the zone it is
      // already in therefore removes one entry and appends one, leaving it listed once.
      if (myZoneIntent != null)
      {
        ZoneProvider entity = (ZoneProvider) myZoneIntent.getRealEntity();
        Vector t_splittersVector = entity.getZoneSplitterIntents();
        Vector t_rceivers = entity.getZoneReceiverIntents();

        // Need to remove this intent from the previous zone's vectors
        if ((this instanceof ModularSplitterIntent) || (this instanceof ModularJunctionBoxIntentPower))
        {
          t_splittersVector.remove(this);
        }// end if (...)
        else if (this instanceof ModularFloorBoxIntent)
        {
          t_rceivers.remove(this);
        }// end if (...)
        else if (this instanceof GenericModularJunctionBoxIntent)
        {
          t_rceivers.remove(this);
        }// end if (...)
        else if (this instanceof ModularWallBoxIntent)
        {
          t_rceivers.remove(this);
        }// end if (...)

      }// end if(...)

      // Now it's time to add it to the new zone's vectors
      if ((this instanceof ModularSplitterIntent) || (this instanceof ModularJunctionBoxIntentPower))
      {
        // An intent matching none of the four type tests is neither removed nor added, but
        // myZoneIntent below is still switched to the new provider.
        t_pSplittersVector.add((PowerProvider) this);
      }// end if (...)
      else if (this instanceof ModularFloorBoxIntent)
      {
        t_pReceivers.add((PowerReceiver) this);
      }// end if (...)
      else if (this instanceof GenericModularJunctionBoxIntent)
      {
        t_pReceivers.add((PowerReceiver) this);
      }// end if (...)
      else if (this instanceof ModularWallBoxIntent)
      {
        t_pReceivers.add((PowerReceiver) this);
      }// end if (...)

      // The provider also has to be a ZoneIntent for this cast to succeed.
      myZoneIntent = (ZoneIntent) provider;

    }// end if(...)
  }// end updateZone(...)

  @Override
  public void solve()
  {
    super.solve();
  }// end solve(...)

  public ZoneIntent getMyZoneIntent()
  {
    return myZoneIntent;
  }// end getMyZoneIntent(...)

  public void setMyZoneIntent(ZoneIntent myZoneIntent)
  {
    this.myZoneIntent = myZoneIntent;
  }// end setMyZoneIntent(...)

  private boolean isBreakerRoom()
  {
    return false;
  }// end isBreakerRoom(...)

  @Override
  public void destroy()
  {
    // Lets remove this intent from the zone arrays
    if (myZoneIntent != null)
    {
      // Only a real entity that is a ZoneProvider has zone vectors to clean. Otherwise destruction
      // goes straight to the inherited teardown.
      PowerIntentinator intentinator = myZoneIntent.getRealEntity();
      if ((intentinator != null) && (intentinator instanceof ZoneProvider))
      {
        ZoneProvider zoneProvider = (ZoneProvider) intentinator;

        if ((this instanceof ModularSplitterIntent) || (this instanceof ModularJunctionBoxIntentPower))
        {
          zoneProvider.getZoneSplitterIntents().remove(this);
        }// end if (...)
        else if (this instanceof ModularFloorBoxIntent)
        {
          zoneProvider.getZoneReceiverIntents().remove(this);
        }// end if (...)
        else if (this instanceof GenericModularJunctionBoxIntent)
        {
          zoneProvider.getZoneReceiverIntents().remove(this);
        }// end if (...)
        else if (this instanceof ModularWallBoxIntent)
        {
          zoneProvider.getZoneReceiverIntents().remove(this);
        }// end if (...)
      }// end if(...)
    }// end if(...)

    // The inherited teardown runs after the zone vectors no longer list this intent.
    super.destroy();
  }// end destroy(...)

  public boolean hasSplitterChild()
  {
    // Returns true when the real typeable entity has at least one BasicSplitter among the children
    // returned for these flags. It is false when there is no such entity.
    TypeableEntity entity = getRealTypeableEntity();
    if (entity != null)
    {
      if (!entity.getChildrenByClass(BasicSplitter.class, false, true).isEmpty())
      {
        return true;
      }// end if(...)
    }// end if(...)
    return false;
  }// end hasSplitterChild(...)

  public boolean connectToWallSplitter()
  {
    return false;
  }// end connectToWallSplitter(...)

  public boolean wireIsUserCreated()
  {
    Collection wires = getWireIntents();
    boolean isUser = false;
    // The cast assumes every element of getWireIntents is a BasicWireIntent. After the loop every
    // wire of this intent has a creator. The result is true if at least one wire was created by
    // this intent and is marked user created.
    for (BasicWireIntent wire : (Collection<BasicWireIntent>) wires)
    {
      if (wire.getCreator() == null)
      {
        // wires without a creator are claimed by this intent
        wire.setCreator(this);
      }
      if (wire.getCreator().equals(this) && wire.isUserCreated())
      {
        isUser = true;
      }
    }
    return isUser;
  }// end wireIsUserCreated(...)
  
  public AbstractWallSet getProvidersWallSet()
  {
          // The parent must be a BasicSplitter and its parent a BasicDeviceBox. Only then is the
          // device box's parent wall set returned; any other shape of the chain gives null.
          EntityObject splitterEntity = this.getParentEntity();
          
          if(splitterEntity == null || !(splitterEntity instanceof BasicSplitter))
          {
                  return null;
          }
          
          EntityObject parentEntity = splitterEntity.getParentEntity();
          
          if(parentEntity == null || !(parentEntity instanceof BasicDeviceBox))
          {
                  return null;
          }
          
          return ((BasicDeviceBox)parentEntity).getParentWallSet();
  }// end getProvidersWallSet(...)
  
  public boolean providerWantsToWireHorizontally()
  {
          // The parent is asked first if it is a device box; otherwise the grandparent is checked.
          // With no device box at either level, or no parent at all, the answer is false.
          EntityObject parentEntity = this.getParentEntity();
          
          if(parentEntity != null)
          {
                  if(parentEntity instanceof BasicDeviceBox)
                  {
                          return ((BasicDeviceBox) parentEntity).wireHorizontally();
                  }
                  
                  EntityObject grandParentEntity = parentEntity.getParentEntity();
                  
                  if(grandParentEntity instanceof BasicDeviceBox)
                  {
                          return ((BasicDeviceBox)grandParentEntity).wireHorizontally();
                  }
                  
          }// end if(...)
          
          return false;
  }//end providerWantsToWireHorizontally(...)

}
