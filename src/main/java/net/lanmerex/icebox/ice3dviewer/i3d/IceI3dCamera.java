/*
 * Gives the factory a camera node that keeps no camera data: setupCamera discards its input and
 * the getters return zero or null. Child and name handling come from IceI3dExportable.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import net.dalmedex.i3d.model.I3dExportableCamera;

public class IceI3dCamera extends IceI3dExportable implements I3dExportableCamera {

	@Override
	public float getFieldOfViewHorz()
	{	return 0;	}

	@Override
	public float[] getPosition() {	return null;	}

	@Override
	public float[] getTarget() {	return null;	}

	@Override
	public float[] getUpVector() {	return null;	}

	@Override
	public void setupCamera(float[] position, float[] target, float[] upVector, float fieldOfViewHorz)
	{}

}
