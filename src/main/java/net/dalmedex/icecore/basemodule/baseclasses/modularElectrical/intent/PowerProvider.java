/*
 * Declares what a power-supplying Powerable must answer beyond the base contract: whether it wires
 * to the ceiling, the floor or a wall splitter, its zone, its wall set and its wiring preferences.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent;

import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.ZoneIntent;
import net.dalmedex.industry.walls.AbstractWallSet;

public interface PowerProvider extends Powerable
{
  public boolean connectsToCeiling();
 
  public boolean connectsToFloor();

  public ZoneIntent getMyZoneIntent();

  public boolean connectToWallSplitter();

  public boolean wireIsUserCreated();

  public AbstractWallSet getProvidersWallSet();

  public boolean providerWantsToWireHorizontally();

}
