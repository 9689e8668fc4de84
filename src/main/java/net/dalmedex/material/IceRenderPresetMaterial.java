package net.dalmedex.material;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A named renderer material (e.g. "glass", "brushed metal") built from a shader and parameters,
 * which a finish can ask for; getMaterial makes the renderer material for one use of it.
 */
public class IceRenderPresetMaterial
{
	/** The texture maps a finish can give a preset, besides its colour texture. */
	public enum MappedTextureType
	{
		NORMAL("NM");

		/** The key of the texture's file name in the image properties. */
		private final String token;

		MappedTextureType(String token)
		{
			this.token = token;
		}

		public String getToken()
		{
			return token;
		}
	}

	private final String id;
	private final String shader;
	private final String group;
	private final ArrayList<IceRenderMaterialParameter> params = new ArrayList<IceRenderMaterialParameter>();

	public IceRenderPresetMaterial(String id, String shader, String group)
	{
		this.id = id;
		this.shader = shader;
		this.group = group;
	}

	public String getMaterialGroup()
	{
		return group;
	}

	/**
	 * Adds a parameter of the definition's name; faceMode selects the shader (as a number, 0 when
	 * not a number) and value is the parameter's value as text.
	 */
	public void addParameter(IceRenderMaterialParameterDefinition definition, String faceMode, String value)
	{
		int shaderIndex = 0;
		try
		{
			shaderIndex = Integer.parseInt(faceMode.trim());
		}
		catch (RuntimeException e)
		{
			shaderIndex = 0;
		}
		params.add(new IceRenderMaterialParameter(shaderIndex, definition.getId(), value != null ? value : definition.getValue()));
	}

	/**
	 * Removes the parameters of that name and shader.
	 */
	public void removeParameter(String name, int shaderIndex)
	{
		params.removeIf(p -> p.getName().equals(name) && p.getShaderIndex() == shaderIndex);
	}

	public void removeAllParameters()
	{
		params.clear();
	}

	/** The preset's own parameter list, for the debug editors to read and change in place. */
	public ArrayList<IceRenderMaterialParameter> getParametersDebug()
	{
		return params;
	}

	/**
	 * The renderer material for one use: the preset's parameters, then the colour, textures,
	 * transparency, sidedness, mapped textures, brightness and shadow quality of the use.
	 */
	public IceRenderMaterial getMaterial(HashMap<String, IceRenderPresetMaterial> presets, HashMap<String, IceRenderMaterialParameterDefinition> definitions, float[] color, String colorTexture, float transparency, String alphaTexture, boolean doubleSided, String[] mappedTextures, boolean castShadows, float brightness, int shadowQuality)
	{
		ArrayList<IceRenderMaterialParameter> all = new ArrayList<IceRenderMaterialParameter>();
		all.add(new IceRenderMaterialParameter(0, "__shader0", shader));
		all.addAll(params);
		if (color != null)
		{
			updateOrAddParameter(all, 0, "diffuse_color", 0, new float[] { color[0], color[1], color[2] });
		}
		if (colorTexture != null)
		{
			updateOrAddParameter(all, 0, "diffuse_texture", 0, colorTexture);
		}
		if (alphaTexture != null)
		{
			updateOrAddParameter(all, 0, "alpha_texture", 0, alphaTexture);
		}
		updateOrAddParameter(all, 0, "transparency", 0, Float.valueOf(transparency));
		updateOrAddParameter(all, 0, "double_sided", 0, Boolean.valueOf(doubleSided));
		updateOrAddParameter(all, 0, "brightness", 0, Float.valueOf(brightness));
		updateOrAddParameter(all, 0, "shadow_quality", 0, Integer.valueOf(shadowQuality));
		if (mappedTextures != null)
		{
			for (MappedTextureType type : MappedTextureType.values())
			{
				if (type.ordinal() < mappedTextures.length && mappedTextures[type.ordinal()] != null)
				{
					updateOrAddParameter(all, 0, type.name().toLowerCase() + "_texture", 0, mappedTextures[type.ordinal()]);
				}
			}
		}
		return IceRenderMaterial.getNewOrExistingMaterial(id, all, castShadows);
	}

	/**
	 * One more than the highest shader index the parameters use.
	 */
	public static int getAvailableShaderIndex(ArrayList<IceRenderMaterialParameter> params)
	{
		int highest = -1;
		for (IceRenderMaterialParameter param : params)
		{
			highest = Math.max(highest, param.getShaderIndex());
		}
		return highest + 1;
	}

	/**
	 * The parameter of that name and shader, or null.
	 */
	public static IceRenderMaterialParameter getParameter(ArrayList<IceRenderMaterialParameter> params, int shaderIndex, String name)
	{
		for (IceRenderMaterialParameter param : params)
		{
			if (param.getShaderIndex() == shaderIndex && param.getName().equals(name))
			{
				return param;
			}
		}
		return null;
	}

	/**
	 * Replaces the parameter of that name and shader (searchIndex) with one of newIndex and the
	 * value, or adds it.
	 */
	public static void updateOrAddParameter(ArrayList<IceRenderMaterialParameter> params, int searchIndex, String name, int newIndex, Object value)
	{
		for (int i = 0; i < params.size(); i++)
		{
			IceRenderMaterialParameter param = params.get(i);
			if (param.getShaderIndex() == searchIndex && param.getName().equals(name))
			{
				params.set(i, new IceRenderMaterialParameter(newIndex, name, value));
				return;
			}
		}
		params.add(new IceRenderMaterialParameter(newIndex, name, value));
	}
}
