/*
 * Implemented by types that hold ribbon items. The tab is passed so an implementation may record
 * the item with it, as RibbonPanelSource does.
 */
package net.dalmedex.icecore.icecad.ice.ribbon;

public interface RibbonItemContainer {

	public void add(RibbonItem item, RibbonTab tab);

}
