/*
 * Swing menu action, labelled "Customization Editor...", that opens the KingMaker customization
 * editor for the given solution and owner component.
 */
package com.dalmedex.icebox.icecore.kingmaker.actions;

import com.dalmedex.icebox.icecore.kingmaker.ui.KingMakerCustomizationEditor;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import net.lanmerex.icelib.main.Solution;

public class LaunchKingMakerCustomizationEditorAction extends AbstractAction
{
   private static final long serialVersionUID = 1L;
   private Component owner;
   private Solution solution;


   public LaunchKingMakerCustomizationEditorAction(Component owner, Solution solution)
   {
      super("Customization Editor...");
      this.owner = owner;
      this.solution = solution;

   }


   @Override
   public void actionPerformed(ActionEvent e)
   {
      // The editor is obtained later, on the Swing event dispatch thread, through invokeLater; the
      // returned instance is not kept.
      SwingUtilities.invokeLater(new Runnable()
      {
         public void run()
         {
            KingMakerCustomizationEditor.getInstance(owner, solution);

         }
      });
   }

}
