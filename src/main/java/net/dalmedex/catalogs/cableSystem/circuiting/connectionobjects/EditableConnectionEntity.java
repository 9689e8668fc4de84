/*
 * Contract for entities drawn and edited on a connection canvas: painting, mouse handling and
 * moving, plus the connection side used by EditableConnectionEntityUtils. buildConnectionTree
 * attaches the entity's connection under a panel connection. getForwardingConnections names the
 * pointers a source pointer passes through to. getConnectionPointerManager resolves pointers to
 * connections and linked entities.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.event.MouseEvent;
import java.util.Collection;

import net.lanmerex.icelib.main.EntityObject;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;

public interface EditableConnectionEntity {
    void paint(ConnectionCanvas connectionCanvas);

    boolean mousePressed(MouseEvent mousePressed, ConnectionCanvas connectionCanvas);

    void mouseReleased(MouseEvent mouseReleased, ConnectionCanvas connectionCanvas);


    /**
     * @return the EntityObject associated with this EditableConnectionEntity.
     */
    EntityObject getEntity();

    ConnectionGroup getConnectionGroup(int yOffset);

    void buildConnectionTree(Connection panelConnection, ConnectionPointer connectionPointer);

    boolean isMoveable();

    void move(ConnectionCanvas canvas);

    void destroy();

    boolean isFemaleConnection();

    /**
     * The utility methods treat a null result as having no forwarding connections.
     */
    Collection<ConnectionPointer> getForwardingConnections(ConnectionPointer srcPointer);

    ConnectionPointerManager getConnectionPointerManager();
}
