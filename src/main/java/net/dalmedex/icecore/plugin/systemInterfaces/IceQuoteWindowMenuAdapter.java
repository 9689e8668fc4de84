package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.JMenuItem;

import net.lanmerex.icelib.report.Report;

/**
 * Deals with menus on the quote window
 */
public interface IceQuoteWindowMenuAdapter {

  /**
   * Builds the file menu items
   */
  public List<JMenuItem> buildFileMenu();


  /**
   * Builds the sif menu items
   * 
   * @param selectedReport
   */
  public List<JMenuItem> buildFileSifMenu(final Report selectedReport);


  /**
   * Builds the specialized menu items for view for the selected report.
   * 
   * @param selectedReport
   */
  public List<JMenuItem> buildViewReportSpecificMenuItems(final Report selectedReport);


  /**
   * Builds the view menu items
   */
  public List<JMenuItem> buildViewMenu();


  /**
   * Builds the settings menu items
   * 
   * @param currentLabelFontSize
   */
  public List<JMenuItem> buildSettingsMenu(final int currentLabelFontSize);


  /**
   * Builds the menu items for help
   */
  public List<JMenuItem> buildHelpMenu();
}
