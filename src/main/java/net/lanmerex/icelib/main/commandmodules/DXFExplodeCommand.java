/*
 * Explodes the DXF block of each selected DXFEntity and skips other selected entities. Model
 * events are fired once at the end, and the command returns true even when nothing is selected.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class DXFExplodeCommand extends Command {

    public DXFExplodeCommand(Solution s) {
        super(s, true);
    }

    @Override
    protected boolean doAction() {
        for ( Selectable sel : solution.getSelectedEntities() ) {
            if ( sel instanceof DXFEntity ) {
                ((DXFEntity) sel).explodeDXFBlock();
            }
        }
        solution.fireModelEvents();
        return true;
    }
}
