package net.dalmedex.icescenegraph.geometry;

import java.util.ArrayList;

/**
 * The vertices at one position, split into lists whose faces meet at angles small enough to
 * share a smoothed normal.
 */
public class VertexIndexListArray
{
	private final ArrayList<VertexIndexList> lists = new ArrayList<VertexIndexList>(1);

	/**
	 * @param index the first vertex
	 * @param faceNormals three floats per face
	 * @param vertexStride vertices per face
	 * @param cosAngleToBreak faces whose normals have a smaller cosine go to different lists
	 */
	public VertexIndexListArray(int index, float[] faceNormals, int vertexStride, float cosAngleToBreak)
	{
		addIndex(index, faceNormals, vertexStride, cosAngleToBreak);
	}

	public VertexIndexList[] getLists()
	{
		return lists.toArray(new VertexIndexList[lists.size()]);
	}

	/**
	 * Adds the vertex to the first list all of whose faces are within the angle of its face, else
	 * to a new list.
	 */
	public void addIndex(int index, float[] faceNormals, int vertexStride, float cosAngleToBreak)
	{
		int face = (index / vertexStride) * 3;
		for (VertexIndexList list : lists)
		{
			boolean fits = true;
			for (int j = 0; j < list.getSize() && fits; j++)
			{
				int other = (list.getVertexIndex(j) / vertexStride) * 3;
				float cos = faceNormals[other] * faceNormals[face] + faceNormals[other + 1] * faceNormals[face + 1] + faceNormals[other + 2] * faceNormals[face + 2];
				fits = cos >= cosAngleToBreak;
			}
			if (fits)
			{
				list.addVertexIndex(index);
				return;
			}
		}
		lists.add(new VertexIndexList(index));
	}

	/**
	 * Splits each list so that the vertices of a list also share their texture coordinates (of
	 * either set; a null set is not compared). The normal of a split list is kept.
	 */
	public void splitBasedOnUvs(float[] uvs, float[] aoUvs)
	{
		ArrayList<VertexIndexList> result = new ArrayList<VertexIndexList>();
		for (VertexIndexList list : lists)
		{
			ArrayList<VertexIndexList> parts = new ArrayList<VertexIndexList>();
			for (int j = 0; j < list.getSize(); j++)
			{
				int vertex = list.getVertexIndex(j);
				VertexIndexList home = null;
				for (VertexIndexList part : parts)
				{
					int first = part.getVertexIndex(0);
					if (sameUv(uvs, first, vertex) && sameUv(aoUvs, first, vertex))
					{
						home = part;
						break;
					}
				}
				if (home == null)
				{
					home = new VertexIndexList(vertex);
					home.getNormal().set(list.getNormal());
					parts.add(home);
				}
				else
				{
					home.addVertexIndex(vertex);
				}
			}
			result.addAll(parts);
		}
		lists.clear();
		lists.addAll(result);
	}

	private static boolean sameUv(float[] uvs, int a, int b)
	{
		return uvs == null || (uvs[a * 2] == uvs[b * 2] && uvs[a * 2 + 1] == uvs[b * 2 + 1]);
	}

	/**
	 * The key of a vertex: its position rounded to five decimals, followed by its texture
	 * coordinates when uv is given.
	 */
	public static IntHashMap.HashKey makeHashKey(float[] vertex, float[] uv, int vertexIndex)
	{
		IntHashMap.HashKey key = new IntHashMap.HashKey();
		key.keys[0] = Math.round(vertex[vertexIndex * 3] * 100000.0) / 100000.0f;
		key.keys[1] = Math.round(vertex[vertexIndex * 3 + 1] * 100000.0) / 100000.0f;
		key.keys[2] = Math.round(vertex[vertexIndex * 3 + 2] * 100000.0) / 100000.0f;
		if (uv != null)
		{
			key.keys[3] = uv[vertexIndex * 2];
			key.keys[4] = uv[vertexIndex * 2 + 1];
		}
		return key;
	}

	/**
	 * The list that holds vertex listVertex among the vertices at the position of vertexIndex, or
	 * null.
	 */
	public static VertexIndexList getListWithVertex(IntHashMap map, float[] vertex, float[] uv, int vertexIndex, int listVertex)
	{
		VertexIndexListArray array = (VertexIndexListArray) map.get(makeHashKey(vertex, uv, vertexIndex));
		if (array == null)
		{
			return null;
		}
		for (VertexIndexList list : array.lists)
		{
			if (list.hasVertexIndex(listVertex))
			{
				return list;
			}
		}
		return null;
	}
}
