/*
 * A Swing action labelled "Select Items" that queues work on the ICE event queue. That work
 * deselects everything in the custom entity's solution. It then walks the solution's filtered
 * entities and selects each one whose library link aspect holds a link carrying this custom
 * entity's key. If anything was selected, it schedules a command that fires the solution's model
 * events.
 */
package net.lanmerex.icelib.main.custom;

import com.dalmedex.icebox.icecore.aspects.IceCustomLibraryLinkAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.IceEntityTypeFilter;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class CustomLibraryLinkSelectionAction extends AbstractAction {
	private CustomEntity customEntity;
	
	public CustomLibraryLinkSelectionAction(CustomEntity customEntity) {
		super("Select Items");
		this.customEntity = customEntity;
	}

	public void actionPerformed(ActionEvent e) {
		// actionPerformed only schedules the task; the selection changes happen later, when the
		// ICE event queue runs executeTask.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			public void executeTask() {
				// Becomes true only when a selection aspect is actually set, not merely when a
				// link matches.
				boolean foundSelectedItems = false;
				Solution solution = customEntity.getSolution();
				
				// Unselect the currently selected entities.
				Collection<Selectable> toUnselect = solution.getSelectedEntities();
				// Each selected entity's own flag is cleared before the solution's selection set
				// is cleared.
				for (Selectable selectable : toUnselect) {
					selectable.setSelected(false);
				}
				
				// Clear everything
				solution.clearSelection();
				
				// Get all entities in the solution tree.
				Iterable<IceEntity> items = NodeAspectUtilities.getFilteredChildren(solution, new IceEntityTypeFilter(), Integer.MAX_VALUE);
				
				// Cross reference all items linked to the custom entity.
				for (IceEntity item : items) {
					// Item might have links to the custom entity.
					IceCustomLibraryLinkAspect iceLinkAspect = item.findAspect(IceCustomLibraryLinkAspect.class);
					if (iceLinkAspect != null) {
						Collection<CustomLibraryLinkObject> libraryLinks = iceLinkAspect.getLibraryLinks();
						if (libraryLinks != null) {
							for (CustomLibraryLinkObject iceCustomLl : libraryLinks) {
								String customEntityKey = iceCustomLl.getCustomEntityKey();
								// The custom entity's key must be non-null, and a link whose key
								// is null never matches.
								if (customEntity.getKey().equals(customEntityKey)) {
									IceSelectionProvisoryAspect selectionAspect = item.findAspect(IceSelectionProvisoryAspect.class);
									// A linked item without a selection aspect is skipped and does
									// not count toward firing events.
									if (selectionAspect != null) {
										selectionAspect.setSelected(true);
										foundSelectedItems = true;
									}
								}
							}
						}
					}
				}
				
				// One of the items in the solution tree was set to selected, fire a command to get it updated.
				if (foundSelectedItems) {
					// The command only fires model events and returns true. It is scheduled on the
					// console, so nothing is fired when no item matched.
					new Command(solution, false) {
						protected boolean doAction() throws CommandException {
							getSolution().fireModelEvents();
							
							return true;
						}
					}.scheduleExecute(CommandModule.getIceConsole());
				}
			}
		});
		
	}
}
