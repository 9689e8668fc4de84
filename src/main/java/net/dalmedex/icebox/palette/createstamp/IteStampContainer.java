package net.dalmedex.icebox.palette.createstamp;

import javax.swing.tree.TreePath;

/**
 * What the user entered for a new typical (stamp): the palette folder it goes to, its name and
 * description, and whether it is kept for all sessions or only this one.
 */
public class IteStampContainer
{
	private final TreePath path;
	private final String name;
	private final String description;
	private final boolean saveForAllSessions;

	public IteStampContainer(TreePath path, String name, String description, boolean saveForAllSessions)
	{
		this.path = path;
		this.name = name;
		this.description = description;
		this.saveForAllSessions = saveForAllSessions;
	}

	public TreePath getPath()
	{
		return path;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isSaveForAllSessions()
	{
		return saveForAllSessions;
	}
}
