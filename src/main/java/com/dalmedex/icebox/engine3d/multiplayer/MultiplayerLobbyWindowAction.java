/*
 * Swing menu action that opens the multiplayer lobby window for the application's current solution
 * each time it fires.
 */
package com.dalmedex.icebox.engine3d.multiplayer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lanmerex.IceApp;

public class MultiplayerLobbyWindowAction extends AbstractAction {

	public MultiplayerLobbyWindowAction() {
		super("View Multiplayer Lobby");
	}

	public void actionPerformed(ActionEvent e) {
		LobbyWindow.open(IceApp.getCurrentSolution());
	}

}
