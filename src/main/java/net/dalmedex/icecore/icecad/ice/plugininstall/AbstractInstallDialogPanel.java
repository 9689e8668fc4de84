/*
 * Base for the white pages of the plugin install wizard. Each page shows a bold header, a
 * description, its own content and a row of optional Cancel, Back, Next and Finish buttons. The
 * constructor creates the components through initComponents, and build later places them in a
 * GridBagLayout, so build must come after construction. The buttons forward to the owning
 * InstallProcessDialog, which disposes itself or changes step. Subclasses override the click
 * methods to check input before they delegate.
 */
package net.dalmedex.icecore.icecad.ice.plugininstall;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class AbstractInstallDialogPanel extends JPanel {
    private static final long serialVersionUID = -78546128529835618L;

    private final InstallProcessDialog installDialog;
    
    protected static final Color BACKGROUND_COLOR = Color.WHITE;
    
    /**
     * These flags are fixed at construction and choose which of the four buttons exist. build
     * checks the same flags, so a button that was never created is never added.
     */
    private final boolean incNextButton;
    private final boolean incCancelButton;
    private final boolean incBackButton;
    private final boolean incFinishButton;
    
    private JLabel header;
    private JLabel description;
    private JPanel buttonPanel;
    private JButton cancelButton;
    private JButton backButton;
    private JButton nextButton;
    private JButton finishButton;

    public AbstractInstallDialogPanel(InstallProcessDialog installDialog, boolean incNextButton, boolean incCancelButton, boolean incBackButton, boolean incFinishButton) {
        this.installDialog = installDialog;
        
        this.incNextButton = incNextButton;
        this.incCancelButton = incCancelButton;
        this.incBackButton = incBackButton;
        this.incFinishButton = incFinishButton;
        // initComponents runs inside this constructor, before any subclass field initializers.
        // Fields set by subclass overrides must therefore have no initializers, or they would be
        // reset. The header and description texts are fetched here once and never refreshed. With
        // a null dialog no components are created at all.
        if (installDialog != null) {
            initComponents();
        }
    }

    protected void initComponents() {
        header = new JLabel(getHeaderText());
        header.setFont(new Font("Tahoma", Font.BOLD, 12));
        description = createLabel(getDescriptionText());

        if (incCancelButton) {
            cancelButton = new JButton();
            cancelButton.setText("Cancel");
            cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        cancelClicked();
                    }
                });
        }
        
        if (incBackButton) {
            backButton = new JButton();
            backButton.setText("Back");
            backButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        backClicked();
                    }
                });
        }
        
        if (incNextButton) {
            nextButton = new JButton();
            nextButton.setText("Next...");
            nextButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        nextClicked();
                    }
                });
        }
        
        if (incFinishButton) {
            finishButton = new JButton();
            finishButton.setText("Finish");
            finishButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        finishClicked();
                    }
                });
        }
        
        // The buttons are only created here. build adds them in the fixed order Cancel, Back,
        // Next, Finish.
        buttonPanel = new JPanel();
        buttonPanel.setBackground(BACKGROUND_COLOR);
    }

    public void build() {
        setPreferredSize(new Dimension(430, 340));
        setBackground(BACKGROUND_COLOR);
        
        GridBagLayout gridBagLayout = new GridBagLayout();
        // These arrays set minimum sizes only for column 0 and rows 0 to 7. Content starts at
        // column 1 and uses odd rows, so column 0 and the even rows stay empty and serve as
        // 10-pixel spacing.
        gridBagLayout.columnWidths = new int[] {20};
        gridBagLayout.columnWeights = new double[] {Double.valueOf(0.0)};
        gridBagLayout.rowHeights = new int[] {10, 10, 10, 10, 10, 10, 10, 10};
        gridBagLayout.rowWeights = new double[] { 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
        setLayout(gridBagLayout);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;

        add(header, gridBagConstraints);
        
        gridBagConstraints.gridy = 3;
        add(description, gridBagConstraints);

        // The same constraints object is passed in, already set to gridx 1, gridwidth 3 and
        // horizontal fill. The subclass usually changes only gridy and returns the last row it
        // used.
        int additionalTracking = addAdditional(gridBagConstraints);

        if (incCancelButton) {
            buttonPanel.add(cancelButton);
        }

        if (incBackButton) {
            buttonPanel.add(backButton);
        }

        if (incNextButton) {
            buttonPanel.add(nextButton);
        }

        if (incFinishButton) {
            buttonPanel.add(finishButton);
        }
        
        // The button row goes two rows below the returned row: a return of 3 puts it at row 5, and
        // a return of 5 puts it at row 7. ipadx adds 200 pixels to the button panel's minimum
        // width. It is set after addAdditional, so only this row gets the padding.
        gridBagConstraints.gridy = additionalTracking + 2;
        gridBagConstraints.ipadx = 200;

        add(buttonPanel, gridBagConstraints);
        

    }
    
    protected JLabel createLabel(String s) {
        JLabel label = new JLabel(s);
        label.setFont(new Font("Tahoma", Font.PLAIN, 11));
        return label;
    }
    
    /**
     * @param gridBagConstraints which will be used to layout this abstract component, need only change gridy
     * @return the last row used; the button panel is placed two rows below it
     */
    protected abstract int addAdditional(GridBagConstraints gridBagConstraints);

    /**
     * Cancel and Finish both just dispose the dialog, while Back and Next ask the dialog to change
     * step.
     */
    protected void cancelClicked() {
        installDialog.dispose();
    }

    protected void backClicked() {
        installDialog.showPreviousStep();
    }

    protected void nextClicked() {
        installDialog.showNextStep();
    }

    protected void finishClicked() {
        installDialog.dispose();
    }

    protected abstract String getHeaderText();

    protected abstract String getDescriptionText();
    
    protected InstallProcessDialog getInstallDialog() {
        return installDialog;
    }
}
