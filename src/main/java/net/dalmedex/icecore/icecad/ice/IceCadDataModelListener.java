package net.dalmedex.icecore.icecad.ice;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.dalmedex.icecore.icecad.ice.exception.IceCadTransactionException;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;

/**
 * Listener for ICElib data model events.
 */
public class IceCadDataModelListener implements DataModelListener {
	
	private IceCadIceApp iceCadIceApp;
	private IceCadNodeContainer nodeContainer;
	private boolean isClosing = false;
	private int listenerId = 0;
	
	/**
	 * Constructs a new listener for the provided ICEapp.
	 * 
	 * @param iceCadIceApp The ICEapp to associate the listener to.
	 */
	public IceCadDataModelListener(IceCadIceApp iceCadIceApp) {
		// The listener registers itself before marking everything dirty, so the dirty flag is set
		// under the listener id current after registration. On a transaction failure the crash is
		// reported and the object is still returned.
		try {
			this.iceCadIceApp = iceCadIceApp;
			nodeContainer = new IceCadNodeContainer(iceCadIceApp);
			
			iceCadIceApp.getSolution().addDataModelListener(this);
			
			setAllDirty();
		} catch (IceCadTransactionException e) {
			IceExceptionHandler.handleCrash("ICEcad failed to initialize data model listener", e);
		}
	}

	/**
	 * Handles the data model changed event.
	 * 
	 * @param event The captured {@link DataModelChangedEvent}.
	 */
	@Override
	public void dataModelChanged(DataModelChangedEvent event) {
		// Events arriving after close() has started are ignored. Otherwise an incremental redraw
		// runs, without rebuilding or nesting.
		if (isClosing()) {
			return;
		}
		
		refreshCad(false, false);
	}
	
	/**
	 * (Re)draws all models to ICEcad that are within the container.
	 * 
	 * @param rebuildContainer Whether or not to rebuild all models currently in ICEcad.
	 * @param nestNodes Whether or not to allow ICEcad to nest nodes.
	 */
	public void refreshCad(boolean rebuildContainer, boolean nestNodes) {
		boolean successfulReadLockTaken = false;
		// successfulReadLockTaken is set only once the solution read lock has been released, so
		// finally releases it only while it is still held.
		boolean successfulWriteLockTaken = false;
		
		try {
			iceCadIceApp.getSolution().getReadLock();
			
			// Must happen before the write lock below. The rebuild swaps nodeContainer, and the
			// lock has to be taken on the new container.
			if (rebuildContainer) {
				closeAndReplaceContainer();
			}
			
			nodeContainer.getWriteLock();
			successfulWriteLockTaken = true;
			
			nodeContainer.initPreBufferData();
			
			iceCadIceApp.getSolution().drawIceCadDotNet(listenerId, nodeContainer, iceCadIceApp);
			
			// The solution read lock covers only the buffering of solution data. nesting and
			// drawCad run under the container write lock alone.
			iceCadIceApp.getSolution().releaseReadLock();
			successfulReadLockTaken = true;
			
			if (nestNodes) {
				nodeContainer.nestStart();
			}
			
			nodeContainer.drawCad();
		} catch (IceCadTransactionException e) {
			IceExceptionHandler.handleCrash("ICEcad update AutoCAD error", e);
		} finally {
			if (!successfulReadLockTaken) {
				iceCadIceApp.getSolution().releaseReadLock();
			}
			if (successfulWriteLockTaken) {
				nodeContainer.releaseWriteLock();
			}
		}
	}
	
	private void closeAndReplaceContainer() throws IceCadTransactionException {
		try {
			// The old container is emptied and closed under its own write lock. A fresh container
			// is then marked all dirty so the next draw repaints every model.
			nodeContainer.getWriteLock();
			
			iceCadIceApp.getSolution().finalDestroyCad();
			nodeContainer.close(true);
		} finally {
			nodeContainer.releaseWriteLock();
		}

		nodeContainer = new IceCadNodeContainer(iceCadIceApp);
		setAllDirty();
	}

	/**
	 * Retrieves the node container created/used by this listener.
	 * 
	 * @return The node container.
	 */
	public IceCadNodeContainer getNodeContainer() {
		return nodeContainer;
	}

	/**
	 * Retrieves the ID of the listener.
	 * 
	 * @return The listener ID.
	 */
	@Override
	public int getListenerId() {
		return this.listenerId;
	}

	/**
	 * Retrieves the stage at which the listener is executed.
	 * 
	 * @return The listener stage.
	 */
	@Override
	public int getStage() {
		// Fixed stage 2 for this listener.
		return 2;
	}

	/**
	 * Sets the ID of the listener.
	 * 
	 * @param listenerId The new listener Id.
	 */
	@Override
	public void setListenerId(int listenerId) {
		this.listenerId = listenerId;
	}
		
	private void setAllDirty() {
		iceCadIceApp.getSolution().setDirty(getListenerId());	
	}
	
	/**
	 * Closes the listener and completely disconnects it from the ICEapp/ICEcad.
	 */
	public void close() {
		// Set first so change events raised during teardown are ignored by dataModelChanged.
		setClosing(true);
		iceCadIceApp.getSolution().removeDataModelListener(this);
		nodeContainer.close(false);
		
		// Force all models out of this ICEcad container.
		iceCadIceApp.getSolution().finalDestroyCad();		
	}

	/**
	 * Retrieves whether or not the listener is in a <code>closing</code> state.
	 * 
	 * @return <code>true</code> if the listener is closing, <code>false</code> otherwise.
	 */
	public boolean isClosing() {
		return isClosing;
	}

	/**
	 * Sets whether or not the listener is in a <code>closing</code> state.
	 * 
	 * @param isClosing If the listener is closing, this will be <code>true</code>.
	 */
	public void setClosing(boolean isClosing) {
		this.isClosing = isClosing;
	}
}
