/*
 * Growable list of int vertex indices, plus a method that sums and normalizes the vectors those
 * indices point to in a flat xyz float array. The constructor always adds one index, so the array
 * is non-null from then on.
 */
package net.lanmerex.utilities;

import javax.vecmath.Vector3f;

public class VertexIndexList {
    
    private int[] indexArray = null;
    
    /**
     * Create an VertexIndexList with the inital vertex index.
     * 
     * @param index
     */
    public VertexIndexList(int index) {
        addVertexIndex(index);
    }
    
    public void addVertexIndex(int index) {
        int nextSize;
        if (indexArray == null) {
            nextSize = 1;
            indexArray = new int[nextSize];
        } else {
            // Grows by exactly one slot per add, copying the old contents, so n adds cost O(n²)
            // copying.
            nextSize = indexArray.length+1;
            int[] tempArray = new int[nextSize];
            for (int i =0; i <indexArray.length; i++) {
                tempArray[i] = indexArray[i];
            }
            indexArray = tempArray;
        }
        indexArray[nextSize-1] = index;
    }
    
    public int getVertexIndex(int localArrayIndex) {
        // -1 signals an index at or past the current size.
        int result = -1;
        if (indexArray != null && indexArray.length > 0 && localArrayIndex < indexArray.length) {
            result = indexArray[localArrayIndex];
        }
        return result;
    }
    
    public boolean hasVertexIndex(int vertex) {
        
        int i = 0;
        while (i < indexArray.length) {
            if (indexArray[i] == vertex) {
                return true;
            }
            i++;
        }
        
        return false;
    }
        
    public int getSize() {
            if (indexArray != null) {
                return indexArray.length;
            } else {
                return 0;
            }
    }
    
    public Vector3f calc(float[] vertices, int vertexStride) {
        Vector3f result = new Vector3f();
        for (int i = 0; i < indexArray.length; i++) {
            // Each stored index is divided by vertexStride to get a vertex number whose x, y, z
            // sit at number*3; e.g. index 16 with stride 8 reads vertices[6..8].
            int index = indexArray[i]/vertexStride;
            result.x += vertices[index*3];
            result.y += vertices[(index*3)+1];
            result.z += vertices[(index*3)+2];
        }
        // Normalizing turns the sum into an average direction rather than a length-weighted total.
        result.normalize();
        return result;
    }
}
