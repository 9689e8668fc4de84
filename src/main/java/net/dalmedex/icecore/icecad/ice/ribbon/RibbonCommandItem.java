/*
 * Base for ribbon items that carry a command. setCommand builds a new RibbonCommandHandler on each
 * call, which is written as the RibbonCommandItem.CommandHandler property element; items never
 * given a command write none.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlSeeAlso(RibbonButton.class)
public abstract class RibbonCommandItem extends RibbonItem {
	
	@XmlElement(name="RibbonCommandItem.CommandHandler", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private RibbonCommandHandler commandHandler;

	public void setCommand(String command) {
		commandHandler = new RibbonCommandHandler();
		commandHandler.setCommand(command);
	}
	
}
