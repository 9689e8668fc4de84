/*
 * Builds the output tree for the current solution and its layer control in the shared preview
 * canvas and prints it. Afterwards it recalculates the 2D view transform and repaints the view.
 * All of this runs while holding the solution's write lock. Any exception is printed and makes
 * `doAction` return false, and the lock is released in every case.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.iceoutput.core.IceOutputPreviewCanvas;
import net.lanmerex.icelib.main.Solution;

public class PlotCommand extends Command {

    private LayerControl layerControl = null;

    public PlotCommand(Solution solution, LayerControl layerControl) {
        super(solution,false);
        this.layerControl = layerControl;
    }

    protected boolean doAction() {
        boolean is2DPicked = true;
        try {
        	// The write lock keeps the model from changing while the output tree is built from it;
        	// the `finally` block below releases it.
        	solution.getWriteLock();
	        IceOutputPreviewCanvas.getInstance().createOutputTree(solution, layerControl);
	        IceOutputPreviewCanvas.getInstance().printStuff();
            
            IceBoxApp.getMainPanel().getRender2D().calcViewTransform();
            IceBoxApp.getMainPanel().getRender2D().repaint();
            is2DPicked = true;
        }
        catch (Exception e) {
        	System.out.println("Automatically Generated Exception Log(PlotCommand.java,31)[" + e.getClass() + "]: "
        	        + e.getMessage());
        	e.printStackTrace();
        	is2DPicked = false;
        }
        finally {
        	solution.releaseWriteLock();
        }
        return is2DPicked;
    }
}
