/*
 * Declares how an entity persists the display settings of its dimensions, each keyed by the
 * IceDimension passed in: point offsets, text location and text state, a disabled flag, style name
 * and whether the default text location is used, with resets for one dimension or all.
 */
package com.dalmedex.icebox.icecore.aspects;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.IceDimension;

public interface IceAutoDimensionPersistenceAspect extends IceAspect {
	
	public Point3f getDimPointOffset(IceDimension dimension);
	
	public Point3f getDimTextLocation(IceDimension dimension);
	
	public void setDimTextLocation(IceDimension dimension, Point3f newTextLocation);
	
	public void setDimPointOffset(IceDimension dimension, Point3f newOffset);
	
	public void appendDimPointOffset(IceDimension dimension, Point3f newOffset);
	
	public int getDimensionTextState(IceDimension dimension);
	
	public void setDimensionTextState(IceDimension dimension, int state);
	
	public void resetDimData(IceDimension oldDimension);
	
	public void disableDimension(IceDimension dimension, boolean disabled);
	
	public boolean isDimensionDisabled(IceDimension dimension);
	
	public void resetAllDimData();
	
	public String getDimensionStyleName(IceDimension dimension);
	
	public void setDimensionStyleName(IceDimension dimension, String styleName);

	public void setUseDefaultTextLocation(IceDimension dimension,
			Boolean useDefault);
	
	/**
	 * Returns a boxed Boolean, so callers that unbox it must handle null.
	 */
	public Boolean isUseDefaultTextLocation(IceDimension dimension);

}
