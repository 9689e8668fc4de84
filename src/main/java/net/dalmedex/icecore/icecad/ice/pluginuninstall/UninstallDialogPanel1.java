/*
 * First wizard step: an introductory panel with a fixed header and description and nothing started
 * yet.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

import java.awt.GridBagConstraints;

public class UninstallDialogPanel1 extends
    AbstractUninstallDialogPanel
{
    
    private static final long serialVersionUID = 667885182785025522L;
    
    private static final String HEADER_TEXT = "<html>AutoCAD versions:</html>";
    
    private static final String DESCRIPTION_TEXT =
        "<html>This process will uninstall ICE from all installed versions of AutoCAD</html>";
    
    
    public UninstallDialogPanel1(final UninstallProcessDialog dialog)
    {
        // The flags follow the base constructor's order (back, next, cancel, finish), so only Back
        // and Next are usable here.
        super(dialog, true, true, false, false);
    }
    
    
    
    
    /**
     * Adds no extra components and leaves cst untouched.
     */
    @Override
    protected int addAdditional(GridBagConstraints cst)
    {
        return 3;
    }
    
    
    @Override
    protected String getHeaderText()
    {
        return (HEADER_TEXT);
    }
    
    
    
    
    @Override
    protected String getDescriptionText()
    {
        return (DESCRIPTION_TEXT);
    }
    
}
