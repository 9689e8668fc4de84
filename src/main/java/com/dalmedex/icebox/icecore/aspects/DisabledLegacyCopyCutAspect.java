package com.dalmedex.icebox.icecore.aspects;

/**
 * Copy/cut aspect that disables user copy and cut of an Ice entity through {@link IceCopyCutAspect}.
 */
public class DisabledLegacyCopyCutAspect extends LegacyCopyCutAspect
{
	/** {@inheritDoc}
	 * @see com.dalmedex.icebox.icecore.aspects.IceCopyCutAspect#isUserCopyCutEnabled()
	 */
	@Override
	public boolean isUserCopyCutEnabled() {
		// Always false, so user copy and cut never include this entity.
		return false;
	}
}
