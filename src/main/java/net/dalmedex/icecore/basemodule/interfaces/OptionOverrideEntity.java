/*
 * Declares entities that hold an override option next to their current type and option, and that
 * expose their description and modified flag.
 */
package net.dalmedex.icecore.basemodule.interfaces;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public interface OptionOverrideEntity {
	public void setOverrideOption(OptionObject oo);
	public OptionObject getOverrideOption();
	public String getDescription();
	public TypeObject getCurrentType();
	public void setModified(boolean b);
	public OptionObject getCurrentOption();
}
