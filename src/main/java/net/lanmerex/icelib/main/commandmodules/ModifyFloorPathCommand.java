/*
 * Configures path editing for floors: the path is treated as a closed shape, and it must hold more
 * than three points to validate.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.dalmedex.icecore.basemodule.baseclasses.floor.BasicFloor;

public class ModifyFloorPathCommand extends ModifyPathCommand {

    public ModifyFloorPathCommand(IceBoxMainPanel mainBox, BasicFloor pathOwner) {
        super(mainBox, pathOwner, false, true);
    }

    protected boolean isInclosedShape() {
        return true;
    }

    public boolean validatePoints() {
        // At least four points are needed; a path of exactly three points is rejected.
        if (tempPath.size() > 3) {
            return true;
        }
        return false;
    }

    /**
     * Returns false and changes nothing when no erase action exists. Otherwise it sets the erase
     * action to the given state and turns off the raise and lower height actions whatever the
     * state.
     */
    protected boolean setActionControl(boolean state) {
        if (IceBoxMainPanel.eraseAction == null) {
            return false;
        }
        IceBoxMainPanel.eraseAction.setSpawnedChildIceEventQueueExecAllow(state);
        IceBoxMainPanel.raiseHeightAction.setSpawnedChildIceEventQueueExecAllow(false);
        IceBoxMainPanel.lowerHeightAction.setSpawnedChildIceEventQueueExecAllow(false);
        return true;
    }
}
