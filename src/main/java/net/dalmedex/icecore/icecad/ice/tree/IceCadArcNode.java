/*
 * Holds a circular arc entity as a center point, a positive radius and start and end angles, and
 * exchanges them with the base entity message data under short keys. Construction goes through the
 * setters, so the radius is checked and both angles pass through MathUtilities.normalizeRotationD.
 * Received data takes a different path: processReceivedEntityData assigns the fields directly,
 * converting the angles from radians to degrees without normalizing them and without calling
 * setModified.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import javax.vecmath.Point3f;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class IceCadArcNode extends AbstractIceCadEntity
{
    private static final String CENTER_POINT = "cp";
    private static final String RADIUS = "r";
    private static final String START_ANGLE = "sa";
    private static final String END_ANGLE = "ea";

    /**
     * Final and overwritten in place, so getCenterPoint always returns the same object.
     */
    private final Point3f centerPoint = new Point3f();
    private double radius = 0.0;
    private double startAngle = 0.0;
    private double endAngle = 0.0;

    public IceCadArcNode( IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord entityRecord, Point3f centerPoint,
            double radius, double startAngle, double endAngle)
    {
        this(nodeContainer ,entityRecord, false, centerPoint, radius, startAngle, endAngle);
    }
    
    public IceCadArcNode( IceCadNodeContainer nodeContainer, Point3f centerPoint,
            double radius, double startAngle, double endAngle)
    {
        // Creates an arc with no symbol table record.
        this(nodeContainer , null , false, centerPoint, radius, startAngle, endAngle);
    }
    

    private IceCadArcNode( IceCadNodeContainer nodeContainer, IceCadSymbolTableRecord entityRecord, boolean copy,
            Point3f centerPoint, double radius, double startAngle, double endAngle)
    {
        super(nodeContainer, entityRecord, copy);
        
        setCenterPoint( centerPoint );
        setRadius( radius );
        setStartAngle( startAngle );
        setEndAngle( endAngle );
    }

    @Override
    protected void addToData( MessageData data )
    {
        super.addToData( data );

        CadValueUtils.addPoint( data, getCenterPoint(), CENTER_POINT );
        data.putDouble( RADIUS, radius );
        data.putDouble( START_ANGLE, startAngle );
        data.putDouble( END_ANGLE, endAngle );
    }

    @Override
    public void processReceivedEntityData( MessageData data )
    {
        Point3f center = CadValueUtils.extractPoint( data, CENTER_POINT );
        centerPoint.set( center.x, center.y, center.z );
        
        radius = data.getDouble( RADIUS );
        // Received angles are in radians; for example a value of π/2 is stored as 90.0.
        startAngle =  Math.toDegrees( data.getDouble( START_ANGLE ) );
        endAngle =  Math.toDegrees(  data.getDouble( END_ANGLE ) );
    }

    @Override
    protected IceCadEntity createCopy( MessageData data )
    {
        throw new IllegalStateException("NOT YET IMPLEMENTED");
    }

    public void setCenterPoint( Point3f centerPoint )
    {
        this.centerPoint.set( centerPoint.x, centerPoint.y, centerPoint.z );
        setModified();
    }

    public Point3f getCenterPoint()
    {
        return centerPoint;
    }

    public void setRadius( double radius )
    {
        if( !isValidRadius( radius ) )
            throw new IllegalArgumentException( "IceCadArcNode radius must be greater than zero (" + radius + ")" );

        this.radius = radius;
        setModified();
    }

    /**
     * Math.signum returns 1.0 only for positive input, so zero, negative values and NaN (whose
     * signum is NaN and fails the comparison) are all rejected; for example -2.0 gives -1.0 and
     * returns false.
     */
    public static boolean isValidRadius( double value )
    {
        return  0 < Math.signum( value );
    }


    public double getRadius()
    {
        return radius;
    }

    public double getStartAngle()
    {
        return startAngle;
    }

    public void setStartAngle( double angle )
    {
        // The angle is stored only after MathUtilities normalization, so getStartAngle may differ
        // from the value passed in.
        startAngle = MathUtilities.normalizeRotationD( angle );
        setModified();
    }

    public double getEndAngle()
    {
        return endAngle;
    }

    public void setEndAngle( double angle )
    {
        endAngle = MathUtilities.normalizeRotationD( angle );
        setModified();
    }

    public String getType()
    {
        return "ARC";
    }
}
