/*
 * Command that assigns one list of items from a single library to every entity in a list, applying
 * the same items to each entity, then marks the solution's file modified and fires its model
 * events.
 */
package com.dalmedex.icebox.icecore.libraries.system.commands;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.utils.IceLibraryUtils;

import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.undo.TurnManager;

/**
 * An action for the update of a list of items from
 * the same library instance to multiple entities via each item.
 */
public class AssignLibraryItemsToEntities extends Command{

	private final IceLibrary library;
	private final List<IceLibraryItemShell> libraryItems;
	private final List<IceEntity> entities;

	public AssignLibraryItemsToEntities(Solution solution, IceLibrary library,
										List<IceLibraryItemShell> libraryItems, List<IceEntity> entities) {
		super(solution, true);
		this.library = library;
		this.libraryItems = libraryItems;
		this.entities = entities;
	}

	@Override
	protected boolean doAction() throws CommandException {

		// Opens a named turn before any entity changes, so the assignments below belong to it.
		TurnManager.getInstance().startNewTurn("Assign library items to entities");

		for(IceEntity ice: entities){
			IceLibraryUtils.applyAssignmentToEntity(ice, libraryItems, library);
		}

		// Reached even when the entity list is empty, so an empty assignment still marks the file
		// modified and notifies listeners.
		getSolution().setIceFileModified(true);
		notifySolutionChangeListeners();
		return true;

	}

	protected void notifySolutionChangeListeners(){
		getSolution().fireModelEvents();
	}

}
