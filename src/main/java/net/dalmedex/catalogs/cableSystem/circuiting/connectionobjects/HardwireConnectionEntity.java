/*
 * Puts one end of a hardwired electrical cable on the connection canvas. It draws a grey box with
 * one row for each connection in the cable node's shared connection group. Each paint pass records
 * which connection, label and insertion slot lie under the mouse, and mousePressed hands that
 * state to the cable node's click handling. paint therefore has to run before mousePressed for the
 * hover state to be current. Tree building attaches this end's connection to its parent and then
 * continues through the cable's other end. The pointer manager comes from the nearest
 * ConnectionHost parent.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.ElectricalCableConnection;
import net.dalmedex.catalogs.cableSystem.ElectricalPanel;
import net.dalmedex.catalogs.cableSystem.PanelManager;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;
import net.dalmedex.icebox.utilities.Node;

public class HardwireConnectionEntity extends CableConnectionEntity implements EditableConnectionEntity {

    private int entityPointerID;
    /**
     * True when the mouse lies inside the container's hit area, as set by paintContainer.
     */
    private boolean mouseOver;
    /**
     * Pointer of the connection circle under the mouse during the last paint, or null.
     */
    private ConnectionPointer mousedOverConnection;
    /**
     * Pointer of the connection label under the mouse during the last paint; mousePressed prefers
     * it over the circle.
     */
    private ConnectionPointer mousedOverLabel;
    /**
     * Row position at which a new connection would be inserted, or -1 when the mouse is not over
     * the box.
     */
    private int mousedOverIndex;

    public HardwireConnectionEntity(ElectricalCableConnection entity) {
        super(entity);
    }

    public EntityObject getEntity() {
        return entity;
    }

    public HardwireConnectionEntity clone(ElectricalCableConnection electricalCableConnection) {
        HardwireConnectionEntity connectionEntity = new HardwireConnectionEntity(electricalCableConnection);

        connectionEntity.entityPointerID = this.entityPointerID;
        return connectionEntity;
    }

    public void registerEntityPointer() {
        // The pointer manager belongs to the nearest ConnectionHost ancestor; without one, the ID
        // is left unchanged.
        ConnectionHost host = entity.getParent(new ConnectionHostFilter());
        if(host != null) {
            entityPointerID = host.getConnectionPointerManager().registerEntity(entityPointerID, this);
        }
    }

    public void unRegisterEntityPointer() {
        ConnectionHost host = entity.getParent(new ConnectionHostFilter());
        if(host != null) {
            host.getConnectionPointerManager().removeEntity(entityPointerID, this);
        }
    }

    public boolean mousePressed(MouseEvent me, ConnectionCanvas connectionCanvas) {
        ElectricalCableConnection cableConnection = (ElectricalCableConnection) entity.getConnection();
        // Passes the hovered pointer, the insertion index and the other end's hardwire entity to
        // the cable node before any button filtering, so right-clicks reach the node's menu.
        entity.getCableNode().mouseClicked(me, connectionCanvas, mouseOver, mousedOverLabel == null ? mousedOverConnection : mousedOverLabel, mousedOverIndex, cableConnection == null ? null : cableConnection.getHardwireConnectionEntity());

        if(me.getButton() != MouseEvent.BUTTON1) {
            return false;
        }

        // Selection is handled only when no connection is hovered. It returns true only when a
        // click inside the box newly selects the entity; clicks outside do not deselect here.
        if(mousedOverConnection == null && entity.isSelected() != mouseOver) {

            if(mouseOver) {
                entity.setSelected(mouseOver);
                return true;
            }


        }

        return false;
    }


    public void paint(ConnectionCanvas connectionCanvas) {

        boolean rotate = connectionCanvas.shouldRotateAsset(entity);
        float radius = 0.12F;

        ConnectionGroup connectionGroup = entity.getCableNode().getConnectionGroup();

        // With n connections, totalLength is n/6 and each row gets (n/6)/(n/2) = 1/3; for n = 6
        // the rows span 2, from +1 to -1.
        float totalLength = (connectionGroup.getConnections().size() / 6f);
        float lengthPerConn = totalLength / (connectionGroup.getConnections().size() / 2f);

        int index = 0;

        Point3f startPoint;
        Point3f endPoint;
        Point3f stringPoint;
        String connectionString;

        Point3f queryPoint = connectionCanvas.getMouseLocation(entity);
        // Mouse coordinate along the row axis: z when rotated, y otherwise.
        float mousePosition = rotate ? queryPoint.z : queryPoint.y;


        // The x offset is 7 under an ElectricalPanel and 0 elsewhere; under a PanelManager, boxTop
        // uses the entity's base y instead.
        float boxNeg = entity.getParent() instanceof ElectricalPanel ? 7 : 0;

        float boxTop = entity.getParent() instanceof PanelManager ? entity.getBasePoint3f().y : boxNeg;

        // The container is painted first because it sets mouseOver, which the row loop reads.
        paintContainer(connectionCanvas, rotate, boxTop, radius, totalLength);

        // Hover state is reset on every paint so that a stale pointer never reaches mousePressed.
        mousedOverConnection = null;
        mousedOverLabel = null;
        mousedOverIndex = -1;
        float startPosition = 0;
        float closestDistance = Float.MAX_VALUE;
        for (Connection connection : connectionGroup.getConnections()) {
            // Row centres run from top to bottom; for n = 6 the first row is at 1 - 1/6 ≈ 0.833
            // and each later row is 1/3 lower, ending at -0.833.
            float currentPosition = totalLength - (index * lengthPerConn) - (lengthPerConn / 2f);

            ConnectionPointer connectionPointer = new ConnectionPointer(entityPointerID, 1, connection.getConnectionType(), connection.getTypeIndex());
            if(rotate) {

                // The circle sits at -radius - boxTop, the type label at +radius, and the panel
                // index label 0.3 further right.
                startPoint = new Point3f(-radius - boxTop, 0, currentPosition);
                endPoint = new Point3f(radius - boxTop, 0, currentPosition);
                stringPoint = new Point3f(radius - boxTop + .3f, 0, currentPosition);

            } else {

                startPoint = new Point3f(-radius - boxTop, currentPosition, 0);
                endPoint = new Point3f(radius - boxTop, currentPosition, 0);
                stringPoint = new Point3f(radius - boxTop + .3f, currentPosition, 0);

            }

            if(connectionCanvas.drawConnection(connectionPointer, startPoint, 0.1f, -1, 0, isFemaleConnection())) {
                mousedOverConnection = connectionPointer;
            }

            Connection electricalConnection = connection.getElectricalPanelConnection();

            connectionString = connection.getConnectionType() + "";

            // Only HOT and NEUTRAL panel links show their panel index, in white for neutral and
            // black for hot.
            if(electricalConnection != null && (electricalConnection.getConnectionType() == ConnectionType.HOT || electricalConnection.getConnectionType() == ConnectionType.NEUTRAL)) {
                connectionCanvas.drawLabel(entity, stringPoint, electricalConnection.getTypeIndex() + "", electricalConnection.getConnectionType() == ConnectionType.NEUTRAL ? Color.WHITE : Color.BLACK, true, false);
            }

            if(connectionCanvas.drawLabel(entity, endPoint, connectionString, electricalConnection != null)) {
                mousedOverLabel = connectionPointer;
            }

            if(mouseOver) {
                closestDistance = setMouseOverIndex(connectionCanvas, closestDistance, rotate ? startPoint.z : startPoint.y, mousePosition, index);
            }

            index++;

        }
    }

    /**
     * Keeps the row nearest the mouse and chooses the slot on the mouse's side of it. With rows at
     * 0.833 and 0.5 and the mouse at 0.7, row 0 is 0.133 away and above the mouse, giving index 1;
     * row 1 is 0.2 away and ignored. The returned distance carries the minimum across the loop.
     */
    private float setMouseOverIndex(ConnectionCanvas connectionCanvas, float closestDistance, float startPoint, float mousePosition, int index) {

        float currentDistance = startPoint - mousePosition;
        if(Math.abs(currentDistance) < closestDistance) {
            closestDistance = Math.abs(currentDistance);
            if(currentDistance < 0) {
                mousedOverIndex = index;
            } else {
                mousedOverIndex = index + 1;
            }
        }
        return closestDistance;
    }

    private void paintContainer(ConnectionCanvas connectionCanvas, boolean rotate, float boxTop, float radius, float totalLength) {
        Color color;
        Point3f topLeft = null;
        Point3f bottomLeft = null;
        Point3f bottomRight = null;
        if(rotate) {
            // The box spans x from -boxTop - 0.36 to -boxTop + 0.6 (with radius 0.12) and reaches
            // 0.1 beyond totalLength on the row axis.
            topLeft = new Point3f(-boxTop + radius * 5, 0, totalLength + 0.1f);
            bottomLeft = new Point3f(-boxTop - radius * 3, 0, -totalLength - 0.1f);
            bottomRight = new Point3f(radius - boxTop, 0, -totalLength - 0.1f);
        } else {
           topLeft = new Point3f(-boxTop + radius * 5, totalLength + 0.1f, 0);
            bottomLeft = new Point3f(-boxTop - radius * 3, -totalLength - 0.1f, 0);
            bottomRight = new Point3f(radius - boxTop, -totalLength - 0.1f, 0);

        }

        color = new Color(131, 142, 157);
        connectionCanvas.drawRect(entity, topLeft, bottomRight, color, entity.isSelected());

        // The hover test uses the topLeft and bottomLeft corners, while the drawn rectangle uses
        // topLeft and bottomRight.
        mouseOver = connectionCanvas.isValidSelectionPoint(connectionCanvas.convertPoint(entity, topLeft), connectionCanvas.convertPoint(entity, bottomLeft));
    }

    public ConnectionGroup getConnectionGroup(int ix) {
        // The index is ignored; the group is owned by the cable node, so edits made there appear
        // here on the next paint.
        return entity.getCableNode().getConnectionGroup();
    }


    public void buildConnectionTree(Connection parent, ConnectionPointer forConnection) {
        ConnectionHost host = entity.getParent(new ConnectionHostFilter());

        if(host != null) {
            Connection childConnection = host.getConnectionPointerManager().getConnection(forConnection);

            // Only an unparented connection is attached, which keeps a revisited connection from
            // being added twice or looping.
            if(childConnection.getParent() == null) {
                childConnection.setParent(parent);
                parent.addChild(childConnection);

                CableConnectionEntity otherConnection = entity.getOtherConnection(this);
                if(otherConnection != null) {
                    otherConnection.completeConnectionTree(childConnection);
                }
            }
        }

    }

    protected void completeConnectionTree(Connection parentConnection) {
        ConnectionHost host = entity.getParent(new ConnectionHostFilter());

        if(host != null) {
            // Finds the pointer linked to this end's connection of the same type and index, then
            // continues the tree in whichever entity owns that pointer.
            ConnectionPointer pointer = host.getConnectionPointerManager().getConnectionPointer(new ConnectionPointer(entityPointerID, 1, parentConnection.getConnectionType(), parentConnection.getTypeIndex()));
            if(pointer != null) {
                host.getConnectionPointerManager().get(pointer.getEntityIndex()).buildConnectionTree(parentConnection, pointer);
            }
        }
    }

    public void mouseReleased(MouseEvent me, ConnectionCanvas connectionCanvas) {

    }

    public boolean isMoveable() {
        return false;
    }

    public void move(ConnectionCanvas connectionCanvas) {

    }


    /**
     * Removes this end's pointer for the deleted connection and the pointer it was linked to.
     */
    public void notifyConnectionRemoved(ConnectionType type, int index) {
        ConnectionHost host = entity.getParent(new ConnectionHostFilter());

        if(host != null) {
            ConnectionPointer pointer = host.getConnectionPointerManager().removeConnectionPointer(new ConnectionPointer(entityPointerID, 1, type, index));
            if(pointer != null) {
                host.getConnectionPointerManager().removeConnectionPointer(pointer);
            }
        }
    }


    public void destroy() {
        entity.destroy();
    }

    private static final String ENTITY_INDEX_NODE = "entityPointerID";
    public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
        xmlWriter.writeTextElement(ENTITY_INDEX_NODE, entityPointerID + "");

    }

    public void setFieldInfoFromXML(Node node) {

        entityPointerID = XmlFileUtilities.getIntValueFromXML(ENTITY_INDEX_NODE, node, entityPointerID);

    }

    public boolean isFemaleConnection() {
        // Male end, unlike the female ground terminals.
        return false;
    }

    public ConnectionPointerManager getConnectionPointerManager() {
        ConnectionHost host = entity.getParent(new ConnectionHostFilter());
        if(host != null) {
            return host.getConnectionPointerManager();
        }
        return null;
    }

    public Collection<ConnectionPointer> getForwardingConnections(ConnectionPointer forConnection) {
        // Returns null rather than an empty collection, so callers must check for null.
        return null;
    }
}
