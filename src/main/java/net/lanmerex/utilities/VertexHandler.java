package net.lanmerex.utilities;

/**
 * The vertex handler is the interface used to handle each vertex of a 3D geometry.
 * 
 *
 */
public interface VertexHandler {
    
    /**
     * Called for each vertex in the geometry.
     * @param x value of a vertex.
     * @param y value of a vertex.
     * @param z value of a vertex.
     */
    public void handleVertex(float x,float y,float z);
}
