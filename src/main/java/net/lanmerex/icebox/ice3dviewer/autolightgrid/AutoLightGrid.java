/*
 * Builds a grid of automatic lights over the floor area of the current scene and appends them to a
 * caller-supplied list. addLightsFromGrid gathers world-space floor outlines and the base points
 * of drawn entities into overall bounds, a center and per-floor boxes. It pads those bounds by one
 * spacing, snaps them to grid cells, and trims outliers when the scene or the light count is too
 * large. Lights are then placed only in cells covered by floor boxes, capped through a user prompt
 * and window shrinking, and finally shifted by the configured offsets. Grid start, end and counts
 * live in instance fields that computeGridStartAndEnd overwrites and later steps read, so it must
 * run again whenever the bounds change.
 */
package net.lanmerex.icebox.ice3dviewer.autolightgrid;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DLightSource;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.IceRender;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;

import org.openmali.spatial.bodies.Box;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Shape3D;

public class AutoLightGrid
{
  /**
   * Scales spacing, height and offset values read from the options by 12 before the grid uses
   * them.
   */
  private static final float FEET_TO_INCHES = 12.0f;

  private static final String TOO_MANY_LIGHTS = "Only a portion of this scene will be lit because it is larger than the current\nsettings for the light grid.  To move the area that gets lit by the light grid,\nuse the offsets in ICErender Settings.\n\nPress Cancel to turn off the light grid and to light the scene manually.\n\nYou may re-enable the light grid at any time through the ICErender\nSettings.";
  private static final String WARNING = "Warning";
  private static final boolean DEFAULT_ENABLED = true;

  /**
   * Created on the first getSingleton call and reused after that.
   */
  private static AutoLightGrid singleton = null;

  public static AutoLightGrid getSingleton()
  {
    if ( singleton == null )
      singleton = new AutoLightGrid();

    return singleton;
  }

  /**
   * ICE3D callers also get the 3000 by 3000 scene-area check and the final 1024-light cap;
   * ICErender callers get only the light-count checks.
   */
  public enum CallerId
  {
    ICE3D,
    ICErender
  }

  public boolean isEnabled()
  {
    return IceRender.getOptionsToRenderWith().getBoolean( "enableArrayOfLights", DEFAULT_ENABLED );
  }

  public float getSpacing()
  {
    return IceRender.getOptionsToRenderWith().getFloat( "lightGridSpacing" ) * FEET_TO_INCHES;
  }

  public float getHeight()
  {
    return IceRender.getOptionsToRenderWith().getFloat( "aboveCameraHeight" ) * FEET_TO_INCHES;
  }

  public float getBrightness()
  {
    return IceRender.getOptionsToRenderWith().getFloat( "arrayBrightness" );
  }

  public Colorf getColor()
  {

    return new Colorf( IceRender.getOptionsToRenderWith().getColor( "arrayColor" ) );
  }

  public boolean getCastsShadow()
  {
    // Any nonzero shadow type counts as casting shadows.
    return IceRender.getOptionsToRenderWith().getInt( "arrayShadowType" ) != 0;
  }

  public float getOffsetX()
  {
    return IceRender.getOptionsToRenderWith().getFloat( "lightGridOffsetX" ) * FEET_TO_INCHES;
  }

  public float getOffsetY()
  {
    return IceRender.getOptionsToRenderWith().getFloat( "lightGridOffsetY" ) * FEET_TO_INCHES;
  }

  /**
   * Shared grid state: the cell-center coordinates of the first and last cells along X and Z, and
   * the light count per axis; each call to computeGridStartAndEnd rewrites all six.
   */
  private float startCellX = 0;
  private float endCellX = 0;
  private float startCellZ = 0;
  private float endCellZ = 0;
  private int numLightsX = 0;
  private int numLightsZ = 0;

  public void addLightsFromGrid( final List<Ice3DLightSource> lights,
                                 final CallerId id )
  {
    // Nothing is added when the grid is disabled, when the list already holds 1024 or more lights,
    // or when there is no view instance to read the scene from.
    if ( isEnabled() && lights.size() < 1024 && ControlView3D.getAnInstance() != null )
    {
      // min and max start at opposite extremes so the first point sets both; y stays 0 because the
      // grid lies in the XZ plane.
      final Point3f min = new Point3f( Float.MAX_VALUE, 0, Float.MAX_VALUE );
      final Point3f max = new Point3f( -Float.MAX_VALUE, 0, -Float.MAX_VALUE );
      final Point3f center = new Point3f( 0, 0, 0 );
      ArrayList<Box> shapeBounds = new ArrayList<>();
      ArrayList<Point3f> centerPoints = new ArrayList<>();
      calculateLightGridBounds( min, max, center, shapeBounds, centerPoints );

      float spacing = getSpacing();

      // Padding by one spacing on each side leaves a margin of cells around the floor extents.
      min.x -= spacing;
      min.z -= spacing;
      max.x += spacing;
      max.z += spacing;

      computeGridStartAndEnd( min, max );
      int numLights = numLightsX * numLightsZ;

      // Area spanned by the cell centers; for example, a 3600 by 3600 span gives 12,960,000, which
      // exceeds 9,000,000 and triggers outlier removal for ICE3D.
      float sceneSize = ( endCellX - startCellX ) * ( endCellZ - startCellZ );

      if ( ( id == CallerId.ICE3D && sceneSize > 3000 * 3000 )
        || numLights > 1024 )
      {
        // removeOutliers may shrink min and max and move center, so the grid is recomputed from
        // the new bounds.
        removeOutliers( min, max, center, shapeBounds, centerPoints );
        computeGridStartAndEnd( min, max );
      }

      // A span shorter than one spacing gives a zero count, so no lights are made.
      if ( numLightsZ > 0 && numLightsX > 0 )
        createLightsBounded( lights, id, min, max, center, shapeBounds, spacing );

      // Offsets apply to every grid light in the list that is used by 3D, including grid lights
      // that were already in the list before this call.
      offsetLights( lights );
    }
  }

  private void createLightsBounded( List<Ice3DLightSource> lights,
                                    CallerId id,
                                    Point3f min,
                                    Point3f max,
                                    Point3f center,
                                    ArrayList<Box> shapeBounds,
                                    float spacing )
  {
    int numLights = numLightsX * numLightsZ;
    boolean disable = false;
    boolean alreadyWarnedUser = false;
    boolean alreadyResized = false;
    // sqrt(10240) is about 101.19, which truncates to 101, so a resized grid holds at most 101 by
    // 101 = 10201 lights.
    int maxLightsPerSide = (int)Math.sqrt( 4096 * 2.5 );
    // Threshold is 4096 * 2.5 = 10240 lights.
    if ( numLights > 4096 * 2.5 )
    {
      alreadyWarnedUser = true;
      int result = tooManyLightsPrompt( new Object[]{ "Ok", "Cancel" } );

      // Index 1 is the "Cancel" button.
      if ( result == 1 )
      {
        disableLights( lights );
        disable = true;
        System.err.println( "Autolight grid too large, user disabling." );
      }
      else
      {
        alreadyResized = true;
        System.err.println( "Autolight grid too large, resizing." );
        numLightsX = Math.min( maxLightsPerSide, numLightsX );
        numLightsZ = Math.min( maxLightsPerSide, numLightsZ );
        // (numLights - 1) / 2 is integer division: 101 lights gives 50 spacings either side of
        // center, and 100 lights gives 49.
        min.x = center.x - ( numLightsX - 1 ) / 2 * spacing;
        min.z = center.z - ( numLightsZ - 1 ) / 2 * spacing;
        max.x = center.x + ( numLightsX - 1 ) / 2 * spacing;
        max.z = center.z + ( numLightsZ - 1 ) / 2 * spacing;
        // Snaps the recentered bounds back onto cell centers and refreshes the counts that size
        // the occupancy array.
        computeGridStartAndEnd( min, max );
      }
    }

    if ( !disable )
    {
      // Indexed [z][x] and sized by the current counts.
      boolean[][] occupiedCells = new boolean[numLightsZ][numLightsX];

      findOccupiedCells( min, shapeBounds, numLightsX, numLightsZ, occupiedCells );
      // Just create an initial grid of lights.
      createInitialLights( lights, startCellX, endCellX, startCellZ, endCellZ, occupiedCells );

      // The 1024 count includes any lights that were in the list before this call.
      if ( id == CallerId.ICE3D && lights.size() > 1024 )
      {
        // If the first prompt was shown, only its Ok path reaches here, because Cancel set disable
        // and skipped this block; alreadyResized is therefore already true.
        if ( !alreadyWarnedUser )
        {
          int result = tooManyLightsPrompt( new Object[]{ "Ok", "Cancel" } );
          if ( result == 1 )
          {
            System.err.println( "Autolight grid too large, user disabling." );
            disable = true;
          }
          else
          {
            System.err.println( "Autolight grid too large, resizing." );
            alreadyResized = true;
          }
        }
        if ( disable )
          disableLights( lights );
        // Marks lights outside a shrinking window around center as unused until the used count
        // falls to about 1024.
        if ( alreadyResized )
          resizeLightingGridFor3D( center, lights, min, max );
      }
    }
  }

  private int tooManyLightsPrompt( Object[] options )
  {
    // Returns the index of the chosen button; closing the dialog returns CLOSED_OPTION (-1), which
    // callers treat like Ok because only index 1 disables.
    return JOptionPane.showOptionDialog( null,
                                         TOO_MANY_LIGHTS,
                                         WARNING,
                                         JOptionPane.DEFAULT_OPTION,
                                         JOptionPane.INFORMATION_MESSAGE,
                                         null,     //don't use a custom Icon
                                         options,  //the titles of buttons
                                         options[0] ); //default button title

  }

  private void disableLights( List<Ice3DLightSource> lights )
  {
    // Clearing the option makes isEnabled false on later calls; existing grid lights stay in the
    // list but are marked unused by 3D.
    IceRender.getOptionsToRenderWith().set( "enableArrayOfLights", false );
    for ( Ice3DLightSource light : lights )
      if ( light.getCreatorType() == Ice3DLightSource.CreatorType.AutoLight )
        light.setUsedBy3D( false );
  }

  private void offsetLights( List<Ice3DLightSource> lights )
  {
    // Offsets apply only to grid lights used by 3D.
    final Vector3f offsets = new Vector3f( getOffsetX(), 0, -getOffsetY() );
    for ( Ice3DLightSource light : lights )
      if ( light.isUsedBy3D() && light.getCreatorType() == Ice3DLightSource.CreatorType.AutoLight )
        light.getPosition().add( offsets );
  }

  /**
   * Example with spacing 120, min.x -250 and max.x 430: floor(-250/120) = -3 gives -360 + 60 =
   * -300; floor(430/120) = 3 gives 360 + 60 = 420.
   */
  protected void computeGridStartAndEnd( Point3f min, Point3f max )
  {
    float spacing = getSpacing();
    float halfSpacing = spacing / 2.0f;
    // Snap the bounds down to the grid and move to the cell centers.
    startCellX = (float)( Math.floor( min.x / spacing ) * spacing ) + halfSpacing;
    endCellX = (float)( Math.floor( max.x / spacing ) * spacing ) + halfSpacing;
    startCellZ = (float)( Math.floor( min.z / spacing ) * spacing ) + halfSpacing;
    endCellZ = (float)( Math.floor( max.z / spacing ) * spacing ) + halfSpacing;

    // Counts the spacings between the first and last cell centers; in the example above, 720 / 120
    // gives 6.
    numLightsX = (int)Math.floor( ( endCellX - startCellX ) / spacing );
    numLightsZ = (int)Math.floor( ( endCellZ - startCellZ ) / spacing );
  }

  /**
   * Each pass shrinks a window around pos by sqrt(used/1024) per side, so its area scales by
   * used/1024; for example, 2048 used lights gives a ratio of about 1.414, which halves the area.
   * Lights outside the window are marked unused. The loop stops once 1024 or fewer remain, or
   * after three passes with an unchanged count, which need not be consecutive.
   */
  private void resizeLightingGridFor3D( Point3f pos, List<Ice3DLightSource> lights, Point3f min, Point3f max )
  {
    // The first ratio counts every list entry, including lights the grid did not make and lights
    // already unused.
    float lightCountRatio = (float)Math.sqrt( lights.size() / 1024.0f );
    float hw = ( max.x - min.x ) * 0.5f;
    float hh = ( max.z - min.z ) * 0.5f;
    Point3f originalMin = new Point3f( min );
    Point3f originalMax = new Point3f( max );
    int lastNumUsed = -1;
    int numUsed = 0;
    int numTimesStayedTheSame = 0;
    while ( lightCountRatio > 1.0f && numTimesStayedTheSame < 3 )
    {
      hw = hw / lightCountRatio;
      hh = hh / lightCountRatio;

      // Clamping to the original bounds keeps the window from growing past them.
      min.x = Math.max( pos.x - hw, originalMin.x );
      min.z = Math.max( pos.z - hh, originalMin.z );
      max.x = Math.min( pos.x + hw, originalMax.x );
      max.z = Math.min( pos.z + hh, originalMax.z );

      lastNumUsed = numUsed;
      numUsed = 0;
      for ( Ice3DLightSource light : lights )
      {
        if ( light.isUsedBy3D() )
        {
          if ( light.getPosition().x() < min.x
            || light.getPosition().x() > max.x
            || light.getPosition().z() < min.z
            || light.getPosition().z() > max.z )
            light.setUsedBy3D( false );
          else
            ++numUsed;
        }
      }

      lightCountRatio = (float)Math.sqrt( numUsed / 1024.0f );

      if ( lastNumUsed == numUsed )
        ++numTimesStayedTheSame;
    }
  }

  /**
   * Converts each floor box's extent into cell indices relative to the grid edge below
   * startGridPos, clamped to [0, count). Example with spacing 120, edge -360 and a box spanning x
   * -100 to 50: floor(260/120) = 2 and ceil(410/120) = 4, so columns 2 and 3 are marked.
   */
  private void findOccupiedCells( Point3f startGridPos, ArrayList<Box> shapeBounds, int numLightsX, int numLightsZ, boolean[][] occupiedCells )
  {
    float spacing = getSpacing();
    float gridEdgeX = (float)( Math.floor( startGridPos.x / spacing ) * spacing );
    float gridEdgeZ = (float)( Math.floor( startGridPos.z / spacing ) * spacing );
    for ( Box b : shapeBounds )
    {
      Tuple3f lower = b.getLower();
      Tuple3f upper = b.getUpper();
      int startX = Math.max( (int)Math.floor( ( lower.x() - gridEdgeX ) / spacing ), 0 );
      int endX = Math.min( (int)Math.ceil( ( upper.x() - gridEdgeX ) / spacing ), numLightsX );
      int startZ = Math.max( (int)Math.floor( ( lower.z() - gridEdgeZ ) / spacing ), 0 );
      int endZ = Math.min( (int)Math.ceil( ( upper.z() - gridEdgeZ ) / spacing ), numLightsZ );

      for ( int z = startZ; z < endZ; ++z )
      {
        for ( int x = startX; x < endX; ++x )
          occupiedCells[z][x] = true;
      }
    }
  }

  /**
   * Walks the cell centers from start in steps of spacing and stops at the end coordinate or the
   * array bound, whichever comes first. It adds one light at the configured height for each
   * occupied cell.
   */
  private void createInitialLights( List<Ice3DLightSource> lights,
                                    float startX,
                                    float endX,
                                    float startZ,
                                    float endZ,
                                    boolean[][] occupiedCells )
  {
    Vector3f position, colorV3f;
    Colorf color = getColor();
    position = new Vector3f( 0, 0, 0 );
    colorV3f = new Vector3f( color.r(), color.g(), color.b() );
    float brightness = getBrightness();
    float spacing = getSpacing();
    float height = getHeight();
    boolean castsShadow = getCastsShadow();

    int z = 0;
    for ( float zz = startZ; zz < endZ && z < occupiedCells.length; zz += spacing, ++z )
    {
      int x = 0;
      for ( float xx = startX; xx < endX && x < occupiedCells[z].length; xx += spacing, ++x )
      {
        if ( occupiedCells[z][x] )
        {
          position.set( xx, height, zz );
          Ice3DLightSource light = new Ice3DLightSource( null, new Vector3f( xx, height, zz ), 0 );
          light.setBrightness( brightness );
          light.setColor( colorV3f );
          light.setCreatorType( Ice3DLightSource.CreatorType.AutoLight );
          light.setCastsShadows( castsShadow );
          lights.add( light );
        }
      }
    }
  }

  /**
   * Computes the root-mean-square distance per axis of the box centers and base points from
   * center. It then removes boxes that do not contain center, and points, lying more than three
   * times that distance away on either axis. For example, with sdX = 100, a box centered 350 away
   * in X is removed. With no boxes or points, sdX is NaN, no comparison succeeds, and nothing
   * changes.
   */
  private void removeOutliers( final Point3f min, final Point3f max, final Point3f center, ArrayList<Box> shapeBounds, ArrayList<Point3f> centerPoints )
  {
    // Find the standard deviation around the center.
    double sdX = 0;
    double sdZ = 0;
    Tuple3f boxCenter = new Tuple3f();
    for ( Box b : shapeBounds )
    {
      b.getCenter( boxCenter );

      sdX += Math.pow( boxCenter.x() - center.x, 2 );
      sdZ += Math.pow( boxCenter.z() - center.z, 2 );
    }
    for ( Point3f p : centerPoints )
    {
      sdX += Math.pow( p.x - center.x, 2 );
      sdZ += Math.pow( p.z - center.z, 2 );
    }
    sdX = Math.sqrt( sdX / ( shapeBounds.size() + centerPoints.size() ) );
    sdZ = Math.sqrt( sdZ / ( shapeBounds.size() + centerPoints.size() ) );

    Iterator<Box> i = shapeBounds.iterator();
    boolean changed = false;

    while ( i.hasNext() )
    {
      Box b = i.next();
      b.getCenter( boxCenter );

      if ( !b.contains( center.x, 0, center.z )
        && ( Math.abs( boxCenter.x() - center.x ) > sdX * 3
        || Math.abs( boxCenter.z() - center.z ) > sdZ * 3 ) )
      {
        i.remove();
        changed = true;
      }
    }
    Iterator<Point3f> j = centerPoints.iterator();
    while ( j.hasNext() )
    {
      Point3f p = j.next();
      if ( Math.abs( p.x - center.x ) > sdX * 3
        || Math.abs( p.z - center.z ) > sdZ * 3 )
      {
        j.remove();
        changed = true;
      }
    }

    // Only the remaining floor boxes set the new bounds, clamped inside the old ones, while the
    // center becomes the mean of all remaining box centers and points.
    if ( changed )
    {
      final Point3f newMin = new Point3f( Float.MAX_VALUE, 0, Float.MAX_VALUE );
      final Point3f newMax = new Point3f( -Float.MAX_VALUE, 0, -Float.MAX_VALUE );
      final Point3f minRange = min;
      final Point3f maxRange = max;
      center.set( 0, 0, 0 );
      Tuple3f sboxCenter = new Tuple3f();

      for ( Box shapeBound : shapeBounds )
      {
        shapeBound.getCenter( sboxCenter );
        Tuple3f sLower = shapeBound.getLower();
        Tuple3f sUpper = shapeBound.getUpper();

        shapeBound.getCenter( sboxCenter );

        newMin.x = Math.max( minRange.x, Math.min( sLower.x(), newMin.x ) );
        newMin.z = Math.max( minRange.z, Math.min( sLower.z(), newMin.z ) );
        newMax.x = Math.min( maxRange.x, Math.max( sUpper.x(), newMax.x ) );
        newMax.z = Math.min( maxRange.z, Math.max( sUpper.z(), newMax.z ) );
        center.x += sboxCenter.x();
        center.z += sboxCenter.z();
      }
      for ( Point3f point : centerPoints )
      {
        center.x += point.x;
        center.z += point.z;
      }
      center.scale( 1.0f / ( shapeBounds.size() + centerPoints.size() ) );
      min.set( newMin );
      max.set( newMax );
    }
  }

  /**
   * Walks the solution tree breadth-first and skips the root. Each outline point of a floor child
   * is transformed to world space; it extends the overall bounds and that floor's box and is added
   * to center. Other drawn entities add their base point. center ends as the mean of all counted
   * points.
   */
  private void calculateLightGridBounds( final Point3f min, final Point3f max, final Point3f center,
                                         ArrayList<Box> shapeBounds, ArrayList<Point3f> centerPoints )
  {
    Solution sol = ControlView3D.getAnInstance().getSolution();

    final Matrix4f world = new Matrix4f();
    final org.openmali.vecmath2.Point3f p = new org.openmali.vecmath2.Point3f();

    int count = 0;
    for ( Enumeration e = sol.breadthFirstEnumeration(); e.hasMoreElements(); )
    {
      Object o = e.nextElement();
      if ( o == sol )
        continue;

      if ( o instanceof TransformableEntity
        && ( (TransformableEntity)o ).getParentEntity() instanceof BasicFloor )
      {
        ArrayList<Point3f> points = ( (BasicFloor)( (TransformableEntity)o ).getParentEntity() ).getIShape().getShape();
        Point3f shapeMin = new Point3f( Float.MAX_VALUE, 0, Float.MAX_VALUE );
        Point3f shapeMax = new Point3f( -Float.MAX_VALUE, 0, -Float.MAX_VALUE );

        // Copies each shape's world transform into world, so the last shape visited decides the
        // transform applied to the outline points.
        Utility3D.forEachShape( ( (TransformableEntity)o ).model3D, new Utility3D.ShapeCallback()
        {
          @Override
          public void function( Shape3D shape3D )
          {
            shape3D.getWorldTransform().get( world );
          }
        } );

        for ( Point3f p2 : points )
        {
          p.set( p2.x, p2.y, p2.z );
          world.transform( p );
          min.x = Math.min( p.x(), min.x );
          min.z = Math.min( p.z(), min.z );
          max.x = Math.max( p.x(), max.x );
          max.z = Math.max( p.z(), max.z );

          shapeMin.x = Math.min( p.x(), shapeMin.x );
          shapeMin.z = Math.min( p.z(), shapeMin.z );
          shapeMax.x = Math.max( p.x(), shapeMax.x );
          shapeMax.z = Math.max( p.z(), shapeMax.z );

          center.x += p.x();
          center.z += p.z();

          count++;
        }
        shapeBounds.add( new Box( new Tuple3f( shapeMin.x, 0, shapeMin.z ),
          new Tuple3f( shapeMax.x, 0, shapeMax.z ) ) );
      }
      else if ( o instanceof TransformableEntity )
      {
        TransformableEntity te = (TransformableEntity)o;
        if ( te.draw3D() )
        {
          Point3f base = te.getBasePointWorldSpace();
          // World Y of the base point becomes negative Z, the same mapping offsetLights uses for
          // offset Y.
          centerPoints.add( new Point3f( base.x, 0, -base.y ) );
          center.x += base.x;
          center.z += -base.y;
          count++;
        }
      }
    }

    center.x /= count;
    center.z /= count;
  }

}
