package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

/**
 * This solver exposes only the zone box moving flag.
 */
public interface GenericModularZoneBoxWireIntentSolver {
	/**
	 * used by zone boxes to optimize whip placement.
	 */
	void setZoneBoxMoving(boolean inMoving);
}
