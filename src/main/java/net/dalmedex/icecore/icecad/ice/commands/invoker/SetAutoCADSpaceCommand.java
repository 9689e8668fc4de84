/*
 * Tells the CAD side which space to switch to by sending the AutoCADSpace value's toString text
 * under "space", and ignores the reply. A null space throws NullPointerException before anything
 * is sent.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.icecad.ice.util.AutoCADSpace;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetAutoCADSpaceCommand extends AbstractIceCadCommandInvoker {
	
	private static String TYPE = "SETSPACECOMMAND";
	
	private static final String SPACE_KEY = "space";
	
	SetAutoCADSpaceCommand() {}
	
	public void setSpace(AutoCADSpace space) {
		MessageData message = new MessageData();
		message.putString(SPACE_KEY, space.toString());
		invoke(message);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
}
