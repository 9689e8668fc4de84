/*
 * Validator that accepts every object by always returning true.
 */
package net.lanmerex.utilities;

public class DefaultCustomIteratorValidator<E>
	implements CustomIteratorValidator<E>
{
	@Override
	public boolean validate(E object)
	{
		return true;
	}
}
