/*
 * Opens the attribute search dialog for the command's solution and reports success only when a
 * solution is present.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.SearchAttributeDialog;

public class SearchAttributeCommand extends Command {
    
    /** reference to main panel */
    private Component mainPanel;

    public SearchAttributeCommand( Solution solution ) {
        super( solution, true );
    }

    /**
     * mainPanel is stored, but doAction does not read it.
     */
    public SearchAttributeCommand( Solution solution, Component mainPanel ) {
        this( solution );
        this.mainPanel = mainPanel;
    }

    /**
     * Returns false without opening anything when the solution is null.
     */
    public boolean doAction() {
        if ( solution != null ) {
            SearchAttributeDialog.invoke( solution );
            return true;
        } else {
            return false;
        }
    }
}
