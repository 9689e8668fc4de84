package net.dalmedex.icecore.icecad.ice.commands.ice;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileUtilities;

/**
 * Use as a base class for exporting drawings.
 *
 */
public class ExportIceCadDwgCommand extends Command {
    private final IceBoxMainPanel mainPanel;

    public ExportIceCadDwgCommand(IceBoxMainPanel mainPanel){
        super(mainPanel.getCommandIteractor(), false);
        this.mainPanel = mainPanel;
    }

    @Override
	protected boolean doAction() throws CommandException {
        // With the legacy save flag set, nothing happens here. Every path returns false, whether
        // or not the export ran.
        if (!IceApp.USE_LEGACY_ICECAD_SAVE) {
            if (!IceBoxMainPanel.useCADButton()) {
                return false;
            }
            // check to see if we are in an ICEcad link
            boolean okToExport = false;
            // Exports only when a linked drawing is open. With no app instance or no connected
            // document, the command quietly does nothing.
            if (IceCadIceApp.getInstance() != null && IceCadIceApp.getInstance().isConnectedToDocument()) {
                // The ICE file must be saved first, so the export reflects the saved model.
                if (getSolution().getSolution().isIceFileModified()) {
                    // raise a messagebox reminding the user that the ICE file
                    // has been modified and they need to save it first
                    IceOptionPane.showMessageDialog(mainPanel, getSaveRequiredMessage(), getSaveRequiredTitle(), IceOptionPane.WARNING_MESSAGE);
                } else {
                    okToExport = true;
                }
            }
            if (okToExport) {
                // process the export
                doExport();
            }
        }
        return false;
    }

    /**
     * Runs the export workflow
     */
    protected void doExport() {
        File file = null;
        boolean doExport = false;
        boolean fileFound = true;
        // The chooser reopens only when the user declines to overwrite an existing file. A new
        // file, an accepted overwrite, a cancel or closing the chooser all end the loop.
        while (fileFound) {
            JFileChooser chooser = new JFileChooser();
            chooser.setAcceptAllFileFilterUsed(false);
            FileNameExtensionFilter filter = new FileNameExtensionFilter("Drawing (*.dwg)", "dwg");
            chooser.setFileFilter(filter);
            // Starts in the FilePath property directory. A missing or empty value leaves the
            // chooser's own default.
            String startPath = IceBoxProperties.getPropertyValue("FilePath", null);
            if (startPath != null && startPath.length() > 0) {
                chooser.setCurrentDirectory(new File(startPath));
            }

            if (file != null) {
                // preselect the file the user declined to overwrite
                // in the previous chooser
                chooser.setSelectedFile(file);
            }

            if (chooser.showSaveDialog(mainPanel) == JFileChooser.APPROVE_OPTION) {
                file = getSelectedFile(chooser);
                if (file.exists()) {
                    int rv = IceOptionPane.showConfirmDialog(mainPanel, "The file exists, overwrite?", "Existing file", IceOptionPane.YES_NO_CANCEL_OPTION);
                    // Yes overwrites and Cancel abandons the export. Any other answer reopens
                    // the chooser with this file preselected.
                    if (IceOptionPane.YES_OPTION == rv) {
                        // setting to false will exit the loop
                        doExport = true;
                        fileFound = false;
                    } else if (IceOptionPane.CANCEL_OPTION == rv) {
                        fileFound = false; // just exit the loop
                        doExport = false;
                    } else {
                        // no op, just loop again
                    }
                } else {
                    fileFound = false;
                    doExport = true;
                }
            } else {
                // just exit the loop if no file is selected
                fileFound = false;
            }
        }

        if (doExport) {
            doExportWork(file);
        }
    }

    /**
     * Copies the linked drawing file unchanged to the target. Subclasses override this to act
     * after the copy.
     */
    protected void doExportWork(File file) {
        IceFileUtilities.copyFile(IceCadFileUtilities.getIceCadFile(), file);
    }

    /**
     * Utility method to get the chosen filepath, with a .dwg ending added if missing
     */
    private File getSelectedFile(JFileChooser chooser) {
        // Adds the extension when it is missing, comparing without case. "floor" becomes
        // "floor.dwg" and "FLOOR.DWG" is kept, but "floor.dw" becomes "floor.dw.dwg".
        File file = chooser.getSelectedFile();
        String path = file.getAbsolutePath();

        if (!".dwg".equalsIgnoreCase(path.substring(path.length() - 4))) {
            // We don't have a dwg ending
            path += ".dwg";
            file = new File(path);
        }
        return file;
    }

    protected IceBoxMainPanel getMainPanel() {
        return mainPanel;
    }

    /**
     * The title and the verb below are overridden by subclasses so they can reuse the
     * save-required message.
     */
    protected String getSaveRequiredTitle() {
        return "Export AutoCAD Drawing";
    }

    protected String getSaveRequiredMessage() {
        return "\nThe current ICE file has changes that have not been saved.\n\nYou must save the file before " + getSaveRequiredMessageAction() + " the AutoCAD drawing.\n";
    }

    protected String getSaveRequiredMessageAction() {
        return "exporting";
    }
}
