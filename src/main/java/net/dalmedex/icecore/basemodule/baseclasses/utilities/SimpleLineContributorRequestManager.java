package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.interfaces.SupportInterface;
import net.dalmedex.icecore.basemodule.util.SupportTriggerLinesProxy;

import org.apache.log4j.Logger;

/**
 * A support belongs when its world base point lies on the trigger's line.
 */
public class SimpleLineContributorRequestManager
{
   private static Logger logger = Logger
         .getLogger(SimpleLineContributorRequestManager.class);

   private SupportTriggerLinesProxy trigger;

   public SimpleLineContributorRequestManager(SupportTriggerLinesProxy trigger)
   {
      this.trigger = trigger;
   }

   public boolean belongsWithSupport(SupportInterface si)
   {
      // Any exception counts as not belonging. It is logged at debug level instead of thrown,
      // since named points may be missing during placement.
      try
      {
         //need to be tolerant of missing attributes as I can be called immediately upon a drag drop of the product
         //before the validation of the parm changes.  
         return MathUtilities.isPointOnLine(trigger.getStartPoint(), trigger.getEndPoint(),
               si.getBasePointWorldSpace());
      }
      catch (Exception ex)
      {
         //named points may be missing during a placement event
         System.out.println("Automatically Generated Exception Log(SimpleLineContributorRequestManager.java,37)["
               + ex.getClass() + "]: " + ex.getMessage());
         logger.debug(ex.getMessage()
               + " Exception calculating if point is on line. Probably missing named points: Trigger: "
               + trigger, ex);
         return false;
      }
   }

}
