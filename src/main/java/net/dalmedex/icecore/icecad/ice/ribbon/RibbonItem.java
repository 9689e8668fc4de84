/*
 * Holds the properties shared by all ribbon items and maps them by field access. Text, size, both
 * images and the command-document tag become elements or attributes under the subclass's own root
 * element. Reference fields left null are omitted, while ShowText and ShowImage are primitives and
 * are always written, false by default. The size setter builds a fresh wrapper node, whereas the
 * image setters store the object passed in.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import net.dalmedex.icecore.icecad.ice.ribbon.RibbonItemSizeNode.RibbonItemSize;

@XmlSeeAlso({RibbonCommandItem.class,RibbonRowPanel.class,RibbonRowBreak.class})
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class RibbonItem {

	@XmlElement(name="RibbonItem.Text", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private String text;
	@XmlElement(name="RibbonItem.Size", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private RibbonItemSizeNode ribbonItemSizeNode;
	@XmlAttribute(name="ShowText")
	private boolean showText;
	@XmlAttribute(name="ShowImage")
	private boolean showImage;
	// RibbonPanelSource.add reads this id to register the item with the tab; it stays null for
	// items that never set it, such as RibbonRowBreak.
	@XmlAttribute(name="Id")
	private String id;
	@XmlElement(name="RibbonItem.Image", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private RibbonButtonImage image;
	@XmlElement(name="RibbonItem.LargeImage", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private RibbonButtonLargeImage largeImage;
	// The enum constant's name is written as the Tag attribute, for example
	// Tag="ICE_CAD_DOCUMENT".
	@XmlAttribute(name="Tag")
	private RibbonCommandDocument ribbonCommandDocument;

	public void setText(String text){
		this.text = text;
	}

	public void setRibbonItemSize(RibbonItemSize ribbonItemSize){
		ribbonItemSizeNode = new RibbonItemSizeNode();
		ribbonItemSizeNode.setRibbonItemSize(ribbonItemSize);
	}

	public void setShowText(boolean showText){
		this.showText = showText;
	}

	public void setShowImage(boolean showImage){
		this.showImage = showImage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public void setImage(RibbonButtonImage image){
		this.image = image;
	}

	public void setLargeImage(RibbonButtonLargeImage largeImage){
		this.largeImage = largeImage;
	}

	public void setRibbonCommandDocument(RibbonCommandDocument ribbonCommandDocument){
		this.ribbonCommandDocument = ribbonCommandDocument;
	}

}
