/*
 * A cable node whose connection list the user edits from a right-click menu on the canvas. New
 * HOT, NEUTRAL, GROUND or ISOLATED_GROUND connections go in at the hovered insertion index, and
 * the hovered connection can be deleted. Persistence and cloning both go through the node's
 * connection group.
 */
package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;
import net.dalmedex.icebox.utilities.Node;

public class HomeRunCableNode extends CableNode {

    public HomeRunCableNode() {

    }

    public HomeRunCableNode clone() {
        HomeRunCableNode node = new HomeRunCableNode();
        // The copy gets a clone of the connection group rather than sharing it.
        node.setConnectionGroup(getConnectionGroup().clone());
        return node;
    }


    /**
     * The new type index is one more than the highest existing index of that type, or 0 when there
     * is none; existing HOT indices 1 and 3 give 4. The connection is inserted at atIndex in the
     * list.
     */
    private void add(ConnectionType type, int atIndex) {
        int lastIndex = 0;
        int ix = 0;
        for(Connection connection : getConnectionGroup().getConnections()) {
            if(connection.getConnectionType() == type) {
                if(connection.getTypeIndex() >= lastIndex) {
                    lastIndex = connection.getTypeIndex() + 1;
                }
            }
            ix++;
        }

        getConnectionGroup().getConnections().add(atIndex, new Connection(type, lastIndex));
    }

    public void mouseClicked(MouseEvent me, final ConnectionCanvas connectionCanvas, boolean mouseOverEntity, final ConnectionPointer mousedOverConnection, final int mousedOverIndex, final HardwireConnectionEntity otherConnection) {
        // Only a right-click over the entity opens the menu; the final parameters are captured by
        // the menu actions.
        if(me.getButton() == MouseEvent.BUTTON3) {

            if(mouseOverEntity) {
                JPopupMenu menu = new JPopupMenu();

                menu.add(new AbstractAction("Add Hot") {
                    public void actionPerformed(ActionEvent evt) {
                        add(ConnectionType.HOT, mousedOverIndex);
                    }
                });

                menu.add(new AbstractAction("Add Neutral") {
                    public void actionPerformed(ActionEvent evt) {
                        add(ConnectionType.NEUTRAL, mousedOverIndex);
                    }
                });

                menu.add(new AbstractAction("Add Ground") {
                    public void actionPerformed(ActionEvent evt) {
                        add(ConnectionType.GROUND, mousedOverIndex);
                    }
                });

                menu.add(new AbstractAction("Add Isolated Ground") {
                    public void actionPerformed(ActionEvent evt) {
                        add(ConnectionType.ISOLATED_GROUND, mousedOverIndex);
                    }
                });


                // Delete is offered only when a connection circle or label was hovered.
                if(mousedOverConnection != null) {
                    menu.addSeparator();
                    menu.add(new AbstractAction("Delete") {
                        public void actionPerformed(ActionEvent evt) {
                            // The other end drops its pointers first; then the connection leaves
                            // the canvas and the group, and the canvas re-solves the circuit.
                            if(otherConnection != null) {
                                otherConnection.notifyConnectionRemoved(mousedOverConnection.getConnectionType(), mousedOverConnection.getTypeIndex());
                            }
                            connectionCanvas.removeConnection(mousedOverConnection);
                            getConnectionGroup().removeConnection(mousedOverConnection);
                            connectionCanvas.fireSolve();
                        }
                    });
                }

                menu.show(me.getComponent(), me.getX(), me.getY());
            }

        }

    }

    public void writeXMLFields(XMLWriter xmlWriter) throws IOException {
        getConnectionGroup().writeXMLFields(xmlWriter);
    }

    public void setFieldInfoFromXML(Node node) {
        getConnectionGroup().setFieldInfoFromXML(node);
    }
}
