/*
 * Wraps one RibbonPanelSource as its child element. IceCadRibbon adds the panel to the tab, sets
 * the source and only then fills it, so the source must be set before marshalling or the panel
 * writes no source.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RibbonPanel", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class RibbonPanel {
	
	@XmlElement(name="RibbonPanelSource", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private RibbonPanelSource source;

	public void setSource(RibbonPanelSource source) {
		this.source = source;
	}

}
