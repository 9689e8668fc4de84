/*
 * Declares an entity aspect for simple snapping. Its three methods return nothing and instead take
 * a collection that the caller owns, so results from many entities can be gathered into one shared
 * collection.
 */
package net.dalmedex.icecore.move.moveaids.snap;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectInitialization;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;

public interface SimpleSnapAspect extends IceAspect, IceAspectInitialization{

	void collectSimpleSnappables( Collection<SimpleSnapper> enhancedSnapPointCollection, boolean forMultiSelect );

	/**
	 * The legacy implementation passes exclude on unchanged to its host EntityObject.
	 */
	void collectSimpleOccupiedSpaces( Collection<SimpleOccupiedSnapSpace> occupiedSpaces, Collection<EntityObject> exclude );

	void collectSimpleSnapTargets( SimpleSnapTargetCollection snapTargetCollection, Collection<EntityObject> exclude );
}
