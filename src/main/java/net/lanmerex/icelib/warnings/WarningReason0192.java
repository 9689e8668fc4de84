/*
 * Checks whether a transformable's world bounding cube intersects that of any other entity of a
 * given class in its solution. When one does, both entities receive the caller's message as
 * warning 192. Candidate lists are cached per class in a static map. That cache outlives a single
 * solution until clearCache is called.
 */
package net.lanmerex.icelib.warnings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;

public class WarningReason0192 extends WarningReason
{
  private static final int WARNING_ID = 192;
  private static final String shortMessage = "entities overlapping";
  /**
   * Static and shared by all calls. A list stored here is reused for its class even if the model
   * changes, so clearCache must run before the next pass over changed data.
   */
  private static HashMap<Class<? extends TransformableEntity>, List<? extends TransformableEntity>> entitiesToCheckHashMap = new HashMap<Class<? extends TransformableEntity>, List<? extends TransformableEntity>>();

  private WarningReason0192( String message )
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
    return shortMessage;
  }

  public static void clearCache()
  {
    entitiesToCheckHashMap.clear();
  }

  public static void addRequiredWarning( String message, TransformableEntity transformable, Class<? extends TransformableEntity> childrenToCheck, float minAllowed )
  {
    startTimer( 192 );
    Solution solution = transformable.getSolution();
    // Entities with no solution are skipped, and nothing is cached for them.
    if ( solution != null )
    {
      TransformableEntity otherTransformable;
      List list = null;
      if ( entitiesToCheckHashMap.containsKey( childrenToCheck ) )
      {
        list = entitiesToCheckHashMap.get( childrenToCheck );
      }
      else
      {
        // The list is fetched from the first solution that asks for this class; later calls with
        // the same class reuse it regardless of which solution they come from.
        list = solution.getChildrenByClass( childrenToCheck, true, true );
        entitiesToCheckHashMap.put( childrenToCheck, list );
      }
      BoundingCube transformableBC = transformable.getWorldBoundingCube();
      BoundingCube otherTransBC;
      Iterator iterator = list.iterator();
      while ( iterator.hasNext() )
      {
        otherTransformable = ( TransformableEntity ) iterator.next();
        // Compared by identity, so the entity is never reported against itself.
        if ( otherTransformable != transformable )
        {
          otherTransBC = otherTransformable.getWorldBoundingCube();

          if ( transformableBC.intersect( otherTransBC ) )
          {
            // Both sides are warned and the scan stops at the first hit. The other entity may be
            // warned again when it is checked from its own side.
            transformable.addWarning( new WarningReason0192( message ) );
            otherTransformable.addWarning( new WarningReason0192( message ) );
            break;
          }
        }
      }
    }
    stopTimer( 192 );
  }
}
