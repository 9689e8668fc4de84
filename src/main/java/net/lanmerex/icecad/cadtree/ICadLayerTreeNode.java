package net.lanmerex.icecad.cadtree;

import com.inzoom.comjni.ComJniException;

import java.util.ArrayList;

import jcw.AutoCAD.AcadDocument;
import jcw.AutoCAD.IAcadLayer;

import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;

import org.apache.log4j.Logger;

/**
 * A layer of the CAD drawing. The nodes under it are drawn on this layer: when the layer is
 * added or updated it is made the drawing's active layer, so the children processed after it
 * land on it. It keeps the layer's name, colour (AutoCAD colour index), lock state and
 * visibility and puts them on the CAD layer.
 */
public class ICadLayerTreeNode extends ICadTreeNode {

	private static Logger logger = Logger.getLogger(ICadLayerTreeNode.class);

	private final String layerName;
	private int color;
	private boolean locked = false;
	private boolean visible = true;
	private IAcadLayer cadLayer = null;

	/**
	 * @param entity the ICE entity of the layer; layers normally have none (null)
	 * @param layerName the name of the layer in the drawing
	 * @param color the AutoCAD colour index of the layer
	 */
	public ICadLayerTreeNode(CADPaintable entity, String layerName, int color) {
		super(entity);
		this.layerName = layerName;
		this.color = color;
	}

	public String getLayerName() {
		return layerName;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * @return the layer in the drawing, or null before the node was added to it
	 */
	public IAcadLayer getCadLayer() {
		return cadLayer;
	}

	/**
	 * @return this node: a layer is its own layer node
	 */
	@Override
	public ICadLayerTreeNode getLayerNode() {
		return this;
	}

	private AcadDocument getDocument() {
		ICadRootNode root = getRootNode();
		return (root == null) ? null : root.getCadDocument();
	}

	/**
	 * Creates the layer in the drawing (or takes the one of that name), sets its properties and
	 * makes it the active layer.
	 */
	@Override
	public void addToCad(Object target) {
		AcadDocument document = getDocument();
		if (document == null) {
			logger.debug("Layer " + layerName + " has no drawing to be added to.");
			return;
		}
		try {
			cadLayer = document.getLayers().add(layerName);
			incrementCadOpsCounter();
			applyProperties();
			document.setActiveLayer(cadLayer);
			incrementCadOpsCounter();
		} catch (ComJniException e) {
			logger.debug("Error adding layer " + layerName + " to the drawing: " + e.getMessage());
		}
	}

	/**
	 * Puts the layer's properties on the CAD layer again and makes it the active layer.
	 */
	@Override
	public void updateInCad(Object target) {
		if (cadLayer == null) {
			addToCad(target);
			return;
		}
		try {
			applyProperties();
			AcadDocument document = getDocument();
			if (document != null) {
				document.setActiveLayer(cadLayer);
				incrementCadOpsCounter();
			}
		} catch (ComJniException e) {
			logger.debug("Error updating layer " + layerName + " in the drawing: " + e.getMessage());
		}
	}

	/**
	 * Deletes the layer from the drawing.
	 */
	@Override
	public void deleteFromCad(Object target) {
		if (cadLayer == null) {
			return;
		}
		try {
			cadLayer.delete();
			incrementCadOpsCounter();
		} catch (ComJniException e) {
			logger.debug("Error deleting layer " + layerName + " from the drawing: " + e.getMessage());
		}
		cadLayer = null;
	}

	private void applyProperties() throws ComJniException {
		cadLayer.setColor(color);
		cadLayer.setLayerOn(visible);
		cadLayer.setLock(locked);
		incrementCadOpsCounter();
	}

	/**
	 * Takes the lock state, visibility and colour back from the CAD layer (the user may have
	 * changed them in the drawing).
	 */
	@Override
	public void refreshValuesFromCadEntity() {
		if (cadLayer == null) {
			return;
		}
		try {
			locked = cadLayer.getLock();
			visible = cadLayer.getLayerOn();
			color = cadLayer.getColor();
		} catch (ComJniException e) {
			logger.debug("Error reading layer " + layerName + " from the drawing: " + e.getMessage());
		}
	}

	/**
	 * A layer is not on a layer; nothing is done.
	 */
	@Override
	public void setLayer(String layerName) throws ComJniException {
	}

	/**
	 * Redraws the nodes on the layer.
	 */
	@Override
	public void redraw(Object pCadObject) {
		ArrayList<ICadTreeNode> children = getChildren();
		if (children == null) {
			return;
		}
		for (ICadTreeNode child : new ArrayList<ICadTreeNode>(children)) {
			child.redraw(pCadObject);
		}
	}

	@Override
	public String toString() {
		return "Layer " + layerName;
	}
}
