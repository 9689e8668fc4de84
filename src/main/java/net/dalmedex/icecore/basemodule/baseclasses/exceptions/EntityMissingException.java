/*
 * Unchecked exception for an entity absent where expected; a null class name is reported as
 * Entity.
 */
package net.dalmedex.icecore.basemodule.baseclasses.exceptions;

public class EntityMissingException extends RuntimeException {
	public EntityMissingException(final String missingEntityClass) {
		super("Expected a/an " + (missingEntityClass == null ? "Entity" : missingEntityClass) + " to exist at a certain location and it was not there!");
	}
}
