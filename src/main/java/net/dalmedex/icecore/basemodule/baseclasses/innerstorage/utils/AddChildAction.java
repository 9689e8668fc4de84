/*
 * Menu command that creates a child entity of a named type under a given parent, places it at a
 * stored base point and applies attribute name/value pairs to it. findBestDefault picks the
 * starting option by how many of those pairs each possible option already matches. The later
 * per-attribute changes therefore start from the closest option, or from the type's default
 * option.
 */
package net.dalmedex.icecore.basemodule.baseclasses.innerstorage.utils;

import java.awt.event.ActionEvent;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.menus.actions.CommandIceEvent;
import net.lanmerex.utilities.Pair;

public class AddChildAction extends CommandIceEvent{

    private String typeID;
    private Point3f bp;
    /**
     * Pairs of attribute name (first) and value (second); as varargs this is an empty array when
     * none are given, and null only if a caller passes null explicitly.
     */
    private Pair<String, String>[] attDefaults;
    private EntityObject parent;

    public AddChildAction(Solution solution,
                          EntityObject parent,
                          String name,
                          String typeID,
                          Point3f bp,
                          Pair<String, String>... attDefaults) {
        super(solution, name);
        this.typeID = typeID;
        this.bp = bp;
        this.attDefaults = attDefaults;
        this.parent = parent;
    }

    @Override
    public boolean commandActionPerformed(ActionEvent anActionEvent) {
        TypeObject type = Solution.typeObjectByName(typeID);
        EntityObject child = EntityObject.createNewEntity(typeID, type, findBestDefault(type));
        parent.addToTree(child);
        child.setBasePoint(bp);
        if (attDefaults != null) {
            for (Pair<String, String> attDefault : attDefaults) {
                child.applyChangesForAttribute(attDefault.first, attDefault.second);
            }
        }
        child.setModified(true);
        return true;
    }

    private OptionObject findBestDefault(TypeObject type) {
        if (attDefaults != null) {
            int max = 0;
            OptionObject maxOption = null;
            for (OptionObject option : type.getPossibleOptionVector()) {
                int matches = 0;
                for (Pair<String, String> attDefault : attDefaults) {
                    String option_val = option.getAttributeValueAsString(attDefault.first);
                    // An attribute the option has no value for counts as no match rather than
                    // failing.
                    if (option_val != null) if (option_val.equals(attDefault.second)) matches++;
                }
                // Strict > keeps the first option on ties, and an option with zero matches is
                // never chosen. For example, defaults {A=1, B=2} with option P matching only A and
                // option Q matching both picks Q, while no matches anywhere fall back to the
                // type's default option.
                if (matches > max) {
                    max = matches;
                    maxOption = option;
                }
            }
            if (maxOption != null) return maxOption;
        }
        return type.getDefaultOption();
    }
}
