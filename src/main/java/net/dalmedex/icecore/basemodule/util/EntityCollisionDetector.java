/*
 * Checks transformable entities of a solution for pairwise overlap and marks each overlapping pair
 * with a warning. The constructor takes a breadth-first snapshot of the entities whose
 * needCollisionCheck is true; entities added later are not seen by this instance. detectCollisions
 * then clears their earlier collision warnings, marks each one dirty, and tests every unordered
 * pair once.
 */
package net.dalmedex.icecore.basemodule.util;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.warnings.WarningReason4001;

public class EntityCollisionDetector {
	//All the entities in the tree which need a collision check.
    TransformableEntity[] entities; 
	
	public EntityCollisionDetector(Solution masterTree) {
		Iterator iterator = masterTree.getBreadthFirstEnumerationIterator();
		Vector v= new Vector();
		while(iterator.hasNext()) {
			Object node = iterator.next();
			if(node instanceof TransformableEntity && ((TransformableEntity)node).needCollisionCheck()) {
		        v.add((TransformableEntity)node);
			}
		}
		entities = new TransformableEntity[v.size()];
		entities = (TransformableEntity[])v.toArray(entities);
	}
	
	public void detectCollisions() {
	    //turn off existing collision warnings.
		for(int i =0; i < entities.length;i++)
		{
		    entities[i].clearWarningNum(4001);
			entities[i].setJustThisDirty();
		}
		// j starts after i, so each pair is tested once: 4 entities give 6 tests, and fewer than
		// two give none.
		for(int i =0;i < entities.length - 1;i++) {
			for(int j = i + 1; j < entities.length;j++) {
				if(entities[i].intersect(entities[j])) {
			      	WarningReason4001.addRequiredWarning(entities[i], entities[j]);
				}
			}
		}
	}

}
