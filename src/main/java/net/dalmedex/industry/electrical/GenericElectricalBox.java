/*
 * Contract for an electrical box that exposes its Solution, can record warnings, and holds a wall
 * cutout that can be read and replaced.
 */
package net.dalmedex.industry.electrical;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.warnings.WarningReason;
import net.dalmedex.industry.walls.tiles.GenericCutout;

public abstract interface GenericElectricalBox
{

    public abstract Solution getSolution();

    public abstract void addWarning(WarningReason warningreason);

    public abstract GenericCutout getCutout();

    public abstract void setCutout(GenericCutout genericcutout);
}
