package net.dalmedex.icecore.plugin.systemInterfaces;

import javax.swing.Icon;

import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.report.ReportType;

/**
 * Quote adapter to provide stuff important to the quote engine
 */
public interface IceQuoteAdapter {

  /**
   * The name for the quote menu item
   */
  public String getQuoteMenuName();


  /**
   * The icon for the quote menu item
   */
  public Icon getQuoteIcon();


  /**
   * Sets up the action & its icon
   */
  public IceAction getQuoteAction();


  /**
   * Some products might want a different quote if from an open command
   * 
   * @param commandIfFromOpen
   * @return true if the quote for the open command should be shown
   */
  public boolean shouldShowQuoteFromOpenCommand(final String commandIfFromOpen);
  /**
   * Counterpart of shouldShowQuoteFromOpenCommand: shows the product's own quote for a solution
   * reached through an open command.
   */
  public void showQuoteForOpenCommand(final Solution solution);


  /**
   * Mechanism for the quote system to get a list of all the report types
   * available in the product.
   */
  ReportType[] getAllReportTypes();


  /**
   * Manufacturer name, shortened.
   */
  String getManufacturerQuoteShortName();


  /**
   * Allows manufacturers to customize the name used for non-visible items in
   * quotes.
   */
  String getQuoteTypeNameForNonVisibleItems();


  /**
   * Manufacturer name for the quote.
   */
  String getManufacturerQuoteLongName();
}
