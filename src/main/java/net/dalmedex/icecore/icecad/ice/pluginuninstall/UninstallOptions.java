/*
 * Mutable pair of flags handed to UninstallProcess: one stops the progress panel from being
 * notified at the end, the other allows the recursive deletion of the plugin install directory.
 * Both are false until set.
 */
package net.dalmedex.icecore.icecad.ice.pluginuninstall;

public class UninstallOptions
{
    
    
    
    
    private boolean silentUninstall;
    
    
    private boolean deleteDLLs;
    
    
    
    
    public boolean isSilentUninstall()
    {
        return (silentUninstall);
    }
    
    
    
    
    public void setSilentUninstall(final boolean silentUninstall)
    {
        this.silentUninstall = silentUninstall;
    }
    
    
    
    
    public boolean shouldDeleteDLLs()
    {
        return (deleteDLLs);
    }
    
    
    
    
    public void setDeleteDLLs(final boolean deleteDLLs)
    {
        this.deleteDLLs = deleteDLLs;
    }
    
}
