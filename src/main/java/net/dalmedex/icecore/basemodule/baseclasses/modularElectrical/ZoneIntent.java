package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;

/**
 * Gives access to the PowerIntentinator entity behind a zone intent.
 */
public interface ZoneIntent {

   //----------------------------------------------------------------------------------
   //									Methods
   //----------------------------------------------------------------------------------
   public PowerIntentinator getRealEntity();
}
