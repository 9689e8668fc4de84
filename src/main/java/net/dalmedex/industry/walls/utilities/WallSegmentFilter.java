/*
 * Accepts AbstractWallSegment instances and casts them to that type. get does no check itself, so
 * callers should test with matches first, which rejects null.
 */
package net.dalmedex.industry.walls.utilities;

import net.lanmerex.utilities.TypeFilter;
import net.dalmedex.industry.walls.AbstractWallSegment;

/**
 * A positive type filter for Wall Segments.
 */
public class WallSegmentFilter implements TypeFilter<AbstractWallSegment> {

	public WallSegmentFilter() {
		super();
	}

	@Override
	public boolean matches(Object object) {
		return (object instanceof AbstractWallSegment);
	}

	@Override
	public AbstractWallSegment get(Object object) {
		return (AbstractWallSegment) object;
	}
}
