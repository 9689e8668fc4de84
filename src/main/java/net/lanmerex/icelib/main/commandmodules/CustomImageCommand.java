package net.lanmerex.icelib.main.commandmodules;

import java.awt.Window;
import java.io.File;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.custom.CustomImageTexturable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.ImageSelectorForMonitor;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class CustomImageCommand extends Command {

    public CustomImageCommand(CommandInterator iteractor, Window parent) {
        super(iteractor, true);
    }

    /**
     * Only opens the monitor image selector over the default and user directories. It changes
     * nothing itself and always reports success.
     */
    @Override
    protected boolean doAction() {
        ImageSelectorForMonitor.ImageListener model = null;

        String defaultDir = Path.THREE_D_MONITOR_DEFAULTS;
        String favoriteDir = Path.THREE_D_MONITOR_USER_DEFAULTS;
        ImageSelectorForMonitor.getInstance(solution, model, defaultDir, favoriteDir);
        return true;
    }

    /**
     * Sets the custom image file on all selected {@code CustomImageTexturable}s on the given {@code Solution}.
     * 
     * @param selectedFileName
     *            the chosen file name
     * @param chosenPath
     *            the path chosen in the associated file browser
     * @param isChosenFromFile
     *            whether the selected file name already holds the full file path
     * @param solution
     *            the {@code Solution} on which to make the change
     */
    public static void changeMonitorImage(final String selectedFileName, final String chosenPath, final boolean isChosenFromFile, final Solution solution) {
        // The change runs as its own command on the console, and this call waits for it to finish.
        new Command(solution, true) {

            @Override
            protected boolean doAction() throws CommandException {
                File imageFile = null;
                // With isChosenFromFile the name is already a full path. Otherwise it is resolved
                // under chosenPath.
                if ( isChosenFromFile ) {
                    imageFile = new File(selectedFileName);
                }
                else
                    imageFile = new File(chosenPath, selectedFileName);

                for ( Selectable selectable : solution.getSelectedEntities() ) {
                    // Selections that aren't CustomImageTexturable are left untouched.
                    if ( selectable instanceof CustomImageTexturable ) {
                        ((CustomImageTexturable) selectable).setCustomImageFile(imageFile);
                        ((CustomImageTexturable) selectable).setModified(true);
                    }
                }

                solution.solve();
                solution.fireModelEvents();
                return true;
            }
        }.scheduleExecuteAndWait(CommandModule.getIceConsole());
    }

}
