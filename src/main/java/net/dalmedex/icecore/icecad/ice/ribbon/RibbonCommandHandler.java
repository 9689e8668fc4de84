/*
 * Models a command handler as two nested elements. An outer RibbonCommandHandler in the ribbon
 * namespace wraps an inner element of the same local name in the ICEcad UI namespace, and the
 * inner element's Command attribute carries the command string. setCommand replaces the inner
 * wrapper on each call.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RibbonCommandHandler", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class RibbonCommandHandler {
	
	@XmlElement(name="RibbonCommandHandler", namespace="clr-namespace:net.dalmedex.icecad.ui;assembly=ICEcad")
	private CommandWrapper wrapper;

	public void setCommand(String command) {
		wrapper = new CommandWrapper();
		wrapper.setCommand(command);
	}
	
	/**
	 * Shares its local name with the outer class, so only the namespace tells the two elements
	 * apart in the XML.
	 */
	@XmlRootElement(name="RibbonCommandHandler", namespace="clr-namespace:net.dalmedex.icecad.ui;assembly=ICEcad")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class CommandWrapper {
		
		@XmlAttribute(name="Command")
		private String command;

		public void setCommand(String command) {
			this.command = command;
		}
		
	}
}
