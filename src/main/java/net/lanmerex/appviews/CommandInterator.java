package net.lanmerex.appviews;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;

/**
 * Handles the interaction between the command line and the app
 */
public interface CommandInterator
{
    Solution getSolution();

    void preCommand(Command command) throws Exception;

    /**
     * Runs after a command; undoing_command tells whether it is being undone.
     */
    void postCommand(Command command, boolean undoing_command) throws Exception;
}
