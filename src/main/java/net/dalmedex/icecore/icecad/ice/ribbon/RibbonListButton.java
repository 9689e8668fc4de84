/*
 * A button that also holds child items, which getQuoteButton fills with per-manufacturer
 * sub-buttons. Children are kept in insertion order and written as any-element content, each under
 * its own root element name.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name="RibbonListButton", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(RibbonSplitButton.class)
public class RibbonListButton extends RibbonButton implements RibbonItemContainer {
	
	@XmlAnyElement
	private final List<RibbonItem> ITEMS;
	
	public RibbonListButton(){
		ITEMS = new ArrayList<RibbonItem>();
	}

	@Override
	public void add(RibbonItem child, RibbonTab tab) {
		ITEMS.add(child);	
	}

}
