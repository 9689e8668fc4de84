/*
 * A small modal window offering Run and Close for an auto-attach run in the data editor's main
 * frame. The constructor turns the frame's auto-attach slow mode on, then builds and shows the
 * window. Run turns slow mode off, calls runAutoAttachSifOptions with the static me reference, and
 * disposes the window. Close only hides and disposes it. A progress bar is published through a
 * static field, and with a null frame no content is built.
 */
package net.lanmerex.icelib.ui.dataEditor.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.utilities.IceDialog;

public class AutoAttachDialog extends IceDialog
{

    /**
     * The owning frame, stored only when the constructor receives a non-null one.
     */
    private DataEditorMainFrame iceSculp;
    public static boolean       slowMode = false;                      // default

    /**
     * A static field replaced by every initialize call, so it refers to the bar of the most
     * recently built window. It is added hidden.
     */
    public static JProgressBar  progressbar;
    public static boolean       stop     = false;
    private JButton             runbtn   = new JButton("Run");
    private JButton             closebtn = new JButton("Close");
    private JCheckBox           slowModeChk = new JCheckBox();
    /**
     * A static reference assigned at the end of the constructor, after initialize has returned.
     */
    private static AutoAttachDialog me;

    public AutoAttachDialog(DataEditorMainFrame iceSculp) throws HeadlessException
    {
        super(iceSculp);

        // With a null frame, initialize is skipped, so the window gets no components and the
        // constructor does not show it.
        if (iceSculp != null)
        {
            this.iceSculp = iceSculp;
            // Slow mode is switched on whenever the dialog is constructed with a frame; only the
            // Run action switches it off again.
            this.iceSculp.setAutoAttachSlowMode(true);
            this.initialize();
        }
        me = this;
    }


    /**
     * Builds the grid, the two buttons and the hidden progress bar. It makes the window modal and
     * shows it as its final steps, so every component is in place before display.
     */
    public void initialize()
    {

        this.setTitle("Import SIF Options");

        GridBagLayout gbl = new GridBagLayout();
        this.setLayout(gbl);

        GridBagConstraints gbc = new GridBagConstraints();

        // Two 100 px columns and seven rows alternating between 10 and 20 px. Every weight is
        // zero, so GridBagLayout hands out no extra space and keeps the whole grid centred in the
        // 300x150 window.
        int[] columnWidth = { 100, 100 };
        int[] rowHeight = { 10, 20, 10, 20, 10, 20, 10 };
        double[] columnWeight = { 0, 0 };
        double[] rowWeight = { 0, 0, 0, 0, 0, 0, 0 };
        gbl.columnWeights = columnWeight;
        gbl.rowWeights = rowWeight;
        gbl.rowHeights = rowHeight;
        gbl.columnWidths = columnWidth;

        gbc.fill = GridBagConstraints.NONE;

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridheight = 2;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        this.slowModeChk.setSelected(true);
        this.slowModeChk.setText("Intelligent Import?");

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridheight = 2;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        // An empty label used as a spacer. A second one is placed at row 4.
        this.add(new JLabel(""), gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        // Order matters here: slow mode is turned off before the run starts, then the button is
        // disabled and the window is hidden and disposed.
        this.runbtn.addActionListener(new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    AutoAttachDialog.this.iceSculp.setAutoAttachSlowMode(false);
                    AutoAttachDialog.this.iceSculp.runAutoAttachSifOptions(me);
                    AutoAttachDialog.this.runbtn.setEnabled(false);
                    AutoAttachDialog.this.setVisible(false);
                    AutoAttachDialog.this.dispose();
                }
            });

        this.add(this.runbtn, gbc);

        // Column 2 lies beyond the two declared column widths, so its width comes from the Close
        // button's own size.
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.gridheight = 1;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        this.closebtn.addActionListener(new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    AutoAttachDialog.this.setVisible(false);
                    AutoAttachDialog.this.dispose();
                }
            });
        this.add(this.closebtn, gbc);

        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridheight = 2;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.CENTER;
        this.add(new JLabel(""), gbc);

        gbc.gridx = 0;
        gbc.gridy = 5;
        gbc.gridheight = 1;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        // The bar spans three columns in row 5 and fills its cell. It starts hidden with the
        // tooltip "Waiting".
        AutoAttachDialog.progressbar = new JProgressBar();

        AutoAttachDialog.progressbar.setToolTipText("Waiting");
        AutoAttachDialog.progressbar.setVisible(false);
        this.add(AutoAttachDialog.progressbar, gbc);

        // A fixed size is set instead of packing, so the rows and columns must fit inside 300x150.
        this.setSize(300, 150);
        this.setModal(true);
        this.setVisible(true);
    }


    /**
     * Does the same hide-then-dispose steps as the Close button.
     */
    public void destroy()
    {
        this.setVisible(false);
        this.dispose();
    }
}
