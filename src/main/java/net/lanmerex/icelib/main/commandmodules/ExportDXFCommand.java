package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.Solution;

/**
 * Export a DXF file
 *
 */
public class ExportDXFCommand extends Command {

     public ExportDXFCommand(Solution solution) {
        super(solution, true);
    }

    /**
     * Write the solution out as a DXF file.
     *
     * @return always true
     */
    protected boolean doAction() {

        // Feed the current solution to the output model
        IceOutputModel iceModel = new IceOutputModel(solution);
        // The output tree is built from the solution before writeDXF writes the model.
        iceModel.createOutputTree(solution, null);

        // Write the DXF
        iceModel.writeDXF();

        return true;
    }
}
