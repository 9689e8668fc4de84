/*
 * Holds a ribbon tab's title, id and panels for XML marshalling, and collects the ids of items
 * placed in it; setTag must be called after all items are added, because the Tag attribute is only
 * rebuilt there.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement(name="RibbonTab",namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class RibbonTab {
	@XmlAttribute(name="Title")
	private String title;
	
	@XmlAttribute(name="Id")
	private String key;
	
	@XmlAttribute(name="Tag")
	private String tag;

	@XmlElement(name="RibbonPanel",namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
	private final Set<RibbonPanel> PANELS = new HashSet<RibbonPanel>();
	@XmlTransient
	private final Set<String> itemIds = new HashSet<String>();

	public void setTitle(String title) {
		this.title=title;
	}
	public void setKey(String key) {
		this.key=key;
	}

	/**
	 * Null ids are dropped, and duplicates collapse because the ids live in a set.
	 */
	public void addItemId(String id) {
		if(id!=null)
			itemIds.add(id);
	}
	/**
	 * Joins the ids with commas, so ids A and B give "A,B" or "B,A", since a HashSet has no fixed
	 * order; with no ids the tag is an empty string.
	 */
	public void setTag() {
		StringBuilder sb = new StringBuilder();
		for(String itemId:itemIds) {
			if(sb.length()>0)
				sb.append(",");
			sb.append(itemId);
		}
		tag=sb.toString();
	}

	public void add(RibbonPanel panel) {
		PANELS.add(panel);
	}
}
