package net.dalmedex.icecore.basemodule.util;

/**
 * Keeps whether an entity is selected.
 */
public class SelectionHandler
{
	private boolean selected = false;

	public SelectionHandler()
	{
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}
}
