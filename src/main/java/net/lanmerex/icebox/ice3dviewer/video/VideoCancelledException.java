/*
 * Thrown to stop an export when the user cancels; fixed message.
 */
package net.lanmerex.icebox.ice3dviewer.video;

public class VideoCancelledException extends Exception
{

	@Override
	public String getMessage()
	{
		return "Video Export was cancelled.";
	}
}
