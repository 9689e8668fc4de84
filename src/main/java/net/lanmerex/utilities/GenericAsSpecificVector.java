package net.lanmerex.utilities;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * A version of {@link Vector} which can contain both generic a specific objects
 * but can be used as it only contained specific objects (through the generic
 * list, it accepts them all). In order for it to work properly, a helper class
 * is needed (@see GenericAsSpecificHelper), to tell the GenericAsSpecificVector
 * which are the specific class's and how to cast the generic object to the
 * specific one. The order is maintained within each category, i.e. specific and
 * generic objects.
 * 
 * @param <Generic>
 *            The generic type of objects contained in the vector.
 * @param <Specific>
 *            The type of objects used in a normal way. Must be a child class of
 *            Generic.
 * 
 * @see GenericAsSpecificVector.GenericList
 * @see GenericAsSpecificVector.GenericList.GenericIterator
 */
public class GenericAsSpecificVector<Generic, Specific extends Generic> extends
		Vector<Specific> {

	/**
	 * For {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The helper used to provide the information about which objects are
	 * specific and how to cast the generic objects. Can be changed to share the
	 * data between two GenericAsSpecificVector if necessary but should be
	 * handled carefully in case of cloning.
	 * 
	 * @see #setHelper(net.lanmerex.utilities.GenericAsSpecificVector.GenericAsSpecificHelper)
	 */
	private GenericAsSpecificHelper<Generic, Specific> helper;

	/**
	 * Set to false when this vector contains at least one generic object.
	 */
	private boolean onlySpecific = true;

	public GenericAsSpecificVector(
			GenericAsSpecificHelper<Generic, Specific> helper) {
		super();
		this.helper = helper;
	}

	protected void setHelper(GenericAsSpecificHelper<Generic, Specific> helper) {
		this.helper = helper;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		GenericAsSpecificVector<Generic, Specific> clone = (GenericAsSpecificVector<Generic, Specific>) super
				.clone();
		// A clone has to share the same helper as the original
		clone.setHelper(this.helper);
		return clone;
	}

	private Generic getGeneric(final int i) {
		return super.get(i);
	}

	/**
	 * Null slots are treated as specific. This lets a null stored through the specific API be
	 * found, counted and returned again.
	 */
	private final boolean isSpecificOrNullAt(int index) {
		return super.get(index) == null
				|| helper.isSpecificObject(getGeneric(index));
	}

	/**
	 * Maps a position among specific (or null) slots to its slot in the backing array. The counter
	 * starts at -1 so the first matching slot is number 0. For example, with backing [S0, G, S1],
	 * specific index 1 maps to slot 2. In pure specific mode both numberings are the same and no
	 * scan is needed.
	 */
	private int specificToGenericIndex(final int index) {
		if (onlySpecific)
			return index;
		else {
			int nSpecific = -1;
			int i = -1;
			while ((nSpecific < index) && (i + 1 < elementData.length)) {
				i++;
				if (isSpecificOrNullAt(i))
					nSpecific++;
			}
			// Only case when we do not find the position is if we reach the end
			// of the vector
			if (nSpecific == index)
				return i;
			else
				throw new ArrayIndexOutOfBoundsException();
		}
	}

	/**
	 * Same mapping as specificToGenericIndex, but used for insertion. The returned slot is that of
	 * the index-th specific object, so the new element lands just before it and after any generic
	 * objects that precede it. For example, adding at 1 into [S0, G, S1] inserts at slot 2, giving
	 * [S0, G, new, S1]. Index 0 always inserts at slot 0, ahead of any leading generic objects.
	 */
	private int specificToGenericForAddIndex(final int index) {
		if (onlySpecific)
			return index;
		else if (index == 0)
			return 0;
		else {
			int nSpecific = -1;
			int i = -1;
			while ((nSpecific < index) && (i + 1 < elementCount)) {
				i++;
				if (isSpecificOrNullAt(i))
					nSpecific++;
			}
			// When the desired index is not reached, fall back to the number
			// of used slots, so the element is appended.
			if (nSpecific == index)
				return i;
			else
				return elementCount;
		}
	}

	/**
	 * Changes the status of onlySpecific if it should be considered that this
	 * vector is no longer a pure specific vector.
	 * 
	 * @param o
	 *            The object that was just added and is the reason for this
	 *            method being called.
	 */
	private final void updateSpecificStatusFor(final Generic o) {
		// onlySpecific only ever goes from true to false. No code here sets it back when generic
		// objects are removed, so once mixed, every query takes the scanning path. A null never
		// clears it, because null slots count as specific everywhere.
		if (onlySpecific && !helper.isSpecific(o) && (o != null))
			onlySpecific = false;
	}

	/**
	 * Generic version of {@link #add(Object)}.
	 * 
	 * @see #add(Object)
	 */
	protected boolean addGeneric(final Generic o) {
		modCount++;
		ensureCapacity(elementCount + 1);
		elementData[elementCount++] = o;
		updateSpecificStatusFor(o);
		return true;
	}

	/**
	 * Generic version of {@link #add(int, Object)}.
	 * 
	 * @see #add(int, Object)
	 */
	protected boolean addGeneric(final int index, final Generic o) {
		if (index > elementCount)
			throw new ArrayIndexOutOfBoundsException(
					"GenericAsSpecific::addGeneric " + index + " > "
							+ elementCount);
		else {
			modCount++;
			ensureCapacity(elementCount + 1);
			System.arraycopy(elementData, index, elementData, index + 1,
					elementCount - index);
			elementData[index] = o;
			elementCount++;
			updateSpecificStatusFor(o);
			return true;
		}
	}

	@Override
	public synchronized boolean add(final Specific o) {
		return addGeneric(o);
	}

	@Override
	public synchronized void add(final int index, final Specific o) {
		addGeneric(specificToGenericForAddIndex(index), o);
	}

	@Override
	public synchronized boolean addAll(final Collection<? extends Specific> c) {
		modCount++;
		// Copies c into an array first so it is iterated once, and its size fixes how far the
		// backing array must grow. Elements added here never change onlySpecific.
		Object[] a = new Object[c.size()];
		int nextItem = 0;
		for (Object i : c)
			a[nextItem++] = i;
		ensureCapacity(elementCount + a.length);
		System.arraycopy(a, 0, elementData, elementCount, a.length);
		elementCount += a.length;
		return a.length != 0;
	}

	@Override
	public synchronized boolean addAll(final int index,
			final Collection<? extends Specific> c) {
		modCount++;
		final int genericIndex = specificToGenericForAddIndex(index);
		Object[] a = new Object[c.size()];
		int nextItem = 0;
		for (Object i : c)
			a[nextItem++] = i;
		ensureCapacity(elementCount + a.length);
		int numMoved = elementCount - genericIndex;
		if (numMoved > 0)
			System.arraycopy(elementData, genericIndex, elementData, genericIndex + a.length,
					numMoved);
		System.arraycopy(a, 0, elementData, genericIndex, a.length);
		elementCount += a.length;
		return a.length != 0;
	}

	@Override
	public synchronized void addElement(final Specific obj) {
		add(obj);
	}

	@Override
	public synchronized Specific elementAt(final int index) {
		return get(index);
	}

	@Override
	public Enumeration<Specific> elements() {
		return new SpecificEnumeration();
	}

	@Override
	public synchronized Specific firstElement() {
		return helper.genericAsSpecific(getGeneric(specificToGenericIndex(0)));
	}

	@Override
	public synchronized Specific get(final int index) {
		return helper.genericAsSpecific(getGeneric(specificToGenericIndex(index)));
	}

	protected int indexOfGeneric(final Object o) {
		return super.indexOf(o, 0);
	}

	@Override
	public synchronized int indexOf(final Object o, final int index) {
		if (onlySpecific)
			return super.indexOf(o, index);
		else {
			// The result is a position among specific slots, not a backing index. For example,
			// with backing [G, S0, S1], finding S1 returns 1. Slots before the specific index
			// given are counted but not compared.
			int i = 0;
			int nSpecific = -1;
			boolean found = false;
			if (o != null)
				for (i = 0; (i < elementCount) && !found; ++i) {
					if (isSpecificOrNullAt(i)) {
						nSpecific++;
						if (nSpecific >= index)
							found = o.equals(getGeneric(i));
					}
				}
			else
				for (i = 0; (i < elementCount) && !found; ++i) {
					if (isSpecificOrNullAt(i)) {
						nSpecific++;
						if (nSpecific >= index)
							found = getGeneric(i) == null;
					}
				}

			if (found)
				return nSpecific;
			else
				return -1;
		}
	}

	@Override
	public synchronized void insertElementAt(final Specific obj, final int index) {
		add(index, obj);
	}

	@Override
	public synchronized boolean isEmpty() {
		// In mixed mode a vector holding only generic objects reports empty. isEmptyGeneric
		// reports on the backing array instead.
		if (onlySpecific)
			return super.isEmpty();
		else
			return size() == 0;
	}

	protected boolean isEmptyGeneric() {
		return super.isEmpty();
	}

	@Override
	public Iterator<Specific> iterator() {
		return new SpecificIterator();
	}

	@Override
	public synchronized Specific lastElement() {
		// Scans back from the end, skipping generic objects. When no specific or null slot exists,
		// it throws NoSuchElementException.
		int i = elementCount - 1;
		while ((i >= 0) && !isSpecificOrNullAt(i))
			i--;
		if (i >= 0)
			return helper.genericAsSpecific(getGeneric(i));
		else
			throw new NoSuchElementException();
	}

	@Override
	public synchronized int lastIndexOf(final Object o) {
		if (onlySpecific)
			return super.lastIndexOf(o);
		else {
			int i = 0;
			int nSpecific = -1;
			int lastSpecific = -1;
			if (o != null)
				for (i = 0; i < elementCount; ++i) {
					if (isSpecificOrNullAt(i)) {
						nSpecific++;
						if (o.equals(getGeneric(i)))
							lastSpecific = nSpecific;
					}
				}
			else
				for (i = 0; i < elementCount; ++i) {
					if (isSpecificOrNullAt(i)) {
						nSpecific++;
						if (getGeneric(i) == null)
							lastSpecific = nSpecific;
					}
				}
			return lastSpecific;
		}
	}

	protected int lastIndexOfGeneric(final Object o) {
		return super.lastIndexOf(o);
	}

	@Override
	public synchronized int lastIndexOf(final Object o, final int index) {
		if (onlySpecific)
			return lastIndexOfGeneric(o, index);
		else {
			int i = 0;
			int nSpecific = -1;
			int lastSpecific = -1;
			if (o != null) {
				for (i = 0; i < elementCount; ++i) {
					if (isSpecificOrNullAt(i)) {
						nSpecific++;
						if (nSpecific <= index)
							if (o.equals(getGeneric(i)))
								lastSpecific = nSpecific;
					}
				}
			}
			else
				for (i = 0; i < elementCount; ++i) {
					if (isSpecificOrNullAt(i)) {
						nSpecific++;
						if (nSpecific <= index)
							if (getGeneric(i) == null)
								lastSpecific = nSpecific;
					}
				}
			return lastSpecific;
		}
	}

	protected int lastIndexOfGeneric(final Object o, final int index) {
		return super.lastIndexOf(o, index);
	}

	@Override
	public ListIterator<Specific> listIterator() {
		return new SpecificListIterator(0);
	}

	@Override
	public ListIterator<Specific> listIterator(final int index) {
		return new SpecificListIterator(index);
	}

	protected Generic removeGenericAt(final int index) {
		// modCount is increased before the bounds check, so a failed call still counts as a
		// modification for open iterators.
		modCount++;
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index);
		else {
			final Object oldValue = getGeneric(index);

			int numMoved = elementCount - index - 1;
			if (numMoved > 0)
				System.arraycopy(elementData, index + 1, elementData, index,
						numMoved);
			// Clears the vacated last slot so the array no longer holds a reference to the moved
			// element.
			elementData[--elementCount] = null; // Let gc do its work

			return (Generic) oldValue;
		}
	}

	@Override
	public synchronized Specific remove(final int index) {
		final int genericIndex = specificToGenericIndex(index);
		return helper.genericAsSpecific(removeGenericAt(genericIndex));
	}

	@Override
	public synchronized void removeElementAt(final int index) {
		removeGenericAt(specificToGenericIndex(index));
	}

	@Override
	protected synchronized void removeRange(int from, int to) {
		// Both bounds are translated to backing slots, so generic objects lying between them are
		// removed as well.
		final int genericTo = (to == size()) ? elementCount : specificToGenericIndex(to);
		super.removeRange(from == to ? genericTo : specificToGenericIndex(from), genericTo);
	}

	@Override
	public synchronized Specific set(final int index, final Specific element) {
		final int internalIndex = specificToGenericIndex(index);
		if (internalIndex >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index);
		else {
			// The old value is converted through the helper before the slot is overwritten, since
			// afterwards it can no longer be read.
			final Object oldValue = helper.genericAsSpecific(getGeneric(internalIndex));
			elementData[internalIndex] = element;
			return (Specific) oldValue;
		}
	}

	protected synchronized Generic setGeneric(final int index,
			final Generic element) {
		if (index >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index);
		else {
			final Object oldValue = getGeneric(index);
			elementData[index] = element;
			updateSpecificStatusFor(element);
			return (Generic) oldValue;
		}
	}

	@Override
	public synchronized void setElementAt(final Specific obj, final int index) {
		final int internalIndex = specificToGenericIndex(index);
		if (internalIndex >= elementCount)
			throw new ArrayIndexOutOfBoundsException(index);
		else {
			elementData[internalIndex] = obj;
		}
	}

	@Override
	public synchronized void setSize(int newSize) {
		if (onlySpecific)
			super.setSize(newSize);
		else {
			final int oldSize = size();
			// When shrinking, walk back from the end of the backing array until only newSize
			// specific slots remain. Generic objects past the cut are dropped with them. For
			// example, with backing [S, G, S, G] and setSize(1), the scan passes G, then counts S,
			// and stops at si = 2, which keeps [S, G].
			if (newSize < oldSize) {
				final int i = elementCount;
				int n = oldSize;
				int si = i;
				while (n > newSize) {
					si--;
					if (isSpecificOrNullAt(si))
						n--;
				}
				super.setSize(si);
			} else
				super.setSize(elementCount + newSize - oldSize);
		}
	}

	@Override
	public synchronized int size() {
		if (onlySpecific)
			return sizeGeneric();
		else {
			int size = 0;
			for (int i = 0; i < elementCount; ++i) {
				if (isSpecificOrNullAt(i))
					size++;
			}
			return size;
		}
	}

	protected synchronized int sizeGeneric() {
		return super.size();
	}

	@Override
	public synchronized Object[] toArray() {
		if (onlySpecific)
			return toArrayGeneric();
		else {
			Object[] a = new Object[size()];
			int nSpecific = 0;
			for (int i = 0; i < elementCount; ++i) {
				if (isSpecificOrNullAt(i)) {
					a[nSpecific++] = helper.genericAsSpecific(getGeneric(i));
				}
			}
			return a;
		}
	}

	protected synchronized Object[] toArrayGeneric() {
		return super.toArray();
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> T[] toArray(T[] a) {
		if (onlySpecific)
			return super.toArray(a);
		else {
			final int size = size();
			// Make a new array of a's runtime type, but my contents:
			T[] destArray = null;
			// The array a is reused when it is large enough, otherwise a new array of the same
			// component type is created. In mixed mode the elements are copied without going
			// through genericAsSpecific.
			if (a.length >= size)
				destArray = a;
			else {
				T[] newT = (T[]) Array.newInstance(
						a.getClass().getComponentType(), size);
				destArray = newT;
			}
			int nSpecific = 0;
			for (int i = 0; i < elementCount; ++i) {
				if (isSpecificOrNullAt(i)) {
					destArray[nSpecific++] = (T) getGeneric(i);
				}
			}
			return destArray;
		}
	}

	protected synchronized <T> T[] toArrayGeneric(T[] a) {
		return super.toArray(a);
	}

	/**
	 * Provides a generic list to go through the list as if all objects were
	 * Generic's (that is accept any kind of object).
	 * 
	 * @see GenericAsSpecificVector#getGeneric(int)
	 */
	public class GenericList implements List<Generic> {

		@Override
		public boolean add(Generic o) {
			return addGeneric(o);
		}

		@Override
		public void add(int index, Generic element) {
			addGeneric(index, element);
		}

		@Override
		public boolean addAll(Collection<? extends Generic> c) {
			GenericAsSpecificVector.this.modCount++;
			Object[] a = new Object[c.size()];
			int nextItem = 0;
			for (Generic i : c)
				a[nextItem++] = i;
			// Only the first non-specific element matters, because onlySpecific never returns to
			// true. The loop stops there.
			if (onlySpecific) {
				for (Generic i : c) {
					if (!helper.isSpecific(i)) {
						onlySpecific = false;
						break;
					}
				}
			}
			ensureCapacity(elementCount + a.length);
			System.arraycopy(a, 0, elementData, elementCount, a.length);
			elementCount += a.length;
			return a.length != 0;
		}

		@Override
		public boolean addAll(int index, Collection<? extends Generic> c) {
			GenericAsSpecificVector.this.modCount++;
			Object[] a = new Object[c.size()];
			int nextItem = 0;
			for (Generic i : c)
				a[nextItem++] = i;
			if (onlySpecific) {
				for (Generic i : c) {
					if (!helper.isSpecific(i)) {
						onlySpecific = false;
						break;
					}
				}
			}
			ensureCapacity(elementCount + a.length);
			int numMoved = elementCount - index;
			if (numMoved > 0)
				System.arraycopy(elementData, index, elementData, index
						+ a.length, numMoved);
			System.arraycopy(a, 0, elementData, index, a.length);
			elementCount += a.length;
			return a.length != 0;
		}

		@Override
		public void clear() {
			GenericAsSpecificVector.this.clear();
		}

		@Override
		public boolean contains(Object o) {
			return indexOfGeneric(o) >= 0;
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			return GenericAsSpecificVector.this.containsAll(c);
		}

		@Override
		public Generic get(int index) {
			return getGeneric(index);
		}

		@Override
		public int indexOf(Object o) {
			return indexOfGeneric(o);
		}

		@Override
		public boolean isEmpty() {
			return isEmptyGeneric();
		}

		@Override
		public Iterator<Generic> iterator() {
			return new GenericIterator();
		}

		@Override
		public int lastIndexOf(Object o) {
			return GenericAsSpecificVector.this.lastIndexOf(o);
		}

		@Override
		public ListIterator<Generic> listIterator() {
			return new GenericListIterator(0);
		}

		@Override
		public ListIterator<Generic> listIterator(int index) {
			return new GenericListIterator(index);
		}

		@Override
		public boolean remove(Object o) {
			synchronized (GenericAsSpecificVector.this) {
				final int i = indexOfGeneric(o);
				if (i < 0)
					return false;
				removeGenericAt(i);
				return true;
			}
		}

		@Override
		public Generic remove(int index) {
			return removeGenericAt(index);
		}

		@Override
		public boolean removeAll(Collection<?> c) {
			return GenericAsSpecificVector.this.removeAll(c);
		}

		@Override
		public boolean retainAll(Collection<?> c) {
			return GenericAsSpecificVector.this.retainAll(c);
		}

		@Override
		public Generic set(int index, Generic element) {
			return setGeneric(index, element);
		}

		@Override
		public int size() {
			return sizeGeneric();
		}

		@Override
		public List<Generic> subList(int fromIndex, int toIndex) {
			// Returns a copy, not a view: later changes on either side are not reflected in the
			// other. The lock keeps the copied range consistent with a single state of the vector.
			List<Generic> l = new ArrayList<Generic>();
			synchronized (GenericAsSpecificVector.this) {
				for (int i = fromIndex; i < toIndex; ++i)
					l.add(get(i));
			}
			return l;
		}

		@Override
		public Object[] toArray() {
			return toArrayGeneric();
		}

		@Override
		public <T> T[] toArray(T[] a) {
			return toArrayGeneric(a);
		}

		/**
		 * Provide an iterator to go through the list as if all objects were
		 * Generic's (that is accept any kind of object).
		 * 
		 * @see GenericAsSpecificVector#getGeneric(int)
		 */
		protected class GenericIterator implements Iterator<Generic> {

			/**
			 * Index of element to be returned by subsequent call to next.
			 */
			private int cursor = 0;

			/**
			 * Index of element returned by most recent call to next or
			 * previous. Reset to -1 if this element is deleted by a call to
			 * remove.
			 */
			private int lastIndex = -1;

			/**
			 * The modCount value that the iterator believes that the backing
			 * vector should have. If this expectation is violated, the iterator
			 * has detected concurrent modification.
			 */
			private int expectedModCount = modCount;

			protected int getCursor() {
				return cursor;
			}

			protected void setCursor(int cursor) {
				this.cursor = cursor;
			}

			protected int getLastIndex() {
				return lastIndex;
			}

			public void setLastIndex(int lastIndex) {
				this.lastIndex = lastIndex;
			}

			@Override
			public boolean hasNext() {
				return cursor < elementCount;
			}

			@Override
			public Generic next() {
				synchronized (GenericAsSpecificVector.this) {
					checkForComodification();
					lastIndex = cursor;
					cursor++;
					return GenericList.this.get(lastIndex);
				}
			}

			@Override
			public void remove() {
				if (lastIndex == -1)
					throw new IllegalStateException(
							"GenericAsSpecificVector::remove cannot be used before a .next() "
									+ "nor twice in a row.");

				synchronized (GenericAsSpecificVector.this) {
					checkForComodification();
					// Refreshing expectedModCount after our own removal keeps the next call from
					// reporting it as a concurrent change.
					removeGenericAt(lastIndex);
					updateModCount();
				}
				// Stepping back to lastIndex makes the element that shifted into the removed slot
				// the next one returned.
				cursor = lastIndex;
				lastIndex = -1;
			}

			protected void updateModCount() {
				expectedModCount = modCount;
			}

			protected final void checkForComodification() {
				if (modCount != expectedModCount)
					throw new ConcurrentModificationException();
			}
		}

		/**
		 * Provides a list iterator to go through the list as if all objects
		 * were Generic's (that is accept any kind of object).
		 * 
		 * @see GenericAsSpecificVector#getGeneric(int)
		 */
		protected class GenericListIterator extends GenericIterator
				implements ListIterator<Generic> {

			public GenericListIterator(int index) {
				super();
				setCursor(index);
			}

			@Override
			public void add(Generic generic) {
				synchronized (GenericAsSpecificVector.this) {
					checkForComodification();
					GenericAsSpecificVector.this.addGeneric(getCursor(), generic);
					updateModCount();
				}
				setCursor(getCursor() + 1);
				setLastIndex(-1);
			}

			@Override
			public boolean hasPrevious() {
				return getCursor() > 0;
			}

			@Override
			public int nextIndex() {
				return getCursor();
			}

			@Override
			public Generic previous() {
				synchronized (GenericAsSpecificVector.this) {
					checkForComodification();
					setCursor(getCursor() - 1);
					if (getCursor() < 0)
						throw new NoSuchElementException();
					setLastIndex(getCursor());
					return GenericList.this.get(getCursor());
				}
			}

			@Override
			public int previousIndex() {
				return getCursor() - 1;
			}

			@Override
			public void set(Generic generic) {
				if (getLastIndex() == -1)
					throw new IllegalStateException(
							"GenericAsSpecificVector::GenericListIterator::set cannot "
									+ "be used before a .next() nor after an add or remove.");

				synchronized (GenericAsSpecificVector.this) {
					checkForComodification();
					GenericList.this.set(getLastIndex(), generic);
				}
			}
		}
	}

	/**
	 * Provides an iterator to go through the list assuming all objects are
	 * Specific objects.
	 * 
	 * @see GenericAsSpecificVector#getGeneric(int)
	 */
	protected class SpecificIterator implements Iterator<Specific> {

		/**
		 * Index of element to be returned by subsequent call to next.
		 */
		private int cursor = -1;

		/**
		 * Index of element returned by most recent call to next or previous.
		 * Reset to -1 if this element is deleted by a call to remove.
		 */
		private int lastIndex = -1;

		/**
		 * The modCount value that the iterator believes that the backing vector
		 * should have. If this expectation is violated, the iterator has
		 * detected concurrent modification.
		 */
		private int expectedModCount = modCount;

		public SpecificIterator() {
			// Set cursor to the first Specific object potentially making the
			// first call to hasNext() return false (if the vector contains no
			// Specific objects).
			skipToNextTranslatable();
		}

		protected int getCursor() {
			return cursor;
		}

		protected void setCursor(int cursor) {
			this.cursor = cursor;
		}

		protected int getLastIndex() {
			return lastIndex;
		}

		public void setLastIndex(int lastIndex) {
			this.lastIndex = lastIndex;
		}

		/**
		 * Advances at least one slot, then skips generic objects. When only specific objects are
		 * present, every slot qualifies and the loop is skipped.
		 */
		protected void skipToNextTranslatable() {
			cursor++;
			if (!onlySpecific)
				while ((cursor < elementCount) && !isSpecificOrNullAt(cursor))
					cursor++;
		}

		@Override
		public boolean hasNext() {
			return cursor < elementCount;
		}

		@Override
		public Specific next() {
			synchronized (GenericAsSpecificVector.this) {
				checkForComodification();
				// lastIndex is the backing slot of the element being returned. The cursor then
				// moves on to the next specific slot, so hasNext can compare it directly with
				// elementCount.
				lastIndex = cursor;
				skipToNextTranslatable();
				return helper.genericAsSpecific(getGeneric(lastIndex));
			}
		}

		@Override
		public void remove() {
			if (lastIndex == -1)
				throw new IllegalStateException(
						"GenericAsSpecificVector::remove cannot be used before a .next() "
								+ "nor twice in a row.");

			synchronized (GenericAsSpecificVector.this) {
				checkForComodification();
				removeGenericAt(lastIndex);
				updateModCount();
				cursor = lastIndex;
				if (!onlySpecific)
					while ((cursor < elementCount) && !isSpecificOrNullAt(cursor))
						cursor++;
			}
			lastIndex = -1;
		}

		protected void updateModCount() {
			expectedModCount = modCount;
		}

		protected final void checkForComodification() {
			if (modCount != expectedModCount)
				throw new ConcurrentModificationException();
		}
	}

	/**
	 * Provides a list iterator to go through the list assuming all objects are
	 * Specific objects.
	 * 
	 * @see GenericAsSpecificVector#getGeneric(int)
	 */
	protected class SpecificListIterator extends SpecificIterator
			implements ListIterator<Specific> {

		private int firstTranslatableIndex;

		/**
		 * The increment made by the super constructor's call to the overridden
		 * skipToNextTranslatable is discarded, because this field initializer runs only after
		 * super() returns, so the count always starts at -1.
		 */
		private int translatableIndex = -1;

		public SpecificListIterator(int index) {
			super();
			// Backing slot of the first specific element. hasPrevious stops here rather than at 0,
			// so leading generic objects are never reached going backwards.
			firstTranslatableIndex = getCursor();
			if (onlySpecific) {
				setCursor(index);
				translatableIndex = index - 1;
			} else {
				for (int i = 0; i < index; i++)
					skipToNextTranslatable();
			}
		}

		@Override
		protected void skipToNextTranslatable() {
			super.skipToNextTranslatable();
			translatableIndex++;
		}

		protected void skipToPreviousTranslatable() {
			// Steps back one slot, then moves down past generic objects. The caller then checks
			// for a negative cursor, which means nothing specific lies before it.
			setCursor(getCursor() - 1);
			if (!onlySpecific)
				while ((getCursor() >= 0)
						&& !isSpecificOrNullAt(getCursor()))
					setCursor(getCursor() - 1);
			translatableIndex--;
		}

		@Override
		public void add(Specific obj) {
			synchronized (GenericAsSpecificVector.this) {
				checkForComodification();
				// The cursor is a backing slot, so the element is inserted there directly, before
				// the next specific object.
				GenericAsSpecificVector.this.addGeneric(getCursor(), obj);
				updateModCount();
			}
			setCursor(getCursor() + 1);
			translatableIndex++;
			setLastIndex(-1);
		}

		@Override
		public void remove() {
			// After next() the removed element lay before the cursor, so the next index drops by one.
			final boolean afterNext = getLastIndex() < getCursor();
			super.remove();
			if (afterNext)
				translatableIndex--;
		}

		@Override
		public boolean hasPrevious() {
			return getCursor() > firstTranslatableIndex;
		}

		@Override
		public int nextIndex() {
			return translatableIndex + 1;
		}

		@Override
		public Specific previous() {
			synchronized (GenericAsSpecificVector.this) {
				checkForComodification();
				skipToPreviousTranslatable();
				if (getCursor() < 0)
					throw new NoSuchElementException();
				setLastIndex(getCursor());
				return helper.genericAsSpecific(getGeneric(getCursor()));
			}
		}

		@Override
		public int previousIndex() {
			return translatableIndex;
		}

		@Override
		public void set(Specific element) {
			if (getLastIndex() == -1)
				throw new IllegalStateException(
						"GenericAsSpecificVector::set cannot "
								+ "be used before a .next() nor after an add or remove.");

			synchronized (GenericAsSpecificVector.this) {
				checkForComodification();
				setGeneric(getLastIndex(), element);
			}
		}
	}

	/**
	 * Provides an enumeration to go through the list assuming all objects are
	 * Specific objects.
	 * 
	 * @see GenericAsSpecificVector#getGeneric(int)
	 */
	protected class SpecificEnumeration implements Enumeration<Specific> {
		/**
		 * Starts at -1 for the same reason as in SpecificIterator: the constructor's first skip
		 * moves it to the first specific slot.
		 */
		private int cursor = -1;

		protected SpecificEnumeration() {
			// Set cursor to the first Specific object potentially making the
			// first call to hasMoreElements() return false (if the vector
			// contains no Specific objects).
			skipToNextTranslatable();
		}

		private void skipToNextTranslatable() {
			cursor++;
			if (!onlySpecific)
				while ((cursor < elementCount)
						&& !isSpecificOrNullAt(cursor))
					cursor++;
		}

		@Override
		public boolean hasMoreElements() {
			return cursor < elementCount;
		}

		@Override
		public Specific nextElement() {
			// This check happens here, and nextElement throws NoSuchElementException past the end
			// instead of failing on the array read.
			if (this.cursor < elementCount) {
				int value = this.cursor;
				skipToNextTranslatable();
				return helper.genericAsSpecific(
						getGeneric(value));
			} else
				throw new NoSuchElementException(
						"GenericAsSpecificVector::elements()::nextElement could not find a next element.");
		}
	}

	/**
	 * Provides a helper to be used in GenericAsSpecificVector when trying to
	 * distinguish the Specific objects and to translate Generic objects into
	 * Specific.
	 * 
	 * @see GenericAsSpecificVector
	 */
	public interface GenericAsSpecificHelper<Generic, Specific> {

		/**
		 * Tells the GenericAsSpecificVector if the parameter is a Specific
		 * object or not. Should only be able to be one of the Specific object
		 * (i.e exclusive access to Specific classes among Generic's ones).
		 * 
		 * @param o
		 *            The object to test for the "specificity".
		 * @return true if o can be used as a Specific object (i.e o can be
		 *         safely passed into the genericAsSpecific method), else false.
		 */
		public boolean isSpecific(Generic o);

		/**
		 * Tells the GenericAsSpecificVector if the parameter is a Specific
		 * object or not. Should only be able to be one of the Specific object
		 * (i.e exclusive access to Specific classes among Generic's ones).
		 * 
		 * @param o
		 *            The object to test for the "specificity".
		 * @return true if o can be used as a Specific object (i.e o can be
		 *         safely passed into the genericAsSpecific method), else false.
		 */
		public boolean isSpecificObject(Object o);

		/**
		 * Convert a Generic object into a Specific one. Should only be called
		 * by the GenericAsSpecificVector if the object o is proven to be a
		 * Specific object.
		 * 
		 * @param o
		 *            The Generic object to convert into a Specific object. The
		 *            object should have already been proven to be a Specific
		 *            object (i.e {@link #isSpecificObject(Object)} return
		 *            true for o).
		 * @return the o parameter but with a Specific type.
		 */
		public Specific genericAsSpecific(Generic o);
	}
}
