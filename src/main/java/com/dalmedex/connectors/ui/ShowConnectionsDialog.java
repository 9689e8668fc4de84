/*
 * Opens the shared connections dialog on the action's solution.
 */
package com.dalmedex.connectors.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import net.lanmerex.icelib.main.Solution;

/**
 * Menu action that opens the connections dialog for a solution.
 */
public class ShowConnectionsDialog extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final Solution solution;

	public ShowConnectionsDialog(Solution solution) {
		super("Show Connections...");
		this.solution = solution;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog only follows later selection changes once the solution has been registered
		// with registerSolution.
		ConnectionsDialog.showFor(solution);
	}
}
