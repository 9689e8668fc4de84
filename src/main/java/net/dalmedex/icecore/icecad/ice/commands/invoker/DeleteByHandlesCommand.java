/*
 * Sends CAD the handles of entities to delete as a long array under HANDLES, and lets invocation
 * errors propagate to the caller.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import java.util.Iterator;
import java.util.List;

import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * This deletes objects in cad by their handles.  
 */
public class DeleteByHandlesCommand extends AbstractIceCadCommandInvoker {
	
	private static final String TYPE = "DEL_BY_HS";

	private static final String HANDLES_KEY = "HANDLES";

	DeleteByHandlesCommand() {
		super();
	}

	public void delete(List<Long> handles) throws CommandInvokeException  {
		MessageData md = new MessageData();
		md.putLongArray(HANDLES_KEY, getHandlesAsString(handles));
		getProxy().invoke(md);
	}
	
	/**
	 * Unboxes the list in order into a long array of the same size, so [5, 9] becomes {5, 9}. An
	 * empty list gives an empty array, and a null element throws NullPointerException on unboxing.
	 */
	private long[] getHandlesAsString(List<Long> handles) {
		long[] handlesAsTokens = new long[handles.size()];
		int index = 0;
		for (Iterator iterator = handles.iterator(); iterator.hasNext();) {
			handlesAsTokens[index] = (Long) iterator.next();
			index++;
		}
		return handlesAsTokens;
	}

	public String getType() {
		return TYPE;
	}

}
