package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.MeasurementUtility;

/**
 * Applies a unit index and precision to MeasurementUtility, saves both as properties, and
 * refreshes the main panel and the current solution.
 */
public class SetMeasurementUnitsCommand extends Command
{

    /**
     * @param newSolution the solution this command belongs to
     * @param requiresUndo whether the command requires undo
     * @param measurementType the unit index to set
     * @param precision the precision setting to set
     */
    public SetMeasurementUnitsCommand(Solution newSolution, boolean requiresUndo, int measurementType, int precision)
    {
        super(newSolution, requiresUndo);
        this.measurementType = measurementType;
        this.precision = precision;
    }

    private int measurementType;
    private int precision;

    /**
     * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
     */
    @Override
    protected boolean doAction() throws CommandException
    {
        //The property is stored from the value read back from MeasurementUtility
        MeasurementUtility.setUnitIndex(measurementType);
        // Storing the value read back keeps the property equal to what MeasurementUtility holds
        // after the call, even if it differs from the requested value.
        IceBoxProperties.setProperty("unitIndex", String.valueOf(MeasurementUtility.getUnitIndex()));
        //The property is stored from the value read back from MeasurementUtility
        MeasurementUtility.setCurrentPrecisionSetting(precision);
        IceBoxProperties.setProperty("unitPrecision", String.valueOf(MeasurementUtility.getCurrentPrecisionSetting()));
        // Either may be absent, such as before the main panel or a solution exists; the settings
        // are still saved.
        if (IceBoxApp.getMainPanel() != null)
        {
            IceBoxApp.getMainPanel().resetMeasurementUnit();
        }

        // Acts on the application's current solution, not on the solution given to this command.
        if (IceBoxApp.getCurrentSolution() != null)
        {
            //Mark the solution for redraw
            IceBoxApp.getCurrentSolution().setDirtyForSolutionRedraw();

            //Notify listeners so that shown measurements are updated
            IceBoxApp.getCurrentSolution().fireModelEvents();
        }
        return true;
    }

}
