/*
 * Warns on a freestanding support that has no parent worksurface. The fixed text says suspended
 * storages are not allowed in freestanding use.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicFreestandingSupport;

public class WarningReason0208 extends WarningReason
{
  private static final int WARNING_ID = 208;

  private WarningReason0208( String reason, String obj )
  {
    super( obj, reason );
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
    return "Suspended Storages are not allowed in freestanding applications";
  }

  public static void addRequiredWarning( BasicFreestandingSupport support )
  {
    startTimer( WARNING_ID );
    // A support that has any parent worksurface passes; only a null parent triggers the warning.
    if ( support.getParentWorksurface() == null )
    {
      final String reason = "Suspended Storages are not allowed in freestanding applications";
      support.addWarning( new WarningReason0208( reason, reason ) );
    }
    stopTimer( WARNING_ID );
  }
}
