/*
 * Applies the panel style held by CommandModule to each selected entity that accepts one, then
 * re-solves the solution and fires model events. The enable check uses the same filter as the
 * paste, so the command is offered only when both a style and at least one valid target exist.
 * With no stored style, pastePanelStyleDoCommand changes nothing, yet doAction still returns true.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Vector;

import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.PanelStyleInterface;
import net.dalmedex.icecore.basemodule.interfaces.PanelStylePastable;

public class PastePanelStyleCommand extends Command
{
    public static String version = "$Revision: 20550 $";

    public PastePanelStyleCommand(Solution sol)
    {
        super(sol, true);
    }

    @Override
    protected boolean doAction()
    {
        pastePanelStyleDoCommand(solution);
        return true;
    }
    
    public static boolean shouldPastePanelStyleBeEnabled(Solution solution)
    {
        return CommandModule.getPanelStyle() != null && getPanelStylePastable(solution).size() > 0;
    }
    
    public static void pastePanelStyleDoCommand(Solution solution)
    {
        PanelStyleInterface panelStyle = CommandModule.getPanelStyle();
        if(panelStyle != null)
        {
            Vector<PanelStylePastable> objects = getPanelStylePastable(solution);
            for (PanelStylePastable pane : objects)
            {
                pane.pastePanelStyle(panelStyle);
            }
            solution.solve();
            solution.fireModelEvents();
        }
    }

    public static Vector<PanelStylePastable> getPanelStylePastable(Solution solution)
    {
        Vector<PanelStylePastable> panelPastables = new Vector<PanelStylePastable>();
        
        PanelStylePastable stylePastable = null;
        
        // Each selected entity is tested; ones that implement PanelStylePastable but report they
        // are not currently valid are skipped.
        for (Object obj : solution.getSelectedEntities())
        {
            if(obj instanceof PanelStylePastable)
            {
                stylePastable = (PanelStylePastable) obj;
            
                // Only keep entities that can currently take a pasted panel style.
                if(stylePastable.isValidPanelStylePastable()) 
                {
                    panelPastables.add(stylePastable);
                }
            }
        }
    
        return panelPastables;
    }
}
