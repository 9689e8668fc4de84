package net.lanmerex.icebox.ice3dviewer.generic3dviewer.cameras;

/**
 * Receives the current target camera whenever a switch starts or finishes, or the target camera is
 * removed.
 */
public interface CameraListener {

	public void cameraChanged(BasicCamera newActiveCamera);
	
}
