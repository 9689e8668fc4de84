/*
 * Models the RibbonButton.Orientation property element. setOrientation builds a nested
 * OrientationWrapper, which writes the enum constant's name as the text of an inner Orientation
 * element in the presentation namespace. Vertical, for example, becomes an Orientation element
 * with the text Vertical inside a RibbonButton.Orientation element.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name="RibbonButton.Orientation", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class OrientationNode {
	
	public static enum Orientation {
		Horizontal,
		Vertical
	}
	
	@XmlElement(name="Orientation", namespace="http://schemas.microsoft.com/winfx/2006/xaml/presentation")
	private OrientationWrapper wrapper;

	/**
	 * Each call replaces the wrapper. Until the first call the field is null and no inner
	 * Orientation element is written.
	 */
	public void setOrientation(Orientation orientation) {
		wrapper = new OrientationWrapper();
		wrapper.setOrientation(orientation);
	}
	
	@XmlRootElement(name="Orientation", namespace="http://schemas.microsoft.com/winfx/2006/xaml/presentation")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class OrientationWrapper {
		
		@XmlValue
		private Orientation orientation;

		public void setOrientation(Orientation orientation) {
			this.orientation = orientation;
		}
		
	}
}
