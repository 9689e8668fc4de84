/*
 * Callback asking for a zoom to the given location data, naming the view the request came from.
 */
package com.dalmedex.icebox.icecore.reporttable.ui.listeners;

import com.dalmedex.icebox.icecore.reporttable.data.providers.LocationData;

import net.lanmerex.icelib.main.commandmodules.IceViews;

@FunctionalInterface
public interface ZoomToActionListener {
	public void zoomTo(LocationData locationIds, IceViews.ICE_VIEW sourceView);
}
