/*
 * Stores a translation vector and a rotation-angle vector, where null means that step is absent;
 * clear resets both along with the inherited defaults.
 */
package net.lanmerex.icebox.canvas2d;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

public class VectorTransformContainer extends TransformContainer
{

	private Vector3f pseudoTranslate;
	private Vector3f pseudoRotate;

	@Override
	public void pseudoTranslate(Matrix4f worldTransform, Matrix4f temp)
	{
		// Reset first, because setTranslation writes only the translation column and would keep
		// any rotation temp still held.
		temp.setIdentity();
		temp.setTranslation(pseudoTranslate);
		worldTransform.mul(temp);
	}

	@Override
	public void pseudoRotate(Matrix4f worldTransform, Matrix4f temp)
	{
		temp.setIdentity();
		// Post-multiplied in X, Y, Z order, giving world times Rx times Ry times Rz, with angles
		// in radians.
		temp.rotX(pseudoRotate.x);
		worldTransform.mul(temp);

		temp.setIdentity();
		temp.rotY(pseudoRotate.y);
		worldTransform.mul(temp);

		temp.setIdentity();
		temp.rotZ(pseudoRotate.z);
		worldTransform.mul(temp);

	}

	@Override
	public boolean hasPseudoTranslate()
	{
		return pseudoTranslate != null;
	}

	@Override
	public boolean hasPseudoRotate()
	{
		return pseudoRotate != null;
	}

	@Override
	public void clear()
	{
		super.clear();
		pseudoTranslate = null;
		pseudoRotate = null;
	}

	public void setPseudoTranslate(Vector3f pseudoTranslate)
	{
		this.pseudoTranslate = pseudoTranslate;
	}

	public void setPseudoRotate(Vector3f pseudoRotate)
	{
		this.pseudoRotate = pseudoRotate;
	}
	
}
