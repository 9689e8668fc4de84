package net.dalmedex.i3d.model;

/**
 * A camera of the model: position, target and up vector (three floats each) and the horizontal
 * field of view.
 */
public interface I3dExportableCamera extends I3dExportable
{
	public float getFieldOfViewHorz();

	public float[] getPosition();

	public float[] getTarget();

	public float[] getUpVector();

	public void setupCamera(float[] position, float[] target, float[] upVector, float fieldOfViewHorz);
}
