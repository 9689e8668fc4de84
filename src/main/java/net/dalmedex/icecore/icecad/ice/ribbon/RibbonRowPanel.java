/*
 * Groups ribbon items into one row for XML marshalling, and each added item also has its id
 * recorded on the given tab, which later folds those ids into its Tag attribute.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="RibbonRowPanel",namespace="clr-namespace:Autodesk.Windows;assembly=AdWindows")
@XmlAccessorType(XmlAccessType.FIELD)
public class RibbonRowPanel extends RibbonItem implements RibbonItemContainer {
	@XmlAnyElement
	private final List<RibbonItem> ITEMS=new ArrayList<RibbonItem>();

	@Override
	public void add(RibbonItem item,RibbonTab tab) {
		ITEMS.add(item);
		tab.addItemId(item.getId());
	}
}
