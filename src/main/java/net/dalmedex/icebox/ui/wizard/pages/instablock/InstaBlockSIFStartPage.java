/*
 * Adds the SIF choice to the Instablock wizard's start page on top of the inherited controls. It
 * sets the default selections and wires listeners that enable or disable the SIF controls and the
 * finish button. It also writes the user's choices into the wizard model. Each time the page is
 * shown, the default option is clicked again, so the page reopens in its default state. When the
 * page hides, the model gets the SIF file and mode only if the SIF option is selected, and it gets
 * the block-name flag in every case.
 */
package net.dalmedex.icebox.ui.wizard.pages.instablock;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.commons.lang3.ObjectUtils;

import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.ui.wizard.model.WizardModel;

public class InstaBlockSIFStartPage extends AbstractInstaBlockMainPage {
    
    public InstaBlockSIFStartPage(String title, WizardModel model) {
        super(title,model);
    }

    @Override
    protected void load() {
        super.load();
        forgeBehavior();
    }

    @Override
    protected void forgeBehavior() {
        super.forgeBehavior();
        // These selections match what the default option's listener sets, but setSelected fires no
        // listener. runPostVisibleAction clicks the option later so that the enabling rules are
        // applied as well.
        useDefaultRadioButton.setSelected(true);
        onlySIFRadioButton.setSelected(true);
        sifFileNameText.setEditable(false);
        imageLabel2.setVisible(false);
        jLabel3.setVisible(false);
        // Each call adds a new set of listeners, so this must run once per page; otherwise every
        // handler would fire more than once per click.
        attachButtonActionListeners();
    }

    private void attachButtonActionListeners() {
        useDefaultRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // doClick both selects the only-SIF option and runs its listener, which hides the
                // two extra labels. It must come before the button is disabled, because a click on
                // a disabled button does nothing.
                onlySIFRadioButton.doClick();
                browseSifButton.setEnabled(false);
                onlySIFRadioButton.setEnabled(false);
                completeSIFRadioButton.setEnabled(false);
                sifFileNameText.setEnabled(false);
                setFinishButtonEnabled(true);
                wizmodel.refreshPage();
            }
        });
        useSifRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseSifButton.setEnabled(true);
                onlySIFRadioButton.setEnabled(true);
                completeSIFRadioButton.setEnabled(true);
                sifFileNameText.setEnabled(true);
                // This click comes after the option is enabled again so that it takes effect. It
                // resets the mode to only-SIF every time the SIF option is chosen.
                onlySIFRadioButton.doClick();
                // check if selected SIF is valid to update final buttons
                if ( sifFile == null ) {
                    setFinishButtonEnabled(false);
                } else {
                    setFinishButtonEnabled(true);
                }
                wizmodel.refreshPage();
            }
        });
        onlySIFRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                imageLabel2.setVisible(false);
                jLabel3.setVisible(false);
            }
        });
        completeSIFRadioButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                imageLabel2.setVisible(true);
                jLabel3.setVisible(true);
            }
        });
        browseSifButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // show a file chooser and let the user select a file
                sifFile = ObjectUtils.firstNonNull(wizmodel.launchFileChooser(), sifFile);
                if ( sifFile != null ) {
                    sifFileNameText.setText(sifFile.getName());
                    // notify to other pages to refresh what they can show
                    setFinishButtonEnabled(true);
                    wizmodel.refreshPage();
                }
            }
        });
        usePartNumberInfoButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Builds the HTML help text for the block-name checkbox and shows it in an
                // information dialog placed over the content panel.
                StringBuffer buffer = new StringBuffer();
                buffer.append("<html><b>");
                buffer.append("When to use this control:<br>");
                buffer.append("<br>");
                buffer.append("In some instances the CAD blocks created by third-party applications (such as Giza<br>");
                buffer.append("Designer &copy;) are not assigned part number properties. (Example: CAPPN attribute).<br>");
                buffer.append("The result when using the ICE Instablock function is that some parts won't be<br>");
                buffer.append("generated in ICE.<br>");
                buffer.append("<br>");
                buffer.append("When 'Try block names if part not found' is checked, ICE will attempt to use the<br>");
                buffer.append("block name to find the part numbers in the absense of part number properties.<br>");
                buffer.append("<br>");
                buffer.append("Note that using 'Try block names if part not found' can in some cases:<br>");
                buffer.append("<ul>");
                buffer.append("<li>");
                buffer.append("Cause errors to be reported regarding parts not found. These errors are<br>");
                buffer.append("often false positives and not true errors.<br>");
                buffer.append("(Example: Part not found in ICE catalogs: KNOCKOUT-4-48 MRG: CAT: ...)<br>");
                buffer.append("</li>");
                buffer.append("<br>");
                buffer.append("<li>");
                buffer.append("Could cause duplicate parts to be created under certain conditions.<br>");
                buffer.append("</li>");
                buffer.append("<br>");
                buffer.append("<li>");
                buffer.append("Impact performance as a catalog search is now required for every<br>");
                buffer.append("selected block, not only blocks with part number properties.<br>");
                buffer.append("</li>");
                buffer.append("</ul>");
                buffer.append("</b></html>");
                IceOptionPane.showMessageDialog(contentPanel, buffer.toString(), "Try Block Names Info", IceOptionPane.INFORMATION_MESSAGE);
            }
        });
    }

    @Override
    public void runPreVisibleAction() {
        // nothing to do
    }

    @Override
    public void runPostVisibleAction() {
        // Clicking instead of selecting fires the default option's listener. So every time the
        // page appears, the SIF controls are disabled, finish is enabled and the page refreshes.
        useDefaultRadioButton.doClick();
    }

    @Override
    public void runPreHideAction() {
        // With the default option, the model's SIF settings are left as they are. The second
        // argument is true for the complete mode and false for only-SIF.
        if ( useSifRadioButton.isSelected() ) {
            // overwrite the values in the model with the configured ones from the GUI
            wizmodel.configImportSifCommand(sifFile, completeSIFRadioButton.isSelected() );
        }
        wizmodel.configUseBlockName(useBlockNameCheckBox.isSelected());
    }
}
