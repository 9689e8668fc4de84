/*
 * Models the RibbonItem.Size property element. setRibbonItemSize builds a nested
 * RibbonItemSizeWrapper, which writes the enum constant's name as the text of an inner
 * RibbonItemSize element. Large, for example, becomes a RibbonItemSize element with the text Large
 * inside a RibbonItem.Size element.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

@XmlRootElement(name="RibbonItem.Size", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class RibbonItemSizeNode {
	
	public static enum RibbonItemSize {
		Standard,
		Large
	}
	
	@XmlElement(name="RibbonItemSize", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private RibbonItemSizeWrapper wrapper;

	/**
	 * Each call replaces the wrapper. Until the first call the inner element is absent.
	 */
	public void setRibbonItemSize(RibbonItemSize ribbonItemSize) {
		wrapper = new RibbonItemSizeWrapper();
		wrapper.setRibbonItemSize(ribbonItemSize);
	}
	
	@XmlRootElement(name="RibbonItemSize", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class RibbonItemSizeWrapper {
		
		@XmlValue
		private RibbonItemSize ribbonItemSize;

		public void setRibbonItemSize(RibbonItemSize ribbonItemSize) {
			this.ribbonItemSize = ribbonItemSize;
		}
		
	}
}
