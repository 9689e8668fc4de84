/*
 * Reparents an entity to the first node in the solution tree that the entity's validateSnapParent
 * accepts for one of the configured host classes. Classes are tried in the order given, and nodes
 * are visited breadth-first. The same class-order rule as in the ILine snapper decides whether the
 * entity keeps its current parent while it still overlaps it. trySnap then moves the entity under
 * the chosen host.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.EnumerationIterator;

public class EntityBoundsIntersectSnapper extends EntitySnapper{

	public EntityBoundsIntersectSnapper(TypeableEntity entity, float tolerance, Class<? extends EntityObject> ... snapHostClass) {
		super(entity, tolerance, snapHostClass);
	}

	@Override
	public EntityObject findBestSnapHost() {
		TypeableEntity entityToSnap = getEntity();
		EntityObject currentSnapHost = entityToSnap.getParentEntity();
		EntityObject bestSnapHost = findFirstSnapHost();
		
		if(bestSnapHost != null){
			boolean validSnap = true;
			
			for(Class<? extends EntityObject> snapClass : getToSnapTo()){
				if(snapClass.isAssignableFrom(bestSnapHost.getClass())){
					validSnap = true;
					break;
				}
				else if(currentSnapHost != null && snapClass.isAssignableFrom(currentSnapHost.getClass())){
					validSnap = false;
					break;
				}
			}
			
			// The entity stays put only when a host class matched its current parent first and its
			// bounds still meet that parent within the tolerance.
			if(currentSnapHost != null && !validSnap && boundsIntersect(entityToSnap, currentSnapHost, getTolerance())){
				return null;
			}
			
			// Returns null when the found host is already the parent.
			return currentSnapHost != bestSnapHost && bestSnapHost != null ? bestSnapHost : null;
		}
		
		return null;
	}	
	@Override
	public boolean trySnap() {
		EntityObject newParent = findBestSnapHost();
		
		if(newParent != null){
			newParent.addToTree(getEntity());
			return true;	
		}
		
		return false;
	}
	
	protected EntityObject findFirstSnapHost(){
		// Find first snapHost
		Solution root = getEntity().getSolution();
		EntityObject snapHost = root;
		
		if(root != null){
			// Classes form the outer loop, so a match for an earlier class wins over a node that
			// appears earlier in the tree for a later class.
			for(Class<? extends EntityObject> classToSnapTo : getToSnapTo()){
				@SuppressWarnings("unchecked")
				Iterator<EntityObject> children = new EnumerationIterator<EntityObject>(root.breadthFirstEnumeration());
				while(children.hasNext()){
					EntityObject child = children.next();
					if(getEntity().validateSnapParent(classToSnapTo, child,getTolerance())){
						snapHost = child;
						return snapHost;
					}
				}
			}
		}
		
		// Reached only when nothing matched, which yields the root itself, or null when the entity
		// has no solution.
		return snapHost;
	}
}
