/*
 * Common base for drawing entities: it adds block and layer ids to the handle held by
 * IceAcDbObject. It defines the emit hook that subclasses override. Subclasses that don't override
 * it, such as IceAcDbCurve itself, produce no output.
 */
package net.dalmedex.tools.newimport.icedwgwrappers.entities;

import net.lanmerex.icelib.main.DXFUtilities.Unit;
import net.lanmerex.icelib.main.DXFUtilities.optimized.OptimizedDXFParser;
import net.dalmedex.tools.newimport.assets.RealDWG;
import net.dalmedex.tools.newimport.icedwgwrappers.IceAcDbObject;

public class IceAcDbEntity extends IceAcDbObject {

    private int blockId;
    private int layerId;
    private boolean visible;

    public IceAcDbEntity() {
    }

    public IceAcDbEntity(int handle, int blockid, int layerid) {
        super(handle);
        this.blockId = blockid;
        this.layerId = layerid;
    }

    public int getBlockId() {
        return blockId;
    }

    public int getLayerId() {
        return layerId;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Default does nothing, so any entity type without an override is silently left out of the
     * output.
     */
    public void addEntityToDXFEntity(OptimizedDXFParser p, RealDWG dwg, String layerName, Unit unit) {

	}
}
