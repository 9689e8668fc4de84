/*
 * Base for the uninstall wizard's step panels: it keeps the owning UninstallProcessDialog and
 * turns the inherited button callbacks into calls on it, so Back and Next move the dialog one step
 * and Cancel and Finish close it.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

import net.dalmedex.icecore.icecad.ice.plugininstall.AbstractInstallDialogPanel;

public abstract class AbstractUninstallDialogPanel extends AbstractInstallDialogPanel
{
    
    
    
    private static final long serialVersionUID = -7774418128965768964L;
    
    private final UninstallProcessDialog uninstallDialog;
    
    
    public AbstractUninstallDialogPanel(final UninstallProcessDialog uninstallDialog, final boolean backEnabled,
        final boolean nextEnabled, final boolean cancelEnabled, final boolean finishEnabled)
    {
        // The superclass gets null for its dialog argument; the overrides below route every button
        // through uninstallDialog instead.
        super(null, backEnabled, nextEnabled, cancelEnabled, finishEnabled);
        this.uninstallDialog = uninstallDialog;
        initComponents();
    }
    
    
    @Override
    protected void cancelClicked()
    {
        uninstallDialog.dispose();
    }
    
    
    
    
    @Override
    protected void backClicked()
    {
        uninstallDialog.showPreviousStep();
    }
    
    
    @Override
    protected void nextClicked()
    {
        uninstallDialog.showNextStep();
    }
    
    
    @Override
    protected void finishClicked()
    {
        uninstallDialog.dispose();
    }
    
    
    public UninstallProcessDialog getUninstallDialog()
    {
        return (uninstallDialog);
    }
    
    
    
}
