/*
 * Holds a cable node's connection group, created lazily. The first call to getConnectionGroup
 * builds eight default connections: four hot, two neutral, one ground and one isolated ground. It
 * skips this if a group was set beforehand.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;

public class CableNode {
    private ConnectionGroup group;

    /**
     * The default group is built only while no group is held; later calls return the same
     * instance, so edits to its connections persist.
     */
    public ConnectionGroup getConnectionGroup() {
        if (group == null) {
            ArrayList<Connection> connections = new ArrayList<Connection>();

            connections.add(new Connection(ConnectionType.HOT, 1));
            connections.add(new Connection(ConnectionType.HOT, 2));
            connections.add(new Connection(ConnectionType.HOT, 3));
            connections.add(new Connection(ConnectionType.HOT, 4));
            connections.add(new Connection(ConnectionType.NEUTRAL, 1));
            connections.add(new Connection(ConnectionType.NEUTRAL, 2));
            connections.add(new Connection(ConnectionType.GROUND, 1));
            connections.add(new Connection(ConnectionType.ISOLATED_GROUND, 1));

            if (group == null) {
                group = new ConnectionGroup();
            }
            group.setConnections(connections);
        }
        return group;
    }

    /**
     * A group set here before the first getConnectionGroup call means the default connections are
     * never built.
     */
    protected void setConnectionGroup(ConnectionGroup connectionGroup) {
        group = connectionGroup;
    }

    public void mouseClicked(MouseEvent e, ConnectionCanvas canvas, boolean popupMenu, ConnectionPointer connectionPointer, int canvasHeight, HardwireConnectionEntity compositeEntity) {

    }
}
