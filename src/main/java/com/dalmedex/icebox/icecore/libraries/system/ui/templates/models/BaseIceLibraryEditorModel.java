/*
 * Builds the editor's groups lazily from a library's item shells, with subclasses deciding how
 * each shell becomes an item model and how the items are grouped. Groups are cached after the
 * first getItemGroups call, and each group gets a listener that re-fires its changes as
 * group-modified events. Deleted groups are parked until applyChanges, which writes every group
 * back to the library and then drops the deletable items of the parked groups. Export and import
 * run on the event queue, then rebuild the groups from the library and discard pending deletions.
 */
package com.dalmedex.icebox.icecore.libraries.system.ui.templates.models;

import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.aspects.IceLibraryEditorConfigurationProviderAspect;
import com.dalmedex.icebox.icecore.libraries.system.commands.ExportIceLibraryCommand;
import com.dalmedex.icebox.icecore.libraries.system.commands.ImportIceLibraryCommand;
import com.dalmedex.icebox.icecore.libraries.system.error.DuplicateIceLibraryItemException;
import com.dalmedex.icebox.icecore.libraries.system.error.InvalidIceLibraryItemTypeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.arguments.IceLibraryGroupModelCreationArguments;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.exceptions.IceLibraryEditorSavingChangeException;
import com.dalmedex.icebox.icecore.libraries.system.ui.templates.models.filters.IceLibraryEditorFilterCriteria;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.commandmodules.CommandModule;

public abstract class BaseIceLibraryEditorModel extends IceLibraryEditorModel {

	private final IceLibrary library;
	/**
	 * Null until first requested; dispose resets it to null, so the next getItemGroups rebuilds it
	 * from the library.
	 */
	private Collection<IceLibraryEditorItemsGroupModel> groups;
	/**
	 * Groups deleted in the editor but not yet applied; their deletable items are removed from the
	 * library at applyChanges.
	 */
	private Collection<IceLibraryEditorItemsGroupModel> removedGroups;
	
	public BaseIceLibraryEditorModel(IceLibrary library) {
		this.library = library;
		removedGroups = new ArrayList<>();
	}
	
	/**
	 * Wraps every shell of the library in an item model through the subclass hook; nothing is
	 * cached here.
	 */
	private List<IceLibraryItemEditorModel> getItems() {
		Collection<IceLibraryItemShell> groupShells = library.getItems();
		return groupShells.stream()
				.map(g -> createItemModel(g))
				.collect(Collectors.toList());
	}
	
	@Override
	public Collection<IceLibraryEditorItemsGroupModel> getItemGroups() {
		if (groups == null) initGroups();
		return groups;
	}
	
	protected boolean isInitialized() {
		return groups != null;
	}
	
	@Override
	public Collection<IceLibraryEditorItemsGroupModel> getFilteredItemGroups() {
		return filterGroups(getItemGroups());
	}
	
	protected abstract IceLibraryItemEditorModel createItemModel(IceLibraryItemShell shell);
	
	protected abstract Collection<IceLibraryEditorItemsGroupModel> group(List<IceLibraryItemEditorModel> items);
	
	/**
	 * Each group is initialised first and only then wired to the model, so its later changes
	 * become GROUP_MODIFIED events. The new list replaces the cached one entirely, dropping any
	 * unapplied edits held by the old groups.
	 */
	private void initGroups() {
		List<IceLibraryEditorItemsGroupModel> newGroups = new ArrayList<>(group(getItems()));
		for (IceLibraryEditorItemsGroupModel group : newGroups) {
			group.init();
			group.setGroupChangeListener(g -> fireGroupsChanged(Arrays.asList(g)));
		}
		groups = newGroups;
	}
	
	@Override
	public void applyChanges() throws IceLibraryEditorSavingChangeException {
		// Modified groups are collected before saving because applyChanges clears their modified
		// flag; only groups passing the current filter are reported.
		List<IceLibraryEditorItemsGroupModel> modifiedGroups = getFilteredItemGroups().stream()
				.filter(g -> g.isModified())
				.collect(Collectors.toList());
		// All groups are saved, whether filtered or not; a group that is not modified returns at
		// once.
		for (IceLibraryEditorItemsGroupModel group : getItemGroups()) {
			group.applyChanges(library);
		}
		// Only deletable items leave the library: an undeletable item in a removed group is never
		// passed to removeItem, so it stays.
		for (IceLibraryEditorItemsGroupModel group : removedGroups) {
			List<IceLibraryItemEditorModel> itemsToRemove = group.getItems().stream()
					.filter(i -> i.isDeletable())
					.collect(Collectors.toList());
			itemsToRemove.forEach(group::removeItem);
			group.applyChanges(library);
		}
		// Reached only if every save succeeded; if one throws, the removed groups and the event
		// stay pending for the next attempt.
		removedGroups.clear();
		fireGroupsChanged(modifiedGroups);
	}
	
	@Override
	public Optional<IceLibraryEditorItemsGroupModel> createGroup(IceLibraryGroupModelCreationArguments arguments) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException {
		// The group is initialised, added to the cached collection (which is built first if
		// needed) and wired to the model before GROUP_ADDED fires; an empty result changes
		// nothing.
		Optional<IceLibraryEditorItemsGroupModel> opt = createGroupInternal(arguments);
		if (opt.isPresent()) {
			IceLibraryEditorItemsGroupModel group = opt.get();
			group.init();
			getItemGroups().add(group);
			group.setGroupChangeListener(g -> fireGroupsChanged(Arrays.asList(g)));
			fireGroupsAdded(Arrays.asList(group));
		}
		return opt;
	}
	
	protected abstract Optional<IceLibraryEditorItemsGroupModel> createGroupInternal(IceLibraryGroupModelCreationArguments arguments) throws InvalidIceLibraryItemTypeException, DuplicateIceLibraryItemException;
	
	@Override
	public void deleteGroups(List<IceLibraryEditorItemsGroupModel> groups) {
		for (IceLibraryEditorItemsGroupModel group : groups) {
			group.setGroupChangeListener(null);
			if (getItemGroups().remove(group))
				removedGroups.add(group);
		}
		fireGroupsDeleted(groups);
	}
	
	@Override
	public void applyFilter(List<IceLibraryEditorFilterCriteria> criteria) {
		// Disabled criteria are dropped. Every group, visible or not, receives the same active
		// list, and DATA_CHANGED carries a copy of all groups.
		List<IceLibraryEditorFilterCriteria> activeCriteria = criteria.stream()
				.filter(c -> c.isEnabled())
				.collect(Collectors.toList());
		getItemGroups().forEach(group -> group.applyFilter(activeCriteria));
		fireDataChanged(new ArrayList<>(getItemGroups()));
	}
	
	/**
	 * A group is kept only if it satisfies every criterion and still has at least one item passing
	 * its own filter.
	 */
	protected Collection<IceLibraryEditorItemsGroupModel> filterGroups(Collection<IceLibraryEditorItemsGroupModel> groups) {
		return groups.stream()
				.filter(g -> g.passesFilterCriteria())
				.collect(Collectors.toList());
	}

	@Override
	public void dispose() {
		// The library is kept, so a later getItemGroups rebuilds the groups from it.
		groups = null;
		removedGroups.clear();
	}
	
	@Override
	public void exportLibrary(File file) {
		ExportIceLibraryCommand command = new ExportIceLibraryCommand(IceBoxApp.getCurrentSolution(), library, file);
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				// Once the command call returns, the groups are rebuilt from the library,
				// unapplied deletions are dropped and DATA_CHANGED fires with all groups; edits
				// not yet applied are lost.
				command.scheduleExecuteAndWait(CommandModule.getIceConsole());
				initGroups();
				removedGroups.clear();
				fireDataChanged(new ArrayList<>(getItemGroups()));
			}
		});
	}
	
	@Override
	public void importLibrary(File file, Frame frame) {
		// Follows the same sequence as exportLibrary, with the frame passed on to the import
		// command.
		ImportIceLibraryCommand command = new ImportIceLibraryCommand(IceBoxApp.getCurrentSolution(), library, file, frame);
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			@Override
			public void executeTask() {
				command.scheduleExecuteAndWait(CommandModule.getIceConsole());
				initGroups();
				removedGroups.clear();
				fireDataChanged(new ArrayList<>(getItemGroups()));
			}
		});
	}
	
	@Override
	public String getTitle() {
		return library.getLibraryTitle();
	}
	
	@Override
	public boolean hasPendingChanges() {
		// Pending group deletions count even when no remaining group is modified.
		return !removedGroups.isEmpty() || super.hasPendingChanges();
	}
	
	@Override
	public IceLibraryEditorConfiguration getEditorConfiguration() {
		// Falls back to EMPTY, whose titles are all null, when the library has no configuration
		// aspect.
		IceLibraryEditorConfigurationProviderAspect provider = library.findAspect(IceLibraryEditorConfigurationProviderAspect.class);
		if (provider != null) return provider.getEditorConfiguration();
		return IceLibraryEditorConfiguration.EMPTY;
	}

}
