/*
 * Sends a set of selection operations to the CAD side and gives each one its part of the reply.
 * The operations' data keys are joined with commas and sent under "OPS". The reply holds one
 * string per key, and each operation parses its own string with the app. With no operations given,
 * a single SelectIceEntitiesSelectionOperation is used.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.selection.SelectIceEntitiesSelectionOperation;
import net.dalmedex.icecore.icecad.ice.commands.invoker.selection.SelectionOperation;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SelectObjectsCommand extends AbstractIceCadCommandInvoker {
	
	public static String TYPE = "SELECTOBJECTSCOMMAND";
	
	private static final String OPERATIONS_KEY = "OPS";
	
	private static final String OPERATIONS_SEPERATOR = ",";
	
	SelectObjectsCommand() { }
	
	public void selectObjects(IceCadIceApp iceCadIceApp) {
		selectObjects(iceCadIceApp, new SelectIceEntitiesSelectionOperation());
	}
	
	/**
	 * Operations are collected into a HashSet, so equal operations are sent once, and keys go out
	 * in the set's iteration order rather than argument order. An empty varargs call reaches the
	 * empty check below and throws.
	 */
	public void selectObjects(IceCadIceApp iceCadIceApp, SelectionOperation<?>... operations) {
		Set<SelectionOperation<?>> selectionOperations = new HashSet<SelectionOperation<?>>();
		for (SelectionOperation<?> operation : operations) {
			selectionOperations.add(operation);
		}
		selectObjects(iceCadIceApp, selectionOperations);
	}
	
	public void selectObjects(IceCadIceApp iceCadIceApp, Collection<SelectionOperation<?>> operations) {
		// The check runs before any message is built, so nothing is sent for an empty collection.
		if (operations.isEmpty()) {
			throw new IllegalArgumentException("Must specify at least 1 SelectionResultOperation");
		}
		
		StringBuffer operationKeyString = new StringBuffer();
		// For example, operations with keys A and B give "A,B"; the comma is written literally
		// here.
		for (SelectionOperation<?> selectionOperation : operations) {
			if (operationKeyString.length() > 0) {
				operationKeyString.append(',');
			}
			operationKeyString.append(selectionOperation.getDataKey());
		}
		
		MessageData inputMessageData = new MessageData();
		inputMessageData.putString(OPERATIONS_KEY, operationKeyString.toString());
		
		MessageData responseMessageData = invoke(inputMessageData);
		parse(operations, responseMessageData, iceCadIceApp);
	}
	
	private void parse(Collection<SelectionOperation<?>> operations, MessageData responseMessageData, IceCadIceApp iceCadIceApp) {
		for (SelectionOperation<?> selectionOperation : operations) {
			// Each operation reads the reply under its own data key, so two operations that share
			// a key receive the same string.
			selectionOperation.parseData(responseMessageData.getString(selectionOperation.getDataKey()), iceCadIceApp);
		}
	}
	
	@Override
	public String getType() {
		return TYPE;
	}

}
