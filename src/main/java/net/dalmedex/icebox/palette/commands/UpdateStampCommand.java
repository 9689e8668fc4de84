/*
 * A palette command whose steps do nothing; doAction always returns false, so postCommand receives
 * false.
 */
package net.dalmedex.icebox.palette.commands;

public class UpdateStampCommand extends PaletteCommand {

	@Override
	protected void preCommand() {
		//nothing
	}

	@Override
	protected boolean doAction() {
		return false;
	}

	@Override
	protected void postCommand(boolean actionSuccessful) {
		//nothing
	}

}
