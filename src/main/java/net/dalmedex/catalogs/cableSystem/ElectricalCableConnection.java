/*
 * Models an electrical cable connector that answers pathing questions (shooter, target, slab and
 * deck wiring) by following its mating connection to that connection's parent. It also keeps its
 * hardwire, modular and panel-mount cable-node companions in step with two things: whether it is
 * mated, and whether its cable is a hardwired home run. solve() first refreshes the
 * "connectedCableType" attribute from the cable and then from a child connector. When the
 * connector is modified, solve() rebuilds the companions before the superclass solve runs. Moving
 * the connector in the tree registers or unregisters the hardwire pointer and flags rebuilds, and
 * only the hardwire companion is persisted to XML.
 */
package net.dalmedex.catalogs.cableSystem;

import java.io.IOException;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.CableConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.CableNode;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.HardwireConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ModularCableNode;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ModularConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.ModularConnectionPathable;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.NonEditableConnectionEntity;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalCableConnectionNode;
import net.dalmedex.catalogs.cableSystem.circuiting.nodes.ElectricalNode;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalConnectable;
import net.dalmedex.catalogs.cableSystem.utils.ElectricalPathableEntity;
import net.dalmedex.catalogs.cableSystem.utils.PowerSource;
import net.dalmedex.icebox.utilities.Node;

public class ElectricalCableConnection extends CableConnection implements ElectricalPathableEntity, ElectricalConnectable, ModularConnectionPathable {
	
	/**
	 * Built during field initialization through the overridable createElectricalNode(), which runs
	 * before any subclass field initializers.
	 */
	protected ElectricalNode node = createElectricalNode();
	
	/**
	 * After validateConnectionEntity, present when the connector has no mating connection (panel
	 * mount) or its cable is a hardwired home run; XML loading can also create it.
	 */
	private HardwireConnectionEntity hardWireConnection;
	/**
	 * After validateConnectionEntity, null only when the connector is mated and hardwired;
	 * existing instances are kept rather than recreated.
	 */
	private ModularConnectionEntity modularConnection;
	/**
	 * Exists only for panel-mount connectors and stands in as the cable node when the cable has
	 * none of its own.
	 */
	private ModularCableNode panelMountConnectionCableNode;
	
	/**
	 * XML element whose true value tells the reader that hardwire fields follow.
	 */
	private final static String HAS_HARDWIRE_NODE = "hasHardWire";
	
	public ElectricalCableConnection(String keyCode, TypeObject type, OptionObject option) {
		super(keyCode, type, option);
	}
	
	@Override
	public Object clone() {
		// Only the hardwire companion is copied by buildClone; the modular entity and panel-mount
		// node stay null in the copy.
		return (buildClone(new ElectricalCableConnection(getId(), currentType, currentOption)));
	}
	
	public ElectricalCableConnection buildClone(ElectricalCableConnection e) {
		super.buildClone(e);
		
		if (hardWireConnection != null) {
			// The new connector is passed to the entity's clone, so the copy is built with the
			// clone rather than this instance.
			e.hardWireConnection = hardWireConnection.clone(e);
		}
		return e;
	}
	
	@Override
	public EntityObject frameClone(EntityObject parentInClone) {
		final ElectricalCableConnection e = new ElectricalCableConnection(this.getId(), this.getCurrentType(), this.getCurrentOption());
		return buildFrameClone(e, parentInClone);
	}

	@Override
	public String getPropertyEditorCategoryDefault() {
		return "Connector Properties";
	}

	@Override
	public boolean isShooter() {
		
		final EntityObject parent = getParentEntity();
		final CableConnection connection = getConnection();
		
		if ((parent == connection || !(parent instanceof ElectricalPathableEntity)) && connection != null) {
			final EntityObject connParent = connection.getParentEntity();
			if (connParent instanceof ElectricalPathableEntity) {
				return ((ElectricalPathableEntity)connParent).isShooter();
			}
		}
		return false;
	}

	@Override
	public boolean isTarget(HashSet<ElectricalPathableEntity> excludedEntities) {
		boolean isTarget = false;
		if (!excludedEntities.contains(this)) {

			final EntityObject parent = getParentEntity();
			final CableConnection connection = getConnection();
	
			if (parent == connection || !(parent instanceof ElectricalPathableEntity)) {
				if (connection != null) {
					// Added before recursing, so a path that loops back here stops at the contains
					// check instead of recursing without end.
					excludedEntities.add(this);
					final EntityObject connParent = connection.getParentEntity();
					if (connParent instanceof ElectricalPathableEntity) {
						isTarget = ((ElectricalPathableEntity)connParent).isTarget(excludedEntities);
					}
				}
			} else {
				if (getParent() instanceof PowerSource) {
					if (getCable() == null) {
						isTarget = true;
					}
				}
			}
		}
		
		return isTarget;
	}

	@Override
	public boolean wireToSlab() {
		final CableConnection connection = getConnection();
		if (connection != null) {
			EntityObject connParent = connection.getParentEntity();
			if (connParent == this) {
				connParent = getParentEntity();
			}
			if (connParent instanceof ElectricalPathableEntity && !(connParent instanceof ElectricalCableConnection)) {
				return ((ElectricalPathableEntity)connParent).wireToSlab();
			}
		}
		
		return true;		
	}

	@Override
	public boolean wireToDeck() {
		final CableConnection connection = getConnection();
		if (connection != null) {
			EntityObject connParent = connection.getParentEntity();
			if (connParent == this) {
				connParent = getParentEntity();
			}
			if (connParent instanceof ElectricalPathableEntity && !(connParent instanceof ElectricalCableConnection)) {
				return ((ElectricalPathableEntity)connParent).wireToDeck();
			}
		}
		
		return true;		
	}
	
	@Override
	public boolean isFullyConnected() {
		return isConnected();
	}
	
	@Override
	public boolean isConnected () {
		return ((ElectricalConnectable.class.isAssignableFrom(getParent().getClass()) && getParent() != getConnection()) ||
				!getChildrenByClass(ElectricalConnectable.class, false, true).isEmpty());
	}

	@Override
	public int numAvailableConnections() {
		int availableConnections = 1;
		if (isConnected()) {
			availableConnections = 0;
		}
		return availableConnections;
	}
	
	@Override
	public ElectricalPathableEntity findClosestTargetCloserToSource(ElectricalPathableEntity source, ElectricalPathableEntity currentSolution, Vector<ElectricalPathableEntity> targets) {
		ElectricalPathableEntity candidate = currentSolution; 
		float candidateDistance = 0;
		if (currentSolution != null && source != null) {
			Point3f source2 = source.getBasePointWorldSpace();
			Point3f candidate2 = candidate.getBasePointWorldSpace();
			final float initialDistance = source2.distance(candidate2);
			for (ElectricalPathableEntity entity : targets) {
				if (!entity.equals(source)) {
					Point3f entityBP = entity.getBasePointWorldSpace();
					// Targets without a world base point are skipped.
					if (entityBP != null) {
						float sourceDistance = source2.distance(entityBP);
						float candidateDistanceTmp = candidate2.distance(entityBP);
						if (initialDistance > sourceDistance && initialDistance > candidateDistanceTmp) {
							if (sourceDistance < candidateDistance) {
								candidateDistance = sourceDistance;
								candidate = entity;
								
								continue;
							} else if (candidateDistance == 0) {
								candidateDistance = sourceDistance;	
								candidate = entity;
							}
						}
					}
				}
			}
		}
	
		return candidate;
	}

	@Override
	public float getItemQuantity() {
		return 1f;
	}

	@Override
	public void solve() {
		adjustIndicatorToMatchCable();
		adjustIndicatorToMatchConnector();
		if (isModified()) {
			validateConnectionEntity();
			if (hardWireConnection != null) {
				hardWireConnection.registerEntityPointer();
			}
			node.checkNeedsRebuild();
		}
		super.solve();
	}

	@Override
	public void cutFromTree() {
		if (hardWireConnection != null) {
			hardWireConnection.unRegisterEntityPointer();
		}
		super.cutFromTree();
		node.checkNeedsRebuild();
	} 
	
	@Override
	public void addToTree(EntityObject newParent) {
		// After attaching, both this connector's and the new parent's modular connection entities
		// are flagged for rebuild.
		super.addToTree(newParent);
		
		notifyNeedsRebuild(this);
		notifyNeedsRebuild(newParent);
	}

	/**
	 * Parents that are not ModularConnectionPathable, or that have no connection entity yet, are
	 * ignored.
	 */
	private static void notifyNeedsRebuild(EntityObject connectionParent) {
		if (connectionParent instanceof ModularConnectionPathable) {
			final NonEditableConnectionEntity connection = ((ModularConnectionPathable)connectionParent).getConnectionEntity();
			if (connection != null) {
				connection.notifyNeedsRebuild();
			}
		}
	}

	/**
	 * Builds the indicator as type letters, then the config digit, then the digits of the wire
	 * fill, then a line letter used only for 3-wire cables. Example: "Express Line", "4/2/2 wiring
	 * configuration", fill "3 Wire" and CableWireLine "2" give "EL43B". A missing or unrecognized
	 * config, or a missing fill, returns without touching the attribute.
	 */
	private void adjustIndicatorToMatchCable() {
		final Cable cable = getCable();
		if (cable == null) {
			return;
		}
		String cableType = cable.getAttributeValueAsString("Cable_Type");
		String wireConfig = cable.getAttributeValueAsString("WireConfigAttribute");
		String wireFill = cable.getAttributeValueAsString("WireFillAttribute");
		
		String eyeDeeType = "E";
		String config = "";
		String wireCount = "";
		
		//get type
		if(cableType == null)
		{
			cableType = "E";
		}
		if(cableType.equalsIgnoreCase("Extender"))
		{
			eyeDeeType = "E";
		}
		else if(cableType.equalsIgnoreCase("Express Line"))
		{
			eyeDeeType = "EL";
		}
		else
		{
			eyeDeeType = "E";
		}
		
		//get config
		if(wireConfig == null)
		{
			return;
		}
		if (wireConfig.equalsIgnoreCase("3/3/2 wiring configuration"))
		{
			config = "3";
		}
		else if (wireConfig.equalsIgnoreCase("4/2/2 wiring configuration"))
		{
			config = "4";
		}
		else
		{
			return;
		}
		
		//get wire count
		if(wireFill == null)
		{
			return;
		}
		// Strips every non-digit, so "12 Wire" becomes "12" and a fill with no digits gives an
		// empty count.
		wireCount = wireFill.replaceAll("[\\D]", "");
		
		//get wire line if applicable
		String wireLine = "";
		if(wireCount.equals("3"))
		{
			// Values 1 to 3 map to A to C, any other value passes through unchanged, and a missing
			// value defaults to A.
			wireLine = cable.getAttributeValueAsString("CableWireLine");
			if(wireLine != null)
			{
				if(wireLine.equals("1"))
				{
					wireLine = "A";
				}
				else if(wireLine.equals("2"))
				{
					wireLine = "B";
				}
				else if(wireLine.equals("3"))
				{
					wireLine = "C";
				}
			}
			else
			{
				wireLine = "A";
			}
		}
		
		String finalIndicator = eyeDeeType + config + wireCount + wireLine;
		applyChangesForAttribute("connectedCableType", finalIndicator);
	}
	
	private void adjustIndicatorToMatchConnector() {
		// Copies the first child connector's indicator onto this connector; a child without one
		// leaves the cable-derived value in place.
		ElectricalCableConnection connection = (ElectricalCableConnection) getChildByClass(ElectricalCableConnection.class);
		if(connection == null)
			return;
		
		final String connectedCableTypeIndicator = connection.getAttributeValueAsString("connectedCableType");
		
		if(connectedCableTypeIndicator == null)
			return;
		
		applyChangesForAttribute("connectedCableType", connectedCableTypeIndicator );
		}

	public boolean wantsLongWhip() {
		return true;
	}

	protected ElectricalNode createElectricalNode() {
		return new ElectricalCableConnectionNode(this);
	}
	
	@Override
	public ElectricalNode getElectricalNode() {
		return node;
	}

	/**
	 * Requires an ElectricalCable that is both flagged hardwire and a home run.
	 */
	protected boolean isHardWire() {
		final Cable cable = getCable();
		return cable instanceof ElectricalCable && ((ElectricalCable)cable).checkIsHardWire() && ((ElectricalCable)cable).isHomeRun();
	}
	
	/**
	 * Resulting companions per case: a panel mount gets hardwire, modular and cable node. A mated
	 * hardwired connector gets only hardwire. A mated non-hardwired connector gets only modular.
	 * Existing objects survive; only null ones are created.
	 */
	public void validateConnectionEntity() {
		boolean panelMount = getConnection() == null;
		
		if (panelMount || isHardWire()) {
			if (hardWireConnection == null) {
				hardWireConnection = new HardwireConnectionEntity(this);
			}
		} else {
			hardWireConnection = null;
		}
		
		if (!panelMount && isHardWire()) {
			modularConnection = null;
		} else if (modularConnection == null) {
			modularConnection = new ModularConnectionEntity(this);
		}
		
		if (panelMount) {
			if (panelMountConnectionCableNode == null) {
				panelMountConnectionCableNode = new ModularCableNode();
			}
		} else {
			panelMountConnectionCableNode = null;
		}
	}

	/**
	 * Prefers the cable's own node; otherwise falls back to the panel-mount node, which is null
	 * for mated connectors.
	 */
	public CableNode getCableNode() {
		final Cable cable = getCable();
		if (cable instanceof ElectricalCable && ((ElectricalCable)cable).checkForCableNode()) {
			return ((ElectricalCable) cable).getCableNode();
		}

		return panelMountConnectionCableNode;
	}
	
	@Override
	public void modifyCurrentOption() {
		super.modifyCurrentOption();
		
		if (panelMountConnectionCableNode != null) {
			panelMountConnectionCableNode.validateConnectionGroup(this, hardWireConnection, modularConnection);
		}
	}

	/**
	 * A panel-mount connector with both entities returns its own sibling entity. Otherwise it
	 * returns the mating connector's entity, modular first, or null with no mating connection. The
	 * mating connection must be an ElectricalCableConnection.
	 */
	public CableConnectionEntity getOtherConnection(CableConnectionEntity connectionEntity) {
		if (getConnection() == null && modularConnection != null && hardWireConnection != null) {
			if (connectionEntity instanceof HardwireConnectionEntity) {
				return modularConnection;
			} else if (connectionEntity instanceof ModularConnectionEntity) {
				return hardWireConnection;
			}
		} else if (getConnection() != null) {
			final ElectricalCableConnection cnxn = (ElectricalCableConnection)getConnection();
			if (cnxn.modularConnection != null) {
				return cnxn.modularConnection;
			}
			if (cnxn.hardWireConnection != null) {
				return cnxn.hardWireConnection;
			}
		}
		
		return null;
	}

	@Override
	public NonEditableConnectionEntity getConnectionEntity() {
		// Exposes only the modular entity, which is null when the connector is mated and
		// hardwired.
		return modularConnection;
	}
	
	public HardwireConnectionEntity getHardwireConnectionEntity() {
		return hardWireConnection;
	}

	@Override
	protected void writeXMLFields(XMLWriter ar, PersistentFileManager.FileWriter writer) throws IOException {
		super.writeXMLFields(ar, writer);
		
		if (hardWireConnection != null) {
			ar.writeTextElement(HAS_HARDWIRE_NODE, "true");
			hardWireConnection.writeXMLFields(ar);
		}
	}

	@Override
	protected void setFieldInfoFromXML(Node n, DefaultMutableTreeNode node, PersistentFileManager.FileReader reader) {
		super.setFieldInfoFromXML(n, node, reader);
		boolean hasHardWire = XmlFileUtilities.getBooleanValueFromXML(HAS_HARDWIRE_NODE, n, false);
		if (hasHardWire && hardWireConnection == null) {
			hardWireConnection = new HardwireConnectionEntity(this);
		}
		if (hardWireConnection != null) {
			hardWireConnection.setFieldInfoFromXML(n);
		}
	}
	
}
