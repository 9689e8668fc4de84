/*
 * Flags a line worksurface that is neither freestanding nor panel mounted with a can't-exist
 * warning. The warning text names the worksurface's current option id, and the check is bracketed
 * by the shared per-warning timer.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.interfaces.ILineWorksurfaceInterface;

/**
 * Can't-exist warning 171, created only by addRequiredWarning below.
 */
public class WarningReason0171 extends WarningReason {

  private static final int WARNING_ID = 171;
  private WarningReason0171(String reason, String struck_out_reason) {
    super(struck_out_reason, reason);
  }
  public WarningLevel getWarningLevel() {
    return WarningReason.CANT_EXIST;
  }
  public int getWarningNumber() {
    return WARNING_ID;
  }
  protected String getWarningName() {
    return "Non-Freestanding Worksurface";
  }
  public static void addRequiredWarning(ILineWorksurfaceInterface obj) {
    startTimer(WARNING_ID);
    // Both tests must fail for the warning to be raised; a surface that is freestanding or panel
    // mounted passes.
    if (!obj.isFreeStanding() && !obj.isPanelMounted()) {
      String reason = "Worksurface '" + obj.getCurrentOption().getId() + "' Must be snapped to a panel";
      obj.addWarning(new WarningReason0171(reason, reason));
    }
    stopTimer(WARNING_ID);
  }
}
