package net.lanmerex.utilities;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;
import net.lanmerex.icebox.canvas2d.TargaImage;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icebox.ice3dviewer.i3d.Shape3DVertexAO;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.industry.walls.doors.GenericDoorTileInterface;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;
import org.openmali.spatial.bodies.Plane;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.QuadArray;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TriangleArray;

public class Utility3D
{
	public static HashMap<Integer, Object> geometries = null;
	public static HashMap<Integer, Object> textures = null;
	public static HashMap<Integer, Object> nodes = null;
	
	private static boolean isVerticalTransformMatrix(GenericDoorTileInterface gdti)
	{
		Matrix4f trm = null;
		
		if (gdti.isGlassTile())
		{
			trm = getTransformMatrix((TransformableEntity)gdti.getAllGenericTiles().firstElement());
			TransformableEntity gt = (TransformableEntity)gdti.getAllGenericTiles().firstElement();
			
			// A glass tile is judged by its first generic tile rather than by itself. Without a
			// matrix, the non-glass branch returns false.
			return MathUtilities.isSameFloat(Math.abs((float)gt.getXDimension()), Math.abs(trm.m20), 0.01f);
		}
		else
		{
			trm = getTransformMatrix((TransformableEntity)gdti);
			
			if (trm != null)
			{
				return MathUtilities.isSameFloat(Math.abs((float)((TransformableEntity)gdti).getXDimension()), Math.abs(trm.m20), 0.01f);
			}
			else
				return false;
		}
	}
	
	private static boolean isHorizontalTransformMatrix(GenericDoorTileInterface gdti)
	{
		Matrix4f trm = null;
		
		if (gdti.isGlassTile())
		{
			trm = getTransformMatrix((TransformableEntity)gdti.getAllGenericTiles().firstElement());
			TransformableEntity gt = (TransformableEntity)gdti.getAllGenericTiles().firstElement();
			
			return MathUtilities.isSameFloat(Math.abs((float)gt.getXDimension()), Math.abs(trm.m00), 0.01f);
		}
		else
		{
			trm = getTransformMatrix((TransformableEntity)gdti);
			
			if (trm != null)
			{
				return MathUtilities.isSameFloat(Math.abs((float)((TransformableEntity)gdti).getXDimension()), Math.abs(trm.m00), 0.01f);
			}
			else
				return false;
		}
	}
	
	public static Matrix4f createIncrementMatrix(float offsetX, float offsetZ)
	{
		// The matrix is row-major and holds only m03 and m23; the diagonal is zero. With offsets
		// (5, 2), adding it to a transform shifts the translation by 5 in x and 2 in z and leaves
		// the rotation alone.
		float[] increment = new float[] {0,0,0,1, 0,0,0,0 ,0,0,0,1 , 0,0,0,0};
		increment[3] = offsetX;
		increment[11] = offsetZ;
		return new Matrix4f(increment);
	}
	
	public static Plane createPlane(Point3f p1, Point3f p2, Point3f p3)
	{
		// a, b and c form the unnormalized normal, and d places the plane. The point order decides
		// the normal's direction. For (0,0,0), (1,0,0), (0,1,0) this gives a=0, b=0, c=1, d=0, so
		// z=0 with the normal along +z. Collinear points give all zeros.
		float a = p1.y*(p2.z-p3.z)+p2.y*(p3.z-p1.z)+p3.y*(p1.z-p2.z);
		float b = p1.z*(p2.x-p3.x)+p2.z*(p3.x-p1.x)+p3.z*(p1.x-p2.x);
		float c = p1.x*(p2.y-p3.y)+p2.x*(p3.y-p1.y)+p3.x*(p1.y-p2.y);
		float d = -(p1.x*(p2.y*p3.z-p3.y*p2.z)+p2.x*(p3.y*p1.z-p1.y*p3.z)+p3.x*(p1.y*p2.z-p2.y*p1.z));
		
		return new Plane(a,b,c,d);
	}
	
	public static Plane createPlane(Vector3f normal, Point3f anyPointOnPlane)
	{
		float a = normal.x;
		float b = normal.y;
		float c = normal.z;
		// With d = -n·p, any point x on the plane satisfies n·x + d = 0. The normal is used as
		// given and is not normalized.
		float d = -(normal.x * anyPointOnPlane.x + normal.y * anyPointOnPlane.y + normal.z * anyPointOnPlane.z);
		
		return new Plane(a,b,c,d);
	}
	
	public static void traverseSetIdentities(Node n)
	{
		// Only net.dalmedex.xith.TransformGroup nodes are reset, n included. Plain xith3d
		// TransformGroups are left as they are.
		if (n instanceof TransformGroup)
		{
			Transform3D tran3d = net.dalmedex.vecmath.MathLibraryConversions.toJavaTransform3D(((TransformGroup)n).getTransform());
			tran3d.setIdentity();
			((TransformGroup)n).setTransform(tran3d);
		}
		
		
		if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				Utility3D.traverseSetIdentities(((GroupNode)n).getChild(i));
			}
		}
	}
	
	public static Cursor curN;
	public static Cursor curS;
	public static Cursor curW;
	public static Cursor curE;
	public static Cursor curNW;
	public static Cursor curNE;
	public static Cursor curSW;
	public static Cursor curSE;
	public static Cursor stdCursor;
	
	protected static void initialize3DCursors()
	{		
		BufferedImage img3 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "NE.tga");
		// Every cursor uses hotspot (15, 0) on the top edge of its image.
		curNE = Toolkit.getDefaultToolkit().createCustomCursor(img3, new Point(15,0), "Northeast cursor");

		BufferedImage img2 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "NW.tga");
		curNW = Toolkit.getDefaultToolkit().createCustomCursor(img2, new Point(15,0), "Northwest cursor");
		
		BufferedImage img5 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "SE.tga");
		curSE = Toolkit.getDefaultToolkit().createCustomCursor(img5, new Point(15,0), "Southeast cursor");
		
		BufferedImage imgSW = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "SW.tga");
		curSW = Toolkit.getDefaultToolkit().createCustomCursor(imgSW, new Point(15,0), "Southwest cursor");
				
		BufferedImage img1 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "N.tga");
		curN = Toolkit.getDefaultToolkit().createCustomCursor(img1, new Point(15,0), "North cursor");
		
		BufferedImage img4 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "E.tga");
		curE = Toolkit.getDefaultToolkit().createCustomCursor(img4, new Point(15,0), "East cursor");
		
		BufferedImage img6 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "W.tga");
		curW = Toolkit.getDefaultToolkit().createCustomCursor(img6, new Point(15,0), "West cursor");
		
		BufferedImage img7 = TargaImage.targaToBufferedImage(Path.THREE_D_CURSORS + "S.tga");
		curS = Toolkit.getDefaultToolkit().createCustomCursor(img7, new Point(15,0), "South cursor");
		
		stdCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	}
	
	public static Cursor selectCursor(int dx, int dy, float threshold)
	{
		// Only curE is checked, because initialize3DCursors loads all the cursors together.
		if (curE == null) 
			initialize3DCursors();

		// All bounds are strict. A component exactly at ±threshold fails every axis test, so with
		// threshold 5 the pair dx=5, dy=0 gets stdCursor. Positive dy is north. Straight
		// directions are tested before diagonals.
		if (dx > threshold && (dy < threshold && dy > -threshold))
		{
			return curE;
		}
		else if (dx < -threshold && (dy < threshold && dy > -threshold))
		{
			return curW;
		}
		else if ((dx > -threshold && dx < threshold) && dy > threshold)
		{
			return curN;
		}
		else if ((dx > -threshold && dx < threshold) && dy < -threshold)
		{
			return curS;
		}
		else if (dx < -threshold && dy > threshold)
		{
			return curNW;			
		}
		else if (dx > threshold && dy > threshold)
		{
			return curNE;
		}
		else if (dx < -threshold && dy < -threshold)
		{
			return curSW;
		}
		else if (dx > threshold && dy < -threshold)
		{
			return curSE;
		}
		else
			return stdCursor;
	}
	
	public static Group shareClone(Node node)
	{
		Group group = new Group();
		// false keeps texture unit 1 shared with the source instead of taking a new unit.
		Utility3D.shareCloneStructure(group, node, false);
		return cleanupClone(group);		
	}

	/** In cases where we do not have to worry about a branch group above the object
	 * the generated structure is really much too indirect. We use this to remove it.
	 */
	private static Group cleanupClone(Group group)
	{
		Group outgroup = group;
		// Only a single Group child is unwrapped, and it is detached so the returned group has no
		// parent. A single Shape3D child stays wrapped.
		if (group.numChildren() == 1 && !(group instanceof IceBranchGroup))
		{
			Node tmp = group.getChild(0);
			if (tmp instanceof Group)
			{
				tmp.removeFromParentGroup();
				outgroup = (Group) tmp;
			}
		}
		
		return outgroup;
	}

	public static Group shareCloneForProxy(Group group)
	{
		Group ngroup = new Group();
		Utility3D.shareCloneStructure(ngroup, group, false);
		return cleanupClone(ngroup);
	}

	/* Copies the texture units of the original into the clone, depending on
	 * how many texture units the clone has.
	 */
	public static void cloneAppearance(Appearance original, Appearance clone, boolean newTexUnit1)
	{
		// Other unit counts keep the units as cloneNodeComponent produced them. With three units,
		// unit 2 always gets a unit from getNewOrExistingTextureUnit whatever the flag.
		if (clone.getTextureUnitsCount() == 1) // Simple case
		{
			clone.setTextureUnit(0, original.getTextureUnit(0));
		}
		else if (clone.getTextureUnitsCount() == 2)
		{
			clone.setTextureUnit(0, original.getTextureUnit(0));
			if (newTexUnit1)
				clone.setTextureUnit(1, Ice3dAppearance.getNewOrExistingTextureUnit());
			else
				clone.setTextureUnit(1, original.getTextureUnit(1));
		}
		else if (clone.getTextureUnitsCount() == 3)
		{
			clone.setTextureUnit(0, original.getTextureUnit(0));
			clone.setTextureUnit(1, original.getTextureUnit(1));
			clone.setTextureUnit(2, Ice3dAppearance.getNewOrExistingTextureUnit());
		}
	}
	
	public static void shareCloneStructure(GroupNode targetNode, Node sourceNode, boolean newTexUnit1)
	{
		targetNode.setIgnoreBounds(true);
		
		if (sourceNode instanceof Shape3D)
		{
			if (sourceNode instanceof Ice3DBoundingCube)
				return; // Bounding cubes are not share-cloned.
			
			// Only the node is cloned. The geometry is then replaced by the source's own, so
			// vertex data is shared rather than copied.
			Shape3D shape = (Shape3D)(sourceNode.cloneNode(true));
			shape.setIgnoreBounds(true);
						
			shape.setGeometry(((Shape3D)sourceNode).getGeometry());
			
			if (shape instanceof Shape3DVertexAO)
			{
				((Shape3DVertexAO)shape).setAoShades( ((Shape3DVertexAO)sourceNode).getAoShades() );
				((Shape3DVertexAO)shape).setOriginal((Shape3D)sourceNode);
			}

			// The texture units of the clone are shared with the source;
			// the flag decides whether texture unit 1 gets a new unit instead.
			Appearance a = ((Shape3D)sourceNode).getAppearance();
			Appearance app = ((Shape3D)sourceNode).getAppearance().cloneNodeComponent(true);
			cloneAppearance(a, app, newTexUnit1);
			shape.setAppearance(app);
			
			shape.setName(sourceNode.getName());
			targetNode.addChild(shape);
		}
		else if (sourceNode instanceof GroupNode)
		{
			if (sourceNode instanceof IceBranchGroup)
			{
				IceBranchGroup group = new IceBranchGroup(((IceBranchGroup)sourceNode).getIceEntity());
				group.setTransform(((IceBranchGroup)sourceNode).getTransform());
				targetNode.addChild(group);				
				group.setName(sourceNode.getName());
				
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
			}
			else if (sourceNode instanceof org.xith3d.scenegraph.TransformGroup)
			{
				// Identity transforms are replaced by plain groups.
				Group group = null;
				
				// A transform within 1e-5 of identity becomes a plain Group, so the copy can hold
				// fewer TransformGroups than the source.
				if (((org.xith3d.scenegraph.TransformGroup)sourceNode).getTransform().getMatrix4f().
				    epsilonEquals(org.openmali.vecmath2.Matrix4f.IDENTITY, 0.00001f))
				{
					group = new Group();
					targetNode.addChild(group);
					group.setName(sourceNode.getName());
					
				}
				else
				{
					group = new org.xith3d.scenegraph.TransformGroup();
					((org.xith3d.scenegraph.TransformGroup)group).setTransform(((org.xith3d.scenegraph.TransformGroup)sourceNode).getTransform());
					targetNode.addChild(group);
					group.setName(sourceNode.getName());
					
				}
								
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
				
			}
			else if (sourceNode instanceof Switch)
			{
				Switch group = new Switch();
				targetNode.addChild(group);				
				group.setName(sourceNode.getName());
				
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
				
				// Set after the children are added, so the index refers to a child that exists in
				// the copy.
				group.setWhichChild(((Switch)sourceNode).getWhichChild());
			}
			else if (sourceNode instanceof Group)
			{
				Group group = new Group();
				targetNode.addChild(group);				
				group.setName(sourceNode.getName());
				
				for (int i = 0; i < ((GroupNode)sourceNode).numChildren(); i++)
				{
					Utility3D.shareCloneStructure(group, ((GroupNode)sourceNode).getChild(i), newTexUnit1);
				}
			}
			
		}
		
		targetNode.setIgnoreBounds(false);
	}
	
	public static int traverseCountInstances(Node n, Object o)
	{
		int count = 0;
	
		// Only an exact class match counts; subclasses do not. A matching node's children are not
		// searched.
		if (n.getClass() == o.getClass())
		{
			count += 1;
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
				count += Utility3D.traverseCountInstances(((GroupNode)n).getChild(i), o);
		}
		
		return count;
	}
	
	/**
	 * This must run before getSceneStats(Node), which writes into nodes.
	 */
	public static void getSceneStats()
	{
		geometries = new HashMap<Integer, Object>();
		textures = new HashMap<Integer, Object>();
		nodes = new HashMap<Integer, Object>();
	}
	
	public static void addToHashMap(Object o, HashMap h)
	{
		// Keyed by hashCode: of two objects with equal hashes, only the first is kept.
		if (h.get(o.hashCode()) == null)
			h.put(o.hashCode(), o);
	}
	
	public static void getSceneStats(Node n)
	{
		if (n instanceof Shape3D)
		{
			Shape3D shape = (Shape3D)n;

			int texCount = shape.getAppearance().getTexture().getImagesCount();
			
			if (shape.getAppearance().getTextureUnitsCount() > 1)
			{
								
			}

		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			nodes.put(n.hashCode(), n);
			
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				Utility3D.traverse(((GroupNode)n).getChild(i));
			}
		}
	}
	
	public static void traverseApplyLODs(Node n, float range)
	{
		// The name must match exactly, ignoring case, while getShapeGroups matches a substring.
		// range 1200 picks child 2, 750 picks child 1, 500 or less picks child 0. Children of a
		// matched Switch are not visited.
		if (n instanceof Switch && n.getName().equalsIgnoreCase("GLODS"))
		{
			if (range > 1000f)
				((Switch)n).setWhichChild(2);
			else if (range > 500f)	
				((Switch)n).setWhichChild(1);	
			else
				((Switch)n).setWhichChild(0);
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
				Utility3D.traverseApplyLODs(((GroupNode)n).getChild(i), range);
		}
	}
	
	public static void mergeAllGeometry(ArrayList v, Node n, ArrayList xforms, Transform3D xform)
	{
		// The pushed transform is taken off by the caller at line 480 after this child returns.
		if (xform != null)
			(xforms).add(xform);
		
		if (n instanceof Shape3D)
		{
			Geometry geom = ((Shape3D)n).getGeometry();
			if (geom instanceof TriangleArray)
			{
				float[] pnts = ((TriangleArray)geom).getCoordinatesData().getData();
				for (int i = 0; i < pnts.length; i++)
				{
					// Each pass consumes three floats: the two post-increments in the constructor
					// plus the loop's own i++ move i by 3, so i=0 reads 0,1,2 and the next pass
					// starts at 3. Transforms are applied from the end of the list, which is the
					// innermost TransformGroup, outward.
					Point3f pt = new Point3f(pnts[i++], pnts[i++], pnts[i]);
					for (int j = xforms.size()-1; j>=0; j--)
					{
						((Transform3D)xforms.get(j)).transform(pt);
					}
					v.add(pt);
				}
			}
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				// The transform is converted again for each child and popped after each one, so
				// the list only ever holds the current ancestry.
				if (n instanceof TransformGroup)
				{
					Transform3D childXform = MathLibraryConversions.toJavaTransform3D(((TransformGroup)n).getTransform());
					Utility3D.mergeAllGeometry(v, ((GroupNode)n).getChild(i), xforms, childXform);
					xforms.remove(childXform);
				}
				else
				{
					Utility3D.mergeAllGeometry(v, ((GroupNode)n).getChild(i), xforms, null);
				}
			}
		}
	}
	
	public static ArrayList<Point3f> getTransformVertices(Shape3D shape3D, ArrayList<Transform3D> xformStack)
	{
		ArrayList<Point3f> pntsOut =  new ArrayList<Point3f>();

		float[] pnts;
		Geometry geom = shape3D.getGeometry();
		// Geometry other than triangles or quads gives an empty list.
		if (geom instanceof TriangleArray)
			pnts = (float[]) ((TriangleArray)geom).getCoordRefFloat();
		else if (geom instanceof QuadArray)
			pnts = (float[]) ((QuadArray)geom).getCoordRefFloat();
		else
			pnts = new float[0];
		
		for (int i = 0; i < pnts.length; i++)
		{
			// The pre-increments read i, i+1 and i+2, so the stride is 3, as in mergeAllGeometry.
			// Transforms are applied from index 0 up, which matches the nearest-first order built
			// by getTransformStack.
			Point3f pt = new Point3f(pnts[i], pnts[++i], pnts[++i]);
			for (int j = 0; j < xformStack.size(); j++)
			{
				xformStack.get(j).transform(pt);
			}
			pntsOut.add(pt);
		}
		
		return pntsOut;
	}
	
	public static void removeAppearances(Node n)
	{
		if (n instanceof Shape3D)
		{
			((Shape3D)n).setAppearance(null);
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				Utility3D.removeAppearances(((GroupNode)n).getChild(i));
			}
		}
	}
		
	/**
	 * Get named groups of Shape node objects. The groups are organized
	 * by the texture maps of each object.
	 * 
	 * This is a little more complicated than necessary because we need 
	 * to create a unique, but deterministic, key for each group combination.
	 */
	public static void getShapeGroups(Node n, HashMap<String, ArrayList<Shape3D>> groups)
	{
		if (n instanceof Shape3D)
		{
			Shape3D shape = (Shape3D)n;
			Geometry geom = shape.getGeometry();
			
			Texture tex0 = null;
			Texture tex1 = null;
			// Only two-unit appearances supply textures. Every other shape has both textures null
			// and is skipped unless its name contains Shadow or Frame.
			if (shape.getAppearance().getTextureUnitsCount() == 2)
			{
				tex0 = shape.getAppearance().getTextureUnit(0).getTexture();
				tex1 = shape.getAppearance().getTextureUnit(1).getTexture();
			}
			
			// Unless both textures exist, or the shape is a shadow or frame, return.
			// These objects should not be merged with others.
			if ((tex0 == null || tex1 == null) 
					&& shape.getName().indexOf("Shadow") == -1
					&& shape.getName().indexOf("Frame") == -1)
				return;
			
			// Key examples: "123:456" when both textures exist, ":456" for tex1 alone. With
			// neither, the geometry's hash is used, so untextured shadows and frames group by
			// shared geometry.
			String key = "";
			if (tex0 != null)
				key += tex0.hashCode();
			if (tex1 != null)
				key += ":" + tex1.hashCode();
			
			if (key.equalsIgnoreCase(""))
				key += geom.hashCode();
			
			ArrayList<Shape3D> shapesGroup = (ArrayList<Shape3D>)groups.get(key);
			if (shapesGroup == null)
			{
				shapesGroup = new ArrayList<Shape3D>();
				groups.put(key, shapesGroup);
			}
			
			shapesGroup.add(shape);			
		}
		else if (n instanceof Switch && ((Switch)n).getName().indexOf("GLODS") != -1)
		{
			Switch sw = (Switch)n;
			// Always get the lowest level of detail geometry.
			getShapeGroups((GroupNode)sw.getChild(sw.numChildren()-1), groups);
		}
		else if (n instanceof Switch && ((Switch)n).getName().indexOf("LEGACYLODS") != -1)
		{
			Switch sw = (Switch)n;
			// Always use the first child.
			getShapeGroups((GroupNode)sw.getChild(0), groups);
		}
		else if (n instanceof GroupNode && ((GroupNode)n).numChildren() > 0)
		{
			for (int i = 0; i < ((GroupNode)n).numChildren(); i++)
			{
				getShapeGroups(((GroupNode)n).getChild(i), groups);
			}
		}
	}
	
	public static void getTransformStack(Shape3D shape, ArrayList<Transform3D> xforms, Node limit)
	{
		Node src = shape;
		Node dst = src.getParent();
		
		// The node directly below limit is never checked, and neither is the root when limit is
		// null, because the loop stops once dst reaches limit. For shape -> A -> B -> limit, only
		// shape and A are tested.
		while (dst != null && dst != limit)
		{
			if (src instanceof TransformGroup)
			{
				Transform3D tmp = MathLibraryConversions.toJavaTransform3D( ((TransformGroup)src).getTransform() );
			
				xforms.add(tmp);
			}
			
			src = dst;
			dst = dst.getParent();
		}
	}
	
	public static Point3f[] toPoint3fArray(ArrayList<Point3f> v)
	{
		Point3f[] p3fs = new Point3f[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			p3fs[i] = (Point3f)v.get(i);
		}
		
		return p3fs;
	}
	
	public static float[] toFloatArray(ArrayList<Float> v)
	{
		float[] floats = new float[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			floats[i] = ((Float)v.get(i)).floatValue();
		}
		
		return floats;
	}
	
	/**
	 * Each point is copied here, while toPoint3fArray puts the same objects into the array.
	 */
	public static Point3f[] toArrayClone(ArrayList<Point3f> v)
	{
		Point3f[] p3fs = new Point3f[v.size()];
		for (int i = 0; i < v.size(); i++)
		{
			p3fs[i] = new Point3f((Point3f)v.get(i));
		}
		
		return p3fs;
	}
	
	
	public static void removeNodeAndEmptyParents(Node ref)
	{
		GroupNode parent = ref.getParent();
		
		if (parent != null)
		{
			// The state of which child is affected if we are adjusting a Switch node.
			int which=-1;
			
			if (parent instanceof Switch && parent.numChildren()>1)
			{
				int idxToRemove = -1;
				for (int i=0; i < parent.numChildren(); i++)
				{
					if (parent.getChild(i) == ref)
					{
						idxToRemove = i;
						break;
					}
				}
				
				if (idxToRemove != -1)
				{
					int activeIndex = ((Switch) parent).getWhichChild();
					if (idxToRemove < activeIndex)
						which = activeIndex - 1; 
					else if (idxToRemove > activeIndex)
						which = activeIndex;
					else // if (idxToRemove == activeIndex)
					{
						idxToRemove -= 1;
						if (idxToRemove < 0) 
							idxToRemove = 0;
						which = idxToRemove; 
					}
				}
			}
			
			// The index is worked out before removal, because the later children shift down by one
			// afterwards.
			ref.removeFromParentGroup();
			
			if (parent instanceof Switch)
				((Switch) parent).setWhichChild(which);
			
			GroupNode grandParent;
			// This climbs through each ancestor left empty and stops at the first one that still
			// has children, or at the root.
			while (parent != null && parent.numChildren() == 0)
			{
				grandParent = parent.getParent();
				parent.removeFromParentGroup();
				parent = grandParent;
			}
		}
		
	}
}
