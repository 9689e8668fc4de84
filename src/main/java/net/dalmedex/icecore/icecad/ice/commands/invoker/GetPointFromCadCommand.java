/*
 * Asks the CAD side for a single point while showing the given prompt, and returns what
 * CadValueUtils extracts from the "point" key of the reply.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class GetPointFromCadCommand extends AbstractIceCadCommandInvoker {

	private static final String TYPE = "CADGETPOINT";

	private static final String PROMPT_KEY = "prompt";

	private static final String POINT_KEY = "point";

	private static final Logger LOG = Logger.getLogger(GetPointFromCadCommand.class);

	GetPointFromCadCommand() {
	}

	/**
	 * This method calls the proxy directly and catches CommandInvokeException. A failed invoke is
	 * logged and null is returned, so callers get null rather than an exception. The prompt is put
	 * into the message even when it is null.
	 */
	public Point3f getPoint(String prompt) {
		Point3f point = null;
		try {
			MessageData message = new MessageData();
			message.putString(PROMPT_KEY, prompt);

			point = CadValueUtils.extractPoint(this.getProxy().invoke(message), POINT_KEY);
		} catch (CommandInvokeException e) {
			LOG.error("Error reflecting IceCad Togglers", e);
		}
		return point;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
