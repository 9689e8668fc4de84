package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.PowerIntentinator;

/** should this hold onto a SPLITTER ? */
public interface GenericModularZoneBoxIntent{
	/**
	 * Returns the entity this zone box intent stands for.
	 */
	PowerIntentinator getRealEntity();
}
