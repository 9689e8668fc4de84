/*
 * Adapts an EntityObject to SimpleSnapAspect by forwarding each of the three collect calls, with
 * their arguments unchanged, to the host entity's own method of the same name. The host is set by
 * the constructor and replaced by assignHost, which accepts only EntityObject instances. Every
 * later collect call goes to whichever host was stored last.
 */
package net.dalmedex.icecore.move.moveaids.snap.legacy;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleOccupiedSnapSpace;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;

public class LegacySimpleSnapProvisoryAspect implements SimpleSnapAspect {


	private EntityObject hostEntity;

	public LegacySimpleSnapProvisoryAspect( EntityObject hostEntity ) {
		this.hostEntity = hostEntity;
	}

	@Override
	public void collectSimpleSnappables( Collection<SimpleSnapper> enhancedSnapPointCollection, boolean forMultiSelect ) {
        hostEntity.collectSimpleSnappables(enhancedSnapPointCollection, forMultiSelect);
	}

	@Override
	public void collectSimpleOccupiedSpaces( Collection<SimpleOccupiedSnapSpace> occupiedSpaces, Collection<EntityObject> exclude ) {
        hostEntity.collectSimpleOccupiedSpaces(occupiedSpaces, exclude);
	}

	@Override
	public void collectSimpleSnapTargets( SimpleSnapTargetCollection snapTargetCollection, Collection<EntityObject> exclude ) {
        hostEntity.collectSimpleSnapTargets(snapTargetCollection, exclude);
	}

	@Override
	public void initialize() {
		// nothing to do
	}

	@Override
	public void assignHost(IceEntity entity) {
		// Rejecting other IceEntity types here keeps the cast below from throwing
		// ClassCastException. A null entity also fails the instanceof test and is rejected with
		// the same exception.
		if(!(entity instanceof EntityObject)){
			throw new IllegalArgumentException("LegacySimpleSnapProvisoryAspect::assignHost is for legacy purposes " +
					"and required being hosted on an EntityObject or one of its descendants.");
		}
		this.hostEntity = (EntityObject) entity;
	}


}
