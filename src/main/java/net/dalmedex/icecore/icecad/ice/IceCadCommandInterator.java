/*
 * A command interactor that reports the app's current solution and leaves the before and after
 * command hooks empty.
 */
package net.dalmedex.icecore.icecad.ice;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;

public class IceCadCommandInterator implements CommandInterator {
	
	private final IceCadIceApp iceCadIceApp;
	
	public IceCadCommandInterator(final IceCadIceApp iceCadIceApp) {
		this.iceCadIceApp = iceCadIceApp;
	}

	@Override
	public Solution getSolution() {
		return this.iceCadIceApp.getSolution();
	}

	@Override
	public void postCommand(final Command command, final boolean alreadyExecuted) throws Exception {

	}

	@Override
	public void preCommand(final Command command) throws Exception {

	}
	
}
