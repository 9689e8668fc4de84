/*
 * Places a camera relative to an attach target and aims it at a look-at target. Each target is
 * either a moving entity or a fixed point, and every parameter is held in a transition so that
 * changes can animate over time. updateTransitions advances all transitions to the current time,
 * and computeAttachPoint and computeLookAtPoint then read their current values. The attach
 * position is the target's position plus an offset: a radius pushed along -z, rotated by Euler
 * angles, then shifted by a fixed offset. A 0-to-1 object-space weight can rotate both the attach
 * and look-at offsets by the entity's orientation. The setters apply values with a transition time
 * of 0, while the message handlers pass a transition time.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.AttachAngle;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.AttachEntity;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.AttachRadius;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.messages.LookAtEntity;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.AngleTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.EntityTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.FloatTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.PointTransition;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions.TransitionMath;
import net.lanmerex.icelib.main.TransformableEntity;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Transform3D;

public class AttachableCamera extends LookAtCamera implements AttachAngle.MessageListener, AttachEntity.MessageListener, LookAtEntity.MessageListener, AttachRadius.MessageListener {

	/**
	 * This radius applies whenever a constructor sets none. The offset-only constructors therefore
	 * still place the camera this far along the rotated -z axis before they add the attach offset.
	 */
	private static final float DEFAULT_ATTACH_RADIUS = 60;

	protected EntityTransition attachTransition = new EntityTransition();
	protected EntityTransition lookAtTransition = new EntityTransition();
	/**
	 * Weight from 0 (offsets stay in world axes) to 1 (offsets are rotated fully by the entity's
	 * orientation). Values in between blend the two by slerp.
	 */
	protected FloatTransition attachInObjectSpaceTransition = new FloatTransition();
	protected FloatTransition attachRadiusTransition = new FloatTransition(DEFAULT_ATTACH_RADIUS);
	protected PointTransition attachOffsetTransition  = new PointTransition();
	protected PointTransition lookAtOffsetTransition  = new PointTransition();
	protected AngleTransition attachAngleTransition = new AngleTransition(true);
	/**
	 * Threshold for the object-space weight. At or below it the entity's rotation is ignored, and
	 * above 1 minus it the rotation is used without blending.
	 */
	static float epsilon = 0.001f;

	/**
	 * Each constructor goes through the public setters, which start transitions with a transition
	 * time of 0.
	 */
	public AttachableCamera (CameraController cameraController, Point3f attachPoint, Point3f lookAtPoint, float radius, Point3f attachAngle) {
		super(cameraController);
		setAttachPoint(attachPoint);
		setLookAtPoint(lookAtPoint);
		setAttachRadius(radius);
		setAttachAngle(attachAngle);
	}

	/**
	 * Without a radius argument the radius stays at DEFAULT_ATTACH_RADIUS. The attach offset is
	 * then added to a 60-unit arm rather than replacing it.
	 */
	public AttachableCamera (CameraController cameraController, Point3f attachPoint, Point3f lookAtPoint, Point3f attachOffset, Point3f lookAtOffset) {
		super(cameraController);
		setAttachPoint(attachPoint);
		setLookAtPoint(lookAtPoint);
		setAttachOffset(attachOffset);
		setLookAtOffset(lookAtOffset);
	}

	public AttachableCamera (CameraController cameraController, Point3f attachPoint, Point3f lookAtPoint, float radius, Point3f attachAngle, Point3f attachOffset, Point3f lookAtOffset) {
		super(cameraController);
		setAttachPoint(attachPoint);
		setLookAtPoint(lookAtPoint);
		setAttachOffset(attachOffset);
		setLookAtOffset(lookAtOffset);
		setAttachRadius(radius);
		setAttachAngle(attachAngle);
	}

	public AttachableCamera (CameraController cameraController, TransformableEntity attachEntity, TransformableEntity lookAtEntity, float radius, Point3f attachAngle, boolean attachInObjectSpace) {
		super(cameraController);
		setAttachEntity(attachEntity);
		setLookAtEntity(lookAtEntity);
		setAttachRadius(radius);
		setAttachAngle(attachAngle);
		setAttachInObjectSpace(attachInObjectSpace);
	}

	public AttachableCamera (CameraController cameraController, TransformableEntity attachEntity, TransformableEntity lookAtEntity, Point3f attachOffset, Point3f lookAtOffset, boolean attachInObjectSpace) {
		super(cameraController);
		setAttachEntity(attachEntity);
		setLookAtEntity(lookAtEntity);
		setAttachOffset(attachOffset);
		setLookAtOffset(lookAtOffset);
		setAttachInObjectSpace(attachInObjectSpace);
	}

	public AttachableCamera (CameraController cameraController, TransformableEntity attachEntity, TransformableEntity lookAtEntity, float radius, Point3f attachAngle, Point3f attachOffset, Point3f lookAtOffset, boolean attachInObjectSpace) {
		super(cameraController);
		setAttachEntity(attachEntity);
		setLookAtEntity(lookAtEntity);
		setAttachOffset(attachOffset);
		setLookAtOffset(lookAtOffset);
		setAttachRadius(radius);
		setAttachAngle(attachAngle);
		setAttachInObjectSpace(attachInObjectSpace);
	}

	@Override
	public void updateTransitions(long currentTime) {
		// Every transition must reach currentTime before computeAttachPoint or computeLookAtPoint
		// reads it; otherwise the camera is placed from the previous frame's values.
		super.updateTransitions(currentTime);
		attachTransition.update(currentTime);
		lookAtTransition.update(currentTime);
		attachPointTransition.update(currentTime);
		lookAtPointTransition.update(currentTime);
		attachInObjectSpaceTransition.update(currentTime);
		attachRadiusTransition.update(currentTime);
		attachOffsetTransition.update(currentTime);
		lookAtOffsetTransition.update(currentTime);
		attachAngleTransition.update(currentTime);
	}

	@Override
	public Point3f computeAttachPoint() {
		Point3f p = new Point3f();

		// With an entity attached, the translation of its current transform is the base. Otherwise
		// the fixed attach point is used, which stopEntityTransition seeds when the entity is
		// removed.
		if (getAttachEntity() != null) {
			attachTransition.getCurrentValue().getTranslation(p);
		}
		else {
			p.set(attachPointTransition.getCurrentValue());
		}

		// The local offset is rotated into world axes before it is added. Example: radius 60, zero
		// angles, zero offset, identity orientation and a base of (10, 0, 0) give (10, 0, -60).
		Matrix3f matrix = computeAttachOffsetOrientation();
		Point3f worldAttachOffset = computeLocalAttachOffset();
		matrix.transform(worldAttachOffset);
		p.add(worldAttachOffset);
		return p;
	}

	@Override
	public Point3f computeLookAtPoint() {
		Point3f p = new Point3f();

		if (getLookAtEntity() != null) {
			lookAtTransition.getCurrentValue().getTranslation(p);
		}
		else {
			p.set(lookAtPointTransition.getCurrentValue());
		}
		
		// The look-at side uses the same object-space weight as the attach side, so object space
		// always applies to both offsets together.
		Matrix3f matrix = computeLookAtOffsetOrientation();
		Point3f worldLookAtOffset = computeLocalLookAtOffset();
		matrix.transform(worldLookAtOffset);
		p.add(worldLookAtOffset);

		return p;
	}
	
	/**
	 * The radius is an arm along -z, turned by the attach Euler angles and then shifted by
	 * attachOffset, which those angles do not rotate. Example: radius 60, zero angles and offset
	 * (0, 5, 0) give (0, 5, -60).
	 */
	private Point3f computeLocalAttachOffset() {
		Point3f offset = new Point3f(0,0,-attachRadiusTransition.getCurrentValue());
		Transform3D transform = new Transform3D();
		transform.setEuler(attachAngleTransition.getCurrentValue());
		transform.transform(offset);
		offset.add(attachOffsetTransition.getCurrentValue());
		return offset;
	}

	/**
	 * The look-at offset has no radius or angle; only the entity orientation rotates it later.
	 */
	private Point3f computeLocalLookAtOffset() {
		return lookAtOffsetTransition.getCurrentValue();
	}
	
	private Matrix3f computeAttachOffsetOrientation() {
		return computeEntityOffsetOrientation(attachTransition);
	}

	private Matrix3f computeLookAtOffsetOrientation() {
		return computeEntityOffsetOrientation(lookAtTransition);
	}

	private Matrix3f computeEntityOffsetOrientation(EntityTransition entityTransition) {
		// The shared identity constant is returned when no rotation applies. Callers only
		// transform points with it and never write into it.
		Matrix3f matrix = Matrix3f.IDENTITY;
		float f = attachInObjectSpaceTransition.getCurrentValue();

		// getB() is the transition's target entity, so the rotation is skipped as soon as the
		// entity has been cleared.
		if (entityTransition.getB() != null && f > epsilon) {
			matrix = new Matrix3f();
			entityTransition.getCurrentValue().getRotation(matrix);
			// A weight near 1 uses the entity rotation as it is. Otherwise the matrix is slerped
			// from identity by the weight and the result is written back into matrix; a weight of
			// 0.5, for example, gives a halfway rotation.
			if (!isAttachInObjectSpace()) {
				// blend between world space and the entity's orientation
				TransitionMath.slerpMatrices(Matrix3f.IDENTITY, matrix, matrix, f);
			}
		}

		return matrix;
	}

	public TransformableEntity getAttachEntity() {
		return attachTransition.getB();
	}

	public void setAttachEntity(TransformableEntity attachEntity) {
		setAttachEntity(attachEntity, 0);
	}

	public void setAttachEntity(TransformableEntity attachEntity, float transitionTime) {
		// Clearing an entity first hands its current position to the fixed-point transition.
		// computeAttachPoint then continues from where the entity was instead of from an older
		// fixed point.
		if (attachEntity == null && getAttachEntity() != null) {
			stopEntityTransition(transitionTime, attachTransition, attachPointTransition);
		}
		attachTransition.startNewTransitionFromCurrent(currentTime, transitionTime, attachEntity);
	}

	public TransformableEntity getLookAtEntity() {
		return lookAtTransition.getB();
	}

	public void setLookAtEntity(TransformableEntity lookAtEntity) {
		setLookAtEntity(lookAtEntity, 0);
	}

	public void setLookAtEntity(TransformableEntity lookAtEntity, float transitionTime) {
		if (lookAtEntity == null && getLookAtEntity() != null) {
			stopEntityTransition(transitionTime, lookAtTransition, lookAtPointTransition);
		}
		lookAtTransition.startNewTransitionFromCurrent(currentTime, transitionTime, lookAtEntity);
	}

	private void stopEntityTransition(float transitionTime, EntityTransition entityTransition, PointTransition pointTransition) {
		// Both the start and the target of the point transition are set to the entity's present
		// translation.
		Transform3D transform = entityTransition.getCurrentValue();
		Point3f p = new Point3f();
		transform.getTranslation(p);
		pointTransition.setA(p);
		pointTransition.startNewTransitionFromCurrent(currentTime, transitionTime, p);
	}

	public boolean isAttachInObjectSpace() {
		// True only when the weight is above 0.999. A partial weight set through the float setter
		// counts as world space here, yet it still blends in computeEntityOffsetOrientation.
		return attachInObjectSpaceTransition.getCurrentValue() > (1-epsilon);
	}

	public float getAttachInObjectSpace() {
		return attachInObjectSpaceTransition.getCurrentValue();
	}

	public void setAttachInObjectSpace(boolean attachInObjectSpace) {
		setAttachInObjectSpaceTransition (attachInObjectSpace ? 1f : 0, 0);
	}

	private void setAttachInObjectSpaceTransition(float transVal, float transitionTime) {
		attachInObjectSpaceTransition.startNewTransitionFromCurrent(currentTime, transitionTime, transVal);
	}

	/**
	 * Accepts fractional weights, for example 0.5 for a halfway blend. The value is passed on
	 * without clamping.
	 */
	public void setAttachInObjectSpace(float transVal) {
		setAttachInObjectSpaceTransition (transVal, 0);
	}

	public float getAttachRadius() {
		return attachRadiusTransition.getCurrentValue();
	}

	public void setAttachRadius(float attachRadius) {
		setAttachRadius(attachRadius, 0);
	}

	private void setAttachRadius(float attachRadius, float transitionTime) {
		attachRadiusTransition.startNewTransitionFromCurrent(currentTime, transitionTime, attachRadius);
	}

	public Point3f getAttachOffset() {
		return attachOffsetTransition.getCurrentValue();
	}

	public void setAttachOffset(Point3f attachOffset) {
		setAttachOffset(attachOffset, 0);
	}

	private void setAttachOffset(Point3f attachOffset, float transitionTime) {
		attachOffsetTransition.startNewTransitionFromCurrent(currentTime, transitionTime, attachOffset);
	}

	public Point3f getLookAtOffset() {
		return lookAtOffsetTransition.getCurrentValue();
	}

	public void setLookAtOffset(Point3f lookAtOffset) {
		setLookAtOffset(lookAtOffset, 0);
	}

	private void setLookAtOffset(Point3f lookAtOffset, float transitionTime) {
		lookAtOffsetTransition.startNewTransitionFromCurrent(currentTime, transitionTime, lookAtOffset);
	}

	public Point3f getAttachAngle() {
		return attachAngleTransition.getCurrentValue();
	}

	public void setAttachAngle(Point3f angle) {
		setAttachAngle(angle, 0);
	}

	private void setAttachAngle(Point3f angle, float transitionTime) {
		attachAngleTransition.startNewTransitionFromCurrent(currentTime, transitionTime, angle);
	}

	@Override
	public boolean handleAttachAngleMessage(Point3f angle, float transitionTime, boolean relative) {
	    // A relative angle is added to the current, possibly mid-transition, angle rather than to
	    // the target angle.
	    if (relative) {
	        Point3f b = new Point3f(getAttachAngle());
	        b.add(angle);
	        setAttachAngle(b, transitionTime);
	    }
	    else
	        setAttachAngle(angle, transitionTime);
	    return true;
	}

	@Override
	public boolean handleAttachEntityMessage(TransformableEntity entity, float transitionTime) {
		setAttachEntity(entity, transitionTime);
		return true;
	}


	@Override
	public boolean handleLookAtEntityMessage(TransformableEntity entity, float transitionTime) {
		setLookAtEntity(entity, transitionTime);
		return true;
	}

	@Override
	public boolean handleAttachRadiusMessage(float radius, float transitionTime, boolean relative) {
		if (relative) {
			// A relative radius change is added to the target radius, not the current one, and
			// stops at 0. Example: a target of 60 with -10 gives 50, and with -75 gives 0.
			radius = Math.max(0, radius + attachRadiusTransition.getB());
		}
		setAttachRadius(radius, transitionTime);
		return true;
	}

	@Override
	public boolean isTransitioning() {
		// True while any of this class's transitions, or any inherited one, is still running.
		return super.isTransitioning()
		|| !attachTransition.isFinished()
		|| !lookAtTransition.isFinished()
		|| !attachInObjectSpaceTransition.isFinished()
		|| !attachRadiusTransition.isFinished()
		|| !attachOffsetTransition.isFinished()
		|| !lookAtOffsetTransition.isFinished()
		|| !attachAngleTransition.isFinished();
	}
}
