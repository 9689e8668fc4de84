/*
 * Detects panels, worksurfaces and overheads whose footprints overlap an architectural wall or
 * wall set. Members are gathered breadth-first from the wall's snap set. Each member and the wall
 * are turned into a slightly shrunken rectangle in world XY space, and the rectangles are
 * intersected. The first non-empty intersection raises one warning on the wall. For a wall set,
 * members that coincide with one of its doorway segments are exempt.
 */
package net.lanmerex.icelib.warnings;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.util.Iterator;
import java.util.Vector;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.archwall.ArchWallSet;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.EnumerationIterator;
import net.dalmedex.icecore.basemodule.baseclasses.BasicOverheadSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegment;
import net.dalmedex.icecore.basemodule.baseclasses.BasicSegmentBase;
import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.baseclasses.architecture.BasicArchWall;
import net.dalmedex.icecore.basemodule.finalclasses.GeneralSnapSet;
import net.dalmedex.industry.walls.AbstractWallSegment;

public class WarningReason0185 extends WarningReason
{
  private static final int WARNING_ID = 185;
  private static final String message = "Worksurfaces/Overheads overlapping Archwall";

  private WarningReason0185()
  {
    super( message, message );
  }

  public WarningLevel getWarningLevel()
  {
    return WarningReason.UNDEFINED;
  }

  public int getWarningNumber()
  {
    return WARNING_ID;
  }

  protected String getWarningName()
  {
    return message;
  }

  public static void addRequiredWarning( BasicArchWall wall )
  {
    startTimer( 185 );
    // Removes any earlier 185 warning first, so the wall carries at most the one warning from this
    // run.
    wall.clearWarningNum( 185 );
    // Stays false when there is no snap set, so a wall without one never warns.
    boolean found = false;

    final GeneralSnapSet set = wall.getGeneralSnapSet();
    if ( set != null )
    {
      final Vector v = getPanelsWorksurfacesAndOverheads( set );
      final Area thisArea = getWorldSpaceArea( wall );
      Iterator walery = v.iterator();
      while ( walery.hasNext() )
      {
        final BasicSegmentBase panelOrWorksurface = ( BasicSegmentBase ) walery.next();
        final Area panelArea = getWorldSpaceArea( panelOrWorksurface );
        panelArea.intersect( thisArea );
        // The flag is overwritten each pass, but the loop breaks on the first true, so after the
        // loop it is true exactly when some member overlapped.
        found = !panelArea.isEmpty();
        if ( found )
        {
          break;
        }
      }
    }

    if ( found )
    {
      wall.addWarning( new WarningReason0185() );
    }

    stopTimer( 185 );
  }
  /**
   * The wall-set variant clears old 185 warnings but does not run the shared timer.
   */
  public static void addRequiredWarning( ArchWallSet transformable)
  {
    transformable.clearWarningNum( 185 );
    Vector arySegments = transformable.getSegments();
    Vector aryDWSegs = new Vector();
    AbstractWallSegment seg = null;
    for(Iterator i = arySegments.iterator(); i.hasNext();)
    {
      seg = (AbstractWallSegment)i.next();
      // Doorway segments are picked by their option id containing the given text anywhere.
      if(seg.getOptionId().indexOf("Arch_Doorway_Segment") != -1)
        aryDWSegs.add(seg);
    }
		final GeneralSnapSet set = transformable.getGeneralSnapSet();
    // The set's own area is built even when there is no snap set, though it is only used inside
    // the block below.
    final Area thisArea = getWorldSpaceArea( transformable );
    if ( set != null )
    {
      final Vector v = getPanelsWorksurfacesAndOverheads( set );

      for(Iterator i = v.iterator(); i.hasNext();){
        final BasicSegmentBase panelOrWorksurface = ( BasicSegmentBase ) i.next();

        // A member that coincides with a doorway is still tested, but an overlap it produces is
        // ignored.
        boolean boolDoorOverlap = panelOrWorksurface.checkDoorwayCoincidence(panelOrWorksurface, aryDWSegs);

        final Area panelArea = getWorldSpaceArea( panelOrWorksurface );
        panelArea.intersect( thisArea );
        boolean found = !panelArea.isEmpty();
        // Only the first overlapping, non-doorway member adds a warning; the break then ends the
        // scan.
        if ( found  && !boolDoorOverlap)
        {
          transformable.addWarning( new WarningReason0185() );
          break;
        }
      }
    }
  }
  /**
   * Builds the entity's footprint as a rectangle around its local geometric center, or its base
   * point when there is no center. The corners are mapped to world space and only x and y are
   * kept, which projects the footprint onto the XY plane.
   */
  private static Area getWorldSpaceArea( TransformableEntity entity )
  {
    // Each half-extent is trimmed by 0.01, so two footprints must overlap by more than 0.02 in
    // total to count. For example, an X dimension of 60 gives a half-width of 29.99.
    final float halfWidth  = entity.getXDimension() / 2 - 0.01f;
    final float halfHeight = entity.getYDimension() / 2 - 0.01f;
    Point3f center = entity.getGeometricCenterPointLocal();
    if ( center == null ) center = entity.getBasePoint3f();
    final Point3f a        = new Point3f( center.x - halfWidth, center.y + halfHeight, 0f );
    final Point3f b        = new Point3f( center.x + halfWidth, center.y + halfHeight, 0f );
    final Point3f c        = new Point3f( center.x - halfWidth, center.y - halfHeight, 0f );
    final Point3f d        = new Point3f( center.x + halfWidth, center.y - halfHeight, 0f );
    final Point3f newA     = entity.convertPointToWorldSpace( a );
    final Point3f newB     = entity.convertPointToWorldSpace( b );
    final Point3f newC     = entity.convertPointToWorldSpace( c );
    final Point3f newD     = entity.convertPointToWorldSpace( d );
    GeneralPath rect = new GeneralPath();
    // The corners are visited in the order top-left, top-right, bottom-right, bottom-left, so the
    // path follows the edge without crossing itself.
    rect.moveTo( newA.x, newA.y );
    rect.lineTo( newB.x, newB.y );
    rect.lineTo( newD.x, newD.y );
    rect.lineTo( newC.x, newC.y );
    rect.closePath();
    return new Area( rect );
  }

  /**
   * Walks the snap set breadth-first and keeps worksurface segments, overhead segments and plain
   * segments, all cast to BasicSegmentBase.
   */
  private static Vector<BasicSegmentBase> getPanelsWorksurfacesAndOverheads( GeneralSnapSet set )
  {
    final Vector<BasicSegmentBase> v = new Vector<BasicSegmentBase>();
    Object child;
    Iterator iterator = new EnumerationIterator( set.breadthFirstEnumeration() );
    while ( iterator.hasNext() )
    {
      child = iterator.next();
      if ( child instanceof BasicWorksurfaceSegment ||
           child instanceof BasicOverheadSegment ||
           child instanceof BasicSegment
          )
      {
        v.add( ( BasicSegmentBase ) child );
      }
    }
    return v;
  }
}
