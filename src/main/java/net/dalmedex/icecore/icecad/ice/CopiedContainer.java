/*
 * Tracks copied listeners in a set, and calls each listener's own clear before it leaves the set,
 * whether through remove, removeAll or clear.
 */
package net.dalmedex.icecore.icecad.ice;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.icecad.ice.tree.listener.CopyListener;

public class CopiedContainer {

	private final IceCadIceApp iceCadIceApp;

	private final Set<CopyListener> copied = new HashSet<>();

	public CopiedContainer(final IceCadIceApp iceCadIceApp) {
		this.iceCadIceApp = iceCadIceApp;
	}

	public void add(final CopyListener copyListener) {
		this.copied.add(copyListener);
	}

	public Set<CopyListener> getCopied() {
		return this.copied;
	}

	public void remove(final CopyListener copyListener) {
		this.clear(copyListener);
		this.copied.remove(copyListener);
	}

	/**
	 * Every listener in the argument is cleared, including any that this set does not hold.
	 */
	public void removeAll(Collection<CopyListener> copied) {
		for (final CopyListener copyListener : copied) {
			this.clear(copyListener);
		}
		this.copied.removeAll(copied);
	}

	public void clear() {
		// Every listener is cleared before the set is emptied, so each clear sees the set still
		// populated.
		for (final CopyListener copyListener : this.copied) {
			this.clear(copyListener);
		}
		this.copied.clear();
	}

	public void clear(final CopyListener copyListener) {
		copyListener.clear();
	}

	public IceCadIceApp getIceCadIceApp() {
		return this.iceCadIceApp;
	}

}
