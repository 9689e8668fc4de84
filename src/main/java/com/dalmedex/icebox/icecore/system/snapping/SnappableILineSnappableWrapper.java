/*
 * Adapts a SnappableILine to ILineSnappable by passing the line and endpoint getters to the
 * wrapped object; getSnappableToExtend returns the wrapped instance itself.
 */
package com.dalmedex.icebox.icecore.system.snapping;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.SnappableILine;

public class SnappableILineSnappableWrapper extends AbstractILineSnappable {

	/**
	 * Set once in the constructor and never checked for null, so every getter needs it non-null.
	 */
	private SnappableILine legacyILine;
	
	public SnappableILineSnappableWrapper(SnappableILine legacyILine) {
		super();
		this.legacyILine = legacyILine;
	}

	@Override
	public ILine getILine() {
		return legacyILine.getILine();
	}

	@Override
	public Point3f getStartPoint3f() {
		return legacyILine.getStartPoint3f();
	}

	@Override
	public Point3f getEndPoint3f() {
		return legacyILine.getEndPoint3f();
	}

	@Override
	public SnappableILine getSnappableToExtend() {
		return legacyILine;
	}

	
	
}
