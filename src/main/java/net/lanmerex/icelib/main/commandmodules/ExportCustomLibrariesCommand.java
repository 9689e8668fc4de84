/*
 * Puts the solution's custom library groups into a new Solution flagged as typical and writes it
 * to an XML file the user picks. If the chooser returns no file, nothing is saved and the command
 * returns false; otherwise the result reflects saveToXMLFile's return code.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.utilities.IceFileUtilities;

/**
 * Export the custom configuration library.
 */
public class ExportCustomLibrariesCommand extends Command
{
    /**
     * Constructor.
     * 
     * @param interator the CommandInterator.
     */
    public ExportCustomLibrariesCommand(CommandInterator interator)
    {
        super(interator, true);
    }

    protected boolean doAction()
    {
        boolean savedOk = false;

        // A null list is tolerated; the exported solution then holds no groups.
        List customLibraryGroups = solution.getCustomLibraryGroups();

        Solution typicalLibSolution = new Solution();
        if (customLibraryGroups != null)
        {
            Iterator itr = customLibraryGroups.iterator();
            while (itr.hasNext())
            {
                CustomLibraryGroup group = (CustomLibraryGroup) itr.next();
                typicalLibSolution.add(group);
            }
        }

        typicalLibSolution.setIsTypicalSolution(true);

        boolean openingFile = true;
        File file = IceFileUtilities.getFileICLFileNameFromChooser(IceApp.getAAppFrame(), openingFile);
        if (file != null)
        {
            int result = typicalLibSolution.saveToXMLFile(file, false, true);
            // 0 means the save succeeded
            savedOk = (0 == result);
        }

        return savedOk;
    }
}
