/*
 * Undoable command for grips that set attribute values. doAction opens a new undo turn, lets the
 * grip do the change, then re-solves the solution and fires model and selection events so
 * listeners see the result. getCommandStartExtraInfo builds a text listing the grip's chosen
 * attributes and their values.
 */
package net.lanmerex.icelib.main.commandmodules;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.undo.TurnManager;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;

/**
 * This is the attribute change command we use for actions from grips that set attribute values.
 */
public class GripAttributeChangeCommand extends Command {

    private TransformableEntity entity = null;
    private AttributeGripPoint choosenAttributeValue = null;
    private BasicAttributeGrip grip = null;

    public GripAttributeChangeCommand(Solution solution, AttributeGripPoint choosenAttributeValue, TransformableEntity entity, BasicAttributeGrip grip) {
        super(solution, true);
        this.choosenAttributeValue = choosenAttributeValue;
        this.entity = entity;
        this.grip = grip;
    }

    protected boolean doAction() {
        //Start a new turn
        TurnManager.getInstance().startNewTurn("Grip Att. Change");

        // The grip performs the actual attribute change; solving and event firing below come after
        // it so they reflect the new values.
        grip.doGripCommandWork(true);


        // Solve runs before both event fires so listeners are notified of the solved state, not
        // the raw grip change.
        solution.solve();
        solution.fireModelEvents();
        solution.fireSelectionEvents();
        return true;
    }

    public String getCommandStartExtraInfo() {
        String retVal = "On following attributes: ";

        // Any null along the grip, chosen attribute or list chain leaves only the prefix text, and
        // null list entries are skipped; e.g. keys A=1 and B=2 give "On following attributes:  A
        // Value: 1 B Value: 2", with a double space after the colon.
        if ((grip != null) && (grip.getChosenAttribute() != null) && (grip.getChosenAttribute().getAttributes() != null)) {
            for (Attribute att : grip.getChosenAttribute().getAttributes()) {
                if (att != null) {
                    retVal += " " + att.getKey() + " Value: " + att.getValueAsString();
                }
            }
        }

        return retVal;
    }
}
