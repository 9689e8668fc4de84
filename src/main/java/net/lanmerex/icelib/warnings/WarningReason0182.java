/*
 * Reports a worksurface segment that has suppressed worksurface and whose start and end
 * intersections both say it should be suppressed.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurfaceSegment;
import net.dalmedex.icecore.basemodule.interfaces.WorksurfaceIntersection;

public class WarningReason0182 extends WarningReason
{
  private static final int WARNING_ID = 182;
  private static final String message = "Worksurfaces overlapping";

  private WarningReason0182()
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

  public static void addRequiredWarning( BasicWorksurfaceSegment ws )
  {
    startTimer( 182 );
    // Segments without suppressed worksurface skip the intersection lookups entirely.
    if ( ws.hasSuppressedWorksurface() )
    {
      WorksurfaceIntersection windx1, windx2;

      windx1 = ws.getWorksurfaceIntersectionAtStart();
      windx2 = ws.getWorksurfaceIntersectionAtEnd();

      // Needs a non-null intersection at both ends, each agreeing to suppress this segment. A
      // segment suppressed at only one end gets no warning.
      if ( windx1 != null && windx2 != null && windx1.shouldSuppressWorksurface( ws ) && windx2.shouldSuppressWorksurface( ws ) )
      {
        ws.addWarning( new WarningReason0182() );
      }
    }

    stopTimer( 182 );
  }
}
