package net.lanmerex.utilities;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.dalmedex.vecmath.MathLibraryConversions;
import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.spatial.bodies.Plane;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.Shape3D;

/**
 * This class contains some utility routines that might belong somewhere
 * else, but don't fit in with anything else.
 * 
 * 
 */
public class Utility3D {

	private static Logger logger = Logger.getLogger(Utility3D.class);

	public enum PointsLayout {TRIANGLES, QUADS, INDEXED_TRI};

	public static void createVertexNormals(float[] vertices, int pointsPerFace, float[] textures,
			int[] texIndices, boolean regenFaceNormals, float[] faceNormalsToSet,
			int[] indicesToSet, float[] outputVertexNormals, float faceAngle,
			Hashtable<VertexFiveFloats, VertexIndexListArray> hash)  {
		boolean indexed = true;

		// Integer division: 36 floats with three points per face give 4 faces. Trailing vertices
		// that fill no whole face get no face normal.
		int numFaces = vertices.length/3/pointsPerFace;

		// Supplied arrays are written in place and must hold numFaces*3 face normals,
		// vertices.length/3 indices and vertices.length vertex normals. Supplied face normals are
		// used as given unless regenFaceNormals is set.
		float[] faceNormals = null;
		if (faceNormalsToSet != null) {
			faceNormals = faceNormalsToSet;
		} else {
			// three components per face normal
			faceNormals = new float[numFaces*3];
		}

		int[] texInd = null;
		if (texIndices != null) {
			texInd = texIndices;
		} else if (!indexed) {
			texInd = new int[vertices.length/3];
		}
		
		int[] indices = null; 
		if (indicesToSet != null) {
			indices = indicesToSet;
		} else {
			indices = new int[vertices.length/3];
		}
		

		float[] vertexNormals = null;
		if (outputVertexNormals != null) {
			vertexNormals = outputVertexNormals;
		} else {
			vertexNormals = new float[vertices.length];
		}


		// Calculate face normals
		if (regenFaceNormals || faceNormalsToSet == null) {
			int degenerate = 0;

			Vector3f e1 = new Vector3f();
			Vector3f e2 = new Vector3f();
			Vector3f normal = new Vector3f();

			for (int i=0; i<numFaces; i++) {

				// Face i, vertex k starts at float (i*pointsPerFace+k)*3; with three points per
				// face, face 2 starts at 18. Only the first three points of a face feed its
				// normal.
				int first = (i*pointsPerFace+2)*3;
				int second = (i*pointsPerFace+1)*3;
				int third = (i*pointsPerFace+0)*3;

				e2.x = vertices[first+0] - vertices[second+0];
				e2.y = vertices[first+1] - vertices[second+1];
				e2.z = vertices[first+2] - vertices[second+2];

				e1.x = vertices[second+0] - vertices[third+0];
				e1.y = vertices[second+1] - vertices[third+1];
				e1.z = vertices[second+2] - vertices[third+2];

				// Cross product e1 x e2 with e1 = v1 - v0 and e2 = v2 - v1, as in createNormal(v0,
				// v1, v2), so counter-clockwise faces get the right-hand normal.
				normal.x = (e1.y * e2.z) - (e1.z * e2.y);
				normal.y = -((e1.x * e2.z) - (e1.z * e2.x));
				normal.z = (e1.x * e2.y) - (e1.y * e2.x);

				// Normalize regenerated new normal
				float length = (float)Math.sqrt(normal.x * normal.x +
						normal.y * normal.y + normal.z * normal.z);

				// A degenerate face keeps its near-zero normal unnormalized rather than being
				// divided by a length near zero.
				if(Math.abs(length) > 1e-6)  {
					normal.x /= length;
					normal.y /= length;
					normal.z /= length;
				}  else {
					degenerate++;
				}

				faceNormals[i*3+0] = normal.x;
				faceNormals[i*3+1] = normal.y;
				faceNormals[i*3+2] = normal.z;
			}
		}

		// Done making face normals if not indexed
		if (!indexed) {
			return;
		}

		// Regenerate vertex normals
		Hashtable<VertexFiveFloats, VertexIndexListArray> vertHash = null;
		// A supplied hash is filled in place, and every entry in it, old or new, is written out in
		// the averaging loop below.
		if (hash != null) {
			vertHash = hash;
		} else {
			vertHash = new Hashtable<VertexFiveFloats, VertexIndexListArray>(vertices.length, 0.75f);
		}
		
		Hashtable<VertexFiveFloats, VertexIndexList> tmpHash = null;
		if (texIndices != null) {
			 tmpHash = new Hashtable<VertexFiveFloats, VertexIndexList>(vertices.length, 0.75f);
		}

		// faceAngle is in degrees; 60 gives a cosine of 0.5.
		float cosangle = (float)Math.cos(Math.toRadians(faceAngle));

		for (int i=0; i<vertices.length/3; i++) {

			// Make hash key
			VertexFiveFloats key = VertexIndexListArray.makeHashKey(vertices, null, i);

			// try to grab the value in the hash with key
			VertexIndexListArray list = vertHash.get(key);

			// got null, need to allocate array.
			if (list == null) {
				list = new VertexIndexListArray(i, faceNormals, pointsPerFace, cosangle);

				// make a copy in case we need it later
				VertexFiveFloats tmpKey = new VertexFiveFloats(key);

				vertHash.put((tmpKey), list);

			} else {
				// got existing array, verify whether exists in array.
				// if not, add.
				list.addIndex(i, faceNormals, pointsPerFace, cosangle);
			}

			// If texture indices are wanted, key on texture coords as well
			if (texIndices != null) {
				VertexFiveFloats tmpKey = VertexIndexListArray.makeHashKey(vertices, textures, i);

				VertexIndexList list2 = tmpHash.get(tmpKey);
				
				if (list2 == null) {
					list2 = new VertexIndexList(i);
					tmpHash.put(new VertexFiveFloats(tmpKey), list2);
				} else {
					list2.addVertexIndex(i);
					
				}
			}
		}


		// Read in hash values, avg the normals
		Iterator<VertexIndexListArray> e = vertHash.values().iterator();

		if(e != null)  {
			while (e.hasNext()) {
				VertexIndexListArray tmpArray = e.next();
				VertexIndexList[] lists = tmpArray.getLists();

				// regenerate each vertList
				for (int i=0; i<lists.length; i++) {
					VertexIndexList tmpList = lists[i];
					Vector3f avNorm = tmpList.calc(faceNormals, pointsPerFace);

					// All vertices in one list get the same averaged normal, and their index is
					// set to the list's first vertex.
					int firstval = tmpList.getVertexIndex(0);

					// update all vertexnormals
					for (int j=0; j<tmpList.getSize(); j++)  {
						int vertexIndex = tmpList.getVertexIndex(j);

						vertexNormals[vertexIndex*3+0] = avNorm.x;
						vertexNormals[vertexIndex*3+1] = avNorm.y;
						vertexNormals[vertexIndex*3+2] = avNorm.z;

						indices[vertexIndex] = firstval;
					}
				}
			}	
		}
		
		// fill in texture indices
		for (int i=0; i<vertices.length/3; i++) {
			// Make hash key
			VertexFiveFloats key = VertexIndexListArray.makeHashKey(vertices, textures, i);
			
			if (texIndices != null) {
				VertexIndexList list = tmpHash.get(key);

				// Every vertex was put into tmpHash under this same key in the first loop.
				if (list == null) {
					logger.error("Error: vertex["+i+"] should have a value.");
				} else {
					texInd[i] = list.getVertexIndex(0);
				}
			}
		}
	}
	
	/**
	 * Flattens to x, y, z per point; two points give six floats.
	 */
	public static float[] toArrayOfFloats(ArrayList<Point3f> cloudPoints) {
		float[] p = new float[cloudPoints.size()*3];
		
		for (int i =0; i<cloudPoints.size(); i++) {
			p[i*3] = cloudPoints.get(i).x;
			p[i*3+1] = cloudPoints.get(i).y;
			p[i*3+2] = cloudPoints.get(i).z;
		}
		
		return p;
	}
	
	/**
	 * Only Shape3D nodes change, at any depth of GroupNode; back faces stay culled either way.
	 * Other node types are left as they are.
	 */
	public static void wireframeToggle(Node n, boolean turnWireFrameOn) {
		if(n instanceof Shape3D) {
			Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0f,
			                                                    TestFunction.ALWAYS);

			if (turnWireFrameOn) {
				((Shape3D)n).getAppearance().setPolygonAttributes(
					Ice3dAppearance.getNewOrExistingPolygonAttributes(
						PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_BACK, 0f));

			}
			else {
				((Shape3D)n).getAppearance().setPolygonAttributes(
					Ice3dAppearance.getNewOrExistingPolygonAttributes(
						PolygonAttributes.POLYGON_FILL, PolygonAttributes.CULL_BACK, 0f));
			}
		} else if (n instanceof GroupNode) {
			if(((GroupNode)n).numChildren() > 0) {
				for(int i = 0; i < ((GroupNode)n).numChildren(); i++) {
					wireframeToggle(((GroupNode)n).getChild(i), turnWireFrameOn);
				}
			}
		}
	}
	
	
	/**
	 * Cube face planes used for correct cube mapping: top, bottom, back, front, right and left
	 */
	private static final Plane XY_PLANE_POSITIVE_TOP_FACE;
	private static final Plane XY_PLANE_NEGATIVE_BOTTOM_FACE;
	private static final Plane XZ_PLANE_POSITIVE_BACK_FACE;
	private static final Plane XZ_PLANE_NEGATIVE_FRONT_FACE;
	private static final Plane YZ_PLANE_POSITIVE_RIGHT_FACE;
	private static final Plane YZ_PLANE_NEGATIVE_LEFT_FACE;

	private static final Vector3f XY_PLANE_DIRECTION = new Vector3f(0, 0, 1);
	private static final Vector3f XZ_PLANE_DIRECTION = new Vector3f(0, 1, 0);
	private static final Vector3f YZ_PLANE_DIRECTION = new Vector3f(1, 0, 0);

	public static TexCoord2f[] getCorrectCubeMapping(Matrix4f modelMatrix, Matrix4f texMatrix, Point3f[] vertices) {
		return getCorrectCubeMapping(modelMatrix, texMatrix, vertices, null, PointsLayout.TRIANGLES);
	}
	
	public static TexCoord2f[] getCorrectCubeMapping(Matrix4f modelMatrix, Matrix4f texMatrix,
			Point3f[] vertices, PointsLayout pointsLayout) {
		return getCorrectCubeMapping(modelMatrix, texMatrix, vertices, null, pointsLayout);
	}
	
	public static TexCoord2f[] getCorrectCubeMapping(Matrix4f modelMatrix, Matrix4f texMatrix, 
			Point3f[] vertices, int[] vertexIndices, PointsLayout pointsLayout) {
		// The two arrays line up by index: each plane pairs with the direction its points are
		// projected along.
		Plane[] cubeMappingPlanesInOrderOfCreation = {
				XY_PLANE_POSITIVE_TOP_FACE, XY_PLANE_NEGATIVE_BOTTOM_FACE, XZ_PLANE_POSITIVE_BACK_FACE,
				XZ_PLANE_NEGATIVE_FRONT_FACE, YZ_PLANE_POSITIVE_RIGHT_FACE, YZ_PLANE_NEGATIVE_LEFT_FACE };
		Vector3f[] cubeMappingPlaneDirectionsInOrderOfCreation = {
				XY_PLANE_DIRECTION, XY_PLANE_DIRECTION, XZ_PLANE_DIRECTION, XZ_PLANE_DIRECTION, 
				YZ_PLANE_DIRECTION, YZ_PLANE_DIRECTION};
		boolean applyModelTransformation = false;
		if (modelMatrix != null) {applyModelTransformation = true;}
		
		int numSteps = 3;
		if (pointsLayout == PointsLayout.QUADS) {numSteps =4;}
		// Sized by vertices; an entry no face writes stays null.
		TexCoord2f[] finalCoords = new TexCoord2f[vertices.length];
		// QUADS steps four points per face; TRIANGLES and INDEXED_TRI step three. With
		// vertexIndices the faces are walked through the indices, otherwise through vertices
		// directly.
		for (int f = 0; (vertexIndices != null ? f < vertexIndices.length : f < vertices.length); f+=numSteps) {
			FacePoints facePoints = new FacePoints(pointsLayout, vertices, vertexIndices, f);
			// The model matrix is applied before the plane is chosen, so the choice follows the
			// transformed face; texMatrix is applied later, after flattening.
			if (applyModelTransformation) 
			 {facePoints.transformBy(modelMatrix);}
			Vector3f faceNormal = facePoints.createNormal();
			int closestIndex = 0;
			float closestDot = faceNormal.dot(MathLibraryConversions.toJavaVector3f(cubeMappingPlanesInOrderOfCreation[0].getNormal()));
			for (int i = 1; i < cubeMappingPlanesInOrderOfCreation.length; i++) {
				float dot = faceNormal.dot(MathLibraryConversions.toJavaVector3f(cubeMappingPlanesInOrderOfCreation[i].getNormal()));
				// Strict comparison, so a tie keeps the plane that comes first in the list.
				if (dot > closestDot) {
					closestIndex = i;
					closestDot = dot;
				}
			}
			Plane closestPlane = cubeMappingPlanesInOrderOfCreation[closestIndex];
			Vector3f planeDirection = cubeMappingPlaneDirectionsInOrderOfCreation[closestIndex];
			//project points to the plane
			FacePoints projectedFacePoints = new FacePoints(facePoints);
			projectedFacePoints.projectToPlane(closestPlane, planeDirection);
			
			//Transform points to XY plane
			if (closestPlane == XY_PLANE_POSITIVE_TOP_FACE) {
				applyDefaultTopFaceTransform(projectedFacePoints);
			} else if (closestPlane == XY_PLANE_NEGATIVE_BOTTOM_FACE) {
				applyDefaultBottomFaceTransform(projectedFacePoints);
			} else if (closestPlane == XZ_PLANE_POSITIVE_BACK_FACE) {
				applyDefaultBackFaceTransform(projectedFacePoints);
			} else if (closestPlane == XZ_PLANE_NEGATIVE_FRONT_FACE) {
				applyDefaultFrontFaceTransform(projectedFacePoints);
			} else if (closestPlane == YZ_PLANE_POSITIVE_RIGHT_FACE) {
				applyDefaultRightFaceTransform(projectedFacePoints);
			} else if (closestPlane == YZ_PLANE_NEGATIVE_LEFT_FACE) {
				applyDefaultLeftFaceTransform(projectedFacePoints);
			}
			//transform by user supplied transformation
			if (texMatrix != null) {
				projectedFacePoints.transformBy(texMatrix);
			}
			//save results
			projectedFacePoints.setResultTextureCoords(pointsLayout, finalCoords, vertexIndices, f);
		}
		return finalCoords;
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultLeftFaceTransform(
			FacePoints facePoints) {
		// The right face's mapping with x negated: (x, 2, 3) becomes (-2, 3).
		useLeftRightFacingCoordinates(facePoints);
		//multiply by x by -1
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();
		transform.setM00(-1);
		facePoints.transformBy(transform);
	}

	private static void useLeftRightFacingCoordinates(FacePoints facePoints) {
		//moves y to x and z to y
		for (Point3f p : facePoints.list) {
			p.x = p.y;
			p.y = p.z;
			p.z = 0;
		}
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultRightFaceTransform(			FacePoints facePoints) {
		useLeftRightFacingCoordinates(facePoints);
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultFrontFaceTransform(
			FacePoints facePoints) {
		useFrontBackFacingCoordinates(facePoints);
	}

	private static void useFrontBackFacingCoordinates(FacePoints facePoints) {
		//moves z to y
		for (Point3f p : facePoints.list) {
			p.y = p.z;
			p.z = 0;
		}
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultTopFaceTransform(
			FacePoints facePoints) {
		useTopBottomFacingCoordinates(facePoints);
		//rotate 90 degrees about z
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();
		// A 90 degree rotation about z maps (1, 2) to (-2, 1).
		transform.rotZ((float) Math.toRadians(90));
		facePoints.transformBy(transform);
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultBackFaceTransform(
			FacePoints facePoints) {
		// (x, y, z) becomes (-x, z).
		useFrontBackFacingCoordinates(facePoints);
		//multiply by x by -1
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();
		transform.setM00(-1);
		facePoints.transformBy(transform);
	}

	private static void useTopBottomFacingCoordinates(FacePoints facePoints) {
		//just throw out the z
		for (Point3f p : facePoints.list) {
			p.z = 0;
		}
	}

	/**
	 * Input face points should already be projected to the face plane
	 * @param facePoints
	 */
	private static void applyDefaultBottomFaceTransform(
			FacePoints facePoints) {
		useTopBottomFacingCoordinates(facePoints);
		//apply two transforms
		Matrix4f transform = new Matrix4f();
		//multiply by x by -1
		transform.setIdentity();
		transform.setM00(-1);
		facePoints.transformBy(transform);
		//rotate -90 degrees about z too
		transform.setIdentity();
		//-90 degrees
		transform.rotZ((float) Math.toRadians(-90));
		facePoints.transformBy(transform);
	}
	
	public static TexCoord2f[] getCubeMapping(Matrix4f transform, Point3f[] vertices) 
	{
		Vector3f xAxis = new Vector3f(1,0,0);
		Vector3f yAxis = new Vector3f(0,1,0);
		Vector3f zAxis = new Vector3f(0,0,1);
		transform.transform(xAxis);
		transform.transform(yAxis);
		transform.transform(zAxis);
		Point3f origin = new Point3f();
		Point3f zp1 = new Point3f(1,0,0);
		Point3f zp2 = new Point3f(0,1,0);
		transform.transform(origin);
		transform.transform(zp1);
		transform.transform(zp2);
		// xyPlane passes through the transformed origin, (1,0,0) and (0,1,0); xyPlane2 through the
		// origin, x and z; xyPlane3 through the origin, y and z.
		Plane xyPlane = createPlane(origin, zp1, zp2);
		Point3f xp1 = new Point3f();
		Point3f xp2 = new Point3f(1,0,0);
		Point3f xp3 = new Point3f(0,0,1);
		transform.transform(xp1);
		transform.transform(xp2);
		transform.transform(xp3);
		Plane xyPlane2 = createPlane(xp1, xp2, xp3);
		Point3f xp4 = new Point3f();
		Point3f xp5 = new Point3f(0,1,0);
		Point3f xp6 = new Point3f(0,0,1);
		transform.transform(xp4);
		transform.transform(xp5);
		transform.transform(xp6);
		Plane xyPlane3 = createPlane(xp4, xp5, xp6);
		ArrayList<TexCoord2f> texCoords = new ArrayList<TexCoord2f>();
		// This inverts the caller's matrix in place, and it stays inverted after return. The axes
		// and planes above must be built before this line, while the matrix is still forward.
		transform.invert();
		// vertices is read three at a time; its length must be a multiple of 3.
		for (int i =0; i<vertices.length; i+=3)
		{
			Point3f point1 = vertices[i];
			Point3f point2 = vertices[i+1];
			Point3f point3 = vertices[i+2];
			Plane plane = createPlane(point1, point2, point3);
			Vector3f normal = MathLibraryConversions.toJavaVector3f(plane.getNormal());
			normal.normalize();
			float piOver2 = (float) (Math.PI/2d);
			float angle = normal.angle(MathLibraryConversions.toJavaVector3f(xyPlane.getNormal()));
			float angle2 = normal.angle(MathLibraryConversions.toJavaVector3f(xyPlane2.getNormal()));
			float angle3 = normal.angle(MathLibraryConversions.toJavaVector3f(xyPlane3.getNormal()));
			float toleranceAngle = (float) (Math.PI/3d);
			Plane chosenPlane = null;
			Vector3f chosenDirection = null;
			// The tolerance is π/3 (60 degrees), either way along the normal. xyPlane is tested
			// first, then xyPlane2, and all other faces fall to xyPlane3, so this order settles
			// faces near more than one.
			if (MathUtilities.isSameFloat(angle, 0, toleranceAngle) || MathUtilities.isSameFloat(angle, (float) Math.PI, toleranceAngle)) {
				chosenPlane = xyPlane;
				chosenDirection = zAxis;
			} else if (MathUtilities.isSameFloat(angle2, 0, toleranceAngle) || MathUtilities.isSameFloat(angle2, (float) Math.PI, toleranceAngle)) {
				chosenPlane = xyPlane2;
				chosenDirection = yAxis;
			} else {
				chosenPlane = xyPlane3;
				chosenDirection = xAxis;
			}
			Point3f project = new Point3f();
			Point3f project1 = new Point3f();
			Point3f project2 = new Point3f();
			MathLibraryConversions.rayIntersectionParametric(chosenPlane, point1, chosenDirection, project);
			MathLibraryConversions.rayIntersectionParametric(chosenPlane, point2, chosenDirection, project1);
			MathLibraryConversions.rayIntersectionParametric(chosenPlane, point3, chosenDirection, project2);
			// Back in untransformed space, the coordinate along the projection axis is dropped
			// below.
			transform.transform(project);
			transform.transform(project1);
			transform.transform(project2);
			if (chosenPlane == xyPlane) {
				texCoords.add(new TexCoord2f(project.x, project.y));
				texCoords.add(new TexCoord2f(project1.x, project1.y));
				texCoords.add(new TexCoord2f(project2.x, project2.y));
			} else if (chosenPlane == xyPlane2) {
				texCoords.add(new TexCoord2f(project.x, project.z));
				texCoords.add(new TexCoord2f(project1.x, project1.z));
				texCoords.add(new TexCoord2f(project2.x, project2.z));
			} else {
				texCoords.add(new TexCoord2f(project.y, project.z));
				texCoords.add(new TexCoord2f(project1.y, project1.z));
				texCoords.add(new TexCoord2f(project2.y, project2.z));
			}
		}
		return texCoords.toArray(new TexCoord2f[]{});
	}
	
	/**
	 * Swapping the first and third point reverses each triangle's winding, in place. The length
	 * must be a multiple of 3.
	 */
	public static void flipTris(Point3f[] verts) {
		for (int i =0; i<verts.length; i+=3) {
			Point3f tmp = verts[i];
			verts[i] = verts[i+2];
			verts[i+2] = tmp;
		}
	}
	
	/**
	 * The new list holds the same Point3f instances, not copies; the input list is unchanged.
	 */
	public static ArrayList<Point3f> flipPointList(ArrayList<Point3f> points) {
		ArrayList<Point3f> flipped = new ArrayList<Point3f>(points.size());
		for (int i = points.size() - 1; i >= 0; i--) {
			flipped.add(points.get(i));
		}
		return flipped;
	}
	
	/**
	 * Extrudes the shape outline along z, returning two triangles (six points) per edge.
	 * 
	 * @param shape
	 * @param length
	 * @return
	 */
	public static ArrayList<Point3f> extrudeShape(ArrayList<Point3f> shape, float length) {
		ArrayList<Point3f> quads = new ArrayList<Point3f>();
		for (int i =0; i<shape.size(); i++) {
			Point3f b1 = new Point3f(shape.get(i));
			Point3f b2 = null;
			//next point, wrap if necessary
			if (i == shape.size() - 1) {
				b2 = new Point3f(shape.get(0));
			} else {
				b2 = new Point3f(shape.get(i+1));
			}
			// Per edge the points are b1, b2, raised b2 twice, raised b1, then b1, giving
			// triangles (b1, b2, b2') and (b2', b1', b1). Edge (0,0,0) to (1,0,0) with length 2
			// gives (0,0,0), (1,0,0), (1,0,2), (1,0,2), (0,0,2), (0,0,0). A length of zero takes
			// the negative branch.
			if (length > 0) {
				//positive extrude
				//add base to list
				quads.add(new Point3f(b1));
				quads.add(new Point3f(b2));
				//move to z
				Point3f f1 = b2;
				f1.z += length;
				quads.add(new Point3f(f1));
				Point3f f2 = f1;
				quads.add(new Point3f(f2));
				b1.z += length;
				quads.add(new Point3f(b1));
				// The closing point is set to z = 0, not back to its input z, so the outline is
				// taken to lie in z = 0.
				b1.z = 0;
				quads.add(new Point3f(b1));
			} else {
				//negative extrude
				//add base to list
				quads.add(new Point3f(b2));
				quads.add(new Point3f(b1));
				//move to z
				Point3f f1 = b1;
				f1.z += length;
				quads.add(new Point3f(f1));
				Point3f f2 = f1;
				quads.add(new Point3f(f2));
				b2.z += length;
				quads.add(new Point3f(b2));
				b2.z = 0;
				quads.add(new Point3f(b2));
			}
				
		}
		return quads;
	}

    public static Vector3f createNormal(Point3f x, Point3f y, Point3f z) {
	    Vector3f v = new Vector3f(y);
		v.sub(x);
		Vector3f v2 = new Vector3f(z);
		v2.sub(y);
		Vector3f n = new Vector3f();
		n.cross(v, v2);
		// Collinear or coincident points give a zero cross product, and normalizing it yields NaN
		// components. (0,0,0), (1,0,0), (1,1,0) gives (0,0,1).
		n.normalize();
		return n;
    }
	
	
}
