/*
 * Computes per-vertex and per-texel ambient occlusion by casting a fixed set of rays from each
 * sample point and counting those that meet no occluding triangle within the probe distance.
 * computeAmbientOcclusionInit flattens every geometry into a triangle list, keeps the occluding
 * ones with their bounding boxes in an Occluders, picks each object's texture size and stores both
 * on the AOWorkerBase. computeAmbientOcclusionExec then shades one object at a time from that
 * shared state, and computeAmbientOcclusionEnd drops the occluders, so init must come first and
 * exec after end returns ERROR. The static isInterrupted flag cuts the vertex and texel loops
 * short.
 */
package net.dalmedex.render.baking.ao;

import java.util.ArrayList;

import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.render.kdtree.KDTreeOptions;

import org.apache.log4j.Logger;

/**
 * Computes ambient occlusion by ray casting: from each vertex (and each texel of an occlusion
 * texture) rays go out over the hemisphere around the surface normal, and the share of rays that
 * meet no triangle within the probe distance is the openness, 0 fully occluded .. 1 open. A run is
 * init (gathers the occluders), exec per object, then end.
 */
public class AmbientOcclusion
{
	private static Logger logger = Logger.getLogger(AmbientOcclusion.class);

	/** Set to stop a run between objects. */
	public static volatile boolean isInterrupted = false;

	/** Held while results are written back to the geometry. */
	public static final Object lock = new Object();

	/**
	 * Texture sizes are powers of two clamped to this range.
	 */
	private static final int MIN_TEXTURE = 8;
	private static final int MAX_TEXTURE = 512;
	/**
	 * Rays start this far out along the normal so that they do not meet the surface they leave
	 * from.
	 */
	private static final float SURFACE_OFFSET = 0.01f;

	/**
	 * The triangles that can occlude, per geometry with its bounding box.
	 */
	static class Occluders
	{
		/**
		 * Each entry holds nine floats per triangle (three vertices of x, y, z); boxes holds the
		 * bounding box at the same index.
		 */
		final ArrayList<float[]> triangles = new ArrayList<float[]>();
		final ArrayList<float[]> boxes = new ArrayList<float[]>();
		final float probeDistance;
		final int numRays;
		final int contrastFactor;
		final float[][] directions;

		Occluders(KDTreeOptions options)
		{
			probeDistance = options.getProbeDistance();
			// At least one ray, so that openness never divides by zero.
			numRays = Math.max(1, options.getNumRays());
			contrastFactor = options.getContrastFactor();
			directions = hemisphereDirections(numRays);
		}
	}

	/**
	 * Any runtime failure or OutOfMemoryError is logged and turned into ERROR, leaving the
	 * worker's previous state untouched.
	 */
	public static AmbientOcclusionStatus computeAmbientOcclusionInit(AOWorkerBase worker, ArrayList<AoGeometry> objects, int resolution, boolean calculateVertices, boolean combineColorsIfNecessary, I3dProgressBarInterface progressBar, KDTreeOptions kdOptions, boolean performMemoryTests)
	{
		try
		{
			// Cleared here so that an interruption of an earlier run does not stop this one.
			isInterrupted = false;
			Occluders occluders = new Occluders(kdOptions);
			AmbientOcclusionObject[] aoObjs = new AmbientOcclusionObject[objects.size()];
			for (int i = 0; i < objects.size(); i++)
			{
				AoGeometry geometry = objects.get(i);
				float[] coords = geometry.getCoords();
				int[] indices = geometry.getIndices();
				float area = 0.0f;
				if (coords != null)
				{
					float[] triangles = triangles(coords, indices);
					area = area(triangles);
					// Geometries that cannot occlude are still shaded; they are only left out of
					// the occluder lists.
					if (geometry.canOcclude())
					{
						occluders.triangles.add(triangles);
						occluders.boxes.add(box(triangles));
					}
				}
				int size = 0;
				// Only geometries with occlusion texture coordinates and a nonzero area get a
				// texture; the others get size 0.
				if (geometry.getAoUvCoords() != null && area > 0.0f)
				{
					// The size grows with the square root of the area, rounded down to a power of
					// two; e.g. area 2 at resolution 100 gives 141, then 128; area 100 gives 1000,
					// then 512 after the clamp; area 0.0001 gives 1, then 8.
					size = Integer.highestOneBit(Math.max(1, (int) (Math.sqrt(area) * resolution)));
					size = Math.max(MIN_TEXTURE, Math.min(MAX_TEXTURE, size));
				}
				aoObjs[i] = new AmbientOcclusionObject(geometry, size, size);
			}
			worker.occluders = occluders;
			worker.setAoObjs(aoObjs);
			return AmbientOcclusionStatus.OK;
		}
		catch (RuntimeException e)
		{
			logger.error("Could not prepare ambient occlusion", e);
			return AmbientOcclusionStatus.ERROR;
		}
		catch (OutOfMemoryError e)
		{
			logger.error("Out of memory preparing ambient occlusion", e);
			return AmbientOcclusionStatus.ERROR;
		}
	}

	/**
	 * Shades object oid: its vertices when calculateVertices, and its texture when it has one.
	 * @param shadingDistance the probe distance (0 or less: the KDTreeOptions one)
	 * @param texelCountDone texels shaded before this object, for progress in percent of
	 *            totalTexelCount
	 */
	public static AmbientOcclusionStatus computeAmbientOcclusionExec(AOWorkerBase worker, int oid, float shadingDistance, boolean calculateVertices, boolean combineColorsIfNecessary, boolean debug, int debugTexel, int debugX, int debugY, int debugVertex, I3dProgressBarInterface progressBar, long texelCountDone, long totalTexelCount, boolean performMemoryTests)
	{
		// Null when init has not run or end has already run.
		Occluders occluders = worker.occluders;
		AmbientOcclusionObject ao = worker.getAoObjs()[oid];
		if (occluders == null || ao == null)
		{
			return AmbientOcclusionStatus.ERROR;
		}
		try
		{
			// E.g. a shadingDistance of 0 falls back to the probe distance taken from the
			// KDTreeOptions at init.
			float probe = shadingDistance > 0.0f ? shadingDistance : occluders.probeDistance;
			AoGeometry geometry = ao.object;
			float[] coords = geometry.getCoords();
			if (coords == null)
			{
				return AmbientOcclusionStatus.OK;
			}
			// Normals are computed once per object and shared by the vertex pass and the texture
			// pass.
			float[] normals = vertexNormals(coords, geometry.getIndices(), geometry.getVNormals());
			if (calculateVertices)
			{
				int vertices = coords.length / 3;
				float[] values = new float[vertices];
				for (int v = 0; v < vertices && !isInterrupted; v++)
				{
					values[v] = openness(occluders, probe, coords[v * 3], coords[v * 3 + 1], coords[v * 3 + 2], normals[v * 3], normals[v * 3 + 1], normals[v * 3 + 2], ao, v);
				}
				ao.occlusionValues = values;
			}
			if (ao.getTextureWidth() > 0 && ao.getTextureHeight() > 0)
			{
				ao.setTexture(shadeTexture(occluders, probe, ao, coords, normals));
			}
			if (progressBar != null && totalTexelCount > 0)
			{
				// Progress counts texels, so an object without a texture adds nothing; e.g. 1000
				// done before, a 128 by 128 texture and 34768 in all give 100 * 17384 / 34768 = 50
				// percent.
				long done = texelCountDone + (long) ao.getTextureWidth() * ao.getTextureHeight();
				progressBar.updateProgress((int) Math.min(100, 100 * done / totalTexelCount));
			}
			return AmbientOcclusionStatus.OK;
		}
		catch (RuntimeException e)
		{
			logger.error("Could not shade object " + oid, e);
			return AmbientOcclusionStatus.ERROR;
		}
		catch (OutOfMemoryError e)
		{
			logger.error("Out of memory shading object " + oid, e);
			return AmbientOcclusionStatus.ERROR;
		}
	}

	/**
	 * Frees what the run gathered.
	 */
	public static void computeAmbientOcclusionEnd(AOWorkerBase worker, boolean combineColorsIfNecessary)
	{
		worker.occluders = null;
	}

	/**
	 * Returns the share of open rays raised to contrastFactor / 35, so 30 open of 40 rays gives
	 * 0.75 at factor 35 and 0.5625 at factor 70. The vertex index is -1 for texels, so no debug
	 * flag is set for them.
	 */
	private static float openness(Occluders occluders, float probe, float px, float py, float pz, float nx, float ny, float nz, AmbientOcclusionObject ao, int vertex)
	{
		float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
		// A zero-length normal has no hemisphere to sample, so the point counts as fully open.
		if (len == 0.0f)
		{
			return 1.0f;
		}
		nx /= len;
		ny /= len;
		nz /= len;
		// an orthonormal frame around the normal
		float tx, ty, tz;
		// The tangent is the cross product of the x axis (or, when the normal lies near x, the y
		// axis) with the normal, which keeps its length well away from zero before normalising.
		if (Math.abs(nx) < 0.9f)
		{
			tx = 0; ty = -nz; tz = ny;
		}
		else
		{
			tx = nz; ty = 0; tz = -nx;
		}
		float tl = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);
		tx /= tl; ty /= tl; tz /= tl;
		// The bitangent is normal cross tangent, completing a right-handed frame in which
		// direction z maps onto the normal.
		float bx = ny * tz - nz * ty, by = nz * tx - nx * tz, bz = nx * ty - ny * tx;
		float ox = px + nx * SURFACE_OFFSET, oy = py + ny * SURFACE_OFFSET, oz = pz + nz * SURFACE_OFFSET;
		int open = 0;
		for (float[] d : occluders.directions)
		{
			// Rotates a direction from the +z hemisphere into the frame around this normal.
			float dx = d[0] * tx + d[1] * bx + d[2] * nx;
			float dy = d[0] * ty + d[1] * by + d[2] * ny;
			float dz = d[0] * tz + d[1] * bz + d[2] * nz;
			if (!hits(occluders, ox, oy, oz, dx, dy, dz, probe))
			{
				open++;
			}
		}
		float value = (float) open / occluders.directions.length;
		value = (float) Math.pow(value, occluders.contrastFactor / 35.0);
		if (value < 0.0f || value > 1.0f)
		{
			value = Math.max(0.0f, Math.min(1.0f, value));
			if (vertex >= 0 && vertex < ao.debugOcclusionValues.length)
			{
				ao.debugOcclusionValues[vertex] = true;
			}
		}
		return value;
	}

	/**
	 * Any hit within the probe distance is enough, so the search returns at the first one and the
	 * order of geometries does not change the result.
	 */
	private static boolean hits(Occluders occluders, float ox, float oy, float oz, float dx, float dy, float dz, float probe)
	{
		for (int g = 0; g < occluders.triangles.size(); g++)
		{
			// The box test skips whole geometries whose bounds the ray segment cannot reach.
			if (!rayMeetsBox(occluders.boxes.get(g), ox, oy, oz, dx, dy, dz, probe))
			{
				continue;
			}
			float[] t = occluders.triangles.get(g);
			for (int i = 0; i + 8 < t.length; i += 9)
			{
				if (rayMeetsTriangle(t, i, ox, oy, oz, dx, dy, dz, probe))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Slab test clipped to the segment from 0 to probe: each axis narrows the interval of the ray
	 * parameter, and an empty interval means a miss.
	 */
	private static boolean rayMeetsBox(float[] box, float ox, float oy, float oz, float dx, float dy, float dz, float probe)
	{
		float tmin = 0.0f, tmax = probe;
		float[] o = { ox, oy, oz };
		float[] d = { dx, dy, dz };
		for (int a = 0; a < 3; a++)
		{
			// A direction parallel to this slab can only meet the box when its origin already lies
			// between the two planes, and dividing by it would give infinities.
			if (Math.abs(d[a]) < 1e-12f)
			{
				if (o[a] < box[a] || o[a] > box[a + 3])
				{
					return false;
				}
				continue;
			}
			float t1 = (box[a] - o[a]) / d[a];
			float t2 = (box[a + 3] - o[a]) / d[a];
			tmin = Math.max(tmin, Math.min(t1, t2));
			tmax = Math.min(tmax, Math.max(t1, t2));
			if (tmin > tmax)
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * Möller-Trumbore: whether the ray meets the triangle at t[i..i+8] within the distance.
	 */
	private static boolean rayMeetsTriangle(float[] t, int i, float ox, float oy, float oz, float dx, float dy, float dz, float probe)
	{
		float e1x = t[i + 3] - t[i], e1y = t[i + 4] - t[i + 1], e1z = t[i + 5] - t[i + 2];
		float e2x = t[i + 6] - t[i], e2y = t[i + 7] - t[i + 1], e2z = t[i + 8] - t[i + 2];
		float px = dy * e2z - dz * e2y, py = dz * e2x - dx * e2z, pz = dx * e2y - dy * e2x;
		float det = e1x * px + e1y * py + e1z * pz;
		// A near-zero determinant means the ray runs parallel to the triangle's plane.
		if (Math.abs(det) < 1e-9f)
		{
			return false;
		}
		float inv = 1.0f / det;
		float sx = ox - t[i], sy = oy - t[i + 1], sz = oz - t[i + 2];
		float u = (sx * px + sy * py + sz * pz) * inv;
		if (u < 0.0f || u > 1.0f)
		{
			return false;
		}
		float qx = sy * e1z - sz * e1y, qy = sz * e1x - sx * e1z, qz = sx * e1y - sy * e1x;
		float v = (dx * qx + dy * qy + dz * qz) * inv;
		if (v < 0.0f || u + v > 1.0f)
		{
			return false;
		}
		float dist = (e2x * qx + e2y * qy + e2z * qz) * inv;
		// The lower bound keeps hits at the ray's own start point from counting; the upper bound
		// limits occluders to the probe distance.
		return dist > 1e-5f && dist <= probe;
	}

	/**
	 * Shades each texel whose centre lies inside a triangle in texture space, from the point and
	 * normal interpolated there; texels outside every triangle stay open (1).
	 */
	private static float[] shadeTexture(Occluders occluders, float probe, AmbientOcclusionObject ao, float[] coords, float[] normals)
	{
		int w = ao.getTextureWidth(), h = ao.getTextureHeight();
		float[] texture = new float[w * h];
		// Texels covered by no triangle keep the value 1.
		java.util.Arrays.fill(texture, 1.0f);
		float[] uvs = ao.getUVs();
		int[] indices = ao.object.getIndices();
		int count = indices != null ? indices.length : coords.length / 3;
		for (int f = 0; f + 2 < count && !isInterrupted; f += 3)
		{
			int a = indices != null ? indices[f] : f, b = indices != null ? indices[f + 1] : f + 1, c = indices != null ? indices[f + 2] : f + 2;
			// Triangles whose indices reach past the texture coordinates are skipped rather than
			// read out of bounds.
			if (uvs.length < (Math.max(a, Math.max(b, c)) + 1) * 2)
			{
				continue;
			}
			float ua = uvs[a * 2] * w, va = uvs[a * 2 + 1] * h, ub = uvs[b * 2] * w, vb = uvs[b * 2 + 1] * h, uc = uvs[c * 2] * w, vc = uvs[c * 2 + 1] * h;
			float denom = (vb - vc) * (ua - uc) + (uc - ub) * (va - vc);
			// A triangle of zero area in texture space has no barycentric coordinates.
			if (Math.abs(denom) < 1e-12f)
			{
				continue;
			}
			// The triangle's bounding rectangle in texels, clamped to the texture.
			int x0 = Math.max(0, (int) Math.floor(Math.min(ua, Math.min(ub, uc))));
			int x1 = Math.min(w - 1, (int) Math.ceil(Math.max(ua, Math.max(ub, uc))));
			int y0 = Math.max(0, (int) Math.floor(Math.min(va, Math.min(vb, vc))));
			int y1 = Math.min(h - 1, (int) Math.ceil(Math.max(va, Math.max(vb, vc))));
			for (int y = y0; y <= y1; y++)
			{
				for (int x = x0; x <= x1; x++)
				{
					// Coverage is tested at the texel centre; a texel covered by several triangles
					// keeps the value of the last one.
					float cx = x + 0.5f, cy = y + 0.5f;
					float l1 = ((vb - vc) * (cx - uc) + (uc - ub) * (cy - vc)) / denom;
					float l2 = ((vc - va) * (cx - uc) + (ua - uc) * (cy - vc)) / denom;
					float l3 = 1.0f - l1 - l2;
					if (l1 < 0 || l2 < 0 || l3 < 0)
					{
						continue;
					}
					float px = l1 * coords[a * 3] + l2 * coords[b * 3] + l3 * coords[c * 3];
					float py = l1 * coords[a * 3 + 1] + l2 * coords[b * 3 + 1] + l3 * coords[c * 3 + 1];
					float pz = l1 * coords[a * 3 + 2] + l2 * coords[b * 3 + 2] + l3 * coords[c * 3 + 2];
					float nx = l1 * normals[a * 3] + l2 * normals[b * 3] + l3 * normals[c * 3];
					float ny = l1 * normals[a * 3 + 1] + l2 * normals[b * 3 + 1] + l3 * normals[c * 3 + 1];
					float nz = l1 * normals[a * 3 + 2] + l2 * normals[b * 3 + 2] + l3 * normals[c * 3 + 2];
					texture[y * w + x] = openness(occluders, probe, px, py, pz, nx, ny, nz, ao, -1);
				}
			}
		}
		return texture;
	}

	/**
	 * The given normals, or (when missing) the area-weighted normals of the faces at each vertex.
	 */
	private static float[] vertexNormals(float[] coords, int[] indices, float[] normals)
	{
		// Given normals are used only when they cover every vertex.
		if (normals != null && normals.length >= coords.length)
		{
			return normals;
		}
		float[] result = new float[coords.length];
		int count = indices != null ? indices.length : coords.length / 3;
		for (int f = 0; f + 2 < count; f += 3)
		{
			int a = indices != null ? indices[f] : f, b = indices != null ? indices[f + 1] : f + 1, c = indices != null ? indices[f + 2] : f + 2;
			float e1x = coords[b * 3] - coords[a * 3], e1y = coords[b * 3 + 1] - coords[a * 3 + 1], e1z = coords[b * 3 + 2] - coords[a * 3 + 2];
			float e2x = coords[c * 3] - coords[a * 3], e2y = coords[c * 3 + 1] - coords[a * 3 + 1], e2z = coords[c * 3 + 2] - coords[a * 3 + 2];
			// The unnormalised cross product has twice the face's area as its length, so summing
			// it weights each face by area; openness normalises the sum.
			float nx = e1y * e2z - e1z * e2y, ny = e1z * e2x - e1x * e2z, nz = e1x * e2y - e1y * e2x;
			for (int v : new int[] { a, b, c })
			{
				result[v * 3] += nx;
				result[v * 3 + 1] += ny;
				result[v * 3 + 2] += nz;
			}
		}
		return result;
	}

	private static float[] triangles(float[] coords, int[] indices)
	{
		if (indices == null)
		{
			// Without indices the coordinates are already three vertices per triangle, and the
			// same array is returned.
			return coords;
		}
		// E.g. six indices give two triangles and eighteen floats, written in index order.
		float[] result = new float[(indices.length / 3) * 9];
		for (int i = 0; i + 2 < indices.length; i += 3)
		{
			for (int k = 0; k < 3; k++)
			{
				int v = indices[i + k];
				result[(i + k) * 3] = coords[v * 3];
				result[(i + k) * 3 + 1] = coords[v * 3 + 1];
				result[(i + k) * 3 + 2] = coords[v * 3 + 2];
			}
		}
		return result;
	}

	private static float area(float[] t)
	{
		// Summed in double to limit rounding over many triangles.
		double area = 0.0;
		for (int i = 0; i + 8 < t.length; i += 9)
		{
			double e1x = t[i + 3] - t[i], e1y = t[i + 4] - t[i + 1], e1z = t[i + 5] - t[i + 2];
			double e2x = t[i + 6] - t[i], e2y = t[i + 7] - t[i + 1], e2z = t[i + 8] - t[i + 2];
			double cx = e1y * e2z - e1z * e2y, cy = e1z * e2x - e1x * e2z, cz = e1x * e2y - e1y * e2x;
			area += 0.5 * Math.sqrt(cx * cx + cy * cy + cz * cz);
		}
		return (float) area;
	}

	private static float[] box(float[] t)
	{
		// Starts inverted so that the first vertex sets both the minimum and the maximum.
		float[] box = { Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY };
		for (int i = 0; i + 2 < t.length; i += 3)
		{
			for (int a = 0; a < 3; a++)
			{
				box[a] = Math.min(box[a], t[i + a]);
				box[a + 3] = Math.max(box[a + 3], t[i + a]);
			}
		}
		return box;
	}

	/**
	 * Cosine-weighted directions over the hemisphere around +z, on a golden-angle spiral so that
	 * every run gives the same result.
	 */
	private static float[][] hemisphereDirections(int count)
	{
		float[][] directions = new float[count][];
		double golden = Math.PI * (3.0 - Math.sqrt(5.0));
		for (int i = 0; i < count; i++)
		{
			// Radii grow with the square root of the index so that the projected points spread
			// evenly over the unit disc; each is then lifted onto the hemisphere by z = sqrt(1 -
			// r*r).
			double r = Math.sqrt((i + 0.5) / count);
			double phi = i * golden;
			float x = (float) (r * Math.cos(phi));
			float y = (float) (r * Math.sin(phi));
			float z = (float) Math.sqrt(Math.max(0.0, 1.0 - r * r));
			directions[i] = new float[] { x, y, z };
		}
		return directions;
	}
}
