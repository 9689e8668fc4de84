/*
 * Ties an electrical outlet in the model to the circuit-connection editor. It owns two connection
 * groups: group 1 (top) holds hot and neutral, and group 2 (bottom) holds hot, neutral and either
 * ground or isolated ground. Two jumpers decide whether a pointer arriving on one group is
 * forwarded to the same terminal on the other group. The entity registers with the connection
 * pointer manager of its nearest ConnectionHost parent to get the ID used in every
 * ConnectionPointer it builds. Painting computes the mouse-over state that the next mousePressed
 * reads, draws terminals and labels, and flags wire line and alternate neutral conflicts. Warnings
 * are recomputed only after a connection's parent changes, and the pointer ID and jumper states
 * round-trip through XML.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.DeviceBox;
import net.dalmedex.catalogs.cableSystem.DeviceBoxFilter;
import net.dalmedex.catalogs.cableSystem.ElectricalCable;
import net.dalmedex.catalogs.cableSystem.Outlet;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitData;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.industry.walls.warnings.WarningReason4015;

public class OutletConnectionEntity implements EditableConnectionEntity
{
	/**
	 * The wrapped outlet; its attributes, parents and current option drive the ground type, wire
	 * line, load and conflict checks, and destroy() destroys it.
	 */
	private Outlet entity;
	/**
	 * Set by the pointer manager on registration, copied by clone and restored from XML; it is the
	 * entity index of every ConnectionPointer this class builds, and stays 0 until one of those
	 * happens.
	 */
	private int	entityPointerID;
	/**
	 * Starts true so the first handleWarnings computes the warning; OutletConnection.setParent
	 * sets it back to true and each recompute clears it.
	 */
	private boolean needsMissingLineValidate = true;
	/**
	 * Written by paint from the canvas hit test and read by the next mousePressed, so selection
	 * reflects the last painted frame.
	 */
	private boolean mouseOver;
	/**
	 * Cached result of the last recompute, added to the outlet again on every handleWarnings while
	 * it is non-null.
	 */
	private WarningReason4015 warning4015; //Missing panel connections.
	
	/**
	 * Both groups are built lazily by getConnectionGroup; clone does not copy them, so a clone
	 * builds fresh connections on first use.
	 */
	private ConnectionGroup topGroup;
	private ConnectionGroup bottomGroup;
	
	/**
	 * Two-sided slots that start jumpered; see OutletJumperSlot for the rebuild notification on
	 * change.
	 */
	private JumperSlot hotJumper = new OutletJumperSlot(2);
	private JumperSlot neutralJumper = new OutletJumperSlot(2);
	
	/**
	 * Loaded once per class from paths relative to the working directory; paint picks the isolated
	 * ground picture when the outlet option asks for it.
	 */
	private static final Image bgPic=new ImageIcon("resources/ice2dicons/regular outlet.png", "Outlet").getImage();
	private static final Image IGbgPic=new ImageIcon("resources/ice2dicons/isolated ground outlet.png", "IG Outlet").getImage();
	
	/**
	 * Reset at the start of paint and set when any terminal reports a hover, so a click on a
	 * terminal does not select the outlet.
	 */
	private boolean hasMousedOverConnection = false;

	private static final String ENTITY_INDEX_NODE = "entityPointerID";
	private static final String HOT_JUMPER_NODE = "hotJumper";
	private static final String NEUTRAL_JUMPER_NODE = "neutralJumper";

	public OutletConnectionEntity(Outlet entity)
	{
		this.entity = entity;
	}

	/**
	 * Copies the pointer ID and jumper states onto a new wrapper for newOutlet; connection groups,
	 * the warning and mouse state are not copied. Each jumper clone is given an inner slot bound
	 * to the new entity, so that slot reaches the new entity's groups rather than this one's.
	 */
	public OutletConnectionEntity clone(Outlet newOutlet)
	{
		OutletConnectionEntity newEntity = new OutletConnectionEntity(newOutlet);
		
		//Set the entity pointer ID.
		newEntity.entityPointerID = entityPointerID;
		
		newEntity.hotJumper = hotJumper.clone(newEntity.new OutletJumperSlot());
		newEntity.neutralJumper = neutralJumper.clone(newEntity.new OutletJumperSlot());
		
		return newEntity;
	}

	/* Connection pointer registration to get connection IDs. */
	public void registerEntityPointer()
	{
		//Find the valid connection pointer manager to use when registering this entity.
		ConnectionHost connectionHost = entity.getParent(new ConnectionHostFilter());
		// Without a ConnectionHost parent the ID is left as is; the manager receives the current
		// ID and returns the one to store.
		if (connectionHost != null)
		{
			//Update the entity ID.
			entityPointerID = connectionHost.getConnectionPointerManager().registerEntity(entityPointerID, this);
		}
	}

	/* Unregistration from the connection pointer manager. */
	public void unRegisterEntityPointer()
	{
		ConnectionHost connectionHost = entity.getParent(new ConnectionHostFilter());
		if (connectionHost != null)
		{
			// The host is found through the parent chain, so this must run while the outlet still
			// has its host parent, or nothing is removed.
			connectionHost.getConnectionPointerManager().removeEntity(entityPointerID, this);
		}
	}
	
	public ConnectionPointerManager getConnectionPointerManager()
	{
		ConnectionHost connectionHost = entity.getParent(new ConnectionHostFilter());
		
		// Null when the outlet has no ConnectionHost ancestor, so callers must check before use.
		return connectionHost != null ? connectionHost.getConnectionPointerManager() : null;
	}
	
	public void buildConnectionTree(Connection hostPointer, ConnectionPointer forwardPointer)
	{
		EditableConnectionEntityUtils.buildConnectionTree(hostPointer, forwardPointer, this);
	}
	
	/**
	 * Returns at most one pointer: if the input is hot or neutral and that type's jumper is in
	 * place, a copy on the opposite group with the same entity index, type and type index.
	 * Example: (5, group 1, HOT, 1) with the hot jumper in gives (5, 2, HOT, 1), and any group
	 * index other than 1 maps to 1. Ground and isolated ground are never forwarded, so the list is
	 * empty for them.
	 */
	public Collection<ConnectionPointer> getForwardingConnections(ConnectionPointer inputConnectionPointer)
	{
		Collection<ConnectionPointer> connectionsToForward = new ArrayList<ConnectionPointer>();

		//Forward along the group index opposite to the group that is hosting the current pointer.
		if ((inputConnectionPointer.getConnectionType() == ConnectionType.HOT &&
					hotJumper.isJumpered()) ||
				(inputConnectionPointer.getConnectionType() == ConnectionType.NEUTRAL &&
					neutralJumper.isJumpered()))
		{
			int forwardingGroupIndex =
					inputConnectionPointer.getGroupIndex() == 1 ? 2 : 1;

			ConnectionPointer forwardingConnectionPointer =
					new ConnectionPointer(inputConnectionPointer.getEntityIndex(),
							forwardingGroupIndex, inputConnectionPointer.getConnectionType(),
							inputConnectionPointer.getTypeIndex());

			connectionsToForward.add(forwardingConnectionPointer);
		}

		return connectionsToForward;
	}
	
	public void validateConnectionGroup()
	{
		//Handle isolated ground changes. If there are no modifications, the changedConnection will remain null.
		Connection changedConnection = null;
		// Brings the bottom ground terminal in line with the outlet option. The two branches
		// exclude each other, because the first leaves an isolated ground in place. The
		// replacement is appended, so it lands after hot and neutral.
		if (isIsolatedGround() && getConnectionGroup(2).getConnection(ConnectionType.ISOLATED_GROUND, 1) == null)
		{
			//Destroy the current ground connection, add an isolated ground connection in its place.
			changedConnection = getConnectionGroup(2).removeConnection(ConnectionType.GROUND, 1);
			// The removed connection is told to rebuild so trees built through it are redone.
			changedConnection.notifyNeedsRebuild();
			getConnectionGroup(2).getConnections().add(new OutletConnection(ConnectionType.ISOLATED_GROUND, 1));
		}
		if (!isIsolatedGround() && getConnectionGroup(2).getConnection(ConnectionType.ISOLATED_GROUND, 1) != null)
		{
			//Destroy the isolated ground connection, add a new ground connection.
			changedConnection = getConnectionGroup(2).removeConnection(ConnectionType.ISOLATED_GROUND, 1);
			changedConnection.notifyNeedsRebuild();
			getConnectionGroup(2).getConnections().add(new OutletConnection(ConnectionType.GROUND, 1));
		}
		
		//Remove the pointers of any connection that changed.
		if (changedConnection != null)
		{
			// Group 2 is used because only the bottom group carries a ground; type and type index
			// come from the removed connection, so the pointer names the old terminal, not its
			// replacement.
			ConnectionHost connectionHost = entity.getParent(new ConnectionHostFilter());
			if (connectionHost != null)
			{
				//The pointer is just used as a reference here, it needs to be mapped to the pointer
				// on the local host for the comparisons to work.
				ConnectionPointer localConnectionPointer = connectionHost.getConnectionPointerManager()
					.removeConnectionPointer(new ConnectionPointer(entityPointerID, 2,
						changedConnection.getConnectionType(), changedConnection.getTypeIndex()));
				
				// Null means the manager held no pointer for that terminal, and nothing further is
				// removed.
				if (localConnectionPointer != null)
				{
					connectionHost.getConnectionPointerManager().
						removeConnectionPointer(localConnectionPointer);
				}
			}
		}
	}
	
	/**
	 * Called on each warning pass; only the missing-line check runs.
	 */
	public void handleWarnings()
	{
		handleMissingLineWarning();
	}

	private void handleMissingLineWarning()
	{
		if (needsMissingLineValidate)
		{
			Set<ConnectionType> missingElectricalConnections = getMissingPanelConnectionTypes();

			//If this entity is attached to a connection host, and there are missing connections,
			// store a warning. Otherwise, the stored warning is cleared. The stored warning is
			// added again every time warnings are handled, and only regenerated when a
			// connection's parent changes.
			if (entity.getParent(new ConnectionHostFilter()) != null && !missingElectricalConnections.isEmpty())
			{
				// The set is appended with its own text form, and its order follows HashSet
				// iteration, so the listed order is not fixed.
				String warningText = "Missing electrical panel connection for: " +
					missingElectricalConnections;
				warning4015 = new WarningReason4015(warningText, warningText);
			}
			else
			{
				warning4015 = null;
			}
			
			// Marks the outlet dirty after every recompute, whether the warning was set or
			// cleared.
			entity.setDirty();
			needsMissingLineValidate = false;
		}

		if (warning4015 != null)
		{
			entity.addWarning(warning4015);
		}
	}

	/**
	 * Collects the type of every connection in both groups that has no electrical panel
	 * connection. A set is used so a type missing on both groups appears once; for example,
	 * unconnected top and bottom hot give {HOT}. Calling it builds the groups if needed.
	 */
	private Set<ConnectionType> getMissingPanelConnectionTypes()
	{
		Set<ConnectionType> result = new HashSet<ConnectionType>();

		for (int i = 1; i <= 2; ++i)
		{
			for (Connection connection : getConnectionGroup(i).getConnections())
			{
				if (connection.getElectricalPanelConnection() == null)
				{
					result.add(connection.getConnectionType());
				}
			}
		}

		return result;
	}

	/**
	 * Null when the WireLine attribute is absent; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	private Integer getLine()
	{
		String wireLineValue = entity.getAttributeValueAsString("WireLine");
		return wireLineValue != null ? Integer.parseInt(wireLineValue) : null;
	}
	
	/**
	 * Null when absent; the value is passed unchanged to CircuitData.addLoad from every gathered
	 * outlet connection.
	 */
	private Float getLoad()
	{
		String loadValue = entity.getAttributeValueAsString("Electrical_Load");
		return loadValue != null ? Float.parseFloat(loadValue) : null;
	}

	/**
	 * True only when the outlet's device box holds an ElectricalCable whose current option has
	 * both the 4/2/2 wiring configuration and the 8 Wire fill. No box or no cable gives false.
	 */
	private boolean is4228Wire()
	{
		DeviceBox box = entity.getParent(new DeviceBoxFilter());
		if (box != null)
		{
			ElectricalCable cable = box.getFirstChildByClass(ElectricalCable.class, true);
			if (cable != null)
			{
				boolean isSpecialCaseWiring = "4/2/2 wiring configuration".equals(cable.
					getCurrentOption().getAttributeValueAsString("WireConfigAttribute"));
				boolean isSpecialFill = "8 Wire".equals(cable.getCurrentOption().
					getAttributeValueAsString("WireFillAttribute"));
				return isSpecialCaseWiring && isSpecialFill;
			}
		}
		
		return false;
	}

	private boolean isAltNeutral()
	{
		// Reads alternateNeutralAttribute, with false used when it is not set.
		return entity.getAttributeValueAsBoolean("alternateNeutralAttribute", false);
	}

	/**
	 * Any side other than 1 returns the bottom group. Each call builds whichever group is absent,
	 * so the first call on either side creates both.
	 */
	public ConnectionGroup getConnectionGroup(int side)
	{
		//Outlet connection group initialization. The outlet has two connection groups, the top group
		// (group 1) stores the hot and neutral connections. The second group stores, in this order:
		// Hot, Neutral, and Ground. The jumper state determines whether a pointer is forwarded to the
		// opposite group.
		if (topGroup == null)
		{
			topGroup = new ConnectionGroup();

			ArrayList<Connection> connections = new ArrayList<Connection>();

			connections.add(new OutletConnection(ConnectionType.HOT, 1));
			connections.add(new OutletConnection(ConnectionType.NEUTRAL, 1));
			topGroup.setConnections(connections);
		}

		if (bottomGroup == null)
		{
			bottomGroup = new ConnectionGroup();

			ArrayList<Connection> connections = new ArrayList<Connection>();

			connections.add(new OutletConnection(ConnectionType.HOT, 1));
			connections.add(new OutletConnection(ConnectionType.NEUTRAL, 1));
			connections.add(new OutletConnection(ConnectionType.GROUND, 1));
			bottomGroup.setConnections(connections);
		}

		return side == 1 ? topGroup : bottomGroup;
	}

	public EntityObject getEntity()
	{
		return this.entity;
	}
	
	/**
	 * Selects the outlet on a left click only when the last paint found the pointer over the
	 * outlet and over no terminal, and the outlet is not already selected; the two mouseOver tests
	 * reduce to mouseOver && !selected. Returning true marks the event consumed. A click on an
	 * already selected outlet returns false and does not deselect it.
	 */
	public boolean mousePressed(MouseEvent e, ConnectionCanvas canvas)
	{
		boolean consumed = false;
		
		if (e.getButton() == MouseEvent.BUTTON1 &&
				!hasMousedOverConnection &&
				entity.isSelected() != mouseOver &&
				mouseOver)
		{
			entity.setSelected(mouseOver);
			consumed = true;
		}
		
		return consumed;
	}
	
	public void paint(ConnectionCanvas canvas)
	{
		hasMousedOverConnection = false;

		// Half extents, because the image spans the outlet's bounds centred on its origin; for
		// example, a 2 by 1 outlet gives x=1 and y=0.5.
		float x=entity.getXDimension()/2.0f, y=entity.getYDimension()/2.0f;
		
		//The selection coordinates match the entity's corners.
		Point3f topRightPoint = new Point3f(x,y,0);
		Point3f bottomRightPoint = new Point3f(x,-y,0);
		Point3f topLeftPoint = new Point3f(-x,y,0);
		Point3f bottomLeftPoint = new Point3f(-x,-y,0);
		Point convertedTopRight = canvas.convertPoint(entity, new Point3f(x, y, 0));
		Point convertedBottomLeft = canvas.convertPoint(entity, new Point3f(-x, -y, 0));
		
		// Hit test against the screen rectangle spanned by the outlet's corners.
		mouseOver = canvas.isValidSelectionPoint(convertedTopRight, convertedBottomLeft);
		
		canvas.drawImage(isIsolatedGround() ? IGbgPic : bgPic, entity,
				topRightPoint,
				bottomRightPoint,
				topLeftPoint,
				bottomLeftPoint);
		
		//Jumpers.
		canvas.drawJumper(entity, new Point3f(0.3f, -y+0.05f, 0),
			new Point3f(0.1f, -y-0.05f, 0), hotJumper);
		// The hot jumper sits on the bottom edge (-y) and the neutral jumper on the top edge (y),
		// matching where the hot and neutral terminals are drawn below.
		canvas.drawJumper(entity, new Point3f(0.3f, y+0.05f, 0),
			new Point3f(0.1f, y-0.05f, 0), neutralJumper);

		//Connection lines. First group is top, second is bottom.
		
		//Draw the hot connections.
		Connection topHotConnection = getConnectionGroup(1).getConnection(ConnectionType.HOT, 1);
		// Each terminal follows the same pattern: build a pointer from this ID, group and type,
		// draw its line from an anchor in the given direction, record any hover, then label it
		// with the panel type index when connected or a default letter when not.
		Connection panelTopHotConnection = topHotConnection.getElectricalPanelConnection();
		if (canvas.drawConnection(
				new ConnectionPointer(entityPointerID, 1, ConnectionType.HOT, 1),
				new Point3f(0.4f, -y, 0), 0.1f, 0, -1))
		{
			hasMousedOverConnection = true;
		}

		// Example: a top hot fed from panel connection index 2 is labelled "2", and an unconnected
		// one shows "L"; the last argument tells drawLabel whether it is connected.
		canvas.drawLabel(entity, new Point3f(0.4f, -y+0.3f, 0),
			panelTopHotConnection == null ? "L" : panelTopHotConnection.getTypeIndex() + "",
			panelTopHotConnection != null);
		
		Connection botHotConnection = getConnectionGroup(2).getConnection(ConnectionType.HOT, 1);
		Connection panelBotHotConnection = botHotConnection.getElectricalPanelConnection();

		if (canvas.drawConnection(
				new ConnectionPointer(entityPointerID, 2, ConnectionType.HOT, 1),
				new Point3f(0.0f, -y, 0), 0.1f, 0, -1))
		{
			hasMousedOverConnection = true;
		}

		canvas.drawLabel(entity, new Point3f(0, -y + 0.3f, 0),
			panelBotHotConnection == null ? "L" : panelBotHotConnection.getTypeIndex() + "",
			panelBotHotConnection != null);
		
		//Draw the neutral connections.
		Connection topNeutralConnection = getConnectionGroup(1).getConnection(ConnectionType.NEUTRAL, 1);
		Connection panelTopNeutralConnection = topNeutralConnection.getElectricalPanelConnection();
		if (canvas.drawConnection(
				new ConnectionPointer(entityPointerID, 1, ConnectionType.NEUTRAL, 1),
				new Point3f(0.4f, y, 0), 0.1f, 0, 1))
		{
			hasMousedOverConnection = true;
		}
		// Connected neutral labels sit 0.1 lower and read "N" plus the panel type index, for
		// example "N1".
		canvas.drawLabel(entity, new Point3f(0.4f, panelTopNeutralConnection == null ? y - 0.3f : y - 0.4f, 0),
			panelTopNeutralConnection == null ? "N" : "N" + panelTopNeutralConnection.getTypeIndex() + "",
			panelTopNeutralConnection != null);
		
		Connection botNeutralConnection = getConnectionGroup(2).getConnection(ConnectionType.NEUTRAL, 1);
		Connection panelBotNeutralConnection = botNeutralConnection.getElectricalPanelConnection();
		if (canvas.drawConnection(
				new ConnectionPointer(entityPointerID, 2, ConnectionType.NEUTRAL, 1),
				new Point3f(0.0f, y, 0), 0.1f, 0, 1))
		{
			hasMousedOverConnection = true;
		}

		canvas.drawLabel(entity, new Point3f(0.0f, panelBotNeutralConnection == null ? y - 0.3f : y - 0.4f, 0),
			panelBotNeutralConnection == null ? "N" : "N" + panelBotNeutralConnection.getTypeIndex() + "",
			panelBotNeutralConnection != null);
		
		// Terminal type chosen from the outlet option; validateConnectionGroup swaps the stored
		// terminal to the same type.
		Connection groundConnection = getConnectionGroup(2).getConnection(
			isIsolatedGround() ? ConnectionType.ISOLATED_GROUND : ConnectionType.GROUND, 1);
		Connection panelGroundConnection = groundConnection.getElectricalPanelConnection();
		if (canvas.drawConnection(
				new ConnectionPointer(entityPointerID, 2,
						isIsolatedGround() ? ConnectionType.ISOLATED_GROUND : ConnectionType.GROUND, 1),
				new Point3f(-x + 0.2f, y, 0), 0.1f, 0, 1))
		{
			hasMousedOverConnection = true;
		}

		// The ground label never shows an index, only G or IG, styled by whether a panel
		// connection exists.
		canvas.drawLabel(entity, new Point3f(-x + 0.2f, y - 0.3f, 0),
			isIsolatedGround() ? "IG" : "G", panelGroundConnection != null);

		// Drawn last so the conflict text appears over the outlet image and labels.
		paintSKUConflicts(canvas, x);
	}

	/**
	 * Draws red warnings when the hardwired connection reached from each hot terminal lacks the
	 * outlet's wire line as its type index. For a line-3 outlet on the special cable, it also
	 * draws them when the neutrals fail to reach the expected neutral index.
	 */
	private void paintSKUConflicts(ConnectionCanvas canvas, float x)
	{
		//Wire line conflicts. If the outlet has a wire line value, and it doesn't have a matching
		// upstream connection, this error will be drawn.
		Integer outletLine = getLine();
		if (outletLine != null)
		{
			boolean lineConflict = false;

			//Check the hot on the first connection group.
			ConnectionPointer topHotHardwiredPanelConnection = EditableConnectionEntityUtils.
				getFirstConnectionByClass(this,
					new ConnectionPointer(entityPointerID, 1, ConnectionType.HOT, 1),
					HardwireConnectionEntity.class);
			// A missing trace counts as a conflict too. Example: WireLine 2, with the top hot
			// reaching type index 2 and the bottom hot reaching 1, draws one conflict on the right
			// plus the "Line: 2" summary.
			if (topHotHardwiredPanelConnection == null ||
				topHotHardwiredPanelConnection.getTypeIndex() != outletLine)
			{
				canvas.drawLabel(entity, new Point3f(-x + 3.2f, 0.0f, 0),
					"Wire Line Conflict!", Color.RED);
				lineConflict = true;
			}

			//Check the hot on the second connection group.
			ConnectionPointer bottomHotHardwiredPanelConnection = EditableConnectionEntityUtils.
				getFirstConnectionByClass(this,
					new ConnectionPointer(entityPointerID, 2, ConnectionType.HOT, 1),
					HardwireConnectionEntity.class);
			if (bottomHotHardwiredPanelConnection == null ||
				bottomHotHardwiredPanelConnection.getTypeIndex() != outletLine)
			{
				canvas.drawLabel(entity, new Point3f(x-2.5f, 0, 0),
					"Wire Line Conflict!", Color.RED);
				lineConflict = true;
			}

			if (lineConflict)
			{
				canvas.drawLabel(entity, new Point3f(-x + 0.4f, -0.2f, 0), "Line: " + outletLine, Color.RED);
			}
		}

		// The comparison with 3 unboxes outletLine only after the null check has passed.
		if (is4228Wire() && outletLine != null && outletLine == 3)
		{
			boolean altNeutralConflict = false;
			// Expected neutral type index: 2 when alternate neutral is set, 1 otherwise; the
			// summary prints T or F for this choice.
			int altNeutralConnectionTypeIndex = isAltNeutral() ? 2 : 1;

			ConnectionPointer topNeutralHardwiredPanelConnection = EditableConnectionEntityUtils.
					getFirstConnectionByClass(this,
							new ConnectionPointer(entityPointerID, 1, ConnectionType.NEUTRAL, 1),
							HardwireConnectionEntity.class);
			if (topNeutralHardwiredPanelConnection == null ||
					topNeutralHardwiredPanelConnection.getTypeIndex() != altNeutralConnectionTypeIndex)
			{
				canvas.drawLabel(entity, new Point3f(-x + 2.8f, 0.0f, 0), "Alt Neutral Conflict!", Color.RED);
				altNeutralConflict = true;
			}

			ConnectionPointer bottomNeutralHardwiredPanelConnection = EditableConnectionEntityUtils.
					getFirstConnectionByClass(this,
							new ConnectionPointer(entityPointerID, 2, ConnectionType.NEUTRAL, 1),
							HardwireConnectionEntity.class);
			if (bottomNeutralHardwiredPanelConnection == null ||
					bottomNeutralHardwiredPanelConnection.getTypeIndex() != altNeutralConnectionTypeIndex)
			{
				canvas.drawLabel(entity, new Point3f(x-2.9f, 0, 0), "Alt Neutral Conflict!", Color.RED);
				altNeutralConflict = true;
			}

			if (altNeutralConflict)
			{
				canvas.drawLabel(
						entity,
						new Point3f(-x + 0.16f, -0.2f, 0),
						"Alt N: " + (altNeutralConnectionTypeIndex == 1 ? "F" : "T"),
						Color.RED
				);
			}
		}
	}
	
	/**
	 * Any value of Wall_Device_Outlet_Type other than exactly "Isolated Ground", including none,
	 * means a regular ground.
	 */
	private boolean isIsolatedGround()
	{
		return "Isolated Ground".equals(entity.getCurrentOption().
			getAttributeValueAsString("Wall_Device_Outlet_Type"));
	}
	
	public void mouseReleased(MouseEvent e, ConnectionCanvas canvas)
	{
		//Does nothing.
	}
	
	public boolean isMoveable()
	{
		return false;
	}
	
	public void move(ConnectionCanvas canvas)
	{
		//Does nothing.
	}
	
	/**
	 * Destroys the wrapped outlet itself, not only this wrapper.
	 */
	public void destroy()
	{
		entity.destroy();
	}

	/**
	 * Writes the ID as text, then each jumper inside its own element; setFieldInfoFromXML reads
	 * back these same element names.
	 */
	public void writeXMLFields(XMLWriter writer) throws IOException
	{
		//Write the entity pointer ID.
		writer.writeTextElement(ENTITY_INDEX_NODE, entityPointerID + "");

		writer.writeElement(HOT_JUMPER_NODE);
		hotJumper.writeXMLFields(writer);
		writer.closeElement(HOT_JUMPER_NODE);

		writer.writeElement(NEUTRAL_JUMPER_NODE);
		neutralJumper.writeXMLFields(writer);
		writer.closeElement(NEUTRAL_JUMPER_NODE);
	}

	public void setFieldInfoFromXML(Node tag)
	{
		// The current ID is passed as the fallback, so it is kept when the element is absent.
		entityPointerID = XmlFileUtilities.getIntValueFromXML(ENTITY_INDEX_NODE, tag, entityPointerID);

		hotJumper.setFieldInfoFromXML(XmlFileUtilities.findChildNodeByName(HOT_JUMPER_NODE, tag));

		neutralJumper.setFieldInfoFromXML(XmlFileUtilities.findChildNodeByName(NEUTRAL_JUMPER_NODE, tag));
	}
	
	public boolean isFemaleConnection()
	{
		return true;
	}
	
	/**
	 * Inner class so setJumpered can reach this entity's groups and compare itself with hotJumper
	 * to pick the terminal type.
	 */
	private class OutletJumperSlot extends JumperSlot
	{
		public OutletJumperSlot()
		{
			//Used when cloning, the state is copied from the original slot.
		}

		public OutletJumperSlot(int sideCount)
		{
			// super(sideCount) runs first, then the overridden setJumpered, which builds the outer
			// groups on demand.
			super(sideCount);

			//The jumper slots on the hot and neutral are initially jumpered.
			setJumpered(true);
		}
		
		/**
		 * The call to getConnectionGroup builds both groups if needed. The top and bottom
		 * terminals of the jumpered type are both flagged, because forwarding links them.
		 */
		public void setJumpered(boolean isJumpered)
		{
			super.setJumpered(isJumpered);

			//When a jumper changes, notify the matching connection in both groups that a rebuild
			// will be needed.
			getConnectionGroup(1).getConnection(
				this == hotJumper ? ConnectionType.HOT : ConnectionType.NEUTRAL, 1)
					.notifyNeedsRebuild();
			getConnectionGroup(2).getConnection(
				this == hotJumper ? ConnectionType.HOT : ConnectionType.NEUTRAL, 1)
					.notifyNeedsRebuild();
		}
	}

	/**
	 * Terminal type that reads this outlet's jumpers and load when gathering circuit data.
	 */
	private class OutletConnection extends Connection
	{
		public OutletConnection(ConnectionType connectionType, int typeIndex)
		{
			super(connectionType, typeIndex);
		}

		//Outlet gather circuit data. Because jumpers redirect the data gathering, additional work is
		// done for jumpered connections.
		public void gatherCircuitData(CircuitData circuitData)
		{
			// When jumpered, the direct children are the forwarded connections on the opposite
			// group, so gathering skips that level and recurses into their children instead.
			if ((getConnectionType() == ConnectionType.HOT &&
					hotJumper.isJumpered()) ||
					(getConnectionType() == ConnectionType.NEUTRAL &&
							neutralJumper.isJumpered()))
			{
				//The jumper is in place. Gather data from the connections below the forwarded
				// connections.
				for (Connection forwardingConnection : getChildren())
				{
					for (Connection grandchildConnection : forwardingConnection.getChildren())
					{
						grandchildConnection.gatherCircuitData(circuitData);
					}
				}
			}
			else
			{
				super.gatherCircuitData(circuitData);
			}

			// Load and one device are added on every call, jumpered or not; a null load from
			// getLoad is passed on unchanged.
			circuitData.addLoad(getLoad());

			circuitData.addDevices(1);
		}

		/**
		 * Parent changes cover both attaching and dropping, so the next handleWarnings recomputes
		 * the missing-line warning.
		 */
		public void setParent(Connection parent)
		{
			super.setParent(parent);

			//When any connection drops or is removed, warning processing will be necessary.
			needsMissingLineValidate = true;
		}
	}
}
