package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import java.io.File;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.ice.profiling.ProfileBroker;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SaveIceCommand extends AbstractIceCadCommandInvokeable {
    
    private static final String DWG_FILENAME = "DWG_FILENAME";
    private static final String ICE_FILENAME = "ICE_FILENAME";
    private static final String SUCCESS = "SUCCESS";
    private static final String ICE_FILE_EXTENSION = ".ice";
    
    public SaveIceCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {

        String dwgFilename = request.getString(DWG_FILENAME);
        
        if (dwgFilename != null && dwgFilename.length() > 0) {

            /*
             * Flag that a DWG save has happened
             */
            ProfileBroker.getProfileBroker().add("isDWGSaved",true);
            
            // See if we can find the CommandInterator
            CommandInterator iceCommandInterator = getIceCadIceApp().getIceCadCommandInterator();
            Solution solution = iceCommandInterator.getSolution();
            // The .ice file sits beside the DWG: its path is the DWG path with the extension
            // removed and ".ice" appended.
            File iceFile = getIceFile(dwgFilename);
    
            // Preserve the state of the Solution before the save, so the id, name and path can be restored afterwards
            SolutionState state = new SolutionState(solution);            
            
            // Save to the ICE file
            CommandModule iceCM = CommandModule.getInstance();
            boolean result = iceCM.executeSaveCommand(iceCommandInterator, null, iceFile, true, true, true, null, true, true);
            
            // if this is an autosave, restore the solution state
            if (isAutosave(dwgFilename)) {
                state.setState(solution);
            }

            // Inform ICEcad of the result
            response.putBoolean(SUCCESS, result);
            // The path is returned even when the save reports failure.
            response.putString(ICE_FILENAME, iceFile.getAbsolutePath());
        }
        else {
            // A null or empty DWG_FILENAME fails the request instead of returning SUCCESS false.
            throw new IllegalArgumentException("Cannot save without DWG filename");
        }
    }

    /**
     * Indicates whether this is an autosave file i.e. name and extension = [filename].sv$.
     */
    public static final boolean isAutosave(String name) {
        // Matches the whole name, so it must end in ".sv$": "plan.sv$" is true, "plan.sv$.dwg" and
        // "plan.dwg" are false.
        return name.matches(".*\\.sv\\$$");
    }
    
    /**
     * Estimates the corresponding ICE File from the specified path.
     * 
     * @param path
     *        File path.
     * @return File.
     */
    private static final File getIceFile(final String path) {
        String id = FileUtilities.removeExtension(path);
        File f = new File(id + ICE_FILE_EXTENSION);
        return f;
    }

    @Override
    public String getType() {
        return MessageCreateableType.SAVE_ICE.toString();
    }
    
    /**
     * Simple internal class to manage the state of a Solutin as it relates to saving the document.
     */
    private class SolutionState {
        private final String id;
        private final boolean modified;
        private final String filePath;
        private final String fileName;
        
        public SolutionState(Solution solution) {
            id = solution.getId();
            modified = solution.isIceFileModified();
            filePath = solution.getIceFilePath();
            fileName = solution.getIceFileName(); 
        }
        
        /**
         * Restores all four values and resets the window titles to the saved file name.
         */
        public void setState(Solution solution) {
            solution.setId(id);
            solution.setIceFileModified(modified);
            solution.setIceFilePath(filePath);
            solution.setIceFileName(fileName);
            
            IceApp.setTitleOnAllViews(fileName);
        }
    }
}
