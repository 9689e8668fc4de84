/*
 * Wraps a single placer.placeOptions call as a Command; it always reports success, and does
 * nothing when the placer or the option list is null.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.util.EntityPlacer;

public class OptionPlacerCommand extends Command
{
    EntityPlacer placer = null;
    Vector <OptionObject> options = null;
    
    public OptionPlacerCommand(Solution sol, EntityPlacer placer, Vector <OptionObject> options)
    {
        super(sol, true);
        this.placer = placer;
        this.options = options;
    }


    @Override
    protected boolean doAction()
    {
        if (placer != null && options != null)
        {
            placer.placeOptions(options);
        }
        
        return true;
    }
}
