/*
 * Warns on a power or data intent that has no real entity at its location. The message starts with
 * a type word that depends on the intent's kind and line placement.
 */
package net.lanmerex.icelib.warnings;

import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicDataIntent;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.intent.BasicPowerIntent;

public class WarningReason0195 extends WarningReason {

  private static final int WARNING_ID = 195;
  private WarningReason0195(String reason) {
    super(reason, reason);
  }
  public WarningLevel getWarningLevel() {
    return WarningReason.UNDEFINED;
  }
  public int getWarningNumber() {
    return WARNING_ID;
  }
  protected String getWarningName() {
    return "Data intent is not available at this location";
  }


  public static void addRequiredWarning(BasicPowerIntent powerintent )
  {
    startTimer( 195 );
    // A null intent, or one already backed by a real entity, returns early with the timer stopped.
    if(powerintent == null || powerintent.hasRealEntity() == true)
    {
      stopTimer( WARNING_ID );
      return;
    }

    // The type is picked in order: data intents first, then intents on the base line, then intents
    // on the belt line, with the plain default for the rest. An intent that is on both lines reads
    // as Raceway electrical.
    String type = "Electrical";

    if(powerintent instanceof BasicDataIntent){
      type = "Data";
    }else{
      if(powerintent.isOnBaseLine()){
        type = "Raceway electrical";
      }else{
        if(powerintent.isOnBeltLine()){
          type = "Beltway electrical";
        }
      }
    }

    // For example, a data intent yields Data intent is not available at this location.
    powerintent.addWarning( new WarningReason0195(type + " intent " + "is not available at this location") );
    stopTimer( WARNING_ID );
  }
}
