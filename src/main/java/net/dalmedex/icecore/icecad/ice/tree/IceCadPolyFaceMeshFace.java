package net.dalmedex.icecore.icecad.ice.tree;

/**
 * Simple representation of an AutoCAD polyface mesh face, defined by four vertex indices.
 */
public class IceCadPolyFaceMeshFace {
    /**
     * Stored as short, so each index is limited to -32768..32767. The mesh node widens them to int
     * when sending.
     */
    private final short vertex0;
    private final short vertex1;
    private final short vertex2;
    private final short vertex3;
    /**
     * Simple constructor, based on AutoCAD DWG needing 4 indices to define mesh
     * 
     * @param vertex0 index of 1st vertex
     * @param vertex1 index of 2nd vertex
     * @param vertex2 index of 3rd vertex
     * @param vertex3 index of 4th vertex
     */
    public IceCadPolyFaceMeshFace(short vertex0, short vertex1, short vertex2, short vertex3) {
        // Indices are not checked against the mesh's vertex list. Any short is accepted.
        this.vertex0 = vertex0;
        this.vertex1 = vertex1;
        this.vertex2 = vertex2;
        this.vertex3 = vertex3;
    }

    /**
     * A short representing the index of this face's 1st vertex
     * 
     * @return a short representing the index of this face's 1st vertex
     */
    public short getVertex0() {
        return vertex0;
    }

    /**
     * A short representing the index of this face's 2nd vertex
     * 
     * @return a short representing the index of this face's 2nd vertex
     */
    public short getVertex1() {
        return vertex1;
    }

    /**
     * A short representing the index of this face's 3rd vertex
     * 
     * @return a short representing the index of this face's 3rd vertex
     */
    public short getVertex2() {
        return vertex2;
    }

    /**
     * A short representing the index of this face's 4th vertex
     * 
     * @return a short representing the index of this face's 4th vertex
     */
    public short getVertex3() {
        return vertex3;
    }

}
