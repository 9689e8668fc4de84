/*
 * Changes a Swing action's enabled state on the event dispatch thread.
 */
package net.dalmedex.icebox.utilities;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ActionUtilities {

    public static void setActionEnabled(final AbstractAction action, final boolean enabled) {
        // invokeLater queues the change, so this can be called from any thread, but the change
        // takes effect after the method returns.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                action.setEnabled(enabled);
            }
        });
    }

}
