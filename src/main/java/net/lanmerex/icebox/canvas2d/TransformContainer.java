/*
 * Holds optional default world-space and default transform matrices, plus abstract
 * pseudo-translate and pseudo-rotate steps that a subclass applies by multiplying into a caller's
 * world transform with a scratch matrix.
 */
package net.lanmerex.icebox.canvas2d;

import javax.vecmath.Matrix4f;

public abstract class TransformContainer
{

	private Matrix4f defaultWorldSpace;
	private Matrix4f defaultTransform;

	public final boolean hasDefaults()
	{
		// Only the world-space default is checked, so a default transform set on its own does not
		// count.
		return defaultWorldSpace != null;
	}

	public final Matrix4f getDefaultWorldSpace()
	{
		return defaultWorldSpace;
	}

	public final Matrix4f getDefaultTransform()
	{
		return defaultTransform;
	}

	public void clear()
	{
		defaultWorldSpace = null;
		defaultTransform = null;
	}

	public abstract boolean hasPseudoTranslate();
	public abstract void pseudoTranslate(Matrix4f worldTransform, Matrix4f temp);

	public abstract boolean hasPseudoRotate();
	public abstract void pseudoRotate(Matrix4f worldTransform, Matrix4f temp);

	public void setDefaultWorldSpace(Matrix4f defaultWorldSpace)
	{
		this.defaultWorldSpace = defaultWorldSpace;
	}

	public void setDefaultTransform(Matrix4f defaultTransform)
	{
		this.defaultTransform = defaultTransform;
	}

}
