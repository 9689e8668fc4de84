/*
 * Shows a fixed-size warning window when no running AutoCAD can be linked to, listing the
 * compatible versions found installed and offering Retry or Cancel. The constructor stores the
 * version set, builds the components and the grid layout in initDialog, then makes the window
 * visible. Both buttons close it through disposeDialog, and only Retry sets the flag that isRetry
 * reports afterwards. A nested renderer keeps the version list from looking selected, and main
 * builds a set of every AutoCADVersion value to show the window on its own.
 */
package net.dalmedex.icecore.icecad.ice.dialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.utilities.IceDialog;
import net.dalmedex.icecore.icecad.ice.util.AutoCADVersion;

public class CannotConnectCadDialog extends IceDialog {

    private static final long serialVersionUID = 7807626160257052095L;
    private static final String TITLE_TEXT = "Cannot Detect AutoCAD";
    private static final String MESSAGE_LINE_1 = "ICE cannot detect a running version of AutoCAD that it is able to link to.";
    private static final String MESSAGE_LINE_2 = "If AutoCAD is already running, quit and restart AutoCAD, then click Retry below.";
    private static final String MESSAGE_LINE_3 = "If AutoCAD is not running, start AutoCAD, then click Retry below.";
    private static final String INSTALLED_IN_LABLE = "ICE is compatible with these versions of AutoCAD installed on this computer:";
    private static final String RETRY = "Retry";
    private static final String CANCEL = "Cancel";
    /**
     * Versions shown in the list. initDialog reads it once, so it must be non-null, and an empty
     * set gives an empty list.
     */
    private final Set<AutoCADVersion> installedIn;
    /**
     * Stays false unless Retry is clicked; Cancel or any other way of closing the window leaves it
     * false.
     */
    private boolean retry = false;
    private JLabel warnLabel;
    private JLabel messageLine1Label;
    private JLabel messageLine2Label;
    private JLabel messageLine3Label;
    private JLabel installedInLabel;
    private JScrollPane installedInPane;
    private JList installedInList;
    private JButton retryButton;
    private JButton cancelButton;

    /**
     * Builds and shows the window in one step, so a caller only constructs it and then reads
     * isRetry. installedIn is assigned before initDialog because initDialog turns the set into the
     * list contents.
     */
    public CannotConnectCadDialog(final Set<AutoCADVersion> installedIn1) {
        super(IceApp.getAAppFrame(), true);
        this.installedIn = installedIn1;
        initDialog();
        setVisible(true);
    }

    private void initDialog() {
        setTitle(TITLE_TEXT);
        setResizable(false);
        // The warning icon is rescaled to 42 by 42 pixels with smooth scaling before it is wrapped
        // in a label.
        ImageIcon icon = new ImageIcon(IconConstants.WARNING_SOFT_ICON_SM
                .getImage().getScaledInstance(42, 42, Image.SCALE_SMOOTH));
        warnLabel = new JLabel(icon);
        messageLine1Label = new JLabel(MESSAGE_LINE_1);
        // Each text line gets a preferred size of 450 by 15, so the message rows share one width
        // and height.
        messageLine1Label.setPreferredSize(new Dimension(450, 15));
        messageLine2Label = new JLabel(MESSAGE_LINE_2);
        messageLine2Label.setPreferredSize(new Dimension(450, 15));
        messageLine3Label = new JLabel(MESSAGE_LINE_3);
        messageLine3Label.setPreferredSize(new Dimension(450, 15));
        installedInLabel = new JLabel(INSTALLED_IN_LABLE);
        installedInLabel.setPreferredSize(new Dimension(450, 15));
        // List entries follow the set's iteration order, so with a HashSet the order of the
        // versions is not fixed.
        installedInList = new JList(installedIn.toArray());
        installedInList.setCellRenderer(new DisabledCellRenderer());
        installedInPane = new JScrollPane(installedInList);
        installedInPane.setPreferredSize(new Dimension(400, 80));
        retryButton = new JButton(RETRY);
        retryButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // The flag is set before disposing, so it is already true when the caller reads
                // isRetry after the window closes.
                retry = true;
                disposeDialog();
            }

        });
        cancelButton = new JButton(CANCEL);
        cancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                disposeDialog();
            }

        });
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(retryButton);
        buttonPanel.add(cancelButton);
        buttonPanel.setPreferredSize(new Dimension(300, 50));

        // Column 0 holds the icon spanning five rows, and column 1 stacks the text lines, the
        // version list and the buttons. fill stays BOTH for every component while anchor and
        // insets change per row.
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridwidth = 1;
        gbc.gridheight = 5;
        gbc.insets = new Insets(0, 10, 0, 10);
        add(warnLabel, gbc);

        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridheight = 1;
        // gridy is still RELATIVE here, so the first message line goes to the top of column 1,
        // which is still empty; later rows set gridy explicitly.
        gbc.gridx = 1;

        gbc.insets = new Insets(15, 0, 0, 10);
        add(messageLine1Label, gbc);

        gbc.gridy = 2;
        gbc.insets = new Insets(5, 0, 0, 10);
        add(messageLine2Label, gbc);
        gbc.gridy = 3;
        add(messageLine3Label, gbc);
        gbc.gridy = 4;
        // A top inset of 20 separates the installed-versions heading from the three message lines
        // above it.
        gbc.insets = new Insets(20, 0, 0, 10);
        add(installedInLabel, gbc);
        gbc.gridy = 5;
        gbc.insets = new Insets(5, 0, 0, 10);
        add(installedInPane, gbc);
        gbc.gridy = 6;
        gbc.anchor = GridBagConstraints.CENTER;
        add(buttonPanel, gbc);
        // pack sizes the window from the preferred sizes set above, and setResizable(false) keeps
        // that size.
        pack();
    }

    /**
     * Hides and then disposes the window, releasing its native resources; both buttons close
     * through here.
     */
    private void disposeDialog() {
        this.setVisible(false);
        this.dispose();
    }

    /**
     * @return the retry
     */
    public boolean isRetry() {
        return retry;
    }

    /**
     * Standalone launcher that treats every AutoCADVersion value as installed; closing the window
     * exits the JVM.
     */
    public static void main(final String[] args) {
        Set<AutoCADVersion> installedVersions = new HashSet<AutoCADVersion>();
        for (AutoCADVersion version : AutoCADVersion.values()) {
            installedVersions.add(version);
        }
        CannotConnectCadDialog dialog = new CannotConnectCadDialog(
                installedVersions);
        dialog.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(final WindowEvent e) {
                System.exit(0);
            }

        });
        dialog.setVisible(true);
    }

    /**
     * Calls the default renderer with isSelected and cellHasFocus forced to false, so clicked
     * entries never show selection or focus highlighting and the list only displays the versions.
     */
    private class DisabledCellRenderer extends DefaultListCellRenderer {

        private static final long serialVersionUID = 8993309322589762538L;

        @Override
        public Component getListCellRendererComponent(final JList list,
                final Object value, final int index, final boolean isSelected,
                final boolean cellHasFocus) {
            Component comp = super.getListCellRendererComponent(list, value,
                    index, false, false);
            return comp;
        }

    }

}
