/*
 * Abstract base whose getStampAssistant returns null for every argument, so a subclass that needs
 * a stamp assistant must override that method; it leaves the remaining IceAspect methods to
 * subclasses.
 */
package com.dalmedex.icebox.icecore.aspects;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;

public abstract class IceDefaultStampAssistableAspect implements IceStampAssistableAspect {

  public StampAssistant getStampAssistant(
    Solution container, DrawMode mode, Render2D renderInfo, boolean forceDraw) {
    
    return null;
  }

}
