/*
 * Holds an item's snapping edges and snapping points, plus a map from snap point ids to Point3f
 * positions. The constructors copy the named points into this object's own map. They then clone
 * each incoming edge and point and set each clone's local and world positions by looking up its
 * snap point id in the named-point maps. After that, transformWorldSnapData moves every held
 * entity by a transform. The lookup methods find entities by SnapKey match, by one-based key index
 * or by edge id. clone copies the named-point map with new Point3f instances and clones every held
 * edge and point.
 */
package net.lanmerex.icelib.main.snapping;

import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

/**
 This class contains the snapping data for one item, holding its snapping points
 and edges together with the named points they are located at.
 */

public class WorldSnappingData implements Cloneable {

    /**
     * Edges and points are kept in plain lists; the setters replace them with lists built from
     * sets, and the index lookups depend on their current order.
     */
    private ArrayList worldSnappingEdges;
    private ArrayList worldSnappingPoints;
    /**
     * Maps snap point id strings to Point3f positions; the constructors fill it with copies, while
     * setWorldNamedPoints stores the given map as it is.
     */
    private HashMap worldNamedPoints = new HashMap();
    /**
     * Only the four-argument constructor replaces this map, and it stores the caller's own map
     * rather than a copy.
     */
    private HashMap localNamedPoints = new HashMap();

    public WorldSnappingData() {
    }

    /**
     * Builds a new map with the same keys whose values are new Point3f copies, so changing a point
     * in the result does not change this object's named points.
     */
    public HashMap getClonedHashMap() {

        HashMap newMap = new HashMap();
        Iterator keyIter = worldNamedPoints.keySet().iterator();

        while (keyIter.hasNext()) {
            String currentName = (String) keyIter.next();
            newMap.put(currentName, new Point3f((Point3f) worldNamedPoints.get(currentName)));
        }

        return newMap;
    }

    /**
     * Every named point is copied before edges and points are resolved, so the positions handed to
     * the clones come from this object's map and not the caller's. Each snap point id used by an
     * edge or point is expected to be a key of namedPoints; a missing key gives a null position
     * for an edge end.
     */
    public WorldSnappingData(Vector snappingPoints, Vector snappingEdges, HashMap namedPoints) {

        worldSnappingPoints = new ArrayList(snappingPoints.size());
        worldSnappingEdges = new ArrayList(snappingEdges.size());
        SnappingEdge currentEdge = null;
        SnapPoint currentPoint = null;
        Iterator pointIter = null;

        Iterator keyIter = namedPoints.keySet().iterator();

        while (keyIter.hasNext()) {
            String currentName = (String) keyIter.next();
            worldNamedPoints.put(currentName, new Point3f((Point3f) namedPoints.get(currentName)));//This needs to be deep.
        }

        Iterator edgeIter = snappingEdges.iterator();

        while (edgeIter.hasNext()) {
            currentEdge = (SnappingEdge) edgeIter.next();

            SnappingEdge newEdge = (SnappingEdge) currentEdge.clone();

            // Ids are read from the incoming edge, while the positions are given to its clone.
            Point3f currentStartPoint = (Point3f) worldNamedPoints.get(currentEdge.getStartPoint().getSnapPointId());
            Point3f currentEndPoint = (Point3f) worldNamedPoints.get(currentEdge.getEndPoint().getSnapPointId());

            // Each end receives the same map entry as both its local and its world position.
            newEdge.getStartPoint().setLocalPoint(currentStartPoint);
            newEdge.getStartPoint().setWorldPoint(currentStartPoint);
            newEdge.getEndPoint().setWorldPoint(currentEndPoint);
            newEdge.getEndPoint().setLocalPoint(currentEndPoint);
            worldSnappingEdges.add(newEdge);
        }

        pointIter = null;

        if (snappingPoints != null) {
            pointIter = snappingPoints.iterator();
        }

        while (pointIter != null && pointIter.hasNext()) {
            currentPoint = (SnapPoint) pointIter.next();

            // Unlike the edges, each point gets a fresh copy of its named position, used for both
            // local and world. The setters are called on the incoming SnapPoint and only then is
            // it cloned.
            Point3f newPoint = new Point3f((Point3f) worldNamedPoints.get(currentPoint.getSnapPointId()));
            currentPoint.setLocalPoint(newPoint);
            currentPoint.setWorldPoint(newPoint);
            worldSnappingPoints.add(currentPoint.clone());
        }

    }

    /**
     * Follows the same steps as the three-argument constructor. Here the world named points are
     * seeded from copies of localNamedPoints, and local positions come from localNamedPoints
     * itself.
     */
    public WorldSnappingData(Vector snappingPoints, Vector snappingEdges, HashMap localNamedPoints, HashMap namedPoints) {

        worldSnappingPoints = new ArrayList(snappingPoints.size());
        worldSnappingEdges = new ArrayList(snappingEdges.size());
        this.localNamedPoints = localNamedPoints;
        SnappingEdge currentEdge = null;
        SnapPoint currentPoint = null;
        Iterator pointIter = null;

        Iterator keyIter = localNamedPoints.keySet().iterator();

        while (keyIter.hasNext()) {
            String currentName = (String) keyIter.next();
            worldNamedPoints.put(currentName, new Point3f((Point3f) localNamedPoints.get(currentName)));//This needs to be deep.
        }

        Iterator edgeIter = snappingEdges.iterator();

        while (edgeIter.hasNext()) {
            currentEdge = (SnappingEdge) edgeIter.next();

            SnappingEdge newEdge = (SnappingEdge) currentEdge.clone();

            Point3f currentStartPoint = (Point3f) worldNamedPoints.get(currentEdge.getStartPoint().getSnapPointId());
            Point3f currentEndPoint = (Point3f) worldNamedPoints.get(currentEdge.getEndPoint().getSnapPointId());

            // Local ends reference entries of the caller's local map, while world ends reference
            // this object's copies. For example, an id mapped to (1,2,0) starts with both
            // positions at (1,2,0), held in two different Point3f objects.
            Point3f currentStartLocalPoint = (Point3f) this.localNamedPoints.get(currentEdge.getStartPoint().getSnapPointId());
            Point3f currentEndLocalPoint = (Point3f) this.localNamedPoints.get(currentEdge.getEndPoint().getSnapPointId());

            newEdge.getStartPoint().setLocalPoint(currentStartLocalPoint);
            newEdge.getStartPoint().setWorldPoint(currentStartPoint);
            newEdge.getEndPoint().setWorldPoint(currentEndPoint);
            newEdge.getEndPoint().setLocalPoint(currentEndLocalPoint);
            worldSnappingEdges.add(newEdge);
        }

        pointIter = null;

        if (snappingPoints != null) {
            pointIter = snappingPoints.iterator();
        }

        while (pointIter != null && pointIter.hasNext()) {
            currentPoint = (SnapPoint) pointIter.next();

            Point3f newPoint = new Point3f((Point3f) worldNamedPoints.get(currentPoint.getSnapPointId()));
            // Here both positions are fresh copies, one taken from each map.
            currentPoint.setLocalPoint(new Point3f((Point3f) this.localNamedPoints.get(currentPoint.getSnapPointId())));
            currentPoint.setWorldPoint(newPoint);
            worldSnappingPoints.add(currentPoint.clone());
        }

    }

    /**
     * True when lookForSnappingEntity finds any edge or point that matches the key.
     */
    public boolean containsSnapEntity(SnapKey key) {
        SnappingEntity tempEntity = lookForSnappingEntity(key);
        return tempEntity != null;
    }

    @Override
    public Object clone() {

        // The empty vectors make the constructor's resolution loops do nothing. The copy then
        // receives clones of the held edges and points directly, so it keeps their current
        // positions instead of resolving them again from the named points.
        Vector pointsClone = new Vector(worldSnappingPoints.size());
        Vector edgesClone = new Vector(worldSnappingEdges.size());

        WorldSnappingData tempData = new WorldSnappingData(pointsClone, edgesClone, getClonedHashMap());
        Iterator edgeIter = worldSnappingEdges.iterator();

        while (edgeIter.hasNext()) {
            SnappingEdge currentEdge = (SnappingEdge) edgeIter.next();
            tempData.getWorldSnappingEdges().add(currentEdge.clone());
        }

        Iterator pointIter = worldSnappingPoints.iterator();

        while (pointIter.hasNext()) {
            SnapPoint currentPoint = (SnapPoint) pointIter.next();
            tempData.getWorldSnappingPoints().add(currentPoint.clone());
        }

        return tempData;
    }

    public ArrayList getWorldSnappingEdges() {
        return worldSnappingEdges;
    }

    public ArrayList getWorldSnappingPoints() {
        return worldSnappingPoints;
    }

    /**
     * Edges are searched before points and the first match in list order is returned, so an edge
     * wins over a point that matches the same key; null when nothing matches.
     */
    public SnappingEntity lookForSnappingEntity(SnapKey key) {

        Iterator edgeIter = worldSnappingEdges.iterator();

        SnappingEntity returnValue = null;

        while (edgeIter.hasNext()) {
            SnappingEntity currentEntity = (SnappingEntity) edgeIter.next();

            if (currentEntity.getSnapInfo().match(key)) {
                return currentEntity;
            }
        }

        Iterator pointIter = worldSnappingPoints.iterator();

        while (pointIter.hasNext()) {
            SnappingEntity currentEntity = (SnappingEntity) pointIter.next();

            if (currentEntity.getSnapInfo().match(key)) {
                return currentEntity;
            }
        }

        return returnValue;
    }

    /**
     * Collects every matching edge, then every matching point. Each loop walks a shallow copy of
     * its list, so the live list can change during the loop without a
     * ConcurrentModificationException. A null list gives an empty result.
     */
    public Vector getAllInstancesByKey(SnapKey key) {

        Vector returnVector = new Vector();

        if (worldSnappingEdges == null || worldSnappingPoints == null) {
            return returnVector;
        }

        Iterator edgeIter = ((ArrayList) worldSnappingEdges.clone()).iterator();

        while (edgeIter.hasNext()) {
            SnappingEntity currentEntity = (SnappingEntity) edgeIter.next();

            if (currentEntity.getSnapInfo().match(key)) {
                returnVector.add(currentEntity);
            }
        }

        Iterator pointIter = ((ArrayList) worldSnappingPoints.clone()).iterator();

        while (pointIter.hasNext()) {
            SnappingEntity currentEntity = (SnappingEntity) pointIter.next();

            if (currentEntity.getSnapInfo().match(key)) {
                returnVector.add(currentEntity);
            }
        }

        return returnVector;
    }

    /**
     * The key index is one-based: index 1 returns the first edge. Any exception is swallowed and
     * null is returned, for example for an index of 0 or past the end, a null key, or an element
     * that is not an edge.
     */
    public SnappingEdge getSnappingEdgeByKey(SnapKey key) {

        SnappingEdge returnEdge = null;

        try {
            returnEdge = (SnappingEdge) worldSnappingEdges.get(key.getIndex() - 1);
        }
        catch (Exception e) {
        }

        return returnEdge;

    }

    /**
     * Same one-based lookup over the points: index 3 reads element 2, and a failing lookup returns
     * null.
     */
    public SnapPoint getSnapPointByKey(SnapKey key) {

        SnapPoint returnPoint = null;

        try {
            returnPoint = (SnapPoint) worldSnappingPoints.get(key.getIndex() - 1);
        }
        catch (Exception e) {
        }

        return returnPoint;

    }

    /**
     * Passes the owner to every held edge and point; both lists must be non-null at this point.
     */
    public void setOwner(Snappable owner) {
        Iterator edgeIter = worldSnappingEdges.iterator();

        while (edgeIter.hasNext()) {
            SnappingEdge currentEdge = (SnappingEdge) edgeIter.next();
            currentEdge.setOwner(owner);
        }

        Iterator pointIter = worldSnappingPoints.iterator();

        while (pointIter.hasNext()) {
            SnapPoint currentPoint = (SnapPoint) pointIter.next();
            currentPoint.setOwner(owner);
        }

    }// setOwner

    /**
     * Applies the same transform to each edge and each point through transformToWorld; a null list
     * is skipped.
     */
    public void transformWorldSnapData(AffineTransform withTransform) {

        if (worldSnappingEdges != null) {
            Iterator edgeIter = worldSnappingEdges.iterator();

            while (edgeIter.hasNext()) {
                SnappingEdge currentEdge = (SnappingEdge) edgeIter.next();
                currentEdge.transformToWorld(withTransform);
            }
        }

        if (worldSnappingPoints != null) {
            Iterator pointIter = worldSnappingPoints.iterator();

            while (pointIter.hasNext()) {
                SnapPoint currentPoint = (SnapPoint) pointIter.next();
                currentPoint.transformToWorld(withTransform);
            }
        }

    }

    /**
     This method does no Local to World conversion, it just sets the world snapping edges to be
     exactly the items passed in.
     @param worldSnappingEdges
     */

    public void setWorldSnappingEdges(HashSet worldSnappingEdges) {
        // The list order follows the set's iteration order, and the one-based index lookups then
        // depend on that order.
        this.worldSnappingEdges = new ArrayList(worldSnappingEdges);
    }

    /**
     This method does no Local to World conversion, it just sets the world snapping points to be
     exactly the items passed in.
     @param worldSnappingPoints
     */

    public void setWorldSnappingPoints(HashSet worldSnappingPoints) {
        // Likewise, point indexes follow the set's iteration order.
        this.worldSnappingPoints = new ArrayList(worldSnappingPoints);
    }

    @Override
    public String toString() {
        return "POINTS:" + worldSnappingPoints + "\n" + "EDGES:" + worldSnappingEdges;

    }

    /**
     * Returns the live map, so changes made through it also show up in copies that clone makes
     * later.
     */
    public HashMap getWorldNamedPoints() {
        return worldNamedPoints;
    }

    public void setWorldNamedPoints(HashMap worldNamedPoints) {
        this.worldNamedPoints = worldNamedPoints;
    }

    /**
     * Linear scan that returns the first edge whose id equals edgeId, or null if none does.
     */
    public SnappingEdge getEdgeById(String edgeId) {
        SnappingEdge toReturn = null;

        Iterator iter = worldSnappingEdges.iterator();
        while (iter.hasNext()) {
            SnappingEdge current = (SnappingEdge) iter.next();

            if (current.getEdgeId().equals(edgeId)) {
                toReturn = current;
                break;
            }
        }
        return toReturn;
    }

}
