/*
 * Type filter that accepts only GeneralSnapSet instances. get casts without testing, so callers
 * check matches first.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;

public class GeneralSnapSetFilter implements TypeFilter<GeneralSnapSet> {

	@Override
	public boolean matches(Object ent) {
		return (ent instanceof GeneralSnapSet);
	}

	@Override
	public GeneralSnapSet get(Object ent) {
		return ((GeneralSnapSet)ent);
	}

}
