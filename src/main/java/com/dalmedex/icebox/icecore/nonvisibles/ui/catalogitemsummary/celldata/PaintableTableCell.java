package com.dalmedex.icebox.icecore.nonvisibles.ui.catalogitemsummary.celldata;

// this interface is used for sorting
public interface PaintableTableCell extends Comparable<PaintableTableCell>
{

}
