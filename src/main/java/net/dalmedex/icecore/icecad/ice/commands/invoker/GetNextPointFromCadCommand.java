/*
 * Does the same exchange as the corner request, but under its own command type and with the
 * "point" key. The first corner goes out under that key, the picked point comes back under it, and
 * a prompt is sent only when one is given.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import javax.vecmath.Point3f;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetNextPointFromCadCommand extends AbstractIceCadCommandInvoker {

	private static String TYPE = "CADNEXTGETPOINT";
	
	private static final String PROMPT_KEY = "prompt";
	
	private static final String POINT_KEY = "point";
	
	GetNextPointFromCadCommand() { }
	
	public Point3f getNextPointCorner(Point3f firstCorner) {
		return getNextPointCorner(null, firstCorner);
	}
	
	public Point3f getNextPointCorner(String prompt, Point3f firstCorner) {
		MessageData message = new MessageData();
		// With a null prompt, the key is omitted, so the one-argument overload sends only the
		// point.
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
