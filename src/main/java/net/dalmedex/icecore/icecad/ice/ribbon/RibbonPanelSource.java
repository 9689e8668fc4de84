/*
 * Top-level item container of a panel. Title becomes an attribute, and items are written in
 * insertion order as any-element content. Adding an item also hands its id to the tab, so the ids
 * of items placed directly here, such as the large Palette, Properties and Link buttons, reach the
 * tab.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlRootElement(name="RibbonPanelSource", namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso(RibbonItem.class)
public class RibbonPanelSource implements RibbonItemContainer {

	@XmlAttribute(name="Title")
	private String title;
	
	@XmlAnyElement
	private final List<RibbonItem> ITEMS;
	
	public RibbonPanelSource(){
		ITEMS = new ArrayList<RibbonItem>();
	}

	public void setTitle(String title){
		this.title = title;
	}
	
	@Override
	public void add(RibbonItem child, RibbonTab tab) {
		ITEMS.add(child);	
		// The id is passed as it is, including null for items that never set one.
		tab.addItemId(child.getId());
	}
}
