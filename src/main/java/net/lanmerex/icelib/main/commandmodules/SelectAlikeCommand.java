/*
 * Extends the current selection with "alike" entities. Each selected entity is asked to handle the
 * alike selection for the stored keystroke, and selection events are then fired once for the whole
 * batch.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;
import java.util.Vector;

import javax.swing.KeyStroke;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.SnapshotVector;

public class SelectAlikeCommand extends Command {
	
	/**
	 * Passed to each entity's handleAlikeSelection to choose how alike entities are selected.
	 */
	public KeyStroke keyStroke;

    public SelectAlikeCommand( Solution cmdInt, KeyStroke keyStroke ) {
        super( cmdInt, false);
        this.keyStroke = keyStroke;
        needStartNewTurn = false;
    }

	protected boolean doAction() {
        boolean returnResult = false;
       

        System.err.println("SolutionAlikeCommand.doAction()");
        
        if ( solution != null ) {
			// The selection is copied first, skipping null entries, so the handleAlikeSelection
			// calls run over a fixed list even if they change the solution's selection.
			Vector selectedEntities2 = new Vector();
			// Assumes the solution returns its selection as a SnapshotVector.
			SnapshotVector selectedEntities = (SnapshotVector) solution.getSelectedEntities();
			for ( Iterator iter = selectedEntities.iterator(); iter.hasNext(); ) {
				EntityObject currentEntityToCheck = ( EntityObject ) iter.next();
                if ( currentEntityToCheck != null) {
                	selectedEntities2.add( currentEntityToCheck );                	
                }
			}
			for ( Iterator iter = selectedEntities2.iterator(); iter.hasNext(); ) {
				EntityObject currentEntityToAlike = ( EntityObject ) iter.next();
				currentEntityToAlike.handleAlikeSelection(keyStroke);				
			}
            // Fired once after every entity has been handled, not once per entity.
            solution.fireSelectionEvents();
        }
        return returnResult;
    }
	
    

}
