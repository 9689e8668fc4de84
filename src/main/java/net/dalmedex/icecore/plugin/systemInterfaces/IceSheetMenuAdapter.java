package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.List;

import javax.swing.JMenuItem;

/**
 * Adapter to handle sheet menus
 */
public interface IceSheetMenuAdapter {

  /**
   * Builds the specialized menu items for file menu
   */
  public abstract List<JMenuItem> buildFileMenu();


  /**
   * Builds the specialized menu items for edit
   */
  public abstract List<JMenuItem> buildEditMenu();


  /**
   * Builds the specialized menu items for view
   */
  public abstract List<JMenuItem> buildViewMenu();

  /**
   * Builds the specialized menu items for Popup
   */
  public abstract List<JMenuItem> buildPopupMenu();

}
