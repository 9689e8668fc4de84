/*
 * Handles the export-to-IFC command. It asks the user for a target file, then writes the 3D
 * viewer's scene graph through IFCWriter2x3. doAction holds read locks on the solution and the
 * view only while it schedules a Swing task. That task shows the save dialog and, if a file is
 * chosen, queues the actual export on ICEEventQueue. Export failures are reported in a dialog and
 * logged, and the partial file is deleted.
 */
package net.lanmerex.icelib.main.commandmodules.ifcexport;

import java.io.File;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.menus.actions.ExportIFCAction;
import net.lanmerex.utilities.IceMessageWindowFactory;
import net.dalmedex.common.ui.IceFileChooser;

import org.apache.log4j.Logger;

public class IFCExportCommand extends Command {

    private static Logger               logger      = Logger.getLogger( IFCExportCommand.class );
    private ControlView3D                 controlView;

    public IFCExportCommand ( Solution solution, ControlView3D controlView ) {
        super( solution, false );
        this.controlView = controlView;
    }

    /**
     * Asks for a save location and schedules the IFC export of the 3D model.
     */
    @Override
    protected boolean doAction () {
        // Locks are taken solution first and released in reverse order in the finally block. The
        // dialog and the export both run after doAction has returned, so neither runs under these
        // locks.
        try {
            solution.getReadLock();
            controlView.getReadLock();
            SwingUtilities.invokeLater( new Runnable() {

                public void run () {
                    // A null result means the user cancelled or chose a folder name; in that case
                    // nothing is queued.
                    final File outfile = getSaveLocation();
                    if( outfile != null ) {
                        ICEEventQueue.scheduleEvent( new IceQueueExecutable() {

                            @Override
                            public void executeTask () {
                                exportModel( outfile, solution, controlView );
                            }
                        } );
                    }
                }
            } );
        }
        finally {
            controlView.releaseReadLock();
            solution.releaseReadLock();
        }
        // Returns true whether or not the user later cancels, because the dialog has not run yet
        // at this point.
        return true;
    }

    /**
     * Returns the chosen file with an .ifc extension ensured, or null on cancel or when the name
     * matches an existing directory.
     */
    private File getSaveLocation () {
        File saveFile = null;
        String fileName = solution.getIceFileName();

        if( fileName == null ) {
            fileName = "";
        }
        else {
            // Suggests the model's name with its extension swapped. For example, "Kitchen.ICE"
            // becomes "Kitchen.ifc"; a name without a .ice ending is kept unchanged.
            fileName = fileName.replaceFirst( "\\.[iI][cC][eE]$", ".ifc" );
        }

        IceFileChooser jfc = new IceFileChooser();
        // The static field on ExportIFCAction remembers the last folder across exports.
        if( ExportIFCAction.currentDirectory != null ) {
            jfc.setCurrentDirectory( ExportIFCAction.currentDirectory );
        }

        jfc.setSelectedFile( new File( fileName ) );
        jfc.setMultiSelectionEnabled( false );
        jfc.setFileSelectionMode( JFileChooser.FILES_ONLY );
        jfc.setDialogTitle( "Export IFC" );

        FileFilter jff = new FileFilter() {

            public String getDescription () {
                return "IFC";
            }

            public boolean accept ( File f ) {
                // Directories must be accepted so the user can navigate into them.
                return ( f.getAbsolutePath().toLowerCase().endsWith( ".ifc" ) ) || ( f.isDirectory() );
            }

        };
        jfc.addChoosableFileFilter( jff );

        int returnVal = jfc.showSaveDialog( controlView.getParentFrame() );
        if( returnVal == JFileChooser.APPROVE_OPTION ) {

            saveFile = jfc.getSelectedFile();

            // The folder is remembered even when the save later fails on a folder-name clash.
            ExportIFCAction.currentDirectory = jfc.getCurrentDirectory();

            String filename = saveFile.getName();

            // Appends the extension when it is missing: "plan" becomes "plan.ifc", while
            // "plan.IFC" is left unchanged.
            if( false == filename.matches( ".*\\.[iI][fF][cC]$" ) ) {
                saveFile = new File( saveFile.getParent(), filename + ".ifc" );
            }
            // An existing regular file passes this check and is overwritten by the export.
            if( saveFile.exists() && !saveFile.isFile() ) {
                IceMessageWindowFactory.showErrorMessage( controlView.getParentFrame(), "Unable to export model", "File selection error:",
                        "The file you have selected is the same name as a folder that already exists" );
                return null;
            }
        }
        return saveFile;
    }

    private void exportModel ( File outfile, Solution solution, ControlView3D controlView ) {
        try {
            IFCWriter2x3 writer = new IFCWriter2x3( outfile, this.solution, "" );
            try {
                // open must precede writeGeometry, and close runs in the finally block even when
                // writing throws.
                writer.open();
                writer.writeGeometry( controlView.getRoot() );
            }
            finally {
                writer.close();
            }
        }
        catch( IOException ioex ) {
            IceMessageWindowFactory.showErrorMessage( controlView.getParentFrame(), "Unable to export model", "An error occured exporting the 3d model:",
                    ioex.getMessage() );
            logger.error( "Failed to export 3D model to IFC. " + ioex.getMessage(), ioex );
            // Deleting the output removes a partially written file after an IOException.
            outfile.delete();
        }

    }
}
