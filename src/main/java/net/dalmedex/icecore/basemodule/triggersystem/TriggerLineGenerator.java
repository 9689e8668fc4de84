/*
 * Factory for line-shaped triggers. Unlike the cube generator, it reads both endpoints from the
 * TriggerSpace or TriggerIndicator, resolved for the given user. It passes them, with the ID and
 * rotation, into TriggerLine, TriggerLineCompare or TriggerLineDebugPainter. The indicator's
 * compare2D flag goes only to the compare object. "Line" from getCompareType appears in debug
 * statements.
 */
package net.dalmedex.icecore.basemodule.triggersystem;

import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerDebugPainter;
import net.dalmedex.icecore.basemodule.triggersystem.utils.TriggerLineDebugPainter;

public class TriggerLineGenerator implements TriggerObjectGenerator {
   @Override
   public TriggerInterface createTrigger(TriggerSpace space, TriggerUser user) {
      return new TriggerLine(space.getID(), space.getRotation(user), space.getPoint1(user), space.getPoint2(user), user);
   }

   @Override
   public TriggerCompare createTriggerCompare(TriggerIndicator indicator, TriggerUser user) {
      return new TriggerLineCompare(indicator.getTriggerID(), indicator.getRotation(user), user, indicator.getPoint1(user), indicator.getPoint2(user), indicator.isCompare2D());
   }

   @Override
   public TriggerDebugPainter createTriggerIndicatorDebugPainter(TriggerIndicator indicator, TriggerUser user) {
      return new TriggerLineDebugPainter(indicator.getTriggerID(), indicator.getRotation(user), indicator.getPoint1(user), indicator.getPoint2(user));
   }

   @Override
   public TriggerDebugPainter createTriggerSpaceDebugPainter(TriggerSpace space, TriggerUser user) {
      return new TriggerLineDebugPainter(space.getID(), space.getRotation(user), space.getPoint1(user), space.getPoint2(user));
   }

   @Override
   public String getCompareType() {
      return "Line";
   }
}
