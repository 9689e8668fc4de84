package net.dalmedex.render.baking.ao;

/**
 * A triangle mesh that ambient occlusion shades and that occludes others: coordinates (x,y,z per
 * vertex), triangle indices (null when every three vertices form a triangle), vertex normals and
 * the texture coordinates of the occlusion texture (null when it has none).
 */
public interface AoGeometry
{
	public float[] getCoords();

	public int[] getIndices();

	public float[] getVNormals();

	public float[] getAoUvCoords();

	/**
	 * min x, y, z then max x, y, z.
	 */
	public float[] getAABB();

	public boolean isGhostObject();

	public boolean canOcclude();

	public float[] getColors();

	/**
	 * Receives the occlusion texture (dimX by dimY values, row by row, 0 dark .. 1 open) and its
	 * texture coordinates.
	 */
	public void setAOTexture(AmbientOcclusionObject ao, float[] rays, float[] aoUvs, int dimX, int dimY);
}
