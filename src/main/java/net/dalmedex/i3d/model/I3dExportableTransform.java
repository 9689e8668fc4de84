package net.dalmedex.i3d.model;

/**
 * A group node that places its children by a 4x4 matrix, given as 16 floats in row order.
 */
public interface I3dExportableTransform extends I3dExportable
{
	/**
	 * The 16 matrix entries in row order, or null when the node keeps no array form.
	 */
	public float[] getTransformArray();

	public void setTransformArray(float[] array);
}
