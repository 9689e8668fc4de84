/*
 * Tells the CAD side to make the given layout current, sending its name under the "layout" key,
 * the same key GetCurrentLayoutCommand reads from its reply. The reply is ignored.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetCurrentLayoutCommand extends AbstractIceCadCommandInvoker {

	private static String TYPE = "SETLAYOUTCOMMAND";
	
	private static final String LAYOUT_KEY = "layout";
	
	SetCurrentLayoutCommand() {}
	
	public void setCurrentLayout(String layout) {
		MessageData message = new MessageData();
		message.putString(LAYOUT_KEY, layout);
		invoke(message);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
}
