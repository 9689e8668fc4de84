/*
 * Shows the main page's layout in a locked state while the InstaBlock conversion runs. load adds a
 * progress bar at the last grid row, then calls forgeBehavior, which disables the option controls,
 * hides the info line and the try-block row, and turns off Finish and Cancel. Once the page is
 * visible, runPostVisibleAction sets the bar to indeterminate and asks the wizard model to run the
 * conversion.
 */
package net.dalmedex.icebox.ui.wizard.pages.instablock;

import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JProgressBar;

import net.dalmedex.icebox.ui.wizard.model.WizardModel;

public class InstaBlockSIFRunningPage extends AbstractInstaBlockMainPage
{
    private JProgressBar progressBar;
    
    public InstaBlockSIFRunningPage(String name, WizardModel model)
    {
        super(name, model);
    }

    @Override
    protected void load()
    {
        super.load();
        
        //Components instantiation
        progressBar = new JProgressBar();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // Shares row 9 with the try-block panel, which forgeBehavior hides; GridBagLayout skips
        // invisible components, so the bar fills that row.
        gridBagConstraints.gridy = LAST_GRID_SPOT;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(6, 3, 0, 0);
        contentPanel.add(progressBar, gridBagConstraints);
        
        // Called here because the base load does not call it; it must follow super.load, since it
        // uses components created there.
        forgeBehavior();
    }
    
    @Override
    protected void forgeBehavior()
    {
        super.forgeBehavior();
        useDefaultRadioButton.setEnabled(false);
        useSifRadioButton.setEnabled(false);
        browseSifButton.setEnabled(false);
        onlySIFRadioButton.setEnabled(false);
        completeSIFRadioButton.setEnabled(false);
        sifFileNameText.setEnabled(false);
        imageLabel2.setVisible(false);
        jLabel3.setVisible(false);
        tryBlockPanel.setVisible(false);
        // Finish and Cancel are disabled and made unfocusable; nothing in this class turns them
        // back on.
        setFinishButtonEnabled(false);
        setFinishButtonFocusable(false);
        setCancelButtonEnabled(false);
        setCancelButtonFocusable(false);
    }

    @Override
    public void runPostVisibleAction()
    {
        progressBar.setIndeterminate(true);
        // The conversion starts only once the page is visible, not during load.
        wizmodel.doInstaBlockConversion();
    }

    @Override
    public void runPreVisibleAction()
    {
    }

    @Override
    public void runPreHideAction()
    {
    }
    
}
