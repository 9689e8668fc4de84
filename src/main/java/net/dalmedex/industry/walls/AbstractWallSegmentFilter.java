/*
 * Type filter that accepts any AbstractWallSegment instance and casts matched objects to that
 * type.
 */
package net.dalmedex.industry.walls;

import net.lanmerex.utilities.TypeFilter;

public class AbstractWallSegmentFilter implements TypeFilter<AbstractWallSegment>
{
	@Override
	public boolean matches(Object o)
	{
		return o instanceof AbstractWallSegment;
	}

	@Override
	public AbstractWallSegment get(Object o)
	{
		return (AbstractWallSegment) o;
	}
}
