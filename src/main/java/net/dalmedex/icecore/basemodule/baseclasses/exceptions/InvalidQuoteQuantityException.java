/*
 * Entity-carrying exception with a fixed message about an item's quantity on a quote; callers
 * supply only the entity that raised it.
 */
package net.dalmedex.icecore.basemodule.baseclasses.exceptions;

import net.lanmerex.icelib.main.EntityObject;

public class InvalidQuoteQuantityException extends IceRuntimeException {

	private static final long serialVersionUID = -7568814278212224576L;

	public InvalidQuoteQuantityException(EntityObject entityThatThrowException) {
		super(entityThatThrowException, new String("An exception has occured, affecting an item's quantity on the Quote. File integrity has been jeopardized"));
	}
}
