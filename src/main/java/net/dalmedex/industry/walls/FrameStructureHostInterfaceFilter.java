/*
 * TypeFilter for FrameStructureHostInterface: matches tests the type and get casts, so get throws
 * unless matches was true.
 */
package net.dalmedex.industry.walls;

import net.lanmerex.utilities.TypeFilter;

public class FrameStructureHostInterfaceFilter implements TypeFilter<FrameStructureHostInterface>
{
	public FrameStructureHostInterface get(Object object)
	{
		return (FrameStructureHostInterface)object;
	}

	public boolean matches(Object object)
	{
		return object instanceof FrameStructureHostInterface;
	}
}
