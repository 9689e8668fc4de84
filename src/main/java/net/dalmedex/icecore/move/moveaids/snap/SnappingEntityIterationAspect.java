/*
 * Declares an aspect with only the snapper-collecting call from SimpleSnapAspect, using the same
 * signature, for entities that need no occupied spaces or snap targets.
 */
package net.dalmedex.icecore.move.moveaids.snap;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;

import java.util.Collection;

import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;

public interface SnappingEntityIterationAspect extends IceAspect, IceAspectInitialization {
	
	void collectSimpleSnappables(Collection<SimpleSnapper> snappers, boolean forMultiSelect);
}
