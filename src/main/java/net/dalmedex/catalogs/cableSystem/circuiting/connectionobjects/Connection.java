/*
 * Models one terminal of a connection group as a typed, indexed node in a parent/child tree. The
 * tree is wired from outside by setting parents and adding children. Rebuild notices climb through
 * parents, while circuit data gathering recurses down through children. Display colour comes from
 * the phase of the panel connection found up the parent chain, and falls back to the type's own
 * colours. Type and index round-trip through XML elements.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.Color;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.circuiting.CircuitData;
import net.dalmedex.catalogs.cableSystem.circuiting.Phase;
import net.dalmedex.icebox.utilities.Node;

public class Connection {
    private ConnectionType type;
    private int typeIndex;
    private Connection parent;
    /**
     * Never null. addChild does not set the child's parent, so callers also call setParent, as the
     * tree builder does.
     */
    private Collection<Connection> children = new ArrayList<Connection>();

    private static final String CONNECTION_TYPE_NODE = "connectionType";
    private static final String TYPE_INDEX_NODE = "typeIndex";

    public Connection(ConnectionType type, int typeIndex) {
        this.type = type;
        this.typeIndex = typeIndex;
    }

    public Connection() {
    }

    /**
     * Copies only type and index; the parent and children are not carried into the copy.
     */
    public Connection clone() {
        return new Connection(type, typeIndex);
    }

    public ConnectionType getConnectionType() {
        return type;
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public Collection<Connection> getChildren() {
        return children;
    }

    public void setParent(Connection parent) {
        this.parent = parent;
    }

    /**
     * Forwards up the parent chain; at the root the call ends with no effect in this class.
     */
    public void notifyNeedsRebuild() {
        if (parent != null) {
            parent.notifyNeedsRebuild();
        }
    }

    /**
     * Detaches each child and recurses before clearing, so no descendant keeps a parent link into
     * the discarded tree.
     */
    public void destroyTree() {
        for (Connection connection : children) {
            connection.setParent(null);
            connection.destroyTree();
        }
        children.clear();
    }

    public void addChild(Connection child) {
        children.add(child);
    }

    public Connection getParent() {
        return parent;
    }

    /**
     * Walks up the parents and yields null at the root in this class, so a non-null result depends
     * on an ancestor that overrides this method.
     */
    public Connection getElectricalPanelConnection() {
        Connection ret = null;

        if (parent != null) {
            ret = parent.getElectricalPanelConnection();
        }

        return ret;
    }

    public Color getColor() {
        Color ret = getPhaseColor();
        if (ret == null) {
            ret = getConnectionType().getColor();
        }
        return ret;
    }

    public Color getBackgroundColor() {
        Color ret = getPhaseColor();
        if (ret == null) {
            ret = getConnectionType().getBackgroundColor();
        }
        return ret;
    }

    /**
     * Example: a HOT panel connection whose index maps to Phase.B gives red; a non-hot panel
     * connection or none at all gives null.
     */
    private Color getPhaseColor() {
        Color ret = null;
        Connection epc = getElectricalPanelConnection();
        if (epc != null && epc.getConnectionType() == ConnectionType.HOT) {
            Phase phase = Phase.getPhaseForCircuit(epc.getTypeIndex());
            if (phase == Phase.A) {
                ret = Color.BLACK;
            }
            if (phase == Phase.B) {
                ret = Color.RED;
            }
            if (phase == Phase.C) {
                ret = Color.BLUE;
            }
        }
        return ret;
    }

    public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
        xmlWriter.writeTextElement(CONNECTION_TYPE_NODE, type + "");
        xmlWriter.writeTextElement(TYPE_INDEX_NODE, typeIndex + "");
    }

    public void setFieldInfoFromXML(Node child) {
        // Missing elements keep the current values as defaults; an unknown label makes
        // ConnectionType.get return null.
        type = ConnectionType.get(XmlFileUtilities.getStringValueFromXML(CONNECTION_TYPE_NODE, child, type + ""));
        typeIndex = XmlFileUtilities.getIntValueFromXML(TYPE_INDEX_NODE, child, typeIndex);
    }

    public void gatherCircuitData(CircuitData circuitData) {
        for (Connection child : children) {
            child.gatherCircuitData(circuitData);
        }
    }

    public void setConnectionType(ConnectionType connectionType) {
        type = connectionType;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }
}
