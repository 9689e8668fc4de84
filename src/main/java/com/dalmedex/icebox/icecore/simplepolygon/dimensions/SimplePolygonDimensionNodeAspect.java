/*
 * Supplies dimension nodes for a polygon entity by walking every polygon registered on its polygon
 * host aspect and asking the entity to add a node for each transformed point. The host entity
 * comes either from the constructor or from assignHost, which accepts only polygon entities.
 * Auto-placement, XML reading and writing, cloning and initialization do nothing here, so no state
 * is persisted or copied with the aspect.
 */
package com.dalmedex.icebox.icecore.simplepolygon.dimensions;

import com.dalmedex.dimensions.aspect.DimensionNodeHostAspect;
import com.dalmedex.dimensions.nodes.DimensionNode;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryReadContext;
import com.dalmedex.icebox.icecore.aspects.contexts.IceSerializerProvisoryWriteContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.simplepolygon.PolygonHostAspect;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygon;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point3d;

public class SimplePolygonDimensionNodeAspect implements DimensionNodeHostAspect {
    /**
     * Null after the no-argument constructor until assignHost sets it; getDimensionNodes
     * dereferences it, so the host must be assigned first.
     */
    private SimplePolygonEntity polygon;
    public SimplePolygonDimensionNodeAspect(SimplePolygonEntity owningEntity) {
        this.polygon = owningEntity;
    }
    
    public SimplePolygonDimensionNodeAspect() {
    }
    
    @Override
    public List<DimensionNode> getDimensionNodes() {
        List<DimensionNode> nodes = new ArrayList<DimensionNode>();
        
        // Without a polygon host aspect the result is an empty list, not null.
        PolygonHostAspect host = polygon.findAspect(PolygonHostAspect.class);
        if(host != null) {
            Map<String, SimplePolygon> polyMap = host.getPolygonMap();
            for(String key : polyMap.keySet()) {
                SimplePolygon poly = polyMap.get(key);
                // Uses transformed points, so nodes follow the polygon's placed positions; the
                // entity decides what it appends to the shared list.
                for(Point3d point : poly.getTransformedPolyData()) {
                    polygon.addDimensionNodeForShapePoint(point, nodes);
                }
            }
        }
        
        return nodes;
    }

    @Override
    public void autoPlaceDimensionNodes() {
    }

    @Override
    public IceEntity getHostEntity() {
        return polygon;
    }

    @Override
    public void readAspectFromXML(IceSerializerProvisoryReadContext context, Class<? extends IceAspect> aspectClass) throws IOException {
    }

    @Override
    public Collection<Class<? extends IceAspect>> getReadAspectDependencies() {
        // Returns null rather than an empty collection for read dependencies.
        return null;
    }

    @Override
    public void writeAspectToXML(IceSerializerProvisoryWriteContext context, Class<? extends IceAspect> aspectClass) throws IOException {
    }

    @Override
    public void cloneTo(IceEntity clone) {
        
    }

    @Override
    public void assignHost(IceEntity component) {
        if (component instanceof SimplePolygonEntity) {
            this.polygon = (SimplePolygonEntity) component;
        } else {
            throw new IllegalArgumentException("The host entity must be or extend SimplePolygonEntity");
        }
    }

    @Override
    public void initialize() {
    }
    
    
}
