package com.dalmedex.icebox.icecore.tweaker;

import java.util.HashSet;
import java.util.Set;

/**
 * Abstract implementation for a tweaker command invocation. Subclass can be used to populate the Tweaker Data list.
 * @param <T> The tweaker data type
 */
public abstract class AbstractTweakerCommandInvocation<T extends TweakerData>
		implements TweakerCommandInvocation<T> {

	/**
	 * A HashSet keeps no order, and it drops an element only if it equals one already added.
	 */
	private final Set<T> data = new HashSet<T>();
	private final TweakerOperation operation;
	private final long senderId;
	
	public AbstractTweakerCommandInvocation(TweakerOperation operation, long senderId) {
		this.operation = operation;
		this.senderId = senderId;
	}
	
	@Override
	public void invoke(TweakerService service, long clientToolSetId) {
		TweakerCommandInvoker<T> tweakerCommandInvoker = getTweakerCommandInvoker(service);
		if (TweakerOperation.CREATE.equals(operation)) {
			tweakerCommandInvoker.create(clientToolSetId, senderId, data);
		} else if (TweakerOperation.UPDATE.equals(operation)) {
			tweakerCommandInvoker.update(clientToolSetId, senderId, data);
		} else if (TweakerOperation.DELETE.equals(operation)) {
			tweakerCommandInvoker.delete(clientToolSetId, senderId, data);
		} else {
			throw new IllegalArgumentException("Unknown operation: " + operation);
		}
	}

	@Override
	public void add(T data) {
		this.data.add(data);
	}

	/**
	 * Subclasses should return their version of the tweakerCommandInvoker interface for the given service.
	 */
	protected abstract TweakerCommandInvoker<T> getTweakerCommandInvoker(
			TweakerService service);

}
