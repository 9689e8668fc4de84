/*
 * Narrows snap targets for a selected polygon entity. For each point-to-point snap rule whose key
 * differs from the entity's PolygonSnapID attribute, it filters the targets that rule accepts and
 * passes their world-space snap points to the rule's own removal of occupied targets.
 */
package com.dalmedex.icebox.icecore.simplepolygon;

import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimplePointToPointSnapRule;
import net.lanmerex.icelib.main.snapping.simple.snappableutils.SimpleTransformableEntitySnapper;

public class SimplePolygonSnapper extends SimpleTransformableEntitySnapper {

	public SimplePolygonSnapper(TransformableEntity selected) {
		super(selected);
	}

	@Override
	public void removeCurrentlyOccupiedTargets(Collection<SimpleSnapTargetCollection> snapTargets) {
		String snapKey = entity.getAttributeValueAsString("PolygonSnapID");
		for(SimplePointToPointSnapRule pointSubSnap: snappables.getPointSnaps()) {
			// Rules keyed to the entity's own PolygonSnapID are skipped, so their targets are left
			// untouched.
			if(!pointSubSnap.getSnapKey().equals(snapKey)) {
				Collection<SimpleSnapTargetCollection> subTargets = new ArrayList<SimpleSnapTargetCollection>();
				pointSubSnap.filterTargetCollections(snapTargets, subTargets);
				for(SimpleSnapTargetCollection target: subTargets) {
					pointSubSnap.removeCurrentlyOccupiedTargets(target.getWorldSpaceSnapPoints());
				}
			}
		}
	}
}
