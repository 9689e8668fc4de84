/*
 * Callback receiving the full file path of a clicked texture.
 */
package net.lanmerex.icelib.ui;

public interface TextureListPanelListener 
{
	public void buttonSelected(String fileFullPath);
}
