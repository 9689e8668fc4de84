package net.dalmedex.i3d.model;

/**
 * A surface material: RGB colour, transparency (0 opaque) and the name of a renderer finish.
 */
public interface I3dExportableMaterial extends I3dExportable
{
	/**
	 * Red, green and blue in 0..1.
	 */
	public float[] getColor();

	public void setColor(float[] color);

	public float getTransparency();

	public void setTransparency(float transparency);

	public String exportGetFxFinish();

	public void importSetFxFinish(String fxFinish);

	/**
	 * @deprecated textures belong to shape references
	 */
	@Deprecated
	public I3dExportableTexture getDiffuseTexture();

	/**
	 * @deprecated textures belong to shape references
	 */
	@Deprecated
	public void setDiffuseTexture(I3dExportableTexture texture);
}
