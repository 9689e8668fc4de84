package net.dalmedex.i3d;

import java.util.EnumMap;

/**
 * The options block at the head of an I3D file. Each option is either absent or set to true or
 * false; getOption reads an absent option as false.
 */
public class I3dOptionsHeader
{
	/**
	 * The options an I3D file can carry. The ordinal is the bit an option takes in the stored
	 * header, so new options go at the end.
	 */
	public enum Option
	{
		explodedGeometry,
		namedShapes,
		storeNormals,
		vertexShading,
		textures,
		cameras,
		compressed,
		doubleSidedRendering,
		bookmarks,
		pathtype,
		geometryTextures,
		betterMaterials,
		betterReferences
	}

	private final EnumMap<Option, Boolean> options = new EnumMap<Option, Boolean>(Option.class);

	public void setOption(Option option, boolean value)
	{
		options.put(option, value);
	}

	public boolean getOption(Option option)
	{
		Boolean value = options.get(option);
		return value != null && value.booleanValue();
	}

	public boolean hasOption(Option option)
	{
		return options.containsKey(option);
	}

	/**
	 * Bit n is set when the option with ordinal n is present.
	 */
	int getPresentMask()
	{
		int mask = 0;
		for (Option option : options.keySet())
		{
			mask |= 1 << option.ordinal();
		}
		return mask;
	}

	/**
	 * Bit n is set when the option with ordinal n is present and true.
	 */
	int getValueMask()
	{
		int mask = 0;
		for (Option option : options.keySet())
		{
			if (getOption(option))
			{
				mask |= 1 << option.ordinal();
			}
		}
		return mask;
	}

	/**
	 * Rebuilds the options from the two masks written by getPresentMask and getValueMask. Bits
	 * beyond the known options are ignored.
	 */
	void setMasks(int presentMask, int valueMask)
	{
		options.clear();
		for (Option option : Option.values())
		{
			int bit = 1 << option.ordinal();
			if ((presentMask & bit) != 0)
			{
				options.put(option, (valueMask & bit) != 0);
			}
		}
	}
}
