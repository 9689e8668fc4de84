/*
 * Contract for deferred command creation: a wrapper builds its command against a solution on
 * request and reports the stage it belongs to.
 */
package net.dalmedex.icecore.icecad.ice.commandwrapper;

import java.text.DecimalFormat;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icecore.icecad.ice.util.IceCadCommandStage;

public interface IceCadCommandWrapper<T extends Command>
{
    public final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("");
    
    T getCommand(Solution solution);

    IceCadCommandStage getCommandStage();
}
