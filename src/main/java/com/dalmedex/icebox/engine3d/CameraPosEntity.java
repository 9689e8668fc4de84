/*
 * Camera position entity that holds the camera's settings as attributes: FOV, sweet-zone range,
 * stale time, composite id and switcher settings. It registers Camera2DDrawContributor for its
 * plan-view drawing. When its parent is a CameraEntity, it aims its parent-space matrix at the
 * sibling target. The base point and the Camera_Position attribute are kept in step: setBasePoint
 * writes the attribute before moving, and an editor change to that attribute is parsed back into
 * the base point.
 */
package com.dalmedex.icebox.engine3d;

import com.dalmedex.icebox.engine3d.switcher.CameraSwitcher;
import com.dalmedex.icebox.icecore.aspects.IceDraw2DProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.TypeFilter;
import net.lanmerex.xmlFiles.XmlFileUtilities;

import org.xith3d.render.Canvas3D;

public class CameraPosEntity extends CameraChildEntity implements CameraSwitcher.SwitchableCamera {
    public CameraPosEntity(String id, TypeObject type) {
		super(id, type, type.getDefaultOption());
	}

	public CameraPosEntity(String id, TypeObject type, OptionObject option) {
		super(id, type, option);
	}

	public CameraPosEntity(String entityId, String name, TypeObject type, OptionObject option) {
		super(entityId, name, type, option);
	}

	@Override
    public Object clone() {
    	return buildClone(new CameraPosEntity(getId(), currentType, currentOption));
	}

    public CameraPosEntity buildClone(CameraPosEntity newEntity) {
    	super.buildClone(newEntity);
    	return newEntity;
	}

    protected void populateDraw2DProvisoryAspect(IceDraw2DProvisoryAspect aspect) {
        // Each position entity gets its own contributor, because the contributor keeps the nodes
        // it drew in fields.
        aspect.addContributor(new Camera2DDrawContributor());
    }

    /*************************
    * Public Methods
    *************************/
    public float getFOV() {
        return getAttributeValueAsFloat(CAMERA_FOV);
    }
    public float getSweetZoneNear() {
        return getAttributeValueAsFloat(CAMERA_SWEET_ZONE_NEAR);
    }
    public float getSweetZoneFar() {
        return getAttributeValueAsFloat(CAMERA_SWEET_ZONE_FAR);
    }
    
    @Override
    public double getStaleTimeSeconds() {
		return getAttributeValueAsFloat(CAMERA_STALE_TIME_SECONDS);
	}
    
    /**
     * Converts the stored horizontal FOV to a vertical one with vfov = 2·atan(tan(hfov/2)/aspect).
     * For example, 90 degrees at 16:9 gives tan 45° = 1, divided by 1.778 is 0.5625, atan of that
     * is about 29.4°, so vfov is about 58.7°.
     */
    public double getVerticalFOV() {
    	return Math.toDegrees(2.0f*Math.atan(Math.tan(Math.toRadians(this.getFOV()) / 2.0)/getAspectRatio()));
    }
    
    /**
     * Falls back to 16:9 when no 3D control view exists. Otherwise it uses the canvas width over
     * its height; a zero height makes the float division return Infinity instead of throwing.
     */
    private float getAspectRatio() {
    	float aspectRatio = 16.0f/9.0f;
    	if (Render3D.getInstance()!=null && Render3D.getInstance().getControlView3D() != null){
    		Canvas3D canvas= Render3D.getInstance().getControlView3D().getCanvas();
    		aspectRatio = ((float)canvas.getWidth())/((float)canvas.getHeight());
    	}
    	return aspectRatio;
    }
    
    /**
     * Both bounds are inclusive and distance is measured from the world-space base point, so with
     * near 2 and far 10 a point exactly 10 away is in range.
     */
    public boolean isInSweetSpotRange(Point3f p){
    	boolean inRange = false;
    	float dist = getBasePointWorldSpace().distance(p);
    	if (dist >= getSweetZoneNear() && dist <= getSweetZoneFar()){
    		inRange = true;
    	}
    	return inRange;
    }
    @Override
    public void calculateEntityParentSpaceMatrix() {
        Point3d target = null;
        IceEntity parent = NodeAspectUtilities.getParent(this);
        // The look-at orientation applies only under a CameraEntity; any other parent gets the
        // default matrix calculation.
        if (parent != null && parent instanceof CameraEntity) {
            Iterable<CameraTargetEntity> children = NodeAspectUtilities.getFilteredChildren(parent, new CameraTargetEntity.CameraTargetEntityFilter());

            // If there are several targets, the loop keeps the last one.
            for (Iterator<CameraTargetEntity> it = children.iterator(); it.hasNext();) {
                CameraTargetEntity childCamTgtEntity = it.next();
                Point3f basePoint = childCamTgtEntity.getBasePoint3f();
                target = new Point3d(basePoint);
            }

            // With no target, the method returns without changing the matrix and without falling
            // back to the default calculation.
            if (target != null) {
                Transform3D trans = new Transform3D();
                Point3d posCameraBaseLocalSpace = new Point3d(this.getTranslationVector()); // Entity 'Base'
                // lookAt with Z as up builds a viewing transform that maps parent space to eye
                // space; inverting it below gives the camera's placement in parent space.
                trans.lookAt(posCameraBaseLocalSpace, target, new Vector3d(0, 0, 1));

                Matrix4f mat = new Matrix4f();
                trans.get(mat);
                mat.invert();

                // The world-space matrix is recalculated after the parent-space matrix changes, so
                // the two matrices stay consistent.
                this.entityParentSpaceMatrix.set(mat);
                entityParentSpaceMatrix.mul(Xith3DViewTransform.getViewMatrix());
                calculateEntityWorldSpaceMatrix();
            }
        } else {
            super.calculateEntityParentSpaceMatrix();
        }
    }

    public void applyChangesFromEditor(String attrName, PossibleValue newValue, Collection<PossibleValue> possibleValues, Collection<String> restrictedValues, String entityType) {
        super.applyChangesFromEditor(attrName, newValue, possibleValues, restrictedValues, entityType);

        // An unparseable string leaves the base point unchanged. Either way, the actual base point
        // is written back so that the attribute shows it in Point3f text form, and the entity is
        // marked modified so the solution is rebuilt.
        if (attrName.equals(CAMERA_POSITION)) {
            Point3f basePoint = XmlFileUtilities.stringToPoint3f(getAttributeValueAsString(CAMERA_POSITION));
            if (basePoint != null) this.setBasePoint(basePoint);

            try {
                // write the resulting base point back to the attribute
                this.setAttributeValue(CAMERA_POSITION, this.getBasePoint3f().toString(), String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // update the solution
            this.getAspect(IceModificationProvisoryAspect.class).setModified(true);
        }
    }

    /**
     * The attribute is written first; if that write fails, the exception is printed and the base
     * point still moves.
     */
    public void setBasePoint(float x, float y, float z) {
        try {
            this.setAttributeValue(CAMERA_POSITION, new Point3f(x, y, z).toString(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setBasePoint(x, y, z);
    }

    /*************************
    * Abstract Methods
    *************************/
    public String getCompositeId() {
        // An empty string is returned when the attribute is absent.
        return getAttributeValueAsString(CAMERA_COMPOSITE_ID, "");
    }

    /*************************
    * Other Classes & Enums
    *************************/
    public static class CameraPosEntityFilter implements TypeFilter<CameraPosEntity> {
        public boolean matches(Object anObject) {
            return anObject instanceof CameraPosEntity;
        }

        public CameraPosEntity get(Object anObject) {
            return (CameraPosEntity) anObject;
        }
    }

    /*************************
    * Static Variables
    *************************/
    private static final String CAMERA_POSITION = "Camera_Position";
    private static final String CAMERA_STALE_TIME_SECONDS = "Camera_Stale_Time_Seconds";
    private static final String CAMERA_SWEET_ZONE_FAR = "Camera_Sweet_Zone_Far";
    private static final String CAMERA_SWEET_ZONE_NEAR = "Camera_Sweet_Zone_Near";
    private static final String CAMERA_COMPOSITE_ID = "Camera_Composite_Id";
    private static final String CAMERA_FOV = "Camera_FOV";

    /**
     * Length of the wedge edges drawn by Camera2DDrawContributor.
     */
    public static final double VIEW_DISTANCE = 10000.0;
    /**
     * Defaults to an empty id; isSwitchable defaults to false when its attribute is missing.
     */
    public String getSwitcherInputId() {
        return getAttributeValueAsString("Camera_Switcher_Input_Id", "");
    }
    public boolean isSwitchable() {
        return getAttributeValueAsBoolean("Camera_Switchable", false);
    }
}
