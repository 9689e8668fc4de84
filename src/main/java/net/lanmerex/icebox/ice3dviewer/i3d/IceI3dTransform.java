/*
 * Wraps a vecmath 4x4 matrix; setTransformArray builds it from a 16-float row-major array.
 */
package net.lanmerex.icebox.ice3dviewer.i3d;

import javax.vecmath.Matrix4f;

import net.dalmedex.i3d.model.I3dExportableTransform;

public class IceI3dTransform extends IceI3dExportable implements I3dExportableTransform {

	private Matrix4f transform;
	
	public float[] getTransformArray() {
		return null;
	}

	public Matrix4f getTransform() {
		return transform;
	}
	
	public void setTransform(Matrix4f m) {
		transform = m;
	}
	
	public void setTransformArray(float[] array) {
		setTransform(new Matrix4f(array));
	}
}
