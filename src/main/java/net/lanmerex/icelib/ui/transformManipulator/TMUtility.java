/*
 * Finds reference points on an entity's geometry for the transform manipulator, for both mesh
 * models and 2D SVG outlines. Points are placed in world space by multiplying the entity's world
 * matrix by the matrix `calculateTransformFromAttribute` builds for the attribute's key. Corner
 * lookups either pick the vertex nearest a far-off probe point, or pick a corner of the
 * world-space bounding box and map it back. `createTestPoint` and `getCornerFromExtents` use the
 * same corner-to-axis rules, so a given `Corner` names the same box corner in both.
 */
package net.lanmerex.icelib.ui.transformManipulator;

import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.util.Vector;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.TransformAttribute;
import net.lanmerex.icelib.ui.transformManipulator.TransformManipulatorController.Corner;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

public class TMUtility
	{
		/**
		 * Compares vertices in world space but returns the winning vertex in the model's own
		 * coordinates, copied from the raw `shapeVert`. If no shape yields a vertex, the result
		 * stays at (0,0,0).
		 */
		public static Point3f getClosestASEVertex(TransformableEntity ent, TransformAttribute ta, Corner corner)
			{
				Point3f testPoint = createTestPoint(corner);
				Point3f closestVert = new Point3f();
				float closestDist2 = Float.MAX_VALUE;
				Vector<Shape3D> shapes = new Vector<Shape3D>();
				shapes = Utility3D.getAllShapes(ent.get3DModel(), shapes);
				for (Shape3D shape : shapes)
					{
						int numVerts = shape.getGeometry().getVertexCount();
						org.openmali.vecmath2.Point3f shapeVert = new org.openmali.vecmath2.Point3f();
						for (int i = 0; i < numVerts; i++)
							{
								// `getVertex` can report failure; those indices are skipped rather
								// than measured.
								if (shape.getGeometry().getVertex(i, shapeVert))
									{
										Point3f pt = TMUtility.convertPointToWorldSpace(MathLibraryConversions.toJavaPoint3f(shapeVert), ent, ta);
										float dx = testPoint.x - pt.x;
										float dy = testPoint.y - pt.y;
										float dz = testPoint.z - pt.z;
										float dist2 = dx * dx + dy * dy + dz * dz;
										// A strict less-than keeps the first of equally distant
										// vertices.
										if (dist2 < closestDist2)
											{
												closestDist2 = dist2;
												closestVert.set(shapeVert.getX(), shapeVert.getY(), shapeVert.getZ());
											}
									}
							}
					}
				return closestVert;
			}

		/**
		 * The box is built in world space with no group override. Its chosen corner is then mapped
		 * back through `convertPointToAssetSpace`, which leaves out the attribute's position.
		 */
		public static Point3f getASEBoundsCorner(TransformableEntity ent, TransformAttribute ta, Corner corner)
			{
				Point3f minPt = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
				Point3f maxPt = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
				getASEBounds(ent, null, ta, minPt, maxPt);
				Point3f returnVal = TMUtility.getCornerFromExtents(maxPt, minPt, corner);
				returnVal = TMUtility.convertPointToAssetSpace(returnVal, ent, ta);
				return returnVal;
			}

		/**
		 * Writes results into `minPt` and `maxPt` by copying fields, so callers must pass existing
		 * points. A non-null `grp` replaces the entity's model as the vertex source. With no
		 * vertices, min stays at `Float.MAX_VALUE` and max at `-Float.MAX_VALUE`.
		 */
		public static void getASEBounds(TransformableEntity ent, Group grp, TransformAttribute ta, Point3f minPt, Point3f maxPt)
			{
				Point3f myMin = new Point3f(Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE);
				Point3f myMax = new Point3f(-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
				Vector<Shape3D> shapes = new Vector<Shape3D>();
				if (grp != null)
					shapes = Utility3D.getAllShapes(grp, shapes);
				else
					shapes = Utility3D.getAllShapes(ent.get3DModel(), shapes);
				Matrix4f entLocationMat = new Matrix4f(ent.getEntWorldSpaceMatrix());
				Matrix4f attMat = new Matrix4f();
				ent.calculateTransformFromAttribute(attMat, ta.getKey());
				// This is world times attribute, so each vertex is put through the attribute
				// transform first and then through the entity's world placement.
				entLocationMat.mul(attMat);
				for (Shape3D shape : shapes)
					{
						int numVerts = shape.getGeometry().getVertexCount();
						org.openmali.vecmath2.Point3f shapeVert = new org.openmali.vecmath2.Point3f();
						// One scratch point is reused for every vertex, since its fields are
						// overwritten before each transform.
						Point3f pt = new Point3f();
						for (int i = 0; i < numVerts; i++)
							{
								if (shape.getGeometry().getVertex(i, shapeVert))
									{
										pt.x = shapeVert.getX();
										pt.y = shapeVert.getY();
										pt.z = shapeVert.getZ();
										entLocationMat.transform(pt);
										if (pt.x < myMin.x)
											myMin.x = pt.x;
										if (pt.x > myMax.x)
											myMax.x = pt.x;
										if (pt.y < myMin.y)
											myMin.y = pt.y;
										if (pt.y > myMax.y)
											myMax.y = pt.y;
										if (pt.z < myMin.z)
											myMin.z = pt.z;
										if (pt.z > myMax.z)
											myMax.z = pt.z;
									}
							}
					}
				minPt.x = myMin.x;
				minPt.y = myMin.y;
				minPt.z = myMin.z;
				maxPt.x = myMax.x;
				maxPt.y = myMax.y;
				maxPt.z = myMax.z;
			}

		/**
		 * The y value is negated to flip the outline's y-down coordinates, and z is fixed at 0.
		 * The returned point is this flipped local point, not its world position.
		 */
		public static Point3f getClosestSVGVertex(TransformableEntity ent, TransformAttribute ta, Corner corner)
			{
				Point3f testPoint = createTestPoint(corner);
				Point3f closestVert = new Point3f();
				float closestDist2 = Float.MAX_VALUE;
				Shape outline = ent.getGVTOutline();
				// go through the svg points
				float[] coords = new float[6];
				for (PathIterator pi = outline.getPathIterator(null); !pi.isDone(); pi.next())
					{
						Point3f pt = new Point3f();
						// take the end point of each segment; other segment types are skipped
						switch (pi.currentSegment(coords))
							{
								case PathIterator.SEG_MOVETO:
								case PathIterator.SEG_LINETO:
									pt.set(coords[0], -coords[1], 0f);
									break;

								case PathIterator.SEG_QUADTO:
									pt.set(coords[2], -coords[3], 0f);
									break;

								case PathIterator.SEG_CUBICTO:
									pt.set(coords[4], -coords[5], 0f);
									break;

								// `SEG_CLOSE` carries no coordinates, so it falls here and is
								// skipped.
								default:
									continue;
							}
						Point3f worldPt = TMUtility.convertPointToWorldSpace(pt, ent, ta);
						float dx = testPoint.x - worldPt.x;
						float dy = testPoint.y - worldPt.y;
						float dz = testPoint.z - worldPt.z;
						float dist2 = dx * dx + dy * dy + dz * dz;
						if (dist2 < closestDist2)
							{
								closestDist2 = dist2;
								closestVert.set(pt);
							}
					}
				return closestVert;
			}

		public static Point3f convertPointToWorldSpace(Point3f pt, TransformableEntity ent, TransformAttribute ta)
			{
				Point3f myPt = new Point3f(pt);
				// With a null attribute the point comes back as an unchanged copy, and no entity
				// matrix is applied.
				if (ta != null)
					{
						Matrix4f entLocationMat = new Matrix4f(ent.getEntWorldSpaceMatrix());
						Matrix4f entAttMat = new Matrix4f();
						ent.calculateTransformFromAttribute(entAttMat, ta.getKey());
						entLocationMat.mul(entAttMat);
						entLocationMat.transform(myPt);
					}
				return myPt;
			}

		// a point far out in the direction of the given corner
		private static Point3f createTestPoint(Corner corner)
			{
				// Each axis starts at -100000 and is negated to +100000 when the corner is on that
				// axis's high side. For example, FRU gives (100000, -100000, 100000), while FLL
				// keeps all three negative.
				float sz = -100000;
				float corX = sz;
				float corY = sz;
				float corZ = sz;
				if (corner == Corner.FRU || corner == Corner.FRL || corner == Corner.RRU || corner == Corner.RRL)
					corX = -corX;
				if (corner == Corner.RLL || corner == Corner.RLU || corner == Corner.RRL || corner == Corner.RRU)
					corY = -corY;
				if (corner == Corner.FLU || corner == Corner.FRU || corner == Corner.RLU || corner == Corner.RRU)
					corZ = -corZ;
				Point3f testPoint = new Point3f(corX, corY, corZ);
				return testPoint;
			}

		private static Point3f getCornerFromExtents(Point3f maxPt, Point3f minPt, Corner corner)
			{
				// Starts from the minimum and takes the maximum on each axis the corner marks as
				// high. FRU takes max x, min y and max z, matching its probe point.
				Point3f myPt = new Point3f(minPt);
				if (corner == Corner.FRU || corner == Corner.FRL || corner == Corner.RRU || corner == Corner.RRL)
					myPt.x = maxPt.x;
				if (corner == Corner.RLL || corner == Corner.RLU || corner == Corner.RRL || corner == Corner.RRU)
					myPt.y = maxPt.y;
				if (corner == Corner.FLU || corner == Corner.FRU || corner == Corner.RLU || corner == Corner.RRU)
					myPt.z = maxPt.z;
				return myPt;
			}

		public static Point3f convertPointToAssetSpace(Tuple3f pt, TransformableEntity ent, TransformAttribute ta)
			{
				Matrix4f entLocationMat = new Matrix4f(ent.getEntWorldSpaceMatrix());
				Vector3f origPos = ta.getPosition();
				// Zeroing the position before building the attribute matrix drops its translation,
				// and the saved position is restored straight after. The inverse therefore undoes
				// the entity's world matrix and the attribute's remaining parts, but not the
				// attribute's position.
				ta.setPosition(new Vector3f());
				Matrix4f entAttMat = new Matrix4f();
				ent.calculateTransformFromAttribute(entAttMat, ta.getKey());
				ta.setPosition(origPos);
				entLocationMat.mul(entAttMat);
				entLocationMat.invert();
				Point3f myPt = new Point3f(pt);
				entLocationMat.transform(myPt);
				return myPt;
			}

	}
