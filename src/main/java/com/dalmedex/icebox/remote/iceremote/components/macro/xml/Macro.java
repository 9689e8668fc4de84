/*
 * Holds one macro read from XML: its id, description, optional flags and icon, and an ordered list
 * of actions taken from an Actions wrapper element. Each child element name is mapped to one
 * concrete action class, and the list keeps the order the elements have in the file. The class
 * only stores these values and runs no action itself.
 */
package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * A macro is the combination of actions that can be executed by loading a
 * macro.xml file on the client.
 */

@XmlType(name = "Macro")
public class Macro
{
	private String id;
	private String description;
	private boolean solveRequired;
	private String iconFile;
	/**
	 * Defaults to true, so a macro without an executable attribute counts as executable;
	 * solveRequired defaults to false in the same way.
	 */
	private boolean executable = true;

	/**
	 * Starts out empty rather than null, so a macro with no Actions element still yields an empty
	 * list.
	 */
	private List<AbstractAction> actions = new ArrayList<AbstractAction>();

	@XmlAttribute(name = "id")
	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	@XmlAttribute(name = "description")
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	@XmlAttribute(name = "solveRequired", required = false)
	public boolean isSolveRequired()
	{
		return solveRequired;
	}

	public void setSolveRequired(boolean solveRequired)
	{
		this.solveRequired = solveRequired;
	}

	@XmlAttribute(name = "iconFile", required = false)
	public String getIconFile()
	{
		return iconFile;
	}

	public void setIconFile(String iconFilePath)
	{
		this.iconFile = iconFilePath;
	}

	@XmlAttribute(name = "executable", required = false)
	public boolean isExecutable()
	{
		return executable;
	}

	public void setExecutable(boolean executable)
	{
		this.executable = executable;
	}

	/**
	 * An action element is read only if its name appears here, so a new action class needs an
	 * entry mapping its element name to its type.
	 */
	@XmlElementWrapper(name = "Actions")
	@XmlElements(
	{ @XmlElement(name = "AttachEntityToAvatarAction", type = AttachEntityToAvatarAction.class),
			@XmlElement(name = "DetachEntityFromAvatarAction", type = DetachEntityFromAvatarAction.class),
			@XmlElement(name = "HighlightAction", type = HighlightAction.class),
			@XmlElement(name = "LoadFileAction", type = LoadFileAction.class),
			@XmlElement(name = "NewFileAction", type = NewFileAction.class),
			@XmlElement(name = "PowerPointNextAction", type = PowerPointNextAction.class),
			@XmlElement(name = "PowerPointPreviousAction", type = PowerPointPreviousAction.class),
			@XmlElement(name = "PropertyAction", type = PropertyAction.class),
			@XmlElement(name = "TagVisibilityAction", type = TagVisibilityAction.class),
			@XmlElement(name = "VisibilityAction", type = VisibilityAction.class),
			@XmlElement(name = "WaitAction", type = WaitAction.class) })
	public List<AbstractAction> getActions()
	{
		return actions;
	}

	public void setActions(List<AbstractAction> actions)
	{
		this.actions = actions;
	}
}
