package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityProxyUtilities;

/**
 * Explode an EntityProxy
 */
public class ExplodeEntityProxyCommand extends Command {

   
    /**
     * Constructor
     *
     * @param interator - the command interator
     */
    public ExplodeEntityProxyCommand(CommandInterator interator) {
        super(interator, true);
    }
    /**
     * Explodes every selected EntityProxy, then solves if any was exploded.
     */
    
    protected boolean doAction() {
        boolean proxyCloned = false;
        EntityProxy proxy = null;

        // Explodes every selected EntityProxy with true as the last argument. It solves and fires
        // events only if at least one was exploded; otherwise it returns false.
        Iterator iterator = solution.getSelectedEntityIterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof EntityProxy) {
                proxy = (EntityProxy)item;
                EntityProxyUtilities.explodeEntityProxy(solution, proxy, true);
                proxyCloned = true;
            }
        }

        if (proxyCloned) {
            solution.solve();
            solution.fireModelEvents();
        }
        return proxyCloned;
    }

    /**
     * The condition under which this command is enabled.
     *
     * @param solution - Solution
     * @return true if any selected entity is an EntityProxy.
     */
    public static boolean isCommandEnabled(Solution solution) {
        // Same test as doAction, so the command is enabled exactly when doAction would explode
        // something.
        Iterator iterator = solution.getSelectedEntityIterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof EntityProxy) {
                return true;
            }
        }
        return false;
    }
}
