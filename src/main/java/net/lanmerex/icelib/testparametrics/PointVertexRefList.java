package net.lanmerex.icelib.testparametrics;

import java.util.ArrayList;

// This class holds references to points in a "vertex" point list and associates
// that point with the signature of the point
public class PointVertexRefList {
    private String pointSignature;
    private int vertexIndex;
    /**
     * May mix arbitrary reference objects and signature strings. Callers must tell them apart by
     * type.
     */
    private ArrayList<Object> references = new ArrayList<Object>();

    public PointVertexRefList(String pointSignature) {
        this.pointSignature = pointSignature;
    }

    /**
     * Only one key is set by each constructor; the other keeps its default, null or 0.
     */
    public PointVertexRefList(int vertexIndex) {
        this.vertexIndex = vertexIndex;
    }

    public void addRefIndex(Object ref) {
        references.add(ref);
    }

    public void addRefSignature(String ref) {
        references.add(ref);
    }

    /**
     * Returns the live list, so changes made by the caller are seen here.
     */
    public ArrayList getReferences() {
        return references;
    }

    public String getSignature() {
        return pointSignature;
    }
}
