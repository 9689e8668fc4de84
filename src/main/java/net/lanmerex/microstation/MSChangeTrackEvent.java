/*
 * Prints one console line per change-tracking event: additions use the new element's ID, while
 * deletions and every other action use the previous element's ID, and other actions also print the
 * action's integer value.
 */
package net.lanmerex.microstation;

import ezjcom.JComException;

import net.lanmerex.microstation.justation.MsdChangeTrackAction;
import net.lanmerex.microstation.justation._Element;

/**
 * Prints MicroStation element change-tracking events to the console.
 */

public class MSChangeTrackEvent  {
    /**
     * The pCancel array is neither read nor set here.
     */
    public void ElementChanged(_Element pElement, _Element pPrevElement, MsdChangeTrackAction changeAction, boolean[] pCancel) throws JComException {
        if (changeAction.equals(MsdChangeTrackAction.msdChangeTrackActionAdd) ) {
            System.out.println(pElement.getID().toString() + " Something was added!");
        } else if (changeAction.equals(MsdChangeTrackAction.msdChangeTrackActionDelete) ) {
            System.out.println(pPrevElement.getID().toString() + " Something was deleted!");
        } else {
            System.out.println( pPrevElement.getID().toString() + " Action:" + changeAction.getEnumeratedIntValue());
        }
    }
}
