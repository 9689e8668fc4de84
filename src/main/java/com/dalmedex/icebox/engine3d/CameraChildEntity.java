/*
 * Base for entities hung under a camera that must return to their own camera after a cut and
 * paste. addToCutSolution records the current parent before the cut. buildClone passes that parent
 * on to the clone and remembers the source entity. When the clone lands in the main solution,
 * addToSolution attaches it to the recorded parent, removes the source and clears the recorded
 * state. The inner context lets the modification aspect find the parent in the node tree for the
 * main solution, and from the recorded field for any other solution.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Vector;

import net.lanmerex.icelib.main.CameraChildModificationAspect;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.TypeFilter;

public class CameraChildEntity extends TransformableEntity {
	public CameraChildEntity(String id, TypeObject type) {
		super(id, type);
	}
	
	public CameraChildEntity(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public CameraChildEntity(String entityId, String name, TypeObject type, OptionObject option) {
		super(entityId, name, type, option);
	}

	public CameraChildEntity(String entityId, String name, TypeObject type, OptionObject option, Point3fWithUndo point3fWithUndo) {
		super(entityId, name, type, option, point3fWithUndo);
	}

	/*************************
	 * Variables
	 *************************/
	private EntityObject parentEntity = null;
	/**
	 * Set only on clones made while a parent was recorded, so the paste can remove the entity it
	 * replaces.
	 */
	private CameraChildEntity originalChild = null;
	/*************************
	 * Public Methods
	 *************************/
	public CameraChildEntity buildClone(CameraChildEntity newEntity) {
        super.buildClone(newEntity);
        newEntity.parentEntity = parentEntity;
        if (parentEntity != null) {
        newEntity.originalChild = this;
    }
        return newEntity;
    }
	public void addToCutSolution(Vector touchedSolidsResult, Vector touchedBrightBoardsResult, Solution newSolution, boolean fullCut) {
		// Recorded before delegating, so the clone and the context can still reach the camera once
		// the entity sits in another solution.
		parentEntity = (EntityObject) getParent();
		
		super.addToCutSolution(touchedSolidsResult, touchedBrightBoardsResult, newSolution, fullCut);
		
	}
	
	public void addToSolution(Solution newSolution) {
		// The special path applies only when a parent was recorded and the target is the main
		// solution; every other case uses the base behaviour.
		if (parentEntity != null && newSolution.isMainSolution) {
			parentEntity.add(this);
			parentEntity.getAspect(IceModificationProvisoryAspect.class).setModified(true);
			parentEntity.setDirty();
			// The original is removed only if it is still a child of that parent, and the recorded
			// fields are then cleared so that a later add takes the default path.
			if (originalChild != null && parentEntity.isNodeChild(originalChild)) parentEntity.remove(originalChild);
			originalChild = null;
    		parentEntity = null;
    		setPreSnapPoint(null);
    		simpleSnappableNode = null;
    		justAddedToSolution = true;
		} else {
			super.addToSolution(newSolution);
		}
	}
	
	public class CameraChildEntityContext {
		public IceEntity getParent() {
			// In the main solution the live node tree is used; in any other solution the entity is
			// detached, so the parent recorded at cut time stands in for it.
			if (getSolution().isMainSolution) {	
				return NodeAspectUtilities.getParent(CameraChildEntity.this);
			} else {
				return parentEntity;
			}
		}
	}
	
	/*************************
	 * Protected Methods
	 *************************/
	protected IceAspect createModificationProvisoryAspect() {
		return new CameraChildModificationAspect(new CameraChildEntityContext());
	}
	
	/**
	 * Type filter used with NodeAspectUtilities to pick camera children out of a node's children.
	 */
	public static class CameraChildEntityFilter implements TypeFilter<CameraChildEntity> {
        @Override
        public boolean matches(Object anObject) {
            return anObject instanceof CameraChildEntity;
        }

        @Override
        public CameraChildEntity get(Object anObject) {
            return (CameraChildEntity) anObject;
        }

    }
}
