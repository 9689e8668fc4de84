package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;

public class WarningReason0172 extends WarningReason {
  private static final int WARNING_ID = 172;
  private WarningReason0172(String reason) {
    super(reason, reason);
  }
  public WarningLevel getWarningLevel() {
    return WarningReason.UNDEFINED;
  }
  public int getWarningNumber() {
    return WARNING_ID;
  }
  protected String getWarningName() {
    return "Receptacle not available";
  }

  public static void addRequiredWarning(BasicPowerIntent powerintent) {
    startTimer(WARNING_ID);
    // Any one of these cases skips the warning: a null intent, an intent not on a belt line, a
    // parent that is not a BasicILine, or an intent already backed by a real entity.
    if (powerintent == null || !powerintent.isOnBeltLine() || !(powerintent.getParentEntity() instanceof BasicILine) || powerintent.getRealEntity() != null) {
      {
        // The timer is stopped before the early return so each startTimer call is matched on every
        // path.
        stopTimer(WARNING_ID);
        return;
      }
    }

    powerintent.addWarning(new WarningReason0172("Receptacle is not available for this panel, too many receptacles may exist for this panel"));

    stopTimer(WARNING_ID);
  }
}
