/*
 * Handles a CAD request to open an ICE file named by ICE_FILENAME, and replies with a SUCCESS
 * boolean taken from CommandModule.executeOpenCommand. The static IceApp.USE_LEGACY_ICECAD_SAVE
 * flag picks one of two paths. The flagged path opens the file and then points the Solution at the
 * .ice file beside ORIGINAL_DOCUMENT. The other path registers the file with a cleanup shutdown
 * hook and holds the app's loading-legacy flag during the open. On success it marks the Solution
 * as opened from ICEcad and renames it after the original document. On both paths a null or empty
 * ICE_FILENAME throws IllegalArgumentException before any file work.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import java.io.File;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.icecad.ice.util.IceCadFileConversionCleanupShutdownHook;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class LoadIceCommand extends AbstractIceCadCommandInvokeable {

    private static final String ICE_FILENAME = "ICE_FILENAME";
    private static final String ORIGINAL_DOCUMENT = "ORIGINAL_DOCUMENT";
    private static final String SUCCESS = "SUCCESS";
    private static final String ICE_FILE_EXTENSION = ".ice";

    public LoadIceCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {
        // The flag is static and read on each call, so which branch runs can change between
        // requests if the flag is changed elsewhere.
        if (IceApp.USE_LEGACY_ICECAD_SAVE) {
            String iceFilename = request.getString(ICE_FILENAME);
            String origDocument = request.getString(ORIGINAL_DOCUMENT);

            if (iceFilename != null && iceFilename.length() > 0) {
                // See if we can find the CommandInterator
                CommandInterator iceCommandInterator = getIceCadIceApp().getIceCadCommandInterator();
                Solution solution = iceCommandInterator.getSolution();
                // The target .ice file is computed before the open. It is whatever
                // FileUtilities.removeExtension leaves of ORIGINAL_DOCUMENT, plus ".ice", made
                // absolute. It stays null when ORIGINAL_DOCUMENT is null or empty.
                File iceFile = (origDocument != null && origDocument.length() > 0)
                        ? getIceFile(origDocument).getAbsoluteFile() : null;

                // Open the ICE file
                CommandModule iceCM = CommandModule.getInstance(solution);
                // On this branch the open's result is only reported back. The Solution below is
                // repointed whenever an original document was given, whatever the open returned.
                boolean result = iceCM.executeOpenCommand(iceCommandInterator, new File(iceFilename), true, true);

                // Point the solution at the ICE file derived from the original document
                if (iceFile != null) {
                    // The path is stored as the parent directory and the name as the bare file
                    // name including ".ice". The views' titles then show that file name.
                    solution.setIceFilePath(iceFile.getParentFile().getAbsolutePath());
                    solution.setIceFileName(iceFile.getName());
                    IceApp.setTitleOnAllViews(iceFile.getName());
                }

                response.putBoolean(SUCCESS, result);
            }
            else {
                // The exception reaches the caller, and SUCCESS is never put into the response.
                throw new IllegalArgumentException("Cannot load without ICE filename");
            }
        }
        else {
            String iceFilename = request.getString(ICE_FILENAME);

            if (iceFilename != null && iceFilename.length() > 0) {
                /*
                 * Once the ICEcad legacy file is opened, a Shutdown hook is added to delete the file if the ICEBox goes down
                 * abnormally.
                 */
                try {
                    // The hook is registered before the open, so the file is already registered
                    // for deletion on abnormal shutdown even if the open throws.
                    IceCadFileConversionCleanupShutdownHook.getInstance().add(iceFilename);

                    // This stays true only for the duration of the open. The finally block clears
                    // it on every exit, including exceptions.
                    getIceCadIceApp().setLoadingLegacyFile(true);

                    // See if we can find the CommandInterator
                    CommandInterator iceCommandInterator = getIceCadIceApp().getIceCadCommandInterator();
                    CommandModule iceCM = CommandModule.getInstance(iceCommandInterator.getSolution());
                    boolean result = iceCM.executeOpenCommand(iceCommandInterator, new File(iceFilename), true, true);

                    // Solution renaming happens only after a successful open. A failed open just
                    // reports false.
                    if (result) {
                        // Ensure the ICEBox knows the Solution was opened from ICEcad
                        getIceCadIceApp().getSolution().setIceCadSolution(true, true);

                        // Update the file, as it is now no longer an ICEcad legacy file
                        String origDocument = request.getString(ORIGINAL_DOCUMENT);
                        if (origDocument != null && origDocument.length() > 0) {
                            File f = new File(origDocument);
                            // The id is the original document's file name minus its extension, as
                            // IceFileUtilities.removeFileExtension strips it. That single value
                            // becomes the Solution's file name, its id and the view title.
                            String id = IceFileUtilities.removeFileExtension(f.getName());
                            getIceCadIceApp().getSolution().setIceFileName(id);
                            // The ICE path is cleared while the original document's parent
                            // directory is stored as the "FilePath" property instead.
                            getIceCadIceApp().getSolution().setIceFilePath(null);
                            getIceCadIceApp().getSolution().setId(id);
                            IceBoxProperties.setProperty("FilePath", f.getParent());

                            IceApp.setTitleOnAllViews(id);
                        }
                    }

                    response.putBoolean(SUCCESS, result);
                }
                finally {
                    // Runs even when the hook registration or the open throws, so the
                    // legacy-loading flag cannot stay set.
                    getIceCadIceApp().setLoadingLegacyFile(false);
                }
            }
            else {
                throw new IllegalArgumentException("Cannot load without ICE filename");
            }
        }
    }

    /**
     * Derives the corresponding ICE File from the specified path.
     * 
     * @param path
     *        File path.
     * @return File.
     */
    private static final File getIceFile(final String path) {
        // Same derivation as used above: the extension is stripped from the full path and ".ice"
        // is appended, keeping the directory.
        String id = FileUtilities.removeExtension(path);
        File f = new File(id + ICE_FILE_EXTENSION);
        return f;
    }

    @Override
    public String getType() {
        return MessageCreateableType.LOAD_ICE.toString();
    }
}
