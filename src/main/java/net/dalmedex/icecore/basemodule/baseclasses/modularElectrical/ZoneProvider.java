/*
 * Contract for a zone provider. Implementors expose their zone's splitter and receiver intents,
 * their own zone intent and modular power intent, and a maximum connection length. They also keep
 * a modified flag with a matching setter and getter. They offer operations to run the zone's wire
 * solvers, adjust position, report emptiness, and remove a wire intent in relation to a newly
 * added provider.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import java.util.Vector;

import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.ModularPowerIntent;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerProvider;
import net.dalmedex.icecore.basemodule.baseclasses.modularElectrical.intent.PowerReceiver;

//- ---------------------------------------------------------------------------
//	File:	ZoneProvider.java
// 	Description: Interface that represent a Zone Box.
//----------------------------------------------------------------------------
public interface ZoneProvider{

   public Vector<PowerProvider> getZoneSplitterIntents();
   public Vector<PowerReceiver> getZoneReceiverIntents();
   public void runWireSolversForZone();
   public float getZoneBoxMaxConnectionLength();
   public void setZoneModifed(boolean value);
   public boolean getZoneModifed();
   public ZoneIntent getMyZoneIntent();
   public ModularPowerIntent getMyIntent();
   public void adjustPosition();
   /**
    * Takes two providers: the newly added provider and the trigger, in that order.
    */
   public void killWireIntentClosestToNewProvider(PowerProvider _pNewProvider, PowerProvider _pTrigger);
   public boolean isEmpty();
   
}
