package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Representation of a AutoCAD POINT entity.
 */
public class IceCadPointNode extends AbstractIceCadEntity {
    /**
     * Type name this entity reports through getType.
     */
    public static final String TYPE = "POINT";
    
    /**
     * Lowercase key, distinct from the MTEXT position key. Sender and receiver must both use "p".
     */
    private static final String POSITION = "p";
    
    /**
     * Final and updated in place. getPosition returns this instance, so callers' changes bypass
     * setModified.
     */
    private final Point3f position = new Point3f();
    
    /**
     * Create a POINT entity.
     * 
     * The POINT entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  Additionally, it will be added to
     * the IceCadSymbolTableRecord.
     * 
     * @param container a non-null IceCadNodeContainer.
     * @param record a non-null IceCadRecord.
     * @param position the Point3f position of the point.
     */
    public IceCadPointNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, Point3f position) {
        this(container, record, false, position);
    }
    
    /**
     * Create a POINT entity.
     * 
     * The POINT entity is created in the drawing associated with the
     * IceCadNodeContainer provided.  The POINT will be orphaned and
     * will need to be added to a IceCadSymbolTableRecord.
     * 
     * @param container a non-null IceCadNodeContainer.
     * @param position the Point3f position of the point.
     */
    public IceCadPointNode(IceCadNodeContainer container, Point3f position) {
        this(container, null, false, position);
    }
    
    /**
     * Private default construction.  A POINT should only be created using one of the public constructors.
     * 
     * @param container a non-null IceCadNodeContainer.
     * @param record a IceCadRecord or null.
     * @param detached is the point detached.
     * @param position the Point3f position of the point.
     */
    private IceCadPointNode(IceCadNodeContainer container, IceCadSymbolTableRecord record, boolean detached, Point3f position) {
        super(container, record, detached);
        
        // Copies the components so the caller's point is not aliased. A null position throws
        // NullPointerException.
        this.position.set(position.x,position.y,position.z);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void addToData(MessageData data) {
        super.addToData(data);
        
        CadValueUtils.addPoint(data, position, POSITION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void processReceivedEntityData(MessageData data) {
        // Only the position is read back from received data.
        setPosition(CadValueUtils.extractPoint(data, POSITION));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected IceCadEntity createCopy(MessageData data) {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }
    
    /**
     * Sets the Point3f position of the point.
     * 
     * @param position the Point3f position of the point.
     */
    public void setPosition(Point3f position) {
        this.position.set(position.x,position.y,position.z);
        setModified();
    }

    /**
     * Returns the Point3f position of the point.
     * 
     * @return the Point3f position of the point.
     */
    public Point3f getPosition() {
        return position;
    }
    
    public String getType() {
        return IceCadPointNode.TYPE;
    }
}
