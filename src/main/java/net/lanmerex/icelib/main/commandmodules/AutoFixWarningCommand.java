/*
 * Runs a warning's automatic fix as a command, optionally reports the outcome in the application
 * log, then solves and fires model events however the fix went.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.warnings.AutoFixableWarning;

public class AutoFixWarningCommand extends Command {
    
    private AutoFixableWarning warningReason;
    private boolean showFeedback;
    
    public AutoFixWarningCommand(Solution solution, AutoFixableWarning warningReason, boolean showFeedback) {
        super(solution, true);
        this.warningReason = warningReason;
        this.showFeedback = showFeedback;
    }

    /* (non-Javadoc)
     * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
     */
    @Override
    protected boolean doAction() {
        try {
            // autoFix returning -1 means no fix is available and 1 means success; any other code,
            // for example 0, is reported as a failure.
            int retval = warningReason.autoFix();
            if (showFeedback) {
                if (retval == -1) {
                    IceApp.showLogMessage("Auto Fix is not available for this warning");
                } else if (retval == 1) {
                    IceApp.showLogMessage("Auto fix completed successfully");
                } else { // any other result counts as a failure
                    IceApp.showLogMessage("Auto fix has failed");
                }
            }
        } catch (Exception e) {
            // When autoFix throws, the failure message is shown to the user even if showFeedback
            // is false.
            System.out.println("Automatically Generated Exception Log(AutoFixWarningCommand.java,44)[" + e.getClass()
                    + "]: " + e.getMessage());
            IceApp.showLogMessage("Auto fix has failed");
            System.err.println("AutoFixWarningCommand.doAction(): Exception occured");
            e.printStackTrace();
        }
        // Solving runs after both success and failure, and the command always returns true, so
        // this return value cannot tell a failed fix from a good one.
        solution.solve();
        solution.fireModelEvents();
        return true;
    }

}
