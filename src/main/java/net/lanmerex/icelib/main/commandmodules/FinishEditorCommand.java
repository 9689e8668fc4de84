package net.lanmerex.icelib.main.commandmodules;

import java.awt.Window;

import net.lanmerex.appviews.CommandInterator;

/** Changes the options of the solution when the editor finishes. */
public class FinishEditorCommand extends Command{
    private Window parentFrame;
    public static String version = "$Revision: 14187 $";

    /** Class constructor.
     * @param interator Command interator providing the solution
     * @param parentFrame Editor parent frame */
    public FinishEditorCommand(CommandInterator interator, Window parentFrame){
        super(interator, false);
        this.parentFrame = parentFrame;
    }
    
    /** Main method that executes the command. */
    public boolean doAction(){
        // Hands the option change to CommandModuleWork with the editor's frame as parent and the
        // flag set to true. Always reports success.
        CommandModuleWork.changeOptionsDoCommand(solution, parentFrame, true);
        return true;
    }
    
}
