/*
 * Callback that receives command module state events, such as command start and finish.
 */
package net.lanmerex.icelib.main.commandmodules;

public interface CommandModuleStateListener
{
	public void commandModuleStateChanged(CommandModuleStateEvent csEvent);
}
