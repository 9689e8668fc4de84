/*
 * Keeps a HashSet of items. addRemove adds or removes one item under the instance lock, and close
 * empties the set.
 */
package net.dalmedex.icecore.icecad.ice;

import java.util.HashSet;
import java.util.Set;

public class AbstractContainer<T> {
	
	private final Set<T> CONTAINER = new HashSet<T>();
	
	public synchronized void addRemove(final T t, final boolean add) {
		if (add) {
			this.CONTAINER.add(t);
		} else {
			this.CONTAINER.remove(t);
		}
	}
	
	protected Set<T> getContainer() {
		return this.CONTAINER;
	}
	
	public void close() {
		this.CONTAINER.clear();
	}
	
}
