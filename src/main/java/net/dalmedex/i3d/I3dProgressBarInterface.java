package net.dalmedex.i3d;

/**
 * Receives the progress of a long I3D job (reading, writing, shading): a start with a label and
 * total count, updates with the count done so far, and an end.
 */
public interface I3dProgressBarInterface
{
	public void startProgress(String label, int totalCount);

	public void updateProgress(int progress);

	public void endStatusDisplay();
}
