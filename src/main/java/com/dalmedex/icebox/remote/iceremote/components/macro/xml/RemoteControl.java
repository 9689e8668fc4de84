package com.dalmedex.icebox.remote.iceremote.components.macro.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Root of a macro file: the set of macros offered as buttons on the remote control, in document
 * order, each a Macro element.
 */
@XmlRootElement(name = "RemoteControl")
@XmlType(name = "RemoteControl")
public class RemoteControl
{
	/**
	 * Starts empty, so a file without macros yields an empty list rather than null.
	 */
	private List<Macro> macros = new ArrayList<Macro>();

	@XmlElement(name = "Macro")
	public List<Macro> getMacros()
	{
		return macros;
	}

	public void setMacros(List<Macro> macros)
	{
		this.macros = macros;
	}
}
