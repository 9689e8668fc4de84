package com.dalmedex.icebox.icecore.simplepolygon;

import java.util.LinkedList;
import java.util.Map;

import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.SnappingRule;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;
import net.dalmedex.icecore.move.moveaids.snap.DefaultSimpleSnapAspect;

/**
 * Adds snapping to a SimplePolygonEntity. It publishes the host's polygon vertices and edges as
 * snap targets, and while editing it snaps to those vertices.
 */
public class PolygonSimpleSnapAspect extends DefaultSimpleSnapAspect {


    private SimplePolygonEntity polygon;

    public PolygonSimpleSnapAspect(SimplePolygonEntity entity) {
        super(entity);
        this.polygon = entity;
    }

    @Override
    protected void addSimpleSnapTargets(SimpleSnapTargetCollection targetCollection) {
        super.addSimpleSnapTargets(targetCollection);

        // Add the polygons' vertices and edges to the host's snap targets, using the host's snap id.
        TransformableEntity hostEntity = getHostEntity();
        PolygonHostAspect polygonHostAspect = hostEntity.findAspect(PolygonHostAspect.class);
        String polySnapID = hostEntity.getAttributeValueAsString(PolygonConstants.POLYGON_SNAP_ID);
        // Both the snap ID attribute and the host aspect are needed. Without either, only the
        // targets from super are added.
        if ((polySnapID != null) && (polygonHostAspect != null)){
            // We have a polygon host aspect, so obtain all of our polygons.
            Map<String, SimplePolygon> polygonMap = polygonHostAspect.getPolygonMap();
            for(String polygonSnapID : polygonMap.keySet()){

                // Obtain the polygon.
                SimplePolygon polygon = polygonMap.get(polygonSnapID);
                LinkedList<Point3d> polygonVertices = polygon.getTransformedPolyData();

                // Add the vertices in our polygon as snap points.
                for(Point3d vertex : polygonVertices){
                    // Every polygon's targets go under the host's single snap ID, not under the
                    // polygon's map key.
                    targetCollection.addWorldSpaceSnapPoint(polySnapID, hostEntity.convertPointToWorldSpace(new Point3f((float)vertex.x, (float) vertex.y, (float) vertex.z)), hostEntity.getRotationWorldSpace());
                }

                // Repeats the first vertex so the loop also emits the closing edge: 4 vertices
                // become 5 entries and 4 snap lines.
                polygonVertices.add(polygonVertices.get(0));
                for(int k=0; k < polygonVertices.size() - 1; k++){

                    // Snap lines.
                    Point3d p1 = polygonVertices.get(k);
                    Point3d p2 = polygonVertices.get(k+1);
                    Point3f v1 = new Point3f((float) p1.x, (float) p1.y, (float) p1.z);
                    Point3f v2 = new Point3f((float) p2.x, (float) p2.y, (float) p2.z);
                    targetCollection.addWorldSpaceSnapLine(polySnapID, hostEntity.convertPointToWorldSpace(v1), hostEntity.convertPointToWorldSpace(v2), hostEntity
                                    .getRotationWorldSpace(), null);
                }
            }
        }
    }

    @Override
    protected SimpleSnapper addSimpleSnappables(boolean editing, SimpleSnapper currentlyBuildingSnapper) {

        // A snapper is always returned; without a host aspect it simply has no rules.
        SimpleSnapper snapper = new SimplePolygonSnapper(polygon);

        PolygonHostAspect polygonHostAspect = polygon.findAspect(PolygonHostAspect.class);
        if(polygonHostAspect != null) {
            // We have a polygon host aspect, so obtain all of our polygons.
            Map<String, SimplePolygon> polygonMap = polygonHostAspect.getPolygonMap();

            // Process each ID that we must snap to.
            for(String snapID: polygon.getSnapIdsForEditing()){

                // Process each polygon in our map.
                for(String polygonSnapID : polygonMap.keySet()){

                    // Obtain the polygon, and obtain a list of its vertices.
                    SimplePolygon polygon = polygonMap.get(polygonSnapID);
                    LinkedList<Point3d> polygonVertices = polygon.getTransformedPolyData();

                    // Add the vertices in our polygon as snap points for the given snap ID.
                    for(Point3d vertex : polygonVertices){
                        // One rule per snap ID, polygon and vertex, with a range from 0 to 5 times
                        // the quality threshold.
                        snapper.addPointToPointSnapRule(snapID,new Point3f((float)vertex.x, (float) vertex.y, (float) vertex.z),0.0f,5.0f* SnappingRule.qualityTreshold,true, true);
                    }
                }
            }
        }

        // supply the filled out snapper
        return snapper;
    }
}
