package net.lanmerex.icebox.ice3dviewer.tweakers;

import java.awt.geom.AffineTransform;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

public class TweakerTransformUtilities {
	/**
	 * Returns the provided matrix pre-multiplied by the translation of the AffineTransform. The z-component is always assumed to be 0.
	 * If the AffineTransform is the identity, the provided matrix itself is returned.
	 * 
	 * @param originMatrix
	 * @param affine
	 * @return
	 */
	public static Matrix4f translateByAffine(Matrix4f originMatrix, AffineTransform affine) {
		Matrix4f finalMatrix = originMatrix;
		if (affine.isIdentity() == false) {
			Matrix4f translationMatrix = new Matrix4f();
			translationMatrix.setIdentity();
			// Only the affine translation is used; rotation and scale are dropped. For example, a
			// translate of (3, 4) adds (3, 4, 0) to the matrix translation.
			translationMatrix.setTranslation(new Vector3f((float) affine.getTranslateX(), (float) affine.getTranslateY(), 0));
			// The translation is multiplied on the left, so it is applied after originMatrix.
			translationMatrix.mul(originMatrix);
			finalMatrix = translationMatrix;
		}
		return finalMatrix;
	}
}
