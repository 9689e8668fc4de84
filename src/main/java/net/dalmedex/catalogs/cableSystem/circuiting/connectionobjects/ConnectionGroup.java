/*
 * Holds the ordered list of connections for one group. It finds them by type and type index,
 * copies them with clone, and saves or loads them as a connections element with one connection
 * element per entry. The list starts null until setConnections or XML loading supplies one.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;

public class ConnectionGroup {
    private ArrayList<Connection> connections;

    private static final String CONNECTIONS_NODE = "connections";
    private static final String CONNECTION_NODE = "connection";

    /**
     * Copies each connection's type and index into a new list; tree links are not copied, and a
     * null list stays null in the copy.
     */
    public ConnectionGroup clone() {
        ConnectionGroup ret = new ConnectionGroup();
        if (connections != null) {
            ArrayList<Connection> cons = new ArrayList<Connection>();
            for (Connection connection : connections) {
                cons.add(connection.clone());
            }
            ret.setConnections(cons);
        }
        return ret;
    }

    /**
     * Returns the first match in list order, or null; if a type/index pair is duplicated, the
     * later entries are never found.
     */
    public Connection getConnection(ConnectionType connectionType, int typeIndex) {
        for (Connection connection : connections) {
            if (connection.getConnectionType() == connectionType && connection.getTypeIndex() == typeIndex) {
                return connection;
            }
        }
        return null;
    }

    /**
     * Removes the connection found above and returns it; if none matches it returns null and
     * leaves the list unchanged.
     */
    public Connection removeConnection(ConnectionType connectionType, int typeIndex) {
        Connection connection = getConnection(connectionType, typeIndex);
        if (connection != null) {
            connections.remove(connection);
        }
        return connection;
    }

    public void removeConnection(ConnectionPointer connectionPointer) {
        Connection connection = getConnection(connectionPointer.getConnectionType(), connectionPointer.getTypeIndex());
        if (connection != null) {
            connections.remove(connection);
        }
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show through here.
     */
    public void setConnections(ArrayList<Connection> connections) {
        this.connections = connections;
    }

    public ArrayList<Connection> getConnections() {
        return connections;
    }

    /**
     * Returns a new list filtered by type, which is empty when the group holds no list.
     */
    public Collection<Connection> getConnections(ConnectionType type) {
        Collection<Connection> ret = new ArrayList<Connection>();
        if (connections != null) {
            for (Connection connection : connections) {
                if (connection.getConnectionType() == type) {
                    ret.add(connection);
                }
            }
        }
        return ret;
    }

    /**
     * Each connection passes the notice up its own parent chain.
     */
    public void notifyNeedsRebuild() {
        if (connections != null) {
            for (Connection connection : connections) {
                connection.notifyNeedsRebuild();
            }
        }
    }

    /**
     * Writes nothing when the list is null, so reading that output back leaves the target group's
     * list as it was.
     */
    public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
        if (connections != null) {
            xmlWriter.writeElement(CONNECTIONS_NODE);
            for (Connection connection : connections) {
                xmlWriter.writeElement(CONNECTION_NODE);
                connection.writeXMLFields(xmlWriter);
                xmlWriter.closeElement(CONNECTION_NODE);
            }
            xmlWriter.closeElement(CONNECTIONS_NODE);
        }
    }

    /**
     * Replaces any current connections with one per child of the connections element, in document
     * order; without that element the list is left untouched.
     */
    public void setFieldInfoFromXML(Node connectionGroup) {
        Node connectionsNode = XmlFileUtilities.findChildNodeByName(CONNECTIONS_NODE, connectionGroup);
        if (connectionsNode != null) {
            if (connections == null) {
                connections = new ArrayList<Connection>();
            } else {
                connections.clear();
            }
            NodeList connectionNodes = connectionsNode.getChildNodes();
            for (int i = 0; i < connectionNodes.getLength(); i++) {
                Node child = connectionNodes.item(i);
                Connection connection = new Connection();
                connection.setFieldInfoFromXML(child);
                connections.add(connection);
            }
        }
    }
}
