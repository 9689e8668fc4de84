/*
 * Connects the solution's attributes with a remote property editor in both directions. On each
 * update it builds a property tree and a finish tree under the solution's read lock and broadcasts
 * both through the invoker that registerInvokers supplies. Inbound "Update Property Editor Value"
 * messages produce a PropertyValueChangeCommandInvokeable. scheduleAttributeChange applies one
 * key/value change to the entities whose unique ids were given, then solves once.
 */
package com.dalmedex.icebox.remote.iceremote.components.propertyeditor;

import com.dalmedex.icebox.remote.iceremote.components.AbstractICERemoteComponent;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.messaging.invokeable.PropertyValueChangeCommandInvokeable;
import com.dalmedex.icebox.remote.iceremote.components.propertyeditor.messaging.invoker.UpdatePropertyEditorTreeCommandInvoker;

import java.util.ArrayList;
import java.util.List;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.tree.AttributeExplorerRootTreeNode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerUtilities;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;
import net.dalmedex.icecore.namedpipe.messaging.command.broadcast.BroadcastCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;

import org.apache.commons.lang3.ArrayUtils;

public class PropertyEditorComponent extends AbstractICERemoteComponent {

	/**
	 * The read lock is held while both trees are built and sent, and the finally block releases it
	 * even when building or sending throws.
	 */
	@Override
    public void update(Solution solution) {
		try {
			AttributeExplorerRootTreeNode propRoot;
			AttributeExplorerRootTreeNode finishRoot;
			
			solution.getReadLock();
			
			// Both trees use the same flags and differ only in mode: property editor versus finish
			// editor.
			propRoot = AttributeExplorerUtilities.createAttributeExplorerTree(solution, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, true, false);
			finishRoot = AttributeExplorerUtilities.createAttributeExplorerTree(solution, AttributeExplorerMode.AE_MODES.FINISH_EDITOR, true, false);
			
			UpdatePropertyEditorTreeCommandInvoker updateIfc;
			try {
				updateIfc = getService().getCommand(UpdatePropertyEditorTreeCommandInvoker.class);
				updateIfc.updatePropertyEditorTree(propRoot, finishRoot);
			} catch (CommandInvokeException e) {
				// A failed lookup or send is printed and swallowed, and the lock is still released
				// below.
				e.printStackTrace();
			}
		} finally {
			solution.releaseReadLock();
		}
    }

	/**
	 * Only the value-change type yields an invokeable; every other type returns null.
	 */
	@Override
	public MessageCreateable createInvokeableFor(String type) {
		MessageCreateable invokeable = null;
		
		if ("Update Property Editor Value".equals(type))
			invokeable = new PropertyValueChangeCommandInvokeable(this);
		
		return invokeable;
	}

	/**
	 * Registers the single tree-update broadcaster that update later fetches from the service.
	 */
	@Override
	public List<BroadcastCommandInvoker> registerInvokers() {
		List<BroadcastCommandInvoker> invokers = new ArrayList<BroadcastCommandInvoker>();
		
		invokers.add(new UpdatePropertyEditorTreeCommandInvoker());
		
		return invokers;
	}

	/**
	 * ids arrive as doubles, and each entity's unique id is cast to double for an exact match, so
	 * ids {12.0, 40.0} select entities 12 and 40. The work is queued on the event queue and run by
	 * a console-scheduled Command.
	 */
	public void scheduleAttributeChange(final double[] ids, final String attrKey, final String attrVal) {
		ICEEventQueue.scheduleEvent(new IceQueueExecutable() {
			
			@Override
			public void executeTask() {
				new Command(IceBoxApp.getCurrentSolution(), true) {

					@Override
					protected boolean doAction() throws CommandException {
						// Every EntityObject child of the solution is scanned, so the cost grows
						// with the size of the model, not with the number of ids.
						for ( EntityObject object : getSolution().getChildrenByClass(EntityObject.class, true, true) ) {
							if ( ArrayUtils.contains(ids, (double) object.getUniqueId()) ) {
								// Looked up before the change is applied, and then used only to
								// test isMaterial.
								final Attribute finishFront = object.getAttributeObject(attrKey);
								
								object.applyChangesForAttribute(attrKey, attrVal, true, true);
								// Every matched entity is flagged modified, and the materials flag
								// is added only for material attributes.
								object.setModified(true);
								if (finishFront.isMaterial()) {
									object.setMaterialsModified(true);
								}
							}
						}
						
						// One solve and one event fire after the loop cover all the matched
						// entities.
						getSolution().solve();
						getSolution().fireModelEvents();
						return true;
					}
					
				}.scheduleExecute(CommandModule.getIceConsole());
			}			
		});
	}

}
