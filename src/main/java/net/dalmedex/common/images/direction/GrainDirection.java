package net.dalmedex.common.images.direction;

/**
 * The direction in which the grain of a texture image runs.
 */
public enum GrainDirection
{
	NORTH_SOUTH,
	EAST_WEST;

	/**
	 * The direction with the given name (case and separators ignored), or null when none matches.
	 */
	public static GrainDirection parse(String name)
	{
		if (name == null)
		{
			return null;
		}
		String wanted = name.trim().replace('-', '_').replace(' ', '_').toUpperCase();
		for (GrainDirection direction : values())
		{
			if (direction.name().equals(wanted))
			{
				return direction;
			}
		}
		return null;
	}
}
