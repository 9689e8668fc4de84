/*
 * Adapts the DXF entities selected in a solution to the BlockRef interface used by InstaBlocker.
 * getSelectedBlockRefs asks the solution for selected DXFEntity objects, passing true as the
 * second argument, and wraps each selected block reference of each entity in an inner DXFBlockRef.
 * That wrapper forwards attribute lookups, block name, vertices and transform to the wrapped
 * DXFBref. Child references come from the referenced block's child map, whose lists are flattened
 * into one collection.
 */
package net.lanmerex.icelib.dataimport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DXFUtilities.DXFBref;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.Solution;

public class DXFInstaBlocker extends InstaBlocker {
    private Solution solution;

    public DXFInstaBlocker(Solution solution){
        this.solution = solution;
    }

    public Collection<BlockRef> getSelectedBlockRefs() {
        Collection<BlockRef> blocks = new ArrayList<BlockRef>();
        Collection<DXFEntity> selectedDXF = solution.getSelectedEntitiesByClass(DXFEntity.class, true);

        for (DXFEntity dxf : selectedDXF) {
            // Get the bref collection off the dxf
            Collection<DXFBref> bref = dxf.getSelectedBrefs();


            // parent block found, add it to list of block to InstaBlock
            for(DXFBref b: bref){
                blocks.add(new DXFBlockRef(b));
            }
        }
        return blocks;
    }

   class DXFBlockRef implements BlockRef {
        private DXFBref bref;

        DXFBlockRef(DXFBref bref){
            this.bref = bref;
        }

        public boolean attributeCodeExists(String key) {
            return bref.attributeCodeExists(key);
        }

        /**
         * Deletion is delegated to the DXF entity that owns this reference, which is handed the
         * reference to remove.
         */
        public void delete() {
            bref.getDxfEntity().deleteBref(bref);
        }

        public String getAttributeValue(String key) {
            return bref.getAttributeValue(key);
        }

        public String getBlockName() {
            return bref.getBlockName();
        }

        /**
         * Each call builds new wrappers, so repeated calls return distinct DXFBlockRef objects for
         * the same references; the map keys are ignored.
         */
        public Collection<BlockRef> getChildBlockRefs() {
            Collection<BlockRef> blocks = new ArrayList<BlockRef>();
            Iterator<ArrayList<DXFBref>> iterator = bref.getBlock().getChildrenBrefs().
                values().iterator();
            while (iterator.hasNext()) {
                for(DXFBref b : iterator.next()){
                    blocks.add(new DXFBlockRef(b));
                }
            }
            return blocks;
        }

        public Collection<Point3f> getVertices() {
            return bref.getBlock().getAllVerticesForEmagine();
        }

        public Matrix4f getBlockTransform() {
            return bref.getMatrix();
        }
   }
}
