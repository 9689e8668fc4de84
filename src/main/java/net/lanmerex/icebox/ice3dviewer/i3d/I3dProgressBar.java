/*
 * Adapts export progress callbacks to IceProgressManager. Every call is tagged with the
 * EXPORT_I3DX owner ID, so start, update and hide all act on the same status display, and the
 * shape count given at construction sets the total.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.icebox.utilities.IceProgressManager;

public class I3dProgressBar implements I3dProgressBarInterface
{
	int countShapes;

	public I3dProgressBar(int iCountShapes)
	{
		countShapes = iCountShapes;
	}

	public void updateProgress(int i)
	{
		IceProgressManager.updateProgressStatus(i,IceProgressManager.ICEProgressStatusOwnerID.EXPORT_I3DX);
	}

	public void startProgress(String iString, int i)
	{
		// The title and total come from the fixed text and countShapes; both arguments passed in
		// are ignored.
		IceProgressManager.startProgressStatus("Exporting i3Dx",countShapes,IceProgressManager.ICEProgressStatusOwnerID.EXPORT_I3DX);
	}

	public void endStatusDisplay()
	{
		IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.EXPORT_I3DX);
	}

}
