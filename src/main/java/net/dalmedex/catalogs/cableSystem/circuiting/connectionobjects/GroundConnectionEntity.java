/*
 * Models a device box's ground terminals as an editable connection entity, with one GROUND
 * connection for each point in the box's "GroundConnectionLocations" attribute. That attribute is
 * a semicolon-separated list of comma-separated x,y,z triples. validateGroups rebuilds the
 * connection group whenever the point count changes and drops pointers for indices that no longer
 * exist; getConnectionGroup runs it lazily while no group exists yet. paint draws each point as a
 * female connection with a diagonal stroke and a GROUND label. The pointer ID links this entity to
 * the box's ConnectionPointerManager and is the only state saved to XML.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.catalogs.cableSystem.DeviceBox;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;
import net.dalmedex.icebox.utilities.Node;

public class GroundConnectionEntity implements EditableConnectionEntity {

    private DeviceBox entity;
    /**
     * ID handed back by the pointer manager on registration; it is the entity index in every
     * ConnectionPointer this class builds.
     */
    private int entityPointerID;
    /**
     * Point count the cached group was built for; it starts at 0, so the first validateGroups call
     * with a nonzero count builds a group.
     */
    private int lastConnectionNumber = 0;
    /**
     * Cached group of GROUND connections, null until validateGroups builds it.
     */
    private ConnectionGroup group;

    public GroundConnectionEntity(DeviceBox entity) {
        this.entity = entity;
    }

    /**
     * Only the pointer ID is copied, so the copy builds its own group on first use.
     */
    public GroundConnectionEntity clone(DeviceBox entity) {
        GroundConnectionEntity connectionEntity = new GroundConnectionEntity(entity);

        connectionEntity.entityPointerID = this.entityPointerID;
        return connectionEntity;
    }

    public void registerEntityPointer() {
        ConnectionPointerManager pointerManager = getConnectionPointerManager();

        if(pointerManager != null) {
            // The current ID is offered to the manager and whatever ID it returns is kept; with no
            // manager the ID stays unchanged.
            entityPointerID = pointerManager.registerEntity(entityPointerID, this);
        }
    }

    public void unRegisterEntityPointer() {
        if(getConnectionPointerManager() != null) {
            getConnectionPointerManager().removeEntity(entityPointerID, this);
        }
    }

    /**
     * Counts the semicolon-separated entries, so "0,0,0;1,0,0" gives 2 and a null attribute string
     * gives 0.
     */
    private int getConnectionNumber() {
        String strArr = getPointStrArr();

        int number = 0;
        if(strArr != null) {
            number = strArr.split(";").length;
        }
        return number;
    }

    private String getPointStrArr() {
        // "0,0,0" is passed as the fallback value, so a box without the attribute still reports
        // one point at its origin.
        return entity.getCurrentOption().getAttributeValueAsString("GroundConnectionLocations", "0,0,0");
    }


    public void validateGroups() {

        int connectionNumber = getConnectionNumber();

        // An unchanged count keeps the existing group and its connection links.
        if(connectionNumber == lastConnectionNumber) {
            return;
        }

        if(group != null) {
            group.notifyNeedsRebuild();

            ConnectionPointerManager pointerManager = getConnectionPointerManager();

            // When the count shrinks, this removes pointers for the highest indices first; 3 down
            // to 1 removes indices 3 and 2. removeConnectionPointer returns the pointer linked to
            // the removed one, and that pointer is removed too, so both ends are dropped. When the
            // count grows, the loop does not run.
            for(int i = lastConnectionNumber; i > connectionNumber; i--) {
                ConnectionPointer pointer = pointerManager.removeConnectionPointer(new ConnectionPointer(entityPointerID, 1, ConnectionType.GROUND, i));
                if(pointer != null) {
                    pointerManager.removeConnectionPointer(pointer);
                }
            }
        }

        // The group is always rebuilt from scratch, so Connection objects from the old group are
        // not reused.
        group = createGroup(connectionNumber);
        lastConnectionNumber = connectionNumber;
    }

    public ConnectionGroup getConnectionGroup() {
        return getConnectionGroup(1);
    }

    protected ConnectionGroup createGroup(int size) {
        ArrayList<Connection> connections = new ArrayList<Connection>();


        // Type indices are 1-based, which matches the i + 1 lookups in paint and the removal loop
        // above.
        for(int i = 0; i < size; i++) {
            connections.add(new Connection(ConnectionType.GROUND, i + 1));
        }

        ConnectionGroup group = new ConnectionGroup();
        group.setConnections(connections);
        return group;
    }

    public void paint(ConnectionCanvas connectionCanvas) {

        ConnectionGroup connections = getConnectionGroup(1);

        float radius = 0.12f;
        String[] coordinates = getPointStrArr().split(";");
        boolean rotate = connectionCanvas.shouldRotateAsset(entity);


        // Horizontal gap for the label, 0.12 * 1.2 = 0.144.
        float xOff = radius + (radius * 0.2f);



        // Each entry must hold three comma-separated numbers; otherwise parseDouble or the array
        // indexing throws.
        for(int i = 0; i < getConnectionNumber(); i++ ) {
            double startAngle = 0;
            double liftOff = -1;

            double x = Double.parseDouble(coordinates[i].split(",")[0]);
            double y = Double.parseDouble(coordinates[i].split(",")[1]);
            double z = Double.parseDouble(coordinates[i].split(",")[2]);

            // liftOff is passed to drawConnection as -1, or as 1 when the point has a negative y
            // or z.
            if(y < 0 || z < 0) {
                liftOff = 1;
            }

            // These factors zero out one axis for the stroke and label: y when the asset is
            // rotated, z otherwise.
            int signY = rotate ? 0 : 1;
            int signZ = rotate ? 1 : 0;

            connectionCanvas.drawConnection(new ConnectionPointer(entityPointerID, 1, connections.getConnections().get(i).getConnectionType(), connections.getConnections().get(i).getTypeIndex()), new Point3f((float)x,(float)y,(float)z), radius, startAngle, liftOff, isFemaleConnection());

            // diagonal stroke across the connection circle
            Point3f startPointF = new Point3f((float)(x + (radius - 0.02f) * Math.cos(Math.PI / 4)), signY * (float)(y + (radius - 0.02f) * Math.sin(Math.PI / 4)), signZ * (float)(z + (radius - 0.02f) * Math.sin(Math.PI / 4)));
            // The end point sits at -3π/4, opposite the start at π/4, so the stroke crosses the
            // circle's centre at a distance of 0.12 - 0.02 = 0.10 from it.
            Point3f endPointF = new Point3f((float)(x + (radius - 0.02f) * Math.cos(-3 * Math.PI / 4)), signY * (float)(y + (radius - 0.02f) * Math.sin(-3 * Math.PI / 4)), signZ * (float)(z + (radius - 0.02f) * Math.sin(-3 * Math.PI / 4)));


            connectionCanvas.drawLine(entity, startPointF, entity, endPointF, Color.BLACK, Color.WHITE);

            // The label is flagged when GROUND connection i + 1 is linked to an electrical panel
            // connection.
            Connection ePanelCnn = getConnectionGroup().getConnection(ConnectionType.GROUND, i + 1).getElectricalPanelConnection();

            // The label sits to the left of the point: x - 0.144 - 0.24 = x - 0.384, raised by
            // 0.02 on the kept axis.
            Point3f domePoint = new Point3f(-xOff + (float)x - 2 * radius, signY * ((float)y + 0.02f),  signZ * ((float)z + 0.02f));

            connectionCanvas.drawLabel(entity, domePoint, ConnectionType.GROUND + "", ePanelCnn != null);


        }

    }

    /**
     * Presses are never consumed, and this entity has no mouse handling.
     */
    public boolean mousePressed(MouseEvent me, ConnectionCanvas connectionCanvas) {
        return false;
    }

    public void mouseReleased(MouseEvent me, ConnectionCanvas connectionCanvas) {

    }

    public EntityObject getEntity() {
        return entity;
    }

    /**
     * The index is ignored. The group is validated only while it is null, so later changes to the
     * point count take effect only through an explicit validateGroups call.
     */
    public ConnectionGroup getConnectionGroup(int ix) {
        if(group == null) {
            validateGroups();
        }
        return group;
    }


    public void buildConnectionTree(Connection parent, ConnectionPointer forConnection) {
        EditableConnectionEntityUtils.buildConnectionTree(parent, forConnection, this);
    }

    public boolean isMoveable() {
        return false;
    }

    public void move(ConnectionCanvas connectionCanvas) {

    }

    public void destroy() {
        entity.destroy();
    }

    public boolean isFemaleConnection() {
        return true;
    }

    public Collection<ConnectionPointer> getForwardingConnections(ConnectionPointer forConnection) {
        // Forwarding is resolved against this entity's single ground group.
        return EditableConnectionEntityUtils.getForwardingConnections(forConnection, getConnectionGroup());
    }

    public ConnectionPointerManager getConnectionPointerManager() {
        return entity.getConnectionPointerManager();
    }

    private static final String ENTITY_INDEX_NODE = "entityPointerID";
    public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
        // Only the pointer ID is written, as the text element "entityPointerID".
        xmlWriter.writeTextElement(ENTITY_INDEX_NODE, entityPointerID + "");

    }

    public void setFieldInfoFromXML(Node node) {

        // The current ID is passed as the fallback when the element is absent.
        entityPointerID = XmlFileUtilities.getIntValueFromXML(ENTITY_INDEX_NODE, node, entityPointerID);

    }
}
