/*
 * Progress step of the wizard: building it starts the background uninstall, and the worker moves
 * the dialog on to the finished step by calling complete when it ends.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

import java.awt.GridBagConstraints;

public class UninstallDialogPanel2 extends
    AbstractUninstallDialogPanel
{
    
    private static final long serialVersionUID = -1688684030255632831L;
    
    private static final String HEADER_TEXT = "<html>Uninstalling</html>";
    
    private static final String DESCRIPTION_TEXT = "<html>Progress...</html>";
    
    
    public UninstallDialogPanel2(final UninstallProcessDialog dialog)
    {
        // All four buttons are off, so the user cannot leave this step; only complete moves on.
        super(dialog, false, false, false, false);
    }
    
    
    
    @Override
    public void build()
    {
        super.build();
        // Starts the uninstall in the background; it calls complete() when done
        getUninstallDialog().getUninstaller().doUninstall(this);
    }
    
    
    @Override
    public int addAdditional(GridBagConstraints cst)
    {
        return 3;
    }
    
    
    /**
     * Reuses the inherited Next handling, which asks the dialog to show step 3.
     */
    public void complete()
    {
        nextClicked(); 
    }
    
    
    @Override
    protected String getDescriptionText()
    {
        return (HEADER_TEXT);
    }
    
    
    
    
    @Override
    protected String getHeaderText()
    {
        return (DESCRIPTION_TEXT);
    }
    
}
