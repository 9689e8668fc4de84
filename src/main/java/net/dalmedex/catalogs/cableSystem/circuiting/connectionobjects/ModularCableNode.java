/*
 * Keeps a modular cable node's connection list in step with the cable's selected wiring
 * configuration, wire fill and wire line. validateConnectionGroup joins the three attribute
 * strings and compares the result with oldConfig. When it differs, the method builds a new list of
 * typed, indexed, coloured connections and reports each current connection missing from that list
 * to the hardwire entity. It then asks every modular entity to pass a rebuild notice on, and only
 * after that installs the new list on the connection group.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;

public class ModularCableNode extends CableNode {

	/**
	 * Joined attribute string from the last rebuild; it stays null until the first call, so the
	 * first call always rebuilds.
	 */
	private String oldConfig;

	public void validateConnectionGroup(final TransformableEntity cable, final HardwireConnectionEntity hardwireConnectionEntity,
			final ModularConnectionEntity... modularConnectionEntities) {

		String wiringConfig = cable.getCurrentOption().getAttributeValueAsString("WireConfigAttribute");
		String wireFill = cable.getCurrentOption().getAttributeValueAsString("WireFillAttribute");
		String wireLine = cable.getCurrentOption().getAttributeValueAsString("CableWireLine");

		// For example "4/2/2 wiring configuration" + "3 Wire" + "1" gives the key for a single
		// black hot line.
		String config = wiringConfig + wireFill + wireLine;

		// Repeated calls with unchanged selections do nothing, so callers may validate freely.
		if (oldConfig == null || !oldConfig.equals(config)) {

			oldConfig = config;
			getConnectionGroup().notifyNeedsRebuild();
			// If the wiring configuration or wire fill matches no branch below, this list stays
			// empty: every existing connection is reported removed and the group ends up with no
			// connections.
			ArrayList<Connection> connections = new ArrayList<Connection>();

			// add connections based on new cable config selections
			if ("4/2/2 wiring configuration".equals(wiringConfig)) {
				if ("8 Wire".equals(wireFill)) {
					connections.add(new ModularConnection(ConnectionType.HOT, 1, Color.BLACK));
					connections.add(new ModularConnection(ConnectionType.HOT, 2, Color.RED));
					connections.add(new ModularConnection(ConnectionType.HOT, 3, Color.BLUE));
					connections.add(new ModularConnection(ConnectionType.HOT, 4, Color.PINK));
					connections.add(new ModularConnection(ConnectionType.GROUND, 1, Color.GREEN));
					connections.add(new ModularConnection(ConnectionType.ISOLATED_GROUND, 1, Color.YELLOW, Color.GREEN));
					connections.add(new ModularConnection(ConnectionType.NEUTRAL, 1, Color.WHITE));
					connections.add(new ModularConnection(ConnectionType.NEUTRAL, 2, Color.RED, Color.WHITE));
				} else if ("5 Wire".equals(wireFill)) {
					connections.add(new ModularConnection(ConnectionType.HOT, 1, Color.BLACK));
					connections.add(new ModularConnection(ConnectionType.HOT, 2, Color.RED));
					connections.add(new ModularConnection(ConnectionType.HOT, 3, Color.BLUE));
					connections.add(new ModularConnection(ConnectionType.GROUND, 1, Color.GREEN));
					connections.add(new ModularConnection(ConnectionType.NEUTRAL, 1, Color.WHITE));
				} else if ("3 Wire".equals(wireFill)) {
					// The wire line picks the single hot line, e.g. "2" yields HOT 2 red, GROUND 1
					// and NEUTRAL 1; a value other than "1", "2" or "3" leaves only ground and
					// neutral.
					if ("1".equals(wireLine))
						connections.add(new ModularConnection(ConnectionType.HOT, 1, Color.BLACK));
					if ("2".equals(wireLine))
						connections.add(new ModularConnection(ConnectionType.HOT, 2, Color.RED));
					if ("3".equals(wireLine))
						connections.add(new ModularConnection(ConnectionType.HOT, 3, Color.BLUE));
					connections.add(new ModularConnection(ConnectionType.GROUND, 1, Color.GREEN));
					connections.add(new ModularConnection(ConnectionType.NEUTRAL, 1, Color.WHITE));
				}
			} else if ("3/3/2 wiring configuration".equals(wiringConfig)) {
				connections.add(new ModularConnection(ConnectionType.HOT, 1, Color.BLACK));
				connections.add(new ModularConnection(ConnectionType.HOT, 2, Color.RED));
				connections.add(new ModularConnection(ConnectionType.HOT, 3, Color.BLUE));
				connections.add(new ModularConnection(ConnectionType.GROUND, 1, Color.GREEN));
				connections.add(new ModularConnection(ConnectionType.ISOLATED_GROUND, 1, Color.YELLOW, Color.GREEN));
				connections.add(new ModularConnection(ConnectionType.NEUTRAL, 1, Color.WHITE));
				connections.add(new ModularConnection(ConnectionType.NEUTRAL, 2, Color.RED, Color.WHITE));
				connections.add(new ModularConnection(ConnectionType.NEUTRAL, 3, Color.GRAY, Color.WHITE));
			}

			// disconnect any connections to the attached hardwire cable if we taking away
			// any of those lines
			if (hardwireConnectionEntity != null) {
				// The group still holds the old connections here because setConnections runs last,
				// which is what lets removed lines be detected.
				for (Connection connection : getConnectionGroup().getConnections()) {
					if (!containsConnection(connections, connection)) {
						hardwireConnectionEntity.notifyConnectionRemoved(connection.getConnectionType(), connection.getTypeIndex());
					}
				}
			}

			// update any connection entities with new connections
			for (ModularConnectionEntity modularConnectionEntitiy : modularConnectionEntities) {
				// Null entries in the argument array are skipped.
				if (modularConnectionEntitiy != null) {
					modularConnectionEntitiy.notifyConnectionsAdded();
				}
			}

			// update the connection group with new connections
			getConnectionGroup().setConnections(connections);
		}
	}

	/**
	 * Matches on connection type and type index only; colours are ignored, so a recoloured line
	 * with the same type and index still counts as present.
	 */
	private boolean containsConnection(Collection<Connection> connections, Connection theConnection) {
		for (Connection connection : connections) {
			if (connection.getConnectionType() == theConnection.getConnectionType() && connection.getTypeIndex() == theConnection.getTypeIndex()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Carries a foreground and background colour; two-colour lines such as the yellow-on-green
	 * isolated ground use both values.
	 */
	private class ModularConnection extends Connection {

		private Color foregroundColor;
		private Color backgroundColor;

		/**
		 * The single-colour form uses one colour for both foreground and background.
		 */
		public ModularConnection(ConnectionType type, int index, Color color) {
			super(type, index);
			this.foregroundColor = color;
			this.backgroundColor = color;
		}

		public ModularConnection(ConnectionType type, int index, Color fore, Color back) {
			super(type, index);
			this.foregroundColor = fore;
			this.backgroundColor = back;
		}

		@Override
		public Color getBackgroundColor() {
			return backgroundColor;
		}

		@Override
		public Color getColor() {
			return foregroundColor;
		}
	}

}
