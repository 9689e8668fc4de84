package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.utilities.TypeFilter;

public class ILineInterfaceFilter implements TypeFilter<ILineInterface> {
	/**
	 * Casts to the type provided
	 * @param object
	 * @return
	 */
	@Override
	public ILineInterface get( Object object ) {
		// Unchecked cast: a non-matching object throws ClassCastException, so check matches first.
		return (ILineInterface)object;
	}

	/**
	 * Returns true if the object provided is of the type this filter is filtering for.
	 * @param object
	 * @return
	 */
	@Override
	public boolean matches( Object object ) {
		return object instanceof ILineInterface;
	}
}
