/*
 * Lets generic filtering code pick out CoreFrameStructureInterface objects: matches tests the type
 * with instanceof, and get casts an object that matches has already accepted, throwing
 * ClassCastException for any other object.
 */
package net.dalmedex.industry.walls.frames;

import net.lanmerex.icelib.ui.CoreFrameStructureInterface;
import net.lanmerex.utilities.TypeFilter;

public class CoreFrameStructureInterfaceTypeFilter implements TypeFilter<CoreFrameStructureInterface> {

	@Override
	public boolean matches(Object object) {
		return object instanceof CoreFrameStructureInterface;
	}

	@Override
	public CoreFrameStructureInterface get(Object object) {
		return (CoreFrameStructureInterface)object;
	}

}
