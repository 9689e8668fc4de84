/*
 * Root element for a single ribbon button. It inherits text, size, images, tag and command handler
 * from its superclasses and adds the orientation property element. @XmlSeeAlso brings
 * RibbonListButton into any JAXB context built from this class.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.dalmedex.icecore.icecad.ice.ribbon.OrientationNode.Orientation;

@XmlRootElement(name="RibbonButton", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(RibbonListButton.class)
public class RibbonButton extends RibbonCommandItem {
	
	@XmlElement(name="RibbonButton.Orientation", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private OrientationNode orientationNode;

	/**
	 * Replaces any previous orientation node; a button that never calls this writes no orientation
	 * element.
	 */
	public void setOrientation(Orientation orientation) {
		orientationNode = new OrientationNode();
		orientationNode.setOrientation(orientation);
	}

	/**
	 * Prints the XAML for a button that holds only a command, marshalled with a context created
	 * from RibbonTab.class.
	 */
	public static void main(String[] args) throws Exception {
		RibbonButton button = new RibbonButton();
		button.setCommand("MyCommand");
		JAXBContext.newInstance(RibbonTab.class).createMarshaller().marshal(button, System.out);
	}
}
