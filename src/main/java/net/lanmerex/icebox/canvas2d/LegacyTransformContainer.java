/*
 * Holds optional translation and rotation matrices that, once set, are post-multiplied into the
 * matrices passed to pseudoTranslate and pseudoRotate. hasPseudoTranslate and hasPseudoRotate
 * report whether each one is set. clear runs the superclass clear and drops both matrices.
 */
package net.lanmerex.icebox.canvas2d;

import javax.vecmath.Matrix4f;

public class LegacyTransformContainer extends TransformContainer
{
	private Matrix4f translationMatrix;
	private Matrix4f rotationMatrix;

	@Override
    public boolean hasPseudoTranslate()
	{
		return translationMatrix != null;
	}

	@Override
    public void pseudoTranslate(final Matrix4f newLocationRelocation4f, final Matrix4f newLocationTranslation4f)
	{
		// Multiplies the relocation matrix in place by the stored translation, so
		// hasPseudoTranslate must be true before this is called.
		newLocationRelocation4f.mul(translationMatrix);
	}
	
	@Override
    public boolean hasPseudoRotate()
	{
		return rotationMatrix != null;
	}

	@Override
    public void pseudoRotate(final Matrix4f newLocationRotation4f, final Matrix4f newLocationTranslation4f)
	{
		newLocationRotation4f.mul(rotationMatrix);
	}
	
	@Override
	public void clear()
	{
		super.clear();
		translationMatrix = null;
		rotationMatrix = null;
	}
	
	public void setTranslationMatrix(final Matrix4f translationMatrix)
	{
		this.translationMatrix = translationMatrix;
	}

	public void setRotationMatrix(final Matrix4f rotationMatrix)
	{
		this.rotationMatrix = rotationMatrix;
	}
}
