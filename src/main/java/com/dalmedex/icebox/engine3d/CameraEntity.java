/*
 * Root entity of a camera that is built from one position child and one target child. When the
 * camera is marked modified, solve creates any of the two children that is missing before the base
 * solve runs. The position, target, FOV and composite id getters read the first matching child. If
 * no such child exists, they fall back to the camera's own base point, to 70, or to an empty
 * string. The camera's own base point is always pinned to the origin, because the position child
 * carries the actual placement.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.TypeFilter;

public class CameraEntity extends TransformableEntity {
    public CameraEntity(String id, TypeObject type) {
        super(id, type, type.getDefaultOption());
    }

    public CameraEntity(String id, TypeObject type, OptionObject option) {
        super(id, type, option);
    }

    public CameraEntity(String entityId, String name, TypeObject type, OptionObject option) {
        super(entityId, name, type, option);
    }

    @Override
    public Object clone() {
    	// Copies id, type and option into a new instance and lets buildClone carry the remaining
    	// state.
    	return buildClone(new CameraEntity(getId(), currentType, currentOption));
	}

    public CameraEntity buildClone(CameraEntity newEntity) {
    	super.buildClone(newEntity);
    	return newEntity;
	}

    @Override
    public void solve() {
        // only validate children if modified
        if (getAspect(IceModificationProvisoryAspect.class).isModified()) validateChildTypes();
        super.solve();
    }

    @Override
    public void validateChildTypes() {
        // check if child camera target exists
        IceEntity target = validateChildByType(new CameraTargetEntity.CameraTargetEntityFilter(), CAMERA_TARGET_ENTITY_TYPE);
        if (target != null) ((CameraChildEntity) target).setBasePoint(0.0f, 60.0f, 0.0f);

        // check if child camera position exists
        validateChildByType(new CameraPosEntity.CameraPosEntityFilter(), CAMERA_POS_ENTITY_TYPE);
    }

    /**
     * Counts children that match the filter and creates one only when the count is zero: it looks
     * the type up by name, uses the type id as the new entity id and the default option, and
     * attaches the entity to this camera. It returns null when a child already exists or when the
     * type name is unknown.
     */
    private IceEntity validateChildByType(TypeFilter<? extends IceEntity> childTypeFilter, String childName) {
        // create the child of the given type if none exists
        int childCount = NodeAspectUtilities.getFilteredChildCount(this, childTypeFilter);
        if (childCount == 0) {
            TypeObject childType = Solution.typeObjectByName(childName);
            if (childType != null) {
                EntityObject entity = EntityObject.createNewEntity(childType.getId(), childType, childType.getDefaultOption());
                NodeAspectUtilities.addEntityToParent(entity, this);
                return entity;
            }
        }
        return null;
    }

    /**
     * The arguments are ignored, so any attempt to move the camera root leaves it at (0,0,0).
     */
    public void setBasePoint(float x, float y, float z) {
        super.setBasePoint(0, 0, 0); // origin of camera is the camera position
    }

    /**
     * Takes the id from the first position child only; with no position child the result is an
     * empty string.
     */
    public String getCompositeId() {
        String compositeId = "";
        // find child camera position
        Iterable<CameraPosEntity> childList = NodeAspectUtilities.getFilteredChildren(this, new CameraPosEntity.CameraPosEntityFilter());
        for (Iterator<CameraPosEntity> it = childList.iterator(); it.hasNext();) {
            CameraPosEntity cameraPos = it.next();
            compositeId = cameraPos.getCompositeId();
            break; // only 1
        }
        return compositeId;
    }

    /**
     * Returns the first position child's base point, or the camera's own base point if there is no
     * position child.
     */
    public Point3f getCameraPosition() {
        // find child camera position
        Iterable<CameraPosEntity> childList = NodeAspectUtilities.getFilteredChildren(this, new CameraPosEntity.CameraPosEntityFilter());
        for (Iterator<CameraPosEntity> it = childList.iterator(); it.hasNext();) {
            CameraPosEntity cameraPos = it.next();
            return cameraPos.getBasePoint3f();
        }
        return this.getBasePoint3f();
    }

    /**
     * Returns the first target child's base point, with the same fallback to the camera's base
     * point.
     */
    public Point3f getCameraTarget() {
        // find child camera target
        Iterable<CameraTargetEntity> childList = NodeAspectUtilities.getFilteredChildren(this, new CameraTargetEntity.CameraTargetEntityFilter());
        for (Iterator<CameraTargetEntity> it = childList.iterator(); it.hasNext();) {
            CameraTargetEntity cameraTarget = it.next();
            return cameraTarget.getBasePoint3f();
        }
        return this.getBasePoint3f();
    }

    /**
     * Without a position child, 70 is returned in the same degree units that the position child
     * stores.
     */
    public float getFOV() {
        // find child camera position
        Iterable<CameraPosEntity> childList = NodeAspectUtilities.getFilteredChildren(this, new CameraPosEntity.CameraPosEntityFilter());
        for (Iterator<CameraPosEntity> it = childList.iterator(); it.hasNext();) {
            CameraPosEntity cameraPos = it.next();
            return cameraPos.getFOV();
        }
        return 70;
    }

    /*************************
    * Other Classes & Enums
    *************************/
    public static class CameraEntityFilter implements TypeFilter<CameraEntity> {
        public boolean matches(Object anObject) {
            return anObject instanceof CameraEntity;
        }

        public CameraEntity get(Object anObject) {
            return (CameraEntity) anObject;
        }
    }

    /*************************
    * Static Variables
    *************************/
    private static final String CAMERA_TARGET_ENTITY_TYPE = "CameraTargetEntity_Type";
    private static final String CAMERA_POS_ENTITY_TYPE = "CameraPosEntity_Type";
}
