/*
 * Base node of a 2D canvas scene tree built on Swing's DefaultMutableTreeNode. Painting, picking,
 * pseudo-transforms, selection and cleanup all recurse from a node into its children, with
 * subclasses overriding the per-node behaviour and the no-op hooks. contains, pick and
 * pickForPortal scan children from last to first and stop at the first hit, while pickAll and
 * pickInCube gather every hit. Loops through getChildren iterate a copy, so children can be
 * detached mid-loop.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.EnumerationIterator;
import net.lanmerex.utilities.Geometry2DUtils;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Ray;
import net.lanmerex.utilities.Strokes;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.SizeOf;

import org.apache.log4j.Logger;

public class Ice2DNode extends DefaultMutableTreeNode {
	protected static Logger logger = Logger.getLogger(Ice2DNode.class);
	/**
	 * Matrix4f() starts as all zeros; the static block below turns this shared, mutable instance
	 * into the identity.
	 */
	protected static Matrix4f IDENTITY_MATRIX = new Matrix4f();
	// LOD bit flags
	public static final byte MIN_SIZE_LOD = 1;
	public static final byte OFFSCREEN_LOD = 2;
	public static final byte SHOW_BOUNDS_LOD = 4;

	static {

		IDENTITY_MATRIX.setIdentity();

	}

	protected boolean visible = true;
	protected boolean useLOD = true;

	private int orderInLayer = -1;

	public Ice2DNode(String layerId) {

		this.layerId = layerId;

	}

	public void addToParent(Ice2DNode rootNode) {
		if (rootNode != null) {
			try {
				// DefaultMutableTreeNode.add first detaches this node from any previous parent and
				// throws if this node is an ancestor of rootNode; such failures are printed, not
				// rethrown.
				rootNode.add(this);
			}
			catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(Ice2DNode.java,72)[" + e.getClass() + "]: "
						+ e.getMessage());
				e.printStackTrace();
			}
		}

	}

	public void removeFromParent() {

		// With no parent the call does nothing.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) getParent();
		if (parentNode != null) {
			try {
				parentNode.remove(this);
			}
			catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(Ice2DNode.java,89)[" + e.getClass() + "]: "
						+ e.getMessage());
				logger.error("ERROR [Ice2DNode.removeFromParent]: Can't remove from parent.", e);

			}
		}

	}

	public Ice2DLayerNode getLayerNode(String layerName) {
		// Every child is cast to Ice2DLayerNode, so this expects a node whose direct children are
		// all layers; the first child whose id equals layerName is returned, or null.
		for (Iterator i = getChildren(); i.hasNext();) {
			Ice2DLayerNode node = (Ice2DLayerNode) i.next();
			if (node.getLayerId().equals(layerName)) {
				return node;
			}
		}

		return null;
	}

	/**
	 * Plot painting and screen painting share the same child walk at this level; subclasses
	 * override either one to make them differ.
	 */
	public void paintForPlot(Graphics2D g, Transform3D localXfrmIn, Matrix4f plotMD2PMatrix, byte lod) {
		paintChildren(g, localXfrmIn, plotMD2PMatrix, lod);
	}

	protected void paint(Graphics2D g, Transform3D localXfrmIn, Matrix4f plotMD2PMatrix, byte lod) {
		paintChildren(g, localXfrmIn, plotMD2PMatrix, lod);
	}

	// paints children nodes
	protected void paintChildren(Graphics2D g, Transform3D localXfrmIn, Matrix4f plotMD2PMatrix, byte lod) {
		for (Enumeration childrenEnum = children(); childrenEnum.hasMoreElements();) {
			// Children that are not Ice2DNode are skipped; every child receives the same
			// transforms and lod unchanged.
			Object iceboxElement = childrenEnum.nextElement();
			if (iceboxElement instanceof Ice2DNode) {
				((Ice2DNode) iceboxElement).paint(g, localXfrmIn, plotMD2PMatrix, lod);
			}
		}
	}

	public void pseudoTranslate(Vector3f translation) {
		for (Iterator i = getChildren(); i.hasNext();) {
			((Ice2DNode) i.next()).pseudoTranslate(translation);
		}
	}

	public void pseudoRotate(Vector3f rotation) {
		for (Iterator i = getChildren(); i.hasNext();) {
			((Ice2DNode) i.next()).pseudoRotate(rotation);
		}

	}

	public void pseudoTransform(Matrix4f transform) {
		for (Iterator i = getChildren(); i.hasNext();) {
			((Ice2DNode) i.next()).pseudoTransform(transform);
		}

	}

	public Object getUserObject() {
		// Logs at trace level and dumps a stack trace to standard error on every call, then
		// returns the node itself rather than a stored user object.
		logger.trace("getUserObject in Ice2DNode should not be used... stacktrace follows:");
		Thread.dumpStack();
		return this;
	}

	protected static boolean paintBounds(byte paintLOD, TransformableEntity teSource) {
		// True only when bit 4 is set and the entity opts in; for example lod 5 (min size plus
		// bounds) passes the bit test, while lod 3 does not.
		return (paintLOD & SHOW_BOUNDS_LOD) == SHOW_BOUNDS_LOD && teSource.show2DLODBounds();

	}

	protected static boolean useMinSizeLOD(byte paintLOD, TransformableEntity teSource) {
		// Min-size LOD is refused for any entity with a visible warning, even when bit 1 is set.
		return (paintLOD & MIN_SIZE_LOD) == MIN_SIZE_LOD && teSource.use2DLOD() && !teSource.hasVisibleWarning();
	}

	protected static boolean useOffScreenLOD(byte paintLOD, TransformableEntity teSource) {
		return (paintLOD & OFFSCREEN_LOD) == OFFSCREEN_LOD && teSource.use2DLOD();
	}

	public void setUseLOD(boolean setting) {
		useLOD = setting;
	}

	protected boolean useLOD() {
		return useLOD;
	}

	protected static byte getPaintEverythingLOD() {
		// No flag is set, so none of the LOD tests above can pass.
		return 0;
	}

	protected static byte getPaintEverythingOnScreenLOD() {
		return OFFSCREEN_LOD;
	}

	protected static byte getPaintMinSizeLOD() {
		return (byte) (SHOW_BOUNDS_LOD + MIN_SIZE_LOD);
	}

	protected static byte getPaintMinimumLOD() {
		return (byte) (OFFSCREEN_LOD + MIN_SIZE_LOD + SHOW_BOUNDS_LOD);
	}

	// returns the transformableEntity that ray hits first
	public TransformableEntity contains(Ray mouseRay) {
		Ice2DNode node = null;
		TransformableEntity retEntity = null;
		// Scans from the last child back, so a later child, which paintChildren paints on top,
		// wins over earlier ones.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			try {
				node = (Ice2DNode) this.getChildAt(i);
				if ((retEntity = node.contains(mouseRay)) != null) {
					return retEntity;
				}
			}
			catch (ArrayIndexOutOfBoundsException e){
				System.err.println("Ice2DNode.contains() : ArrayIndexOutOfBoundsException");
				continue;
			}
		}

		return null;
	}

	public Selectable pick(Ray mouseRay, Point3f offset) {
		Ice2DNode node = null;
		Selectable retEntity = null;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			node = (Ice2DNode) this.getChildAt(i);
			if ((retEntity = node.pick(mouseRay, offset)) != null) {
				return retEntity;
			}
		}

		return null;

	}

	// returns all the selectables that this ray hits
	public Vector<Selectable> pickAll(Ray mouseRay, Point3f unused, Map<Selectable, Ice2DNode> nodeMap) {
		Selectable retEntity = null;
		Vector<Selectable> retVector = new Vector<Selectable>();
		// The breadth-first walk starts with this node itself and covers every descendant, each
		// answering through its own pick; if several nodes report the same selectable, nodeMap
		// keeps the one visited last.
		for (Iterator i = new EnumerationIterator<>(breadthFirstEnumeration()); i.hasNext();) {
			Ice2DNode current = (Ice2DNode) i.next();
			if ((retEntity = current.pick(mouseRay, unused)) != null) {
				if (nodeMap != null) {
					nodeMap.put(retEntity, current);
				}
				retVector.add(retEntity);
			}
		}
		return retVector;

	}

	public Set<Selectable> pickInCube(BoundingCube searchCube, Shape linearSpace, Set<Selectable> entitySet) {
		// A LinkedHashSet drops duplicates and keeps hit order; passing retSet down makes the
		// whole subtree fill one shared set.
		Set<Selectable> retSet = (entitySet != null) ? entitySet : new LinkedHashSet();

		for (Iterator i = getChildren(); i.hasNext();) {
			((Ice2DNode) i.next()).pickInCube(searchCube, linearSpace, retSet);
		}

		return retSet;
	}

	// iterates over a copy of the children
	public Iterator getChildren() {
		// Iterating a copy lets callers such as removeAllChildrenNodes and cleanView detach
		// children mid-loop without disturbing the walk.
		Vector childVector = getChildVector();
		return childVector.iterator();
	}

	public Vector getChildVector() {
		// In DefaultMutableTreeNode, children stays null until a first child is added, hence the
		// empty-vector case.
		if (children != null) {
			return new Vector(children);
		}
		return new Vector();
	}

	protected Ice2DRootNode rootNode;

	public Ice2DRootNode getRootNode() {

		// A root given through setRootNode takes precedence; otherwise the tree root is used, and
		// null is returned when that root is not an Ice2DRootNode.
		if (rootNode != null) {
			return rootNode;
		}

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) getRoot();

		if (node instanceof Ice2DRootNode) {
			return (Ice2DRootNode) node;
		}

		return null;
	}

	public Matrix4f getRootMatrix() {
		Ice2DNode parent = (Ice2DNode) getParent();

		if (parent != null) {
			// Recurses to the top, then unwinds so each ancestor can fold in its own matrix
			// through getConcatonatedRootMatrix; the parentless root yields null, and the base
			// hook passes its input through unchanged.
			return parent.getConcatonatedRootMatrix(this, parent.getRootMatrix());
		}
		return null;
	}

	protected Matrix4f getConcatonatedRootMatrix(Ice2DNode child, Matrix4f rootMatrix) {
		return rootMatrix;
	}

	protected final void removeAllChildrenNodes() {
		for (Iterator i = getChildren(); i.hasNext();) {
			Ice2DNode node = (Ice2DNode) i.next();
			// Grandchildren are detached before their parent, so the whole subtree is emptied
			// bottom-up.
			node.removeAllChildrenNodes();
			node.removeFromParent();
		}
	}

	protected String layerId;

	public String getLayerId() {
		return layerId;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	// debug info, including the estimated memory size
	public String toString() {
		return getClass().getSimpleName() + " [" + SizeOf.size2String(SizeOf.sizeof(this)) + "] Layer Name: " + layerId;
	}

	public void setRootNode(Ice2DRootNode node) {
		rootNode = node;
	}

	/**
	 * This and the empty setters and fixed returns that follow are defaults for subclasses that
	 * support pseudo-moves or transparency.
	 */
	public void setPseudoTranslateMatrix(Matrix4f matrix) {
	}

	public void justSetPseudoTranslateMatrix(Matrix4f matrix) {
	}

	public void setPseudoRotateMatrix(Matrix4f matrix) {
	}

	public void setSemiTransparent(boolean isTransparent) {
	}

	public void setPseudoMoveable(boolean canMove) {
	}

	public boolean isPseudoTransforming() {
		return false;
	}

	public void resetPseudoMatrices() {
	}

	public void selectAll() {
		Ice2DNode node = null;
		for (Iterator i = getChildren(); i.hasNext();) {
			node = (Ice2DNode) i.next();
			node.selectAll();
		}
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visibility) {
		visible = visibility;
	}

	public void toggleVisible() {
		setVisible(!visible);
	}

	public void cleanView(Solution s) {
		Ice2DNode node = null;
		Paintable ent = null;
		for (Iterator i = getChildren(); i.hasNext();) {
			node = (Ice2DNode) i.next();

			// A child whose entity belongs to another Solution (compared by reference) is detached
			// with its whole subtree; children with no entity, or with an entity in s, are kept
			// and cleaned recursively.
			if ((ent = node.getEntity()) != null && ent.getSolution() != s) {
				node.removeFromParent();
			} else {
				node.cleanView(s);
			}
		}

	}

	protected Paintable paintable;

	public Paintable getEntity() {
		return paintable;
	}

	public void setEntity(Paintable paintable) {
		this.paintable = paintable;
	}

	public int getOrderInLayer() {
		return orderInLayer;
	}

	public void setOrderInLayer(int orderInLayer) {
		this.orderInLayer = orderInLayer;
	}

	public Ice2DLayerNode getMyLayer() {
		TreeNode self = this;

		// The walk starts at this node, so a layer node returns itself; otherwise the result is
		// the nearest layer ancestor, or null at the top.
		while (self != null) {

			if (self instanceof Ice2DLayerNode) {
				return (Ice2DLayerNode) self;
			}

			self = self.getParent();
		}

		return null;
	}

	public boolean isElevationNode() {
		return (this instanceof Ice2DElevationNode);
	}

	public boolean isElevationLayerNodeChildOfElevationLayerNode() {
		return (this instanceof Ice2DElevationLayerNode && this.getParent() instanceof Ice2DElevationNode);

	}

	public boolean isPointForElevationTranslationInChildShapeNode(Point3f worldClicked) {
		// Only direct children that are shape nodes are tested; deeper descendants are not.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			Ice2DNode node = (Ice2DNode) this.getChildAt(i);
			if (node instanceof Ice2DShapeNode) {
				Ice2DShapeNode node2 = (Ice2DShapeNode) node;
				if (node2.isPointInsideBoundingShape(worldClicked)) {
					return true;
				}
			}
		}
		return false;
	}

	// paint a moving dash.
	protected void paintMovingDashShape(Graphics2D g, Shape surfaceShape, Color firstColor, Color secondColor) {
		if (surfaceShape != null) {
			Stroke origStroke = g.getStroke();
			Pair movingDashStrokes = Strokes.getMovingDashStrokes();
			// A null firstColor skips the base pass and draws only the dash pass; the original
			// stroke is restored afterwards.
			if (firstColor != null) {
				g.setStroke((Stroke) movingDashStrokes.first);
				g.setColor(firstColor);

				g.draw(surfaceShape);
			}
			// the second stroke draws the dash over the first pass
			g.setStroke((Stroke) movingDashStrokes.second);
			g.setColor(secondColor);
			g.draw(surfaceShape);
			g.setStroke(origStroke);
		}
	}

	// portal support!
	public Selectable pickForPortal(Ray ray, Point3f offset) {
		Ice2DNode node = null;
		Selectable retEntity = null;
		for (int i = getChildCount() - 1; i >= 0; i--) {
			node = (Ice2DNode) this.getChildAt(i);
			if ((retEntity = node.pickForPortal(ray, offset)) != null) {
				return retEntity;
			}
		}

		return null;
	}

	public boolean pickAllPortals(Point3f worldClicked) {
		return false;
	}

	public void setSelectable(boolean selectable) {
	}

	private boolean forcePlotPaint;

	public boolean forcePlotPaint() {
		return forcePlotPaint;
	}

	public void setForcePlotPaint(boolean forcePlotPaint) {
		this.forcePlotPaint = forcePlotPaint;
	}

	public Point3f getOriginalBoundingCenter() {
		return null;
	}

	/**
	 * If the shape is line (degenerate) add the geometry stroke to the shape
	 * and create an area
	 */
	protected Area getWorldBoundingArea(Shape shape) {
		Area shapeArea = new Area(shape);

		// If the shapeArea is empty we assume we are dealing with a open path
		// (not a closed path that is)
		if (shapeArea.isEmpty()) {
			Set<Point2D.Float> points = Geometry2DUtils.getDisctinctPathPoints(shape);

			// Create bounding shape for open path
			if (points.size() == 2) {
				Iterator<Point2D.Float> iterator = points.iterator();
				Point2D.Float pt1 = iterator.next();
				Point2D.Float pt2 = iterator.next();

				shapeArea = new Area(Geometry2DUtils.createBoundingShapeForLine(pt1, pt2));
			}
		}

		return shapeArea;
	}

	/**
	 * Checks possible intersection between shapes.
	 */
	protected boolean shapesIntersect(Shape shape, Shape otherShape) {
		boolean intersects = false;

		if (shape != null) {
			// If shape is a rectangle, use the convenient rectangle
			// intersection method
			if (otherShape instanceof Rectangle2D) {
				intersects = shapeIntersectsRectangle(shape, (Rectangle2D) otherShape);
			}
			// Swap methods if shape is a rectangle (obviously)
			else if (shape instanceof Rectangle2D) {
				intersects = shapeIntersectsRectangle(otherShape, (Rectangle2D) shape);
			}
			// Use an area to determine intersection
			else {
				// The bounds test is a cheap filter: the exact area intersection is computed only
				// when shape touches the bounding box of otherShape.
				Area area = new Area(otherShape);

				intersects = shapeIntersectsRectangle(shape, area.getBounds2D());

				// If a general intersection between the shape boundings exists
				// use areas to determine intersection
				if (intersects) {
					// The open-path handling gives a line a non-empty area, so the intersection
					// below can succeed for lines.
					Area shapeArea = getWorldBoundingArea(shape);

					shapeArea.intersect(area);

					intersects = !shapeArea.isEmpty();
				}
			}
		}

		return intersects;
	}

	/**
	 * Checks possible intersection between shape and rectangle.
	 */
	protected boolean shapeIntersectsRectangle(Shape shape, Rectangle2D rect) {
		boolean intersection = false;

		// A line has no interior, so its segment is tested against the rectangle directly.
		if (shape instanceof Line2D) {
			intersection = rect.intersectsLine((Line2D) shape);
		}
		// Use intersects anyway
		else {
			intersection = shape.intersects(rect);
		}

		return intersection;
	}
}
