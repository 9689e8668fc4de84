/*
 * Factory that builds cube-shaped trigger objects. Each method reads the ID and the user-dependent
 * rotation from a TriggerSpace or TriggerIndicator, but takes the cube geometry from the user's
 * getTriggerCube rather than from stored points, so the shape follows the user. It produces the
 * live trigger, the comparison object and a debug painter for either source.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerCubeDebugPainter;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerDebugPainter;

public class TriggerCubeGenerator implements TriggerObjectGenerator {
	@Override
	public TriggerInterface createTrigger(final TriggerSpace space, final TriggerUser user) {
		return new TriggerCube(space.getID(), space.getRotation(user), user.getTriggerCube(), user);
	}

	@Override
	public TriggerCompare createTriggerCompare(final TriggerIndicator indicator, final TriggerUser user) {
		return new TriggerCubeCompare(indicator.getTriggerID(), indicator.getRotation(user), user, user.getTriggerCube(),
				indicator.isCompare2D());
	}

	@Override
	public TriggerDebugPainter createTriggerIndicatorDebugPainter(final TriggerIndicator indicator, final TriggerUser user) {
		return new TriggerCubeDebugPainter(indicator.getTriggerID(), indicator.getRotation(user), user.getTriggerCube());
	}

	@Override
	public TriggerDebugPainter createTriggerSpaceDebugPainter(final TriggerSpace space, final TriggerUser user) {
		return new TriggerCubeDebugPainter(space.getID(), space.getRotation(user), user.getTriggerCube());
	}

	@Override
	public String getCompareType() {
		// TriggerIndicator.getDebugStatement uses this label to name the kind of comparison.
		return "Cube";
	}
}
