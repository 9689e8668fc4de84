/*
 * Represents a reference to an IceCadBlock placed at a position, with a rotation, per-axis scale,
 * optional rectangular clipping and string attributes. addToData writes all of this on top of the
 * base entity data. processReceivedEntityData and createCopy read back only position and rotation,
 * so scale, clip and attributes change only through the local setters. All public constructors
 * lead into one private constructor, which rejects a null block and copies the given points into
 * owned objects.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import java.util.HashMap;
import java.util.Map;

import javax.vecmath.Point2f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * CAD entity that handles nested CAD blocks.
 */
public class IceCadBlockRefNode extends AbstractIceCadEntity
{
    public final static String TYPE = "BLK_REF";
    // Strings used to seperate the attributes.
    public static String ATTRIBUTE_SEPERATOR = new String( "|||" );
    /**
     * Attributes are flattened into one string as key, this separator, then value, with entries
     * joined by ATTRIBUTE_SEPERATOR.
     */
    public static String TAG_NAME_VALUE_SEPERATOR = new String( "=|=" );

    // The fields for the message protocol.
    private static final String BLOCK_NAME_TO_REFERENCE = "BLK_TO_REF";
    private static final String POSITION = "P";
    private static final String ROTATION = "ROT";
    private static final String SCALE = "SCL";
    private static final String XCLIP = "XCLIP";
    private static final String XCLIP_DATA = "XCLIP_DATA";
    public static String ATTRIBUTES = "ATTS";

    // the current block
    private IceCadBlock block;

    // position of the referenced block
    private final Point3f position = new Point3f();

    // rotation of the referenced block
    private float rotation;

    // Scale for CAD
    private float scaleX;
    private float scaleY;
    private float scaleZ;

    // Flag to turn on or off clipping in CAD.
    private boolean xClip = false;

    // Only set if xClip is on.
    private final Point2f xClipLowerLeft = new Point2f();

    // Only set if xClip is on.
    private final Point2f xClipUpperRight = new Point2f();

    // The attributes in a map.
    private final Map< String, String > attributes = new HashMap< String, String >();

    public IceCadBlockRefNode( IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord blockreferenceRecord,
            IceCadBlock block, Point3f position, float rotation, float xScale, float yScale, float zScale )
    {
        this( nodeContainer, blockreferenceRecord, block, position, rotation, xScale, yScale, zScale, false, null, null );
    }

    public IceCadBlockRefNode( IceCadNodeContainer nodeContainer, IceCadBlock block, Point3f position, float rotation,
            float xScale, float yScale, float zScale )
    {
        this( nodeContainer, null, block, position, rotation, xScale, yScale, zScale, false, null, null );
    }

    public IceCadBlockRefNode( IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord blockreferenceRecord,
            IceCadBlock block, Point3f position, float rotation, float xScale, float yScale, float zScale, boolean xClip,
            Point2f clipLowerLeft, Point2f clipUpperRight )
    {
        this( nodeContainer, blockreferenceRecord, false, block, position, rotation, xScale, yScale, zScale, xClip,
                clipLowerLeft, clipUpperRight );
    }

    /**
     * The copy flag is set true only by createCopy. When xClip is false, the clip corners are not
     * read and may be null; when it is true, both corners must be non-null.
     */
    private IceCadBlockRefNode( IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord blockreferenceRecord, boolean copy,
            IceCadBlock block, Point3f position, float rotation, float xScale, float yScale, float zScale, boolean xClip,
            Point2f clipLowerLeft, Point2f clipUpperRight )
    {
        super( nodeContainer, blockreferenceRecord, copy );

        if ( block == null )
        {
            throw new NullPointerException( "Cannot reference a null block" );
        }
        this.block = block;

        this.position.set( position.x, position.y, position.z );
        // Rotation goes through setRotation so that it is normalized from the start.
        setRotation( rotation );

        this.scaleX = xScale;
        this.scaleY = yScale;
        this.scaleZ = zScale;

        this.xClip = xClip;
        if ( xClip )
        {
            this.xClipLowerLeft.set( clipLowerLeft.x, clipLowerLeft.y );
            this.xClipUpperRight.set( clipUpperRight.x, clipUpperRight.y );
        }
    }

    @Override
    protected void addToData( MessageData data )
    {
        super.addToData( data );
        data.putString( BLOCK_NAME_TO_REFERENCE, block.getName() );

        CadValueUtils.addPoint( data, getPosition(), POSITION );

        data.putDouble( ROTATION, rotation );

        // Scales pass through ConversionUtilities.getCADFloat only when the referenced block asks
        // for metric conversion; otherwise the raw floats are sent.
        if ( block.shouldDoMetricConversion() )
        {
            double[] scales = { ConversionUtilities.getCADFloat( scaleX ), ConversionUtilities.getCADFloat( scaleY ),
                    ConversionUtilities.getCADFloat( scaleZ ) };

            data.putDoubleArray( SCALE, scales );
        }
        else
        {
            double[] scales = { scaleX, scaleY, scaleZ };

            data.putDoubleArray( SCALE, scales );
        }

        // The clip flag and corners are written only when clipping is on, so neither key appears
        // otherwise; the corners are converted whatever the block's metric setting.
        if ( xClip )
        {
            data.putBoolean( XCLIP, xClip );
            double[] xClipData = { ConversionUtilities.getCADFloat( xClipLowerLeft.x ),
                                   ConversionUtilities.getCADFloat( xClipLowerLeft.y ),
                                   ConversionUtilities.getCADFloat( xClipUpperRight.x ),
                                   ConversionUtilities.getCADFloat( xClipUpperRight.y ) };
            data.putDoubleArray( XCLIP_DATA, xClipData );
        }

        // For example, a map of A to 1 and B to 2 becomes "A=|=1|||B=|=2", with the entry order
        // taken from the map; an empty map sends an empty string.
        StringBuilder attributeBuilder = new StringBuilder();
        boolean firstAttribute = true;
        for ( String key : attributes.keySet() )
        {
            if ( firstAttribute )
            {
                firstAttribute = false;
            }
            else
            {
                attributeBuilder.append( ATTRIBUTE_SEPERATOR );
            }

            attributeBuilder.append( key );
            attributeBuilder.append( TAG_NAME_VALUE_SEPERATOR );
            attributeBuilder.append( attributes.get( key ) );
        }
        data.putString( ATTRIBUTES, attributeBuilder.toString() );
    }

    @Override
    public void processReceivedEntityData( MessageData data )
    {
        // Only position and rotation are taken from received data, through the setters, so the
        // rotation is normalized and the entity is marked modified.
        setPosition( parsePosition( data ) );
        setRotation( new Double( data.getDouble( ROTATION ) ).floatValue() );
    }

    @Override
    protected IceCadEntity createCopy( MessageData data )
    {
        Point3f position = parsePosition( data );
        // The copy keeps this node's block, record, scales and clip state and takes only position
        // and rotation from the message; the constructor copies the clip corners again when
        // clipping is on.
        Double rotation = new Double( data.getDouble( ROTATION ) );

        return new IceCadBlockRefNode( getNodeContainer(), getSymbolTableRecord(), true, block, position,
                rotation.floatValue(), scaleX, scaleY, scaleZ,xClip,xClipLowerLeft,xClipUpperRight);
    }

    private Point3f parsePosition( MessageData data )
    {
        return CadValueUtils.extractPoint( data, POSITION );
    }

    public IceCadBlock getBlock()
    {
        return block;
    }

    public void setBlock( IceCadBlock block )
    {
        this.block = block;
        setModified();
    }

    public Point3f getPosition()
    {
        return position;
    }

    public void setPosition( Point3f position )
    {
        this.position.set( position.x, position.y, position.z );
        setModified();
    }

    public float getRotation()
    {
        return this.rotation;
    }

    public void setRotation( float rotation )
    {
        // MathUtilities.normalizeRotation is applied, so getRotation can return a value that
        // differs from the one passed in.
        this.rotation = MathUtilities.normalizeRotation( rotation );
        setModified();
    }

    public float getScaleX()
    {
        return scaleX;
    }

    public void setScaleX( float scaleX )
    {
        this.scaleX = scaleX;
        setModified();
    }

    public float getScaleY()
    {
        return scaleY;
    }

    public void setScaleY( float scaleY )
    {
        this.scaleY = scaleY;
        setModified();
    }

    public float getScaleZ()
    {
        return scaleZ;
    }

    public void setScaleZ( float scaleZ )
    {
        this.scaleZ = scaleZ;
        setModified();
    }

    public String getType()
    {
        return TYPE;
    }

    public void setXClipLowerLeft( Point2f llc )
    {
        // Changes only the stored corner; the corners are sent only when the xClip flag given at
        // construction is true.
        xClipLowerLeft.set( llc.x, llc.y );
        setModified();
    }

    public void setXClipUpperRight( Point2f urc )
    {
        xClipUpperRight.set( urc.x, urc.y );
        setModified();
    }
    
    /**
     * Sets an attribute.
     * 
     * @param key
     * @param value
     */
    public void setAttribute( String key, String value )
    {
        // Attribute changes do not call setModified; call update afterwards to mark the entity
        // modified.
        attributes.put( key, value );
    }
    
    /**
     * Removes an attribute
     * 
     * @param key
     */
    public void removeAttribute( String key )
    {
        attributes.remove( key );
    }
    
    /**
     * Returns true if the attribute exists
     * 
     * @param key The attribute name
     */
    public boolean hasAttribute( String key )
    {
        return attributes.containsKey( key );
    }
    
    /**
     * Clears all of the attributes on this block.
     */
    public void clearAttributes()
    {
        attributes.clear();
    }
    
    /**
     * Dirty flag the ref block
     */
    public void update()
    {
        setModified();
    }
    
    /**
     * No-op for 2D block-reference nodes
     */
	public void setBlockRotation3D(Vector3f blockRotation3D) 
	{
		// no-op
	}
}
