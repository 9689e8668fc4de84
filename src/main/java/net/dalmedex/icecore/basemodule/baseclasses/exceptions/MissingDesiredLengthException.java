/*
 * Entity-carrying exception with a caller-supplied message; it adds no behavior, so its type alone
 * lets handlers catch this case.
 */
package net.dalmedex.icecore.basemodule.baseclasses.exceptions;

import net.lanmerex.icelib.main.EntityObject;

public class MissingDesiredLengthException extends IceRuntimeException {

	private static final long serialVersionUID = 5833061651644644509L;

	public MissingDesiredLengthException(final EntityObject entityThatThrewException, final String message) {
		super(entityThatThrewException, message);
	}
}
