package com.dalmedex.icebox.icecore.libraries.system;

import java.util.List;

/**
 * Item filter contract. filterItems returns an empty list rather than null, while getDefaultItem
 * may return null.
 */
public interface LibraryItemFilter
{
    /**
     * Filters all the items from the given list of items
     *
     * @param currentItemList The list of items to filter
     * @return The list of filtered items. If no items remain, an empty list is returned.
     */
    public List<IceLibraryItemShell> filterItems(List<IceLibraryItemShell> currentItemList);

    /**
     * Gets the default item
     *
     * @param currentItemList The list of items to get the default item from
     * @return The default item. A return value of null means that none of the current items meet the defaulting criteria.
     */
    public IceLibraryItemShell getDefaultItem(List<IceLibraryItemShell> currentItemList);

    /**
     * Checks to see if the lone item is filtered here.
     *
     * @param item The item to filter
     * @return true if the item is valid
     */
    public boolean isValidItem(IceLibraryItemShell item);
}
