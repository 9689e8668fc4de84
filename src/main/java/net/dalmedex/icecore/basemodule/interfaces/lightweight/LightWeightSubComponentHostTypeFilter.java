/*
 * Accepts any object that implements LightWeightSubComponentHost. get casts without checking, so
 * matches should be called first.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import net.lanmerex.utilities.TypeFilter;

public class LightWeightSubComponentHostTypeFilter implements TypeFilter<LightWeightSubComponentHost> {
	public boolean matches(Object obj) {
		return (obj instanceof LightWeightSubComponentHost);
	}

	public LightWeightSubComponentHost get(Object obj) {
		return (LightWeightSubComponentHost) obj;
	}
}
