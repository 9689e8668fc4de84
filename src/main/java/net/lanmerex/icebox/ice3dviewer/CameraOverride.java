package net.lanmerex.icebox.ice3dviewer;

/**
 * tell the ControlView3D that you have camera control yourself
 *
 */
public interface CameraOverride {
	/**
	 * True while the implementor moves the camera itself.
	 */
	boolean hasCameraControl();
	/**
	 * called to let the implementor move the camera itself
	 */
	void handleCameraMovement();
}
