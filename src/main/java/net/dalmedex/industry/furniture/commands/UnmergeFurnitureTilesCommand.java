/*
 * Reverses tile merging on the solution it was built with by calling BasicTile.unmergeTiles, and
 * returns true whatever that call did.
 */
package net.dalmedex.industry.furniture.commands;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;

public class UnmergeFurnitureTilesCommand extends Command {

	public UnmergeFurnitureTilesCommand(Solution solution) {
		super(solution, true);
	}

	@Override
	protected boolean doAction() {
		BasicTile.unmergeTiles(solution);
		return true;
	}

}
