package com.dalmedex.icebox.icecore.simplepolygon;

import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Shape;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.util.LinePainter3D;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.tree.AbstractIceCadEntity;
import net.dalmedex.icecore.icecad.ice.tree.IceCadBlockRefNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadCompositeBlock;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLineNode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.icecad.ice.tree.listener.BlockRefCadListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CadSelectionListener;
import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;

import org.xith3d.scenegraph.Group;

/**
 * Responsible for drawing the polygon in the 3D window, the 2D window, and CAD.
 */
public class SimplePolyMeshPainter {
	protected Ice2DLightShapeNode shapeNode = null;
	private TransformableEntity entity;
	private LinePainter3D linePainter3D = new LinePainter3D();// Utility for drawing lines

	// Begin CAD Stuff
	private List<AbstractIceCadEntity> cadObjects = null;
	private IceCadCompositeBlock cadBlock = null;
	private IceCadBlockRefNode iceCadBlockRefNode = null;

	// End CAD Stuff

	public SimplePolyMeshPainter(TransformableEntity entity) {
		super();
		this.entity = entity;
	}

	/**
	 * Builds the shape node only on the first draw and restyles it on every later call. If
	 * getShapeFor2DDraw returns null, nothing is drawn and any existing node is left unchanged.
	 */
	public void draw2D(int layerID, Ice2DContainer container, SolutionSetting solutionSetting, SimplePolygon polyPolygon) {
		LinkedList<Point3d> tiData = polyPolygon.getTransformedPolyData();
		Shape shape = getShapeFor2DDraw(tiData);
		if (shape != null) {
			if (shapeNode == null) {
				String toDrawLayerName = polyPolygon.getLayerName();
				// The polygon's layer name defaults to "Unknown", so the entity's default layer is
				// used only after setLayerName(null).
				if (toDrawLayerName == null) {
					toDrawLayerName = entity.getDefaultLayerName();
				}
				// Creation goes through createBetter2DShapeNode, not create2DShapeNode, so
				// subclasses change node creation by overriding that method.
				shapeNode = createBetter2DShapeNode(toDrawLayerName, shape, polyPolygon.getColor());
			}
			shapeNode.setShape(shape);
			shapeNode.setFill(true);
			shapeNode.setFillColor(polyPolygon.getFillColor());
			shapeNode.setColor(polyPolygon.getColor());
			shapeNode.setFillOpacity(polyPolygon.getFillOpacity());
			shapeNode.setSemiTransparent(true);
			shapeNode.setStroke(new BasicStroke(2));
			shapeNode.setPseudoMoveable(true);
			shapeNode.setSelectionStroke(new BasicStroke(polyPolygon.getSelectionLineThickness()));
			shapeNode.setBorderOpacity(polyPolygon.getBorderOpacity());
			boolean selectable = true;
			// Without a PolygonHostAspect on the entity, the node stays selectable.
			PolygonHostAspect aspect = entity.findAspect(PolygonHostAspect.class);
			if (aspect != null) {
				selectable = aspect.canSelectInsidePolygons();
			}
			shapeNode.setSelectable(selectable);
			// Keeps the node from being added twice, and re-attaches a node detached by
			// cutFromTree2D.
			if (!container.containsNode(shapeNode)) {
				container.add(shapeNode);
			}
			// Hook for subclasses. It runs only when a shape exists, after the node is in the
			// container.
			drawAdditional2D(layerID, container, solutionSetting, polyPolygon, tiData, shape);
		}
	}

	protected void drawAdditional2D(int layerID, Ice2DContainer container, SolutionSetting solutionSetting,
			SimplePolygon polyPolygon, LinkedList<Point3d> tiData, Shape shape) {

	}

	protected Shape getShapeFor2DDraw(LinkedList<Point3d> tiPoints) {
		Shape shape = PolyUtils.getShape2D(tiPoints, false);
		return shape;
	}

	/**
	 * creates shape node for the 2D polygon
	 */
	protected Ice2DLightShapeNode create2DShapeNode(String toDrawLayerName, Shape shape, Color color) {
		return new Ice2DLightShapeNode(toDrawLayerName, entity, shape, color);
	}

	protected Ice2DLightShapeNode createBetter2DShapeNode(String toDrawLayerName, Shape shape, Color color) {
		return new Ice2DLightShapeNode(toDrawLayerName, entity, shape, color);
	}

	/**
	 * A polygon with no points throws when taking get(0). Appending the first point closes the
	 * outline: 4 corners give 5 points and 4 segments. The list is a fresh copy, so the stored
	 * points are not changed.
	 */
	public void draw3D(Group parent, int layerID, SimplePolygon polyPolygon) {
		LinkedList<Point3d> tiData = polyPolygon.getTransformedPolyData();
		tiData.add(tiData.get(0));// Make it a closed path
		LinkedList<Point3f> tPoints = new LinkedList<Point3f>();
		Iterator<Point3d> iter = tiData.iterator();
		while (iter.hasNext()) {
			Point3d p = iter.next();
			// Points are already in polygon-transformed coordinates and are mapped once more into
			// world space by the entity.
			tPoints.add(entity.convertPointToWorldSpace(new Point3f((float) p.x, (float) p.y, (float) p.z)));
		}
		linePainter3D.draw3D(parent, tPoints, entity, polyPolygon.getColor());
	}

	/**
	 * Destroys the 3D nodes.
	 */
	public void destroy3D() {
		linePainter3D.destroy3D();
	}

	/**
	 * Destroys the 2D nodes.
	 */
	public void destroy2D() {
		if (shapeNode != null) {
			shapeNode.removeFromParent();
			shapeNode = null;
		}
	}

	/**
	 * Doesn't destroy the 2D nodes, but removes them from the tree.
	 */
	public void cutFromTree2D() {
		// The node reference is kept, so the next draw2D re-adds the same node instead of building
		// a new one.
		if (shapeNode != null) {
			shapeNode.removeFromParent();
		}
	}

	/**
	 * Sets the pseudo translation for ALL nodes, but doesn't actually apply the
	 * translation on the nodes.
	 *
	 * @param translateS The pseudo translation matrix.
	 */
	public void setPseudoTranslateMatrixOn2DNodes(Matrix4f translateS) {
		if (shapeNode != null) {
			shapeNode.setPseudoTranslateMatrix(translateS);
		}
	}

	/**
	 * Sets the pseudo translation for ALL nodes, but doesn't actually apply the
	 * translation on the nodes.
	 *
	 * @param translateV The pseudo translation vector.
	 */
	public void setPseudoTranslateVectorOn2DNodes(Vector3f translateV) {
		if (shapeNode != null) {
			shapeNode.pseudoTranslate(translateV);
		}
	}

	/**
	 * Sets the pseudo rotate for ALL nodes, but doesn't actually apply the rotate on
	 * the nodes.
	 */
	public void setPseudoRotateMatrixOn2DNodes(Matrix4f rotateS) {
		if (shapeNode != null) {
			shapeNode.setPseudoRotateMatrix(rotateS);
		}
	}

	/**
	 * Sets the pseudo rotate for ALL nodes, but doesn't actually apply the rotate on
	 * the nodes.
	 */
	public void setPseudoRotateVectorOn2DNodes(Vector3f rotateV) {
		if (shapeNode != null) {
			shapeNode.pseudoRotate(rotateV);
		}
	}

	/**
	 * Cancels the pseudo translate and rotate for ALL nodes.
	 */
	public void cancelAllPseudoActions() {
		if (shapeNode != null) {
			shapeNode.resetPseudoMatrices();
		}
	}

	/**
	 * Rebuilds the CAD block for the polygon: destroys the previous CAD objects,
	 * then draws the edges and applies the rotation.
	 */
	public void drawIceCadDotNet(int layerID, IceCadNodeContainer container, IceCadIceApp iceCadIceApp, SimplePolygon polyPolygon) {
		// The erase pass runs before the destroy pass. finalDestroyCad then nulls all three CAD
		// fields, so initializeCadBlock always builds a new block and block reference here.
		destroyCad();
		finalDestroyCad();
		initializeCadBlock(container, iceCadIceApp);
		drawCADShape(container, polyPolygon, cadObjects, cadBlock, iceCadBlockRefNode);
		calculateCADRotation(container, polyPolygon, cadBlock, iceCadBlockRefNode);
	}

	/**
	 * New objects are created only when all three CAD fields are null. Otherwise the existing
	 * reference is rebound to the block and moved to the entity's current base point.
	 */
	public void initializeCadBlock(IceCadNodeContainer container, IceCadIceApp iceCadIceApp) {
		if (cadBlock == null && cadObjects == null && iceCadBlockRefNode == null) {
			cadBlock = new IceCadCompositeBlock(container);
			cadObjects = new ArrayList<AbstractIceCadEntity>();
			iceCadBlockRefNode = new IceCadBlockRefNode(container, container.getLayer(entity.getLayerName()), cadBlock, entity.getBasePointWorldSpace(), 0, 1, 1, 1);
			iceCadBlockRefNode.setCadListener(new BlockRefCadListener(iceCadIceApp.getCommandWrapperContainer(), entity, iceCadBlockRefNode));
			iceCadBlockRefNode.setSelectListener(new CadSelectionListener(iceCadIceApp.getSelectionContainer(), entity, iceCadBlockRefNode));
			iceCadBlockRefNode.setCopyListener(new CopyListener(iceCadBlockRefNode, entity, iceCadIceApp));
		} else {
			iceCadBlockRefNode.setBlock(cadBlock);
			iceCadBlockRefNode.setPosition(entity.getBasePointWorldSpace());
		}
	}

	/**
	 * Needs a non-null cadObjects list, so initializeCadBlock must run first. Closing the path
	 * gives one line per polygon edge: n points make n lines, including last-to-first.
	 */
	public void drawCADShape(IceCadNodeContainer container, SimplePolygon polyPolygon, List<AbstractIceCadEntity> cadObjects, IceCadCompositeBlock cadBlock, IceCadBlockRefNode iceCadBlockRefNode) {
		// Get the points
		LinkedList<Point3d> tiData = polyPolygon.getTransformedPolyData();
		tiData.add(tiData.get(0));// Make it a closed path
		// Draw the lines
		for (int i = 0; i < tiData.size() - 1; i++) {
			Point3d p1 = tiData.get(i);
			Point3d p2 = tiData.get(i + 1);

			// Build the edge
			Point3f pFrom = new Point3f(p1);
			// The double coordinates are narrowed to float for the CAD line.
			Point3f pTo = new Point3f(p2);

			IceCadLineNode line = new IceCadLineNode(container, cadBlock, pFrom, pTo);
			line.setCadColor(-1);

			// Keep the handle so we can clear it later
			cadObjects.add(line);
		}
	}

	/**
	 * When the nearest SimplePolygonEntity ancestor shares this entity's base point within 0.001,
	 * the block takes the ancestor's rotation. Otherwise it takes the entity's own.
	 */
	public void calculateCADRotation(IceCadNodeContainer container, SimplePolygon polyPolygon, IceCadCompositeBlock cadBlock, IceCadBlockRefNode iceCadBlockRefNode) {
		boolean isRect = false;
		SimplePolygonEntity parent = NodeAspectUtilities.getParent(entity, new EntityClassFilter<>(SimplePolygonEntity.class));
		if (parent != null && MathUtilities.isSamePoint(entity.getBasePointWorldSpace(), parent.getBasePointWorldSpace(), 0.001f)) {
			isRect = true;
			iceCadBlockRefNode.setRotation(parent.getRotation());
		}
		if (!isRect) {
			iceCadBlockRefNode.setRotation(entity.getRotation());
		}
	}

	/**
	 * Removes and erases things from CAD.
	 */
	public void destroyCad() {
		// Delete the nodes
		if (cadObjects != null) {
			for (AbstractIceCadEntity obj : cadObjects) {
				if (obj != null) {
					obj.erase();
				}
			}
		}
		// Remove the block from the cad database
		{
			if (iceCadBlockRefNode != null) {
				iceCadBlockRefNode.destroy();
			}
			if (cadBlock != null) {
				cadBlock.destroy();
			}
		}
	}

	/**
	 * Clears the list and nulls every CAD field. Afterwards, initializeCadBlock takes its create
	 * branch.
	 */
	public void finalDestroyCad() {
		if (cadObjects != null) {
			for (AbstractIceCadEntity obj : cadObjects) {
				obj.destroy();
			}
			cadObjects.clear();
		}
		// Final destroy
		{
			if (iceCadBlockRefNode != null) {
				iceCadBlockRefNode.destroy();
			}
			if (cadBlock != null) {
				cadBlock.destroy();
			}
		}
		iceCadBlockRefNode = null;
		cadBlock = null;
		cadObjects = null;
	}

	protected TransformableEntity getEntity() {
		return entity;
	}

	public void set3DLayer(int layerID) {
		linePainter3D.set3DLayer(layerID);
	}

	public void set3DTransparency(float transparency) {
		linePainter3D.set3DTransparency(transparency);
	}
}
