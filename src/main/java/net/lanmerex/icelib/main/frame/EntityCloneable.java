package net.lanmerex.icelib.main.frame;

import net.lanmerex.icelib.main.EntityObject;

/**
 * Note, use of this class is deprecated -- it is part of an early attempt to regularize the methodology for
 * EntityObject.clone()
 */
@Deprecated
public interface EntityCloneable
{
	/**
	 * This method is the whole contract; each implementer decides how newTemplate is used.
	 */
	public EntityObject frameClone(EntityObject newTemplate);
	
}
