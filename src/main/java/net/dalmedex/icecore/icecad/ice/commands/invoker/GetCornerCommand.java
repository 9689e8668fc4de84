/*
 * Asks the CAD side for a second corner, given the first, and optionally shows a prompt. The
 * picked point is read back from the reply under the same "pt" key the first corner was sent
 * under. The one-argument form sends no prompt.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetCornerCommand extends AbstractIceCadCommandInvoker {

	private static String TYPE = "GETCORNERCOMMAND";
	
	private static final String PROMPT_KEY = "prompt";
	
	private static final String POINT_KEY = "pt";
	
	GetCornerCommand() {}
	
	public Point3f getCorner(Point3f firstCorner) {
		return getCorner(null, firstCorner);
	}
	
	public Point3f getCorner(String prompt, Point3f firstCorner) {
		MessageData message = new MessageData();
		// With a null prompt, the key is left out of the message instead of being sent with a null
		// value.
		if (prompt != null) {
			message.putString(PROMPT_KEY, prompt);
		}
		CadValueUtils.addPoint(message, firstCorner, POINT_KEY);
		return CadValueUtils.extractPoint(invoke(message), POINT_KEY);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}

}
