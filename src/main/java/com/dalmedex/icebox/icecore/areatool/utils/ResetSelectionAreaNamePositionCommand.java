/*
 * Resets the position of every selected selection-area name text. Each one is marked as modified
 * and re-solved. Model events are then fired once for the whole batch.
 */
package com.dalmedex.icebox.icecore.areatool.utils;

import com.dalmedex.icebox.icecore.areatool.SelectionAreaNameTextEntity;
import com.dalmedex.icebox.icecore.aspects.utilities.ModificationAspectUtilities;

import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class ResetSelectionAreaNamePositionCommand extends Command {

	public ResetSelectionAreaNamePositionCommand(final Solution solution) {
		super(solution, false);
	}

	@Override
	protected boolean doAction() throws CommandException {

		List<SelectionAreaNameTextEntity> nameTextEntities = solution
				.getSelectedEntitiesByClass(SelectionAreaNameTextEntity.class, true);

		for (SelectionAreaNameTextEntity selectionAreaNameTextEntity : nameTextEntities) {
			selectionAreaNameTextEntity.resetPosition();
			ModificationAspectUtilities.setModified(selectionAreaNameTextEntity, true);
			selectionAreaNameTextEntity.solve();
		}

		// Fired once after the loop rather than once per entity, and still fired when no name text
		// is selected.
		solution.fireModelEvents();

		// Reports success even when the selection held no name texts.
		return true;
	}

}
