/*
 * Non-undoable command that passes the solution and an optional parent frame to
 * CommandModuleWork.showInformationDoCommand; the frame is null when the single-argument
 * constructor is used.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.swing.JFrame;

import net.lanmerex.appviews.CommandInterator;

public class ShowInformationCommand extends Command {
    private JFrame parentFrame = null;

    
    public ShowInformationCommand(CommandInterator interator) {
        super(interator, false);
    }

    
    public ShowInformationCommand(CommandInterator interator, JFrame parentFrame) {
        this(interator);
        this.parentFrame = parentFrame;
    }

    
    protected boolean doAction() {
        CommandModuleWork.showInformationDoCommand(solution, parentFrame);
        return (true);
    }
}
