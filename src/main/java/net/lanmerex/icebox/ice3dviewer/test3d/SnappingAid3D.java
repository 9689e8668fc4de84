package net.lanmerex.icebox.ice3dviewer.test3d;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;

/**
 * Places a cross marker and a guide line at an offset and rotation relative to the entity; aids
 * match by signature.
 */
public class SnappingAid3D extends TransformGroup {

	private String mySignature;

	private Transform3D myT = new Transform3D();
	
	// these are for moving in reference to the parent coordinate system
	private Matrix4f translationMtrx = new Matrix4f();
	private Matrix4f rotationXMtrx = new Matrix4f();
	private Matrix4f rotationYMtrx = new Matrix4f();
	private Matrix4f rotationZMtrx = new Matrix4f();
	
	// this matrix combines the translation with the orientation matrixes defined above
	private Matrix4f parentSpaceMatrix = new Matrix4f();

	// this matrix is calculated by combining the parent's world space matrix with this moving edge's parent space matrix
	private Matrix4f worldSpaceMatrix = new Matrix4f();

	private Matrix4f worldSpaceMatrixInverse = new Matrix4f();

	private Point3f basePoint = new Point3f();

	private Vector3f parentSpaceTranslationVector = new Vector3f();
	private Vector3f parentSpaceRotationVector = new Vector3f();

	private TestEntity3D myEntity;
	
	// default start/end locations of the moving edge
	private Point3f aidEdgeSP = new Point3f(5,5,-10);
	private Point3f aidEdgeEP = new Point3f(5,5,10);

	// used to cache these to reduce garbage
	private Point3f aidEdgeSPWSpace = new Point3f();
	private Point3f aidEdgeEPWSpace = new Point3f();

	public SnappingAid3D(String signature, TestEntity3D entity, Vector3f transXYZ, Vector3f rotXYZ) {
		super ();
		
		mySignature = signature;
		myEntity = entity;
		
		// The cross sits at the local origin; the line runs 20 units parallel to local Z at x = 5,
		// y = 5.
		addChild(new Cross3D(new Vector3f(0,0,0), new Vector3f(1,1,1), new Colorf(1,1,1)));
		addChild(new Line3D(aidEdgeSP, aidEdgeEP));

		parentSpaceTranslationVector.set(transXYZ);
		parentSpaceRotationVector.set(rotXYZ);
		calcParentSpaceMatrix();
	}
	
	public void calcParentSpaceMatrix() {
		basePoint.set(0, 0, 0);

		// mul accumulates into the existing value, so both must be reset or each call would
		// compound on the last.
		worldSpaceMatrix.setIdentity();
		parentSpaceMatrix.setIdentity();

		// 1st, load the pure matrixes (no order effect)
		translationMtrx.setIdentity();
		rotationXMtrx.setIdentity();
		rotationYMtrx.setIdentity();
		rotationZMtrx.setIdentity();

		rotationXMtrx.rotX(parentSpaceRotationVector.x);
		rotationYMtrx.rotY(parentSpaceRotationVector.y);
		rotationZMtrx.rotZ(parentSpaceRotationVector.z);

		translationMtrx.setTranslation(parentSpaceTranslationVector);

		// 2nd, build the composite parent space matrix in the proper order
		// translation then Z, then Y and finally X rotation to reference the parent's orientation
		parentSpaceMatrix.mul(translationMtrx);

		// The product is T * Rz * Ry * Rx, so a point is rotated about X first, then Y, then Z,
		// then translated.
		parentSpaceMatrix.mul(rotationZMtrx);
		parentSpaceMatrix.mul(rotationYMtrx);
		parentSpaceMatrix.mul(rotationXMtrx);
		
		//3rd, incorporate the parent's world space matrix into this edge's world space matrix 
		worldSpaceMatrix.mul(myEntity.getWorldSpaceMatrix());
		// World = entity world * parent space, so the aid follows the entity.
		worldSpaceMatrix.mul(parentSpaceMatrix);
		// The origin becomes the aid's origin in world space, e.g. identity entity and translation
		// (1,2,3) give (1,2,3).
		worldSpaceMatrix.transform(basePoint);
		
		// This holds the world matrix, not the parent-space one; any transform above this node is
		// added on top.
		myT.set(worldSpaceMatrix);
		setTransform(myT);
	}

	/**
	 * Components are copied, so the caller's vector is not kept.
	 */
	public void setParentSpaceRotation(Vector3f r) {
		parentSpaceRotationVector.x = r.x;
		parentSpaceRotationVector.y = r.y;
		parentSpaceRotationVector.z = r.z;
		calcParentSpaceMatrix();
	}

	public void setParentSpaceBasePoint(Vector3f t) {
		parentSpaceTranslationVector.x = t.x;
		parentSpaceTranslationVector.y = t.y;
		parentSpaceTranslationVector.z = t.z;
		calcParentSpaceMatrix();
	}

	/**
	 * Returns the internal object, which is overwritten on every recalculation; callers must not
	 * modify it.
	 */
	public Point3f getBasePoint() {
		return basePoint;
	}
	
	public Matrix4f getWorldSpaceMatrix() {
		return worldSpaceMatrix;
	}

	public Matrix4f getParentSpaceMatrix() {
		return parentSpaceMatrix;
	}

	public String getSignature() {
		return mySignature;
	}
	
	/**
	 * Case-insensitive signature match; other must not be null.
	 */
	public boolean isMatch(SnappingAid3D other) {
		return mySignature.equalsIgnoreCase(other.getSignature());
	}
	
	/**
	 * The copied matrix is not inverted, so this maps the local start point into world space; the
	 * returned object is reused on every call.
	 */
	public Point3f getAidEdgeSPWSpace() {
		aidEdgeSPWSpace.set(aidEdgeSP);
		
		worldSpaceMatrixInverse.set(worldSpaceMatrix);
		worldSpaceMatrixInverse.transform(aidEdgeSPWSpace);
				
		return aidEdgeSPWSpace;
		
	}
	
	public Point3f getAidEdgeEPWSpace() {
		aidEdgeEPWSpace.set(aidEdgeEP);

		worldSpaceMatrixInverse.set(worldSpaceMatrix);
		worldSpaceMatrixInverse.transform(aidEdgeEPWSpace);
				
		return aidEdgeEPWSpace;

	}
}
