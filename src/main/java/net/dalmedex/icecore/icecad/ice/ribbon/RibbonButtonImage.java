/*
 * Models the RibbonItem.Image property element, which addButton uses for standard-size items.
 * setUriSource creates a fresh BitmapImageWrapper on each call, so the last path set is the one
 * written; until it is called, no BitmapImage child is written.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RibbonItem.Image", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class RibbonButtonImage {
	
	@XmlElement(name="BitmapImage", namespace="http://schemas.microsoft.com/winfx/2006/xaml/presentation")
	private BitmapImageWrapper wrapper;

	public void setUriSource(String uriSource) {
		wrapper = new BitmapImageWrapper();
		wrapper.setUriSource(uriSource);
	}
	
}
