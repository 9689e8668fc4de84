package net.dalmedex.i3d.model;

/**
 * Places a shape read earlier in the file a second time, by its own 4x4 matrix (16 floats in row
 * order).
 */
public interface I3dExportableReference extends I3dExportable
{
	public Object getReference();

	public void setReference(I3dExportable source);

	public float[] getTransformArray();

	public void setTransformArray(float[] transform);
}
