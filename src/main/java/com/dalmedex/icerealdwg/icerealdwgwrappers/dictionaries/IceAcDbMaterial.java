package com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries;

import java.awt.Color;

import com.dalmedex.icerealdwg.icerealdwgwrappers.IceAcGiMaterialColorType;

/**
 * A material of the drawing's material dictionary: its diffuse colour, its diffuse image and how
 * that image is mapped, and its opacity.
 */
public class IceAcDbMaterial
{
	private final IceAcGiMaterialColorType materialColorType;
	private final Color diffuseColor;
	private final String diffuseImage;
	private final IceAcGiMapper diffuseImageMapper;
	private final double transparency;

	/**
	 * @param transparency the material's opacity, 1.0 for fully opaque; the 3D view shows 1 minus
	 *            this value as its transparency
	 */
	public IceAcDbMaterial(IceAcGiMaterialColorType materialColorType, Color diffuseColor, String diffuseImage, IceAcGiMapper diffuseImageMapper,
			double transparency)
	{
		this.materialColorType = materialColorType != null ? materialColorType : IceAcGiMaterialColorType.Inherit;
		this.diffuseColor = diffuseColor;
		this.diffuseImage = diffuseImage;
		this.diffuseImageMapper = diffuseImageMapper;
		this.transparency = transparency;
	}

	public IceAcGiMaterialColorType getMaterialColorType()
	{
		return materialColorType;
	}

	/**
	 * The material's own diffuse colour, used when its colour type is Override; may be null.
	 */
	public Color getDiffuseColor()
	{
		return diffuseColor;
	}

	/**
	 * The path of the diffuse image, or null or empty when the material has none.
	 */
	public String getDiffuseImage()
	{
		return diffuseImage;
	}

	/**
	 * How the diffuse image is laid on the faces, or null.
	 */
	public IceAcGiMapper getDiffuseImageMapper()
	{
		return diffuseImageMapper;
	}

	/**
	 * The material's opacity, 1.0 for fully opaque.
	 */
	public double getTransparency()
	{
		return transparency;
	}
}
