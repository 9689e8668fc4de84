/*
 * Applies the solution's modifyEntity to the current selection as an undoable command, then solves
 * and fires model events, always reporting success.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;

import javax.xml.parsers.DocumentBuilder;

import net.lanmerex.icelib.main.Solution;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;

public class ModifyEntityCommand extends Command {
    private Component mainPanel;
    private Document doc;
    private static DOMImplementation implDOM;
    private static DocumentBuilder builder;

    public static String version = "$Revision$";

    public ModifyEntityCommand(Solution solution) {
        super(solution, true);
    }

    public boolean doAction() {
        boolean succeeded = true;

        // The selection is read when doAction runs, not when the command is constructed.
        solution.modifyEntity(solution.getSelectedEntities());
        solution.solve();
        solution.fireModelEvents();
        return succeeded;
    }
}
