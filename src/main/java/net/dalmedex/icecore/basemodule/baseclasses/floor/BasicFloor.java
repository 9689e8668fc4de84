/*
 * Models a polygonal floor entity whose vertices are held in local space in an IShape and mapped
 * to world space through the entity world matrix for grids, snapping and output. When the floor is
 * modified, solve runs handleModified. That step creates or removes child entities (ceiling, 3D
 * painter, layers, origin, label manager), then rebuilds the raised-floor grid tiles, segments and
 * post points from the world-space outline. draw2D turns the same vertices into canvas nodes: a
 * filled outline, one selection strip per edge and, for displayed raised floors, grid lines. XML
 * save and load store the vertices as colon-separated text plus flags. Values read from older
 * files wait in fields until solve applies them to the rebuilt children, after which they are
 * cleared.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DDelegateNode;
import net.lanmerex.icebox.canvas2d.Ice2DDirectPaintable;
import net.lanmerex.icebox.canvas2d.Ice2DLightNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightSelectionNode;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icebox.canvas2d.Ice2DNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Preview;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.iceoutput.core.ExtraOutputNodeContributor;
import net.lanmerex.icebox.iceoutput.core.IceOutputNodeLayerWrapper;
import net.lanmerex.icebox.iceoutput.core.IceOutputShapeNode;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.SpecialCadDrawable;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.interactive.InteractiveIntent;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.main.interactive.InteractivePolygonIntent;
import net.lanmerex.icelib.main.shape.IShape;
import net.lanmerex.icelib.main.shape.gridmaker.GridLine;
import net.lanmerex.icelib.main.shape.gridmaker.GridMaker;
import net.lanmerex.icelib.main.shape.gridmaker.GridTile;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.undo.iceobjects.BooleanWithUndo;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.IPath;
import net.dalmedex.icecore.basemodule.baseclasses.ceiling.BasicCeiling;
import net.dalmedex.icecore.basemodule.baseclasses.ceiling.CeilingFilter;
import net.dalmedex.icecore.basemodule.baseclasses.floor.location.LocationTagable;
import net.dalmedex.icecore.basemodule.util.LinePainter2D;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;

public class BasicFloor extends TransformableEntity implements InteractiveIntentClient, Ice2DDirectPaintable, AutoFloorToggler, IPath, Measureable, ExtraOutputNodeContributor, SpecialCadDrawable, RevealLightRegionProvider {

	private static final long serialVersionUID = -2996086833394331693L;
	private static Logger logger = Logger.getLogger(BasicFloor.class);
	/**
	 * Painters handed to the previewer, unless buildClone gave this floor another floor's painters
	 * through clonedPainter2D and clonedPainter3D.
	 */
	private LinePainter2D painter2D = new LinePainter2D();
	protected LinePainter3D painter3D = new LinePainter3D();
	public static final String FLOOR_EDITOR_CATEGORY = "Floor";
	public static float BASIC_FLOOR_DEFAULT_BOTTOM_SLAB_TOP_EDGE_LEVEL = -1f;
	/**
	 * Shared by every floor: handleOldFloorRemoval sets it the first time any floor joins a main
	 * solution, so the 3D view's floor-removal flag is raised only once.
	 */
	public static boolean oldFloorsRemovedFrom3D = false;

	/**
	 * When true, non-proxy draw2D also adds a delegate node that calls paint to mark each grid
	 * tile centre.
	 */
	public static boolean DRAW_FLOOR_DEBUG = false;

	/**
	 * Created on the first getInteractiveIntent call and reused afterwards.
	 */
	protected InteractivePolygonIntent pIntent = null;
	/**
	 * Vertices in local space; getShapeWS and clonePath map them to world space with the entity
	 * world matrix.
	 */
	protected IShape iShape = IShape.getDefaultIShape();
	/**
	 * Canvas nodes kept between redraws so draw2D only reshapes them; destroy2D drops the
	 * references so the next draw builds new ones.
	 */
	protected Ice2DLightShapeNode shapeNode = null;
	protected Ice2DLightShapeNode gridNode = null;
	protected Ice2DDelegateNode delegateNode = null;
	/**
	 * Grid results built by GridMaker from the world-space outline; handleModified empties them in
	 * place when the floor is not raised.
	 */
	protected ArrayList<GridLine> gridSegments = new ArrayList<GridLine>();
	protected ArrayList<GridTile> gridTiles = new ArrayList<GridTile>();
	protected ArrayList<Point3f> gridPoints = new ArrayList<Point3f>();
	/**
	 * One selection strip per polygon edge, rebuilt on every dirty non-proxy redraw.
	 */
	ArrayList<Ice2DLightNode> edgesToSelect = null;
	/**
	 * buildClone hands this same BooleanWithUndo instance to the clone, so a floor and its clone
	 * share one auto-floor flag.
	 */
	private BooleanWithUndo isAutoFloor = new BooleanWithUndo(false);
	/**
	 * True when the stored grid rotation is already relative to the floor; loading sets it from
	 * the file, and handleGridRotationUpgrade converts the rotation and sets it back to true.
	 */
	private boolean DUBLIN_FLOOR = true;

	/**
	 * Pending values from older files or old layer children; each is cleared once solve or the
	 * child solver has applied it to the rebuilt children.
	 */
	private String oldLayerOptionIndicator=null;
	private File oldCustomFile;

	private Boolean oldDropCeilingBoolean;
	private Float oldCeilingHeight;
	public static final String FLOOR_SNAP_POINT_ID = "Floor_Snap_Vertices";
	/**
	 * Set only by buildClone; getFloorPreviewer prefers these over the floor's own painters.
	 */
	private LinePainter2D clonedPainter2D;
	private LinePainter3D clonedPainter3D;
	public static final String FLOOR_THICKNESS_ATT_ID = "Basic_Floor_Thickness";

	//  ###############################  Usual Entity stuff  ###############################
	public BasicFloor(String id, TypeObject change, OptionObject changeOption) {
		super(id, change, changeOption);
		// Registers the label manager named points and rotation so calculateNamedPoints and
		// calculateNamedRotations can fill them in later.
		setupNamedPoints();
		setupNamedRotations();
	}

	@Override
	public Object clone() {
		// Builds a new floor from the same id, type and option, then copies state through
		// buildClone.
		BasicFloor clone = new BasicFloor(getId(), currentType, currentOption);
		buildClone(clone);
		return clone;
	}

	/**
	 * The clone gets its own copy of the IShape, but the painters and the auto-floor flag object
	 * are passed by reference, so changes to those stay shared with this floor.
	 */
	public BasicFloor buildClone(BasicFloor clone) {
		super.buildClone(clone);
		clone.iShape = (IShape) iShape.clone();
		clone.clonedPainter2D = painter2D;
		clone.clonedPainter3D =	 painter3D;
		clone.isAutoFloor		=isAutoFloor ;
		return clone;
	}

	/**
	 * The draw mode is ignored. The one polygon intent snaps to the grid and to the IDs from
	 * getSnapIds, which include the vertex snap points that other floors register.
	 */
	public InteractiveIntent getInteractiveIntent(DrawMode mode) {
		if (pIntent == null) {
			pIntent = new InteractivePolygonIntent(this);
			pIntent.setSnapIDs(getSnapIds());
			pIntent.setShouldSnapToGrid(true);
		}
		return pIntent;
	}

	//  ###############################  Path stuff  ###############################
	
	public List<Point3f> clonePath(List<Point3f> p) {
		// Appends each local vertex, mapped to world space, to p and returns p. A null p is
		// returned untouched, and nothing is added when the shape list is null. m4 is a fresh
		// matrix (identity times world), so transforming with it leaves the entity's own matrix
		// alone.
		if (iShape.getShape() != null && p != null) {
			Matrix4f m4 = new Matrix4f();
			m4.setIdentity();
			m4.mul(getEntWorldSpaceMatrix());
			for (Point3f point3f : iShape.getShape()) {
				Point3f p2 = new Point3f(point3f);
				m4.transform(p2);
				p.add(new Point3f(p2));
			}
		}
		return p;
	}

	
	public void setWorldPath(List<Point3f> interactivePath) {

		// Paths of two points or fewer leave the shape unchanged. Otherwise the list from getShape
		// is cleared and refilled with each point mapped back to local space by the inverted world
		// matrix. For example, with the entity translated by (100,0,0), a world point (150,20,0)
		// is stored as (50,20,0).
		if (interactivePath.size() > 2) {
			if (iShape != null) {
				ArrayList<Point3f> shape = iShape.getShape();
				shape.clear();
				// get the local transform of this object
				Matrix4f m4 = new Matrix4f();
				m4.setIdentity();
				m4.mul(getEntWorldSpaceMatrix());
				m4.invert();// and now we invert it so we can go from world space to local
				for (Point3f point3f : interactivePath) {
					Point3f p2 = new Point3f(point3f);
					m4.transform(p2);
					shape.add(p2);
				}
			} else {
				// With no IShape, the caller's list is wrapped as it is. It must therefore be an
				// ArrayList for the cast to succeed, and its points are kept without conversion to
				// local space.
				iShape = new IShape((ArrayList) interactivePath);
			}
		}
	}

	public void setIShape(IShape iShape) {
		this.iShape = iShape;
	}

	public IShape getIShape() {
		return iShape;
	}

	//  ###############################  2D Rendering and selection  ###############################
	
	public void draw2DForProxyEntity(int index, Ice2DContainer container, SolutionSetting ss) {
		draw2D(index, true, container, ss);
	}

	public void draw2D(int updateIndex, Ice2DContainer container, SolutionSetting ss) {
		draw2D(updateIndex, false, container, ss);
	}

	/**
	 * Work happens only when the entity is dirty for updateIndex. setNotDirty at the end makes
	 * later calls with the same index go straight to super.draw2D. Nodes are built on the first
	 * dirty call and only reshaped afterwards, and each is added to the container only if it is
	 * not already there.
	 */
	public void draw2D(int updateIndex, boolean forProxy, Ice2DContainer container, SolutionSetting ss) {
		if (isDirty(updateIndex)) {
			if (shapeNode == null) {
				shapeNode = new Ice2DLightShapeNode(getLayerName(), this, getShape2D(), new Color(0,102,255));
				shapeNode.setColor(new Color(0,102,255));
				shapeNode.setFill(true);
				shapeNode.setFillColor(new Color(238,245,249));
				shapeNode.setFillOpacity(0.5f);
				shapeNode.setSemiTransparent(true);
				shapeNode.setStroke(new BasicStroke(2f));
				// The outline follows pseudo moves and rotations but is not selectable itself;
				// hits go through the edge strips built below.
				shapeNode.setPseudoMoveable(true);
				shapeNode.setSelectable(false);
				
				if(!forProxy){
					draw2DSelectableEdges(container);
				}
				
			}else{
				shapeNode.setShape(getShape2D());
				shapeNode.setPseudoMoveable(true);
				shapeNode.setSelectable(false);
				
				if(!forProxy){
					draw2DSelectableEdges(container);
				}
			}
			// The grid is shown only for a raised floor with Display_2D_Grid set to Yes. Otherwise
			// the existing grid node is detached but its reference is kept, so a later redraw can
			// add it again.
			if (isRaisedFloor() && is2DGridDisplayed()) {
				if (gridSegments != null) {

					if (gridNode == null) {
						gridNode = new Ice2DLightShapeNode("Floor", this, getGridLinesShape2D(), new Color(0,102,255));
						gridNode.setSelectable(false);
						gridNode.setPseudoMoveable(true);
						gridNode.setSelectionStroke(new BasicStroke(1f));
					} else {
						gridNode.setShape(getGridLinesShape2D());
						gridNode.setPseudoMoveable(true);
						gridNode.pseudoTranslate(null);
						gridNode.pseudoRotate(null);
					}
					if (!container.containsNode(gridNode)) container.add(gridNode);
				}
			} else {
				if (this.gridNode != null) {
					this.gridNode.removeFromParent();

				}
			}

			if (!container.containsNode(shapeNode)) container.add(shapeNode);
			
			 if(!forProxy){
				 if (DRAW_FLOOR_DEBUG) {
					 // NodeDebug draw
					 if (delegateNode == null) {
						 ArrayList<Ice2DDirectPaintable>entlist = new ArrayList<Ice2DDirectPaintable>();
						 entlist.add(this);
						 delegateNode = new Ice2DDelegateNode("Floor", this, getEntWorldSpaceMatrix(), entlist);
					 }
					 if (delegateNode.getParent() == null) {
						 container.add(delegateNode);
					 }
				 }
				 
			 }
			this.drawWarning(container);

			this.setNotDirty(updateIndex);

		}
		super.draw2D(updateIndex, container, ss);
	}

	@Override
	protected boolean applyWarningToParent() {
		return false;
	}

	/**
	 * These forward live drag and rotate feedback to the outline and grid nodes; the edge strips
	 * are not included.
	 */
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f transform) {
		if (shapeNode != null) shapeNode.setPseudoTranslateMatrix(transform);
		if (gridNode != null) gridNode.setPseudoTranslateMatrix(transform);
	}

	public void setPseudoTranslateVectorOn2DNodes(Vector3f translateVector) {
		if (shapeNode != null) shapeNode.pseudoTranslate(translateVector);
		if (gridNode != null) gridNode.pseudoTranslate(translateVector);
	}

	public void setPseudoRotateMatrixOn2DNodes(Matrix4f transform) {
		if (shapeNode != null) shapeNode.setPseudoRotateMatrix(transform);
		if (gridNode != null) gridNode.setPseudoRotateMatrix(transform);
	}

	public void setPseudoRotateVectorOn2DNodes(Vector3f rotations) {
		if (shapeNode != null) shapeNode.pseudoRotate(rotations);
		if (gridNode != null) gridNode.pseudoRotate(rotations);
	}

	/**
	 * Detaches the strips of the previous build; draw2DSelectableEdges then replaces the list
	 * itself.
	 */
	private void removeSelectableEdges() {
		if (edgesToSelect != null) {
			for (Ice2DLightNode node : edgesToSelect) {
				node.removeFromParent();
			}
		}
	}
	
	private void draw2DSelectableEdges(Ice2DContainer container) {
		removeSelectableEdges();
		
		ArrayList<Point3f> shape = iShape.getShape();
		
		edgesToSelect = new ArrayList<Ice2DLightNode>();
		
		Matrix4f m4 = (Matrix4f) this.getEntWorldSpaceMatrix().clone();
		m4.invert();
		
		// m2 is the world matrix times its inverse, which is the identity up to float rounding.
		// The strips are therefore manipulated without an extra transform while their coordinates
		// stay in local space.
		Matrix4f m2 = (Matrix4f) this.getEntWorldSpaceMatrix().clone();
		m2.mul(m4);
		
		// Edge i runs from vertex i to vertex i+1, and the last edge wraps back to vertex 0, so an
		// n-vertex shape yields n strips.
		for (int i = 0; i < shape.size(); i++) {
			Point3f pStart = null;
			Point3f pEnd = null;
		
			if (i == shape.size() - 1) {			
				pStart = shape.get(i);
				pEnd = shape.get(0);				
			}else{
				pStart = shape.get(i);
				pEnd = shape.get(i + 1);			
			}		

			GeneralPath gp = new GeneralPath();			
			
			// getPointsFor gives four corners around the edge, which are joined and closed into a
			// thin quadrilateral used as the hit area.
			ArrayList<Point3f> points = getPointsFor(pStart, pEnd);
			
			gp.moveTo(points.get(0).x, points.get(0).y);
			for (int j = 1; j < points.size(); j++) {
				gp.lineTo(points.get(j).x, points.get(j).y);
			}
			
			gp.closePath();//finish it with a line back to the start point
						
			Ice2DLightSelectionNode freeNode = new Ice2DLightSelectionNode("Floor", this, gp);
			
			freeNode.setColor(Color.WHITE);
			freeNode.setStroke(new BasicStroke(1f));
			
			freeNode.setManipulationMatrix(m2);
			
			edgesToSelect.add(freeNode);
					
		}
		
		for (Ice2DLightNode node: edgesToSelect) {
			if (node.getParent() == null) container.add(node);
		}
		
	}
	
	/**
	 * Builds a quadrilateral that extends 2 units around a segment, with the case chosen by the
	 * signs of the x and y differences. For example, start (0,0) to end (10,5) takes the first
	 * branch and gives (-2,0), (0,-2), (12,5), (10,7). A horizontal edge from (0,0) to (10,0)
	 * gives a rectangle 4 units wide reaching 2 past each end: (-2,2), (-2,-2), (12,-2), (12,2).
	 */
	private ArrayList<Point3f> getPointsFor(Point3f pStart, Point3f pEnd) {
		ArrayList<Point3f> points = new ArrayList<Point3f>();	
		
		float distance = 2f;
		
		Point3f p0 = new Point3f();
		Point3f p1 = new Point3f();
		Point3f p2 = new Point3f();
		Point3f p3 = new Point3f();
		
		if (pStart.x < pEnd.x && pStart.y < pEnd.y) {
			p0.x = pStart.x - distance;
			p0.y = pStart.y;
			
			p1.x = pStart.x;
			p1.y = pStart.y - distance;
			
			p2.x = pEnd.x + distance;
			p2.y = pEnd.y;
			
			p3.x = pEnd.x;
			p3.y = pEnd.y + distance;			
		} else if (pStart.x < pEnd.x && pStart.y > pEnd.y) {
			p0.x = pStart.x;
			p0.y = pStart.y + distance;
			
			p1.x = pStart.x - distance;
			p1.y = pStart.y;
			
			p2.x = pEnd.x - distance;
			p2.y = pEnd.y;
			
			p3.x = pEnd.x;
			p3.y = pEnd.y + distance;		
		} else if (pStart.x > pEnd.x && pStart.y < pEnd.y) {
			p0.x = pStart.x;
			p0.y = pStart.y - distance;
			
			p1.x = pStart.x + distance;
			p1.y = pStart.y;
			
			p2.x = pEnd.x;
			p2.y = pEnd.y + distance;
			
			p3.x = pEnd.x - distance;
			p3.y = pEnd.y;			
		} else if (pStart.x > pEnd.x && pStart.y > pEnd.y) {
			p0.x = pStart.x + distance;
			p0.y = pStart.y;
			
			p1.x = pStart.x;
			p1.y = pStart.y + distance;
			
			p2.x = pEnd.x - distance;
			p2.y = pEnd.y;
			
			p3.x = pEnd.x;
			p3.y = pEnd.y - distance;			
		} else if (pStart.x < pEnd.x && pStart.y == pEnd.y) {
			p0.x = pStart.x - distance;
			p0.y = pStart.y + distance;
			
			p1.x = pStart.x - distance;
			p1.y = pStart.y - distance;
			
			p2.x = pEnd.x + distance;
			p2.y = pEnd.y - distance;
			
			p3.x = pEnd.x + distance;
			p3.y = pEnd.y + distance;	
		} else if (pStart.x > pEnd.x && pStart.y == pEnd.y) {
			p0.x = pStart.x + distance;
			p0.y = pStart.y - distance;
			
			p1.x = pStart.x + distance;
			p1.y = pStart.y + distance;
			
			p2.x = pEnd.x - distance;
			p2.y = pEnd.y + distance;
			
			p3.x = pEnd.x - distance;
			p3.y = pEnd.y - distance;		
		} else if (pStart.x == pEnd.x && pStart.y < pEnd.y) {
			p0.x = pStart.x - distance;
			p0.y = pStart.y - distance;
			
			p1.x = pStart.x + distance;
			p1.y = pStart.y - distance;
			
			p2.x = pEnd.x + distance;
			p2.y = pEnd.y + distance;
			
			p3.x = pEnd.x - distance;
			p3.y = pEnd.y + distance;			
		}  else if (pStart.x == pEnd.x && pStart.y > pEnd.y) {
			p0.x = pStart.x + distance;
			p0.y = pStart.y + distance;
			
			p1.x = pStart.x - distance;
			p1.y = pStart.y + distance;
			
			p2.x = pEnd.x - distance;
			p2.y = pEnd.y - distance;
			
			p3.x = pEnd.x + distance;
			p3.y = pEnd.y - distance;			
		} else if (pStart.x == pEnd.x && pStart.y == pEnd.y) {
		}
		
		points.add(p0);
		points.add(p1);
		points.add(p2);
		points.add(p3);
		
		return points;
	}
	
	/**
	 * Called when a 2D instance of this entity is no longer needed. This node
	 * will be disconnected from the root node then this method will be called.
	 */
	public void destroy2D() {
		// Clearing the references makes the next draw2D build fresh nodes. The edge strips are
		// also detached here, while the outline and grid nodes are only dereferenced.
		super.destroy2D();
		if (shapeNode != null) {
			this.shapeNode = null;
		}
		if (gridNode != null) {
			this.gridNode = null;
		}
		if (delegateNode != null) {
			this.delegateNode = null;
		}
		removeSelectableEdges();
	}

	//  ###############################  Grid  ###############################
	
	public float getGridSize() {
		// Grid spacing that handleModified and refreshGrid pass to GridMaker.
		return getAttributeValueAsFloat("BasicFloorGridSize");
	}

	
	//  ###############################  Area and Perimeter  ###############################
	
	public float getArea() {
		// Area of the local 2D outline from BasicFloorUtils, divided by 144 (12 squared) in
		// imperial mode or by 1,000,000 otherwise. For example, a 120 by 120 outline gives 14400 /
		// 144 = 100. Any exception goes to handleCrash and 0 is returned.
		float val = 0f;
		if (iShape != null) {
			try {
				if (BasicFloorUtils.isImperial()) {
					val = BasicFloorUtils.getArea(getShape2D()) / 144f;
				} else {
					val = BasicFloorUtils.getArea(getShape2D()) / 1000000f;
				}
			} catch (Exception e) {
				IceExceptionHandler.handleCrash(e.getMessage(), e, this);
			}
		}
		return val;
	}

	
	/**
	 * Same scaling in one dimension: the perimeter is divided by 12 or by 1000, so a 120 by 120
	 * square gives 480 / 12 = 40 in imperial mode.
	 */
	public float getPerimeter() {
		float val = 0f;
		if (iShape != null) {
			try {
				if (BasicFloorUtils.isImperial()) {
					val = BasicFloorUtils.getPerimeter(getShape2D()) / 12f;
				} else {
					val = BasicFloorUtils.getPerimeter(getShape2D()) / 1000f;
				}
			} catch (Exception e) {
				IceExceptionHandler.handleCrash(e.getMessage(), e, this);
			}
		}
		return val;
	}

	
	/**
	 * The distance from (extents[0], extents[2]) to (extents[1], extents[2]) equals |extents[1] -
	 * extents[0]|. It is then scaled by 12 or 1000 like the perimeter, so extents 0 and 240 give
	 * 20 in imperial mode.
	 */
	public float getGreatestFloorLength() {
		float val =0f;
	
	
		float [] extents = MathUtilities.getExtents(getIShape().getShape());
		Point3f geo = new Point3f(extents[0], extents[2], 0f);
		Point3f geo2 = new Point3f(extents[1], extents[2], 0f);
	  
	    if (BasicFloorUtils.isImperial()) {
			val = MathUtilities.calculateLength2D(geo, geo2)/12f;
		} else {
			val =MathUtilities.calculateLength2D(geo, geo2)/1000f;
      } 
 	return val;
	}

	
	
	/**
	 * Same as getGreatestFloorLength along the other pair of extents: the measured distance is
	 * |extents[3] - extents[2]|.
	 */
	public float getGreatestFloorWidth() {
		float val = 0f;
	
		float [] extents = MathUtilities.getExtents(getIShape().getShape());
		Point3f geo = new Point3f(extents[0], extents[2], 0f);
		Point3f geo2 = new Point3f(extents[0], extents[3], 0f);
	   if (BasicFloorUtils.isImperial()) {
			val = MathUtilities.calculateLength2D(geo, geo2)/12f;
		} else {
			val = MathUtilities.calculateLength2D(geo, geo2)/1000f;
      } 
 	return val;
	}
	
	
	//  ###############################  Solver  ###############################
	@Override
	public void solve() {
		
		
		// The modified flag is read once, before anything runs, so the grid rotation upgrade after
		// super.solve follows the same decision even if the steps in between change the flag.
		boolean needsHandleModified = isModified();

		if(needsHandleModified){
			this.handleModified();
			// Runs after handleModified because validateCeiling inside it may have just created
			// the ceiling that receives the stored drop-ceiling values.
			handleCeilingUpgrade(getCeiling());
		}

		super.solve();

		if(needsHandleModified){
			// Changes the grid rotation attribute only when the DUBLIN_FLOOR flag loaded from the
			// file is false.
			this.handleGridRotationUpgrade();
		}


	}

	/**
	 * Moves a custom image captured by handleOldCustomTexture onto the painter's top finish child.
	 * The pending file is cleared only when that finish is a custom layer; otherwise it stays
	 * pending for a later pass.
	 */
	protected void handleCustomImageLayerUpgrade() {
		if(oldCustomFile!=null){
			BasicFloor3DPainter painter = getChild(BasicFloor3DPainter.class,true);
			if(painter!=null){
				EntityObject topflish = painter.getChildByType("Basic_Floor_Top_Finish_Type");
				if(topflish!=null){
					FloorFinish finish = (FloorFinish)topflish;
					if(finish.isCustomLayer()){
						finish.setCustomImage(oldCustomFile);
						oldCustomFile=null;
					}
				}			
			}
		}
		
	}


	/**
	 * Applies the values captured by handleOldFloorUpgrades: the drop flag as Yes or No and the
	 * height as its float string (96.0 becomes "96.0"). Each value is cleared once applied. A null
	 * ceiling leaves both pending.
	 */
	public void handleCeilingUpgrade(BasicCeiling ceil) {
		if(ceil!=null){
			if(oldDropCeilingBoolean!=null){
				ceil.applyChangesForAttribute("Is_Drop_Ceiling",oldDropCeilingBoolean?"Yes":"No");
				oldDropCeilingBoolean=null;
			}
			if(oldCeilingHeight  !=null){
				ceil.applyChangesForAttribute("CeilingHeight",oldCeilingHeight+"");
				oldCeilingHeight =null;
			}
		}
		
	}

	/**
	 * The child checks run before the grid is built. validateOrigin in particular ensures an
	 * origin child exists, which getGridOriginWS then uses as the grid anchor. The grid angle is
	 * the floor's world rotation plus the grid rotation, both in radians.
	 */
	protected void handleModified() {
		this.validateCeiling();

		validate3DPainter();
		
		
		validateLayers();
		validateOrigin();
		if(IceBoxApp.displayGDC()){
			validateLabelManager();
		}
		validateChildTypes();
		// Calculate Grid
		float rot1 = this.getRotationWorldSpace();
		float rot2 = this.getGridRotation();

		if (isRaisedFloor()) {
			float mod = this.getGridSize();
			GridMaker gridMaker = new GridMaker(this.getShapeWS(), rot1 + rot2, this.getGridOriginWS(), mod, true, true);

			this.gridTiles = gridMaker.getFinalTiles();
			this.gridSegments = gridMaker.getFinalSegments();
		} else {
			// For a flat floor the grid lists are emptied in place; gridPoints is then reassigned
			// from the empty tile list below.
			this.gridTiles.clear();
			this.gridPoints.clear();
			this.gridSegments.clear();

		}
		// Existing posts are removed before the grid points are recalculated, and posts are
		// rebuilt from them only for raised floors. Both post hooks have empty bodies in this
		// class.
		this.destroyPosts();
		// Create the grid post points
		gridPoints = this.calculateGridPoints(this.gridTiles);
		
		if (isRaisedFloor()) {
			this.createPosts();
		}

	}


	/**
	 * A painter child exists only for raised floors that are not auto floors; otherwise any
	 * existing painter is destroyed. If the painter type name is not found in the solution,
	 * nothing is added.
	 */
	protected void validate3DPainter() {
		BasicFloor3DPainter painter =  getChild(BasicFloor3DPainter.class,true);
		if(isRaisedFloor() && !isAutoFloor() ){
			if(painter==null){
				TypeObject type = Solution.typeObjectByName(getPainterTypeName());
				if(type!=null){
					addToTree(buildPainter(type));
				}
			}
		}else{
			if(painter!=null){
				painter.destroy();
			}
		}
	}

	/**
	 * Keeps the ceiling child in line with Add_Basic_Ceiling. It destroys the ceiling when the
	 * value is not Yes, and creates one from getCeilingTypeName when the value is Yes and none
	 * exists.
	 */
	protected void validateCeiling() {	
		BasicCeiling ceiling = getFirstDescendantOfClass(new CeilingFilter());
		if(!addCeiling()){
			if(ceiling!=null){
				ceiling.destroy();
			}
		}else{
			if(ceiling==null){
				TypeObject type = Solution.typeObjectByName(getCeilingTypeName());
				if(type!=null){
					addToTree(buildCeiling(type));
				}
			}
		}


	}

	protected String getCeilingTypeName() {
		return "Basic_Ceiling_Type";
	}
	
	/**
	 * Anything other than the exact string Yes, including a missing attribute, counts as no
	 * ceiling.
	 */
	public boolean addCeiling() {
		return "Yes".equals(getAttributeValueAsString("Add_Basic_Ceiling","No"));
	}


	/**
	 * Builders used by validateCeiling and validate3DPainter with the type looked up from the
	 * solution.
	 */
	protected BasicCeiling buildCeiling(TypeObject type) {
		return 	new BasicCeiling("Basic Ceiling", type, type.getDefaultOption());
	}

	protected BasicFloor3DPainter buildPainter(TypeObject type) {
		return 	new BasicFloor3DPainter("Floor 3D Painter", type, type.getDefaultOption());
	}



	protected String getPainterTypeName() {
		return "BasicFloor3DPainter_Type";
	}

	public boolean isRaisedFloor() {
		return getAttributeValueAsBoolean("BasicFloorRaisedFloor", false);
	}
	@Override
	protected ChildSolver createChildSolver() {
		return new BasicFloorChildSolver(this);
	}

	/**
	 * Runs the layer-name upgrade after the children are solved, based on the floor's modified
	 * flag as it stood before the child solve.
	 */
	protected class BasicFloorChildSolver extends ChildSolver {

		public BasicFloorChildSolver(EntityObject parent) {
			super(parent);
		}
		@Override
		protected void solve() {

			boolean wasModified = BasicFloor.this.isModified();

			super.solve();
			if(wasModified){
				BasicFloor.this.handleLayerUpgrades();
			}


		}

	}

	
	
	/**
	 * Applies the layer option name, captured by validateLayers or read from XML, to the painter's
	 * top finish, solves that finish, then applies any pending custom image. The indicator is
	 * cleared only when both the painter and the finish exist.
	 */
	public void handleLayerUpgrades() {
		if(oldLayerOptionIndicator!=null){	
			BasicFloor3DPainter painter =	getChild(BasicFloor3DPainter.class,true);
			if(painter!=null){
				TypeableEntity finish = painter.getTopFinishable();
				if(finish!=null){

					finish.applyChangesForAttribute("Basic_Floor_Top_Tile_Finish_Name", oldLayerOptionIndicator);
					finish.solve();
					handleCustomImageLayerUpgrade();
					oldLayerOptionIndicator=null;
				}
			}
		}

	}


	/**
	 * Auto floors hide the thickness attribute; every other attribute is shown.
	 */
	public boolean shouldShowAttribute(String attName) {

		if(isAutoFloor()){
			//autofloors should not have these configured
			if(BasicFloor.FLOOR_THICKNESS_ATT_ID.equals(attName)){
				return false;
			}
		 

		}
		return true;


	}
	/**
	 * For raised floors, or while a layer option upgrade is pending, every BasicFloorLayer child
	 * is destroyed. The first non-null option name found is kept for handleLayerUpgrades. For flat
	 * floors, the last layer child found scanning from the end is moved to z = 0.15 and the method
	 * returns. A new layer at that depth is created only when none exists.
	 */
	protected void validateLayers() {

		if(isRaisedFloor() || oldLayerOptionIndicator!=null){
			for(BasicFloorLayer floor:getChildrenByClass(BasicFloorLayer.class,false, true)){
				if(oldLayerOptionIndicator==null){
					String optionName= floor.getCurrentOption().getAttributeValueAsString("BasicFloorLayerOption");
					if(optionName!=null){
						oldLayerOptionIndicator=optionName;
					}
				}
				floor.destroy();

			}

		}else{
			float depth = .15f;
			for(int i = getChildCount()-1;i>=0;i--){
				EntityObject child = getChildEntityAt(i);
				if(child instanceof BasicFloorLayer){
					child.setBasePoint(new Point3f(0f, 0f, depth));
					return;
				}
			}

			TypeObject type = Solution.typeObjectByName("BasicFloorLayerType");
			BasicFloorLayer floor = new BasicFloorLayer(null, type, type.getDefaultOption());
			floor.setBasePoint(new Point3f(0f, 0f, depth));
			floor.calculate();
			addToTree(floor);

		}

	}

	protected void destroyPosts() {

	}

	public float getFloorDepth() {

		return getAttributeValueAsFloat("BasicFloorDepth");
	}

	protected float getFloorGridRotation() {
		return getAttributeValueAsFloat("BasicFloorGridRotation");

	}

	protected void createPosts() {

	}

	/**
	 * Delegates to BasicFloorUtils with the tiles and the world-space outline; callers store the
	 * result in gridPoints.
	 */
	public ArrayList<Point3f> calculateGridPoints(List<GridTile> gridTiles) {
		ArrayList<Point3f> gridPoints = BasicFloorUtils.calculateGridPoints(gridTiles,getShapeWS());		
		return gridPoints;
	}

	protected void createFloorPost(float x, Point3f sample) {

	}

	/**
	 * Returns the origin's world base point, creating the origin at the first vertex when no
	 * origin child exists, so a non-empty shape is needed for get(0). The new origin is added to
	 * the tree first, then positioned, marked dirty and calculated, so the returned point reflects
	 * its new base point.
	 */
	protected Point3f validateOrigin(){
		BasicFloorOrigin		 origin = this.getFloorOrigin();
		if(origin!=null){
			return origin.getBasePointWorldSpace();
		}else{
			TypeObject type = Solution.typeObjectByName("BasicFloorOriginType");
			origin = new BasicFloorOrigin(null, type, type.getDefaultOption());
			this.addToTree(origin);
			origin.setBasePoint(new Point3f(iShape.getShape().get(0)));
			origin.setDirty();
			origin.calculate();
			return origin.getBasePointWorldSpace();
		}
	}

	/**
	 * Same pattern as validateOrigin for the label manager, which is built through
	 * EntityObject.createNewEntity and cast.
	 */
	protected Point3f validateLabelManager(){
		
		BasicFloorLabelManager manager = this.getLabelManager();
		if(manager!=null){
			return manager.getBasePointWorldSpace();
		}else{
			TypeObject type = Solution.typeObjectByName("BasicFloorLabelManagerType");
			manager = (BasicFloorLabelManager) EntityObject.createNewEntity(null, type, type.getDefaultOption());
			this.addToTree(manager);
			manager.setBasePoint(new Point3f(iShape.getShape().get(0)));
			manager.setDirty();
			manager.calculate();
			return manager.getBasePointWorldSpace();
		}
	}

	
	

	public BasicFloorLabelManager getLabelManager() {
		return (BasicFloorLabelManager) this.getChildByClass(BasicFloorLabelManager.class);
	}
	
	/**
	 * Searches descendants, not only direct children, using CeilingFilter.
	 */
	public BasicCeiling getCeiling() {
		return getFirstDescendantOfClass(new CeilingFilter());
	}

	/**
	 * Removes the current origin, if any, before adding the new one.
	 */
	public void replaceOrigin(BasicFloorOrigin fO){
		BasicFloorOrigin oldOrigin = this.getChild(BasicFloorOrigin.class,true);
		if(oldOrigin!=null){
			oldOrigin.removeFromParent();
		}
		this.addToTree(fO);
	}

	/**
	 * Scans the direct children and removes the last label manager found before adding fLM.
	 */
	public void replaceLabelManager(BasicFloorLabelManager fLM) {
		Iterator children = this.getChildren();
		EntityObject childObj;
		BasicFloorLabelManager res = null;
		while (children.hasNext()) {
			childObj = (EntityObject) children.next();
			if (childObj != null) {
				if (childObj instanceof BasicFloorLabelManager) {
					res = (BasicFloorLabelManager) childObj;
				}
			}
		}
		if(res!=null){
			res.removeFromParent();
		}
		this.addToTree(fLM);

	}

	//  ###############################  Dimensions 2D  ###############################

	public Ice2DNode getIce2DNode() {
		return shapeNode;

	}
	
	/**
	 * Sets the X and Y dimensions from the axis-aligned bounding rectangle of the local vertices
	 * and Z from the tile thickness, and copies them into the matching attributes if present. The
	 * centre sits halfway down the thickness. For example, vertices spanning (0,0) to (120,60)
	 * with thickness 1 give 120, 60, 1 and centre (60, 30, -0.5). An empty shape leaves the centre
	 * at the origin and the dimensions unchanged.
	 */
	protected void calculateDimensionsCenterPoint() {
		Point3f geoCPoint = new Point3f(0f, 0f, 0f);
		// set the dimensions (in world coordinates) whenever calculate is
		// called
		this.setGeometricCenterPointLocal(geoCPoint);
		ArrayList<Point3f> finalPL = iShape.getShape();
		if (finalPL.size() > 0) {
			Point3f[] xyMinMax = MathUtilities.calcAxisAlignedBoundingRectXY(finalPL);
			
			float xDimDisp = (xyMinMax[1].x - xyMinMax[0].x); // X
			// Dimension.
			float yDimDisp = (xyMinMax[1].y - xyMinMax[0].y); // Y
			// Dimension.

			float zDimDisp = (this.getTileThickness()); // Z Dimension.
			this.setXDimension(xDimDisp);
			this.setYDimension(yDimDisp);
			this.setZDimension(zDimDisp);
			// Update the attribute objects if they exist
			Attribute xAtt, yAtt, zAtt;
			if ((xAtt = this.getAttributeObject("XDimension")) != null) {
				((FloatAttribute) xAtt).setCurrentValue(xDimDisp);
			}
			if ((yAtt = this.getAttributeObject("YDimension")) != null) {
				((FloatAttribute) yAtt).setCurrentValue(yDimDisp);
			}
			if ((zAtt = this.getAttributeObject("ZDimension")) != null) {
				((FloatAttribute) zAtt).setCurrentValue(zDimDisp);
			}
			// calculate center point
			geoCPoint.x = (xyMinMax[0].x + (xDimDisp / 2));
			geoCPoint.y = (xyMinMax[0].y + (yDimDisp / 2));
			geoCPoint.z = -zDimDisp / 2f;
			this.setGeometricCenterPointLocal(geoCPoint);
		}
	}
	
	//  ###############################  Shapes and points  ###############################
	
	public Shape getShape2D() {

			// Builds a closed outline in local coordinates: consecutive vertices are joined by
			// connected segments, then a final segment returns from the last vertex to the first.
			// One vertex yields a zero-length segment; an empty shape yields an empty path.
			GeneralPath thePath = new GeneralPath();
			ArrayList<Point3f> finalPL = iShape.getShape();
			if (finalPL.size() > 0) {
				Point3f startingPoint, prev = null, current = null;

				for (int i = 0; i < finalPL.size() - 1; i++) {
					startingPoint = finalPL.get(i);
					prev = startingPoint;
					current = finalPL.get(i + 1);

					thePath.append(new Line2D.Float(prev.x, prev.y, current.x, current.y), true);
				}
				// draw the final segment
				startingPoint = finalPL.get(finalPL.size() - 1);
				prev = startingPoint;
				current = finalPL.get(0);
				thePath.append(new Line2D.Float(prev.x, prev.y, current.x, current.y), true);

			}
			return thePath;
	}

	
	/**
	 * Whole tiles contribute their world-space corners, and clipped tiles contribute each clipped
	 * piece after its edges are converted to points. Each outline is appended as separate,
	 * unconnected segments.
	 */
	public Shape getGridShape2D() {

		GeneralPath thePath = new GeneralPath();
		for (GridTile tile : gridTiles) {
			if (!tile.isClipped()) {
				appendShapeToGeneralPath(tile.getShapeCornersWS(), thePath);
			} else {
				HashMap clippedPieces = tile.getClippedShapes();
				if (clippedPieces != null) {
					for (ArrayList pieceShape : (Collection<ArrayList>) clippedPieces.values()) {
						appendShapeToGeneralPath(GridMaker.convertShapeEdgesToPoints(pieceShape), thePath);
					}
				}
			}
		}
		return thePath;

	}

	/**
	 * The grid segments are in world space while the outline node uses local coordinates, so each
	 * endpoint is mapped through the inverted world matrix before being added as a two-point path.
	 * The grid is rebuilt first through refreshGrid on every call.
	 */
	public Shape getGridLinesShape2D() {

		// rebuilds the grid before drawing it
		this.refreshGrid();
		Matrix4f matrix = new Matrix4f();
		matrix.setIdentity();
		matrix.mul(this.getEntWorldSpaceMatrix());
		matrix.invert();
		GeneralPath path = new GeneralPath();
		for (GridLine line : this.gridSegments) {
			// Appending the line requires a shape be passed in. So create a
			// shape out of the end points of the line
			ArrayList<Point3f> lineVerts = new ArrayList<Point3f>();
			Point3f startPoint = new Point3f(line.getStartPoint());
			Point3f endPOint = new Point3f(line.getEndPoint());
			// need to convert world space coordinates to local
			matrix.transform(startPoint);
			matrix.transform(endPOint);
			lineVerts.add(startPoint);
			lineVerts.add(endPOint);
			this.appendShapeToGeneralPath(lineVerts, path);

		}
		return path;

	}

	/**
	 * Recomputes tiles and segments only for raised floors; flat floors keep the lists they
	 * already hold. Grid points and the lightweight post host's children are refreshed in both
	 * cases.
	 */
	protected void refreshGrid() {
		float rot2 = this.getGridRotation();
		float rot1 = this.getRotationWorldSpace();
		if (isRaisedFloor()) {
			float mod = this.getGridSize();
			GridMaker gridMaker = new GridMaker(this.getShapeWS(), rot2 + rot1, this.getGridOriginWS(), mod, true, true);
			this.gridTiles = gridMaker.getFinalTiles();
			this.gridSegments = gridMaker.getFinalSegments();

		}
		// Create the grid post points
		gridPoints = this.calculateGridPoints(this.gridTiles);
		
		BasicFloorLightWeightPostHost host =	getChild(BasicFloorLightWeightPostHost.class,true);
		if(host!=null){
			host.valdiateLightWeightChildren();
		}
	}

	/**
	 * Tile options are reset only when the new rotation differs from the current one, and before
	 * the superclass applies it.
	 */
	@Override
	public void changeRotation(float rotation, Point3f aboutPnt) {

		//if rotation changes, need to update tiles
		if(rotation!=getRotation()){
			BasicFloorLightWeightTileHost host =	getChild(BasicFloorLightWeightTileHost.class,true);
			if(host!=null){
				host.resetTileOptions();
			}
		}

		super.changeRotation(rotation, aboutPnt);
	}

	/**
	 * Appends each edge as its own unconnected segment, including the closing edge from the last
	 * point to the first. A two-point list gives the segment there and back; an empty list adds
	 * nothing.
	 */
	private void appendShapeToGeneralPath(ArrayList<Point3f> shape, GeneralPath thePath) {
		Point3f prev = null, current = null;
		for (int i = 1; i <= shape.size(); i++) {
			prev = shape.get(i - 1);
			current = i != shape.size() ? shape.get(i) : shape.get(0);
			thePath.append(new Line2D.Float(prev.x, prev.y, current.x, current.y), false);

		}

	}

	/**
	 * In the main solution the floor is moved under the solution's floor factory and recalculated
	 * there instead of being added by the superclass. Other solutions use the default behaviour.
	 */
	public void addToSolution(Solution solution) {
		// in the main solution the floor is moved under the floor factory
		if (solution.isMainSolution) {
			handleOldFloorRemoval();// gotta remove the old floor object from
			// the 3d view
			BasicFloorFactory fFactory = solution.getFloorFactory();
			this.removeFromParent();
			fFactory.addToTree(this);

			this.calculate();

		} else {
			super.addToSolution(solution);
		}
	}

	/**
	 * Returns new world-space points; the local vertices are not changed.
	 */
	public ArrayList<Point3f> getShapeWS() {
		Matrix4f floorWTLMat4 = this.getEntWorldSpaceMatrix();
		ArrayList<Point3f> shapeWS = new ArrayList<Point3f>();
		Point3f wSTrans;
		for (Point3f shapePoint : this.iShape.getShape()) {
			wSTrans = new Point3f(shapePoint);
			floorWTLMat4.transform(wSTrans);
			shapeWS.add(wSTrans);
		}
		return shapeWS;
	}

	/**
	 * The floor origin's world base point is preferred. The first vertex in world space is the
	 * fallback when there is no origin child. The shape must be non-empty, since vertex 0 is read
	 * before the check.
	 */
	public Point3f getGridOriginWS() {
		Point3f originPtLocal = new Point3f(this.iShape.getShape().get(0));
		this.getEntWorldSpaceMatrix().transform(originPtLocal);

		BasicFloorOrigin origin = this.getFloorOrigin();
		if(origin!=null)
			return origin.getBasePointWorldSpace();

		return originPtLocal;

	}

	/**
	 * Returns the first direct child that is a BasicFloorOrigin, or null.
	 */
	public BasicFloorOrigin getFloorOrigin() {
		Iterator childI = this.getChildren();
		EntityObject e;

		while (childI.hasNext()) {
			e = (EntityObject) childI.next();
			if (e instanceof BasicFloorOrigin) {
				return (BasicFloorOrigin) e;
			}
		}
		return null;
	}

	/**
	 * Used by the debug delegate node. Each tile's world centre is mapped through t3d and a
	 * 4-pixel dot is drawn around it, then the tile paints itself. For example, a centre at (50.7,
	 * 20.2) gives a dot with corner (48, 18).
	 */
	public void paint(Graphics2D g, Transform3D t3d, Ice2DPaintableNode node) {
		for (GridTile tile : gridTiles) {
			Point3f center = new Point3f(tile.getCenterWS());
			t3d.transform(center);
			g.fillOval(((int) center.x - 2), (((int) center.y - 2)), 4, 4);
			tile.paint(g, t3d, node);
		}
	}

	public ArrayList<GridTile> getGridTiles() {
		return gridTiles;
	}

	@Override
	public void addToSceneGraphRoot(Group autoFloorsGroup,GroupNode autoFloorSGNode) {
		autoFloorsGroup.addChild(autoFloorSGNode, 0);
	}

	public String getAttributeExplorerCategory() {
		return FLOOR_EDITOR_CATEGORY;
		}
		
	public void handleOldFloorRemoval() {
		if (!oldFloorsRemovedFrom3D) {
			ControlView3D.removeFloors = true;
			oldFloorsRemovedFrom3D = true;
		}

	}

	/**
	 * Selection is passed to layer, label manager and 3D painter children before this floor's own
	 * state changes.
	 */
	@Override
	public void setSelected(boolean b, Solution solution) {
		Iterator children = this.getChildren();
		EntityObject childObj;
		while (children.hasNext()) {
			childObj = (EntityObject) children.next();
			if(childObj instanceof BasicFloorLayer){
				((BasicFloorLayer)childObj).setSelected(b,solution);
			}
			if(childObj instanceof BasicFloorLabelManager ||childObj instanceof BasicFloor3DPainter){
				childObj.setSelected(b,solution);
			}
		}
		super.setSelected(b, solution);

	}

	/**
	 * Stored as the string true or false.
	 */
	public void setRaisedFloor(boolean b) {
		modifyAttributeValue("BasicFloorRaisedFloor",b+"");
	}
	
	public void setLayersVisible(boolean b) {
		modifyAttributeValue("BasicFloorLayerVisibility",b+"");
	}
	
	/**
	 * Writes the vertex string, the auto-floor flag, any pending layer option and the grid
	 * rotation flag; setFieldInfoFromXML reads the same element names back.
	 */
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter file) throws IOException {
		super.writeXMLFields(writer, file);
		// write out the ishape
		writer.writeTextElement("IShape", getXMLWriterString());
		writer.writeTextElement("isAutoFloor", isAutoFloor()+"");

		if(oldLayerOptionIndicator!=null){	
			writer.writeTextElement("oldFloorLyerOptionIndicator", oldLayerOptionIndicator );
		}
		
		// This is written as DUBLIN_FLOOR holds it in memory. A reloaded file runs
		// handleGridRotationUpgrade only if the upgrade had not yet been applied.
		writer.writeTextElement("DUBLIN_FLOOR_ROTATION", DUBLIN_FLOOR+"");
	}





	/**
	 * The points of every IShape element go into one list. The shape is replaced even when no
	 * IShape element exists, which leaves it empty. A bad number stops the read where it occurs
	 * and is reported through handleCrash, so the shape and the later fields are then not set.
	 */
	protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode parent, PersistentFileManager.FileReader readFile) {
		super.setFieldInfoFromXML(node, parent, readFile);
		try {
			NodeList children = node.getChildNodes();
			Node current;
			String name;
			ArrayList<Point3f> shape = new ArrayList<Point3f>();
			Point3f newPoint;
			for (int i = 0; i < children.getLength(); i++) {
				current = children.item(i);
				name = current.getNodeName();
				if (name.equalsIgnoreCase("IShape")) {
						// The text holds x:y:z: per vertex, and split drops the trailing empty
						// token. For example, 1.0:2.0:0.0:3.0:4.0:0.0: gives six tokens, read as
						// (1,2,0) and (3,4,0).
						String[] pnts = current.getTextContent().split(":");
						for (int j = 0; j < pnts.length; j += 3) {
							newPoint = new Point3f();
							newPoint.x = Float.parseFloat(pnts[j]);
							newPoint.y = Float.parseFloat(pnts[j + 1]);
							newPoint.z = Float.parseFloat(pnts[j + 2]);
							// NaN or infinite coordinates are replaced by 0 and logged.
							checkFloorPoint(newPoint);
							shape.add(newPoint);
						}
				}
			}
			setIShape(new IShape(shape));
			boolean val = getBooleanValueFromXML("isAutoFloor", node,false);
			// Only a true value is applied; false leaves the current flag as it is.
			if (val) {
				setAutoFloor(val);
			}
		
			String optionIndicator = XmlFileUtilities.getChildElementValue("oldFloorLyerOptionIndicator", node);
			if (optionIndicator != null) {
				oldLayerOptionIndicator = optionIndicator;
			}

			String trueFalseString = XmlFileUtilities.getStringValueFromXML("DUBLIN_FLOOR_ROTATION", node, null);

			// A missing element gives null and so false, which makes handleGridRotationUpgrade
			// convert the rotation on the next modified solve.
			DUBLIN_FLOOR = "true".equals(trueFalseString);

		} catch (NumberFormatException ex) {
			IceExceptionHandler.handleCrash("BasicFloor could not set field from XML", ex);

		}

	}

	/**
	 * Captures values from older attribute sets and layers into pending fields, which solve and
	 * the child solver apply once the matching children exist.
	 */
	protected void handleUpgrades() {
		handleOldCeiling();
		handleOldCustomTexture();
		handleOldFloorUpgrades();

	}

	/**
	 * Makes the stored grid rotation relative to the floor: it subtracts the floor's world
	 * rotation, normalises the result and writes it back in degrees. For example, a grid at 90
	 * degrees on a floor rotated 30 degrees becomes 60. Setting the flag afterwards makes this a
	 * one-time step.
	 */
	protected void handleGridRotationUpgrade() {
		if (!DUBLIN_FLOOR) {
			float floorRot = getRotationWorldSpace();
			float gridRot = this.getGridRotation() - floorRot;
			gridRot = MathUtilities.normalizeRotation(gridRot);
			this.applyChangesForAttribute("BasicFloorGridRotation", MathUtilities.df2.format(Math.toDegrees(gridRot)));			
			DUBLIN_FLOOR = true;
		}
	}

	/**
	 * Only an old visibility value of exactly true turns on Add_Basic_Ceiling; other values leave
	 * it alone.
	 */
	public void handleOldCeiling() {
		
		String string = this.getAttributeValueAsString("BasicFloorCeilingVisibility");
		if("true".equals(string)){
			applyChangesForAttribute("Add_Basic_Ceiling","Yes");
		}

	}
	
	
	/**
	 * Records the file of the first custom layer of a raised floor, for
	 * handleCustomImageLayerUpgrade to move onto the painter's finish, since validateLayers
	 * destroys layers on raised floors.
	 */
	public void handleOldCustomTexture() {
		if(isRaisedFloor() ){
				for(BasicFloorLayer layer:getChildrenByClass(BasicFloorLayer.class,false, true)){
					if(layer.isCustomLayer()){
						oldCustomFile = layer.getCustomLayerFile();
						return;
						
					}
				}
		}
	}

	
	/**
	 * Acts only while the old drop-ceiling attribute exists. It adds 1 to BasicFloorDepth (12
	 * becomes "13.0") and keeps the drop flag and ceiling height for handleCeilingUpgrade.
	 * Removing the old attribute means a second call does nothing.
	 */
	protected void handleOldFloorUpgrades() {
		String val = getAttributeValueAsString("BasicFloorDropCeiling");
		if(val!=null){
			float depth = getAttributeValueAsFloat("BasicFloorDepth");
			applyChangesForAttribute("BasicFloorDepth",(depth+1)+"");
			oldDropCeilingBoolean = "true".equals(val);
			oldCeilingHeight = getAttributeValueAsFloat("BasicFloorCeilingHeight");
			removeAttribute("BasicFloorDropCeiling");
		}
	}

	private void checkFloorPoint(Point3f newPoint) {
		boolean wasBad = false;
		if (Float.isNaN(newPoint.x) || Float.isInfinite(newPoint.x)) {
			wasBad = true;
			newPoint.x = 0f;
		}
		if (Float.isNaN(newPoint.y) || Float.isInfinite(newPoint.y)) {
			wasBad = true;
			newPoint.y = 0f;
		}
		if (Float.isNaN(newPoint.z) || Float.isInfinite(newPoint.z)) {
			wasBad = true;
			newPoint.z = 0f;
		}

		if (wasBad) {
			logger.error("Floor shape contains invalid values (" + newPoint + ")", new IllegalArgumentException("Invalid value for floor shape"));
		}

	}

	/**
	 * Writes x:y:z: for each vertex in float string form, e.g. (1,2,0) gives 1.0:2.0:0.0:, the
	 * format setFieldInfoFromXML parses.
	 */
	protected String getXMLWriterString() {
		ArrayList<Point3f> shape = iShape.getShape();
		StringBuffer output = new StringBuffer(1000);
			for (int i = 0; i < shape.size(); i++) {
				output.append(shape.get(i).x + ":");
				output.append(shape.get(i).y + ":");
				output.append(shape.get(i).z + ":");
			}
		
		return output.toString();
	}


	public ArrayList<Point3f> getGridPoints() {				
		return this.gridPoints;
	}

	public String getRoomName() {
		return getAttributeValueAsString("TagName1", "");
	}

	/**
	 * Flattens the local vertices into x, y, z triples, each scaled by 0.0254; for example, a
	 * vertex (100, 0, 0) gives 2.54, 0, 0.
	 */
	public float[] getCornerPoints() {
		ArrayList<Point3f> shapePoints = iShape.getShape();
		float[] shapeArray = new float[shapePoints.size()*3];
		if (shapePoints.size() > 0) {
			for(int i=0;i<shapePoints.size();i++){
				Point3f currentPoint = shapePoints.get(i);
				shapeArray[(i*3)] = currentPoint.x*0.0254f;
				shapeArray[(i*3)+1] = currentPoint.y*0.0254f;
				shapeArray[(i*3)+2] = currentPoint.z*0.0254f;
			}
		}
		return shapeArray;
	}


	// ### Named Points
	private void setupNamedPoints() {
		addNamedPoint("LBL_Manager_BasePoint", new Point3f());
		addNamedPoint("LBL_Manager_Offset", new Point3f());
	}

	@Override
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		ArrayList<Point3f> shape = iShape.getShape();
		
		float[] shapeExtents = MathUtilities.getExtents(shape);
		
		// The warning location sits 2 units right of and 2 units below the origin's base point, so
		// an origin at (10,10) gives (12, 8, 0). Without an origin the point is not updated.
		BasicFloorOrigin origin =this.getFloorOrigin();
		if(origin!=null){
			float tol = 2f;
			Point3f tempLoc = origin.getBasePoint3f();
			setNamedPoint("Warning_Location_Point", tempLoc.x + tol, tempLoc.y - tol, 0f);
		}
		
	}
	
	/**
	 * Moves the BasicFloorOrigin and BasicFloorLabelManager as close to the shape bounds as possible
	 */
	public void resetOrigin() {		
		BasicFloorOrigin origin = this.getFloorOrigin();
		if(origin!=null){
			// Nothing moves when there is no origin child, not even the label manager. With k =
			// BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS, the origin goes to (extents[0] + k, extents[3] -
			// k) and the label manager to (extents[0] - k, extents[2] - k). Each is then marked
			// dirty and recalculated.
			float [] shapeExtents = MathUtilities.getExtents(iShape.getShape());			
			origin.setBasePoint(new Point3f(shapeExtents[0]+BasicFloorOrigin.BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS, shapeExtents[3]-BasicFloorOrigin.BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS, 0f));
			origin.setDirty();
			origin.calculate();
			
			BasicFloorLabelManager lbl = this.getLabelManager();
			if (lbl != null) {				
				lbl.setBasePoint(new Point3f(shapeExtents[0]-BasicFloorOrigin.BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS, shapeExtents[2]-BasicFloorOrigin.BASIC_FLOOR_ORIGIN_SHAPE_EXTENTS, 0f));
				lbl.setDirty();
				lbl.calculate();
			}
		}
	}

	
	/**
	 * Any editor change marks the floor modified, so the next solve runs handleModified and
	 * rebuilds the grid.
	 */
	@Override
	public void applyChangesFromEditor(String attID, PossibleValue value, Collection<PossibleValue> multipleValues, Collection<String> addedValues, String removedValues) {
		super.applyChangesFromEditor(attID, value, multipleValues, addedValues, removedValues);
		setModified(true);
	}

	public void translateBasePoint(float x, float y, float z, boolean animate) {
		super.translateBasePoint(x, y, z, animate);

	}


	// ### Snap Targets

	@Override
	protected void addSimpleSnapTargets(SimpleSnapTargetCollection ssc) {
		super.addSimpleSnapTargets(ssc);
		// Adds a snap plane through (0, 0, -floor depth) with the floor's world rotation. It then
		// adds one world-space snap point per vertex under FLOOR_SNAP_POINT_ID with angle 0, the
		// ID that getSnapIds lists for drawing.
		Point3f floorLevel = new Point3f(0, 0, -this.getFloorDepth());
		ssc.addWorldSpaceSnapPlane("FloorSlab", floorLevel, getRotationWorldSpace(), this);
		
		IShape shape = this.getIShape();
		if (shape != null) {
			
		
		// This will transform all shape points to world space using the matrix "m4"
		Matrix4f m4 = new Matrix4f();
		m4.setIdentity();
		m4.mul(getEntWorldSpaceMatrix());
		
		Float angle = Float.valueOf(0.0f);
		
		for (Point3f point3f : shape.getShape()) {
			Point3f p2 = new Point3f(point3f);
			m4.transform(p2);			
			ssc.addWorldSpaceSnapPoint(FLOOR_SNAP_POINT_ID,p2 , angle);		
		}
	}
		
	}

	public void modifyFloorDependents(boolean isRedo) {
	}

	/**
	 * Keeps the origin and label manager from being removed by validateChildTypes, which
	 * handleModified calls after creating them.
	 */
	@Override
	public boolean allowDestroyFromValidateChildTypes(EntityObject object) {

		if(object instanceof BasicFloorOrigin ||object instanceof BasicFloorLabelManager )
			return false;
		return super.allowDestroyFromValidateChildTypes(object);
	}

	/**
	 * Cutting an auto floor does nothing here.
	 */
	public void addToCutSolution(Vector cutEntities, Vector cutNodes, Solution solution, boolean undo) {
		if (!isAutoFloor()) {
			super.addToCutSolution(cutEntities, cutNodes, solution, undo);
		}
	}

	/**
	 * Detaches the outline, grid and debug nodes but keeps the references, unlike destroy2D, so
	 * draw2D can add the same nodes back.
	 */
	@Override
	public void cutFromTree2D() {
		super.cutFromTree2D();
		if (this.shapeNode != null) {
			this.shapeNode.removeFromParent();
		}
		if (this.gridNode != null) {
			this.gridNode.removeFromParent();
		}
		if (this.delegateNode != null) {
			this.delegateNode.removeFromParent();
		}
	}

	// ################## implementations of some of the autofloor
	// interface methods
	public void setAutoFloor(boolean autoFloor) {
		isAutoFloor.setValue(autoFloor);
	}

	public boolean isAutoFloor() {
		return isAutoFloor.getValue();
	}

	/**
	 * Auto floors are never printable.
	 */
	public boolean isPrintable() {
		return super.isPrintable()&&!isAutoFloor.getValue();
	}

	/**
	 * Creates editor copies of the real attributes. The raised-floor and ceiling toggles are added
	 * only for non-auto floors, and the depth, grid and display settings only for raised floors.
	 * setLocalVariables writes edits back under the real names.
	 */
	@Override
	public void addOnTheFlyAttribute() {	
		super.addOnTheFlyAttribute();
		if(!isAutoFloor()){
			createNewAttribute("BasicFloorRaisedFloorAtt",isRaisedFloor()+"");
			createNewAttribute("Add_Basic_Ceiling_Visible",getAttributeValueAsString("Add_Basic_Ceiling","No"));
		}		
		if (isRaisedFloor()) {
			createNewAttribute("BasicFloorDepthAtt",getFloorDepth()+"");
			createNewAttribute("BasicFloorGridRotationAtt",getFloorGridRotation()+"");
			createNewAttribute("BasicFloorGridSizeAtt",getGridSize()+"");
			createNewAttribute("Display_2D_Grid_Att",getAttributeValueAsString("Display_2D_Grid", "Yes"));
			createNewAttribute("Display_Raised_Floor_Att",getAttributeValueAsString("Display_Raised_Floor", "Yes"));
		}
	
	}
	
	/**
	 * Copies an edited copy attribute back to its source. The ceiling toggle and 2D grid display
	 * go through applyChangesForAttribute; the rest go through modifyAttributeValue.
	 */
	@Override
	public void setLocalVariables(String attributeName) {
		super.setLocalVariables(attributeName);
		Attribute att = getAttributeObject(attributeName);
		if(attributeName.equals("BasicFloorDepthAtt")){
			modifyAttributeValue("BasicFloorDepth",att.getValueAsString());
		}else if(attributeName.equals("BasicFloorRaisedFloorAtt")){
			modifyAttributeValue("BasicFloorRaisedFloor",att.getValueAsString());
		}else if(attributeName.equals("BasicFloorLayerVisibilityAtt")){
			modifyAttributeValue("BasicFloorLayerVisibility",att.getValueAsString());
		}else if(attributeName.equals("BasicFloorGridRotationAtt")){
			modifyAttributeValue("BasicFloorGridRotation",att.getValueAsString());
		}else if(attributeName.equals("BasicFloorGridSizeAtt")){
			modifyAttributeValue("BasicFloorGridSize",att.getValueAsString());
		}else if(attributeName.equals("Add_Basic_Ceiling_Visible")){
			applyChangesForAttribute("Add_Basic_Ceiling",att.getValueAsString());
		}else if(attributeName.equals("Display_Raised_Floor_Att")){
			modifyAttributeValue("Display_Raised_Floor",att.getValueAsString());
		}else if(attributeName.equals("Display_2D_Grid_Att")){
			applyChangesForAttribute("Display_2D_Grid",att.getValueAsString());
		}

	}
		
	@Override
	public void getOnTheFlyAttributes(Collection<Attribute> attSet) {
		super.getOnTheFlyAttributes(attSet);
		attSet.add(this.getAttributeObject("BasicFloorDepthAtt"));
		attSet.add(this.getAttributeObject("BasicFloorRaisedFloorAtt"));
		attSet.add(this.getAttributeObject("BasicFloorLayerVisibilityAtt"));
		attSet.add(this.getAttributeObject("BasicFloorGridRotationAtt"));
		attSet.add(this.getAttributeObject("BasicFloorGridSizeAtt"));
		attSet.add(this.getAttributeObject("Add_Basic_Ceiling_Visible"));
		attSet.add(this.getAttributeObject("Display_Raised_Floor_Att"));
		attSet.add(this.getAttributeObject("Display_2D_Grid_Att"));
	
		
	}
	
	/**
	 * Removes every copy attribute name, whether or not addOnTheFlyAttribute created it.
	 */
	@Override
	public void removeOnTheFlyAttribute() {
		super.removeOnTheFlyAttribute();
		removeAttribute("BasicFloorDepthAtt");
		removeAttribute("BasicFloorRaisedFloorAtt");
		removeAttribute("BasicFloorLayerVisibilityAtt");
		removeAttribute("BasicFloorGridRotationAtt");
		removeAttribute("BasicFloorGridSizeAtt");
		removeAttribute("Add_Basic_Ceiling_Visible");
		removeAttribute("Display_Raised_Floor_Att");
		removeAttribute("Display_2D_Grid_Att");
	}
	public boolean contributeToAutofloorBounds() {
		return false;
		}

	/**
	 * Returns the grid rotation of this floor in radians
	 */
	public float getGridRotation() {
		// The attribute is stored in degrees, so 90 becomes about 1.5708.
		return ((float) Math.toRadians((getAttributeValueAsFloat("BasicFloorGridRotation"))));
	}

	// ***********************************************
	/*
	 * Sets up the named rotation for the floor
	 */
	protected void setupNamedRotations() {
		addNamedRotation("LBL_Manager_Rotation", new Vector3f());
	}

	// Calculates the local space named rotation
	protected void calculateNamedRotations() {

		super.calculateNamedRotations();

		// The label manager rotation follows the grid rotation about z, which is why
		// handleAttributeChange marks the manager modified when that attribute changes.
		float labelRot = getGridRotation();
		this.getNamedRotationLocal("LBL_Manager_Rotation").set(0f, 0f, labelRot);
	}

	/*
	 * If the grid rotation has changed, mark the label manager as modified so
	 * the labels reflect the change.
	 */
	@Override
	public void handleAttributeChange(String attributeString, String valueString) {
		super.handleAttributeChange(attributeString, valueString);
		if (attributeString.equals("BasicFloorGridRotation")) {
			BasicFloorLabelManager manager = this.getLabelManager();
			if (manager != null) {
				manager.setModified(true);
			}
		}
	}


	/*
	 * Generate and return the ID of the bounding volume in which the label is
	 * located
	 */

	public String getEntityFloorLocationID(LocationTagable tag) {
		// Returns an empty string and logs a warning when there is no enabled label manager.
		String tagID = "";
		BasicFloorLabelManager tempLBL = getLabelManager();

		if (tempLBL != null && tempLBL.isEnabled()) {
			// Process the placement ID

			tagID = tempLBL.getEntityFloorLocationID(tag);

		} else
			logger.warn("Label manager doesn't exist for floor: " + this);

		return tagID;

	}

	/**
	 * The label manager is only set to modified here, never cleared, while the lightweight post
	 * and tile hosts receive the same value in both directions.
	 */
	public void setModified(boolean modified) {
		super.setModified(modified);
		BasicFloorLabelManager tempLBL = getLabelManager();

		if (tempLBL != null && modified) {
			tempLBL.setModified(modified);
		}
		
		BasicFloorLightWeightPostHost post =	getChild(BasicFloorLightWeightPostHost.class,true);
		if(post!=null){
			post.setModified(modified);
		}

		BasicFloorLightWeightTileHost tile =	getChild(BasicFloorLightWeightTileHost.class,true);
		if(tile!=null){
			tile.setModified(modified);
		}

	}


	/*
	 * Returns the value of this basic floors location tag attribute
	 */
	public String getFloorTag() {
		String tagString = this.getAttributeValueAsString("LocationTag");
		if (tagString != null) {
			return tagString;

		}
		return "";
	}

	public DrawMode[] getInsertionTypes() {
			return new DrawMode [] {DrawMode.DRAW};
	}

	public boolean isFloorEntity() {
		return true;
	}

	public Preview getFloorPreviewer(Render2D r2d,Render3D r3d, List<Point3f> polyMesh) {
		// Cloned painters set by buildClone take precedence; the polygon mesh and the 2D
		// renderer's solution are passed through.
		return new BasicFloorPreviewer(this,clonedPainter2D==null?painter2D:clonedPainter2D,clonedPainter3D==null?painter3D:clonedPainter3D,r2d,r3d,r2d.getSolution(),polyMesh);
	}

	@Override
	public Preview getPreviewer(Render2D r2d, Render3D r3d, List<Point3f> polyMesh) {
		return getFloorPreviewer(r2d, r3d, polyMesh);
	}

	public ArrayList<String> getSnapIds() {
		ArrayList<String> snapIDS = new ArrayList<String>();
		snapIDS.add("SnapLine");
		
		snapIDS.add(FLOOR_SNAP_POINT_ID);

		return snapIDS;
	}
	/**
	 * Before editing, the floor is deselected and each layer child is marked modified.
	 */
	@Override
	public void handlePreEdit() {
		this.setSelected(false);
		for(BasicFloorLayer layer:getChildrenByClass(BasicFloorLayer.class,false)){
			layer.setModified(true);
		}
	}
	/**
	 * World-space tile centres, skipping tiles without a centre.
	 */
	public ArrayList<Point3f> getGridTileLocations(){
		ArrayList<Point3f> 	locations = new ArrayList<Point3f>();
		if(gridTiles!=null){
			for(GridTile tile:gridTiles){
				Point3f loc = tile.getCenterWS();
				if(loc!=null)
					locations.add(loc)	;

			}

		}
		return locations;
	}
	/**
	 * Defaults to 1 when the attribute is missing.
	 */
	public float getTileThickness() {
		return getAttributeValueAsFloat(FLOOR_THICKNESS_ATT_ID,1f);
	}
	
	/**
	 * Only the first grid tile is consulted, and its width is returned; with no tiles the result
	 * is 24.
	 */
	public float getTileLength() {
		if(gridTiles!=null){
			for (Iterator iterator = gridTiles.iterator(); iterator.hasNext();) {
				GridTile tile = (GridTile) iterator.next();
				float length = tile.getTileWidth();
				return length;

			}
	
				
			
		}
			
			return 24f;
	}


	public float getTileWidth() {
		return getTileLength();
			}
	public BasicFloor3DPainter getFloorPainter() {
		return getFirstChildByClass(BasicFloor3DPainter.class, true);
		
	}


	/**
	 * Defaults to No, unlike is2DGridDisplayed, which defaults to Yes.
	 */
	public boolean isRaisedFloorDisplayed() {
		String setting =	getAttributeValueAsString("Display_Raised_Floor", "No");
		return "Yes".equals(setting);
		
	}
	
	public boolean is2DGridDisplayed() {
		return "Yes".equals(getAttributeValueAsString("Display_2D_Grid","Yes"));
		
	}


	public boolean allowChildrenComponentSelection() {
		return false;
	}

	public List<LightWeightFloorCutout> getCutouts() {
		return new ArrayList<LightWeightFloorCutout>();
	}

	public void addExtraPointsForOrtho(List<Point3f> points) {
		
	}
	/**
	 * Auto floors cannot be dragged: starting or stopping a drag only deselects them, and
	 * isMove2DAllowed returns false.
	 */
	public void handle2DDragStart() {
		if(isAutoFloor()){
			this.setSelected(false,getSolution());
		}else{
			super.handle2DDragStart();
		}
	} 
	public boolean isMove2DAllowed() {
		if(isAutoFloor()){
			return false;
		}
		return super.isMove2DAllowed();
	}
	public void stopMove2D(Solution solution) {
		if(isAutoFloor()){
			this.setSelected(false,solution);
		}else{
			super.stopMove2D(solution);
		}
	}
	/**
	 * World-space vertices gathered by clonePath into a fresh Vector.
	 */
	public Vector<Point3f> getDimensionPoints() {
		Vector <Point3f> boundingBox  = new Vector();
		return  (Vector)clonePath(boundingBox);
	}

	/**
	 * Exports the grid lines whenever a grid node has been built, using the shape it held at its
	 * last redraw.
	 */
	@Override
	public void addExtraOutputNodes(IceOutputNodeLayerWrapper nodeWrapper, String parentString) {
		//prepare grid lines
		if (gridNode != null) {
			nodeWrapper.add(parentString, new IceOutputShapeNode(this, gridNode.getShape()));
		}
	}

	/**
	 * Matches the three points that setPoints takes.
	 */
	public int getNumberOfPoints() {
		return 3;
	}

	/**
	 * The base point is set first because setWorldPath maps the three points into local space with
	 * the world matrix. The resulting shape is the triangle snapPoint, normal, insertionPoint.
	 */
	public void setPoints(Point3f snapPoint, Point3f normal, Point3f insertionPoint) {
		this.setBasePoint(snapPoint);
		ArrayList<Point3f> path = new ArrayList<Point3f>();
		path.add(snapPoint);
		path.add(normal);
		path.add(insertionPoint);
		this.setWorldPath(path);
		
	}

	public ArrayList<Point3f> getLightRegionBoundingPoints() {
		return iShape.getShape();
	}

	@Override
	public void destroy() {
		// The parent is looked up and flagged before super.destroy runs.
		setParentFactoryModified();
		super.destroy();
		
	}
	/**
	 * Does nothing when there is no parent or the parent has no IceModificationProvisoryAspect.
	 */
	public void setParentFactoryModified() {
		IceEntity parent = NodeAspectUtilities.getParent(this);
		if (parent != null) {
			IceModificationProvisoryAspect aspect = parent.findAspect(IceModificationProvisoryAspect.class);
			if (aspect != null) {
				aspect.setModified(true);	
			}
			
		}
	}

}
