/*
 * Base ILineSnappable whose findAspect and getAspect return null for every aspect class asked for.
 */
package com.dalmedex.icebox.icecore.system.snapping;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

public abstract class AbstractILineSnappable implements ILineSnappable {


	@Override
	public <E extends IceAspect> E findAspect(Class<E> aspect) {
		return null;
	}


	@Override
	public <E extends IceAspect> E getAspect(Class<E> aspect) {
		return null;
	}

}
