/*
 * Declares an empty class with no fields or methods; CatalogItemsTable only keeps an unused list
 * of it.
 */
package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary;

public class PaintableTableCategory
{
}
