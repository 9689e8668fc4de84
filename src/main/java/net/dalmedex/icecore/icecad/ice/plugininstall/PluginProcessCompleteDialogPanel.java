/*
 * Callback a step panel implements to be told whether a plugin process finished successfully.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

public interface PluginProcessCompleteDialogPanel {

	public void complete(boolean successFull);
	
}
