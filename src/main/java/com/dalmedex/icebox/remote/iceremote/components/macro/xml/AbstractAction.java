package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import javax.xml.bind.annotation.XmlTransient;

/**
 * Implement this class to provide various actions to be done to the 3D scene
 * controlled by the IceRemote server. Actions can be chained together, thus
 * creating "macros." Subclasses of this class should all implement public
 * getters and setters for parameters such as tag names that are needed to
 * execute the action.
 */

@XmlTransient
public abstract class AbstractAction
{
	/**
	 * Performs this action's effect; subclasses read their parameters from the XML-bound
	 * properties set before this is called.
	 */
	abstract public void execute();
}
