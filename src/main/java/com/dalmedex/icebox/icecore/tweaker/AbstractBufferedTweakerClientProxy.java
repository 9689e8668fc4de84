package com.dalmedex.icebox.icecore.tweaker;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract implementation for a client tweaker proxy that buffers all invocations it receives from the tweaker server. 
 * Extensions should hook into the processInvocation method.
 */
public abstract class AbstractBufferedTweakerClientProxy implements
		TweakerClientProxy {

	private final long clientId;
	private final List<BufferedInvocation> invocations = new ArrayList<BufferedInvocation>();

	public AbstractBufferedTweakerClientProxy() {
		// The id comes from registering with the manager, so every instance is registered as soon
		// as it is built.
		this.clientId = TweakerManager.getInstance().registerTweakerClient(this);
	}

	@Override
	public void invoke(TweakerCommandInvocation<?> invocation,
			long clientToolSetSid) {
		// Invocations can arrive on another thread, so additions lock on the same list that
		// processMessages drains.
		synchronized(invocations) {
			invocations.add(new BufferedInvocation(invocation, clientToolSetSid));
		}
	}
	
	/**
	 * Processes the messages that have been buffered in thread safe manner.
	 */
	public void processMessages() {

		// The lock is held while processing, so new invocations wait until the batch is done; if
		// processInvocation throws, the list is not cleared and the whole batch stays queued.
		synchronized(invocations) {
			for (BufferedInvocation invocation : invocations) {
				processInvocation(invocation);
			}
			invocations.clear();
		}
		
	}

	@Override
	public long getClientId() {
		return clientId;
	}

	/**
	 * Returns the live list; callers must synchronize on it just as invoke and processMessages do.
	 */
	protected List<BufferedInvocation> getInvocations() {
		return invocations;
	}
	
	protected abstract void processInvocation(BufferedInvocation invocation);
	
	protected class BufferedInvocation {
		private final TweakerCommandInvocation<?> invocation;
		private final long receiverId;
		
		public BufferedInvocation(TweakerCommandInvocation<?> invocation, long receiverId) {
			this.invocation = invocation;
			this.receiverId = receiverId;
		}
		
		public TweakerCommandInvocation<?> getInvocation() {
			return invocation;
		}
		
		public long getReceiverId() {
			return receiverId;
		}
		
	}

}
