package net.lanmerex.utilities;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Returns an iterator over a set of elements of type K.
 * 
 * <p>This is a simple helper class used for filtering results as they are called.
 * The filtering is done as next is called so this will work with filters on enumeration
 * objects that can be changed as they are iterated over?
 * 
 *
 * @param <K> the type of elements returned by this iterator
 */
public class TypeIterator<K> implements Iterator<K>, Iterable<K> {
	
	/** Internal Iterator instance */
	private final Iterator<?> iterator;
	/** Internal Enumeration instance */
	private final Enumeration<?> enumeration;
	/** Internal filter instance. */
	private final TypeFilter<K> filter;
	/** Internal buffer of the next object. */
	private K next = null;
	
	/**
	 * Constructor. Creates a new iterator given an iterator over the collection and a filter class.
	 * 
	 * @param iterator iterator over objects.
	 * @param filter class type restriction to return.
	 */
	public TypeIterator(Iterator<?> iterator, Class<K> filter) {
		this(iterator, new ClassTypeFilter(filter));
	}
	
	/**
	 * Constructor. Creates a new iterator given an enumeration and a filter class.
	 * 
	 * @param enumeration enumeration over objects.
	 * @param filter class type restriction to return.
	 */
	public TypeIterator(Enumeration<?> enumeration, Class<K> filter) {
		this(enumeration, new ClassTypeFilter(filter));
	}
	
	/**
	 * Constructor. Creates a new iterator given an iterator and a filter instance.
	 * 
	 * @param iterator iterator over objects.
	 * @param filter filter for results. 
	 */
	public TypeIterator(Iterator<?> iterator, TypeFilter<K> filter) {
		this.iterator = iterator;
		this.filter = filter;
		this.enumeration = null;
	}
	
	/**
	 * Constructor. Creates a new iterator give an enumeration and a filter instance.
	 * 
	 * @param enumeration enumeration over objects.
	 * @param filter filter for results. 
	 */
	public TypeIterator(Enumeration<?> enumeration, TypeFilter<K> filter) {
		this.filter = filter;
		this.enumeration = enumeration;
		this.iterator = null;
	}
	
	/**
	 * Returns true if an iterator is being used on this.
	 * 
	 * @return true if an iterator is being used.
	 * @see #hasEnumeration()
	 */
	private final boolean hasIterator() {
		return iterator != null;
	}
	
	/**
	 * Returns true if an enumeration is being used on this.
	 * 
	 * @return true if an enumeration is being used.
	 * @see #hasIterator()
	 */
	private final boolean hasEnumeration() {
		return enumeration != null;
	}
	
	/**
	 * Returns the next matching object from the itorator.
	 * 
	 * @return the next matching object from the iterator.
	 */
	@SuppressWarnings("unchecked")
	private final K nextIterator() {
		K result = null;
		Object value = null;
		while (iterator.hasNext()) {
			value = iterator.next();
			if (filter.matches(value)) {
				result = filter.get(value);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns the next matching object from the enumeration.
	 * 
	 * @return the next matching object from the enumeration.
	 */
	@SuppressWarnings("unchecked")
	private final K nextEnumeration() {
		K result = null;
		Object value = null;
		while (enumeration.hasMoreElements()) {
			value = enumeration.nextElement();
			if (filter.matches(value)) {
				result = filter.get(value);
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns true if there are more elements.
	 * 
	 * @return true if there are more elements.
	 * 
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		boolean result = true;
		if (next == null) {	
			if (hasIterator()) {
				next = nextIterator();
			}else if (hasEnumeration()) {
				next = nextEnumeration();
			}
			result = next != null;
		}
		return result;
	}

	/**
	 * Returns the next element in the iteration.
	 * This is a filtered result from the iteration handled by the filter.
	 * 
	 * @return the next element.
	 * 
	 * @see java.util.Iterator#next()
	 */
	public K next() {
		if (next == null) {
			hasNext();
		}
		
		if (next == null) {
			throw new NoSuchElementException();
		}
		K result = next;
		next = null;
		return result;
	}

	/**
	 * Removes the last element from the collection. (Not supported)
	 * 
	 * @throws UnsupportedOperationException
	 * 
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns this instance as an iterator for use in foreach loops.
	 * This is only one use, you cannot multiple iterations.
	 * 
	 * @return an iterator over the elements of type K.
	 */
	public Iterator<K> iterator() {
		return this;
	}
}
