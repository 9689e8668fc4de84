/*
 * Transfers cable state and attached objects from one transformable entity to the entity replacing
 * it. handleCableReplacement collects the CableConnection children of each side and groups them by
 * ConnectionKey. Within each group it pairs connections by nearest base point, and the whole
 * pairing fails unless every entity connection gets a partner. Only after pairing succeeds is
 * anything already attached to the replacement's connections destroyed. Each pair then receives
 * the entity's cable path and solver endpoints, its connected connection and its child
 * connections.
 */
package net.dalmedex.catalogs.cableSystem.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Pair;
import net.dalmedex.catalogs.cableSystem.Cable;
import net.dalmedex.catalogs.cableSystem.CableConnection;

public class CableReplacer
{

    /**
     * Source whose connections, cable paths and attached objects are carried over; replacement is
     * the entity that receives them.
     */
    private TransformableEntity entity;
    private TransformableEntity replacement;
    public CableReplacer(
                         TransformableEntity entity,
                        TransformableEntity replacement)
    {
        this.entity = entity;
        this.replacement = replacement;
    }
    /**
     * Returns false without changing either entity when the connections cannot all be paired,
     * otherwise true. Every replacement connection is cleaned up before any transfer starts. In
     * the other order, the children moved onto a replacement connection by the second loop would
     * be destroyed by a later cleanup.
     */
    public boolean handleCableReplacement()
    {
        Collection<CableConnection> replacementConnections = (Collection<CableConnection>) this.replacement.getChildrenByClass(CableConnection.class, false, true);
        Collection<CableConnection> entityConnections = (Collection<CableConnection>) this.entity.getChildrenByClass(CableConnection.class, false, true);
        Collection<Pair<CableConnection, CableConnection>> pairedConnections = pairConnections(
                                                                                              entityConnections, replacementConnections);
        if (pairedConnections != null) {
            for (CableConnection replacementConnection : replacementConnections)
                this.cleanupExtraConnections(replacementConnection);
            for (Pair<CableConnection, CableConnection> pair : pairedConnections) {
                CableConnection entityConnection = pair.first;
                CableConnection replacementConnection = pair.second;
                if ((entityConnection != null) && (replacementConnection != null))
                    this.handleCableReplacement(entityConnection, replacementConnection);
            }
            return true;
        }
        return false;
    }

    /**
     * @param entityConnections entity connections
     * @param replacementConnections replacement connections
     * @return the connection pairs, null if not match
     */
    private Collection<Pair<CableConnection, CableConnection>> pairConnections(
                                                                               Collection<CableConnection> entityConnections,
                                                                               Collection<CableConnection> replacementConnections)
    {
        // Unequal counts fail at once. Example: entity keys A,A,B against replacement keys A,B,B
        // pass this size check. Group A (2 vs 1) and group B (1 vs 2) are then both skipped below,
        // no pairs are made, and the final count check returns null.
        if (entityConnections.size() == replacementConnections.size()) {
            Collection<Pair<CableConnection, CableConnection>> pairedConnections = new ArrayList<Pair<CableConnection, CableConnection>>();
            Map<ConnectionKey, Collection<CableConnection>> entityMatchMap = this.doEssentialMatches(entityConnections);
            Map<ConnectionKey, Collection<CableConnection>> replacementMatchMap = this.doEssentialMatches(replacementConnections);
            for (ConnectionKey key : entityMatchMap.keySet()) {
                Collection<CableConnection> entityOptions = entityMatchMap.get(key);
                Collection<CableConnection> replacementOptions = replacementMatchMap.get(key);
                // A key missing on either side, or with groups of different sizes, is skipped here
                // rather than failing; the shortfall is caught by the count check after the loop.
                if ((entityOptions != null) && (replacementOptions != null) && (entityOptions.size() == replacementOptions.size()))
                    this.pairClosest(entityOptions, replacementOptions, pairedConnections);
            }
            if (pairedConnections.size() == entityConnections.size())
                return pairedConnections;
        }
        return null;
    }
    /**
     * Greedy nearest-neighbour matching. Each entity connection, in iteration order, takes the
     * replacement connection with the closest base point among those not yet taken. An earlier
     * connection can therefore claim a point that lies nearer to a later one. Callers pass groups
     * of equal size, so a free candidate always remains and closestPair is never null.
     */
    private void pairClosest(
                             Collection<CableConnection> entityConnections,
                            Collection<CableConnection> replacementConnections,
                            Collection<Pair<CableConnection, CableConnection>> pairedConnections)
    {
        // Replacements already claimed, so each replacement connection is paired at most once.
        Collection<CableConnection> pairedReplacements = new HashSet<CableConnection>();
        for (CableConnection entityConnection : entityConnections) {
            CableConnection closestPair = null;
            for (CableConnection replacementConnection : replacementConnections)
                if (!pairedReplacements.contains(replacementConnection))
                    if ((closestPair == null) ||
                        (entityConnection.getBasePoint3f().distance(replacementConnection.getBasePoint3f()) <
                         entityConnection.getBasePoint3f().distance(closestPair.getBasePoint3f())))
                        closestPair = replacementConnection;
            pairedReplacements.add(closestPair);
            pairedConnections.add(new Pair<CableConnection, CableConnection>(entityConnection, closestPair));
        }
    }
    /**
     * Buckets connections by ConnectionKey, keeping encounter order within each bucket. Only
     * connections with equal keys are candidates for pairing with each other.
     */
    private Map<ConnectionKey, Collection<CableConnection>> doEssentialMatches(Collection<CableConnection> connections)
    {
        Map<ConnectionKey, Collection<CableConnection>> matches = new HashMap<ConnectionKey, Collection<CableConnection>>();
        for (CableConnection connection : connections) {
            ConnectionKey key = new ConnectionKey(connection);
            Collection<CableConnection> matchedConnections = matches.get(key);
            if (matchedConnections == null) {
                matchedConnections = new ArrayList<CableConnection>();
                matches.put(key, matchedConnections);
            }
            matchedConnections.add(connection);
        }
        return matches;
    }
    /**
     * Clears what is already attached to a replacement connection. When the connected connection's
     * parent entity is itself a child of this replacement connection, that connected connection is
     * detached and its parent entity destroyed. Child connections are then destroyed under the
     * connected connection if there is one, otherwise under the replacement connection.
     */
    private void cleanupExtraConnections(CableConnection replacementConnection)
    {
        CableConnection existingConnection = replacementConnection.getConnection();
        if ((existingConnection != null) && (existingConnection.getParent() != null) &&
            (existingConnection.getParent().getParent() == replacementConnection)) {
            EntityObject parentConnection = existingConnection.getParentEntity();
            existingConnection.removeFromParent();
            parentConnection.destroy();
        }
        if (existingConnection == null)
            existingConnection = replacementConnection;
        for (CableConnection childConnection :
        (Collection<CableConnection>) existingConnection.getChildrenByClass(CableConnection.class, false, true))
            childConnection.destroy();
    }
    /**
     * Copies the entity cable's world path (only when it has one) and its solver's previous C1 and
     * C2 values onto the replacement cable. Nothing happens when either side lacks a cable, and
     * the solver values are skipped when either side lacks a solver.
     */
    private void handleCablePath(CableConnection entityConnection, CableConnection replacementConnection)
    {
        Cable entityCable = entityConnection.getCable();
        Cable replacementCable = replacementConnection.getCable();
        if ((entityCable != null) && (replacementCable != null)) {
            if (entityCable.getWorldPath() != null)
                replacementCable.setWorldPath(entityCable.getWorldPath());
            OrthoCableSolver replacementCableSolver = replacementCable.getCableSolver();
            OrthoCableSolver entityCableSolver = entityCable.getCableSolver();
            if ((entityCableSolver != null) && (replacementCableSolver != null)) {
                replacementCableSolver.setPreviousC1(entityCableSolver.getPreviousC1());
                replacementCableSolver.setPreviousC2(entityCableSolver.getPreviousC2());
            }
        }
    }

    /**
     * Puts the entity's connected connection onto the replacement. The holder is the parent entity
     * of the entity-side connected connection. When that connected connection is a direct child of
     * entityConnection, the replacement connection is the holder instead. The replacement's
     * connected connection takes the entity side's type, base point and rotation before being
     * added to the holder, which is then marked modified.
     */
    private void handleParentConnections(
                                         CableConnection entityConnection, CableConnection replacementConnection,
                                         CableConnection entityParentConnection, CableConnection replacementParentConnection)
    {
        EntityObject modifiableParentObject = null;
        if (entityParentConnection.getParent() != entityConnection)
            modifiableParentObject = entityParentConnection.getParentEntity();
        else
            modifiableParentObject = replacementConnection;
        if (modifiableParentObject != null)
        {
            replacementParentConnection.setLwTypeCreatedFrom(entityParentConnection.getLwTypeCreatedFrom());
            replacementParentConnection.setBasePoint(entityParentConnection.getBasePoint3f());
            replacementParentConnection.setRotationVector(entityParentConnection.getRotationVector3f());
            modifiableParentObject.addToTree(replacementParentConnection);
            modifiableParentObject.setModified(true);
            // A holder that hung directly under the old entity connection is moved under the
            // replacement connection.
            if (modifiableParentObject.getParent() == entityConnection)
                replacementConnection.addToTree(modifiableParentObject);
        }
    }
    /**
     * Per-pair transfer order: cable path, then connected connection, then child connections.
     */
    private void handleCableReplacement(CableConnection entityConnection, CableConnection replacementConnection)
    {
        this.handleCablePath(entityConnection, replacementConnection);
        CableConnection entityParentConnection = entityConnection.getConnection();
        CableConnection replacementParentConnection = replacementConnection.getConnection();
        // When both sides are connected, children move from the entity's connected connection to
        // the replacement's connected connection. When either side is unconnected, they move from
        // entityConnection itself to replacementConnection.
        if ((entityParentConnection != null) && (replacementParentConnection != null))
            this.handleParentConnections(
                                         entityConnection, replacementConnection,
                                         entityParentConnection, replacementParentConnection);
        else {
            entityParentConnection = entityConnection;
            replacementParentConnection = replacementConnection;
        }
        this.handleChildConnections(entityParentConnection, replacementParentConnection);
    }
    /**
     * Adds each CableConnection child of the entity side under the replacement side via addToTree.
     */
    private void handleChildConnections(CableConnection entityConnection, CableConnection replacementConnection)
    {
        for (CableConnection childConnection : (Collection<CableConnection>) entityConnection.getChildrenByClass(CableConnection.class, false,
                                                                                                                 true))
            replacementConnection.addToTree(childConnection);
    }
    /**
     * Pairing key. Two connections match only if they agree on connected state, their own type,
     * the type of the connection they link to (their own type when unconnected), and the type list
     * of that connection's current option.
     */
    private class ConnectionKey
    {

        private TypeObject c2Type;
        private TypeObject c1Type;
        private Vector<LightWeightTypeObject> requiredTypes;
        private boolean hasConnection;

        ConnectionKey(CableConnection connection)
        {
            this.hasConnection = (connection.getConnection() != null);
            if (this.hasConnection) {
                c2Type = connection.getConnection().getCurrentType();
                requiredTypes = connection.getConnection().getCurrentOption().getTypeList();
            } else {
                c2Type = connection.getCurrentType();
                requiredTypes = connection.getCurrentOption().getTypeList();
            }
            c1Type = connection.getCurrentType();
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ConnectionKey) {
                ConnectionKey key = (ConnectionKey) obj;
                return ((this.hasConnection == key.hasConnection) && this.c1Type.equals(key.c1Type) && this.c2Type.equals(key.c2Type) &&
                this.requiredTypes.equals(key.requiredTypes));
            }
            return false;
        }

        @Override
        public int hashCode()
        {
            // Sum of the field hashes. Equal keys give equal sums because every field summed here
            // is also compared in equals.
            return (this.c1Type.hashCode() + this.c2Type.hashCode() + this.requiredTypes.hashCode() + (this.hasConnection ? 1 : 0));
        }

    }

}
