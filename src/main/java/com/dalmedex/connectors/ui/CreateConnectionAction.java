/*
 * Links the selected entities through ConnectorsSystem in a star around the first one.
 */
package com.dalmedex.connectors.ui;

import com.dalmedex.connectors.system.ConnectorsSystem;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

import net.lanmerex.icelib.main.Solution;

/**
 * Menu action that connects the first selected entity of a solution with each of the other
 * selected entities.
 */
public class CreateConnectionAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final Solution solution;

	public CreateConnectionAction(Solution solution) {
		super("Create Connection");
		this.solution = solution;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<IceEntity> selected = new ArrayList<IceEntity>();
		for (Object o : solution.getSelectedEntities()) {
			if (o instanceof IceEntity) {
				selected.add((IceEntity) o);
			}
		}
		// With A, B and C selected, this makes A <-> B and A <-> C but not B <-> C; fewer than two
		// entities makes nothing, and pairs already connected are skipped by connect.
		for (int i = 1; i < selected.size(); i++) {
			ConnectorsSystem.connect(solution, selected.get(0), selected.get(i));
		}
	}
}
