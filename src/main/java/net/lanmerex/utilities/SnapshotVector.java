/*
 * Extends Vector so that iteration walks a copied array of the elements instead of the live
 * storage, which lets other threads change the vector while a loop runs. takeSnapshot keeps the
 * last copy behind a weak reference and reuses it until modCount changes. The iterators only read:
 * remove, set and add throw. With debug logging on, each step reports through the exception
 * handler if the vector changed since the copy was taken. Identity-based lookup and removal and a
 * callback run under the vector's monitor complete the class.
 */
package net.lanmerex.utilities;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import net.lanmerex.icebox.IceExceptionHandler;

import org.apache.log4j.Logger;

/**
 * The vector class with a difference: it can generate collection snapshots upon iteration and thread synchronization
 * which allows iteration and manipulation of vector elements.
 *
 */
public class SnapshotVector<E> extends Vector<E> {

	public static Logger logger = Logger.getLogger(SnapshotVector.class);
	
	private static final long serialVersionUID = -1084125454820949976L;

	/**
	 * The modCount value when the cached copy was made; a different modCount marks the cache
	 * stale.
	 */
	private int snapshotId;
	/**
	 * Held weakly so the copy can be reclaimed once no iterator uses it; a cleared reference
	 * forces a fresh copy.
	 */
	private WeakReference<Object[]> snapshot;
	
	public SnapshotVector() {
	}

	public SnapshotVector(int initialCapacity) {
		super(initialCapacity);
	}

	public SnapshotVector(int initialCapacity, int capacityIncrement) {
		super(initialCapacity, capacityIncrement);
	}

	public Iterator<E> iterator() {
		return new SnapshotIterator(takeSnapshot(), snapshotId);
	}

	public ListIterator<E> listIterator(int index) {
		return new SnapshotListIterator(takeSnapshot(), snapshotId, index);
	}

	/**
	 * Reuses the cached array only if it is still reachable and modCount is unchanged, otherwise
	 * copies the first elementCount slots of elementData. For example, after one add modCount
	 * moves on, so the next call copies again. Synchronized so the copy cannot interleave with the
	 * synchronized Vector mutators.
	 */
	private synchronized Object[] takeSnapshot() {
		Object[] ret = snapshot != null ? snapshot.get() : null;
		if (ret == null || modCount != snapshotId) {
			snapshotId = modCount;
			ret = Arrays.copyOf(elementData, elementCount);
			snapshot = new WeakReference<>(ret);
		}
		return ret;
	}

	/**
	 * Compares with == rather than equals, so an equal but distinct object does not count as
	 * present.
	 */
	public synchronized boolean vectorContains(Object objectToSelect) {
		for (int i = 0; i < size(); i++) {
			if (objectToSelect == get(i)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes only the first identical occurrence and reports whether one was found.
	 */
	public synchronized boolean vectorRemove(Object objectToDeselect) {
		for (int i = 0; i < size(); i++) {
			if (objectToDeselect == get(i)) {
				remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The callback runs while holding the vector's monitor, so other threads' synchronized Vector
	 * calls wait until it returns.
	 */
	public synchronized void executeSynchronized(SnapshotRunnable<E> runnable) {
		runnable.run(this);
	}
	
	public interface SnapshotRunnable<T> {
		public void run(SnapshotVector<T> vector);
	}
	
	private class SnapshotIterator implements Iterator<E> {

		protected Object[] snapshot;
		protected Integer snapshotId;

		protected int cursor = 0;
		
		private SnapshotIterator(Object[] snapshot, int snapshotId) {
			this.snapshot = snapshot;
			this.snapshotId = snapshotId;
		}

		public boolean hasNext() {
			// The snapshot length is fixed at creation, so later adds or removes do not change how
			// many elements this loop sees.
			return (cursor != snapshot.length);
		}

		@SuppressWarnings("unchecked")
		public E next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			} else {
				checkModification();
				return (E) snapshot[cursor++];
			}
		}

		public void remove() {
			throw new UnsupportedOperationException("Remove is not supported by snapshot vector");
		}

		/**
		 * Only reports and never throws; iteration continues over the snapshot either way.
		 */
		protected void checkModification() {
			if (logger.isDebugEnabled()) {
				if (snapshotId != null) {
					if (snapshotId != modCount) {
						IceExceptionHandler.handleRecoverableExceptionNoPopup("A snapshot vector was modified while another thread was iterating it",
																		  new ConcurrentModificationException());
					}
				}
			}
		}
		
		
	}
	
	private class SnapshotListIterator extends SnapshotIterator implements ListIterator<E> {

		/**
		 * Starting the cursor at index makes the first next() return element index and the first
		 * previous() return element index minus one.
		 */
		private SnapshotListIterator(Object[] snapshot, int snapshotId, int cursor) {
			super(snapshot, snapshotId);
			this.cursor = cursor;
		}

		public boolean hasPrevious() {
			return (cursor != 0);
		}

		@SuppressWarnings("unchecked")
		public E previous() {
			if (!hasPrevious()) {
				throw new NoSuchElementException();
			} else {
				checkModification();
				return (E) snapshot[--cursor];
			}
		}

		public int nextIndex() {
			return cursor;
		}

		public int previousIndex() {
			return cursor - 1;
		}

		public void set(E arg0) {
			throw new UnsupportedOperationException("Set is not supported by snapshot vector");
		}

		public void add(E arg0) {
			throw new UnsupportedOperationException("Add is not supported by snapshot vector");
		}
		
	}

}
