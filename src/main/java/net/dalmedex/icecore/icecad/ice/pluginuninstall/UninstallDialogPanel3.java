/*
 * Last wizard step, showing a fixed success message; Finish disposes the dialog through the base
 * class.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

import java.awt.GridBagConstraints;

public class UninstallDialogPanel3 extends
    AbstractUninstallDialogPanel
{
    
    private static final long serialVersionUID = 5341599680428104648L;
    
    private static final String HEADER_TEXT = "<html>Finished</html>";
    
    private static final String DESCRIPTION_TEXT = "<html>ICEcad plugin uninstalled successfully</html>";
    
    
    
    public UninstallDialogPanel3(final UninstallProcessDialog dialog)
    {
        // Only the finish flag is true, so closing the dialog is the one action left to the user.
        super(dialog, false, false, false, true);
    }
    
    
    
    @Override
    public int addAdditional(GridBagConstraints cst)
    {
        return 3;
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
