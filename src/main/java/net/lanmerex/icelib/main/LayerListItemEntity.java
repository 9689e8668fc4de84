package net.lanmerex.icelib.main;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.canvas2d.IceLayer;
import net.lanmerex.icebox.canvas2d.IceLayerDefinitions;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;

/**
 * Persists one Ice2DLayerNode's settings as XML child elements and rebuilds a fresh node from them
 * on load.
 */
public class LayerListItemEntity extends EntityObject {

	// The current ice2DLayerNode that this represents
	private Ice2DLayerNode currentLayer = null;
	private int layerLocation = 0;

	// Constructor
	public LayerListItemEntity(String id) {
		super(id);
		return;
	}

	/**
	 * Default constructor
	 */
	public LayerListItemEntity() {
		super("LayerListItemEntity");
		return;
	}

	/**
	 * @see net.lanmerex.icelib.main.EntityObject#writeXMLFields(net.lanmerex.xmlFiles.XMLWriter,
	 *      net.lanmerex.utilities.PersistentFileManager.FileWriter)
	 */
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fw) throws IOException {
		// With no current layer nothing is written. The element names must match those read in
		// setFieldInfoFromXML.
		if (currentLayer != null) {

			writer.writeTextElement("name", currentLayer.getLayerId());
			writer.writeTextElement("isVisible", currentLayer.isVisible() + "");
			writer.writeTextElement("isLocked", currentLayer.isLocked() + "");
			writer.writeTextElement("transparency3D", currentLayer.getTransparency3D() + "");
			// Save the layer location as well
			writer.writeTextElement("layerLocation", currentLayer.getLayerLocation() + "");
		}
	}

	/**
	 * @see net.lanmerex.icelib.main.EntityObject#setFieldInfoFromXML(net.dalmedex.icebox.utilities.Node, javax.swing.tree.DefaultMutableTreeNode,
	 *      net.lanmerex.utilities.PersistentFileManager.FileReader)
	 */
	protected void setFieldInfoFromXML(Node node, DefaultMutableTreeNode defaultTreeNode, PersistentFileManager.FileReader fr) {

		// The layer name
		String layerName = getStringValueFromXML("name", node, "UNKnown").trim();
		// When an element is missing, the layer loads visible and also locked, since both defaults
		// are true.
		boolean isVisible = getBooleanValueFromXML("isVisible", node, true);
		boolean isLocked = getBooleanValueFromXML("isLocked", node, true);

		// A missing transparency3D element loads as 0.
		float transparency3D = XmlFileUtilities.getFloatValueFromXML("transparency3D", node, new Float(0));

		// Getting layer location from XML
		layerLocation = getIntValueFromXML("layerLocation", node, 0);

		// A stored name of "Angry", in any case, is read as "Notifications". This happens before
		// the definition lookup, so the always-visible flag comes from the Notifications
		// definition.
		if (layerName.equalsIgnoreCase("Angry")) {
			layerName = "Notifications";
		}

		// Check to see if it's visible always

		IceLayer foundLayer = IceLayerDefinitions.getLayer(layerName);

		// The always-visible flag is not stored in the file. It comes from the layer definitions,
		// and a name with no definition gets false.
		boolean boVal = false;
		if (foundLayer != null) {
			boVal = foundLayer.isAlwaysVisible();
		}

		// The current layer as a layer node
		currentLayer = new Ice2DLayerNode(layerName);
		currentLayer.setVisible(isVisible);
		currentLayer.setAlwaysVisible(boVal);
		currentLayer.setLocked(isLocked);
		currentLayer.setTransparency3D(transparency3D);

		// Setting the layer location from the XML loaded value
		currentLayer.setSavedLayerLocation(layerLocation);
	}

	/**
	 * @return Returns the currentLayer.
	 */
	public Ice2DLayerNode getCurrentLayer() {
		return currentLayer;
	}

	/**
	 * @param currentLayer
	 *            The currentLayer to set.
	 */
	public void setCurrentLayer(Ice2DLayerNode currentLayer) {
		this.currentLayer = currentLayer;
	}

	/**
	 * @return the layer location read when loading the file
	 */
	public int getLayerLocation() {
		// This is only set by setFieldInfoFromXML. It stays 0 before loading or when the element
		// is absent, and setCurrentLayer does not change it.
		return layerLocation;
	}
}
