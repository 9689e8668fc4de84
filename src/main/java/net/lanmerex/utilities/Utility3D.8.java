package net.lanmerex.utilities;
import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import jp.co.sra.jun.geometry.basic.Jun2dPoint;
import jp.co.sra.jun.geometry.surfaces.Jun2dPolygon;
import jp.co.sra.jun.voronoi.twoD.diagram.JunVoronoi2dProcessor;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;
import org.apache.log4j.Logger;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.TestFunction;
import org.jagatoo.opengl.enums.TextureMode;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.TexCoord2f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.LineArray;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.LineStripArray;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TextureAttributes;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.TriangleArray;

/**
 * Static helpers that build Xith3D shapes and prune or merge scene-graph nodes in place.
 */
public class Utility3D {
	private static Logger logger = Logger.getLogger(Utility3D.class);
	
	/**
	 * This clears some empty groups out of the scenegraph.
	 */
	public static void removeUnnecessaryGroups(Node n) {
		if(n instanceof GroupNode) {
			GroupNode gn = (GroupNode) n;
			// A Switch is replaced by its active child, which is reattached to the Switch's parent
			// and then cleaned in turn. If no valid child is selected, for example whichChild is
			// negative, the whole Switch is dropped.
			if(n instanceof Switch) {
				Switch sw = (Switch) gn;
				int a=sw.getWhichChild();
				if (a>=0 && a<sw.numChildren()) {
					Node active = sw.getChild(a);
					// Detach the active child before removing the Switch, so it can be added to
					// the parent without keeping its old parent.
					active.removeFromParentGroup();
					GroupNode parent = sw.getParent();
					sw.removeFromParentGroup();
					parent.addChild(active);
					removeUnnecessaryGroups(active);
				} else {
					sw.removeFromParentGroup();
				}
			} else {
				// Walk the children backwards, because the recursive call may remove the child at
				// i and shift the later ones down.
				for(int i=gn.numChildren()-1; i>=0; i--) {
					removeUnnecessaryGroups(gn.getChild(i));
				}
				if(gn.numChildren() == 0) {
					// Remove empty groups.
					gn.removeFromParentGroup();
				}
				else if(gn instanceof TransformGroup) {
					TransformGroup trgp = (TransformGroup) gn;
					// A transform within 0.001 of identity on every entry moves nothing, so its
					// children are moved into a plain Group and the matrix is dropped.
					if(trgp.getTransform().getMatrix4f().epsilonEquals(org.openmali.vecmath2.Matrix4f.IDENTITY, 0.001f)) {
						// Only keep the content.
						Group newGroup = new Group();
						for(int i=0; i<gn.numChildren(); i++) {
							// Migrate the contents to a new Group. (Without the extra matrix)
							Node content = gn.getChild(i);
							content.removeFromParentGroup();
							newGroup.addChild(content);
						}
						GroupNode parent = trgp.getParent();
						trgp.removeFromParentGroup();
						parent.addChild(newGroup);
					}
				}
			}
		}
	}
	
	/**
	 * Merges all shapes under n, grouped by key, into one shape per key with transforms baked into
	 * the vertices. Each merged shape takes the first shape's appearance and the last name
	 * containing "Shadow" or "Frame".
	 */
	@Deprecated
	public static void regroupSceneGraph(GroupNode n) {
		// Gather stray shapes into appropriate groups
		HashMap<String, ArrayList<Shape3D> > newShapes = new HashMap<String, ArrayList<Shape3D> >();
		Utility3D.getShapeGroups(n, newShapes);

		// Clear all shapes out of the groups.
		n.removeAllChildren();

		// Iterate through each shape, as sorted above.
		for(Iterator<String> keys = newShapes.keySet().iterator(); keys.hasNext(); )
		{
			boolean isTriangles = true;
			Appearance ca = null;
			String key = keys.next();
			ArrayList<Shape3D> toJoin = newShapes.get(key);
			// Accumulate the attribute lists for the new shape.
			ArrayList<Point3f> pts = new ArrayList<Point3f>();	// Vertices
			ArrayList<Float>   tu0 = new ArrayList<Float>();	// Texture 0
			ArrayList<Float>   tu1 = new ArrayList<Float>();	// Texture 1
			String shapeName=null;
			for(Shape3D shape : toJoin) {
				if(shape.getName() !=null &&  (shape.getName().indexOf("Shadow")!=-1 || shape.getName().indexOf("Frame")!=-1) ) {
					shapeName = shape.getName();
				}
				if(ca == null) {
					ca = shape.getAppearance();
				}
				if(shape.getGeometry() instanceof TriangleArray) {
					ArrayList<Transform3D> transforms = new ArrayList<Transform3D>();
					Utility3D.getTransformStack(shape, transforms, n);
					pts.addAll(Utility3D.getTransformVertices(shape, transforms));

					float[] s0 = null;
					if(((TriangleArray)shape.getGeometry()).getTexCoordSetCount() > 0) {
						try {
							s0 = ((TriangleArray)shape.getGeometry()).getTexCoordRefFloat(0);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s0 != null) {
						for(int i=0; i<s0.length; i++) {
							tu0.add(s0[i]);
						}
					}
					float[] s1 = null;
					if(((TriangleArray)shape.getGeometry()).getTexCoordSetCount() > 1) {
						try {
							s1 = ((TriangleArray)shape.getGeometry()).getTexCoordRefFloat(1);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s1 != null) {
						for(int i=0; i<s1.length; i++) {
							tu1.add(s1[i]);
						}
					}
				} else if(shape.getGeometry() instanceof QuadArray) {
					// A single QuadArray makes the whole merged shape a QuadArray, so triangle
					// vertices in the same key end up read as quads.
					isTriangles = false;

					ArrayList<Transform3D> transforms = new ArrayList<Transform3D>();
					Utility3D.getTransformStack(shape, transforms, n);
					pts.addAll(Utility3D.getTransformVertices(shape, transforms));

					float[] s0 = null;
					if(((QuadArray)shape.getGeometry()).getTexCoordSetCount() > 0) {
						try {
							s0 = ((QuadArray)shape.getGeometry()).getTexCoordRefFloat(0);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s0 != null) {
						for(int i=0; i<s0.length; i++) {
							tu0.add(s0[i]);
						}
					}
					float[] s1 = null;
					if(((QuadArray)shape.getGeometry()).getTexCoordSetCount() > 1) {
						try {
							s1 = ((QuadArray)shape.getGeometry()).getTexCoordRefFloat(1);
						} catch (Exception ex) {
							logger.error("Geometry has no texture coordinates",ex);
						}
					}
					if(s1 != null) {
						for(int i=0; i<s1.length; i++) {
							tu1.add(s1[i]);
						}
					}
				}
				shape.removeFromParentGroup();
			}

			// Create attribute lists for the new shape.
			Shape3D s3d = new Shape3D();
			if(shapeName !=null){
				s3d.setName(shapeName);
			}
			if(isTriangles) {
				TriangleArray ta = new TriangleArray(pts.size());
				Point3f[] ptp = Utility3D.toPoint3fArray(pts);
				float[] t0 = Utility3D.toFloatArray(tu0);
				float[] t1 = Utility3D.toFloatArray(tu1);
				ta.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(ptp));
				// Texture coordinates are taken as two floats per vertex, and sets that came back
				// empty are skipped.
				if(t0 != null && t0.length > 0) ta.setTextureCoordinates(0, 0, 2, t0);
				if(t1 != null && t1.length > 0) ta.setTextureCoordinates(1, 0, 2, t1);
				s3d.setGeometry(ta);
			} else {
				QuadArray qa = new QuadArray(pts.size());
				Point3f[] ptp = Utility3D.toPoint3fArray(pts);
				float[] t0 = Utility3D.toFloatArray(tu0);
				float[] t1 = Utility3D.toFloatArray(tu1);
				qa.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(ptp));
				if(t0 != null && t0.length > 0) qa.setTextureCoordinates(0, 0, 2, t0);
				if(t1 != null && t1.length > 0) qa.setTextureCoordinates(1, 0, 2, t1);
				s3d.setGeometry(qa);
			}

			// Add the new shape back to the Group.
			s3d.setAppearance(ca);
			n.addChild(s3d);
		}
	}

	public static void removeNodeByName(Node n, String name)	{
		// A node whose name contains name anywhere is removed with its whole subtree, and its
		// children are not searched.
		if ((n.getName().indexOf(name) != -1)) {
			n.removeFromParentGroup();
		}
		else if ((n instanceof GroupNode) && (((GroupNode)n).numChildren() > 0)) {
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)	{
				removeNodeByName(((GroupNode)n).getChild(i), name);
			}
		}
	}

	/**
	 * Assumes that all points lie in the XY plane.
	 * Returns an ArrayList of Point3f - three sequential Point3f can be used to create each triangle in Shape3D.
	 * @return An ArrayList of Point3f, in which each three sequential Point3f can be used to create a triangle in Shape3D.
	 */
	public static ArrayList<Point3f> getTriangulation(ArrayList<Point3f> pts) {
		// Only x and y are used. The polygon is split into convex pieces, each piece is
		// triangulated separately, and the results come back flat with z set to 0.
		Jun2dPoint[] pts2 = new Jun2dPoint[pts.size()];
		for(int i=0; i<pts.size(); i++) {
			pts2[i] = new Jun2dPoint(pts.get(i).x, pts.get(i).y);
		}

		Jun2dPolygon simp = new Jun2dPolygon(pts2);
		Jun2dPolygon[] cnvx = simp.asArrayOfConvexPolygons();
		ArrayList<Point3f> triangles = new ArrayList<Point3f>();
		for(int i=0; i<cnvx.length; i++) {
			Jun2dPoint[] p = cnvx[i].asArrayOfPoints();
			JunVoronoi2dProcessor proc = new JunVoronoi2dProcessor(p);
			proc.compute();
			Jun2dPoint[][] t = proc.triangles();
			for(int j=0; j<t.length; j++) {
				for(int k=0; k<t[j].length; k++) {
					triangles.add(convertJunTo3f(t[j][k]));
				}
			}
		}
		return triangles;
	}
	
	public static Point3f convertJunTo3f(Jun2dPoint h) {
		return new Point3f((float)h.x(), (float)h.y(), 0);
	}

	// Flips the buffer and copies its contents up to the limit.
	public static float[] getFloatData(FloatBuffer f) {
		// flip sets the limit to the current write position and rewinds to 0. For example, after
		// putting 5 floats this returns exactly those 5, and the buffer is left fully read.
		f.flip();
		float[] s = new float[f.limit()];
		int i=0;
		while(f.position() < f.limit()) {
			s[i++] = f.get();
		}
		return s;
	}
	
	/**
	 * The "Frame" tag here is one of the name fragments regroupSceneGraph keeps on merged shapes.
	 */
	public static void setNodesNotOptimized(Node src) {
		traverseSetShapeNames(src, null, "Frame");
	}
	
	public static TexCoord2f[] toTexCoordArray(ArrayList<Point2f> texs) {
		TexCoord2f[] ta = new TexCoord2f[texs.size()];
		int i=0;
		for(Point2f p2 : texs) {
			// Each coordinate is divided by 25.4; for example, 50.8 becomes 2.0.
			ta[i++] = new TexCoord2f(p2.x/25.4f,p2.y/25.4f);
		}
		return ta;
	}

	public static Shape3D getPrelitShapeForTriangles(String texturePath, ArrayList<Point2f> texs, Point3f[] pts, Point3f light, float lightFalloff, float maxDiffuseLight, float minDiffuseLight, Colorf col, boolean culled, float[] diff, Vector3f[] nrms) {
		TriangleArray s = new TriangleArray(pts.length);
		s.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pts));
		// Add the colors.
		s.setColors(0, getDiffuseColors(getLambertDiffuseValues(pts, light, lightFalloff, maxDiffuseLight, minDiffuseLight, diff, nrms), col));
		if(texs != null) {
			TexCoord2f[] t = toTexCoordArray(texs);
			s.setTextureCoordinates(0, 0, t);
		}
		Shape3D shp = new Shape3D();
		Appearance appearance = new Appearance();
		// culled selects back-face culling, and otherwise front faces are culled, so one face side
		// is always hidden.
		FaceCullMode cm = culled ? PolygonAttributes.CULL_BACK : PolygonAttributes.CULL_FRONT;
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, cm, 0.0f);
		appearance.setPolygonAttributes(pa);
		shp.setAppearance(appearance);
		shp.setGeometry(s);
		TextureAttributes[] ta = new TextureAttributes[1];
		ta[0] = Ice3dAppearance.getNewOrExistingTextureAttributes(TextureMode.BLEND);
		TextureUnit[] t = new TextureUnit[1];
		try {
			if(texturePath!=null){
				File f=new File(texturePath);
				// An unreadable path falls back to its file name after the last backslash, looked
				// up in a fixed texture directory.
				if(!f.canRead()) {
					texturePath = texturePath.substring(texturePath.lastIndexOf("\\")+1);
					texturePath = "C:\\Documents and Settings\\All Users\\Application Data\\Autodesk\\ACD-A 2009\\enu\\Textures\\"+texturePath;
					f=new File(texturePath);
				}
				t[0] = Ice3dAppearance.getNewOrExistingTextureUnit(ImagePool.getImagePool().getTexture(new File(texturePath), true), ta[0]);
				appearance.setTextureUnits(t);
			}
		} catch (IOException e) {
			// On IOException the crash handler runs, and the shape is still returned with no
			// texture unit.
			IceExceptionHandler.handleCrash("Problem creating prelit shape",e);
		}
		return shp;
	}

	/**
	 * This method creates a Shape3D from TriangleArray geometry, with associated lighting attributes.
	 * Vertices are accumulated three at a time, in the order they are in pts.
	 * Lambert diffuse coloring is applied when wantLighting is set.
	 */
	public static Shape3D getPrelitShapeForTriangles(ArrayList<Point3f> pts, boolean wantLighting, Point3f light, float lightFalloff, float maxDiffuseLight, float minDiffuseLight, Colorf col, boolean culled) {
		// With an empty list, an error is logged and a shape with empty geometry is returned.
		// Colors are set only when wantLighting is true.
		Point3f[] plist = toPoint3fArray(pts);
		TriangleArray s = new TriangleArray(plist.length);
		if(plist.length > 0) {
			s.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(plist));
			// Add the colors.
			if(wantLighting) {
				s.setColors(0, getDiffuseColors(getLambertDiffuseValues(pts, light, lightFalloff, maxDiffuseLight, minDiffuseLight), col));
			}
		} else {
			logger.error("Error:getPrelitShapeForTriangles: creating an object with no points.");
		}
		Shape3D shp = new Shape3D();
		Appearance appearance = new Appearance();
		FaceCullMode cm = culled ? PolygonAttributes.CULL_BACK : PolygonAttributes.CULL_FRONT;
		PolygonAttributes pa = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL, cm, 0.0f);
		appearance.setPolygonAttributes(pa);
		shp.setAppearance(appearance);
		shp.setGeometry(s);
		return shp;
	}
	
	public static ArrayList<Float> getLambertDiffuseValues(ArrayList<Point3f> pts, Point3f light, float lightFalloff, float maxDiffuseLight, float minDiffuseLight) {
		ArrayList<Float> vals = new ArrayList<Float>();
		// pts must hold whole triangles; a size that is not a multiple of 3 throws
		// IndexOutOfBoundsException. All three vertices share the triangle's face normal.
		for(int i=0; i<pts.size(); i+=3) {
			Point3f one = pts.get(i);
			Point3f two = pts.get(i+1);
			Point3f thr = pts.get(i+2);
			Plane trianglePlane = createPlane(one, two, thr);
			Vector3f n = MathLibraryConversions.toJavaVector3f(trianglePlane.getNormal());
			n.normalize();
			// Calculate the vector from the light to the point.
			Vector3f toLight1 = new Vector3f(one.x-light.x, one.y-light.y, one.z-light.z);
			Vector3f toLight2 = new Vector3f(two.x-light.x, two.y-light.y, two.z-light.z);
			Vector3f toLight3 = new Vector3f(thr.x-light.x, thr.y-light.y, thr.z-light.z);
			// Normalize the toLight vectors.
			toLight1.normalize();
			toLight2.normalize();
			toLight3.normalize();
			// Get the diffuse intensity. Multiplies the intensity level of the light with the dot product of the normalize vector from the light to the point, and the normal vector of the point.
			// Find cos of angle between light and normal. Scale by lightFalloff and maxLightIntensity. The DOT should give us a negative number if the light and the normal is the same direction.
			float diffuseIntensity1 = lightFalloff * maxDiffuseLight * n.dot(toLight1);
			float diffuseIntensity2 = lightFalloff * maxDiffuseLight * n.dot(toLight2);
			float diffuseIntensity3 = lightFalloff * maxDiffuseLight * n.dot(toLight3);
			// Clamp from below. For example, falloff 1, max 0.8 and dot -0.5 give -0.4, which
			// becomes minDiffuseLight, say 0.2.
			diffuseIntensity1 = Math.max(minDiffuseLight, diffuseIntensity1);
			diffuseIntensity2 = Math.max(minDiffuseLight, diffuseIntensity2);
			diffuseIntensity3 = Math.max(minDiffuseLight, diffuseIntensity3);
			vals.add(diffuseIntensity1);
			vals.add(diffuseIntensity2);
			vals.add(diffuseIntensity3);
		}
		return vals;
	}

	/**
	 * Make sure pts, diff, and normals correspond 1-1..
	 */
	public static ArrayList<Float> getLambertDiffuseValues(Point3f[] pts, Point3f light, float lightFall, float maxIntensity, float minIntensity, float[] diff, Vector3f[] normals) {
		// pts, diff and normals are indexed together, so diff and normals need at least pts.length
		// entries, and pts.length must be a multiple of 3.
		ArrayList<Float> vals = new ArrayList<Float>();
		for(int i=0; i<pts.length; i+=3) {
			Point3f one = pts[i];
			Point3f two = pts[i+1];
			Point3f thr = pts[i+2];
			// Calculate the vector from the light to the point.
			Vector3f toLight1 = new Vector3f(one.x-light.x, one.y-light.y, one.z-light.z);
			Vector3f toLight2 = new Vector3f(two.x-light.x, two.y-light.y, two.z-light.z);
			Vector3f toLight3 = new Vector3f(thr.x-light.x, thr.y-light.y, thr.z-light.z);
			// Normalize the toLight vectors.
			toLight1.normalize();
			toLight2.normalize();
			toLight3.normalize();
			// Get the diffuse intensity. Multiplies the intensity level of the light with the dot product of the normalize vector from the light to the point, and the normal vector of the point.
			// Find cos of angle between light and normal. Scale by lightFalloff and maxLightIntensity. The DOT should give us a negative number if the light and the normal is the same direction.
			float diffuseIntensity1 = Math.min(diff[i], Math.max(minIntensity, lightFall * maxIntensity * normals[i].dot(toLight1)));
			float diffuseIntensity2 = Math.min(diff[i+1], Math.max(minIntensity, lightFall * maxIntensity * normals[i+1].dot(toLight2)));
			float diffuseIntensity3 = Math.min(diff[i+2], Math.max(minIntensity, lightFall * maxIntensity * normals[i+2].dot(toLight3)));
			vals.add(diffuseIntensity1);
			vals.add(diffuseIntensity2);
			vals.add(diffuseIntensity3);
		}
		return vals;
	}

	/**
	 * Each channel is scaled by its intensity without clamping, so intensities above 1 pass
	 * through unchanged. The result has one color per intensity.
	 */
	public static Colorf[] getDiffuseColors(ArrayList<Float> diff, Colorf col) {
		Colorf[] pc = new Colorf[diff.size()];
		for(int i=0; i<diff.size(); i++) {
			float di = diff.get(i);
			pc[i] = new Colorf(col.getRed()*di, col.getGreen()*di, col.getBlue()*di);
		}
		return pc;
	}

	/**
	 * Gray colors, with one intensity used for all three channels.
	 */
	public static Colorf[] getDiffuseColors(float[] diff) {
		Colorf[] pc = new Colorf[diff.length];
		for(int i=0; i<diff.length; i++) {
			float di = diff[i];
			pc[i] = new Colorf(di, di, di);
		}
		return pc;
	}

	/**
	 * Pairs of points represent a segment to be drawn, but if a point is repeated multiple times, it is being traversed by the "pen".  Indicate this using LineStripArray.
	 */
	public static Node getOptimalLineShapesFromLineSegs(ArrayList<Point3f> segs, Appearance app) {
		// Turns a flat list of segment endpoints into one LineArray shape, or into a Group of
		// LineStripArray shapes when many points repeat. Fewer than two points throws
		// IllegalArgumentException.
		if(segs.size() <= 1) throw new IllegalArgumentException("Need more than one point for line segments.");

		double undupe = 0.2;
		int dupes = 0;
		boolean usingStrips = false;
		// First scan look for suspicious repetition of identical points.
		// We'll assume numbers of repeated points over a certain ratio mean we'll want to draw strips.
		for(int i=1; i<segs.size(); i++) {
			if(segs.get(i-1).epsilonEquals(segs.get(i), 0.0001f)) {
				dupes++;
			} else {
				continue;
			}
			float c = ((float)dupes/(float)segs.size());
			usingStrips = (c > undupe);
			if(usingStrips) break;
		}

		ArrayList<ArrayList<Point3f>> stripPts = null;
		ArrayList<int[]> stripCts = null;
		if(usingStrips) {
			stripPts = new ArrayList<ArrayList<Point3f>>();
			stripCts = new ArrayList<int[]>();
			ArrayList<Point3f> stripList = new ArrayList<Point3f>();
			ArrayList<Integer> stripSizes = new ArrayList<Integer>();
			int stripCount = 0;
			int stripCountCount = 0;
			// Maximum number of strips gathered into one LineStripArray.
			int MAX_STRIP_COUNT = 35;
			if(segs.size()>1) {
				Point3f last = null;
				for(int i=1; i<segs.size(); i+=2) {
					Point3f a = segs.get(i-1);
					Point3f b = segs.get(i);
					// A segment starts a new strip when its start differs from the previous end. A
					// zero-length segment never adds points; it only moves last.
					if(((last!=null && !a.equals(last)) || (a.equals(b)))) {	// New line segment only if previous point is not equal or source to start the line segment.
						if(last != null && !a.equals(last)) {	// The point isn't repeated from the previous loop.
							if(stripCount > 0) {	// Something to write out.
								stripSizes.add(stripCount);						// Number of points in this strip
								stripCount=0;										// Reset for the next strip
								stripCountCount++;								// Count of strips.
							}
							// Over the limit, start a new strip.
							if(stripCountCount >= MAX_STRIP_COUNT) {
								stripCountCount=0;
								stripPts.add(stripList);
								// Create the size array.
								int[] sizeArray = new int[stripSizes.size()];
								for(int j=0; j<sizeArray.length; j++) {
									sizeArray[j] = stripSizes.get(j);
								}
								stripCts.add(sizeArray);
								stripList = new ArrayList<Point3f>();
								stripSizes = new ArrayList<Integer>();
							}
							if(!a.equals(b)) {	// Look for repeat sequence.
								stripList.add(a);
								stripList.add(b);
								stripCount+=2;
							}
							last=b;
						} else {
							last = b;
						}
					} else {	// The segment continues the current strip.
						// The first segment seeds the strip with its start point, and after that
						// each continuing segment adds only its end point.
						if(last==null) {	// Need to seed first point of strip.
							stripList.add(a);
							stripCount++;
						}
						stripList.add(b);
						stripCount++;
						last = b;
					}
				}
				// Don't let any points go unadded.
				if(stripCount > 0) {	// Something to write out.
					stripSizes.add(stripCount);						// Number of points in this strip
					stripCountCount++;								// Count of strips.
				}
				if(stripCountCount > 0) {
					stripPts.add(stripList);
					// Create the size array.
					int[] sizeArray = new int[stripSizes.size()];
					for(int j=0; j<sizeArray.length; j++) {
						sizeArray[j] = stripSizes.get(j);
					}
					stripCts.add(sizeArray);
				}
			}
		}

		Node lineShape;
		// Create multiple objects for the multiple line strips.
		if(usingStrips && (stripPts != null)) {
			// Wrap all line shapes in a Group.
			Group lineGroup = new Group();
			int ptIndx = 0;
			for(ArrayList<Point3f> ptList : stripPts) {
				int[] stripCounts = stripCts.get(ptIndx++);
				if(ptList.size() > 1) {
					float[] vals = Utility3D.toArrayOfFloats(ptList);
					// Points are flattened to three floats each, so the vertex count is
					// vals.length/3, and stripCounts must add up to it.
					LineStripArray lineArray = new LineStripArray(3, vals.length/3, stripCounts);
					lineArray.setCoordinates(0, vals);
					Shape3D lineShape3d = new Shape3D();
					lineShape3d.setGeometry(lineArray);
					lineShape3d.setAppearance(app);
					lineGroup.addChild(lineShape3d);
				} else {
					logger.error("Problem with points for lines.");
				}
			}
			lineShape = lineGroup;
		} else {
			// Use a LineArray as the geometry.
			float[] vals = Utility3D.toArrayOfFloats(segs);
			LineArray lineArray = new LineArray((vals.length/3));
			lineArray.setCoordinates(0, vals);
			Shape3D lineShape3d = new Shape3D();
			lineShape3d.setGeometry(lineArray);
			lineShape3d.setAppearance(app);
			lineShape = lineShape3d;
		}
		return lineShape;
	}
	
	/**
	 * This assumes that every two sequential entries in segments represents one line segment.
	 */
	public static Node getLineSegsShape3D(ArrayList<Point3f> segments, Colorf colors, boolean alwaysVisible) {
		Node lineShape;
		Appearance grp = new Appearance();
		PolygonAttributes pattr = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE, PolygonAttributes.CULL_NONE, 0f);
		grp.setPolygonAttributes(pattr);
		LineAttributes lattr = new LineAttributes(3, LineAttributes.PATTERN_SOLID, false);
		lattr.setLineWidth(.1f);
		ColoringAttributes cattr = Ice3dAppearance.getNewOrExistingColoringAttributes(colors, ColoringAttributes.NICEST);
		RenderingAttributes rattr = null;
		// With alwaysVisible set, the depth test is ALWAYS, so lines draw over other geometry.
		// Otherwise LESS_OR_EQUAL keeps normal occlusion.
		if(!alwaysVisible) {
			// Normal 3D line visibility
			rattr = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true, 0f, TestFunction.LESS_OR_EQUAL);
		} else {
			// On top of everything else
			rattr = Ice3dAppearance.getNewOrExistingRenderingAttributes(true,true, 0f, TestFunction.ALWAYS);
		}
		grp.setRenderingAttributes(rattr);
		grp.setColoringAttributes(cattr);
		grp.setLineAttributes(lattr);
		grp.setRenderingAttributes(rattr);
		grp.setColoringAttributes(cattr);
		grp.setLineAttributes(lattr);
		lineShape = Utility3D.getOptimalLineShapesFromLineSegs(segments, grp);
		return lineShape;
	}

	
}
