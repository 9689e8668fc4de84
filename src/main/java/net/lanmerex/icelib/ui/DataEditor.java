/*
 * Opens a tabbed Swing window for editing world data once Solution.initWorld() has run. Each tab
 * holds a panel that is cast to Editor, and any tab switch calls refresh on every panel that
 * exists. The frame and tab pane are static, so each new DataEditor replaces them, and the static
 * repaintFrame acts on the frame built last.
 */
package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.main.Solution;

public class DataEditor implements FileNameConstants {
  /**
   * Static, so repaintFrame can reach it without an instance; each constructor call overwrites it.
   */
  static JFrame frmDataEditor;
  JPanel pnlTypes;
  JPanel pnlOptions;
  JPanel pnlAttributeProxies;
  static JTabbedPane pneTab;

  public DataEditor() {
    // Runs first, so the panels below are built only after the world has loaded.
    Solution.initWorld();
    pneTab = new JTabbedPane();
    pnlTypes = new PnlTypeObjects(this);
    pnlAttributeProxies = new PnlAttributeProxyObjects(this);
    pneTab.addTab("Types", pnlTypes);
    pneTab.addTab("Options", pnlOptions);
    pneTab.addTab("Attribute Proxies", pnlAttributeProxies);
    // Registered after the tabs are added, so adding the first tab does not call refresh before
    // frmDataEditor exists.
    pneTab.addChangeListener(new TabChangeListener());
    frmDataEditor = new JFrame("Data Editor");
    frmDataEditor.setBounds(100, 100, 500, 500);
    frmDataEditor.addWindowListener(new ClosingListener());
    frmDataEditor.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    frmDataEditor.getContentPane().setLayout(new BorderLayout());
    frmDataEditor.getContentPane().add(pneTab, BorderLayout.CENTER);
    frmDataEditor.setResizable(false);
    // pack resizes the frame to its preferred size, replacing the 500x500 from setBounds but
    // keeping the 100,100 position.
    frmDataEditor.pack();
    frmDataEditor.setVisible(true);
  }

  public void refresh() {
    ((Editor) pnlTypes).refresh();
    // The Options tab is added without a panel, so there is none to refresh.
    if (pnlOptions != null)
      ((Editor) pnlOptions).refresh();
    ((Editor) pnlAttributeProxies).refresh();
    // Paints the child components at once with the frame's graphics, instead of queueing a
    // repaint.
    frmDataEditor.paintComponents(frmDataEditor.getGraphics());
  }

  public void refresh2() {
    ((Editor) pnlTypes).refresh2();
    if (pnlOptions != null)
      ((Editor) pnlOptions).refresh2();
    ((Editor) pnlAttributeProxies).refresh2();
    frmDataEditor.paintComponents(frmDataEditor.getGraphics());
  }

  class TabChangeListener implements ChangeListener {
    /**
     * Called when the user switches tabs.
     */
    public void stateChanged(ChangeEvent e) {
      // Every tab switch refreshes all the panels, not just the selected one.
      refresh();
    }
  }

  class ClosingListener extends WindowAdapter {
    public void windowClosing(WindowEvent e) {
      long i = 0;
      long j = -1;
      super.windowClosing(e);
    }
  }

  public void dispose() {
    frmDataEditor.dispose();
  }

  /**
   * Works on whichever frame was created last.
   */
  public static void repaintFrame() {
    frmDataEditor.repaint();
  }

  public static void main(String args[]) {
    DataEditor dataEditor = new DataEditor();
  }
}
