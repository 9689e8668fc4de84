/*
 * Flags a freestanding, non-panel-mounted worksurface of width 78 or more. The check applies only
 * when its Product_Manufacturer attribute equals the one literal compared here.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicWorksurface;

public class WarningReason0196 extends WarningReason {

  private static final int WARNING_ID = 196;
  private WarningReason0196(String reason) {
    super(reason, reason);
  }
  public WarningLevel getWarningLevel() {
    return WarningReason.UNDEFINED;
  }
  public int getWarningNumber() {
    return WARNING_ID;
  }
  protected String getWarningName() {
    return "Worksurfaces 78 inches or larger are not allowed in a freestanding configuration.";
  }

  public static void addRequiredWarning(BasicWorksurface worksurface)
  {
    String ws_brand_name;
    startTimer( WARNING_ID );

    // A null worksurface, or one with any other or missing manufacturer value, only runs the
    // timer.
    if( worksurface != null )
    {
      ws_brand_name = worksurface.getAttributeValueAsString( "Product_Manufacturer" );

      if( ws_brand_name != null  && ws_brand_name.equals( "AST" ))
      {
        // The bound is inclusive: a width of 78 warns and 77.9 does not. The surface must also be
        // freestanding and not panel mounted.
        if( worksurface.getWorksurfaceWidth() >= 78 && worksurface.isFreeStanding() && ! worksurface.isPanelMounted() )
        {
          worksurface.addWarning( new WarningReason0196("Worksurfaces 78 inches or larger are not allowed in a freestanding configuration.") );
        }
      }
    }
    stopTimer( WARNING_ID );
  }
}
