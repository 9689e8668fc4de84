package net.lanmerex.icelib.quote.shipping;

import net.lanmerex.icelib.main.EntityObject;

/**
 * Implementers get one call per entity and return no match result.
 */
public interface SummaryInterface
{
	/**
	 * All summary classes must have processEntity
	 * so they can be used in the iteration loop
	 * @param e
	 */
	public void processEntity(EntityObject e);
}
