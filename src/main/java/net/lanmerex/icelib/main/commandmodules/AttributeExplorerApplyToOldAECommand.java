/*
 * Runs the older AttributeExplorer's apply as a command, then solves, fires model events, rebuilds
 * the newer explorer frame if getInstance returns one, and always reports success.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.AttributeExplorer;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;

public class AttributeExplorerApplyToOldAECommand extends Command {
    private AttributeExplorer oldAttributeExplorer = null;

    public AttributeExplorerApplyToOldAECommand(Solution solution, AttributeExplorer oldAttributeExplorer) {
        super(solution, true);
        this.oldAttributeExplorer = oldAttributeExplorer;
    }

    @Override
    protected boolean doAction() {
        boolean result = true;
        oldAttributeExplorer.btnApplyActionPerformed(true);
        solution.solve();
        solution.fireModelEvents();
        // A null instance is skipped, so there is no rebuild in that case.
        AttributeExplorerMainFrame aeFrame = AttributeExplorerMainFrame.getInstance();
        if (aeFrame != null) {
            aeFrame.rebuild();
        }
        return result;
    }
}
