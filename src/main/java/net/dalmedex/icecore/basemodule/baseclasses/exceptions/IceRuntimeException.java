/*
 * Unchecked exception carrying, beside its message, the entity that raised it; the entity is
 * stored as given and returned by getThrowingEntity.
 */
package net.dalmedex.icecore.basemodule.baseclasses.exceptions;

import net.lanmerex.icelib.main.EntityObject;

public class IceRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -5644289970506317886L;
	
	private EntityObject entity;
	
	public IceRuntimeException(EntityObject entityThatThrewException, String msg) {
		super(msg);
		this.entity = entityThatThrewException;
	}
	
	public EntityObject getThrowingEntity() {
		return entity;
	}
}
