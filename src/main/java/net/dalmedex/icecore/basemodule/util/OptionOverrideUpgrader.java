/*
 * Reapplies previously recorded options to every OptionOverrideEntity found in a solution and
 * returns whether any entity changed. The public upgrade collects each entity with its current
 * option. The private overload then compares those with the old map and, where both exist and
 * differ, sets the old option as the override and marks the entity modified.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.dalmedex.icecore.basemodule.interfaces.OptionOverrideEntity;

public class OptionOverrideUpgrader {
	public static boolean upgrade(Map<TypeableEntity, OptionObject> oldMap, Solution solution) {
		
		HashMap<OptionOverrideEntity, OptionObject> map = new HashMap<OptionOverrideEntity, OptionObject>();
		
		collect(solution, map);
		
		return upgrade(oldMap, map);
	}

	private static void collect(Solution solution, Map<OptionOverrideEntity, OptionObject> map) {
		List<OptionOverrideEntity> items = solution.getChildrenByClass(OptionOverrideEntity.class, true, true);
		
		for (OptionOverrideEntity item : items) {
			map.put(item, item.getCurrentOption());
		}
	}

	private static boolean upgrade(Map<TypeableEntity, OptionObject> oldMap, Map<OptionOverrideEntity, OptionObject> map) {
		boolean madeChange = false;
		
		Set<OptionOverrideEntity> keys = map.keySet();
		
		for (OptionOverrideEntity oe : keys) {
			OptionObject oc = map.get(oe);
			OptionObject oo = oldMap.get(oe);
			
			// != compares references, so an equal but distinct option object still counts as a
			// change, and entities with a null entry in either map are skipped.
			if ((oc != null) && (oo != null) && (oc != oo)) {
				madeChange = true;
				oe.setOverrideOption(oo);
				oe.setModified(true);
			}
		}
		
		return madeChange;
	}
}
