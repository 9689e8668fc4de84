package net.lanmerex.icebox.iceoutput.core.newplot;

import java.awt.EventQueue;

import net.lanmerex.icebox.canvas2d.LayerControl;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;

/**
 * This command creates the model and view windows for the newplot.  That the model is set and the view is created in this class
 * 
 *
 */
public class IceNewPlotCommand
extends Command
{
    private LayerControl layerControl = null;

    public IceNewPlotCommand(Solution solution, LayerControl layerControl)
    {
        super(solution, false);

        this.layerControl = layerControl;
    }

    @Override
    protected boolean doAction()
    {
        try
        {
            // The write lock is held while the output tree is built from the solution; the finally
            // block releases it even if building throws.
            solution.getWriteLock();

            //set the model
            final IceOutputModel model = new IceOutputModel(solution);
            model.createOutputTree(solution, layerControl);

            //create the view, let it know about the model
            EventQueue.invokeLater(new Runnable()
            {
                public void run()
                {
                    new IcePlotWindow(model).setVisible(true);
                }
            });
        }
        finally
        {
            solution.releaseWriteLock();
        }

        return true;
    }
}
