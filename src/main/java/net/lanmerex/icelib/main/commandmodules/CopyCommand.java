/*
 * Copies the selected entities of a solution into a separate cut solution. By default it also
 * centres that copy on the origin and sets it as the paste solution. doAction first lets each
 * selected entity prepare itself through runPreCommand, then builds the copy with doCopy and keeps
 * it for getCopiedSolution. The command switches off undo in its constructor.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.List;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.main.user.action.Render2DAction;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.MathUtilities;

public class CopyCommand extends Command
{
   private Solution copiedSolution;
   private boolean setPasteSolution = true;


   public CopyCommand(Solution solution)
   {
      super(solution, true);
      setRequiresUndo(false);
   }

   /**
    * Passing false keeps the copy un-moved and does not set it as the paste solution; it is still
    * kept for getCopiedSolution.
    */
   public CopyCommand(Solution solution, boolean setPasteSolution)
   {
      this(solution);
      this.setPasteSolution = setPasteSolution;
   }

   @Override
   protected boolean doAction()
   {
      runPreCommand(solution.getSelectedEntitiesByClass(EntityObject.class, true));

      copiedSolution = doCopy(solution, true);
      if (UserActionManager.shouldRecord())
      {
         UserActionManager.record("performAction", Render2DAction.copy.getAction());
      }

      if(setPasteSolution)
      {
         // The vector runs from the copy's geometric centre to the origin, so a centre at (10, 4,
         // 0) gives (-10, -4, 0) and moving by it puts the centre at the origin.
         Point3f translationVector = MathUtilities.getPoint3fSubtract(new Point3f(), IEExpertUtilities.getGeometricSolutionCenter(copiedSolution));
         IEExpertUtilities.moveSolution(copiedSolution, translationVector);
         setPasteSolution(copiedSolution);
      }

      return true;
   }

   /**
    * Run on selected entities that need to do something before they can be copied
    *
    * @param selectedEntities list of currently selected entities
    */
   public void runPreCommand(List<EntityObject> selectedEntities)
   {
      for (EntityObject entityObject : selectedEntities)
         entityObject.preCopyCommand();
   }

   public Solution doCopy(Solution solution, boolean shouldClone)
   {
      Solution copiedSolution;
      copiedSolution = IEExpertUtilities.getCutSolution();
      copiedSolution = IEExpertUtilities.cut(copiedSolution,
                                             IEExpertUtilities.getSolutionSelectedCutableEntities(solution), false, false);
      // The source's state is transferred onto the freshly cut copy, and the copy is solved only
      // when shouldClone is true.
      solution.transferStateTo(copiedSolution);
      if(shouldClone)
      {
         copiedSolution.solve();
      }
      return copiedSolution;
   }

   public Solution getCopiedSolution()
   {
      return copiedSolution;
   }
}
