package net.dalmedex.i3d.model;

import java.util.Iterator;

/**
 * Triangle geometry: vertex coordinates (x,y,z triples), indices into them, up to two sets of
 * texture coordinates (u,v pairs) and one 0..255 shade per vertex.
 */
public interface I3dExportableShape extends I3dExportable
{
	// import side

	public void setVertices(float[] value);

	public void setIndices(int[] values);

	/**
	 * @param texNum the texture unit, 0 or 1
	 * @param geomTextureCount how many geometry textures the shape has
	 */
	public void setUVCoordinates(float[] uvs, int texNum, int geomTextureCount);

	public void setVertexShades(int[] values);

	public void setMaterial(I3dExportableMaterial material);

	@Deprecated
	public void setGeometryTexture(int level, I3dExportableTexture texture);

	public void importSetGeometryId(long id);

	// export side

	public long exportGetGeometryId();

	public Object getMaterial();

	public int getVertexValuesCount();

	public Iterator<Float> getVertexIterator();

	public int getIndexValuesCount();

	public Iterator<Integer> getIndicesIterator();

	/**
	 * The texture units that have coordinates, in order.
	 */
	public int[] getUVLevels();

	public int getUVValuesCount(int index);

	public Iterator<Float> getUVCoordinates(int index);

	public boolean exportHasVertexShading();

	public Iterator<Integer> getShadingIterator();

	@Deprecated
	public int getNumGeometryTextures();

	@Deprecated
	public I3dExportableTexture getGeometryTexture(int level);

	/**
	 * The coordinates as little-endian IEEE floats.
	 */
	public byte[] getVertexByteArray();

	/**
	 * The indices, little-endian, each in as many bytes as IOUtility.getRequiredBytes gives for
	 * the index count.
	 */
	public byte[] getIndicesByteArray();

	public byte[] getUVCoordinatesByteArray(int index);

	/**
	 * One byte per vertex shade; empty when the shape has no shading.
	 */
	public byte[] getShadingByteArray();
}
