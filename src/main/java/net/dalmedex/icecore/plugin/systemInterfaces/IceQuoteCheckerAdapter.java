package net.dalmedex.icecore.plugin.systemInterfaces;

import net.lanmerex.icelib.report.generalquote.QuoteChecker;

/**
 * Allows customization of the quote checker
 */
public interface IceQuoteCheckerAdapter {

  /**
   * Quote checker to use for the given account number.
   */
  public QuoteChecker getChecker(String accountNumber);
  public String getProductManufacturer();

}
