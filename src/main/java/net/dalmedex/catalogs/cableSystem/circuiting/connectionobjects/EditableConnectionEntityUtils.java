package net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointer;
import net.dalmedex.catalogs.cableSystem.circuiting.connectionobjects.persistence.ConnectionPointerManager;

public class EditableConnectionEntityUtils {

    /**
     * Build connection tree for an entity. The connection at pointer is attached to parent, the entity's
     * forwarding connections are attached to it, and the tree is continued through the entities those
     * forwarding connections lead to.
     *
     * @param parent Connection parent connection.
     * @param pointer ConnectionPointer source connection that this connection is being made from.
     * @param entity EditableConnectionEntity that contains this connection and manages all connections.
     */
    public static void buildConnectionTree(Connection parent, ConnectionPointer pointer, EditableConnectionEntity entity) {
        // Without a pointer manager, nothing is attached.
        ConnectionPointerManager connectionPointerManager = entity.getConnectionPointerManager();
        if (connectionPointerManager != null) {
            Connection thisConnection = connectionPointerManager.getConnection(pointer);
            // Only a connection with no parent yet is attached. A connection reached a second time
            // keeps its first parent and the walk stops there, which ends loops in the wiring.
            if (thisConnection.getParent() == null) {
                thisConnection.setParent(parent);
                parent.addChild(thisConnection);

                // All forwarding connections become children before any recursion, so every
                // sibling is in place before deeper entities are visited.
                Collection<ConnectionPointer> forwardingConnections = entity.getForwardingConnections(pointer);
                if (forwardingConnections != null) {
                    for (ConnectionPointer forwardingConnectionPointer : forwardingConnections) {
                        Connection forwardingConnection = connectionPointerManager.getConnection(forwardingConnectionPointer);
                        forwardingConnection.setParent(thisConnection);
                        thisConnection.addChild(forwardingConnection);
                    }

                    // Follows each forwarding pointer across its link to another entity, which
                    // continues the tree below that forwarding connection. Unlinked forwarding
                    // pointers end their branch.
                    for (ConnectionPointer forwardingConnectionPointer : forwardingConnections) {
                        Connection forwardingConnection = connectionPointerManager.getConnection(forwardingConnectionPointer);
                        ConnectionPointer indirectPointer = connectionPointerManager.getConnectionPointer(forwardingConnectionPointer);
                        if (indirectPointer != null) {
                            EditableConnectionEntity nextEntity = connectionPointerManager.get(indirectPointer.getEntityIndex());
                            nextEntity.buildConnectionTree(forwardingConnection, indirectPointer);
                        }
                    }

                }
            }
        }
    }

    /**
     *
     * @param relativeToEntity The EditableConnectionEntity that you're looking for
     *          the ConnectionPointer of a specific class.
     * @param relativeToPointer The ConnectionPointer of relativeToEntity that
     *    you're looking for a ConnectionPointer relative to.
     * @param connectionPointerClass The class the entity of the returned ConnectionPointer
     *    must be assignable to.
     * @param <E> The object type of connectionPointerClass, used for convenience.
     * @return The first connection pointer whose entity is assignable to connectionPointerClass,
     *    or null if none is found. Note that this returns relativeToPointer if
     *    relativeToEntity is assignable to connectionPointerClass.
     */
    public static <E extends EditableConnectionEntity> ConnectionPointer getFirstConnectionByClass(
            EditableConnectionEntity relativeToEntity, ConnectionPointer relativeToPointer, Class<E> connectionPointerClass) {
        ConnectionPointerManager connectionPointerManager = relativeToEntity.getConnectionPointerManager();
        if (connectionPointerManager != null) {
            HashSet<ConnectionPointer> alreadySearched = new HashSet<ConnectionPointer>();
            // Searches first from relativeToPointer through this entity's forwarding connections.
            ConnectionPointer ret = getFirstConnectionByClass(relativeToEntity, relativeToPointer,
                    connectionPointerClass, alreadySearched, connectionPointerManager);
            if (ret != null) {
                return ret;
            }

            // continue on the other side of relativeToPointer, skipping pointers already searched
            ConnectionPointer indirectConnectionPointer = connectionPointerManager.getConnectionPointer(relativeToPointer);
            // The search across the link shares alreadySearched, so pointers visited in the first
            // pass are not expanded again.
            if (indirectConnectionPointer != null) {
                EditableConnectionEntity otherEntity = connectionPointerManager.get(indirectConnectionPointer.getEntityIndex());
                return getFirstConnectionByClass(otherEntity, indirectConnectionPointer, connectionPointerClass,
                        alreadySearched, connectionPointerManager);
            }
        }
        return null;
    }

    private static <E extends EditableConnectionEntity> ConnectionPointer getFirstConnectionByClass(
            EditableConnectionEntity relativeToEntity, ConnectionPointer relativeToPointer, Class<E> connectionPointerClass,
            HashSet<ConnectionPointer> alreadySearched, ConnectionPointerManager connectionPointerManager) {
        // The class test comes before the visited test, so a matching entity is returned even when
        // reached through a pointer already searched.
        if (connectionPointerClass.isAssignableFrom(relativeToEntity.getClass())) {
            return relativeToPointer;
        }
        // The pointer is marked before it is expanded, so a path that loops back to it ends here.
        if (!alreadySearched.contains(relativeToPointer)) {
            alreadySearched.add(relativeToPointer);

            Collection<ConnectionPointer> forwardingConnectionPointers = relativeToEntity
                    .getForwardingConnections(relativeToPointer);
            if (forwardingConnectionPointers != null) {
                for (ConnectionPointer forwardingConnectionPointer : forwardingConnectionPointers) {
                    ConnectionPointer indirectPointer = connectionPointerManager
                            .getConnectionPointer(forwardingConnectionPointer);
                    if (indirectPointer != null) {
                        EditableConnectionEntity nextEntity = connectionPointerManager.get(indirectPointer.getEntityIndex());
                        // Depth first: the first match in forwarding order wins, and later
                        // branches are not searched.
                        ConnectionPointer ret = getFirstConnectionByClass(nextEntity,
                                indirectPointer, connectionPointerClass,
                                alreadySearched, connectionPointerManager);
                        if (ret != null) {
                            return ret;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Get pointers to the other connections in the given ConnectionGroup that have the same connection type
     * as the incoming pointer but a different type index.
     */
    public static Collection<ConnectionPointer> getForwardingConnections(ConnectionPointer pointer, ConnectionGroup connectionGroup) {
        Collection<ConnectionPointer> ret = new ArrayList<ConnectionPointer>();
        for (Connection connection : connectionGroup.getConnections()) {
            if (connection.getConnectionType() == pointer.getConnectionType() &&
                    connection.getTypeIndex() != pointer.getTypeIndex()) {
                // Every new pointer keeps the incoming pointer's entity and group indices, so it
                // names a connection in the same group.
                ret.add(new ConnectionPointer(pointer.getEntityIndex(), pointer.getGroupIndex(), pointer.getConnectionType(),
                        connection.getTypeIndex()));
            }
        }
        return ret;
    }

}
