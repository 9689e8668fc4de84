/*
 * A placeable electrical panel that keeps panel-wide settings and per-slot circuit settings. The
 * panel-wide settings are name, location, rating and two service voltages; the per-slot settings
 * are pole overrides, descriptions and breaker ratings. It saves them to XML and copies them into
 * clones. It exposes one connection group holding a hot, neutral, ground and isolated-ground
 * terminal per circuit; the group is built on first use and rebuilt whenever the circuit count
 * changes. After the main solution solves, postSolve rebuilds the node's tree, relinks flagged
 * terminals through the pointer manager, and then solves child schedules against this panel.
 * Setters report changes to the ElectricalPanelNode, and paint lays the four terminal groups out
 * on a connection canvas.
 */
package net.dalmedex.catalogs.cableSystem;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Moveable3D;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitDataCollection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.Connection;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionGroup;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionHost;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ConnectionType;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.EditableConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalNode;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalPanelNode;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPostSolveListener;
import net.dalmedex.icecore.basemodule.interfaces.SolutionPreSolveListener;

public class ElectricalPanel extends TransformableTriggerUser implements Moveable3D, ElectricalPathableEntity,
		ConnectionHost, EditableConnectionEntity, SolutionPostSolveListener
{

	/**
	 * Identifier returned by the pointer manager when solve registers this panel. It is written to
	 * XML, copied into clones, and used as the entity index of every ConnectionPointer that names
	 * one of this panel's terminals.
	 */
	private int entityPointerID;
	/**
	 * Built during field initialisation through the overridable factory. The setters cast it to
	 * ElectricalPanelNode, so an override must still return that type.
	 */
	protected ElectricalNode node = createElectricalNode();
	/**
	 * Number of circuit slots. Each validation pass creates this many terminals of each of the
	 * four types, numbered 1 to circuits.
	 */
	private int circuits = 42;
	private String panelName = "";
	private String panelLocation = "";
	private Float panelRating = 100.0f;
	private Float panelService1 = 120.0f;
	private Float panelService2 = 208.0f;
	/**
	 * Panel-wide pole count. setPole removes a slot's entry instead of storing this value, so
	 * poleMap only holds slots that differ from it.
	 */
	private int poleType = 1;
	private Map<Integer, Integer> poleMap = new HashMap<Integer, Integer>();
	/**
	 * Slot number to description; a slot with no entry reads back as "".
	 */
	private Map<Integer, String> descriptionMap = new HashMap<Integer, String>();

	/**
	 * Element names shared by the XML writer and reader methods below; renaming one changes what
	 * older saved files load.
	 */
	private static final String CIRCUITS_NODE = "circuits";
	private static final String PANEL_NAME_NODE = "panelName";
	private static final String PANEL_LOCATION_NODE = "panelLocation";
	private static final String PANEL_RATING_NODE = "panelRating";
	private static final String PANEL_SERVICE1_NODE = "panelService1";
	private static final String PANEL_SERVICE2_NODE = "panelService2";
	private static final String POLE_TYPE_NODE = "poleType";
	private static final String DESCRIPTION_MAP_NODE = "descriptionMap";
	private static final String POLE_MAP_NODE = "poleMap";
	private static final String RATING_MAP_NODE = "ratingMap";
	private static final String MAP_ENTRY_NODE = "mapEntry";
	private static final String KEY_NODE = "key";
	private static final String VALUE_NODE = "value";
	private static final String ENTITY_INDEX_NODE = "entityPointerID";

	/**
	 * Rating reported for any slot without an entry in ratingMap. setRating removes a slot's entry
	 * rather than storing a value within 0.001 of this one.
	 */
	private static final float DEFAULT_RATING = 20f;
	private Map<Integer, Float> ratingMap = new HashMap<Integer, Float>();

	/**
	 * Maps ConnectionPointers to connections and entity indices to hosts. Rebuilds look up linked
	 * terminals here, and it is saved with the panel.
	 */
	private ConnectionPointerManager pointerManager = new ConnectionPointerManager();
	/**
	 * Stays null until getConnectionGroup or setNumberOfCircuits first builds it; it holds only
	 * PanelConnection instances.
	 */
	private ConnectionGroup group;
	/**
	 * Keyed by the string form of a ConnectionType; each value is circuits / 2, the row count used
	 * by the paint methods to size each group.
	 */
	private Map<String, Integer> connectionNumMap = new HashMap<String, Integer>();

	public ElectricalPanel(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	/**
	 * A fresh panel with the same id, type and option receives this panel's fields through
	 * buildClone.
	 */
	public Object clone()
	{
		return buildClone(new ElectricalPanel(getId(), currentType, currentOption));
	}

	@Override
	public EntityObject frameClone(EntityObject precedentEntity)
	{
		return buildFrameClone(new ElectricalPanel(getId(), getCurrentType(), getCurrentOption()), precedentEntity);
	}

	/**
	 * The centre sits half the Y dimension below the origin; for example, a Y dimension of 2 gives
	 * (0, -1, 0).
	 */
	@Override
	protected void calculateGeometricCenter()
	{
		setGeometricCenterPointLocal(new Point3f(0, -getYDimension() / 2, 0.0f));
	}

	/**
	 * Ignores isOrtho and always passes true to the superclass. It then adds a rule that snaps the
	 * origin against objects tagged as walls, turned 270 degrees.
	 */
	@Override
	protected SimpleSnapper addSimpleSnappables(boolean isOrtho, SimpleSnapper snapper)
	{
		snapper = super.addSimpleSnappables(true, snapper);
		snapper.addPointToLineSnapRule("Lanmerex_Wall", new Point3f(0.0f, 0.0f, 0.0f), (float) Math.toRadians(270), 10.0f,
				true, true, true);
		return snapper;
	}

	@Override
	public boolean isAuto3DShadow()
	{
		return IceBoxApp.CABLE_SYSTEM_AUTO_SHADOW;
	}

	@Override
	public String getPropertyEditorCategoryDefault()
	{
		return "Electrical Panel Properties";
	}

	@Override
	public boolean isShooter()
	{
		return false;
	}

	@Override
	public boolean isTarget(HashSet<ElectricalPathableEntity> items)
	{
		return false;
	}

	@Override
	public boolean isFullyConnected()
	{
		return true;
	}

	/**
	 * Counts as connected as soon as any ElectricalCableConnection child exists; isFullyConnected
	 * above returns true unconditionally.
	 */
	@Override
	public boolean isConnected()
	{
		return getChildByClass(ElectricalCableConnection.class) != null;
	}

	@Override
	public boolean wireToSlab()
	{
		return true;
	}

	@Override
	public boolean wireToDeck()
	{
		return true;
	}

	@Override
	protected void calculateNamedPoints()
	{
		super.calculateNamedPoints();
		// Places the warning marker halfway along the X dimension, level with the origin.
		getNamedPointLocal("Warning_Location_Point").set(this.getXDimension() / 2, 0.0f, 0.0f);
	}

	public DrawMode[] getInsertionTypes()
	{
		return new DrawMode[] { DrawMode.STAMP };
	}

	@Override
	public void solve()
	{
		// Registration only happens for a modified panel. The current ID is passed in and the
		// returned one is kept, so a panel may keep the same ID across solves.
		if (isModified())
		{
			node.checkNeedsRebuild();
			entityPointerID = pointerManager.registerEntity(entityPointerID, this);
		}
		super.solve();
	}

	/**
	 * Terminal trees are destroyed and the group is flagged while the panel is still in the tree;
	 * the node check runs only after removal.
	 */
	@Override
	public void cutFromTree()
	{
		destroyElectricalTree();
		getConnectionGroup(1).notifyNeedsRebuild();
		super.cutFromTree();
		node.checkNeedsRebuild();
	}

	/**
	 * Runs during field initialisation, before any subclass fields are assigned, so an override
	 * cannot rely on its own fields.
	 */
	protected ElectricalNode createElectricalNode()
	{
		return new ElectricalPanelNode(this);
	}

	public ElectricalNode getElectricalNode()
	{
		return node;
	}

	@Override
	public void collectSolutionSolveListeners(Collection<SolutionPreSolveListener> preSolveListeners,
			Collection<SolutionPostSolveListener> postSolveListeners)
	{
		// Registering as a post-solve listener is what makes postSolve run.
		postSolveListeners.add(this);
		super.collectSolutionSolveListeners(preSolveListeners, postSolveListeners);
	}

	/**
	 * Non-main solutions are ignored. The order matters: the node's tree first, then the terminal
	 * links, then each child schedule solved against this panel.
	 */
	public void postSolve(Solution solution)
	{
		if (solution.isMainSolution())
		{
			node.rebuildElectricalTree(null, new HashSet<>());
			rebuildElectricalTree();
			for (Iterator scheduleItr = getChildrenByClass(ElectricalSchedule.class, false, true).iterator(); scheduleItr
					.hasNext();)
			{
				ElectricalSchedule schedule = (ElectricalSchedule) scheduleItr.next();
				schedule.solveSchedule(this);
			}
		}
	}

	public int getNumberOfCircuits()
	{
		return circuits;
	}

	/**
	 * Does nothing when the count is unchanged. Otherwise it notifies the node and rebuilds the
	 * group; for example, going from 42 to 40 drops the pointers of terminals 41 and 42 of every
	 * type.
	 */
	public void setNumberOfCircuits(int number)
	{
		if (circuits != number)
		{
			circuits = number;
			((ElectricalPanelNode) node).notifyNumberOfCircuitsChanged();
			validateConnectionGroup();
		}
	}

	public String getPanelName()
	{
		return panelName;
	}

	public void setPanelName(String panelName)
	{
		// Only a changed name notifies the node of a circuit data change.
		if (!this.panelName.equals(panelName))
		{
			this.panelName = panelName;
			((ElectricalPanelNode) node).notifyCircuitDataChange();
		}
	}

	public String getPanelLocation()
	{
		return panelLocation;
	}

	public void setPanelLocation(String panelLocation)
	{
		if (!this.panelLocation.equals(panelLocation))
		{
			this.panelLocation = panelLocation;
			((ElectricalPanelNode) node).notifyCircuitDataChange();
		}
	}
	
	public Float getPanelRating()
	{
		return panelRating;
	}
	
	public void setPanelRating(Float panelRating)
	{
		if (this.panelRating != panelRating)
		{
			this.panelRating = panelRating;
			((ElectricalPanelNode) node).notifyCircuitDataChange();
		}
	}
	
	public Float getPanelService1()
	{
		return panelService1;
	}
	
	public void setPanelService1(Float panelService1)
	{
		if (this.panelService1 != panelService1)
		{
			this.panelService1 = panelService1;
			((ElectricalPanelNode) node).notifyCircuitDataChange();
		}
	}
	
	public Float getPanelService2()
	{
		return panelService2;
	}
	
	public void setPanelService2(Float panelService2)
	{
		if (this.panelService2 != panelService2)
		{
			this.panelService2 = panelService2;
			((ElectricalPanelNode) node).notifyCircuitDataChange();
		}
	}

	public int getPoleType()
	{
		return poleType;
	}

	/**
	 * Marks a change when the type differs or when a reset clears a non-empty poleMap, and sends
	 * at most one pole notification. A reset removes every per-slot override.
	 */
	public void setPoleType(int poleType, boolean isReset)
	{
		boolean changed = false;
		if (this.poleType != poleType)
		{
			this.poleType = poleType;
			changed = true;
		}
		if (isReset)
		{
			if (!poleMap.isEmpty())
			{
				changed = true;
			}
			poleMap.clear();
		}
		if (changed)
		{
			((ElectricalPanelNode) node).notifyPolesChanged();
		}
	}

	/**
	 * Returns null when the slot has no override stored.
	 */
	public Integer getPole(int index)
	{
		return poleMap.get(index);
	}

	/**
	 * A null pole, or one equal to the panel's pole type, removes the slot's entry; any other
	 * value is stored. For example, with pole type 1, setPole(5, 2) stores 5→2 and setPole(5, 1)
	 * removes it again.
	 */
	public void setPole(int index, Integer pole)
	{
		boolean changed = false;
		if (pole != null && pole != getPoleType())
		{
			if (poleMap.put(index, pole) != pole)
			{
				changed = true;
			}
		}
		else
		{
			if (poleMap.remove(index) != pole)
			{
				changed = true;
			}
		}
		if (changed)
		{
			((ElectricalPanelNode) node).notifyPolesChanged();
		}
	}

	/**
	 * Missing slots read as "" instead of null.
	 */
	public String getDescription(int slot)
	{
		String description = descriptionMap.get(slot);
		if (description != null)
		{
			return description;
		}
		return "";
	}

	/**
	 * A null description clears the slot. A change notifies the node of a circuit data change, as
	 * the rating setters do.
	 */
	public void setDescription(int slot, String description)
	{
		boolean changed = false;
		if (description == null)
		{
			if (descriptionMap.remove(slot) != description)
			{
				changed = true;
			}
		}
		else if (descriptionMap.put(slot, description) != description)
		{
			changed = true;
		}
		if (changed)
		{
			((ElectricalPanelNode) node).notifyCircuitDataChange();
		}
	}
	
	@Override
	protected void writeXMLFields(XMLWriter writer, PersistentFileManager.FileWriter fileWriter) throws IOException
	{
		// The superclass fields go first. Scalars are written as text, then the three maps as
		// nested mapEntry key/value pairs, and the pointer manager's fields last.
		super.writeXMLFields(writer, fileWriter);
		writer.writeTextElement(CIRCUITS_NODE, circuits + "");
		writer.writeTextElement(PANEL_NAME_NODE, panelName);
		writer.writeTextElement(PANEL_LOCATION_NODE, panelLocation);
		writer.writeTextElement(PANEL_RATING_NODE, panelRating + "");
		writer.writeTextElement(PANEL_SERVICE1_NODE, panelService1 + "");
		writer.writeTextElement(PANEL_SERVICE2_NODE, panelService2 + "");
		writer.writeTextElement(POLE_TYPE_NODE, poleType + "");
		writer.writeTextElement(ENTITY_INDEX_NODE, entityPointerID + "");
		writeXMLDescriptionMap(writer);
		writeXMLPoleMap(writer);
		writeXMLRatingMap(writer);
		pointerManager.writeXMLFields(writer);
	}

	/**
	 * Entries come out in HashMap iteration order, which is unspecified; the reader does not
	 * depend on it.
	 */
	private void writeXMLDescriptionMap(XMLWriter writer) throws IOException
	{
		writer.writeElement(DESCRIPTION_MAP_NODE);
		Integer key;
		String val;
		for (Iterator<Integer> keyItr = descriptionMap.keySet().iterator(); keyItr.hasNext();)
		{
			key = keyItr.next();
			val = descriptionMap.get(key);
			writer.writeElement(MAP_ENTRY_NODE);
			writer.writeTextElement(KEY_NODE, key + "");
			writer.writeTextElement(VALUE_NODE, val);
			writer.closeElement(MAP_ENTRY_NODE);
		}
		writer.closeElement(DESCRIPTION_MAP_NODE);
	}

	private void writeXMLPoleMap(XMLWriter writer) throws IOException
	{
		writer.writeElement(POLE_MAP_NODE);
		Integer key;
		Integer val;
		for (Iterator<Integer> keyItr = poleMap.keySet().iterator(); keyItr.hasNext();)
		{
			key = keyItr.next();
			val = poleMap.get(key);
			writer.writeElement(MAP_ENTRY_NODE);
			writer.writeTextElement(KEY_NODE, key + "");
			writer.writeTextElement(VALUE_NODE, val + "");
			writer.closeElement(MAP_ENTRY_NODE);
		}
		writer.closeElement(POLE_MAP_NODE);
	}

	private void writeXMLRatingMap(XMLWriter writer) throws IOException
	{
		writer.writeElement(RATING_MAP_NODE);
		Integer key;
		Float val;
		for (Iterator<Integer> keyItr = ratingMap.keySet().iterator(); keyItr.hasNext();)
		{
			key = keyItr.next();
			val = ratingMap.get(key);
			writer.writeElement(MAP_ENTRY_NODE);
			writer.writeTextElement(KEY_NODE, key + "");
			writer.writeTextElement(VALUE_NODE, val + "");
			writer.closeElement(MAP_ENTRY_NODE);
		}
		writer.closeElement(RATING_MAP_NODE);
	}

	/**
	 * Each scalar takes its current value as the default, so a missing element leaves that field
	 * unchanged. The maps, in contrast, are cleared before reading.
	 */
	@Override
	protected void setFieldInfoFromXML(Node virtualNode, DefaultMutableTreeNode loadErrorNode,
			PersistentFileManager.FileReader fileReader)
	{
		super.setFieldInfoFromXML(virtualNode, loadErrorNode, fileReader);
		circuits = XmlFileUtilities.getIntValueFromXML(CIRCUITS_NODE, virtualNode, circuits);
		panelName = XmlFileUtilities.getStringValueFromXML(PANEL_NAME_NODE, virtualNode, panelName);
		panelLocation = XmlFileUtilities.getStringValueFromXML(PANEL_LOCATION_NODE, virtualNode, panelLocation);
		panelRating = XmlFileUtilities.getFloatValueFromXML(PANEL_RATING_NODE, virtualNode, panelRating);
		panelService1 = XmlFileUtilities.getFloatValueFromXML(PANEL_SERVICE1_NODE, virtualNode, panelService1);
		panelService2 = XmlFileUtilities.getFloatValueFromXML(PANEL_SERVICE2_NODE, virtualNode, panelService2);
		poleType = XmlFileUtilities.getIntValueFromXML(POLE_TYPE_NODE, virtualNode, poleType);
		entityPointerID = XmlFileUtilities.getIntValueFromXML(ENTITY_INDEX_NODE, virtualNode, entityPointerID);
		setXMLDescriptionMap(virtualNode);
		setXMLPoleMap(virtualNode);
		setXMLRatingMap(virtualNode);
		pointerManager.setFieldInfoFromXML(virtualNode);
	}

	/**
	 * Any child whose key or value lookup falls back to the null default is skipped, so stray or
	 * partial entries are ignored.
	 */
	private void setXMLDescriptionMap(Node virtualNode)
	{
		descriptionMap.clear();
		Node tmpNode = XmlFileUtilities.findChildNodeByName(DESCRIPTION_MAP_NODE, virtualNode);
		if (tmpNode != null)
		{
			NodeList mapNodes = tmpNode.getChildNodes();
			for (int i = 0; i < mapNodes.getLength(); i++)
			{
				Node node = mapNodes.item(i);
				Integer key = XmlFileUtilities.getIntValueFromXML(KEY_NODE, node, null);
				String val = XmlFileUtilities.getStringValueFromXML(VALUE_NODE, node, null);
				if (key != null && val != null)
				{
					descriptionMap.put(key, val);
				}
			}
		}
	}

	/**
	 * Same entry format as descriptions, with both key and value parsed as integers.
	 */
	private void setXMLPoleMap(Node virtualNode)
	{
		poleMap.clear();
		Node tmpNode = XmlFileUtilities.findChildNodeByName(POLE_MAP_NODE, virtualNode);
		if (tmpNode != null)
		{
			NodeList mapNodes = tmpNode.getChildNodes();
			for (int i = 0; i < mapNodes.getLength(); i++)
			{
				Node node = mapNodes.item(i);
				Integer key = XmlFileUtilities.getIntValueFromXML(KEY_NODE, node, null);
				Integer val = XmlFileUtilities.getIntValueFromXML(VALUE_NODE, node, null);
				if (key != null && val != null)
				{
					poleMap.put(key, val);
				}
			}
		}
	}

	/**
	 * Same entry format, with the value parsed as a float.
	 */
	private void setXMLRatingMap(Node virtualNode)
	{
		ratingMap.clear();
		Node tmpNode = XmlFileUtilities.findChildNodeByName(RATING_MAP_NODE, virtualNode);
		if (tmpNode != null)
		{
			NodeList mapNodes = tmpNode.getChildNodes();
			for (int i = 0; i < mapNodes.getLength(); i++)
			{
				Node node = mapNodes.item(i);
				Integer key = XmlFileUtilities.getIntValueFromXML(KEY_NODE, node, null);
				Float val = XmlFileUtilities.getFloatValueFromXML(VALUE_NODE, node, null);
				if (key != null && val != null)
				{
					ratingMap.put(key, val);
				}
			}
		}
	}

	/**
	 * The maps are copied into new HashMaps so edits to the clone leave the source untouched, and
	 * the pointer manager is cloned as well. The node, group and connectionNumMap are not copied:
	 * the clone keeps its own node and builds its group on first use.
	 */
	public ElectricalPanel buildClone(ElectricalPanel clonedObject)
	{
		super.buildClone(clonedObject);
		clonedObject.circuits = circuits;
		clonedObject.panelName = panelName;
		clonedObject.panelLocation = panelLocation;
		clonedObject.panelRating = panelRating;
		clonedObject.panelService1 = panelService1;
		clonedObject.panelService2 =  panelService2;
		clonedObject.poleType = poleType;
		clonedObject.descriptionMap = new HashMap<Integer, String>(descriptionMap);
		clonedObject.poleMap = new HashMap<Integer, Integer>(poleMap);
		clonedObject.ratingMap = new HashMap<Integer, Float>(ratingMap);
		clonedObject.entityPointerID = entityPointerID;
		clonedObject.pointerManager = pointerManager.clone();
		return clonedObject;
	}

	/**
	 * For example, a slot never given a rating returns 20.
	 */
	public Float getRating(int slot)
	{
		Float rating = ratingMap.get(slot);
		
		if (rating == null)
		{
			rating = DEFAULT_RATING;
		}
		
		return rating;
	}

	/**
	 * A rating within 0.001 of 20, such as 20.0005, clears the slot's entry; any other value, such
	 * as 30, is stored. A change notifies the node of a circuit data change.
	 */
	public void setRating(int slot, Float rating)
	{
		boolean changed = false;
		if (MathUtilities.isSameFloat(DEFAULT_RATING, rating, 0.001f))
		{
			// default rating, so drop any stored override
			if (ratingMap.remove(slot) != rating)
			{
				changed = true;
			}
		}
		else
		{
			// non-default rating, store it for this slot
			if (ratingMap.put(slot, rating) != rating)
			{
				changed = true;
			}
		}
		if (changed)
		{
			((ElectricalPanelNode) node).notifyCircuitDataChange();
		}
	}

	@Override
	public ConnectionPointerManager getConnectionPointerManager()
	{
		return pointerManager;
	}

	/**
	 * Returns the entity's world matrix rotated 90 degrees about the X axis.
	 */
	@Override
	public Matrix4f getConnectionSpaceMatrix()
	{
		// The world matrix is copied so the entity's own matrix is not changed. Post-multiplying
		// applies the X rotation to points before the world transform.
		Matrix4f matrix = new Matrix4f(getEntWorldSpaceMatrix());
		Matrix4f rotationMatrix = new Matrix4f();
		rotationMatrix.setIdentity();
		rotationMatrix.rotX((float) Math.toRadians(90));
		matrix.mul(rotationMatrix);
		return matrix;
	}

	/**
	 * The group is created before destroyElectricalTree runs, so that method's getConnectionGroup
	 * call sees a non-null group and does not recurse. A fresh list of 4 × circuits terminals is
	 * built (168 for 42 circuits). For each old terminal missing from the new list, the pointer
	 * keyed by that terminal is removed and, when one comes back, the returned pointer is removed
	 * too. The new list then replaces the old one.
	 */
	private void validateConnectionGroup()
	{
		if (group == null)
		{
			group = new ConnectionGroup();
		}

		destroyElectricalTree();

		ArrayList<Connection> cableConnections = new ArrayList<Connection>();

		validateHotGroup(cableConnections);
		validateNeutralGroup(cableConnections);
		validateGroundGroup(cableConnections);
		validateIsoGroundGroup(cableConnections);

		if (group.getConnections() != null)
		{
			for (Connection connection : group.getConnections())
			{
				if (!containsConnection(cableConnections, connection))
				{
					ConnectionPointer pointer = pointerManager.removeConnectionPointer(new ConnectionPointer(
							entityPointerID, 1, connection.getConnectionType(), connection
									.getTypeIndex()));
					if (pointer != null)
					{
						pointerManager.removeConnectionPointer(pointer);
					}
				}
			}
		}
		group.setConnections(cableConnections);
	}

	/**
	 * Matches by type and index rather than identity, because every validation pass builds new
	 * terminal objects.
	 */
	private boolean containsConnection(Collection<Connection> collection, Connection find)
	{
		for (Connection connection : collection)
		{
			if (connection.getConnectionType() == find.getConnectionType()
					&& connection.getTypeIndex() == find.getTypeIndex())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Hot terminals are numbered 1 to n. The row count stored is n / 2 using integer division, so
	 * 42 circuits give 21 rows and 43 also give 21.
	 */
	private void validateHotGroup(Collection<Connection> connections)
	{
		for (int index = 0; index < getNumberOfCircuits(); index++)
		{
			connections.add(new PanelConnection(ConnectionType.HOT, index + 1));
		}
		connectionNumMap.put(ConnectionType.HOT + "", getNumberOfCircuits() / 2);
	}

	private void validateNeutralGroup(Collection<Connection> connections)
	{
		for (int index = 0; index < getNumberOfCircuits(); index++)
		{
			connections.add(new PanelConnection(ConnectionType.NEUTRAL, index + 1));
		}
		connectionNumMap.put(ConnectionType.NEUTRAL + "", getNumberOfCircuits() / 2);
	}

	private void validateGroundGroup(Collection<Connection> connections)
	{
		for (int index = 0; index < getNumberOfCircuits(); index++)
		{
			connections.add(new PanelConnection(ConnectionType.GROUND, index + 1));
		}
		connectionNumMap.put(ConnectionType.GROUND + "", getNumberOfCircuits() / 2);
	}

	private void validateIsoGroundGroup(Collection<Connection> connections)
	{
		for (int index = 0; index < getNumberOfCircuits(); index++)
		{
			connections.add(new PanelConnection(ConnectionType.ISOLATED_GROUND, index + 1));
		}
		connectionNumMap.put(ConnectionType.ISOLATED_GROUND + "", getNumberOfCircuits() / 2);
	}

	/**
	 * All flagged trees are destroyed before any terminal rebuilds. Child schedules are notified
	 * only when at least one terminal was flagged. The casts rely on the group holding only
	 * PanelConnection instances.
	 */
	private void rebuildElectricalTree()
	{
		boolean anyRebuild = false;
		
		for (Connection connection : getConnectionGroup(1).getConnections())
		{
			if (((PanelConnection) connection).needsRebuild)
			{
				anyRebuild = true;
			}
			((PanelConnection) connection).destroyConnectionTree();
		}

		for (Connection connection : getConnectionGroup(1).getConnections())
		{
			((PanelConnection) connection).rebuildConnectionTree();
		}
		
		if (anyRebuild)
		{
			for (Iterator scheduleItr = getChildrenByClass(ElectricalSchedule.class, false, true).iterator(); scheduleItr
					.hasNext();)
			{
				ElectricalSchedule schedule = (ElectricalSchedule) scheduleItr.next();
				schedule.notifyCircuitDataChange();
			}
		}
	}

	/**
	 * Each PanelConnection's destroyTree also sets its needsRebuild flag, so the next rebuild
	 * relinks it.
	 */
	private void destroyElectricalTree()
	{
		if (getConnectionGroup(1).getConnections() != null)
		{
			for (Connection connection : getConnectionGroup(1).getConnections())
			{
				connection.destroyTree();
			}
		}
	}

	/**
	 * The index is ignored; every index returns the one group, which is built if still null.
	 */
	@Override
	public ConnectionGroup getConnectionGroup(int index)
	{
		if (group == null)
		{
			validateConnectionGroup();
		}
		return group;
	}

	@Override
	public EntityObject getEntity()
	{
		return this;
	}

	@Override
	public boolean mousePressed(MouseEvent event, ConnectionCanvas canvas)
	{
		return false;
	}

	/**
	 * Lays the groups side by side along X: hot at the centre, neutral split to either side at
	 * offset 3.2, ground at 7.5 and isolated ground at 11.5.
	 */
	@Override
	public void paint(ConnectionCanvas canvas)
	{
		ConnectionGroup connectionGroup = getConnectionGroup(1);
		float offsetX = 0.0f;
		float offsetZ = 0.0f;
		drawHotGroup(canvas, connectionGroup, offsetX, offsetZ);
		drawNeutralGroup(canvas, connectionGroup, 3.2f, offsetX, offsetZ);
		drawGroundGroup(canvas, connectionGroup, ConnectionType.GROUND, 7.5f, offsetX, offsetZ);
		drawGroundGroup(canvas, connectionGroup, ConnectionType.ISOLATED_GROUND, 11.5f, offsetX, offsetZ);
	}

	/**
	 * With 42 circuits there are 21 rows. groupHeight is 21 / 6 = 3.5 and lineHeight is 3.5 / 10.5
	 * ≈ 0.333, so the rows fill the rectangle from +3.5 down to -3.5. Odd indices sit on the left
	 * (x = -0.8) and even indices on the right (x = +0.8).
	 */
	private void drawHotGroup(ConnectionCanvas canvas, ConnectionGroup connectionGroup, float offsetX, float offsetZ)
	{
		float cableWidth = 0.1f;
		float centerWidth = 0.8f;
		float groupWidth = centerWidth;
		float groupHeight = connectionNumMap.get(ConnectionType.HOT + "") / 6.0f;
		canvas.drawRect(this, new Point3f(-groupWidth + offsetX, 0.0f, groupHeight + offsetZ), new Point3f(groupWidth
				+ offsetX, 0.0f, -groupHeight - 0.5f * cableWidth + offsetZ), new Color(191, 191, 191), false);
		canvas.drawLabel(this, new Point3f(0.0f + offsetX, 0.0f, 1.1f * groupHeight + offsetZ), ConnectionType.HOT
				+ "");

		float lineHeight = groupHeight / (connectionNumMap.get(ConnectionType.HOT + "") / 2.0f);
		int lineNum = 0;
		int letter = 'A';
		for (Connection connection : connectionGroup.getConnections())
		{
			if (connection.getConnectionType() == ConnectionType.HOT)
			{
				float lineZ = groupHeight - lineNum * lineHeight - lineHeight / 2.0f;
				canvas.drawConnection(new ConnectionPointer(entityPointerID, 1, connection
						.getConnectionType(), connection.getTypeIndex()), new Point3f(
						(float) (Math.pow(-1, connection.getTypeIndex() % 2) * centerWidth) + offsetX, 0.0f, lineZ
								+ offsetZ), cableWidth, Math.pow(-1, connection.getTypeIndex() % 2), 0);
				canvas.drawLabel(this, new Point3f(
						(float) (Math.pow(-1, connection.getTypeIndex() % 2) * centerWidth * 0.5) + offsetX, 0.0f,
						lineZ + offsetZ), "" + connection.getTypeIndex() + "");
				// The row advances after each even index, so terminals 1 and 2 share row 0 at z ≈
				// 3.333. The centre label cycles A, B, C by row: row 3 shows A again.
				if (connection.getTypeIndex() % 2 == 0)
				{
					canvas.drawLabel(this, new Point3f(0.0f + offsetX, 0.0f, lineZ + offsetZ), ((char) (letter
							+ lineNum % 3)) + "", connection.getColor());
					lineNum++;
				}
				// A terminal that already has a parent is highlighted. It is labelled with the
				// index of the parent's panel terminal, or "Circuit loop!" when the parent reports
				// none.
				if (connection.getParent() != null)
				{
					canvas.drawRect(this,
							new Point3f(-centerWidth - 0.2f + offsetX, 0.0f, 0.15f + lineZ + offsetZ), new Point3f(
									centerWidth + 0.2f + offsetX, 0.0f, -0.15f + lineZ + offsetZ), null, true);
					Connection panelConnection = connection.getParent().getElectricalPanelConnection();
					canvas.drawLabel(this, new Point3f(centerWidth + 1.2f + offsetX, 0.0f, lineZ + offsetZ), (panelConnection == null) ? "Circuit loop!" : "Circuit loop with " + panelConnection.getTypeIndex());
					
				}
			}
		}
	}

	/**
	 * lineNum stays 0 for both terminal 1 and terminal 2, so the label and rectangle are drawn
	 * once per side, centred at ±(3.2 + 0.8 × 1.3) = ±4.24. Terminals sit at ±4.0 and their
	 * numbers at ±4.4. The direction argument uses (index - 1) % 2, which reverses the sign used
	 * for the hot group.
	 */
	private void drawNeutralGroup(ConnectionCanvas canvas, ConnectionGroup connectionGroup, float offsetWidth,
			float offsetX, float offsetZ)
	{
		float cableWidth = 0.1f;
		float centerWidth = 0.8f;
		float groupWidth = centerWidth;
		float groupHeight = connectionNumMap.get(ConnectionType.NEUTRAL + "") / 6.0f;

		float lineHeight = groupHeight / (connectionNumMap.get(ConnectionType.NEUTRAL + "") / 2.0f);
		int lineNum = 0;
		for (Connection connection : connectionGroup.getConnections())
		{
			if (connection.getConnectionType() == ConnectionType.NEUTRAL)
			{
				if (lineNum == 0)
				{
					canvas.drawLabel(this, new Point3f((float) (Math.pow(-1, connection.getTypeIndex() % 2)
							* (offsetWidth + groupWidth * 1.3f))
							+ offsetX, 0.0f, 1.1f * groupHeight + offsetZ), ConnectionType.NEUTRAL + "");
					canvas.drawRect(this, new Point3f((float) (Math.pow(-1, connection.getTypeIndex() % 2)
							* (offsetWidth + groupWidth * 1.3f))
							- 0.5f * groupWidth + offsetX, 0.0f, groupHeight + offsetZ), new Point3f(
							(float) (Math.pow(-1, connection.getTypeIndex() % 2) * (offsetWidth + groupWidth * 1.3f))
									+ 0.5f * groupWidth + offsetX, 0.0f, -groupHeight - 0.5f * cableWidth + offsetZ),
							new Color(191, 191, 191), false);
				}
				float lineZ = groupHeight - lineNum * lineHeight - lineHeight / 2.0f;
				canvas.drawConnection(new ConnectionPointer(entityPointerID, 1, connection
						.getConnectionType(), connection.getTypeIndex()), new Point3f(
						(float) (Math.pow(-1, connection.getTypeIndex() % 2) * (groupWidth + offsetWidth)) + offsetX,
						0.0f, lineZ + offsetZ), cableWidth, Math.pow(-1, (connection.getTypeIndex() - 1) % 2), 0);
				canvas.drawLabel(this, new Point3f(
						(float) (Math.pow(-1, connection.getTypeIndex() % 2) * (groupWidth * 1.5f + offsetWidth))
								+ offsetX, 0.0f, lineZ + offsetZ), "" + connection.getTypeIndex() + "");
				if (connection.getTypeIndex() % 2 == 0)
				{
					lineNum++;
				}
			}
		}
	}

	/**
	 * Shared by the ground and isolated-ground groups, centred at groupOffset. Terminals sit at
	 * ±(0.8 - 0.15) = ±0.65 from that centre and their numbers at ±0.3, with the same row rule as
	 * the hot group.
	 */
	private void drawGroundGroup(ConnectionCanvas canvas, ConnectionGroup connectionGroup, ConnectionType type,
			float groupOffset, float offsetX, float offsetZ)
	{
		float cableWidth = 0.1f;
		float centerWidth = 0.8f;
		float groupWidth = centerWidth;
		float groupHeight = connectionNumMap.get(type + "") / 6.0f;
		canvas.drawRect(this, new Point3f(-groupWidth + groupOffset + offsetX, 0.0f, groupHeight + offsetZ),
				new Point3f(groupWidth + groupOffset + offsetX, 0.0f, -groupHeight - 0.5f * cableWidth + offsetZ),
				new Color(191, 191, 191), false);
		canvas.drawLabel(this, new Point3f(groupOffset + offsetX, 0.0f, 1.1f * groupHeight + offsetZ), type + "");

		float lineHeight = groupHeight / (connectionNumMap.get(type + "") / 2.0f);
		int lineNum = 0;
		for (Connection connection : connectionGroup.getConnections())
		{
			if (connection.getConnectionType() == type)
			{
				float lineZ = groupHeight - lineNum * lineHeight - lineHeight / 2.0f;
				canvas.drawConnection(new ConnectionPointer(entityPointerID, 1, connection
						.getConnectionType(), connection.getTypeIndex()), new Point3f(
						(float) (Math.pow(-1, connection.getTypeIndex() % 2) * (groupWidth - 1.5f * cableWidth) + groupOffset)
								+ offsetX, 0.0f, lineZ + offsetZ), cableWidth,
						Math.pow(-1, connection.getTypeIndex() % 2), 0);
				canvas.drawLabel(this,
						new Point3f((float) (Math.pow(-1, connection.getTypeIndex() % 2) * (groupWidth * 0.5f - cableWidth)
								+groupOffset)
								+ offsetX, 0.0f, lineZ+ offsetZ), "" + connection.getTypeIndex() + "");
				if (connection.getTypeIndex() % 2 == 0)
				{
					lineNum++;
				}
			}
		}
	}

	/**
	 * Flags every terminal for rebuild and has the pointer manager unregister entities the current
	 * solution reports as disconnected.
	 */
	protected void rebuildMyFields()
	{
		super.rebuildMyFields();
		getConnectionGroup(1).notifyNeedsRebuild();
		pointerManager.unregisterDisconnectedEntities(getSolution());
	}

	/**
	 * Called by another host's terminal during its rebuild. It looks up this panel's terminal
	 * named by the pointer and attaches it under the caller only when it has no parent yet, so a
	 * terminal joins at most one tree.
	 */
	public void buildConnectionTree(Connection forwardedConnection, ConnectionPointer forwardedPointer)
	{
		Connection connection = pointerManager.getConnection(forwardedPointer);
		if (connection.getParent() == null)
		{
			connection.setParent(forwardedConnection);
			forwardedConnection.addChild(connection);
		}
	}

	public void mouseReleased(MouseEvent event, ConnectionCanvas canvas)
	{
		// nothing needs to be done
	}

	@Override
	public boolean isMoveable()
	{
		return false;
	}

	@Override
	public void move(ConnectionCanvas canvas)
	{

	}

	@Override
	public boolean isFemaleConnection()
	{
		return true;
	}

	/**
	 * Only hot terminals contribute, each writing into the circuit data entry for its own index.
	 */
	public void gatherCircuitData(CircuitDataCollection collection)
	{
		for (Connection circuit : getConnectionGroup(1).getConnections(ConnectionType.HOT))
		{
			circuit.gatherCircuitData(collection.getCircuitData(circuit.getTypeIndex()));
		}
	}

	/**
	 * The panel forwards nothing; it returns null rather than an empty collection.
	 */
	@Override
	public Collection<ConnectionPointer> getForwardingConnections(ConnectionPointer connectionPointer)
	{
		return null;
	}

	@Override
	public String getTitleForConnectionEditor()
	{
		return "Electrical Panel: " + panelName;
	}

	/**
	 * needsRebuild starts true so a terminal's first rebuild attempts a link. notifyNeedsRebuild
	 * and destroyTree set it, and rebuildConnectionTree clears it.
	 */
	private class PanelConnection extends Connection
	{
		private boolean needsRebuild = true;

		public PanelConnection(ConnectionType connectionType, int index)
		{
			super(connectionType, index);
		}

		public void notifyNeedsRebuild()
		{
			super.notifyNeedsRebuild();
			needsRebuild = true;
		}

		public void destroyTree()
		{
			super.destroyTree();
			needsRebuild = true;
		}

		public void destroyConnectionTree()
		{
			if (needsRebuild)
			{
				destroyTree();
			}
		}

		/**
		 * Only a terminal with no parent looks up the pointer stored under its own key. If one is
		 * found, it asks the host registered under that pointer's entity index to attach that
		 * host's terminal beneath this one. The flag is cleared even when no pointer is found.
		 */
		public void rebuildConnectionTree()
		{
			if (needsRebuild)
			{
				if (getParent() == null)
				{
					ConnectionPointer pointer = pointerManager
							.getConnectionPointer(new ConnectionPointer(entityPointerID,
									1, getConnectionType(), getTypeIndex()));
					if (pointer != null)
					{
						pointerManager.get(pointer.getEntityIndex()).buildConnectionTree(this, pointer);
					}
				}
				needsRebuild = false;
			}
		}

		/**
		 * A panel terminal reports itself; drawHotGroup reads this through a parent to label a
		 * circuit loop.
		 */
		public Connection getElectricalPanelConnection()
		{
			return this;
		}
	}
}
