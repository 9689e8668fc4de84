package net.dalmedex.icecore.basemodule.triggersystem;

import java.util.HashSet;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;

import org.apache.log4j.Logger;

/**
 * This class is used to automate deferred solving of entities (after trigger processing)
 * 
 */
public class EntitySolveManager {

	/**
	 * A set, so an entity queued several times before a pass is solved at most once in that pass.
	 */
	private HashSet<EntityInterface> entitiesToSolve = new HashSet<EntityInterface>(); 
	private static Logger logger = Logger.getLogger(EntitySolveManager.class);
	
	public void addEntityToSolve(EntityInterface entity) {
		entitiesToSolve.add(entity);
	}
	
	public void removeEntityToSolve(EntityInterface entity) {
		entitiesToSolve.remove(entity);
	}
	
	public void solveOutstandingEntities(EntityObject root) {

		//Solving an entity may queue further entities, so repeat the pass
		//until nothing is left or the pass limit is reached.
		
		int pass = 0;
		// Bounds the passes. Entities still queued after 25 passes are dropped with a warning
		// instead of looping forever.
		long MAXPASSES = 25; 
		while (pass < MAXPASSES && entitiesToSolve.size()>0) {
			solveOutstandingEntitiesOnce(root);
			pass = pass + 1;
		}
		
		if (entitiesToSolve.size()>0) {
			logger.warn("Entities have not completed solving!!! Sorry going to clear collection anyway. Triggers may be in a loop", new IllegalStateException());
			entitiesToSolve.clear();
		}
	}

	/**
	 * Returns a comma delimited list of the classes of the first 4 entities that still have not been fully solved,
	 * followed by ",..." if the list was cut short.
	 * This is a debugging method to show which entities are the cause of the problem with the solve loop
	 */
	private String representativeEntitiesText(HashSet<EntityInterface> solveEntities) {
		StringBuilder entityList = new StringBuilder();
		int i = 0;
		for (EntityInterface entityInterface : solveEntities) {
			if (i>0) {
				entityList.append(",");
			}
			entityList.append(entityInterface.getClass().getName());
			i = i + 1;
			if (i>3) {
				entityList.append(",...");
				break;
			}
		}
		String entityListText = entityList.toString();
		return entityListText;
	}

	private void solveOutstandingEntitiesOnce(EntityObject root) {

		// Walks the tree under root in preorder. Queued entities not found under root are never
		// solved and stay queued until the final clear.
		EnumerationIterator entityIterator = new EnumerationIterator(root.preorderEnumeration());
		while (entityIterator.hasNext()) {
			Object nextNode = entityIterator.next();
			// Removing before solve() lets solve() queue the same entity again for the next pass.
			if (entitiesToSolve.remove(nextNode)) {
				((EntityInterface) nextNode).solve();
			}
		}		
	}


}
