/*
 * Runs a daemon thread that polls JVM heap figures and a solution-wide vertex total once a second
 * and shows them in a progress bar, coloured by thresholds. start creates the one static instance
 * and launches it. run loops while IceBoxApp.MEMORY_DEBUG is true and hides the bar when the flag
 * turns false. Pressing the right mouse button on the bar opens a popup whose items open a memory
 * dialog or toggle vertex warnings, and the solution-setting callbacks keep that toggle in step
 * with setting 19.
 */
package net.lanmerex.utilities;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.MemoryUI;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icecomponents.ICEProgressState;
import net.lanmerex.icelib.custom.CustomItem;
import net.lanmerex.icelib.events.SolutionSettingsChangedListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.dalmedex.icebox.utilities.IceProgressManager;

/**
 *
 * Provides a visualization of memory usage in ICE.
 *
 *
 */
public class MemoryDebug extends Thread implements MouseListener, ActionListener, SolutionSettingsChangedListener {

    /*========================================
     *           Private Fields
     *========================================*/
    private ICEProgressBar progressBar;

    /**
     * Holds the instance made by the latest start call; getMemoryDebug returns null before start
     * runs.
     */
    private static MemoryDebug memoryDebug = null;

    private static Color HOT_BAR = new Color(1,.42f,.42f);
    private static Color WARM_BAR = new Color(.94f,.94f,.42f);
    private static Color COLD_BAR = new Color(.44f,.81f,.44f);

    private static Color BACK_COLOR = new Color(.75f,.75f,.75f);
    private static Color FORE_COLOR = Color.black;
    private static Color MESSAGE_COLOR = Color.black;

    /**
     * These are percentages of the maximum heap still free: below 40 turns the bar warm and below
     * 20 turns it hot.
     */
    private static int MEMORY_HOT_T = 20;
    private static int MEMORY_WARM_T = 40;

    /**
     * Vertex count thresholds; raised on a 64-bit VM
     */
    private static int VERTICES_HOT_T = 1500000;
    private static int VERTICES_WARM_T = 500000;

    private JPopupMenu popupMenu;

    private JMenuItem iceMemoryItem;
    private JCheckBoxMenuItem displayVerticesToggle;

    static {
        // When the property contains "64", the warm vertex limit rises to 1,500,000 and the hot
        // limit to 3,000,000.
        if (System.getProperty("sun.arch.data.model").contains("64")) {
            VERTICES_HOT_T = 3000000;
            VERTICES_WARM_T = 1500000;
        }
    }

    /*========================================
     *              Constructors
     *========================================*/

    private MemoryDebug(ICEProgressBar progressBar_) {
        progressBar = progressBar_;
        setName("Memory Debug");

        popupMenu = new JPopupMenu();
        // A heavyweight popup can show above heavyweight components placed near the bar.
        popupMenu.setLightWeightPopupEnabled(false);
        iceMemoryItem = new JMenuItem("Configure ICE memory...");
        displayVerticesToggle = new JCheckBoxMenuItem("Display vertices warnings");

        iceMemoryItem.addActionListener(this);
        displayVerticesToggle.addActionListener(this);
        // The toggle starts selected; refreshSettings and solutionSettingChanged later set it from
        // the solution setting.
        displayVerticesToggle.setSelected(true);

        popupMenu.add(iceMemoryItem);
        popupMenu.add(displayVerticesToggle);
    }

    /**
     * Each call replaces memoryDebug with a new thread; the thread is a daemon, so it does not
     * keep the JVM alive.
     */
    public static void start(ICEProgressBar progressBar_) {
        memoryDebug = new MemoryDebug(progressBar_);
        memoryDebug.setDaemon(true);
        memoryDebug.start();
    }

    /*========================================
     *            Public Methods
     *========================================*/
    public void run() {
        Runtime runtime = Runtime.getRuntime();
        DecimalFormat format = new DecimalFormat();

        int totalMB = 0, usedMB = 0;
        int freeMB = 0;
        int allocatedMB = 0;
        ArrayList<ICEProgressState> statuses = new ArrayList<ICEProgressState>();

        progressBar.setVisible(true);
        progressBar.setForeground(FORE_COLOR);
        progressBar.setMessageColor(MESSAGE_COLOR);
        progressBar.setBackground(BACK_COLOR);
        progressBar.addMouseListener(this);

        progressBar.setToolTipText("Used memory");




        // If the flag is already false here, the loop never runs and the bar is hidden at once.
        if (IceBoxApp.MEMORY_DEBUG) {
            ICEProgressState status = new ICEProgressState(IceProgressManager.ICEProgressStatusOwnerID.MEMORY_DEBUG);
            statuses.add(status);
            progressBar.startProgress(statuses);
            while (IceBoxApp.MEMORY_DEBUG) {
                // Create Memory Information String
                totalMB = (int) (runtime.maxMemory() / 1024 / 1024);
                freeMB = (int) (runtime.freeMemory() / 1024 / 1024);
                allocatedMB = (int) (runtime.totalMemory() / 1024 / 1024);
                usedMB = allocatedMB - freeMB;
                // percentage of the maximum heap still available
                float percent = (totalMB - usedMB) / (totalMB / 100f);

                // Each colour check can override the one before, so hot wins over warm. For
                // example, with 1024 MB max and 900 MB used, percent = 124 / 10.24 ≈ 12.1, which
                // is below 20, so the bar is hot.
                progressBar.setBarColor(COLD_BAR);
                if (percent < MEMORY_WARM_T || Solution.totalNumberOfVerticesForCustomEntities > VERTICES_WARM_T) {
                    progressBar.setBarColor(WARM_BAR);
                }
                if (percent < MEMORY_HOT_T || Solution.totalNumberOfVerticesForCustomEntities > VERTICES_HOT_T) {
                    progressBar.setBarColor(HOT_BAR);
                }

                // The fill compares used memory with the allocated heap, not the ceiling; 300 used
                // of 512 allocated shows "300/512Mb".
                status.setGoal(allocatedMB);
                status.setCurrent(usedMB);
                status.setMessage(format.format(usedMB) + "/" + format.format(allocatedMB) + "Mb");
                progressBar.updateProgress(statuses);

                try {
                    // An interrupt is only printed; the loop goes on while the flag stays true.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        progressBar.setVisible(false);
        progressBar.endStatusDisplay(statuses);
    }

    /*========================================
    *          Implements MouseListener
    *========================================*/
    public void mouseClicked(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
        // The popup opens at the press point only for the third mouse button; other buttons do
        // nothing.
        if (e.getButton() == MouseEvent.BUTTON3) {
            popupMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }
    public void mouseReleased(MouseEvent e) {
    }



    /*========================================
     *          Implements ActionListener
     *========================================*/
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == iceMemoryItem) {
            System.out.println("Ice Memory Item");
            if (IceApp.IS_RELEASE_VERSION) {new MemoryUI('b');}
            else {
                IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "This feature is only available in release versions of ICE.", "Feature Unavailable", JOptionPane.INFORMATION_MESSAGE);
            }
        }
        else if (e.getSource() == displayVerticesToggle) {
            // Saves the toggle state in the solution setting and marks each CustomItem from the
            // breadth-first iterator modified before solve(). It then flags a redraw and fires
            // model events.
            Solution s = IceApp.getCurrentSolution();
            s.getSolutionSetting().setShowVertexCountWarning(displayVerticesToggle.isSelected());
            Iterator<CustomItem> iter = s.getBreadthFirstEnumerationIterator(CustomItem.class);

            CustomItem customItem;
            while (iter.hasNext()) {
                customItem = iter.next();
                customItem.setModified(true);
            }
            s.solve();
            s.setDirtyForSolutionRedraw();
            s.fireModelEvents();
        }

    }



    /*======================= implements SolutionSettingsChangedListener ============*/
    public void refreshSettings(SolutionSetting s) {
        // Uses the same setting id, 19, that solutionSettingChanged checks, so both paths drive
        // the toggle from one value.
        displayVerticesToggle.setSelected(s.getSettingValue(19));
    }

     public void solutionSettingChanged(SolutionSetting s, int settingType) {
        if (settingType == 19) {
            displayVerticesToggle.setSelected(s.getSettingValue(settingType));
        }
    }

    /*========================================
    *             Static Methods
    *========================================*/
    public static MemoryDebug getMemoryDebug() {return memoryDebug;}
}
