package net.lanmerex.utilities;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Controller3D;
import net.lanmerex.icebox.ice3dviewer.Cross3D;
import net.lanmerex.icebox.ice3dviewer.GridPlane;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Ice3dAppearance;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.dalmedex.vecmath.MathLibraryConversions;
import net.dalmedex.xith.TransformGroup;
import org.jagatoo.opengl.enums.FaceCullMode;
import org.jagatoo.opengl.enums.ShadeModel;
import org.jagatoo.opengl.enums.TestFunction;
import org.openmali.spatial.bounds.BoundingBox;
import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.ColoringAttributes;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.PolygonAttributes;
import org.xith3d.scenegraph.RenderingAttributes;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;
import org.xith3d.scenegraph.TriangleArray;

public class Utility3D
{
	/**
	 * Controls whether forEach walks every child of a Switch or only the active ones.
	 */
	public static enum SwitchStyle
	{
		VisitAllSwitchChildren,
		VisitActiveSwitchChildren;
	}

	
	/**
	 * Callback for forEachShape, called once per visited shape.
	 */
	public static abstract class ShapeCallback
	{
		public abstract void function(Shape3D shape);
	}

	
	/**
	 * Callback for node visits, called once per matching node.
	 */
	public static abstract class NodeCallback
	{
		public abstract void function(Node node);
	}
	
	
	/**
	 * Collects every vertex under node breadth-first and passes each to vertexHandler. Shapes
	 * whose name contains "Shadow" are skipped. Only the active child of a Switch is followed. The
	 * scene read lock is held for the whole walk, and only when a ControlView3D exists; the
	 * finally block releases it even if the handler throws.
	 */
	public static void getVerticesFromModel(GroupNode node, boolean useWorldTransform, boolean stopAtRoot, VertexHandler vertexHandler)
	{
		final ControlView3D controlView = ControlView3D.getControlView3D();
		
		try
		{
			if (controlView != null)
			{
				ControlView3D.getReadLock();
			}
			
			Queue<Node> q = new LinkedList<Node>();
			if (node != null)
			{
				q.add(node);
			}
			
			final org.openmali.vecmath2.Point3f pt = new org.openmali.vecmath2.Point3f();
			org.xith3d.scenegraph.Transform3D tr;
			
			while(!q.isEmpty())
			{
				Node item = q.poll();
				if ((item instanceof Shape3D) && (item.getName().indexOf("Shadow") == -1))
				{
					Shape3D cur = (Shape3D) item;
					
					float[] verts = cur.getGeometry().getCoordinatesData().getData();
					
					tr = null;
					
					if (useWorldTransform || stopAtRoot)
					{
						if (useWorldTransform && (cur.getTransformGroup() != null))
						{
							tr = cur.getTransformGroup().getWorldTransform();
						}
						
						if (tr == null)
						{
							tr = new org.xith3d.scenegraph.Transform3D();
							
							TransformGroup tg = null;
							// With stopAtRoot the loop ends once p reaches node, so node's own
							// transform is never included. Without it, every ancestor up to the
							// scene root is accumulated. The local chain is also used when
							// useWorldTransform is set but no world transform is available.
							Node p = cur.getParent();
							// accumulate the transforms of all ancestors, optionally stopping at the given root
							do
							{
								if (p instanceof org.xith3d.scenegraph.TransformGroup)
								{
									final org.xith3d.scenegraph.TransformGroup ctg = (org.xith3d.scenegraph.TransformGroup) p;
									
									org.xith3d.scenegraph.Transform3D tr2 = new org.xith3d.scenegraph.Transform3D(ctg.getTransform());
									// Each ancestor's transform is multiplied on the left, so the
									// nearest parent is applied to the vertex first. For example,
									// with a parent that translates +1 in x and a grandparent that
									// scales by 2, vertex (1,0,0) becomes (2,0,0) and then
									// (4,0,0).
									tr2.mul(tr);
									tr = tr2;
								}
								
								p = p.getParent();
							}
							while ((p != null) && (!stopAtRoot || (p != node)));
						}
					}
					
					// Coordinates are read as packed x,y,z triples. pt is reused for every vertex,
					// which works because the handler receives plain floats rather than the point
					// itself.
					for (int i=0; i<verts.length; i+=3)
					{
						pt.setX(verts[i + 0]);
						pt.setY(verts[i + 1]);
						pt.setZ(verts[i + 2]);
						
						if (((useWorldTransform) || (stopAtRoot)) && (tr != null))
						{
							tr.transform(pt);
						}
						
						vertexHandler.handleVertex(pt.getX(), pt.getY(), pt.getZ());
					}
				}
				else if (item instanceof Switch)
				{
					final Switch sw = (Switch) item;
					q.add(sw.getChild(sw.getWhichChild()));
				}
				else if (item instanceof GroupNode)
				{
					q.addAll(((GroupNode) item).getChildren()); 
				}
			}
		}
		finally
		{
			if (controlView != null)
			{
				ControlView3D.releaseReadLock();
			}
		}
	}
	
	
	public static final BoundingCube calculateBoundingCube(GroupNode node, boolean useWorldTransform, boolean stopAtRoot, Matrix4f rotate)
	{
		// The rotation matrix is passed to the calculator before any vertex is collected.
		final BoundingCubeCalculator calculator = new BoundingCubeCalculator(rotate);
		
		getVerticesFromModel(node, useWorldTransform, stopAtRoot, calculator);
		
		return(calculator.getBoundingCube());
	}
	

	public static final BoundingCube calculateBoundingCube(GroupNode node, boolean useWorldTransform, boolean stopAtRoot)
	{
		final BoundingCubeCalculator calculator = new BoundingCubeCalculator();
		
		getVerticesFromModel(node, useWorldTransform, stopAtRoot, calculator);
		
		return(calculator.getBoundingCube());
	}
	
	
	/**
	 * Axis-aligned bounds of the points. For example, (1,5,2) and (3,0,4) give min (1,0,2) and max
	 * (3,5,4). A null or empty array gives a box with both corners at the origin.
	 */
	public static BoundingBox createBoundingBox(Point3f[] polyHull)
	{
		Point3f min = new Point3f();
		Point3f max = new Point3f();
		
		if (polyHull != null && polyHull.length > 0)
		{
			min.set(polyHull[0]);
			max.set(polyHull[0]);
			
			for (int i = 1; i < polyHull.length; i++)
			{
				if (polyHull[i].x < min.x)
				{
					min.x = polyHull[i].x;
				}
				
				if (polyHull[i].y < min.y)
				{
					min.y = polyHull[i].y;
				}
				
				if (polyHull[i].z < min.z)
				{
					min.z = polyHull[i].z;
				}
				
				if (polyHull[i].x > max.x)
				{
					max.x = polyHull[i].x;
				}
				
				if (polyHull[i].y > max.y)
				{
					max.y = polyHull[i].y;
				}
				
				if (polyHull[i].z > max.z)
				{
					max.z = polyHull[i].z;
				}
			}
		}
		
		return new BoundingBox(MathLibraryConversions.toXithPoint3f(min),MathLibraryConversions.toXithPoint3f(max));
	}	
	
	
	public static void fixGeometry(Group objectGroup)
	{
		for (Node node : (ArrayList<Node>) (ArrayList) objectGroup.getChildren())
		{
			if (node instanceof Shape3D)
			{
				TriangleArray ta = (TriangleArray) ((Shape3D) node).getGeometry();
				
				Point3f coords[] = new Point3f[ta.getVertexCount()];
				for (int i = 0; i < coords.length; i++)
				{
					org.openmali.vecmath2.Point3f coord = new org.openmali.vecmath2.Point3f();
					ta.getCoordinate(i, coord);

					Point3f coordp = MathLibraryConversions.toJavaPoint3f(coord);
					coord.setX(coordp.x);
					coord.setY(coordp.y);
					coord.setZ(coordp.z);
					
					ta.setCoordinate(i, coord);
				}
			}
		}
	}
	
	
	private static Group load3DS(String filepath, String filename)
	{
		Group result = new Group();
		
		try
		{
			// The file path is built from filepath, the platform separator and filename. The
			// loaded group is wrapped in a new Group. If loading fails or returns null, the empty
			// wrapper is returned.
			Group objectGroup = loadModelFromCache(new File(filepath + File.separator + filename), null);
			
			if (objectGroup != null)
			{
				result.addChild(objectGroup);
				return result;
			}
		}
		catch (IOException ioe)
		{
			IceExceptionHandler.handleCrash("Problem loading 3DS file", ioe);
		}

		return result;
	}
	
	
    /**
     * If the string contains any backslash, only backslashes separate parts; otherwise forward
     * slashes do. The last non-empty part is returned, so "models/chair.3ds" and
     * "models/chair.3ds/" both give "chair.3ds". An empty string gives "".
     */
    public static String parseFilename(String url)
    {
        String filename = new String();
        StringTokenizer st;
        if (url != null)
        {
	        if (url.indexOf("\\") > -1)
	        {
	            st = new StringTokenizer(url, "\\");
	        }
	        else
	        {
	            st = new StringTokenizer(url, "/");
	        }
            
            while (st.hasMoreTokens())
            {
            	filename = st.nextToken();
            }
	
	        return (filename);
        }
        else
		{
			return null;	
		}
    }

    
    /**
     * Joins every part except the last, each followed by "/", whatever separator the input used.
     * For example, "\a\b\c.3ds" gives "a/b/", and a single part gives "".
     */
    public static String parsePath(String url)
    {
        String temp = new String();
        String parsed = new String();
        StringTokenizer st;
        if (url != null)
        {
	        if (url.indexOf("\\") > -1)
	        {
	            st = new StringTokenizer(url, "\\");
	        }
	        else
	        {
	            st = new StringTokenizer(url, "/");
	        }
            
            while (st.hasMoreTokens())
            {
                temp = st.nextToken();
                if (st.hasMoreTokens())
                {
                    parsed += temp + "/";
                }
            }
            
            return (parsed);
		}	
        else
		{
			return null;
		}
    }
    
    
    
	/**
	 * Depth-first search with a case-insensitive name match. Returns the first match in child
	 * order, or null.
	 */
	public static Shape3D findShape(Node node, String nameToFind)
	{
		Shape3D result = null;
		if (node instanceof Shape3D)
		{
			Shape3D shape3d = (Shape3D) node;
			if(shape3d.getName().equalsIgnoreCase(nameToFind))
			{
				return shape3d;
			}
		}
		else if (node instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					result = findShape(branch.getChild(i), nameToFind);
					if (result != null)
					{
						if (result.getName().equalsIgnoreCase(nameToFind))
						{
							return result;
						}
					}
				}
			}
		}
		return result;
	}
	
	
	public static boolean findByFirstLetter(Node node, String firstLetter)
	{
		boolean result = false;
		
		if (node.getName().startsWith(firstLetter))
		{
			return true;
		}
		else if (node instanceof GroupNode)
		{
			GroupNode group = (GroupNode) node;
			if (group.numChildren() > 0)
			{
				for (int i = 0; i < group.numChildren(); i++)
				{
					result = findByFirstLetter(group.getChild(i), firstLetter);
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Case-sensitive substring match. Matches are appended to the caller's vector, which must not
	 * be null, and the same vector is returned.
	 */
	public static Vector<Shape3D> findShapesBySubstring(Node node, String nameToFind, Vector<Shape3D> shapes)
	{
		if (node instanceof Shape3D)
		{
			if (node.getName().indexOf(nameToFind) != -1)
			{
				shapes.add((Shape3D) node);
			}
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					shapes = findShapesBySubstring(branch.getChild(i), nameToFind, shapes);
				}
			}
		}
		
		return(shapes);
	}
	
	
	/**
	 * Case-sensitive substring match. Returns the first match depth-first, or null.
	 */
	public static Shape3D findShapeBySubstring(Node node, String nameToFind)
	{
		Shape3D result = null;

		if (node instanceof Shape3D)
		{
			if (node.getName().indexOf(nameToFind) != -1)
			{
				return (Shape3D) node;
			}
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					result = findShapeBySubstring(branch.getChild(i), nameToFind);
					if (result != null)
					{
						return result;
					}
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Bounding cubes and shapes whose name contains "Shadow" do not count. Cross3D and
	 * Controller3D groups are never searched.
	 */
	public static boolean hasShape3D(Node node)
	{
		boolean result = false;

		if (node instanceof Shape3D)
		{
			if ((!(node instanceof Ice3DBoundingCube)) && (node.getName().indexOf("Shadow") == -1))
			{
				return true;
			}
		}
		else if (node instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) node;
			
			if (branch.numChildren() > 0)
			{
				if ((node instanceof Cross3D) || (node instanceof Controller3D))
				{
					return result;
				}

				for (int i = 0; i < branch.numChildren(); i++)
				{
					result = hasShape3D(branch.getChild(i));
					if (result == true)
					{
						return result;
					}
				}
			}
		}

		return result;
	}
	
	
	/**
	 * Iterates through all Nodes of the given type. Ignores trivial stuff like the <code>Ice3DBoundingCube</code>.
	 * <br><i>GLODS</i> children will be visited once.
	 * <br>If a <code>Switch</code> node is encountered, then the complete set of children will be visited.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach_ignoreTrivial(Class<NT> nodeClass, Node modelRoot, final NodeCallback callback)
	{
		// With VisitAllSwitchChildren a Switch is walked like any plain group, so every child is
		// visited. The GLODS first-child rule only takes effect under VisitActiveSwitchChildren.
		forEach_ignoreTrivial(nodeClass, modelRoot, SwitchStyle.VisitAllSwitchChildren, true, callback);
	}
	
	
	/**
	 * Iterates through all Nodes of the given type. Ignores trivial stuff like the <code>Ice3DBoundingCube</code>.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param switchStyle defines how {@link Switch}es are traversed
	 * @param useGlodsFirstChild defines if <code>GLODS</code>-objects should be treated in a special way during traversal
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach_ignoreTrivial(Class<NT> nodeClass, Node modelRoot, final SwitchStyle switchStyle, final boolean useGlodsFirstChild, final NodeCallback callback)
	{
		// The callback runs before the children are visited. Nodes named exactly "Shadow" and
		// bounding cubes are not reported, but their children are still traversed.
		if (nodeClass.isAssignableFrom(modelRoot.getClass()))
		{
			if (modelRoot.getName().equals("Shadow"))
			{
				; // ignore it
			}
			else if (modelRoot instanceof Ice3DBoundingCube)
			{
				; // ignore it
			}
			else
			{
				callback.function(modelRoot);
			}
		}
		
		if ((modelRoot instanceof Switch) && (switchStyle == SwitchStyle.VisitActiveSwitchChildren))
		{
			Switch sw = (Switch) modelRoot;
			
			// For a GLODS switch only child 0 is visited, whatever its whichChild or mask says.
			if (useGlodsFirstChild && modelRoot.getName().equalsIgnoreCase("GLODS"))
			{
				forEach_ignoreTrivial(nodeClass, sw.getChild(0), switchStyle, useGlodsFirstChild, callback);
			}
			else
			{
				int whichChild = sw.getWhichChild();
				
				// -2: all children are active, -3: the child mask selects the active children
				if ((whichChild == -2) || (whichChild == -3))
				{
					final BitSet mask;
					if (whichChild == -3)
					{
						mask = sw.getChildMask();
					}
					else
					{
						mask = new BitSet(sw.numChildren());
						mask.set(0, sw.numChildren());
					}
					
					for (int i=0; i<((GroupNode) modelRoot).numChildren(); i++)
					{
						if (mask.get(i))
						{
							final Node child = ((GroupNode) modelRoot).getChild(i);
							forEach_ignoreTrivial(nodeClass, child, switchStyle, useGlodsFirstChild, callback);
						}
					}
				}
				else if ((whichChild >= 0) && (whichChild < sw.getTotalNumChildren()))
				{
					forEach_ignoreTrivial(nodeClass, sw.getChild(whichChild), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
		else if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				// Cross3D, Controller3D and GridPlane can still be reported themselves above, but
				// nothing beneath them is visited.
				if ((modelRoot instanceof Cross3D) || (modelRoot instanceof Controller3D) || (modelRoot instanceof GridPlane))
				{
					return;
				}
				else
				{
					for (int i = 0; i < branch.numChildren(); i++)
					{
						forEach_ignoreTrivial(nodeClass, branch.getChild(i), switchStyle, useGlodsFirstChild, callback);
					}
				}
			}
		}
	}
	
	
	/**
	 * Iterates through all Nodes of the modelRoot and invokes a callback for each one that passes the test.<br>
	 * <i>GLODS</i> children will be visited once. If a Switch node is encountered, then the complete set of children
	 * will be visited.
	 * 
	 * @param testor the test that checks if a Node should invoke the callback
	 * @param modelRoot the Node to start traversing from
	 * @param callback the callback for the visited nodes
	 */
	public static void forEach(Predicate<Node> testor, GroupNode modelRoot, Consumer<Node> callback)
	{
		forEach(testor, modelRoot, SwitchStyle.VisitAllSwitchChildren, true, callback);
	}
	
	
	/**
	 * Iterates through all Nodes of the modelRoot and invokes a callback for each one that passes the test.
	 * 
	 * @param testor the test that checks if a Node should invoke the callback
	 * @param modelRoot the Node to start traversing from
	 * @param switchStyle defines how {@link Switch}es are traversed
	 * @param useGlodsFirstChild defines if <code>GLODS</code>-objects should be treated in a special way during traversal
	 * @param callback the callback for the visited nodes
	 */
	public static void forEach(Predicate<Node> testor, Node modelRoot, final SwitchStyle switchStyle, final boolean useGlodsFirstChild, final Consumer<Node> callback)
	{
		// The test sees every node, with no trivial nodes skipped. The callback runs before the
		// children are visited.
		if (testor.test(modelRoot))
		{
			callback.accept(modelRoot);
		}
		
		if ((modelRoot instanceof Switch) && (switchStyle == SwitchStyle.VisitActiveSwitchChildren))
		{
			Switch sw = (Switch) modelRoot;
			
			if (useGlodsFirstChild && modelRoot.getName().equalsIgnoreCase("GLODS"))
			{
				forEach(testor, sw.getChild(0), switchStyle, useGlodsFirstChild, callback);
			}
			else
			{
				int whichChild = sw.getWhichChild();
				
				// -2: all children are active, -3: the child mask selects the active children
				if ((whichChild == -2) || (whichChild == -3))
				{
					final BitSet mask;
					if (whichChild == -3)
					{
						mask = sw.getChildMask();
					}
					else
					{
						mask = new BitSet(sw.numChildren());
						mask.set(0, sw.numChildren());
					}
					
					for (int i=0; i<((GroupNode) modelRoot).numChildren(); i++)
					{
						if (mask.get(i))
						{
							final Node child = ((GroupNode) modelRoot).getChild(i);
							forEach(testor, child, switchStyle, useGlodsFirstChild, callback);
						}
					}
				}
				else if ((whichChild >= 0) && (whichChild < sw.getTotalNumChildren()))
				{
					forEach(testor, sw.getChild(whichChild), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
		else if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					forEach(testor, branch.getChild(i), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
	}

	
	/**
	 * Iterates through all Nodes of the given type and invokes a callback for each one.<br>
	 * <i>GLODS</i> children will be visited once. If a Switch node is encountered, then the complete set of children
	 * will be visited.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach(Class<NT> nodeClass, Node modelRoot, final NodeCallback callback)
	{
		forEach(nodeClass, modelRoot, SwitchStyle.VisitAllSwitchChildren, true, callback);
	}
	
	
	/**
	 * Iterates through all Nodes of the given type and invokes a callback for each one.
	 * 
	 * @param nodeClass the type of Nodes to visit
	 * @param modelRoot the Node to start traversing from
	 * @param switchStyle defines how {@link Switch}es are traversed
	 * @param useGlodsFirstChild defines if <code>GLODS</code>-objects should be treated in a special way during traversal
	 * @param callback the callback for the visited nodes
	 */
	public static <NT extends Node> void forEach(Class<NT> nodeClass, Node modelRoot, final SwitchStyle switchStyle, final boolean useGlodsFirstChild, final NodeCallback callback)
	{
		if (nodeClass.isAssignableFrom(modelRoot.getClass()))
		{
			callback.function(modelRoot);
		}
		
		if ((modelRoot instanceof Switch) && (switchStyle == SwitchStyle.VisitActiveSwitchChildren))
		{
			Switch sw = (Switch) modelRoot;
			
			if (useGlodsFirstChild && modelRoot.getName().equalsIgnoreCase("GLODS"))
			{
				forEach(nodeClass, sw.getChild(0), switchStyle, useGlodsFirstChild, callback);
			}
			else
			{
				int whichChild = sw.getWhichChild();
				
				// -2: all children are active, -3: the child mask selects the active children
				if ((whichChild == -2) || (whichChild == -3))
				{
					final BitSet mask;
					if (whichChild == -3)
					{
						mask = sw.getChildMask();
					}
					else
					{
						mask = new BitSet(sw.numChildren());
						mask.set(0, sw.numChildren());
					}
					
					for (int i=0; i<((GroupNode) modelRoot).numChildren(); i++)
					{
						if (mask.get(i))
						{
							final Node child = ((GroupNode) modelRoot).getChild(i);
							forEach(nodeClass, child, switchStyle, useGlodsFirstChild, callback);
						}
					}
				}
				else if ((whichChild >= 0) && (whichChild < sw.getTotalNumChildren()))
				{
					forEach(nodeClass, sw.getChild(whichChild), callback);
				}
			}
		}
		else if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					forEach(nodeClass, branch.getChild(i), switchStyle, useGlodsFirstChild, callback);
				}
			}
		}
	}

	
	/**
	 * Iterates through all Shape3D nodes of the modelRoot and invokes a callback for each one.
	 * 
	 * @param modelRoot the Node to start traversing
	 * @param callback the callback for the visited Shape3D-nodes
	 */
	public static void forEachShape(Node modelRoot, final ShapeCallback callback)
	{
		// A node is checked as a Shape3D and then separately as a GroupNode, so a shape that is
		// also a group gets the callback and has its children visited.
		if (modelRoot instanceof Shape3D)
		{
			callback.function((Shape3D) modelRoot);
		}
		
		if (modelRoot instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) modelRoot;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					forEachShape(branch.getChild(i), callback);
				}
			}
		}
	}
	
	
	/**
	 * Iterates through all IceBranchGroup nodes of the modelRoot and invokes a callback for each one.
	 */
	public static void forEachIceBranchGroup(Node modelRoot, final NodeCallback callback)
	{
		// A matching IceBranchGroup is not descended into, so IceBranchGroups nested inside it are
		// never reported.
		if (modelRoot instanceof IceBranchGroup)
		{
			callback.function(modelRoot);
		}
		else
		{
			if (modelRoot instanceof GroupNode)
			{
				GroupNode branch = (GroupNode) modelRoot;
				if (branch.numChildren() > 0)
				{
					for (int i = 0; i < branch.numChildren(); i++)
					{
						forEachIceBranchGroup(branch.getChild(i), callback);
					}
				}
			}
		}
	}
	
	
	/**
	 * Appends every Shape3D, including shadows and bounding cubes, to the caller's vector and
	 * returns that same vector.
	 */
	public static Vector<Shape3D> getAllShapes(Node node, Vector<Shape3D> shapes)
	{
		if (node instanceof Shape3D)
		{
			shapes.add((Shape3D) node);
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					shapes = getAllShapes(branch.getChild(i), shapes);
				}
			}
		}
		
		return(shapes);
	}
	
	
	/**
	 * Every shape reached must already have an appearance with a material.
	 */
	public static void setAllNodesLightingEnabled(Node node)
	{
		if (node instanceof Shape3D)
		{
			((Shape3D) node).getAppearance().getMaterial().setLightingEnabled(true);
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					setAllNodesLightingEnabled(branch.getChild(i));
				}
			}
		}
	}
	
	
	/**
	 * Each shape's whole appearance is replaced, so its material, textures and other attributes
	 * are dropped. Only a 0.3 grey coloring remains.
	 */
	public static void setAllBlack(Node node)
	{
		if (node instanceof Shape3D)
		{
			final Appearance appearance = new Appearance();
			appearance.setColoringAttributes(Ice3dAppearance.getNewOrExistingColoringAttributes(new Colorf(0.3f, 0.3f, 0.3f)));
			((Shape3D) node).setAppearance(appearance);
		}
		else if (node instanceof GroupNode)
		{
			final GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					setAllBlack(branch.getChild(i));
				}
			}
		}
	}
	
	
	/**
	 * Breadth-first count of Shape3D nodes. When counts is given, their vertex totals are added to
	 * counts[0], which is never reset here, so the caller must zero it. A null node gives 0.
	 */
	public static int traverseCountShapes(Node node, int counts[])
	{
		int count = 0;
		
		Queue<Node> q = new LinkedList<Node>();
		q.add(node);
		
		while(!q.isEmpty())
		{
			Node item = q.poll();
			if (item instanceof Shape3D)
			{
				count++;
				
				if (counts != null)
				{
					Geometry g = ((Shape3D) item).getGeometry();
					counts[0] += g.getVertexCount();
				}
			}
			else if (item instanceof GroupNode)
			{
				q.addAll(((GroupNode) item).getChildren()); 
			}
		}
		
		return(count);
	}
	
	
	/**
	 * Lighting is turned off and flat shading is set on every shape that has an appearance. Shapes
	 * without an appearance are left as they are.
	 */
	public static void traverseSetLightMode(Node node)
	{
		Queue<Node> q = new LinkedList<Node>();
		q.add(node);
		
		while(!q.isEmpty())
		{
			Node item = q.poll();
			if (item instanceof Shape3D)
			{
				final Shape3D shape3d = (Shape3D) item; 
				
				Appearance app = shape3d.getAppearance();
				if (app != null)
				{
					Material m = app.getMaterial();
					if (m != null)
					{
						m.setLightingEnabled(false);
					}
					
					ColoringAttributes ca = app.getColoringAttributes(true);
					if (ca != null)
					{
						ca.setShadeModel(ShadeModel.FLAT);
					}
					app.setColoringAttributes(ca);
				}
			}
			
			if (item instanceof GroupNode)
			{
				q.addAll(((GroupNode) item).getChildren()); 
			}
		}
	}
	
	
	/**
	 * Only shapes that already have PolygonAttributes are changed. None are added.
	 */
	public static void traverseSetCulling(Node node, FaceCullMode faceCullMode)
	{
		Queue<Node> q = new LinkedList<Node>();
		q.add(node);
		
		while(!q.isEmpty())
		{
			Node item = q.poll();
			if (item instanceof Shape3D)
			{
				final Shape3D shape3d = (Shape3D) item; 
				
				Appearance app = shape3d.getAppearance();
				if (app != null)
				{
					PolygonAttributes pa = app.getPolygonAttributes();
					if (pa != null)
					{
						pa.setFaceCullMode(faceCullMode);
					}
				}
			}
			
			if (item instanceof GroupNode)
			{
				q.addAll(((GroupNode) item).getChildren()); 
			}
		}
	}
	
	
	/**
	 * Shapes whose name starts with "Cross" are left untouched. Every other shape needs an
	 * appearance with a material. It gets filled, back-culled polygons and a full white emissive
	 * color, and its transparency attributes are removed.
	 */
	public static void traverse(Node node)
	{
		if (node instanceof Shape3D)
		{
			if (!node.getName().startsWith("Cross"))
			{
				RenderingAttributes ra = Ice3dAppearance.getNewOrExistingRenderingAttributes(true, false, 0, TestFunction.ALWAYS);
				
				((Shape3D) node).getAppearance().setPolygonAttributes(
						Ice3dAppearance.getNewOrExistingPolygonAttributes(
								PolygonAttributes.POLYGON_FILL,
								PolygonAttributes.CULL_BACK,
								0));
				((Shape3D) node).getAppearance().getMaterial().setEmissiveColor(1.0f, 1.0f, 1.0f);
				((Shape3D) node).getAppearance().setRenderingAttributes(ra);
				((Shape3D) node).getAppearance().setTransparencyAttributes(null);
			}
		}
		else if (node instanceof GroupNode)
		{
			GroupNode branch = (GroupNode) node;
			if (branch.numChildren() > 0)
			{
				for (int i = 0; i < branch.numChildren(); i++)
				{
					traverse(branch.getChild(i));
				}
			}
		}
	}
	
}
