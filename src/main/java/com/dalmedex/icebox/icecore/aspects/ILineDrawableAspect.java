package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;

/**
 * Defines the abilities that an ILine or ILine mimicking object must provide
 * for drawing in the context of the ILineClass. A class that implements
 * ILineDrawableAspect provides an interface for communicating the drawable
 * offsets of the object with the ILineClass and it's methods.
 */
public interface ILineDrawableAspect extends IceAspect {
	
	/**
	 * ideally, the entity using this class would have drawable offsets and its position would come from them.
	 * thetas would be in there, too. for now this is fine.
	 * 
	 * @return the current drawable offset.
	 */
	public DrawingSideOffset getCurrentDrawableOffset();
	
	/**
	 * @return a list of drawable offsets.
	 */
	public DrawingSideOffset[] getDrawableOffsets();
	
	/**
	 * Given a single drawing offset, ensure that the given drawing offset
	 * descriptor marker is aligned with this drawingOffset specifically.
	 * 
	 * @param whichOffset	the given offset to check/indicate.
	 */
	public void validateIndicatorsForDrawnOffset(DrawingSideOffset whichOffset);
	
	
	/**
	 * This is specified by the entity implementing the drawing offset.
	 * Entities that cannot/should(?) not be side-switched will return false. Entities
	 * that have one side can be side switched to their other side, which may or may not be displaced. Entities
	 * with two sides can be side switched to another active side.
	 * 
	 * @return true iff the iLine offset processing should include a side-switch call for this entity.
	 */
	public boolean canSideSwitch();
}
