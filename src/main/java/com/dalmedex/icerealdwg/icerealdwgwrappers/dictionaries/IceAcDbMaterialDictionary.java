package com.dalmedex.icerealdwg.icerealdwgwrappers.dictionaries;

import java.util.HashMap;
import java.util.Map;

/**
 * The drawing's material dictionary: its materials by object id.
 */
public class IceAcDbMaterialDictionary
{
	private final HashMap<Long, IceAcDbMaterial> materialMap = new HashMap<Long, IceAcDbMaterial>();

	public IceAcDbMaterialDictionary(Map<Long, IceAcDbMaterial> materials)
	{
		if (materials != null)
		{
			materialMap.putAll(materials);
		}
	}

	/**
	 * The materials keyed by object id. The map is the dictionary's own.
	 */
	public HashMap<Long, IceAcDbMaterial> getMaterialMap()
	{
		return materialMap;
	}
}
