package net.dalmedex.i3d.model;

/**
 * One placement of a shared geometry (known by its id): a 3x4 transform (the top three rows of
 * the matrix, 12 floats in row order), face culling, a material and the textures with their
 * texture transforms.
 */
public interface I3dExportableShapeReference extends I3dExportable
{
	/**
	 * Which faces are not drawn.
	 */
	public enum CullingType
	{
		CullingBack,
		CullingNone,
		CullingFront
	}

	// import side

	public void importSetGeometryId(long geomId);

	public void importSetGeometryTransform(float[] array);

	public void importSetCullingType(CullingType type);

	public void importSetMaterial(I3dExportableMaterial material);

	/**
	 * @param transformArray 12 floats as for the geometry transform, or null for none
	 */
	public void importAddTexture(I3dExportableTexture exportableTexture, float[] transformArray);

	// export side

	public long exportGetGeometryId();

	public float[] exportGetGeometryTransform();

	public CullingType exportGetCulling();

	public Object exportGetMaterial();

	public int exportGetNumTextures();

	public I3dExportableTexture exportGetTexture(int textureNumber);

	public float[] exportGetTextureTransform(int textureNumber);
}
