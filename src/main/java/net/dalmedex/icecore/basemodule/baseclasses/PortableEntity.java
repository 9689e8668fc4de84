/*
 * Contract with one boolean query, shouldPortal, which each implementing entity answers for
 * itself.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

public interface PortableEntity {

	public abstract boolean shouldPortal();
}
