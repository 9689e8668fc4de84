/*
 * Abstract base for a pickable control handle bound to one TestEntity3D. It keeps a world-space
 * matrix that follows the entity, and intersectsRay uses its inverse to test a ray against the
 * subclass's bounding box in the handle's local space. Subclasses must set myShape and
 * myBoundingCube and implement doControl to move the entity.
 */
package net.lanmerex.icebox.ice3dviewer.test3d;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.xith.TransformGroup;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public abstract class Controler3D extends Group {
    /**
     * Loaded once when the class is initialised and shared by every controller instance;
     * subclasses pick shapes out of it.
     */
    protected static Group ucsIconBranch = Utility3D.loadASE(Path.THREE_D, "UCS.ASE");

	protected BoundingCube myBoundingCube;

	protected Shape3D myShape;

	// this matrix defines the controller's orientation within its parent's coordinate system
	protected Matrix4f parentSpaceMatrix = new Matrix4f();

	// this is a temporary matrix, used to hold the inverse of the worldSpaceMatrix
	protected Matrix4f worldSpaceMatrixInverse = new Matrix4f();

	protected Matrix4f worldSpaceMatrix = new Matrix4f();

	// this is the rotation group for the entire icon
	protected TransformGroup myTG = new TransformGroup();
	protected Transform3D myT = new Transform3D();
	
	protected TestEntity3D myEntity;

	public Controler3D(String signature, TestEntity3D entity) {
		super();

		setName(signature);
		// myEntity must be assigned before calculateParentSpaceMatrix, which reads the entity's
		// world matrix.
		myEntity = entity;

		calculateParentSpaceMatrix();
	}
	

	public abstract void doControl(
			float delta,
			float amt,
			boolean grabMain,
			boolean freeMove);

	public boolean intersectsRay(Ray castingRay) {
		// The world matrix is rebuilt first so the test reflects the entity's current pose, not
		// the pose at the last control step.
		calculateParentSpaceMatrix();
		worldSpaceMatrixInverse.set(worldSpaceMatrix);
		worldSpaceMatrixInverse.invert();
		
		return myBoundingCube.intersect(castingRay.transform(worldSpaceMatrixInverse), true);
	}

	public void calculateParentSpaceMatrix() {
		// parentSpaceMatrix is reset to identity, so worldSpaceMatrix ends up equal to the
		// entity's world matrix.
		parentSpaceMatrix.setIdentity();
		worldSpaceMatrix.set(parentSpaceMatrix);
		worldSpaceMatrix.mul(myEntity.getWorldSpaceMatrix());
	}
	
	public TestEntity3D getMyEntity() {
		return myEntity;
	}
}
