package net.dalmedex.icecore.icecad.ice.commands.ice;

import java.io.File;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.utilities.IceOptionPane;

/**
 * Saves the linked drawing to a file, then closes and removes it.
 *
 */
public class RemoveIceCadDwgCommand extends ExportIceCadDwgCommand {

	private static final String MESSAGE = "\nYou must save the linked AutoCAD drawing before it\ncan be removed.\n\nAfter the file is saved, the linked drawing will be closed\nand removed from your ICE file.\n ";

	public RemoveIceCadDwgCommand(IceBoxMainPanel mainPanel){
        super(mainPanel);
    }

    /**
     * Asks before the file chooser opens. Only OK_OPTION continues; anything else ends without
     * saving or removing.
     */
    @Override
    protected void doExport() {
        // provide a dialog to confirm continuance to export
        int rv = IceOptionPane.showConfirmDialog(getMainPanel(), RemoveIceCadDwgCommand.MESSAGE, "Save and Remove AutoCAD Drawing", IceOptionPane.OK_CANCEL_OPTION);
        if (IceOptionPane.OK_OPTION == rv) {
            super.doExport();
        }
    }

    @Override
    protected void doExportWork(File file) {
        // Reached only when a target was chosen and the copy returned, so cancelling the chooser
        // leaves the drawing linked.
        super.doExportWork(file); // saves the file
        // close the connection and remove the reference
        getMainPanel().getSolution().closeIceCadDocument(true);
    }

    @Override
    protected String getSaveRequiredTitle() {
        return "Save and Remove AutoCAD Drawing";

    }

    @Override
    protected String getSaveRequiredMessageAction() {
        return "removing";
    }
}
