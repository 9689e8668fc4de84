/*
 * Applies edited KingMaker attribute values to an entity as a command on the given solution.
 * doAction passes the values to the customization aspect. Only if that succeeds does it mark the
 * part as customized and re-solve any proxy parent. It then marks and solves the entity itself,
 * fires the solution's model events and refreshes the editor from the solution.
 */
package com.dalmedex.icebox.icecore.kingmaker.commands;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomizationEditorAspect;
import com.dalmedex.icebox.icecore.kingmaker.ui.KingMakerCustomizationEditor;

import java.util.Map;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;

public class UpdateKingMakerCustomCommand extends Command
{
   private IceEntity iceEntity;
   private KingMakerCustomizationEditorAspect customAspect;
   private Map<String, String> attributesToUpdateByKey;
   private KingMakerCustomizationEditor editorFrame;


   public UpdateKingMakerCustomCommand(IceEntity iceEntity, Solution solution,
         KingMakerCustomizationEditorAspect customAspect, Map<String, String> attributesToUpdateByKey,
         KingMakerCustomizationEditor editorFrame)
   {
      super(solution, true);
      this.customAspect = customAspect;
      this.attributesToUpdateByKey = attributesToUpdateByKey;
      this.editorFrame = editorFrame;
      this.iceEntity = iceEntity;
   }


   @Override
   protected boolean doAction() throws CommandException
   {
      if (customAspect.updateItem(attributesToUpdateByKey, true, editorFrame))
      {
         // setCustom and the proxy-parent solve run before the aspect check below. They therefore
         // take effect even when doAction then returns false because the modification or solve
         // aspect is missing.
         customAspect.setCustom();
         IceModificationProvisoryAspect ima = iceEntity.getAspect(IceModificationProvisoryAspect.class);
         IceSolveProvisoryAspect solveAspect = iceEntity.getAspect(IceSolveProvisoryAspect.class);
         if (iceEntity instanceof TransformableEntity)
         {
            TransformableEntity transformableEntity = (TransformableEntity) iceEntity;
            if (transformableEntity.canBeProxied())
            {
               EntityProxyParent proxyParent = transformableEntity.getProxyParent();
               if (proxyParent != null)
               {
                  proxyParent.setModified(true);
                  proxyParent.solve();
               }
            }
         }
         if (ima == null || solveAspect == null)
         {
            return false;
         }
         ima.setModified(true);
         solveAspect.solve();
         // Model events fire after the entity is solved, and the editor refreshes last, so it
         // reads the updated solution.
         solution.fireModelEvents();

         editorFrame.refreshFromSolution(solution, true);
         return true;
      }
      return false;
   }

}
