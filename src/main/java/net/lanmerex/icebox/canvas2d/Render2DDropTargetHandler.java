/*
 * Opens or imports a single file dropped on the main panel, routing it by extension: ice and bak
 * files open after any read-only or lock prompt, and isf files are imported as styles on the event
 * queue. Other extensions and empty transfers do nothing, and multiple files draw a warning.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.utilities.IceFileLockManager;
import net.lanmerex.utilities.IceFileLockUtilities;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.palette.CoreFrameFactory;

import org.apache.commons.io.FilenameUtils;

public class Render2DDropTargetHandler implements DropTargetListener
{
	private static final boolean debug = false;
	private IceBoxMainPanel iceBoxMainPanel = null;

	public Render2DDropTargetHandler(IceBoxMainPanel iceBoxMainPanel)
	{
		this.iceBoxMainPanel = iceBoxMainPanel;
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
	}

	public void dragExit(DropTargetEvent dte)
	{
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
	}

	public void drop(DropTargetDropEvent dtde)
	{
		// The action is captured before acceptance and later decides whether the style import
		// runs.
		int action = dtde.getDropAction();

		Transferable transferable = dtde.getTransferable();
		DataFlavor[] flavors = transferable.getTransferDataFlavors();

		// The drop is accepted as a move before the flavors are checked, even when nothing usable
		// follows.
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		try
		{
			if (flavors == null || flavors.length == 0)
			{
				return;
			}
			else
			{
				// The file list flavor is read when offered, otherwise the last offered flavor.
				DataFlavor flavor = transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
						? DataFlavor.javaFileListFlavor : flavors[flavors.length - 1];
				Object object = transferable.getTransferData(flavor);

				String strFiles;
				if (object instanceof byte[])
				{
					strFiles = new String((byte[]) object);
				}
				else
				{
					strFiles = object.toString();
					// Other data is converted by toString and loses its first and last character,
					// so a one-file list printed as [/tmp/a.ice] leaves /tmp/a.ice.
					strFiles = (String) strFiles.subSequence(1, strFiles.length() - 1);

				}

				// Files are counted by splitting on commas, so a single path that itself contains
				// a comma is also rejected as multiple.
				String[] files = strFiles.split(",");

				if (files.length > 1)
				{
					IceOptionPane.showMessageDialog(IceApp.getAAppFrame(),
							"Opening multiple files is not supported.", "Warning", JOptionPane.WARNING_MESSAGE);
					return;
				}

				String extension = FilenameUtils.getExtension(strFiles);

				final File fileToOpen = new File(strFiles);

				if ("ice".equalsIgnoreCase(extension) || "bak".equalsIgnoreCase(extension))
				{
					boolean continueWithOpen = true;

					// A missing file skips both prompts and goes straight to openIceFile; an
					// unwritable file asks about read-only opening, and only a writable one is
					// checked for another user's lock.
					if (fileToOpen.exists() && !fileToOpen.canWrite())
					{
						continueWithOpen = IceFileLockUtilities.promptForReadOnlyOpen(iceBoxMainPanel.getMainPanel(), fileToOpen);
					}
					else if (fileToOpen.exists()
							&& IceFileLockManager.getInstance().isLockedByAnotherUser(fileToOpen))
					{
						continueWithOpen = IceFileLockUtilities.promptForFileLockedReadOnlyOpen(iceBoxMainPanel.getMainPanel(), fileToOpen);
					}

					if (continueWithOpen)
					{
						iceBoxMainPanel.getMainPanel().openIceFile(fileToOpen);
					}
				}
				else if ("isf".equalsIgnoreCase(extension))
				{
                    // Only copy and move schedule the import; any other action drops the style
                    // file silently.
                    switch(action)
                    {
                        case DnDConstants.ACTION_COPY:
                        case DnDConstants.ACTION_MOVE:
                            // The import runs later on the event queue, not inside the drop
                            // callback.
                            ICEEventQueue.scheduleEvent(new IceQueueExecutable("Style.Importer")
                            {
                                @Override
                                public void executeTask()
                                {
                                    importStyle(fileToOpen);
                                }
                            });
                            break;
                    }
				}
			}

		}
		catch (UnsupportedFlavorException e)
		{
			// Read failures are only printed; the user gets no message.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();

		}

	}

	private void importStyle(File file)
    {
        if (file != null)
        {
            String optScope[] = { "This session", "All sessions" };

            // The scope is asked first, but the style is loaded into the current solution whatever
            // is chosen.
            int selectedImportScope =
            IceOptionPane.showOptionDialog(iceBoxMainPanel.getMainPanel(), // parent UI component
                    "Import style(s) for?", "Style Import", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, // Icon
                    optScope, optScope[0]);
            
            File[] styleFiles = {file};
            CoreFrameFactory.loadSampleStyleFromXML(styleFiles, iceBoxMainPanel.getSolution());
            CoreFrameFactory.fireLibraryChangedEvents();
            
            // "All sessions" selected
            if (selectedImportScope == 1)
            {
                // Only the second option, index 1, also copies the file into the style folder; the
                // destination is built by plain string concatenation, so the folder constant must
                // end with a separator.
                IceFileUtilities.copyFile(file, new File(IceBoxApp.LOAD_DWL_FRAME_STYLE_FOLDER + file.getName()));
            }

        }
    }

}
