/*
 * Accepts only KingMakerCustomItem instances, subclasses included; null never matches, and get
 * casts without checking, so call matches first.
 */
package com.dalmedex.icebox.icecore.kingmaker.entity;

import net.lanmerex.utilities.TypeFilter;

public class KingMakerCustomItemFilter implements TypeFilter<KingMakerCustomItem> {

	@Override
	public boolean matches(Object object) {
		if (object instanceof KingMakerCustomItem){
				return true;
		}
		return false;
	}

	@Override
	public KingMakerCustomItem get(Object object) {
		return (KingMakerCustomItem)(object);
	}
}
