/*
 * Aspect interface that reports whether it is enabled and which plan lines are currently selected.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceAspect;

import java.util.List;

public interface SimplePlanLineHostAspect extends IceAspect {
    public boolean isEnabled();

    public List<? extends SimplePlanLine> getSelectedLines();
}
