package net.dalmedex.industry.walls;

import com.dalmedex.icebox.icecore.dimensions.DefaultIceAlignmentAspect;
import com.dalmedex.icebox.icecore.dimensions.IceAlignmentAspect;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import javax.swing.JFrame;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.AutoDimensionable;
import net.lanmerex.icelib.main.ChildSolver;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.ElevationClusterEntity;
import net.lanmerex.icelib.main.ElevationClusterUtilities;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.IceNodeListener;
import net.lanmerex.icelib.main.InfoPaintable;
import net.lanmerex.icelib.main.SnappableILine;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.snapping.Hostable;
import net.lanmerex.icelib.main.snapping.Measureable;
import net.lanmerex.icelib.main.snapping.Snappable;
import net.lanmerex.icelib.main.snapping.SnappableEntityInterface;
import net.lanmerex.icelib.main.snapping.WorldSnappingData;
import net.lanmerex.icelib.ui.ConfirmILineDialog;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.MeasurementUtility;
import net.lanmerex.utilities.SubWallUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AbsoluteGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.FreeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripListener;
import net.dalmedex.icecore.basemodule.baseclasses.grips.RelativeAttributeGrip;
import net.dalmedex.icecore.basemodule.interfaces.ElevationPaintable;
import net.dalmedex.icecore.basemodule.interfaces.PlanDetailPaintable;
import net.dalmedex.icecore.basemodule.util.Flippable;

import org.apache.log4j.Logger;

/**
 * Parent class to anything that contains (mostly) straight ILine subwalls.
 */
public class CoreWallSet extends AbstractWallSet implements SnappableEntityInterface, Hostable, Measureable,
        InfoPaintable, ElevationPaintable, PlanDetailPaintable, SnappableILine, AutoDimensionable, ActionListener,
        Flippable, BasicAttributeGrippable, IceNodeListener
{
    private static Logger logger = Logger.getLogger( AbstractWallSet.class );
    private WorldSnappingData worldSnappingData;
    protected ArrayList worldSpaceSnappingEdges;
    protected ArrayList worldSpaceSnappingPoints;
    private AffineTransform transform = new AffineTransform();
    private String frameStyle = null;

    protected class AbstractWallSetChildSolver extends ChildSolver
    {
        public AbstractWallSetChildSolver(EntityObject parent)
        {
            super(parent);
        }

        /**
         * Solving order: every subwall in the order getSortedSubWalls gives, then all other
         * children twice, each pass running from the last child to the first. Subwalls are skipped
         * in the two later passes, so each one is solved exactly once per call.
         */
        protected void solve()
        {
            AbstractSubWall subWall = null;
            EntityObject entity = null;
            int size = 0;

            //Solve the sub-walls first
            Vector sortedSubWalls = CoreWallSet.this.getSortedSubWalls();
            size = sortedSubWalls.size();
            for( int i = 0; i < size; i++ )
            {
                subWall = ( AbstractSubWall )sortedSubWalls.get( i );
                subWall.startTimerDebug();
                subWall.solve();
                subWall.recordTimerInfo();
            }

            //Then solve the other children in reverse order
            Vector children = CoreWallSet.this.getChildrenVector();
            size = children.size();
            for( int i = size - 1; i >= 0; i-- )
            {
                entity = ( EntityObject )children.get( i );

                if( !( entity instanceof AbstractSubWall ) )
                {
                    entity.startTimerDebug();
                    entity.solve();
                    entity.recordTimerInfo();
                }
            }


            //Solve the other children a second time, again in reverse order
            children = CoreWallSet.this.getChildrenVector();
            // The child list is read again and the first pass is repeated, so a child whose result
            // depends on a sibling solved after it in the first pass sees that sibling's new state
            // here.
            size = children.size();
            for( int i = size - 1; i >= 0; i-- )
            {
                entity = ( EntityObject )children.get( i );

                if( !( entity instanceof AbstractSubWall ) )
                {
                    entity.startTimerDebug();
                    entity.solve();
                    entity.recordTimerInfo();
                }
            }
        }
    }

    /*
     * Four grips, two for each view:
     * 1. leftWidthGrip2d - grip for resizing the left side of the 2D wall view
     * 2. rightWidthGrip2d - grip for resizing the right side of the 2D wall view
     * 3. leftWidthGrip3d - grip for resizing the left side of the 3D wall view
     * 4. rightWidthGrip3d - grip for resizing the right side of the 3D wall view
     */
    private BasicAttributeGrip rightWidthGrip2d = null;
    private BasicAttributeGrip leftWidthGrip2d = null;
    private BasicAttributeGrip rightWidthGrip3d = null;
    private BasicAttributeGrip leftWidthGrip3d = null;

    /*
     * Grip for changing the height of the wall set
     */
    private BasicAttributeGrip heightGrip = null;

    public void flip()
    {
        // Writes the negation of the current flag as the text "true" or "false".
        applyChangesForAttribute( "Segment_Flip", !getSegmentFlip() + "" );
    }

    public void setFrameStyle( String style )
    {
        // The normalized name is stored in both the field and the attribute, but getFrameStyle
        // reads only the attribute.
        frameStyle = StyleUtilities.convertToValidStyleName( style );
        modifyAttributeValue( "DWL_Frame_Style_Name", frameStyle );
    }

    public String getFrameStyle()
    {
        return getAttributeValueAsString( "DWL_Frame_Style_Name" );
    }

    public boolean drawElevationFloorLine()
    {
        return true;
    }

    public void setupGripPainters()
    {
        if( isWidthGripEnabled() )
        {
            leftWidthGrip2d = new RelativeAttributeGrip( this, 0 );
            // The left grips in both views share one link id and the right grips share another.
            // Only the 2D grips report while dragging and mark which end they drive.
            leftWidthGrip2d.setLinkID( ( byte )66 );
            leftWidthGrip2d.setFreeGrip( true );
            leftWidthGrip2d.setCallbackWhenDragged( true );
            leftWidthGrip2d.setForStart( true );

            FreeGripPoint chosenAttribute = new FreeGripPoint( getGripStart3f( false ) );
            leftWidthGrip2d.setChosenAttribute( chosenAttribute );
            leftWidthGrip2d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    // Only the "AbsolutePoint" key moves the wall end. The listener returns false
                    // once that key is handled and true for every other key. The other three width
                    // listeners follow the same rule.
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendLeft( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );

            rightWidthGrip2d = new RelativeAttributeGrip( this, 0 );
            rightWidthGrip2d.setLinkID( ( byte )33 );
            rightWidthGrip2d.setFreeGrip( true );
            rightWidthGrip2d.setCallbackWhenDragged( true );
            rightWidthGrip2d.setForStart( false );

            chosenAttribute = new FreeGripPoint( getGripEnd3f( false ) );
            rightWidthGrip2d.setChosenAttribute( chosenAttribute );
            rightWidthGrip2d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendRight( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );

            leftWidthGrip3d = new RelativeAttributeGrip( this, 0 );
            leftWidthGrip3d.setLinkID( ( byte )66 );
            leftWidthGrip3d.setFreeGrip( true );

            chosenAttribute = new FreeGripPoint( getGripStart3f( true ) );
            leftWidthGrip3d.setChosenAttribute( chosenAttribute );
            leftWidthGrip3d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendLeft( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );

            rightWidthGrip3d = new RelativeAttributeGrip( this, 0 );
            rightWidthGrip3d.setLinkID( ( byte )33 );
            rightWidthGrip3d.setFreeGrip( true );

            chosenAttribute = new FreeGripPoint( getGripEnd3f( true ) );
            rightWidthGrip3d.setChosenAttribute( chosenAttribute );
            rightWidthGrip3d.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        extendRight( grip.getWorldSpaceLocation() );
                        setModified( true );

                        return false;
                    }

                    return true;
                }
            } );
        }

        if( isHeightGripEnabled() )
        {
            heightGrip = new RelativeAttributeGrip( this, 1 );
            // Unlike the width grips, the height grip never links with other grips.
            heightGrip.setCanLink( false );
            heightGrip.setExtendRules( new Point3f( 0, 0, 0.1f ) );

            AbsoluteGripPoint abp = new AbsoluteGripPoint( getGripHeight3f( false ) );
            heightGrip.setChosenAttribute( abp );
            heightGrip.addListener( new GripListener()
            {
                public boolean gripChanged( BasicAttributeGrip grip, String key, String newValue )
                {
                    if( key.equals( "AbsolutePoint" ) )
                    {
                        // The dragged z becomes a delta against the current height. For example, a
                        // height of 96 dragged to 100 gives 4, which extendHeight then adds to
                        // every subwall.
                        float newHeight = heightGrip.getAbsolutePoint().z;
                        float modifyAmount = newHeight - getHeight();

                        // In confirm mode the user edits the value in a dialog bounded by the
                        // height attribute's editor min and max. Each of these is 0 when it is
                        // unavailable.
                        if( IceBoxApp.confirmMode )
                        {
                            newHeight = getHeight() + modifyAmount;
                            float min = getMinWallHeight();
                            float max = getMaxWallHeight();

                            ConfirmILineDialog dialog = new ConfirmILineDialog( new JFrame(), "0", newHeight + "", min, max, 0, false );
                            String height = dialog.getValidatedLength();

                            // A null result leaves the wall unchanged and returns true, the same
                            // as for a key this listener does not handle.
                            if( height == null )
                            {
                                return true;
                            }

                            // The delta is recomputed from the typed length after it passes
                            // through invertUnit, so the dragged position is discarded.
                            modifyAmount =
                                    MeasurementUtility.invertUnit( MeasurementUtility.parseUnitToFloat( height ) ) - getHeight();
                        }

                        extendHeight( modifyAmount );
                        setModified( true );
                        ( ( EntityObject )getParent( EntityObject.class ) ).setModified( true );
                        setDirty();
                        return false;
                    }

                    return true;
                }
            } );
        }
    }


	/**
	 * The z of the passed point itself is set to 0, so the caller's point object changes too.
	 */
	public void extendLeft( Point3f newPoint )
	{
		//Clear the z axis - all gripping abilities are in XY space
		newPoint.z = 0;
		setStartPoint( newPoint );
		updateLengthAttribute();
	}


	public void extendRight( Point3f newPoint )
	{
		//Clear the z axis - all gripping abilities are in XY space
		newPoint.z = 0;
		setEndPoint( newPoint );
		updateLengthAttribute();
	}


    /**
     * modifyAmount is a delta added to each subwall's own height, not a new absolute height. A
     * subwall whose result would fall below zero is left unchanged while the rest still move, so
     * heights can diverge: with subwalls at 96 and 48 and a delta of -60, the first becomes 36 and
     * the second stays 48.
     */
    public void extendHeight( float modifyAmount )
    {
        for( AbstractSubWall subWall : getChildrenByClass( AbstractSubWall.class, true, true ) )
        {
            Attribute attribute = subWall.getAttributeObject( "DWL_Segment_Height" );

            // Subwalls without a DWL_Segment_Height attribute are not changed.
            if( attribute != null )
            {
                // If the attribute value does not parse, the error is logged and the wall set
                // height is used as this subwall's base instead.
                float subWallHeight = getHeight();

                try
                {
                    subWallHeight = Float.parseFloat( attribute.getValueAsString() );
                }
                catch( NumberFormatException nfe )
                {
                    logger.error( "Invalid height in sub wall height attribute", nfe );
                }

                if( subWallHeight + modifyAmount >= 0 )
                {
                    subWall.applyChangesForAttribute( attribute.getKey(), ( subWallHeight + modifyAmount ) + "" );
                    subWall.setModified( true );
                    subWall.setDirty();

                    for( AbstractWallSegment segment : subWall.getChildrenByClass( AbstractWallSegment.class, false, true ) )
                    {
                        segment.setModified( true );
                    }
                }
            }
        }
    }

	public void updateGrips( BasicAttributeGrip grip )
	{
		//2D Grips - left and right grips for resizing the 2D wall
		if( grip == null || grip.equals( leftWidthGrip2d ) || grip.equals( rightWidthGrip2d ) )
		{
            if( leftWidthGrip2d != null )
            {
                leftWidthGrip2d.setAnchorLocation( convertPointToLocal( getGripEnd3f( false ) ) );
                leftWidthGrip2d.setNotifyEntityOnchange( true );
                leftWidthGrip2d.setLocation( convertPointToLocal( getGripStart3f( false ) ) );
            }

            if( rightWidthGrip2d != null )
            {
                rightWidthGrip2d.setAnchorLocation( convertPointToLocal( getGripStart3f( false ) ) );
                rightWidthGrip2d.setLocation( convertPointToLocal( getGripEnd3f( false ) ) );
                rightWidthGrip2d.setNotifyEntityOnchange( true );
            }
		}

		//3D Grips - internal grips for resizing the 3D wall
		if( grip == null || grip.equals( leftWidthGrip3d ) || grip.equals( rightWidthGrip3d ) )
		{
            //Note that we use the 3D start and end points here
            if( leftWidthGrip3d != null )
            {
                leftWidthGrip3d.setAnchorLocation( convertPointToLocal( getGripEnd3f( true ) ) );
                leftWidthGrip3d.setNotifyEntityOnchange( true );
                leftWidthGrip3d.setLocation( convertPointToLocal( getGripStart3f( true ) ) );
            }

            if( rightWidthGrip3d != null )
            {
                rightWidthGrip3d.setAnchorLocation( convertPointToLocal( getGripStart3f( true ) ) );
                rightWidthGrip3d.setLocation( convertPointToLocal( getGripEnd3f( true ) ) );
                rightWidthGrip3d.setNotifyEntityOnchange( true );
            }
		}

		// heightGrip stays null when the height grip is disabled or setupGripPainters has not run,
		// and this group is then skipped.
		if( ( grip == null || grip.equals( heightGrip ) ) && heightGrip != null )
		{
            //The height grip's attribute has to be modified as well so that its value gets set
            //correctly every time we drag it
	        AbsoluteGripPoint agp = new AbsoluteGripPoint( convertPointToLocal( getGripHeight3f( false ) ) );
    	    agp.setDisplayValue( MeasurementUtility.parseUnitToString( getHeight() ) );
    	    heightGrip.setChosenAttribute( agp );

            // The anchor sits at floor level (z 0) and the grip at the top (z equal to the
            // height), both over the geometric centre.
            heightGrip.setAnchorLocation( convertPointToLocal( getGripHeight3f( true ) ) );
		    heightGrip.setLocation( convertPointToLocal( getGripHeight3f( false ) ) );
       	    heightGrip.setNotifyEntityOnchange( true );

            AbsoluteGripPoint anchorPointAgp = new AbsoluteGripPoint( convertPointToLocal( getGripHeight3f( true ) ) );
            SortedSet tree = new TreeSet();
            tree.add( anchorPointAgp );

            // The attribute set holds only the floor anchor point.
            heightGrip.setAttributes( tree );
		}
	}


	/**
	 * Returns a copy, so changing it never moves the start point. In 3D the grip sits at
	 * mid-height: a height of 96 puts it at z 48.
	 */
	public Point3f getGripStart3f( boolean display3DGrip )
	{
		Point3f returnPoint = new Point3f( getStartPoint3f() );
		if( display3DGrip )
		{
			returnPoint.z = getHeight() / 2.0f;
		}

		return returnPoint;
	}

	public Point3f getGripEnd3f( boolean display3DGrip )
	{
		Point3f returnPoint = new Point3f( getEndPoint3f() );
		if( display3DGrip )
		{
			returnPoint.z = getHeight() / 2.0f;
		}
		return returnPoint;
	}


    /**
     * With anchor true this gives the floor point (z 0) under the geometric centre; with false it
     * gives the top point (z equal to the height).
     */
    public Point3f getGripHeight3f( boolean anchor )
    {
        Point3f returnPoint = new Point3f( getGeometricCenterPointWorld() );

        if( anchor )
        {
            returnPoint.z = 0;
        }
        else
        {
            returnPoint.z = getHeight();
        }

        return returnPoint;
    }

    public boolean isHeightGripEnabled()
    {
        return true;
    }

    public boolean isWidthGripEnabled()
    {
        return false;
    }

    /**
     * The snap flag picks which line end follows the grip: true moves the start point and false
     * moves the end point.
     */
    public void callbackFromDraggedGrip( RelativeAttributeGrip grip, AbsoluteGripPoint point, boolean snap )
    {
        //Move the dragged end of the line and snap it
        Solution solution = getSolution();
        ILine lineEntity = getILine();

        //This point is in local space, convert it
        Point3f gripHit = convertPointToWorldSpace( point.getPoint() );

        if( snap )
        {
            lineEntity.setStartPoint( gripHit );
        }
        else
        {
            lineEntity.setEndPoint( gripHit );
        }

        // The current 2D render scale is passed to the snap calculation. 1.0 is used when no main
        // panel or renderer exists.
        float scale = 1.0f;
        if( IceBoxApp.getMainPanel() != null && IceBoxApp.getMainPanel().getRender2D() != null )
        {
            scale = IceBoxApp.getMainPanel().getRender2D().getScale();
        }

        //Calculate snapping
        lineEntity.calculateSnap( solution, IceBoxMainPanel.snapState, true,
                                  IceBoxMainPanel.orthoState, false, IceBoxMainPanel.gridState,
                                  Render2D.gridSpace, false, true, false, scale );

        // Without a snap, the grip keeps the position it was dragged to.
        if( lineEntity.isSnapping() )
        {
            //The location of this item should be measured from the closest parent again (the snap solution
            //returns world coordinates)
            Point3f finalPoint = convertPointToLocal( lineEntity.getBestPointSnappedTo() );
            grip.setLocation( finalPoint );
        }
    }

    public String getAttributeExplorerCategory()
    {
        if( IceBoxApp.MERGE_WALL_AND_MODULE_CATEGORIES )
        {
            return "Wall Modules";
        }
        else
        {
            return "Walls";
        }
    }

    public void removeOldAttributes()
    {
    }

    /**
     * Touching means face to face: the base point's distance from the line must equal half of each
     * Y dimension added together, within 0.02. For thicknesses 5 and 4 that sum is 4.5, so
     * distances from 4.48 to 4.52 count, while an overlapping or centred entity does not.
     */
    public boolean isTouching( TransformableEntity transformableEntity )
    {
        float distance = MathUtilities.calculateDistanceFromPointToLine( transformableEntity.getBasePoint3f(), getStartPoint3f(),
                                            getEndPoint3f() );

        float touchDistance = ( getYDimension() / 2 ) + ( transformableEntity.getYDimension() / 2.0f );

        return MathUtilities.isSameFloat( distance, touchDistance, 0.02f );
    }

    /**
     * The grip argument is ignored; the map always holds only the height marker.
     */
    public SortedSet<AttributeGripPoint> getAttributeMap( BasicAttributeGrip grip )
    {
        SortedSet<AttributeGripPoint> attributes = new TreeSet<AttributeGripPoint>();

        //Always add the height marker
        AttributeGripPoint heightPoint = new AbsoluteGripPoint( convertPointToLocal( getGripHeight3f( false ) ) );
        attributes.add( heightPoint );

        return attributes;
    }

    public List<BasicAttributeGrip> getGrips()
    {
        List<BasicAttributeGrip> grips = new LinkedList<BasicAttributeGrip>();

        // These entries are null until setupGripPainters has created the matching grips.
        if( isWidthGripEnabled() )
        {
            grips.add( leftWidthGrip2d );
            grips.add( rightWidthGrip2d );
            grips.add( leftWidthGrip3d );
            grips.add( rightWidthGrip3d );
        }

        if( isHeightGripEnabled() )
        {
            grips.add( heightGrip );
        }

        return grips;
    }

    //SNAP METHODS
    public boolean areTwoLinesAtTheSameHeight( SnappableILine otherILine, float tolerance )
    {
        return true;
    }

    public Point3f doTwoEndsTouchXY( SnappableILine lineToTest, float distance, boolean fullInfluence )
    {
        return null;
    }

    public boolean shouldJoinSnapSetWhenDifferentHeightEndsTouch()
    {
        return false;
    }

    public boolean isOtherLineStraightToThisOne( SnappableILine snapLine, float tolerance )
    {
        return false;
    }

    public boolean shouldShowAttribute( String key )
    {
        return SubWallUtilities.shouldShowAttribute( key, super.isLocalAttribute( key ), this );
    }

    public boolean canCreateIntersectionWithILine( SnappableILine otherILine )
    {
        return true;
    }

    public boolean canSnapWith( Snappable otherSnap )
    {
        return true;
    }

    public float getElevationMarkerPullback( int stage )
    {
        return 5.0f;
    }

    public float getPreviewLength( float length )
    {
        return length;
    }

    public float getHeightForCutoutReport()
    {
        return getHeight();
    }

    private float getMinWallHeight()
    {
        // 0 is returned when no proxy exists for the height attribute or when its editor minimum
        // does not parse.
        float minHeight = 0.0f;

        AttributeProxy proxy = Solution.attributeProxyByName( getWallHeightAttributeName() );
        if( proxy != null )
        {
            try
            {
                minHeight = Float.parseFloat( proxy.getMinValueForEditor() );
            }
            catch( NumberFormatException nfe )
            {
                logger.error( "Invalid height in min height attribute", nfe );
            }
        }

        return minHeight;
    }

    private float getMaxWallHeight()
    {
        // 0 is returned when no proxy exists for the height attribute or when its editor maximum
        // does not parse.
        float maxHeight = 0.0f;

        AttributeProxy proxy = Solution.attributeProxyByName( getWallHeightAttributeName() );
        if( proxy != null )
        {
            try
            {
                maxHeight = Float.parseFloat( proxy.getMaxValueForEditor() );
            }
            catch( NumberFormatException nfe )
            {
                logger.error( "Invalid height in max height attribute", nfe );
            }
        }

        return maxHeight;
    }


    public boolean isValidForClusterElevation()
    {
        return true;
    }

    public boolean shouldDrawInClusterElevation( ElevationClusterEntity baseEntity )
    {
        return ElevationClusterUtilities.shouldEntityDrawInClusterElevation( baseEntity, this );
    }

    public Point3f getStartPoint3fForClusterElevation( ElevationClusterEntity baseEntity )
    {
        return getStartPoint3f();
    }

    public Point3f getEndPoint3fForClusterElevation( ElevationClusterEntity baseEntity )
    {
        return getEndPoint3f();
    }

    public DrawMode[] getInsertionTypes()
    {
        for( Iterator iterator = getChildrenFirstAppearance( AbstractWallSegment.class, true ).iterator(); iterator.hasNext(); )
        {
            AbstractWallSegment segment = ( AbstractWallSegment )iterator.next();
            DrawMode[] modes = segment.getInsertionTypes();

            // A segment's modes are taken when the array does not hold two entries, or when its
            // first entry is not DRAW and its second is not STAMP. An empty array is returned as
            // it is. If no segment qualifies, the result is the DRAW, STAMP pair.
            if( modes.length != 2 ||
                ( modes.length == 2 && modes[0] != DrawMode.DRAW && modes[1] != DrawMode.STAMP ) )
            {
                return modes;
            }
        }

        return new DrawMode[] {DrawMode.DRAW, DrawMode.STAMP};
    }

    public boolean shouldSnap()
    {
        return true;
    }

    public boolean CanContainSplittersWithinBounds()
    {
        return true;
    }

    public AffineTransform getTransform()
    {
        return transform;
    }

    public void setTransform( AffineTransform ag )
    {
        this.transform = ag;
    }

    public WorldSnappingData getWorldSnappingData()
    {
        return worldSnappingData;
    }

    public void setWorldSnappingData( WorldSnappingData worldSnappingData )
    {
        this.worldSnappingData = worldSnappingData;
    }

    public ArrayList getWorldSpaceSnappingEdges()
    {
        return worldSpaceSnappingEdges;
    }

    public void setWorldSpaceSnappingEdges( ArrayList worldSpaceSnappingEdges )
    {
        this.worldSpaceSnappingEdges = worldSpaceSnappingEdges;
    }

    public ArrayList getWorldSpaceSnappingPoints()
    {
        return worldSpaceSnappingPoints;
    }

    public void setWorldSpaceSnappingPoints( ArrayList worldSpaceSnappingPoints )
    {
        this.worldSpaceSnappingPoints = worldSpaceSnappingPoints;
    }

    public AbstractIntersection buildIntersection( Point3f worldSpaceSnapPoint )
    {
        return null;
    }

    public void handleModifyILineDoAction()
    {
    }

    protected void createAspects()
    {
        super.createAspects();
        putAspect( IceAlignmentAspect.class, new DefaultIceAlignmentAspect() );
    }
}
