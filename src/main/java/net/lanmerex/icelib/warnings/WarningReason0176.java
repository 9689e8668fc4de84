/*
 * Warns on a support entity that has a solution parent but no cut-solution parent. The message
 * text comes from the entity's own parent-validation method.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicSupportEntity;

public class WarningReason0176 extends WarningReason{

  private static final int WARNING_ID = 176;
  private WarningReason0176(String reason, String struck_out_reason) {
    super(struck_out_reason, reason);
  }
  public WarningLevel getWarningLevel() {
    return WarningReason.UNDEFINED;
  }
  public int getWarningNumber() {
    return WARNING_ID;
  }
  protected String getWarningName() {
    return "Support in wrong context";
  }
  public static void addRequiredWarning(BasicSupportEntity obj) {
    startTimer(WARNING_ID);
    // A support with no solution parent at all is not warned here, and neither is one that has a
    // cut-solution parent.
    if(!obj.hasCutSolutionParent() && obj.hasSolutionParent())
    {
      final String reason = obj.errorMessageForParentValidation();
      obj.addWarning( new WarningReason0176(reason, reason) );
    }
    stopTimer(WARNING_ID);
  }

	
}
