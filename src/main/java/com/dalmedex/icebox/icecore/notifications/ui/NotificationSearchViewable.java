/*
 * Implements the icelib SearchViewable contract for finding notifications; the text, search-item
 * and search-filter accessors each return null.
 */
package com.dalmedex.icebox.icecore.notifications.ui;

import java.util.Collection;

import net.lanmerex.icelib.ui.dataEditor.searchview.SearchItem;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchViewable;
import net.lanmerex.icelib.ui.dataEditor.searchview.filters.SearchFilter;

/**
 * The searchViewable to find notifications.
 */
public class NotificationSearchViewable implements SearchViewable
{

	@Override
	public String getText()
	{
		return null;
	}

	@Override
	public Collection<SearchItem> getAllSearchItems()
	{
		return null;
	}

	@Override
	public Collection<SearchFilter> getSearchFilters()
	{
		return null;
	}

}
