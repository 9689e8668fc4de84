/*
 * Toggles the visibility of a 2D layer; only the layer constructor stores a layer, so commands
 * built otherwise do nothing but still report success.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class ShowFloorOriginCommand extends Command {
    private Ice2DLayerNode layer=null;

    public ShowFloorOriginCommand(Solution solution, boolean undoable) {
        super(solution, undoable);
    }

    public ShowFloorOriginCommand(CommandInterator interator, boolean undoable) {
        super(interator, undoable);
    }

    /**
     * The only constructor that sets a layer, and it makes the command undoable.
     */
    public ShowFloorOriginCommand(Solution solution, Ice2DLayerNode layer) {
        super(solution, true);
        this.layer = layer;
    }

    protected boolean doAction() throws CommandException {
        if (layer!=null){
            if (layer.isVisible()){
                layer.setVisible(false);
            }
            else{
                layer.setVisible(true);
            }
        }
        return true;
    }
}
