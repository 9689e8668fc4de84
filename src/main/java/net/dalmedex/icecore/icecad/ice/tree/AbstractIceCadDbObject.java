/*
 * Base for objects mirrored to a CAD process through a DataSyncProxy. The constructor bumps the
 * container's to-process count. createProxy then obtains a proxy and sends a create carrying
 * getData, which is the DETACHED flag plus whatever the subclass adds in addToData. Messages from
 * CAD arrive in receiveData: a DELETE only marks the object as erased on the CAD side, any other
 * operation goes to processReceivedData, and listeners are told in both cases. Teardown runs
 * through erase, which may send a delete, and destroyProxy, which releases the proxy.
 */
package net.dalmedex.icecore.icecad.ice.tree;

import net.lanmerex.icebox.IceExceptionHandler;
import net.dalmedex.icecore.icecad.ice.exception.IceCadRecoverableException;
import net.dalmedex.icecore.icecad.ice.tree.listener.IceCadListener;
import net.dalmedex.icecore.namedpipe.messaging.DataSyncProxy;
import net.dalmedex.icecore.namedpipe.messaging.MessageService;
import net.dalmedex.icecore.namedpipe.messaging.Messageable;
import net.dalmedex.icecore.namedpipe.messaging.Proxy;
import net.dalmedex.icecore.namedpipe.messaging.exception.MessageException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.icecore.namedpipe.messaging.message.Operation;

public abstract class AbstractIceCadDbObject implements IceCadDbObject {
	
	private DataSyncProxy proxy;
	private final IceCadNodeContainer nodeContainer;
	private IceCadListener<?> cadListener;
	/**
	 * cadErased means the CAD side deleted the object; erased means this side did, and it makes
	 * repeated erase calls return early.
	 */
	private boolean cadErased=false;
	private boolean erased=false;
	private boolean detached=false; 

	private static final String DETACHED_KEY="DETACHED";

	public AbstractIceCadDbObject(IceCadNodeContainer nodeContainer) {
		this(nodeContainer, false);
	}
	public AbstractIceCadDbObject(IceCadNodeContainer nodeContainer, boolean detached) {
		this.nodeContainer=nodeContainer;
		this.nodeContainer.incrementToProcess();
		this.detached=detached;
	}

	/**
	 * Only a DataSyncProxy is accepted; any other proxy type raises IllegalArgumentException.
	 */
	public void setProxy(Proxy<? extends Messageable> proxy) {
		if(proxy instanceof DataSyncProxy) {
			this.proxy=(DataSyncProxy)proxy;
		}
		else {
			throw new IllegalArgumentException("Proxy of wrong type. DataSyncProxy required, received: "+proxy.getClass());
		}
	}
	protected void createProxy(MessageService<?> service) {
		setProxy(service.createProxy(this));
		try {
			proxy.sendCreate(getData());
		}
		catch(MessageException e) {
			IceExceptionHandler.handleCrash("ICEcad dbobject create proxy error",e);
		}
	}

	@Override
	public void erase() {
		erase(true);
	}
	@Override
	public void erase(boolean sendDelete) {
		// Nothing is sent when the object is already erased or when no proxy was ever created.
		if(erased||proxy==null) {
			return;
		}
		// A delete is skipped if CAD already removed the object or the object is detached.
		if(sendDelete&&!cadErased&&!detached) {
			try {
				proxy.sendDelete();
			} 
			catch (MessageException e) {
				IceExceptionHandler.handleCrash("ICEcad dbobject delete proxy error",e);
			}
		}
		erased=true;
	}
	
	
	@Override
	public void destroy() {
		destroy(true);
	}
	@Override
	public void destroy(boolean needsData) {
		// Because erased is set before the call, erase returns at once without sending a delete,
		// while overriding erase(boolean) methods still run their own steps around that call.
		erased=true;
		erase(needsData);
		destroyProxy(needsData);
	}
	protected void destroyProxy(boolean needsData) {
		if(proxy!=null) {
			proxy.destroy(needsData);
			// Clearing the field lets a later createProxy start over and makes further erase calls
			// return early.
			proxy=null;
		}
	}
	public void proxyDestroyed() {
		IceExceptionHandler.handleRecoverableException("ICEcad .NET called proxy destroy", new IceCadRecoverableException());
	}

	public void receiveData(Operation operation,MessageData messageData) {
		if(operation.equals(Operation.DELETE)) {
			cadErased=true;
		}
		else {
			processReceivedData(messageData);
		}
		informListeners(operation, messageData);
	}
	protected abstract void processReceivedData(MessageData messageData);

	/**
	 * Detached objects report false here.
	 */
	public boolean autoGcClean() {
		return !detached;
	}
	
	/**
	 * Only the operation reaches the listener; the message data is not passed on.
	 */
	protected void informListeners(Operation operation,MessageData messageData) {
		if(cadListener!=null) {
			cadListener.notifyCadEvent(operation);
		}
		
	}
	
	protected abstract void addToData(MessageData messageData);

	/**
	 * The DETACHED flag is written before the subclass data, so each message built here carries
	 * it.
	 */
	protected MessageData getData() {
		MessageData messageData = new MessageData();
		messageData.putBoolean(DETACHED_KEY, detached);
		addToData(messageData);
		return messageData;
	}
	
	protected DataSyncProxy getProxy() {
		return proxy;
	}

	protected IceCadNodeContainer getNodeContainer() {
		return nodeContainer;
	}

	public boolean isErased() {
		return erased;
	}

	protected void setErased(boolean erased) {
		this.erased = erased;
	}

	public boolean isCadErased() {
		return cadErased;
	}
	protected void setCadErased(boolean cadErased) {
		this.cadErased = cadErased;
	}
	
	public void setCadListener(IceCadListener<?> cadListener) {
		this.cadListener=cadListener;
	}
	@Override
	public IceCadListener<?> getCadListener() {
		return cadListener;
	}
	@Override
	public void detach() {
		detached=true;
	}
	@Override
	public boolean isDetached() {
		return detached;
	}
}
