/*
 * Runs automatic tile merging on the solution it was built with by calling
 * BasicTile.autoMergeTiles, and returns true in every case.
 */
package net.dalmedex.industry.furniture.commands;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicTile;

public class MergeFurnitureTilesCommand extends Command {

	public MergeFurnitureTilesCommand(Solution solution) {
		super(solution, true);
	}

	@Override
	protected boolean doAction() {
		BasicTile.autoMergeTiles(solution);
		return true;
	}
}
