/*
 * Callback that repairs an entity after a value compare fails.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.lanmerex.icelib.main.TypeableEntity;

public interface CompareWrapperFix {
	public void fixInvalidCompare(TypeableEntity entity, String valueToUse, String originalValue);
}
