/*
 * Declares one factory for a StampAssistant from the solution, draw mode, 2D render info and a
 * force flag; IceDefaultStampAssistableAspect implements it by returning null.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

public interface IceStampAssistableAspect extends IceAspect {

  StampAssistant getStampAssistant(Solution solution, DrawMode mode, Render2D renderInfo,
    boolean forceStampIntent);

}
