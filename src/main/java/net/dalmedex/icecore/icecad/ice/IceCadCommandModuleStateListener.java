/*
 * Registers itself with the CommandModule singleton as soon as it is constructed. When a state
 * change reports state 0 for a command that needs a clean view, it asks the data model listener to
 * refresh the CAD. The registration lasts until close is called.
 */
package net.dalmedex.icecore.icecad.ice;

import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;

public class IceCadCommandModuleStateListener implements CommandModuleStateListener {

	private final IceCadDataModelListener iceCadDataModelListener;

	public IceCadCommandModuleStateListener(final IceCadDataModelListener iceCadDataModelListener) {
		this.iceCadDataModelListener = iceCadDataModelListener;
		// Registering in the constructor means the listener is live before the caller holds the
		// reference.
		CommandModule.getInstance().addComandModuleStateListener(this);
	}

	@Override
	public void commandModuleStateChanged(final CommandModuleStateEvent commandModuleStateEvent) {
		// on state 0, refresh the CAD if the current command needs a clean view
		if (commandModuleStateEvent.state == 0) {
			if (commandModuleStateEvent.currentCommand.isNeedCleanView()) {
				// The two flags are passed to refreshCad exactly as true and false.
				this.iceCadDataModelListener.refreshCad(true, false);
			}
		}
	}

	/**
	 * This is the only place the listener unregisters; without calling it, state changes keep
	 * reaching this object.
	 */
	public void close() {
		CommandModule.getInstance().removeCommandModuleStateListener(this);
	}

}
