/*
 * Caches renderer materials in a static map, so that each combination of type, shadow casting and
 * parameter list yields one shared instance. getNewOrExistingMaterial builds a text key and
 * creates a material only on a miss; name lookups fall back to the caller's default.
 */
package net.dalmedex.material;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A renderer material: its type (shader name) and parameters. Materials with the same type and
 * parameters are shared.
 */
public class IceRenderMaterial
{
	private static final HashMap<String, IceRenderMaterial> materials = new HashMap<String, IceRenderMaterial>();

	private final String type;
	private final ArrayList<IceRenderMaterialParameter> params;
	private final boolean castsShadows;

	private IceRenderMaterial(String type, ArrayList<IceRenderMaterialParameter> params, boolean castsShadows)
	{
		this.type = type;
		this.params = params != null ? params : new ArrayList<IceRenderMaterialParameter>();
		this.castsShadows = castsShadows;
	}

	/**
	 * The shared material of that type, parameters and shadow casting, made when there is none.
	 */
	public static synchronized IceRenderMaterial getNewOrExistingMaterial(String type, ArrayList<IceRenderMaterialParameter> params, boolean castsShadows)
	{
		// For example, type "Floor" with castsShadows true and a list starting with a shader-0
		// "__shader0"="matte" parameter gives "Floor|true|[0:__shader0=matte, ...]". The key
		// follows list order, so the same parameters in another order make a second material, and
		// a null list shares the key of an empty one.
		String key = type + "|" + castsShadows + "|" + (params != null ? params.toString() : "[]");
		IceRenderMaterial material = materials.get(key);
		if (material == null)
		{
			// The list is copied so that later changes to the caller's list do not alter the
			// cached material; the parameter objects themselves are shared.
			material = new IceRenderMaterial(type, params != null ? new ArrayList<IceRenderMaterialParameter>(params) : null, castsShadows);
			materials.put(key, material);
		}
		return material;
	}

	public String getType()
	{
		return type;
	}

	public ArrayList<IceRenderMaterialParameter> getParams()
	{
		return params;
	}

	public boolean castsShadows()
	{
		return castsShadows;
	}

	private IceRenderMaterialParameter find(String name)
	{
		// Returns the first parameter with that name, whatever its shader index.
		for (IceRenderMaterialParameter param : params)
		{
			if (param.getName().equals(name))
			{
				return param;
			}
		}
		return null;
	}

	public boolean getBooleanValue(String name, boolean defaultValue)
	{
		IceRenderMaterialParameter param = find(name);
		return param != null ? param.getBooleanValue() : defaultValue;
	}

	public String getStringValue(String name, String defaultValue)
	{
		IceRenderMaterialParameter param = find(name);
		return param != null && param.getValue() != null ? String.valueOf(param.getValue()) : defaultValue;
	}
}
