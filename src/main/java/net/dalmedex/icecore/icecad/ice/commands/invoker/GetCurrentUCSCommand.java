/*
 * Asks the CAD side for its current UCS, sending no payload, and has CadValueUtils read the
 * Matrix4d stored under the "ucs" key of the reply.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import javax.vecmath.Matrix4d;

import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;

public class GetCurrentUCSCommand extends AbstractIceCadCommandInvoker {

	private static String TYPE = "GETUCSCOMMAND";
	
	private static final String UCS_KEY = "ucs";
	
	GetCurrentUCSCommand() {}
	
	public Matrix4d getCurrentUCS() {
		return CadValueUtils.extractMatrix(invoke(null), UCS_KEY);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
}
