package net.dalmedex.icecore.inventory;

import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TypeableEntity;

/**
 * Gives the plan tags of an entity (such as a frame of a wall) that are shown with the tags of
 * the entity that holds it.
 */
public class InventoryPlanTagManager
{
	private final TypeableEntity entity;

	public InventoryPlanTagManager(TypeableEntity entity)
	{
		this.entity = entity;
	}

	/**
	 * The tags of the entity for the setting, one a line; empty when there are none.
	 */
	public String getTags(SolutionSetting setting)
	{
		if (entity == null)
		{
			return "";
		}
		String tags = entity.getMultiTags(setting);
		return tags == null ? "" : tags.trim();
	}

	/**
	 * The multi-tags with the manager's tags added on new lines. With skipRepeated set, tag lines
	 * that the text already holds are not added again (a door may be collected both as a door and
	 * as the door frame of its frame set).
	 */
	public static String append(String multitags, InventoryPlanTagManager manager, SolutionSetting setting, boolean skipRepeated)
	{
		String result = multitags == null ? "" : multitags;
		if (manager == null)
		{
			return result;
		}
		for (String line : manager.getTags(setting).split("\n"))
		{
			String tag = line.trim();
			if (tag.isEmpty())
			{
				continue;
			}
			if (skipRepeated && containsLine(result, tag))
			{
				continue;
			}
			if (!result.isEmpty())
			{
				result += "\n";
			}
			result += tag;
		}
		return result;
	}

	private static boolean containsLine(String text, String line)
	{
		for (String existing : text.split("\n"))
		{
			if (existing.trim().equals(line))
			{
				return true;
			}
		}
		return false;
	}
}
