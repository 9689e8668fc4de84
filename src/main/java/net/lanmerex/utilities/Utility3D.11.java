package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.ext3d.IceEntityGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icescenegraph.geometry.primitives.SphereGeneration;
import net.dalmedex.xith.TransformGroup;
import org.jagatoo.opengl.enums.LinePattern;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.loop.opscheduler.impl.ScheduledOperationImpl;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.GLSLContext;
import org.xith3d.scenegraph.GLSLShaderProgram;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.IndexedTriangleArray;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

/**
 * Class providing common utility methods or convenience methods to use with the 3D
 * scene graph.
 */
public class Utility3D {

	/**
	 * Traverses the scene graph and collects any GLSLContext stuff
	 */
	public static int traverseCollectSceneGraphStats(GLSLContext context, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		// Only sizeof and the nested overloads contribute to this sum; collectStatsOnClass adds
		// nothing to it.
		int sizeMatters = 0;
		if (context != null) {
			sizeMatters += sizeof(context.getName(), arraysOrStringsClasses);

			// This class
			collectStatsOnClass(context, fields, allObjects, arraysOrStringsClasses);

			sizeMatters += traverseCollectSceneGraphStats(context.getGlobalUniformParameters(), fields, allObjects, arraysOrStringsClasses);

			sizeMatters += traverseCollectSceneGraphStats(context.getUniformParameters(), fields, allObjects, arraysOrStringsClasses);

			sizeMatters += traverseCollectSceneGraphStats(context.getProgram(), fields, allObjects, arraysOrStringsClasses);
		}

		return sizeMatters;
	}

	/**
	 * Traverses a shape's geometry and appearance and collects their statistics
	 * 
	 */
	public static int traverseCollectSceneGraphStats(Shape3D body, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		int sizeMatters = 0;
		if (body != null) {

			sizeMatters += traverseCollectSceneGraphStats(body.getGeometry(), fields, allObjects, arraysOrStringsClasses);

			if (body.getAppearance() != null) {
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance(), fields, allObjects, arraysOrStringsClasses);

				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getColoringAttributes(), fields, allObjects, arraysOrStringsClasses);
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getLineAttributes(), fields, allObjects, arraysOrStringsClasses);

				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getMaterial(), fields, allObjects, arraysOrStringsClasses);
				// The material's colours only go into the statistic maps and add nothing to the
				// returned size.
				if (body.getAppearance().getMaterial() != null) {
					collectStatsOnClass(body.getAppearance().getMaterial().getAmbientColor(), fields, allObjects, arraysOrStringsClasses);
					collectStatsOnClass(body.getAppearance().getMaterial().getEmissiveColor(), fields, allObjects, arraysOrStringsClasses);
					collectStatsOnClass(body.getAppearance().getMaterial().getDiffuseColor(), fields, allObjects, arraysOrStringsClasses);
					collectStatsOnClass(body.getAppearance().getMaterial().getSpecularColor(), fields, allObjects, arraysOrStringsClasses);
				}

				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getPointAttributes(), fields, allObjects, arraysOrStringsClasses);
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getPolygonAttributes(), fields, allObjects, arraysOrStringsClasses);
				sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getRenderingAttributes(), fields, allObjects, arraysOrStringsClasses);

				if (body.getAppearance().getShaderProgramContext() != null) {
					// The cast assumes any shader program context here is a GLSLContext; another
					// type throws ClassCastException.
					sizeMatters += traverseCollectSceneGraphStats((GLSLContext) body.getAppearance().getShaderProgramContext(), fields, allObjects, arraysOrStringsClasses);
				}

				// Add all texture units to the statistics
				for (int index = 0; index < body.getAppearance().getTextureUnitsCount(); index++) {
					sizeMatters += traverseCollectSceneGraphStats(body.getAppearance().getTextureUnit(index), fields, allObjects, arraysOrStringsClasses);
				}
			}
		}
		return sizeMatters;
	}

	/**
	 * Collects the statistics of a transform and its matrix
	 * 
	 */
	public static int traverseCollectSceneGraphStats(org.xith3d.scenegraph.Transform3D transform, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		if (transform != null) {
			collectStatsOnClass(transform, fields, allObjects, arraysOrStringsClasses);

			collectStatsOnClass(transform.getMatrix4f(), fields, allObjects, arraysOrStringsClasses);
		}

		// Transforms only update the statistic maps and always add 0 to the returned size.
		return 0;
	}

	/**
	 * Traverses the scene graph below a node and collects the statistics of every node found
	 * 
	 */
	public static int traverseCollectSceneGraphStats(Node component, HashMap<Class<?>, Integer> fields, HashMap<Class<?>, Integer> allObjects, HashMap<Object, Integer> arraysOrStringsClasses) {

		int sizeMatters = 0;

		// This overload has no null check, unlike the others, so component must not be null.
		sizeMatters += sizeof(component.getName(), arraysOrStringsClasses);
		collectStatsOnClass(component, fields, allObjects, arraysOrStringsClasses);

		if (component instanceof Shape3D) {
			sizeMatters += traverseCollectSceneGraphStats((Shape3D) component, fields, allObjects, arraysOrStringsClasses);
		}

		if (component instanceof TransformGroup) {
			TransformGroup group = (TransformGroup) component;
			traverseCollectSceneGraphStats(group.getTransform(), fields, allObjects, arraysOrStringsClasses);
			traverseCollectSceneGraphStats(group.getWorldTransform(), fields, allObjects, arraysOrStringsClasses);
		}

		// This test is independent of the TransformGroup case, so a node that is both has its
		// transforms recorded and its children visited.
		if (component instanceof GroupNode) {
			GroupNode group = (GroupNode) component;
			for (int index = 0; index < group.numChildren(); index++) {
				sizeMatters += traverseCollectSceneGraphStats(group.getChild(index), fields, allObjects, arraysOrStringsClasses);
			}
		}

		return sizeMatters;
	}

	/**
	 * Utility method to retrieve information about a named shape. Traverses up the scene graph until it finds the parent IceBranchGroup and
	 * prefixes the shape name with the id and class of its entity. This is useful for printing out name information for information or debug
	 * statements
	 * 
	 * @param shape
	 *            A named shape to fetch the parent name for
	 * @return The entity id and class followed by ":" and the quoted shape name
	 */
	public static String getEntityAndShapeName(Shape3D shape) {
		String result = "";

		Node root = shape;

		// Walk up to the enclosing IceBranchGroup
		while (root != null) {
			if (root instanceof IceBranchGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			Paintable paintable = ((IceBranchGroup) root).getIceEntity();

			if (paintable != null) {
				result += paintable.getId();
				result += ":" + paintable.getClass() + ":";
			}
		}

		// The result looks like 42:class pkg.Panel:"frontFace". Without an enclosing group or
		// entity it is just the quoted name, and a null name prints as "null".
		result += "\"" + shape.getName() + "\"";

		return result;
	}

	/**
	 * Method to fetch the entity from a given scene graph node.
	 * 
	 * @see #getIceBranchGroupFromNode(Node)
	 * @param node
	 *            A scene graph {@link Node} to search above for an {@link IceBranchGroup}
	 * @return A {@link Paintable} or <code>null</code> if there isn't one.
	 */
	public static Paintable getEntityFromNode(Node node) {
		Paintable paintable = null;
		Node root = node;

		// Walk up to the enclosing IceBranchGroup
		while (root != null) {
			if (root instanceof IceBranchGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			Paintable icebg = ((IceBranchGroup) root).getIceEntity();

			if (icebg != null) {
				paintable = icebg;
			}
		}

		return paintable;
	}

	/**
	 * Method to get an IceEntity for a given scene graph node if one exists. This is done by traversing up the tree from the node until an
	 * {@link IceEntityGroup} is found or until there are no more parent nodes.
	 * 
	 * @param node
	 *            A {@link Node} to get the {@link IceEntity} for if one exists
	 * @return An {@link IceEntity} for the {@link Node} or <code>null</code> for not found.
	 */
	public static IceEntity getIceEntityFromNode(Node node) {
		Node root = node;

		// Walk up to the enclosing IceEntityGroup
		while (root != null) {
			if (root instanceof IceEntityGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			return ((IceEntityGroup) root).getIceEntity();
		}

		return null;
	}

	/**
	 * Fetches the IceBranchGroup which has the IceEntity for a given node
	 * 
	 * @see #getEntityFromNode(Node)
	 * @param node
	 *            The scene graph node to start searching from
	 * @return The enclosing {@link IceBranchGroup} or <code>null</code> if there is none
	 */
	public static IceBranchGroup getIceBranchGroupFromNode(Node node) {

		Node root = node;
		IceBranchGroup paintable = null;

		// Walk up to the enclosing IceBranchGroup
		while (root != null) {
			if (root instanceof IceBranchGroup) {
				break;
			}
			root = root.getParent();
		}

		if (root != null) {
			paintable = (IceBranchGroup) root;
		}

		return paintable;
	}

	/**
	 * Method to derive the name of an entity for debug printing purposes
	 * 
	 * @see #getEntityFromNode(Node)
	 * @param node
	 *            The scene graph node to get the entity for
	 * @return A string representing the name of the entity found in a surrounding tree, or an empty string.
	 */
	public static String getEntityNameFromNode(Node node) {
		Paintable entity = getEntityFromNode(node);

		String entityName = "";
		if (entity != null) {
			// The name looks like "(42:class pkg.Panel)". The empty string means there is no
			// enclosing IceBranchGroup or no entity on it.
			entityName = "(" + entity.getId() + ":" + entity.getClass() + ")";
		}

		return entityName;
	}

	/**
	 * Method that extracts the UV3 Finish signature from the shape name.
	 * 
	 * @param shape
	 *            The {@link Shape3D} to get the UV signature from
	 * @return A string containing the UV3 finish signature of the provided shape
	 */
	public static String getUV3FinishSignatureKeyFromShape(Shape3D shape) {
		String name = shape.getName();
		return getUV3FinishSignatureKeyFromShapeName(name);
	}

	/**
	 * Method to extract a UV3 Finish Signature from the name of a shape, i.e. the text after the last "_UV3_".
	 * 
	 * @param name
	 *            The name of the shape
	 * @return The UV3 finish signature embedded in the shape name.
	 */
	public static String getUV3FinishSignatureKeyFromShapeName(String name) {
		// Everything after the last "_UV3_" is returned, e.g. "door_UV3_oak" gives "oak". Without
		// the marker, lastIndexOf is -1, so the result is the name from index 4 on. A name shorter
		// than 4 characters then throws StringIndexOutOfBoundsException, and a null name throws
		// NullPointerException.
		return name.substring(name.lastIndexOf("_UV3_") + "_UV3_".length(), name.length());
	}

	/**
	 * Method to create smooth vertex normals for a given {@link Shape3D} geometry.
	 * 
	 * The normals are smooth shared vertex normals that result from averaging the normals of neighboring triangulations.
	 * 
	 * The following forms are accommodated:<br>
	 * TriangleArray<br>
	 * QuadArray<br>
	 * IndexedTriangleArray<br>
	 * The force parameter can be added to force regeneration of the vertex normals, which is useful if the normals are recalculated due a change in the
	 * shape vertices.
	 * 
	 * @param shape
	 *            A {@link Shape3D} contains a geometry which needs smooth vertex normals.
	 * @param force
	 *            If true then the shape's normals are forced to be recalculated.
	 * @return true if the shape already had normals and force is false, or if normals were created for a TriangleArray or QuadArray.
	 */
	public static boolean calcSharedVertexNormals(Shape3D shape, boolean force) {

		boolean fixed = false;

		Geometry geometry = shape.getGeometry();

		// Existing normals count as success without recomputation unless force is set.
		if ((geometry != null) && geometry.hasNormals() && !force) {
			return true;
		}

		if ((geometry != null) && ((geometry instanceof TriangleArray) || (geometry instanceof QuadArray))) {
			int vertexFormat = (geometry instanceof TriangleArray) ? 3 : 4;

			int vC = geometry.getVertexCount();

			float[] normals = createVertexNormalsForNonIndexed(geometry.getCoordRefFloat(), vC, vertexFormat);
			geometry.setNormals(0, normals);

			fixed = true;
		} else if ((geometry != null) && (geometry instanceof IndexedTriangleArray))

		{
			// This branch leaves fixed false, so an IndexedTriangleArray gets new normals yet the
			// method returns false, as the documented return value states. A null or other
			// geometry type also returns false.
			float[] normals = createVertexNormalsForIndexed(
				((IndexedTriangleArray) geometry).getIndex(),
				geometry.getCoordRefFloat()
				);
			geometry.setNormals(0, normals);
		}

		return fixed;
	}

	/**
	 * Method to create smooth shared normals using a default calculate force of false. This means that if the shape already has normals, they are not
	 * recalculated. This can be used to create smooth or shared vertex normals when a new shape is created.
	 * 
	 * @see #calcSharedVertexNormals(Shape3D, boolean)
	 * @param shape
	 *            The {@link Shape3D} containing the geometry that needs smooth vertex normals
	 * @return the result of {@link #calcSharedVertexNormals(Shape3D, boolean)}
	 */
	public static boolean calcSharedVertexNormals(Shape3D shape) {
		return calcSharedVertexNormals(shape, false);
	}

	/**
	 * Creates smooth shared vertex normals for non indexed triangle or quad coordinates.
	 * 
	 * @param coordinates
	 *            The vertex coordinates, 3 values per vertex
	 * @param vertices
	 *            The number of vertices
	 * @param vertexFormat
	 *            The number of vertices per face (3 for triangles, 4 for quads)
	 * @return The vertex normals, 3 values per vertex
	 */
	public static float[] createVertexNormalsForNonIndexed(float[] coordinates, int vertices, int vertexFormat) {
		// One normal per face and one per vertex. For example, a TriangleArray of 36 vertices
		// gives 12 face normals (36 floats) and 36 vertex normals (108 floats). Integer division
		// drops a trailing partial face.
		float[] polygonNormals = new float[vertices / vertexFormat * 3];
		float[] normals = new float[vertices * 3];

		// smoothing angle of 40 degrees
		createVertexNormals(coordinates, vertexFormat, null, null, true, polygonNormals, new int[vertices], normals, 40.0F,
				new Hashtable<>(vertices, 0.75F));

		return normals;
	}

	/**
	 * Method to return vertex normals for an IndexedTriangleArray.
	 * 
	 * @param index
	 *            - The index array of the IndexedTriangleArray
	 * @param coordinates
	 *            - An array of points for the IndexedTriangleArray.
	 * @return a Float array of vertex normals.
	 */
	public static float[] createVertexNormalsForIndexed(int[] index, float[] coordinates) {
		float[] normals = new float[coordinates.length];

		// First get an array for the normals for each face.
		Vector3f[] faceNormals = new Vector3f[(index.length / 3)];
		// One list per vertex. Every entry of index must be below coordinates.length / 3, or the
		// lookups below throw ArrayIndexOutOfBoundsException.
		List[] surfaceNormals = new List[coordinates.length / 3];

		// Create a list, to accumulate all a vertex's normals (face normals)
		for (int i = 0; i < (coordinates.length / 3); i++) {
			surfaceNormals[i] = new ArrayList();
		}

		// Calc the normals for each face
		for (int i = 0; i < index.length; i += 3) {

			int curindex = i / 3;

			Point3f p1 = new Point3f(coordinates[(index[i + 0] * 3) + 0], coordinates[(index[i + 0] * 3) + 1], coordinates[(index[i + 0] * 3) + 2]);

			Point3f p2 = new Point3f(coordinates[(index[i + 1] * 3) + 0], coordinates[(index[i + 1] * 3) + 1], coordinates[(index[i + 1] * 3) + 2]);

			Point3f p3 = new Point3f(coordinates[(index[i + 2] * 3) + 0], coordinates[(index[i + 2] * 3) + 1], coordinates[(index[i + 2] * 3) + 2]);

			// Calculate the normal unit vector.
			Vector3f ab = MathUtilities.getUnitVector(p1, p2);

			Vector3f ac = MathUtilities.getUnitVector(p1, p3);

			Vector3f faceNormal = new Vector3f();

			// Swapping two indices of a triangle reverses this normal, so the index winding
			// decides which side the smooth normals face.
			faceNormal.cross(ab, ac);
			faceNormal.normalize();

			// A degenerate triangle (repeated or collinear corners) gives a zero cross product,
			// which normalize turns into NaN. Substituting +z keeps one bad face from turning the
			// averaged normals of its three vertices into NaN.
			if (Float.isInfinite(faceNormal.x) || Float.isNaN(faceNormal.x) || Float.isInfinite(faceNormal.y) || Float.isNaN(faceNormal.y) || Float.isInfinite(faceNormal.z)
				|| Float.isNaN(faceNormal.z)) {
				faceNormal.set(0, 0, 1);
			}

			// Add the normal of the face to the list for each of
			// the vertices of the face.
			surfaceNormals[index[i + 0]].add(faceNormal);
			surfaceNormals[index[i + 1]].add(faceNormal);
			surfaceNormals[index[i + 2]].add(faceNormal);
		}

		// Accumulate the face normals for each vertex.
		for (int i = 0; i < surfaceNormals.length; i++) {

			// Add the face normals of each face this vertex is part of.
			Vector3f aC = new Vector3f(0, 0, 0);
			for (Vector3f norm : (List<Vector3f>) surfaceNormals[i]) {
				aC.add(norm);
			}
			// Each face counts once per triangle that uses the vertex, unweighted by area: faces
			// with normals (0,0,1) and (1,0,0) give (0.707, 0, 0.707). A vertex that no triangle
			// references keeps a zero sum, which normalize turns into NaN.
			aC.normalize();

			// Convert vector to float array
			normals[(i * 3) + 0] = aC.x;
			normals[(i * 3) + 1] = aC.y;
			normals[(i * 3) + 2] = aC.z;

		}
		return normals;
	}

	/**
	 * Method to add visual normals to a Shape3D.
	 * 
	 * @param shape
	 *            The Shape3D to add visual normals to.
	 */
	public static void addVisualNormalsToShape(final Shape3D shape) {
		// The geometry work and the scene graph change happen later, when the scheduler calls
		// update, so the shape may have changed by then.
		ControlView3D.getOpScheduler().scheduleOperation(new ScheduledOperationImpl(false) {

			@Override
			public void update(long elapsedTime, long elapsedSystemTime, UpdatingThread.TimingMode timingMode) {

				Geometry geometry = shape.getGeometry();
				if (geometry != null) {
					// create the vertex normals if the geometry has none yet
					if (!geometry.hasNormals()) {
						calcSharedVertexNormals(shape);
					}

					float[] normals = geometry.getNormalRefFloat();

					float[] coordinates = geometry.getCoordRefFloat();
					// Two points per vertex, its position and the tip of its normal: 12 coordinate
					// floats (4 vertices) give 8 points, i.e. 4 line segments.
					org.openmali.vecmath2.Point3f[] points = new org.openmali.vecmath2.Point3f[coordinates.length / 3 * 2];
					// The loop stops at the end of the shorter array. If either array is null it
					// never runs and the points stay null.
					for (int index = 0; ((normals != null) && (coordinates != null)); index += 3) {
						if (!((index < normals.length) && (index < coordinates.length))) {
							break;
						}
						org.openmali.vecmath2.Point3f node1 = new org.openmali.vecmath2.Point3f(coordinates[index + 0], coordinates[index + 1], coordinates[index + 2]);
						// The tip lies twice the normal away from the vertex, so unit normals draw
						// as lines of length 2 in model units.
						org.openmali.vecmath2.Point3f node2 = new org.openmali.vecmath2.Point3f(coordinates[index + 0] + (2 * normals[index + 0]), coordinates[index + 1] + (2 * normals[index + 1]), coordinates[index + 2] + (2 * normals[index + 2]));
						points[(index / 3) * 2] = node1;
						points[((index / 3) * 2) + 1] = node2;
					}

					Appearance appearance = new Appearance();
					appearance.setLineAttributes(new LineAttributes(2.0f, LinePattern.SOLID, true));
					appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1, .75f, 0)));

					LineArray linearray = new LineArray(points.length);
					linearray.setCoordinates(0, points);
					Shape3D shape3D = new Shape3D(linearray, appearance);
					// The line shape becomes a sibling of the shape, so it sits under the same
					// parent transforms. The shape must have a parent when the operation runs.
					shape.getParent().addChild(shape3D);

				}
			}
		});
	}

	/**
	 * This method will calculate the center of a shape as the average of its transformed vertices.
	 * 
	 * @param shape
	 *            The shape to calculate the center of.
	 * @param transform
	 *            The transform applied to each vertex
	 * @return The average of the transformed vertices
	 */
	public static Point3f calculateCenterOfFace(Shape3D shape, Matrix4f transform) {

		// Sum of the transformed vertex coordinates
		float top_x = 0f;
		float top_y = 0f;
		float top_z = 0f;

		Geometry geom = shape.getGeometry();
		if (geom != null) {
			int v_cnt = geom.getVertexCount();
			for (int i = 0; i < v_cnt; ++i) {
				org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();
				geom.getVertex(i, p);
				Point3f pt = new Point3f(p.x(), p.y(), p.z());

				transform.transform(pt);

				top_x += pt.x;
				top_y += pt.y;
				top_z += pt.z;
			}
			// With no vertices this is 0f / 0, so each coordinate becomes NaN. A null geometry
			// instead yields the origin.
			top_x /= v_cnt;
			top_y /= v_cnt;
			top_z /= v_cnt;
		}

		return new Point3f(top_x, top_y, top_z);
	}

	/**
	 * Utility methods to calculate the normal of face of a shape. Note that a shape is made up of several faces. In the end this method returns a normal
	 * of the first face of a shape or more accurately the first three vertexes.
	 * 
	 * @param shape
	 *            The shape
	 * @param transform
	 *            The transform
	 * @return A Vector3f denoting the normal to the surface.
	 */
	public static org.openmali.vecmath2.Vector3f calculateNormalFromFace(Shape3D shape, Matrix4f transform) {
		// The geometry must be non-null with at least three vertices. Only vertices 0 to 2 are
		// used, so for a TriangleArray this is the normal of the first triangle.
		Geometry geometry1 = shape.getGeometry();
		// Determine the proper orientation of the normal based on the correct
		// face.
		org.openmali.vecmath2.Vector3f v1 = new org.openmali.vecmath2.Vector3f();
		geometry1.getVertex(0, v1);
		org.openmali.vecmath2.Vector3f v2 = new org.openmali.vecmath2.Vector3f();
		geometry1.getVertex(1, v2);
		org.openmali.vecmath2.Vector3f v3 = new org.openmali.vecmath2.Vector3f();
		geometry1.getVertex(2, v3);

		Point3f p1 = new Point3f(v1.x(), v1.y(), v1.z());
		Point3f p2 = new Point3f(v2.x(), v2.y(), v2.z());
		Point3f p3 = new Point3f(v3.x(), v3.y(), v3.z());

		transform.transform(p1);
		transform.transform(p2);
		transform.transform(p3);

		// p3 becomes p3 - p2 and p2 becomes p2 - p1
		MathUtilities.point3fSubtract(p3, new Point3f(p2));
		// p3 has to be reduced while p2 still holds its original value, so these two lines cannot
		// be swapped.
		MathUtilities.point3fSubtract(p2, p1);

		v1.setX(p2.x);
		v1.setY(p2.y);
		v1.setZ(p2.z);

		v2.setX(p3.x);
		v2.setY(p3.y);
		v2.setZ(p3.z);

		// Now generate a unit normal
		org.openmali.vecmath2.Vector3f normal1 = new org.openmali.vecmath2.Vector3f();
		// Normal = (p2 - p1) x (p3 - p2). For p1 (0,0,0), p2 (1,0,0) and p3 (1,1,0) the edges are
		// (1,0,0) and (0,1,0), giving (0,0,1).
		normal1.cross(v1, v2);
		normal1.normalize();

		return normal1;
	}

	/**
	 * Method to create a cube centered at the origin that has sides of the given length.
	 * 
	 * @param length
	 *            The length of the sides of the cube
	 * 
	 * @return <code>Shape3D</code> - the cube
	 */
	public static Shape3D createCubeGeometry(double length) {

		ArrayList<Point3f> vertices = new ArrayList<Point3f>();

		generateCubeCoordinates(length, vertices);

		// 6 faces, 2 triangles each, 3 indices per triangle: this is the index count of 36, not a
		// face count.
		int faces = 3 * 2 * 6; // XXX need to get rid of magic number

		IndexedTriangleArray geometry = new IndexedTriangleArray(vertices.size(), faces);

		float[] coordinates = new float[vertices.size() * 3];
		int[] index = new int[faces];

		int coordinateIndex = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Point3f vertex = vertices.get(i);
			coordinates[coordinateIndex + 0] = vertex.x;
			coordinates[coordinateIndex + 1] = vertex.y;
			coordinates[coordinateIndex + 2] = vertex.z;
			coordinateIndex += 3;
		}

		// -z face
		int start = 0;
		index[start + 0] = 0;
		index[start + 1] = 3;
		index[start + 2] = 1;
		index[start + 3] = 1;
		index[start + 4] = 3;
		index[start + 5] = 2;
		start += 6;

		// +x face
		index[start + 0] = 1;
		index[start + 1] = 2;
		index[start + 2] = 5;
		index[start + 3] = 5;
		index[start + 4] = 2;
		index[start + 5] = 6;
		start += 6;

		// -x face
		index[start + 0] = 3;
		index[start + 1] = 0;
		index[start + 2] = 7;
		index[start + 3] = 7;
		index[start + 4] = 0;
		index[start + 5] = 4;
		start += 6;

		// -y face
		index[start + 0] = 0;
		index[start + 1] = 1;
		index[start + 2] = 4;
		index[start + 3] = 4;
		index[start + 4] = 1;
		index[start + 5] = 5;
		start += 6;

		// +y face
		index[start + 0] = 2;
		index[start + 1] = 3;
		index[start + 2] = 6;
		index[start + 3] = 6;
		index[start + 4] = 3;
		index[start + 5] = 7;
		start += 6;

		// +z face
		index[start + 0] = 4;
		index[start + 1] = 5;
		index[start + 2] = 7;
		index[start + 3] = 7;
		index[start + 4] = 5;
		index[start + 5] = 6;

		geometry.setCoordinates(0, coordinates);
		geometry.setIndex(index);

		Shape3D shape = new Shape3D(geometry);
		return shape;
	}

	/**
	 * Utility method that generates the coordinates for a cube of length 'length'
	 * 
	 * @param length
	 *            The length of the sides of the cube
	 * @param vertices
	 *            The list the eight corner points are added to
	 */
	private static void generateCubeCoordinates(double length, ArrayList<Point3f> vertices) {

		// Half the side, so length 10 puts the corners at ±5 and centers the cube on the origin.
		// The order of the adds below is what the index table in createCubeGeometry refers to.
		float coord = (float) (length / 2);

		vertices.add(new Point3f(-coord, -coord, -coord));
		vertices.add(new Point3f(coord, -coord, -coord));
		vertices.add(new Point3f(coord, coord, -coord));
		vertices.add(new Point3f(-coord, coord, -coord));

		vertices.add(new Point3f((-coord), -coord, coord));
		vertices.add(new Point3f(coord, -coord, coord));
		vertices.add(new Point3f(coord, coord, coord));
		vertices.add(new Point3f((-coord), coord, coord));
	}

	/**
	 * Method to create a cylinder of the specified radius and length
	 * 
	 * @param radius
	 *            - radius of the cylinder
	 * @param length
	 *            - length of the cylinder
	 */
	public static Shape3D createCylinderGeometry(double radius, double length) {
		ArrayList<Point3f> baseVertices = new ArrayList<Point3f>();
		ArrayList<Point3f> topVertices = new ArrayList<Point3f>();
		Matrix4d rotation = new Matrix4d();
		rotation.setIdentity();
		// 32 segments of 360 / 32 = 11.25 degrees each. The cylinder is centred on the z axis and
		// runs from z = 0 to z = length rather than being centred on the origin.
		int numcoords = 32;
		for (int index = 0; index < numcoords; index++) {

			// Rotate the radius vector around the z axis for this segment
			Point3d vertex = new Point3d(radius, 0, 0);
			double rotationAngle = 360 * (((double) index) / ((double) numcoords));
			rotation.rotZ(Math.toRadians(rotationAngle));
			rotation.transform(vertex);
			baseVertices.add(new Point3f(vertex));
			topVertices.add(new Point3f((float) vertex.x, (float) vertex.y, (float) length));

		}

		ArrayList<Point3f> vertices = new ArrayList<Point3f>();
		// Each segment emits 12 vertices forming four triangles: two for the side, one to the top
		// centre and one to the bottom centre. 32 segments therefore give 384 vertices. The bottom
		// triangle lists its rim points in reverse, so its normal points down while the top one
		// points up.
		for (int i = 0; i < numcoords; i++) {
			int next = (i + 1) % numcoords;

			vertices.add(new Point3f(baseVertices.get(i)));
			vertices.add(new Point3f(baseVertices.get(next)));
			vertices.add(new Point3f(topVertices.get(next)));

			vertices.add(new Point3f(topVertices.get(next)));
			vertices.add(new Point3f(topVertices.get(i)));
			vertices.add(new Point3f(baseVertices.get(i)));

			vertices.add(new Point3f(topVertices.get(i)));
			vertices.add(new Point3f(topVertices.get(next)));
			vertices.add(new Point3f(0, 0, (float) length));

			vertices.add(new Point3f(baseVertices.get(next)));
			vertices.add(new Point3f(baseVertices.get(i)));
			vertices.add(new Point3f(0, 0, 0));
		}

		Point3f coordinates[] = new Point3f[vertices.size()];

		vertices.toArray(coordinates);

		Matrix4f transform1 = new Matrix4f();
		transform1.setIdentity();

		Matrix4f transform2 = new Matrix4f();
		transform2.setIdentity();

		transform2.setScale(1f / 19f);

		TexCoord2f[] textureCoordinates = getCorrectCubeMapping(transform1, transform2, coordinates);

		TriangleArray geometry = new TriangleArray(vertices.size());
		float[] coordsfloat = new float[vertices.size() * 3];

		int coordsindex = 0;
		for (int i = 0; i < vertices.size(); i++) {
			Point3f coordinate = vertices.get(i);
			coordsfloat[coordsindex + 0] = coordinate.x;
			coordsfloat[coordsindex + 1] = coordinate.y;
			coordsfloat[coordsindex + 2] = coordinate.z;

			coordsindex += 3;
		}

		geometry.setCoordinates(0, coordsfloat);
		geometry.setTextureCoordinates(0, 0, textureCoordinates);
		Shape3D shape = new Shape3D(geometry);
		return shape;
	}

	/**
	 * Creates a hemisphere or sphere of the given type with a default radius of 5, no center given, a 'real surface' of true and 16 sections
	 * 
	 * @param sphereType
	 *            - the type of sphere to create
	 * @return the shape
	 */
	public static Shape3D createSphereOrHemiGeometry(SphereGeneration.SphereType sphereType) {
		return createSphereOrHemiGeometry(sphereType, 5, null, true);
	}

	/**
	 * Creates a hemisphere or sphere with 16 sections
	 * 
	 * @param sphereType
	 *            - the type of sphere to create
	 * @param radius
	 *            - The radius of the Sphere
	 * @param centerOfTheSphere
	 *            - The center of this sphere in model coordinates
	 * @param isRealSurface
	 *            True if you want a real surface with a backface
	 * @return the shape
	 */
	public static Shape3D createSphereOrHemiGeometry(SphereGeneration.SphereType sphereType, double radius, Point3f centerOfTheSphere, boolean isRealSurface) {
		return createSphereOrHemiGeometry(sphereType, radius, centerOfTheSphere, isRealSurface, 16);
	}

}
