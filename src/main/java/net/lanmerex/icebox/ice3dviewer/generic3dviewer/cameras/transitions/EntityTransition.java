/*
 * Moves a view between two entities by wrapping a TransformTransition whose start and end
 * transforms are rebuilt from the entities on every update. Callers set the entities, then call
 * startNewTransitionFromCurrent, which starts the outer and inner transitions with the same
 * duration and start time. Each interpolate step writes each entity's view-space transform into
 * the inner transition's A and B. It then advances the inner transition, whose result
 * getCurrentValue hands back.
 */
package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.transitions;

import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.AccelerationFunction;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras.Transition;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Transform3D;

public class EntityTransition extends Transition {

	/**
	 * The view matrix is read once, when the object is created, and the same copy is used for
	 * every later update.
	 */
	Matrix4f xithMatrix = new Matrix4f(MathLibraryConversions.toXithMatrix4f(Xith3DViewTransform.getViewMatrix()));
	
	TransformTransition transition = new TransformTransition();
	
	TransformableEntity a, b;
	
	public EntityTransition(TransformableEntity a, TransformableEntity b, float seconds, AccelerationFunction accelerationFunction) {
		super(seconds, accelerationFunction);
		// The inner transition was built with no acceleration function, so it is given the same
		// one as the outer transition.
		transition.setAccelerationFunction(accelerationFunction);
		setA(a);
		setB(b);
	}
	
	public EntityTransition(TransformableEntity b, float seconds, AccelerationFunction accelerationFunction) {
		this(null, b, seconds, accelerationFunction);
	}
	
	public EntityTransition(TransformableEntity b) {
		this(null, b, 0f, null);
	}
	
	public EntityTransition() {
		this(null, null, 0f, null);
	}
	
	public TransformableEntity getA() {
		return a;
	}

	public void setA(TransformableEntity a) {
		this.a = a;
	}
	
	public TransformableEntity getB() {
		return b;
	}

	public void setB(TransformableEntity b) {
		this.b = b;
	}
	
	/**
	 * Retargets from the previous target: A becomes the old B, or the new entity itself when no B
	 * was set yet, so the very first call goes from that entity to itself.
	 */
	public void startNewTransitionFromCurrent(long currentTime, float seconds, TransformableEntity b) {
		// If there is no b then this entity doesn't have a start transform yet
		if (this.b == null)
			setA(b);
		else
			setA(this.b);
		
		setB(b);
		setSeconds(seconds);
		transition.setSeconds(seconds); // So that its functions are applied correctly
		
		start(currentTime);
		transition.start(currentTime);
	}
	
	protected void interpolate(float time) {
		// Set the transforms of the entities for the time progress
		initTransform(a, transition.getA());
		// getA and getB return the inner transition's own Transform3D objects, so initTransform
		// rewrites the endpoints in place. Moving entities are therefore followed while the
		// transition runs.
		initTransform(b, transition.getB());
		
		// The inner transition computes its own progress from currentTime and the start time given
		// to it in startNewTransitionFromCurrent.
		transition.update(currentTime);
	}
	
	private Point3f getEntityCenterOfMass(TransformableEntity a) {
		Point3f entityCOM = new Point3f();

		// Get the center of gravity of the entity
		a.getBoundingCube().getCenter(entityCOM);

		return entityCOM;
	}

	/**
	 * A null entity leaves the transform as the identity.
	 */
	private void initTransform(TransformableEntity entity, Transform3D transform) {
		transform.setIdentity();
		if (entity != null) {
			// By multiplying by the view space matrix we set the correct perspective
			Matrix4f transMatrix = new Matrix4f(xithMatrix);
			
			// Apply the entity's world space matrix
			transMatrix.mul(transMatrix, MathLibraryConversions.toXithMatrix4f(entity.getEntWorldSpaceMatrix()));
		
			Matrix4f comMatrix = new Matrix4f();
			comMatrix.set(this.getEntityCenterOfMass(entity));
			
			// The matrix built from the bounding-cube center is multiplied on the right, so it
			// acts before the world and view matrices.
			transMatrix.mul(comMatrix);
			
			transform.set(transMatrix);
		}
	}

	public Transform3D getCurrentValue() {
		return transition.getCurrentValue();
	}
	
	public void setAccelerationFunction(AccelerationFunction accelerationFunction) {
		super.setAccelerationFunction(accelerationFunction);
		transition.setAccelerationFunction(accelerationFunction);
	}
}
