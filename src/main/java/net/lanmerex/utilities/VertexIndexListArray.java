/*
 * Groups vertex indices into lists whose vectors, read as xyz triples from a float array, point in
 * close enough directions; callers keep one group per position key in a Hashtable. Indices go in
 * through addIndex into a growable list, and getLists then freezes that list into an array. After
 * that, addIndex can no longer be used because the growable list has been dropped. makeHashKey
 * builds the lookup keys by rounding coordinates to five decimals.
 */
package net.lanmerex.utilities;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.vecmath.Point3f;

public class VertexIndexListArray {
    
    private ArrayList<VertexIndexList> indexArrayList = new ArrayList<VertexIndexList>(1);
    private VertexIndexList[] indexArray = null;
    
    public void convertList() {
        indexArray = new VertexIndexList[indexArrayList.size()];
        
        for (int i = 0; i < indexArray.length; i++) {
            indexArray[i] = indexArrayList.get(i);
        }
        
        // Once the array holds every list, the growable list is dropped; getLists converts only
        // while the array is null.
        indexArrayList.clear();
        indexArrayList = null;
    }
    
    public VertexIndexListArray(int index, float[] vertices, int vertexStride, float angleProximity) {
        addIndex(index, vertices, vertexStride, angleProximity);
    }
    
    public VertexIndexList[] getLists() {
        if (indexArray == null) {
            convertList();
        }
        return indexArray;
    }
    
    /**
     * Add an index to the first list whose entries all lie within the angle proximity,
     * or to a new list if none fits.
     * @param index
     * @param vertices
     * @param vertexStride
     * @param angleProximity
     */
    public void addIndex(int index, float[] vertices, int vertexStride, float angleProximity) {
        boolean addedIndex = false;
        if (indexArrayList.size() > 0) {
            for (int i = 0; addedIndex == false && i < indexArrayList.size(); i++) {
                VertexIndexList list = indexArrayList.get(i);
                if (list != null) {
                    boolean fitsList = true;
                    for (int j = 0; j < list.getSize(); j++) {
                        int checkIndex = list.getVertexIndex(j);
                        // Dot product of the two vectors the indices refer to
                        // (index/vertexStride*3 gives the x offset); for unit vectors it is the
                        // cosine of the angle between them.
                        float angle = (vertices[(checkIndex/vertexStride)*3] * vertices[(index/vertexStride)*3]) +
                                      (vertices[((checkIndex/vertexStride)*3)+1] * vertices[((index/vertexStride)*3)+1]) +
                                      (vertices[((checkIndex/vertexStride)*3)+2] * vertices[((index/vertexStride)*3)+2]);
                        // Clamping absorbs rounding that lifts the dot product of parallel unit
                        // vectors just above 1.
                        if (angle > 1.0f) {
                            angle = 1.0f;
                        }
                        // An index joins a list only if its dot product with every member is
                        // positive and at least angleProximity. With angleProximity 0.9, (1,0,0)
                        // against (0.8,0.6,0) gives 0.8, so the second vector starts a new list.
                        if (!(angle >= 1.0f || (angle > 0.0f && angle >= angleProximity))) {
                            fitsList = false;
                            break;
                        }
                    }
                    if (fitsList == true) {
                        list.addVertexIndex(index);
                        addedIndex = true;
                        break;
                    }
                }
            }
        }
        if (addedIndex == false) {
            VertexIndexList list = new VertexIndexList(index);
            indexArrayList.add(list);
        }
    }
    
    /**
     * Looks up the group for the vertex's rounded key and returns its list containing faceIndex,
     * or null if no list has it; when the key is absent from the table, list is null and the
     * getLists call throws NullPointerException.
     */
    public static VertexIndexList getListWithVertex(Hashtable<VertexFiveFloats, VertexIndexListArray> vertexTable, float[] vertex, float[] uv, int vertexIndex, int faceIndex) {
        VertexIndexList vertexIndexList = null;
        VertexIndexListArray list = vertexTable.get(makeHashKey(vertex, uv, vertexIndex));
        VertexIndexList[] array = list.getLists();
        for (int i = 0; i < array.length; i++) {
            if (array[i].hasVertexIndex(faceIndex)) {
                vertexIndexList = array[i];
                break;
            }
        }
        return vertexIndexList;
    }
    
    public static VertexFiveFloats makeHashKey(Point3f vertex) {
        // Every call clears and refills one shared static key and returns it, so a returned key
        // changes on the next call; a key stored in a table needs its own copy, such as one made
        // with the VertexFiveFloats copy constructor.
        staticHashKey.clear();
        // Rounding to five decimals merges nearly equal coordinates: 1.234567 becomes
        // Math.round(123456.7) = 123457, then 1.23457.
        float a = Math.round(vertex.x*100000.0)/100000.0f;
        float b = Math.round(vertex.y*100000.0)/100000.0f;
        float c = Math.round(vertex.z*100000.0)/100000.0f;
        staticHashKey.keys[0] = a;
        staticHashKey.keys[1] = b;
        staticHashKey.keys[2] = c;
        return staticHashKey;
    }
    
    public static VertexFiveFloats makeHashKey(float[] vertex, float[] uv, int vertexIndex) {
        staticHashKey.clear();
        float a = Math.round(vertex[vertexIndex*3]*100000.0)/100000.0f;
        float b = Math.round(vertex[(vertexIndex*3)+1]*100000.0)/100000.0f;
        float c = Math.round(vertex[(vertexIndex*3)+2]*100000.0)/100000.0f;
        // Without uv the last two keys stay 0 from clear(), so such a key equals a uv key only
        // when both uv values are 0.
        if (uv == null) {
            staticHashKey.keys[0] = a;
            staticHashKey.keys[1] = b;
            staticHashKey.keys[2] = c;
        } else {
            staticHashKey.keys[0] = a;
            staticHashKey.keys[1] = b;
            staticHashKey.keys[2] = c;
            staticHashKey.keys[3] = uv[vertexIndex*2];
            staticHashKey.keys[4] = uv[(vertexIndex*2)+1];
        }
        return staticHashKey;
    }
    
    private static final VertexFiveFloats staticHashKey = new VertexFiveFloats();
}
