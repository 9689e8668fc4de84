package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleCopyable;

public class CopyPanelStyleCommand extends Command
{
   public static String version = "$Revision: 20550 $";


   public CopyPanelStyleCommand(Solution solution)
   {
      super(solution, false);
      // No new turn is started for this command.
      needStartNewTurn = false;     //no need to start new turn
   }

   @Override
   protected boolean doAction()
   {
      copyPanelStyleDoCommand(solution);
      return true;
   }

   /**
    * Returns true when there are selected elements in this associated controller that
    * can copy panel style.
    *
    * @param solution the solution whose selection is checked
    * @return true when there are selected elements in this associated controller that
    *         can copy panel style.
    */
   public static boolean shouldCopyPanelStyleBeEnabled(Solution solution)
   {
      // True exactly when copyPanelStyleDoCommand would have something to copy.
      return getPanelStyleCopyable(solution) != null;
   }


   public static void copyPanelStyleDoCommand(Solution solution)
   {
      PanelStyleCopyable panelStyleCopyable = getPanelStyleCopyable(solution);
      // With no matching selection, the current panel style is left unchanged.
      if (panelStyleCopyable != null)
      {
         CommandModule.setPanelStyle(panelStyleCopyable.copyPanelStyle());
      }
   }

   /**
    * Returns the first matching entity in selection order, or null when none match. Any later
    * matches are ignored.
    */
   public static PanelStyleCopyable getPanelStyleCopyable(Solution solution)
   {
      PanelStyleCopyable panelStyleCopyable = null;
      for (Object selectedEntity : solution.getSelectedEntities())
      {
         if (selectedEntity instanceof PanelStyleCopyable)
         {
            panelStyleCopyable = (PanelStyleCopyable) selectedEntity;
            break;
         }
      }
      return panelStyleCopyable;
   }
}
