/*
 * Holds one image path and writes it as the UriSource attribute of a BitmapImage element in the
 * WPF presentation namespace; RibbonButtonImage and RibbonButtonLargeImage each wrap one instance.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="BitmapImage", namespace="http://schemas.microsoft.com/winfx/2006/xaml/presentation")
@XmlAccessorType(XmlAccessType.FIELD)
public class BitmapImageWrapper {

	@XmlAttribute(name="UriSource")
	private String uriSource;

	public void setUriSource(String uriSource) {
		this.uriSource = uriSource;
	}
	
}
