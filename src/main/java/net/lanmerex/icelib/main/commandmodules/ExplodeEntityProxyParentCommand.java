/*
 * Asks for confirmation, then explodes every EntityProxy among the cloned children of the first
 * selected EntityProxyParent and destroys that parent together with its children. The command is
 * enabled only when exactly one proxy parent is selected, and after confirming it solves and fires
 * model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxy;
import net.dalmedex.icecore.basemodule.baseclasses.EntityProxyParent;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityProxyUtilities;

/**
 * Explode an EntityProxyParent together with its cloned child proxies
 */
public class ExplodeEntityProxyParentCommand extends Command {

   
    /**
     * Constructor
     *
     * @param interator - the command interator
     */
    public ExplodeEntityProxyParentCommand(CommandInterator interator) {
        super(interator, true);
    }
    /**
     * Asks for confirmation, then explodes the cloned children of the first
     * selected EntityProxyParent and destroys the parent.
     */
    
    protected boolean doAction() {
        boolean proxyCloned = false;
        EntityProxyParent parent = null;

        String[] buttonCaptions = {"Decompose all", "Cancel"};
        int choice = IceOptionPane.showConfirmDialog(
        		IceApp.getAAppFrame(),
        		"Decomposing a Parent Reference Copy will cause \n" +
        		"all associated child copies to also decompose.",
                "Confirm Decompose",
                IceOptionPane.YES_NO_OPTION,
                IceOptionPane.WARNING_MESSAGE,
                null,
                buttonCaptions,
                buttonCaptions[1]
        	);

        // Index 0 is the "Decompose all" caption; Cancel or any other result, such as closing the
        // dialog, leaves proxyCloned false and returns before the selection is touched.
        switch (choice){
            case 0:
                proxyCloned = true;
                break;
            case 1:
                proxyCloned = false;
            default:
        }       
       
        if (!proxyCloned) return false;     

        
        // Only the first EntityProxyParent in selection order is handled.
        Iterator iterator = solution.getSelectedEntityIterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof EntityProxyParent) {
            	parent = (EntityProxyParent) item;
            	break;
            }
        }

        if (parent != null){
        	// The cloned children are read and exploded before destroyChildren and destroy remove
        	// them.
        	Vector<EntityObject> v = parent.getClonedChildrenVector();
        	for (EntityObject entity : v){
        		if (entity instanceof EntityProxy) {
       			 EntityProxyUtilities.explodeEntityProxy(solution, (EntityProxy)entity,  false);
        		}
        			
        	}
        	parent.destroyChildren();
        	parent.destroy();
        }
        // Set whether or not a parent was found, so once the user confirms, the solution is always
        // solved and the command reports true.
        proxyCloned = true;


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
     * @return true if exactly one proxy parent is selected.
     */
    public static boolean isCommandEnabled(Solution solution) {
    	return ((EntityProxyUtilities.getSelectedProxyParents(solution).size() == 1));
    }
}
