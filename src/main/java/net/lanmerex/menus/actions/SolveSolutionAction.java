package net.lanmerex.menus.actions;

import javax.swing.KeyStroke;

import net.lanmerex.appviews.AppView;

/**
 * Title: SolveSolutionAction
 * Description: A command action that does nothing and always reports success.
 */
public class SolveSolutionAction extends CommandIceAction {

    /**
     * Each constructor passes its arguments straight to CommandIceAction.
     */
    public SolveSolutionAction(String label, KeyStroke ks) {
        super(label, ks);
    }

    public SolveSolutionAction(String name, String label, KeyStroke ks) {
        super(name, label, ks);
    }

    public SolveSolutionAction(String name, String label, String toolTiptext, KeyStroke ks) {
        super(name, label, toolTiptext, ks);
    }

    /**
     * Performs no work and returns true.
     */
    public boolean commandActionPerformed(AppView appView) {
        // Always reports success without touching the solution.
        return true;
    }
}
