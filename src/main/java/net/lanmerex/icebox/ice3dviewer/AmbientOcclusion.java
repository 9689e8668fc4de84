/*
 * Computes a per-vertex ambient occlusion value for the scene's geometry by casting hemisphere
 * sample rays from each vertex and counting how many reach open space, then builds Xith3D shapes
 * shaded by those values. initializeAmbientOcclusion must run first: it stores the root group and
 * fills the static aoObjs array through two geometry traversals. computeAmbientOcclusion then
 * samples every vertex through shadeOneSample, which tests rays against boxes and faces with
 * intersectBB and intersectFace, optionally walking a KD tree. Where neighbouring vertices differ
 * sharply or edges are long, it subdivides faces and reprocesses the object. pushAmbientOcclusion
 * later swaps the results into the scene graph.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.kdtree.KDStackElem;
import net.lanmerex.icebox.ice3dviewer.kdtree.KDTree;
import net.lanmerex.icebox.ice3dviewer.kdtree.KDTreeNode;
import net.dalmedex.IceRender;
import net.dalmedex.IceRenderClientInterface;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.vecmath.MathLibraryConversions;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.LineAttributes;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

public class AmbientOcclusion
{
	/**
	 * Group that receives the axis marker shapes in computeAmbientOcclusion; set by
	 * initializeAmbientOcclusion, so that call must come first.
	 */
	public static BranchGroup root = null;

	/**
	 * Recreated empty on each pushAmbientOcclusion call, just before the AO_PUSH traversal.
	 * Whatever that traversal leaves in them is applied and then cleared.
	 */
	public static ArrayList<Shape3D> newShapes;
	public static ArrayList<GroupNode> removeShapes;
	
	/**
	 * One entry per traversed object, compacted so it holds no null gaps. computeAmbientOcclusion
	 * replaces an entry with a rebuilt object each time that object is subdivided.
	 */
	public static AmbientOcclusionObject[] aoObjs = null;
	public static AmbientOcclusionObject[] orig_aoObjs = null;
	/**
	 * Cleared at the start of computeAmbientOcclusion and checked after every face, so setting it
	 * mid-run stops the solve.
	 */
	public static boolean isInterrupted = false;
	/**
	 * Passed to every geometry traversal as the vertex-normal angle parameter.
	 */
	public static float vnormalAngle = 75.0f;
	static KDTreeNode[] missedNodes = new KDTreeNode[4];
	static int [] missedObjects = new int[4];
	static int missedObjectsIndex = 0;
	/**
	 * Reset to -1 for each sample ray. It holds the last object whose box lay beyond maxDist, so
	 * another leaf listing the same object skips it without a second box test.
	 */
	static int missedObject; //used when 2 KDTree nodes contain same object
	public static KDTree kdTree = null;
	// timing and statistics counters
	public static long tstart, tend, freeMem1, freeMem2, sampleTime, bbTime, faceTime, computeTime; 
	/**
	 * Holds the far KD children still to visit for the current ray. Its size is mirrored by
	 * KDStackElem.stackCount, and the two must change together.
	 */
	public static ArrayList<KDStackElem> kdStack;
	public static long countBBTest, countBBHit, countFaceTest, countFaceInnerTest, countFaceHit, countQuadHit, countFaceMiss, countObjMiss, countTrueFaceHit, countVertices;
	/**
	 * Mutable float holder that lets intersectBB and intersectFace hand distances back through
	 * their parameters.
	 */
	private static class FloatObj
	{
		public float f;
		FloatObj(float val)
		{
			f = val;
		}
		FloatObj()
		{
			f = 0.0f;
		}
	}
	/**
	 * Pair of vertex positions within one face, used as 0 to vertsPerFace-1 by the bitmask code.
	 */
	private static class FaceEdgeHelper
	{
		int v1, v2;
		FaceEdgeHelper()
		{
			v1 = -1;
			v2 = -1;
		}
		FaceEdgeHelper(int v1, int v2)
		{
			this.v1 = v1;
			this.v2 = v2;
		}
	}
	/**
	 * A face index plus the edges of that face that were flagged for subdivision.
	 */
	private static class FaceHelper
	{
		int face;
		ArrayList<FaceEdgeHelper> edges;
		FaceHelper(int face)
		{
			this.face = face;
			edges = new ArrayList<FaceEdgeHelper>(1);
		}
		FaceHelper(int face, int ed_v1, int ed_v2)
		{
			this(face);
			addEdge(ed_v1, ed_v2);
		}
		/**
		 * Adds an edge unless a stored entry already matches the pair.
		 */
		private void addEdge(int ed_v1, int ed_v2)
		{
			boolean addIt = true;
			int newv1 = ed_v1;
			int newv2 = ed_v2;
			// Edges are stored with the smaller vertex number first, so the bitmask code only has
			// to recognise ascending pairs.
			if (ed_v1 >= ed_v2)
			{
				newv1 = ed_v2;
				newv2 = ed_v1;
			}
			
			for (int i=0; i<edges.size(); i++)
			{
				FaceEdgeHelper f = edges.get(i);
				if (f.v1 == ed_v1 && f.v2 == ed_v2)
				{
					addIt = false;
					break;
				}
			}
			
			if (addIt)
				edges.add(new FaceEdgeHelper(newv1,newv2));
		}
	}
	/**
	 * First traversal counts the objects into IceRenderClient.total_count. The second, made only
	 * when that count is positive, fills an array of that size. If the count is zero, aoObjs keeps
	 * whatever it held before.
	 */
	public static void initializeAmbientOcclusion(BranchGroup broot)
	{
		root = broot;
		
		// count the objects
		IceRender.iceRenderClient.traverseGeometry(null,null,0,IceRenderClientInterface.IceRenderTraverseGeometryMode.COUNT, vnormalAngle);
		if (IceRenderClient.total_count > 0)
		{
			// setup to traverse the geometry
			aoObjs = new AmbientOcclusionObject[IceRenderClient.total_count];
			IceRender.iceRenderClient.traverseGeometry(null,null,0,IceRenderClientInterface.IceRenderTraverseGeometryMode.AO_INIT,vnormalAngle);
		}
		
		if (aoObjs != null)
		{
			// Count how many entries are not null
			int visAOObjs = 0;
			for (int i=0;i<aoObjs.length;i++)
				if (aoObjs[i] != null)
					visAOObjs++;
			// Entries the traversal left null are squeezed out. For example, 5 slots with 2 nulls
			// become a 3-element array in the same order, so later loops can index densely.
			if (visAOObjs != aoObjs.length)
			{
				AmbientOcclusionObject [] tmp = new AmbientOcclusionObject[visAOObjs];
				int count = 0;
				for (int i=0;i<aoObjs.length;i++)
					if (aoObjs[i] != null)
						tmp[count++] = aoObjs[i];
				aoObjs = tmp;
			}
		}
		
		if (aoObjs != null) {
			for (int i=0;i<aoObjs.length;i++) {
				if (aoObjs[i] != null) {
					if (i == 4) {
						for (int f=0;f<aoObjs[i].numFaces;f++) {
						}
					}
				}
			}
		}

		// Timing totals restart for the coming solve.
		sampleTime = bbTime = faceTime = computeTime = 0;

	}
	/**
	 * Returns two triangles with the same corners and opposite winding, so the marker shows from
	 * both sides. For example, base (0,0,0), vec1 (0,10,0) and vec2 (20,0,0) give corners (0,0,0),
	 * (0,2,0) and (40,0,0): a thin sliver 40 units long.
	 */
	public static Point3f[] getVectorPoints(Point3f base, Vector3f vec1,Vector3f vec2)
	{
		float factor1base = 0.2f;
		float factor2 = 2.0f;
		Point3f pos[] = new Point3f[6];
		pos[0] = new Point3f(base);
		pos[1] = new Point3f(base.x+factor1base*vec1.x,base.y+factor1base*vec1.y,base.z+factor1base*vec1.z);
		pos[2] = new Point3f(base.x+factor2*vec2.x,base.y+factor2*vec2.y,base.z+factor2*vec2.z);
		pos[3] = new Point3f(base);
		pos[4] = new Point3f(base.x+factor2*vec2.x,base.y+factor2*vec2.y,base.z+factor2*vec2.z);
		pos[5] = new Point3f(base.x+factor1base*vec1.x,base.y+factor1base*vec1.y,base.z+factor1base*vec1.z);
		return pos;
	}
	/**
	 * Returns 12 triangles, two per side of the axis-aligned box. Within each triangle the points
	 * are filled in reverse index order. The six groups lie on the planes x=min, z=max, x=max,
	 * z=min, y=max and y=min, in that order.
	 */
	public static Point3f[] getBoxPoints(Point3f minbb, Point3f maxbb)
	{
		Point3f pos[] = new Point3f[36];
		//front
		pos[2] = new Point3f(minbb.x,minbb.y,minbb.z);
		pos[1] = new Point3f(minbb.x,minbb.y,maxbb.z);
		pos[0] = new Point3f(minbb.x,maxbb.y,minbb.z);		
		
		pos[5] = new Point3f(minbb.x,maxbb.y,maxbb.z);
		pos[4] = new Point3f(minbb.x,maxbb.y,minbb.z);
		pos[3] = new Point3f(minbb.x,minbb.y,maxbb.z);
		
		//top
		pos[8] = new Point3f(minbb.x,minbb.y,maxbb.z);
		pos[7] = new Point3f(maxbb.x,minbb.y,maxbb.z);
		pos[6] = new Point3f(minbb.x,maxbb.y,maxbb.z);
		
		pos[11] = new Point3f(maxbb.x,maxbb.y,maxbb.z);
		pos[10] = new Point3f(minbb.x,maxbb.y,maxbb.z);
		pos[9] = new Point3f(maxbb.x,minbb.y,maxbb.z);
		
		//right
		pos[14] = new Point3f(maxbb.x,minbb.y,maxbb.z);
		pos[13] = new Point3f(maxbb.x,minbb.y,minbb.z);
		pos[12] = new Point3f(maxbb.x,maxbb.y,maxbb.z);
				
		pos[17] = new Point3f(maxbb.x,maxbb.y,minbb.z);
		pos[16] = new Point3f(maxbb.x,maxbb.y,maxbb.z);
		pos[15] = new Point3f(maxbb.x,minbb.y,minbb.z);
		
		//back
		pos[20] = new Point3f(maxbb.x,minbb.y,minbb.z);
		pos[19] = new Point3f(minbb.x,minbb.y,minbb.z);
		pos[18] = new Point3f(maxbb.x,maxbb.y,minbb.z);	
		
		pos[23] = new Point3f(minbb.x,maxbb.y,minbb.z);
		pos[22] = new Point3f(maxbb.x,maxbb.y,minbb.z);
		pos[21] = new Point3f(minbb.x,minbb.y,minbb.z);
		
		//bottom 
		pos[26] = new Point3f(minbb.x,maxbb.y,minbb.z);
		pos[25] = new Point3f(minbb.x,maxbb.y,maxbb.z);
		pos[24] = new Point3f(maxbb.x,maxbb.y,minbb.z);
		
		pos[29] = new Point3f(maxbb.x,maxbb.y,maxbb.z);
		pos[28] = new Point3f(maxbb.x,maxbb.y,minbb.z);
		pos[27] = new Point3f(minbb.x,maxbb.y,maxbb.z);
		
		//left
		pos[32] = new Point3f(maxbb.x,minbb.y,maxbb.z);
		pos[31] = new Point3f(minbb.x,minbb.y,maxbb.z);
		pos[30] = new Point3f(maxbb.x,minbb.y,minbb.z);
		
		pos[35] = new Point3f(minbb.x,minbb.y,minbb.z);
		pos[34] = new Point3f(maxbb.x,minbb.y,minbb.z);
		pos[33] = new Point3f(minbb.x,minbb.y,maxbb.z);

		return pos;
	}
	/**
	 * Builds a triangle array when primSize is 3 and a quad array otherwise, giving every vertex
	 * its own copy of the colour. The shape is drawn as outlines with no culling and transparency
	 * 0.8.
	 */
	public static Shape3D getShapeFromPoints(Point3f pos[], int primSize, Colorf color)
	{
		Colorf colors[] = new Colorf[pos.length];
		for (int i=0;i<colors.length;i++)
			colors[i] = new Colorf(color.getRed(),color.getGreen(),color.getBlue());
		
		Geometry geome = null;
		if (primSize == 3)
			geome = new TriangleArray(pos.length);
		else
			geome = new QuadArray(pos.length);
		geome.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(pos));
		geome.setColors(0,colors);

		Shape3D shape3d = new Shape3D();
		Appearance app = new Appearance();

		PolygonAttributes polyAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_LINE,PolygonAttributes.CULL_NONE, 0.0f);
		app.setPolygonAttributes(polyAttributes);
		
		LineAttributes lineAttributes = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
		lineAttributes.setLineWidth(0.1f);

		ColoringAttributes clrAttribs = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1.0f,1.0f,1.0f), ColoringAttributes.NICEST);

		RenderingAttributes renParams = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true,0.0f,RenderingAttributes.LESS_OR_EQUAL);

		app.setTransparencyAttributes(Ice3dAppearance.getNewOrExistingTransparencyAttributes(.8f));
		
		shape3d.setAppearance(app);
		shape3d.setGeometry(geome);
		
		return shape3d;
	}
	public static void pushAmbientOcclusion(BranchGroup selected_commands)
	{
		if (aoObjs == null)
			return;
		newShapes = new ArrayList<Shape3D>();
		removeShapes = new ArrayList<GroupNode>();
		
		// The removal lists are emptied of children before the new shapes are attached, so old and
		// new results never share selected_commands. The call does nothing when no objects were
		// initialised.
		IceRender.iceRenderClient.traverseGeometry(null,null,0,IceRenderClientInterface.IceRenderTraverseGeometryMode.AO_PUSH, vnormalAngle);
		// remove old objects
		for (int i=0;i<removeShapes.size();i++)
			((Group)removeShapes.get(i)).removeAllChildren();
		removeShapes.clear();
		// add new objects
		for (int n=0;n<newShapes.size();n++)
			selected_commands.addChild(newShapes.get(n));

		newShapes.clear();
	}
	/**
	 * Returns null for a bad index or an empty slot. Otherwise it returns filled, back-face-culled
	 * geometry whose vertex colour is grey at the occlusion value: 1 gives white for open vertices
	 * and 0 gives black for blocked ones.
	 */
	public static Shape3D getAmbientOcclusionShape(int index)
	{
		Shape3D shape3d = null;

		if (aoObjs != null && index >= 0 && index < aoObjs.length && aoObjs[index] != null)
		{

			Colorf colors[] = new Colorf[aoObjs[index].occlusionValues.length];
			for (int i=0;i<colors.length;i++)
				colors[i] = new Colorf(aoObjs[index].occlusionValues[i],aoObjs[index].occlusionValues[i],aoObjs[index].occlusionValues[i]);
			
			Geometry geome = null;
			// Any vertsPerFace other than 3 is drawn as quads, matching the four-vertex handling
			// in intersectFace.
			if (aoObjs[index].vertsPerFace == 3)
				geome = new TriangleArray(aoObjs[index].verts.length);
			else
				geome = new QuadArray(aoObjs[index].verts.length);
			geome.setCoordinates(0, MathLibraryConversions.toXithArrayPoint3f(aoObjs[index].verts));
			geome.setColors(0,colors);

			shape3d = new Shape3D();
			Appearance app = new Appearance();

			PolygonAttributes polyAttributes = Ice3dAppearance.getNewOrExistingPolygonAttributes(PolygonAttributes.POLYGON_FILL,PolygonAttributes.CULL_BACK, 0.0f);
			app.setPolygonAttributes(polyAttributes);
			
			LineAttributes lineAttributes = new LineAttributes(3.0f, LineAttributes.PATTERN_SOLID, false);
			lineAttributes.setLineWidth(0.1f);

			ColoringAttributes clrAttribs = Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(1.0f,1.0f,1.0f), ColoringAttributes.NICEST);

			RenderingAttributes renParams = Ice3dAppearance.getNewOrExistingRenderingAttributes(false,true,0.0f,RenderingAttributes.LESS_OR_EQUAL);

			Ice3dAppearance.getNewOrExistingTransparencyAttributes(.1f);
			
			shape3d.setAppearance(app);
			shape3d.setGeometry(geome);
			
			
		}
		
		return shape3d;
	}
	/**
	 * Returns the object's own array rather than a copy, so writes by the caller change the stored
	 * values. It returns null when aoObjs is unset or the index is out of range.
	 */
	public static float[] getAmbientOcclusionValues(int index)
	{
		float [] vals = null;

		if (aoObjs != null && index >= 0 && index < aoObjs.length)
		{
			vals = aoObjs[index].occlusionValues;
		}
		return vals;
	}
	/**
	 * Takes samples_1d squared stratified rays per vertex. maxDist bounds how far a blocker may
	 * be. With grazingAngle set, faces are hit from either side. useKDTree selects the KD tree
	 * walk over a test against every object.
	 */
	public static void computeAmbientOcclusion(int samples_1d, float maxDist, boolean randomSamples, 
			boolean applyToVNormals, boolean grazingAngle, boolean useKDTree)
	{
		int samples_2d = samples_1d*samples_1d;
		// Each ray adds 0 or 1, so multiplying by mul gives the open fraction. With samples_1d = 4
		// there are 16 rays and mul = 0.0625.
		double mul = 1.0 / (double)(samples_2d);

		double [] s1 = new double[samples_2d]; 
		double [] s2 = new double[samples_2d]; 
		double [] px = new double[samples_2d];
		double [] py = new double[samples_2d]; 
		double [] pz = new double[samples_2d];
		double s1_inc, s2_inc;
		double r, phi, len;
		double occVal;
		double tmp = 0.0;
		Vector3f dir = new Vector3f();
		int start_face = 0;
		int subDiv = 0;
		int count;

		// Create the samples to be used.
		s1_inc = 1.0 / (double)(samples_1d);
		s2_inc = s1_inc;
		count = 0;
		// Cell (i, j) of the grid gets a point inside it, jittered randomly or at the cell centre.
		// With samples_1d = 2 and no jitter, s1 and s2 each take 0.25 and 0.75.
		for (int i=0;i<samples_1d;i++)
		{
			for (int j=0;j<samples_1d;j++, count++)
			{
				if (randomSamples)
				{
					s1[count] = (double)i / (double)samples_1d + Math.random() * s1_inc;
					s2[count] = (double)j / (double)samples_1d + Math.random() * s2_inc;	
				}
				else
				{
					s1[count] = (double)i / (double)samples_1d + (1.0 / (2.0 * (double)samples_1d));
					s2[count] = (double)j / (double)samples_1d + (1.0 / (2.0 * (double)samples_1d));	
				}
				
				// Maps the cell point onto the upper hemisphere with y as the up axis: py = 1 - s1
				// and r^2 + py^2 = s1(2 - s1) + (1 - s1)^2 = 1. For s1 = 0.25 and s2 = 0.25: py =
				// 0.75, r ≈ 0.661, phi = π/2, so the direction is about (0, 0.75, 0.661).
				r = Math.sqrt(s1[count]*(2.0-s1[count]));
				phi = 2.0 * Math.PI * s2[count];
				px[count] = r * Math.cos(phi);
				py[count] = 1.0 - s1[count];
				pz[count] = r * Math.sin(phi);
				
				// The mapping already gives unit length, so this only trims rounding.
				len = Math.sqrt((px[count]*px[count]) + (py[count]*py[count]) + (pz[count]*pz[count]));
				if (len > 1.0e-6)
				{
					px[count] /= len;
					py[count] /= len;
					pz[count] /= len;
				}
			}
		} // end sampling

		// bail out if no objects
		if (aoObjs == null)
			return;

		// create the KD tree
		if (useKDTree)
		{
			// The tree is rebuilt on every solve and the build is timed into tstart and tend.
			// Without useKDTree, shadeOneSample receives null and uses its brute-force path.
			tstart = System.nanoTime();
			kdTree = new KDTree();
			kdTree.constructKDTree();
			tend = System.nanoTime();
		}
		else
			kdTree = null;
		// draw 3 lines to show the axis
		Point3f base;
		Vector3f vec1, vec2;
		Point3f[] pos2;
		Shape3D shape3d2;

		
		// Three 40-unit slivers, red along x, green along y and blue along z, are added to root on
		// every call, marking the origin.
		base = new Point3f(0,0,0);
		vec1 = new Vector3f(0,10.0f, 0);
		vec2 = new Vector3f(20.0f,0, 0);
		pos2 = getVectorPoints(base,vec1,vec2);
		shape3d2 = getShapeFromPoints(pos2,3,new Colorf(1.0f,0,0));
		root.addChild(shape3d2);

		base = new Point3f(0f,0f,0f);
		vec1 = new Vector3f(10.0f,0,0);
		vec2 = new Vector3f( 0.0f,20.0f,0);
		pos2 = getVectorPoints(base,vec1,vec2);
		shape3d2 = getShapeFromPoints(pos2,3,new Colorf(0f,1.0f,0));
		root.addChild(shape3d2);
		
		base = new Point3f(0,0,0);
		vec1 = new Vector3f(0,10.0f, 0);
		vec2 = new Vector3f(0, 0, 20.0f);
		pos2 = getVectorPoints(base,vec1,vec2);
		shape3d2 = getShapeFromPoints(pos2,3,new Colorf(0f,0f,1.0f));
		root.addChild(shape3d2);
		
		// Progress is counted in objects, and the window is hidden after the loop ends or is
		// interrupted.
		IceProgressManager.startProgressStatus("Ambient Occlusion: Solving",
				aoObjs.length, IceProgressManager.ICEProgressStatusOwnerID.AMBIENT_OCCLUSION);
		
		// Apply the ambient occlusion to all the objects.
		isInterrupted = false;
		
		countBBTest  = countBBHit  = countFaceTest=countFaceInnerTest=countFaceHit = countQuadHit = countFaceMiss = countObjMiss = countTrueFaceHit = countVertices = 0;
		if (kdTree != null)
			kdStack = new ArrayList<KDStackElem>();
		
		for (int i=0;i<aoObjs.length;i++) 
		{
			if (aoObjs[i] != null)
			{ 
				// Vertex-normal mode is dropped for objects that carry no vertex normals.
				boolean lApplyToVNormals = applyToVNormals;
				if (aoObjs[i].vnormals == null)
					lApplyToVNormals = false;

				HashMap <String, FaceHelper> faceHelpers = new HashMap<String, FaceHelper>();
				for (int f=start_face; f<aoObjs[i].numFaces; f++)
				{
					for (int v=0; v<aoObjs[i].vertsPerFace; v++)
					{
						// Vertices are stored face by face, so face f's vertex v is at
						// f*vertsPerFace + v.
						int index = (f*aoObjs[i].vertsPerFace)+v;
						// -1 marks a vertex not yet solved, which lets a reprocessed object skip
						// vertices that already have values.
						if (aoObjs[i].occlusionValues[index] == -1.0f)
						{
							// Vertices that share a normal slot reuse the value already computed
							// for that slot instead of casting rays again.
							if (lApplyToVNormals && aoObjs[i].did_vnormals[aoObjs[i].sharedVertexNormals[index]])
							{
								aoObjs[i].occlusionValues[index] = aoObjs[i].occlusionValues[aoObjs[i].sharedVertexNormals[index]];
							}
							else
							{
								occVal = 0.0;
								for (int samp=0;samp<samples_2d;samp++)
								{
									if (lApplyToVNormals)
									{
										// Converts the local sample into world space. px runs
										// along the first tangent, pz along the second, and py
										// along the normal, so the hemisphere sits over the vertex
										// normal or, at 480, the face normal.
										dir.x = (float)(px[samp]*aoObjs[i].ortho1[index].x + pz[samp]*aoObjs[i].ortho2[index].x + py[samp]*aoObjs[i].vnormals[index].x);
										dir.y = (float)(px[samp]*aoObjs[i].ortho1[index].y + pz[samp]*aoObjs[i].ortho2[index].y + py[samp]*aoObjs[i].vnormals[index].y);
										dir.z = (float)(px[samp]*aoObjs[i].ortho1[index].z + pz[samp]*aoObjs[i].ortho2[index].z + py[samp]*aoObjs[i].vnormals[index].z);
									}
									else
									{
										dir.x = (float)(px[samp]*aoObjs[i].normals_ortho1[f].x + pz[samp]*aoObjs[i].normals_ortho2[f].x + py[samp]*aoObjs[i].normals[f].x);
										dir.y = (float)(px[samp]*aoObjs[i].normals_ortho1[f].y + pz[samp]*aoObjs[i].normals_ortho2[f].y + py[samp]*aoObjs[i].normals[f].y);
										dir.z = (float)(px[samp]*aoObjs[i].normals_ortho1[f].z + pz[samp]*aoObjs[i].normals_ortho2[f].z + py[samp]*aoObjs[i].normals[f].z);
									}
									// The source face is passed so the ray does not hit the face
									// it starts on.
									occVal += (double)shadeOneSample(kdTree,dir,aoObjs[i].origins[index],maxDist,i,aoObjs[i].sourceFaces[f],grazingAngle);
								}
								// For example, 16 rays with 4 blocked give 12 × 0.0625 = 0.75.
								occVal *= mul;
								// Check if vertex normals
								if (lApplyToVNormals) {
									// Storing the value in the shared slot as well lets later
									// vertices with that slot copy it.
									aoObjs[i].occlusionValues[aoObjs[i].sharedVertexNormals[index]] = (float)occVal;
									aoObjs[i].did_vnormals[aoObjs[i].sharedVertexNormals[index]] = true;}
								aoObjs[i].occlusionValues[index] = (float)occVal;
								
							}
						}

					}
					// Objects with fewer than 200 faces always look for edges to split. Larger
					// ones do so only during the first two subdivision passes.
					if (subDiv < 2 || aoObjs[i].numFaces < 200)
					{
						// collect the edges whose occlusion difference or length is above threshold
						boolean stop = false;
						for (int v_1=0; !stop && v_1<aoObjs[i].vertsPerFace-1; v_1++)
						{
							int index_1 = (f*aoObjs[i].vertsPerFace)+v_1;
							for (int v_2=v_1+1; v_2<aoObjs[i].vertsPerFace; v_2++)
							{
								int index_2 = (f*aoObjs[i].vertsPerFace)+v_2;
								// An edge is flagged when its ends differ in occlusion by more
								// than 0.2 or its squared length is at least 100, that is, it is
								// 10 units or longer. Every vertex pair is checked, including quad
								// diagonals.
								if (Math.abs(aoObjs[i].occlusionValues[index_1]-aoObjs[i].occlusionValues[index_2]) > 0.2 ||
									(((aoObjs[i].verts[index_1].x-aoObjs[i].verts[index_2].x)*(aoObjs[i].verts[index_1].x-aoObjs[i].verts[index_2].x)) +
									((aoObjs[i].verts[index_1].y-aoObjs[i].verts[index_2].y)*(aoObjs[i].verts[index_1].y-aoObjs[i].verts[index_2].y)) +
									((aoObjs[i].verts[index_1].z-aoObjs[i].verts[index_2].z)*(aoObjs[i].verts[index_1].z-aoObjs[i].verts[index_2].z))) >= 100)
								{
									// The result is read as two triples, each a face index and two
									// edge vertex numbers. A face index of -1 means that slot
									// holds no face.
									int []faces0 = aoObjs[i].getFaces(index_1, index_2);
									if (faces0[0] != -1)
									{
										// The map is keyed by the face index as text, so each face
										// collects all its flagged edges in one helper.
										FaceHelper element = faceHelpers.get(faces0[0]+"");
										if (element == null)
											faceHelpers.put(faces0[0]+"", new FaceHelper(faces0[0], faces0[1], faces0[2]));
										else
											element.addEdge(faces0[1], faces0[2]);
									}
									if (faces0[3] != -1)
									{
										FaceHelper element = faceHelpers.get(faces0[3]+"");
										if (element == null)
											faceHelpers.put(faces0[3]+"", new FaceHelper(faces0[3], faces0[4], faces0[5]));
										else
											element.addEdge(faces0[4], faces0[5]);
									}
								}
							}
						}
					}
					
					if (isInterrupted)
						break;
				}
				if (isInterrupted)
					break; //stop it
				// Each face's edges become a bitmask for subdivideFace. For a triangle with edges
				// (0,1) and (0,2), edges = 1 | 4 = 5.
				if (faceHelpers.size() > 0)
				{
					byte edges;
					Iterator iterator = faceHelpers.values().iterator();
					while (iterator.hasNext())
					{
						edges=0;
						FaceHelper f = (FaceHelper)iterator.next();
						for (int e=0; e<f.edges.size(); e++)
						{
							FaceEdgeHelper ed = f.edges.get(e);
							if (aoObjs[i].vertsPerFace == 3)
							{
								if (ed.v1==0 && ed.v2==1)
									edges |= 1<<0;
								else if (ed.v1==1 && ed.v2==2)
									edges |= 1<<1;
								else if (ed.v1==0 && ed.v2==2)
									edges |= 1<<2;
							}
							else 
							{
								// For quads, opposite sides share a bit: (0,1) and (2,3) set bit
								// 0, while (1,2) and (0,3) set bit 1. Diagonals set no bit. For
								// example, edges (2,3) and (0,3) give 3.
								if ((ed.v1==0 && ed.v2==1))
									edges |= 1<<0;
								else if (ed.v1==2 && ed.v2==3)
									edges |= 1<<0; 
								
								if ((ed.v1==1 && ed.v2==2))
									edges |= 1<<1;
								else if ((ed.v1==0 && ed.v2==3))
									edges |= 1<<1;
							}

						}

						aoObjs[i].subdivideFace (
						aoObjs[i].sourceFaces[f.face],
						f.face,
						applyToVNormals,
						edges);
					}
					faceHelpers.clear();
				}
				// The object is finished when the pass cap applies or subdivision produced no new
				// faces. Its vertex count then goes into the statistics, and the pass state resets
				// for the next object.
				if ((subDiv >= 2 && aoObjs[i].numFaces >= 200) || aoObjs[i].newFaces == null || aoObjs[i].newFaces.size() <= 0)
				{
					start_face = 0;
					subDiv = 0;
					countVertices += aoObjs[i].numFaces * aoObjs[i].vertsPerFace;
				}
				else
				{
					// process the subdivided object again, starting at start_face
					start_face = aoObjs[i].numFaces - aoObjs[i].oldFaces.size();
					aoObjs[i] = new AmbientOcclusionObject(aoObjs[i]);
					i--;
					subDiv++;
				}
			}
			// After a rebuild, i has been decremented, so this reports the previous index.
			IceProgressManager.updateProgressStatus(i, IceProgressManager.ICEProgressStatusOwnerID.AMBIENT_OCCLUSION);
		}
		IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.AMBIENT_OCCLUSION);
	}

	/**
	 * Scratch objects shared by every shadeOneSample call, which avoids allocation per ray but
	 * means calls must not overlap.
	 */
	static Point3f pointIntersection = new Point3f();
	static Vector3f originToPlane = new Vector3f();
	static Vector3f w = new Vector3f();
	static Vector3f dir_inv = new Vector3f();
	static FloatObj tNearObj = new FloatObj(Float.NEGATIVE_INFINITY);
	static FloatObj tFarObj = new FloatObj(Float.POSITIVE_INFINITY);
	//returns 1.0 if ray doesn't intersect any object or intersects but 
	//beyond the max distance. Returns 0 if it intersects with an object within
	//the maximum distance
	public static float shadeOneSample(KDTree kdTree, Vector3f dir, Point3f origin, float maxDist, 
			int i, int this_face_index, boolean grazingAngles)
	{
		KDTreeNode node;
		KDTreeNode neighbor;
		float tSplit;
		float tNear, tFar;
		// A zero direction component gives an infinite float reciprocal rather than an exception.
		// The traversal and box code check the component against 1e-6 before relying on it.
		dir_inv.x = 1.0f/dir.x;
		dir_inv.y = 1.0f/dir.y;
		dir_inv.z = 1.0f/dir.z;
		tNearObj.f = Float.NEGATIVE_INFINITY;
		tFarObj.f = Float.POSITIVE_INFINITY;
		int result;
		int startNode;
		int next_object_index;
		missedObject = -1;
		
		// Default to being unshadowed
		float occlusion = 1.0f;

		if (kdTree != null)
		{
			// Both the list and the static counter restart for each ray.
			kdStack.clear();
			KDStackElem.stackCount=0;
			// The inside test is skipped for the root, so any result other than 1 means the ray
			// meets the scene box, and tNear and tFar bound the part of the ray inside it.
			result = intersectBB(dir, dir_inv, origin, maxDist, kdTree.root.minbb, kdTree.root.maxbb,
					tNearObj, tFarObj, true);
			if (result == 1) // does not intersect
				return 1.0f;
			countBBHit++;
			
			node = kdTree.root;
			tNear = tNearObj.f;
			tFar = tFarObj.f;

			// Traverse the KD tree nodes in order for the ray
			while(node != null)
			{
				if (node.axis == -1)
				{
					// We hit the leaf node; test the objects / faces unless the node starts beyond the max distance
					if (tNear <= maxDist)
					{
						// Leaves that start beyond maxDist are not tested, but the stack is still
						// popped below.
						for (int o=0;o<node.objList.length;o++)
						{
							next_object_index = node.objList[o].aoObjectIndex;
							// Other objects must pass their own box test first. The shooting
							// object goes straight to face tests.
							if (next_object_index != i)
							{
								if (missedObject == next_object_index)
									continue;
								
								// A result of 2, origin inside the box, falls through to the face
								// tests just like a close hit.
								result = intersectBB(dir, dir_inv, origin, maxDist, node.objList[o].aoObject.minbb, node.objList[o].aoObject.maxbb,
										tNearObj, tFarObj, false);
								if (result == 1) // does not intersect
									continue;
								else if (result == 3) // origin is outside of bounding box
								{
									if (tNearObj.f <= maxDist)
									{
										countBBHit++;
									}
									else
									{
										missedObject = node.objList[o].aoObjectIndex;
										continue; // truncate because box at distance > max distance
									}
								}
							}

							for (int f=0;f<node.objList[o].faces.length;f++) {
								// Faces are skipped only when both the face index and the object
								// match the ray's source face.
								if (this_face_index != node.objList[o].faces[f].index || i != node.objList[o].aoObjectIndex) {

									// intersectFace writes its plane distance into tNearObj, so it
									// is reset before each face.
									tNearObj.f = Float.NEGATIVE_INFINITY;
									result = intersectFace(node.objList[o].aoObject, node.objList[o].aoObjectIndex, node.objList[o].faces[f].index,
											i, dir, origin, maxDist, tNearObj, originToPlane, pointIntersection, w, grazingAngles);

									// Check if the ray hit a face
									if (result == 0) {
										// Totally occluded
										countTrueFaceHit++;
										// One face hit anywhere within range makes the whole
										// sample blocked.
										return 0.0f;
									}
									else
										countFaceMiss++;
								}
							}
							countObjMiss++;
						}
					}
					// When the stack is empty, every cell on the ray has been visited and the ray
					// is unblocked.
					if (KDStackElem.stackCount == 0)
						break;
					KDStackElem kdElem = kdStack.remove(KDStackElem.stackCount-1);
					KDStackElem.stackCount--;
					node = kdElem.node;
					tNear = kdElem.tNear;
					tFar = kdElem.tFar;
				}
				else
				{
					// tSplit stays at negative infinity when the ray is almost parallel to the
					// split plane, which later sends traversal to the near child only.
					startNode=0;
					tSplit = Float.NEGATIVE_INFINITY;
					switch(node.axis) {

					case 0:	
						if (Math.abs(dir.x) > 1.0e-6)
							tSplit = (node.splitPlane - origin.x) * dir_inv.x;
						// The child on the origin's side is the near one: left when the origin is
						// at or below the split.
						if (origin.x <= node.splitPlane)
							startNode = 1;
						break;
					case 1:	
						if (Math.abs(dir.y) > 1.0e-6)
							tSplit = (node.splitPlane - origin.y) * dir_inv.y;
						if (origin.y <= node.splitPlane)
							startNode = 1;
						break;
					case 2:	
						if (Math.abs(dir.z) > 1.0e-6)
							tSplit = (node.splitPlane - origin.z) * dir_inv.z;
						if (origin.z <= node.splitPlane)
							startNode = 1;
						break;
					default:
					}
					// node becomes the near child, neighbor the far child
					if (startNode == 1)
					{
						neighbor = node.right;
						node = node.left;
					}
					else
					{
						neighbor = node.left;
						node = node.right;
					}
					
					if(tSplit > tFar+1.0e-6 || tSplit < -1.0e-6 || neighbor == null) 
					{
						// only the near child is crossed
					}
					else if(tSplit < tNear-1.0e-6 || node == null) 
					{
						// The split lies before the current span, or the near child is empty, so
						// only the far child is crossed.
						node = neighbor;
					}
					else {						

						// The far child is queued with the span from tSplit to tFar only when it
						// starts within maxDist. The near child then continues with its span cut
						// at tSplit.
						if (tSplit <= maxDist) {
							KDStackElem kdElem = new KDStackElem();
							kdElem.node = neighbor;
							kdElem.tNear = tSplit;
							kdElem.tFar = tFar;
							kdStack.add(kdElem);
							KDStackElem.stackCount++;
						}
						
						tFar = tSplit;
					}
					// An empty child with work still queued resumes from the most recent far
					// child.
					if (node == null && KDStackElem.stackCount > 0)
					{
						KDStackElem kdElem = kdStack.remove(KDStackElem.stackCount-1);
						KDStackElem.stackCount--;
						node = kdElem.node;
						tNear = kdElem.tNear;
						tFar = kdElem.tFar;
					}
				}
			}
		}
		else
		{
			// Brute-force path that visits every object in turn.
			for (int om=0; om<aoObjs.length; om++)
			{
				if (om != i)
				{
					result = intersectBB(dir, dir_inv, origin, maxDist, aoObjs[om].minbb, aoObjs[om].maxbb, 
							tNearObj, tFarObj, false);
					if (result == 1) // does not intersect
						continue;
					else if (result == 3) // origin is outside of bounding box
					{
						// Here a box hit within maxDist counts as blocked without any face test.
						// Faces are tested only for the shooting object and for objects whose box
						// contains the origin.
						if (tNearObj.f <= maxDist)
						{
							countBBHit++;
							return 0.0f;
						}
						else
							continue; // truncate because box at distance > max distance
					}
				}
				for (int f=0;f<aoObjs[om].numFaces;f++)
					if (i != om || this_face_index != f)
					{
						if (intersectFace(aoObjs[om], om, f, i, dir, origin, maxDist, tNearObj, 
								originToPlane, pointIntersection, w, grazingAngles) == 0)
							return 0.0f;
						else
							countFaceMiss++;
					}
				countObjMiss++;
			}
		}
		
		
		return occlusion;
	}
	/**
	 * Slab test along each axis that narrows [tNear, tFar]. It returns 2 when the origin is inside
	 * the box and the inside test is not skipped, 1 on a miss or a box wholly behind the origin,
	 * and 3 on a hit, with both bounds written out.
	 */
	public static int intersectBB(Vector3f dir, Vector3f dirInv, Point3f origin,
			float maxDist, Point3f minbb, Point3f maxbb,
			FloatObj tNear, FloatObj tFar, boolean skipInsideTest)
	{
		float tNearF = Float.NEGATIVE_INFINITY;
		float tFarF = Float.POSITIVE_INFINITY;
		tNear.f = tNearF;
		tFar.f = tFarF;
		float t1, t2;
		boolean xInside = (origin.x >= minbb.x && origin.x <= maxbb.x);
		boolean yInside = (origin.y >= minbb.y && origin.y <= maxbb.y);
		boolean zInside = (origin.z >= minbb.z && origin.z <= maxbb.z);
		if (!skipInsideTest && xInside && yInside && zInside)
			return 2; // inside the bb 
		countBBTest++;
		// A direction parallel to the slab misses unless the origin lies between its planes. In
		// that case the axis puts no limit on the span.
		if (Math.abs(dir.x) < 1.0e-6) {
			if (!xInside)
				return 1;   // origin is outside of planes, and we're parallel to them -- no intersection
		} else {
			// For example, origin (0,0,0), direction (1,0,0) and x from 2 to 4 give t1 = 2 and t2
			// = 4. If y and z are parallel with the origin inside their slabs, the result is 3
			// with tNear = 2 and tFar = 4.
			t1 = (minbb.x - origin.x)*dirInv.x;
			t2 = (maxbb.x - origin.x)*dirInv.x;
			if (t1 > t2) {
				float temp = t1;
				t1 = t2;
				t2 = temp;
			}
			if (t1 > tNearF) tNearF = t1;
			if (t2 < tFarF)  tFarF  = t2;
			if (tNearF > tFarF) {
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1;   // Ray missed box
			}
			// A span that ends before zero lies entirely behind the ray origin.
			if (tFarF < 0.0f) {
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1;  
			}
			
		}
		
		if (Math.abs(dir.y) < 1.0e-6) {
			if (!yInside) {
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1;   // origin is outside of planes, and we're parallel to them
			}
		} else {
			
			t1 = (minbb.y - origin.y)*dirInv.y;
			t2 = (maxbb.y - origin.y)*dirInv.y;
			if (t1 > t2) {
				float temp = t1;
				t1 = t2;
				t2 = temp;
			}
			
			if (t1 > tNearF) tNearF = t1;
			if (t2 < tFarF)  tFarF = t2;
			if (tNearF > tFarF) {
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1;   // Ray missed box
			}
			if (tFarF < 0.0f) {
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1;  
			}
		}
		
		if (Math.abs(dir.z) < 1.0e-6) {
			if (!zInside) {    
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1;
			}
		} else {
			t1 = (minbb.z - origin.z)*dirInv.z;
			t2 = (maxbb.z - origin.z)*dirInv.z;
			if (t1 > t2) {
				float temp = t1;
				t1 = t2;
				t2 = temp;
			}
			
			if (t1 > tNearF) tNearF = t1;
			if (t2 < tFarF)  tFarF  = t2;
			if (tNearF > tFarF) {
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1; 
			}
			if (tFarF < 0.0f) {
				tNear.f = tNearF;
				tFar.f = tFarF;
				return 1;  
			}
		}
		tNear.f = tNearF;
		tFar.f = tFarF;
		return 3;
	}
	/**
	 * Returns 0 when the ray meets the face at a distance t with 0.0001 < t ≤ maxDist, and 1
	 * otherwise. The plane distance is left in tFloatCurr whenever the face is not skipped for its
	 * angle.
	 */
	public static int intersectFace(AmbientOcclusionObject aoObj, int aoObjIndex, int faceIndex, 
			int originaloAObjectIndex, Vector3f dir, Point3f origin, float maxDist, FloatObj tFloatCurr, 
			Vector3f originToPlane, Point3f pointIntersection, Vector3f toPoint, boolean grazingAngles)
	{
		countFaceTest++;
		float denominator = aoObj.normals[faceIndex].dot(dir);
		// Without grazingAngles, only faces whose normal opposes the ray count. With
		// grazingAngles, either side counts. Nearly parallel faces are always skipped.
		if ((!grazingAngles && denominator < -1.0e-5) || 
				(grazingAngles && Math.abs(denominator) > 1.0e-5)) {

			int verts_index = (faceIndex*aoObj.vertsPerFace);
			originToPlane.x = aoObj.verts[verts_index].x - origin.x;
			originToPlane.y = aoObj.verts[verts_index].y - origin.y;
			originToPlane.z = aoObj.verts[verts_index].z - origin.z;
			// For example, origin (0,0,0), direction (0,0,1), normal (0,0,-1) and first vertex
			// (0,0,5) give denominator -1, n·(v0 - origin) = -5 and t = 5.
			float t = aoObj.normals[faceIndex].dot(originToPlane) / denominator;
			tFloatCurr.f = t;
			// The lower bound keeps the ray from hitting the surface it starts on.
			if (t > 0.0001 && t <= maxDist) {
				countFaceInnerTest++;
				pointIntersection.x = origin.x + t*dir.x;
				pointIntersection.y = origin.y + t*dir.y;
				pointIntersection.z = origin.z + t*dir.z;
				toPoint.x = pointIntersection.x - aoObj.verts[verts_index].x;
				toPoint.y = pointIntersection.y - aoObj.verts[verts_index].y;
				toPoint.z = pointIntersection.z - aoObj.verts[verts_index].z;
				
				// Precomputed edge vectors and their dot products turn the offset from the first
				// vertex into two barycentric weights. The point is inside when both are
				// non-negative and they sum to at most 1.
				float p2 = toPoint.dot(aoObj.vec2s[faceIndex]);
				float p1 = toPoint.dot(aoObj.vec1s[faceIndex]);
				
				float t1 = (aoObj.vec1_vec2[faceIndex] * p2 - aoObj.vec2_vec2[faceIndex] * p1) / aoObj.vecs_denom[faceIndex];
				if (t1 >= 0 && t1 <= 1.0f)
				{
					float t2 = (aoObj.vec1_vec2[faceIndex] * p1 - aoObj.vec1_vec1[faceIndex] * p2) / aoObj.vecs_denom[faceIndex];
					if (t2 >= 0 && t1 + t2 <= 1.0f)
					{
						countFaceHit++;
						return 0;
					}
				}
				// A quad is tested as a second triangle built from vec3s and vec4s, measured from
				// the same first vertex.
				if (aoObj.vertsPerFace == 4) {
					p2 = toPoint.dot(aoObj.vec4s[faceIndex]);
					p1 = toPoint.dot(aoObj.vec3s[faceIndex]);
					
					t1 = (aoObj.vec3_vec4[faceIndex] * p2 - aoObj.vec4_vec4[faceIndex] * p1) / aoObj.vecs34_denom[faceIndex];
					if (t1 >= 0 && t1 <= 1.0f)
					{
						float t2 = (aoObj.vec3_vec4[faceIndex] * p1 - aoObj.vec3_vec3[faceIndex] * p2) / aoObj.vecs34_denom[faceIndex];
						if (t2 >= 0 && t1 + t2 <= 1.0f)
						{
							countQuadHit++;
							return 0;
						}
					}
				}

			}
		}
		return 1;
	}
}
