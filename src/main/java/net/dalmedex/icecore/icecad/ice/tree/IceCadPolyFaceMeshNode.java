package net.dalmedex.icecore.icecad.ice.tree;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Representation of a AutoCAD POLYFACE MESH entity.
 */
public class IceCadPolyFaceMeshNode extends AbstractIceCadMultiPoint3dNode {
    public static final String TYPE = "PFM";
    /**
     * Each face is sent under its own key F0, F1, …, with the total under FC.
     */
    private static String FACES = "F";
    private static String FACES_COUNT = "FC";
    
    /**
     * The list of faces that define the mesh
     */
    private final List<IceCadPolyFaceMeshFace> faces = new ArrayList<IceCadPolyFaceMeshFace>();

    /**
     * Creates a POLYFACE MESH entity.
     * 
     * The POLYFACE MESH entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  Additionally, it will be added to the provided IceCadSymbolTableRecord.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in.
     * @param record the possibly null IceCadSymbolTableRecord to add the entity to.
     * @param vertices the non-empty Point3f vertices that make up the mesh.
     * @param faces the non-empty collection of faces for the mesh.
     */
    public IceCadPolyFaceMeshNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, List<Point3f> vertices, List<IceCadPolyFaceMeshFace> faces) {
        this(container, record, false, vertices, faces);
    }

    /**
     * Creates a POLYFACE MESH entity.
     * 
     * The POLYFACE MESH entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  The POLYFACE MESH will be orphaned.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in.
     * @param vertices the non-empty Point3f vertices that make up the mesh.
     * @param faces the non-empty collection of faces for the mesh.
     */
    public IceCadPolyFaceMeshNode(IceCadNodeContainer container, List<Point3f> vertices, List<IceCadPolyFaceMeshFace> faces) {
        this(container, null, false, vertices, faces);
    }

    /**
     * Creates a POLYFACE MESH entity.
     * 
     * The POLYFACE MESH entity is created in the drawing associated with the
     * IceCadNodeContainer provided.
     * 
     * @param container the non-null IceCadNodeContainer for the drawing the entity will be created in.
     * @param record the possibly null IceCadSymbolTableRecord to add the entity to.
     * @param detached is the entity to be detached from its owner
     * @param vertices the non-empty Point3f vertices that make up the mesh.
     * @param faces the non-empty collection of faces for the mesh.
     */
    private IceCadPolyFaceMeshNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, boolean detached, List<Point3f> vertices, List<IceCadPolyFaceMeshFace> faces) {
        // Vertices are handled by the superclass. The faces are then copied into this node's own
        // list.
        super(container, record, detached, vertices);
        
        setFaces(faces);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    protected void addToData(MessageData data) {
        super.addToData(data);
        
        // Example: two faces produce keys F0 and F1 with FC=2. An empty list sends only FC=0.
        int i = 0;
        for (IceCadPolyFaceMeshFace face : faces) {
            // The short indices widen to int with sign preserved, in vertex0..vertex3 order.
            data.putIntArray(FACES+i, new int[] { face.getVertex0(),face.getVertex1(),face.getVertex2(),face.getVertex3() });
            i++;
        }
        // The count equals the number of F keys written, so a receiver can read exactly
        // F0..F(count-1).
        data.putInt(FACES_COUNT, i);
    }
    
    /**
     * @inheritDoc
     */
    @Override
    protected void processReceivedEntityData(MessageData data) {
    }
    
    /**
     * @inheritDoc
     */
    @Override
    protected IceCadEntity createCopy(MessageData data) {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }
    
    protected void setFaces(List<IceCadPolyFaceMeshFace> faces) {
        // Replaces the contents with a copy, so later changes to the caller's list do not affect
        // the mesh. A null list throws from addAll after the clear.
        this.faces.clear();
        this.faces.addAll(faces);
    }

    public String getType() {
        return IceCadPolyFaceMeshNode.TYPE;
    }
}
