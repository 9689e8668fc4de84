/*
 * Ties supports to a single trigger point. A support belongs when its world-space base point lies
 * within 0.001 of the trigger location. A new support is obtained from the container and given the
 * trigger's location and rotation.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SupportContainerInterface;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.util.SupportTriggerPointsProxy;

public class SimpleSupportRequestManager implements SupportRequestManager
{
   private SupportTriggerPointsProxy trigger;

   public SimpleSupportRequestManager(SupportTriggerPointsProxy trigger)
   {
      this.trigger = trigger;
   }

   @Override
   public boolean belongsWithSupport(SupportInterface si)
   {
      return MathUtilities
            .isSamePoint(trigger.getLocation(), si.getBasePointWorldSpace(), .001f);
   }

   @Override
   public SupportInterface getNewSupport(SupportContainerInterface sci)
   {
      SupportInterface si = sci.createNewSupport();
      si.setBasePoint(trigger.getLocation());
      si.setRotation(trigger.getRotation());

      return si;
   }
}
