package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;
import java.util.Map;

import net.lanmerex.icelib.quote.QuoteSummary;

/**
 * Profile adapter to hook in all the product-specific initialization
 */
public interface IceProfileAdapter {

  /**
   * Handles the active catalogs.
   * 
   * @param activeCatalogs
   */
  public void handleActiveCatalogs(Map<String, String> activeCatalogs);


  /**
   * The used catalogs that should be retained.
   */
  public List<String> getUsedCatalogsToRetain();


  /**
   * Handles the quote summary.
   * 
   * @param summary
   */
  public void handleQuoteSummary(QuoteSummary summary);
}
