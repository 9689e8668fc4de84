package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicWireIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;
import net.dalmedex.icecore.basemodule.interfaces.Segment;
import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;

/**
 * Node that wire intents attach to. It may or may not have a real entity behind it (see
 * hasRealEntity).
 */
public interface Powerable extends TransformableInterface
{
  public Collection<BasicWireIntent> getWireIntents();

  public boolean isDirectlyConnected(Powerable thatPowerable);

  public Collection<BasicWireIntent> getWireIntents(Powerable thatPowerable);

  public BasicWireIntent addWireIntent(Powerable powerable);
  
  public void addClonedWireIntent(BasicWireIntent wire);

  public PowerIntentinator getRealEntity();

  public TypeableEntity getRealTypeableEntity();

  public boolean hasRealEntity();

  public void notifyCableSolver();
  
  public Segment getWallSegment();

  public boolean hasConnectionToAPowerSourceIntent(Collection<Powerable> visitedPowerables);

  /**
   * The visited collection is carried through one search. The overload below takes none.
   */
  public boolean hasConnectionTo(Powerable powerableToCheck, Collection<Powerable> visitedPowerables);
  
  public boolean hasConnectionTo(Powerable powerableToCheck);

  public String getIntentID();

  public int getSide();

  /**
   * May return null, as the splitter and wall box intents do when their real entity is not of the
   * expected type.
   */
  public Point3f getConnectionPoint(Point3f aimPoint, BasicWireIntent newWire);

  /**
   * Paired with getConnectionPoint; the splitter forwards both to its BasicSplitter.
   */
  public void cancelReservation(BasicWireIntent wire);

  public Point3f getHomeRunPoint();

  /**
   * Whip limit; ModularSplitterIntent fixes it at 4.
   */
  public int getMaxWhips();

  public BasicWireIntent getFirstWireIntentICreated();

  /**
   * determines if one of my devices said that a zone other than the default is on someone
   */
  public boolean isZonedByUser();
  /**
   * check my devices for what zones are on them and then update the zone based on these zones that other plugs are on.
   */
  public void updateZone(PowerProvider zonee);
  
  public boolean isOnCeiling();

  public boolean isConnectionToPowerableValid(Powerable adjacentPowerable);

  public boolean isPinned();
  

}
