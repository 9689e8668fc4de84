/*
 * Warns on a panel-run sub-line that reports it is not valid for its panel-run configuration,
 * meaning support is insufficient. The warning is kept off the parent transformable.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicSubILine;

public class WarningReason0186 extends WarningReason {

  private static final int WARNING_ID = 186;
  private WarningReason0186(String reason, String struck_out_reason) {
    super(struck_out_reason, reason);
  }
  public WarningLevel getWarningLevel() {
    return WarningReason.UNDEFINED;
  }
  public int getWarningNumber() {
    return WARNING_ID;
  }
  protected String getWarningName() {
    return "insufficient support for this panel run";
  }
  public static void addRequiredWarning(BasicSubILine obj) {
    startTimer(WARNING_ID);
    String errorMessage = "insufficient support for this panel run";
    // The message is the same fixed text in every case; only validity decides whether it is added.
    if(!obj.isValidForPanelRunConfig()) {
        obj.addWarning( new WarningReason0186(errorMessage, errorMessage) );
    }
    stopTimer(WARNING_ID);
  }

  /**
   * Always false, so this warning stays on the sub-line itself.
   */
  public boolean allowApplyWarningOnParentTransformable() {
    return false;
  }
}
