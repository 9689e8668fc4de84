/*
 * Asks the CAD side for its current layout name, sending no payload and reading the answer from
 * the "layout" key of the reply.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

public class GetCurrentLayoutCommand extends AbstractIceCadCommandInvoker {
	
	private static String TYPE = "GETLAYOUTCOMMAND";
	
	private static final String LAYOUT_KEY = "layout";
	
	GetCurrentLayoutCommand() {}
	
	public String getCurrentLayout() {
		return invoke(null).getString(LAYOUT_KEY);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
}
