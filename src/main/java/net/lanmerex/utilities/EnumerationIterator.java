package net.lanmerex.utilities;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Walks an enumeration (such as a tree node's breadth first enumeration) as an iterator. The
 * elements are handed out as type E without a check; removing is not supported.
 *
 * @param <E> the type the elements are handed out as
 */
public class EnumerationIterator<E> implements Iterator<E> {

	private final Enumeration<?> enumeration;

	public EnumerationIterator(Enumeration<?> enumeration) {
		this.enumeration = enumeration;
	}

	@Override
	public boolean hasNext() {
		return enumeration.hasMoreElements();
	}

	@Override
	@SuppressWarnings("unchecked")
	public E next() {
		return (E) enumeration.nextElement();
	}

	@Override
	public void remove() {
		throw new UnsupportedOperationException("An enumeration can not remove elements.");
	}
}
