package com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries;

import javax.vecmath.Matrix4d;

/**
 * How a material's image is mapped onto faces: the transform from face coordinates to image
 * coordinates (its scale sets the image's size).
 */
public class IceAcGiMapper
{
	private final Matrix4d transform;

	public IceAcGiMapper(Matrix4d transform)
	{
		this.transform = transform != null ? new Matrix4d(transform) : null;
	}

	/**
	 * A copy of the mapping transform, or null when the mapper has none.
	 */
	public Matrix4d getTransform()
	{
		return transform != null ? new Matrix4d(transform) : null;
	}
}
