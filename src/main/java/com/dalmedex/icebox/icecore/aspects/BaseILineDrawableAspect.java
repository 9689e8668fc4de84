package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.utilities.DrawingSideOffset;

/**
* A simple base class for {@link ILineDrawableAspect}s.
* <p>
* Takes care of reasonable defaults to implent things that are typically unsupported as a convenience
* to implementors
*/
public abstract class BaseILineDrawableAspect implements ILineDrawableAspect {

	@Override
	public void validateIndicatorsForDrawnOffset(DrawingSideOffset drawnOffset) {
		//Nothing usually, but can be overriden by specific sorts
	}

	@Override
	public boolean canSideSwitch() {
		return false;
	}

	@Override
	public DrawingSideOffset getCurrentDrawableOffset() {
		// A null array gives null, but an empty array throws ArrayIndexOutOfBoundsException. The
		// first offset counts as the current one.
		DrawingSideOffset[] offsets = getDrawableOffsets();
		if (offsets != null) return offsets[0];
		return null;
	}

}
