/*
 * Builds a progress window owned by a frame, stacked top to bottom: a percent bar, two read-only
 * info fields, a scrolling status area and a Close button. The constructor packs and centres the
 * dialog but leaves it hidden, so callers show it and update the widgets through the getters. The
 * setters replace only the field reference, not the component already placed in the layout, so a
 * component passed to a setter is not displayed.
 */
package net.dalmedex.icebox.catalogWizard.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.lanmerex.utilities.IceDialog;

public class ProgressDialog extends IceDialog {

    private static final long serialVersionUID = 7609420752869676317L;

    private JProgressBar progressBar = null;
    private JTextArea    statusText  = null;
    private JTextField   infoText    = null;

    private JTextField infoText2 = null;
    private JButton    closeButton = null;

    /**
     * The dialog stays hidden after construction; the caller decides when to make it visible.
     */
    public ProgressDialog( String title, JFrame owner ) {
        super(owner);
        this.setTitle(title);

        buildComponents();
        addComponents();

        this.pack();
        this.setLocationRelativeTo(null);
        this.setVisible(false);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar( JProgressBar progressBar ) {
        this.progressBar = progressBar;
    }

    public JTextArea getStatusText() {
        return statusText;
    }

    public void setStatusText( JTextArea statusText ) {
        this.statusText = statusText;
    }

    public JButton getCloseButton() {
        return closeButton;
    }

    public void setCloseButton( JButton closeButton ) {
        this.closeButton = closeButton;
    }

    private void buildComponents() {
        // With a range of 0 to 100, the bar's value reads directly as a percent, and the painted
        // string shows it, for example 40 as "40%".
        progressBar = new JProgressBar(0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);

        statusText = new JTextArea();
        // Sixty columns by ten rows set the preferred size that pack uses for the whole dialog.
        statusText.setColumns(60);
        statusText.setRows(10);
        statusText.setEditable(false);
        statusText.setFont(new Font("Arial", Font.PLAIN, 11));

        closeButton = new JButton("Close");

        infoText = new JTextField();
        infoText.setEditable(false);
        infoText.setColumns(30);
        infoText.setFont(new Font("Arial", Font.PLAIN, 11));

        infoText2 = new JTextField();
        infoText2.setEditable(false);
        infoText2.setColumns(30);
        infoText2.setFont(new Font("Arial", Font.PLAIN, 11));
    }

    private void addComponents() {
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(closeButton);

        // The button row is wrapped in its own panel so it sits centred as the south block of the
        // main panel.
        JPanel southPanel = new JPanel();
        southPanel.setLayout(new BorderLayout());
        southPanel.add(buttonPanel, BorderLayout.CENTER);

        JPanel infoTextPanel = new JPanel();
        // Two rows and one column stack the two info fields at equal height with no gaps.
        infoTextPanel.setLayout(new GridLayout(2, 1, 0, 0));
        infoTextPanel.add(infoText);
        infoTextPanel.add(infoText2);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BorderLayout());
        // The bar goes above the info fields, and together they form the fixed top block above the
        // status area.
        northPanel.add(progressBar, BorderLayout.NORTH);
        northPanel.add(infoTextPanel, BorderLayout.SOUTH);

        // The scroll pane lets status text grow past the ten visible rows without resizing the
        // dialog.
        JScrollPane scroller = new JScrollPane(statusText);

        mainPanel.add(northPanel, BorderLayout.NORTH);
        mainPanel.add(scroller, BorderLayout.CENTER);
        mainPanel.add(southPanel, BorderLayout.SOUTH);

        this.setLayout(new BorderLayout());
        this.add(mainPanel, BorderLayout.CENTER);
    }

    public JTextField getInfoText() {
        return infoText;
    }

    public void setInfoText( JTextField infoText ) {
        this.infoText = infoText;
    }

    public JTextField getInfoText2() {
        return infoText2;
    }

    public void setInfoText2( JTextField infoText2 ) {
        this.infoText2 = infoText2;
    }

}
