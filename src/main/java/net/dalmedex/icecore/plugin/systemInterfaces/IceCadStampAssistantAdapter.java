package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

/**
 * This interface is used to provide a {@code StampAssistant} for a solution and draw mode.
 * 
 */
public interface IceCadStampAssistantAdapter
{
    /**
     * Picks a StampAssistant for the given stamp solution and draw mode.
     */
    StampAssistant getStampAssistant(Solution stampSolution, DrawMode drawMode);
}
