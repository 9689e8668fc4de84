/*
 * Shows one shared connections window, built on first use and only hidden when closed. Registered
 * solutions all report selection changes to a single relay listener, which passes them on only
 * while the window is visible; the window then rebuilds its list if the change came from the
 * solution it shows.
 */
package com.dalmedex.connectors.ui;

import com.dalmedex.connectors.system.ConnectorsSystem;
import com.dalmedex.connectors.system.ConnectorsSystem.Connection;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.main.Solution;

/**
 * Lists the connections of a solution; while entities are selected, only their connections. The
 * dialog follows the selection of the solutions registered with it.
 */
public class ConnectionsDialog extends JDialog implements SelectionListener {

	private static final long serialVersionUID = 1L;

	private static ConnectionsDialog instance;
	/**
	 * Keeps the relay from being added twice to one solution.
	 */
	private static final List<Solution> solutions = new ArrayList<Solution>();

	private final DefaultListModel<String> model = new DefaultListModel<String>();
	private final JLabel heading = new JLabel();
	private Solution shownSolution;

	private ConnectionsDialog() {
		super(IceBoxApp.getAAppFrame(), "Connections");
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		getContentPane().setLayout(new BorderLayout(0, 4));
		getContentPane().add(heading, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(new JList<String>(model));
		scroll.setPreferredSize(new Dimension(420, 260));
		getContentPane().add(scroll, BorderLayout.CENTER);
		pack();
	}

	private static synchronized ConnectionsDialog getInstance() {
		if (instance == null) {
			instance = new ConnectionsDialog();
		}
		return instance;
	}

	/**
	 * Makes the dialog follow the selection of the solution.
	 */
	public static synchronized void registerSolution(Solution solution) {
		if (!solutions.contains(solution)) {
			solutions.add(solution);
			solution.addSelectionListener(selectionRelay);
		}
	}

	public static synchronized void unregisterSolution(Solution solution) {
		if (solutions.remove(solution)) {
			solution.removeSelectionListener(selectionRelay);
		}
	}

	private static final SelectionListener selectionRelay = new SelectionListener() {
		@Override
		public void selectionChanged(SelectionEvent e) {
			// A hidden or not yet built dialog ignores events; showFor rebuilds the list anyway
			// when it is shown again.
			ConnectionsDialog dialog = instance;
			if (dialog != null && dialog.isVisible()) {
				dialog.selectionChanged(e);
			}
		}
	};

	/**
	 * Shows the dialog with the connections of the solution.
	 */
	static void showFor(Solution solution) {
		ConnectionsDialog dialog = getInstance();
		// The solution is set and the list built before the window is made visible.
		dialog.shownSolution = solution;
		dialog.refresh();
		dialog.setLocationRelativeTo(dialog.getOwner());
		dialog.setVisible(true);
	}

	@Override
	public void selectionChanged(SelectionEvent e) {
		if (e.getSolution() == shownSolution) {
			// The rebuild is put on the Swing event thread, where the list model must be changed.
			SwingUtilities.invokeLater(this::refresh);
		}
	}

	private void refresh() {
		model.clear();
		if (shownSolution == null) {
			return;
		}
		List<IceEntity> selected = new ArrayList<IceEntity>();
		// Selected items that are not entities are left out; if none remain, every connection is
		// shown.
		for (Object o : shownSolution.getSelectedEntities()) {
			if (o instanceof IceEntity) {
				selected.add((IceEntity) o);
			}
		}
		// getConnections hands back a copy, so the loop needs no lock.
		for (Connection c : ConnectorsSystem.getConnections(shownSolution)) {
			// A connection is shown when nothing is selected or when it involves any selected
			// entity: with A selected, A <-> B is listed and C <-> D is not.
			boolean shown = selected.isEmpty();
			for (IceEntity entity : selected) {
				shown |= c.involves(entity);
			}
			if (shown) {
				model.addElement(c.toString());
			}
		}
		heading.setText(selected.isEmpty() ? "All connections" : "Connections of the selected entities");
	}
}
