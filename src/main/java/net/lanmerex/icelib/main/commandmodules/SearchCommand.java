/*
 * Opens the search dialog for the command's solution, using the 2D renderer of the given main
 * panel, and fails only when there is no solution.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.SearchDialog;

public class SearchCommand extends Command {
    
    /** reference to main panel */
    private IceBoxMainPanel mainPanel;

    public SearchCommand( Solution solution ) {
        super( solution, true );
    }

    /**
     * This constructor supplies the main panel whose 2D renderer doAction needs.
     */
    public SearchCommand( Solution solution, IceBoxMainPanel mainPanel ) {
        this( solution );
        this.mainPanel = mainPanel;
    }

    /**
     * Returns false without opening anything when the solution is null.
     */
    public boolean doAction() {
        if ( solution != null ) {
            SearchDialog.invoke( solution, mainPanel.getRender2D() );
            return true;
        } else {
            return false;
        }
    }
}
