package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import net.lanmerex.icelib.quote.count.SummaryCountCategory;

/**
 * Product hook for the categories counted in the quote summary.
 */
public interface IceQuoteSummaryAdapter {

  /**
   * A list of Summary Count Categories (aka Widgets) and what they count.
   * 
   * @return List Summary Count Categories
   */
  List<SummaryCountCategory> getSummaryCountCategories();

}
