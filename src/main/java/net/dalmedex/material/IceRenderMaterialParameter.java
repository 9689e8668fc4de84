package net.dalmedex.material;

import java.util.ArrayList;

/**
 * One parameter of a renderer material: the shader it belongs to (by index), its name and its
 * value (a Float, Integer, Boolean, String or float[]).
 */
public class IceRenderMaterialParameter
{
	private final int shaderIndex;
	private final String name;
	private Object value;

	public IceRenderMaterialParameter(int shaderIndex, String name, Object value)
	{
		this.shaderIndex = shaderIndex;
		this.name = name;
		this.value = value;
	}

	public int getShaderIndex()
	{
		return shaderIndex;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public float getFloatValue()
	{
		return value instanceof Number ? ((Number) value).floatValue() : (value instanceof String ? Float.parseFloat((String) value) : 0.0f);
	}

	public int getIntValue()
	{
		return value instanceof Number ? ((Number) value).intValue() : (value instanceof String ? (int) Float.parseFloat((String) value) : 0);
	}

	public boolean getBooleanValue()
	{
		return value instanceof Boolean ? (Boolean) value : (value != null && Boolean.parseBoolean(value.toString()));
	}

	/**
	 * The value when it is text, else null.
	 */
	public String getStringValue()
	{
		return value instanceof String ? (String) value : null;
	}

	@Override
	public String toString()
	{
		Object shown = value instanceof float[] ? java.util.Arrays.toString((float[]) value) : value;
		return shaderIndex + ":" + name + "=" + shown;
	}

	/**
	 * A matte material: the diffuse colour (or texture), transparency (with an optional alpha
	 * texture) and whether both faces are drawn.
	 */
	public static ArrayList<IceRenderMaterialParameter> getDefaultMaterialMatteParams(float[] color, String colorTexture, float transparency, String alphaTexture, boolean doubleSided)
	{
		ArrayList<IceRenderMaterialParameter> params = new ArrayList<IceRenderMaterialParameter>();
		params.add(new IceRenderMaterialParameter(0, "__shader0", "matte"));
		params.add(new IceRenderMaterialParameter(0, "diffuse_color", new float[] { color[0], color[1], color[2] }));
		if (colorTexture != null)
		{
			params.add(new IceRenderMaterialParameter(0, "diffuse_texture", colorTexture));
		}
		params.add(new IceRenderMaterialParameter(0, "diffuse_weight", Float.valueOf(1.0f)));
		params.add(new IceRenderMaterialParameter(0, "transparency", Float.valueOf(transparency)));
		if (alphaTexture != null)
		{
			params.add(new IceRenderMaterialParameter(0, "alpha_texture", alphaTexture));
		}
		params.add(new IceRenderMaterialParameter(0, "double_sided", Boolean.valueOf(doubleSided)));
		return params;
	}

	/**
	 * The floor: matte with the given reflectivity (0..1).
	 */
	public static IceRenderMaterial getFloorMaterial(float reflectivity, float[] color, String colorTexture, float transparency, String alphaTexture)
	{
		ArrayList<IceRenderMaterialParameter> params = getDefaultMaterialMatteParams(color, colorTexture, transparency, alphaTexture, false);
		params.add(new IceRenderMaterialParameter(0, "reflectivity", Float.valueOf(reflectivity)));
		return IceRenderMaterial.getNewOrExistingMaterial("Floor", params, true);
	}
}
