/*
 * Callback that decides whether one given object passes a check.
 */
package net.lanmerex.utilities;

public interface CustomIteratorValidator<E>
{
	public boolean validate(E object);
}
