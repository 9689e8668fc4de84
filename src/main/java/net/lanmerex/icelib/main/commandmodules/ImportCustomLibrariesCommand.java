/*
 * Imports libraries from a file into the open solution by reusing OpenCommand, keeping the
 * solution, skipping the backup, and only marking the file modified.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.io.File;

import net.lanmerex.appviews.CommandInterator;

/**
 * Imports custom libraries from a file into the current solution without clearing it.
 * 
 */
public class ImportCustomLibrariesCommand extends OpenCommand
{

    public ImportCustomLibrariesCommand(CommandInterator ci, Component c, File importFile)
    {
        super(ci, c, importFile, false, null, true, true, false);
    }

    protected boolean clearSolution()
    {
        return false;
    }

    public void setSolutionFileAttributes()
    {
        solution.setIceFileModified(true);
    }

    public void createBackUp()
    {
    }

    /**
     * After the inherited import, the solution is marked as non-typical whether or not the import
     * succeeded.
     */
    protected boolean doAction()
    {
        boolean result = super.doAction();
        solution.setIsTypicalSolution(false);
        return result;
    }
}
