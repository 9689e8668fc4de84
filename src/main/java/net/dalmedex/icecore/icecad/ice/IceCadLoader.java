package net.dalmedex.icecore.icecad.ice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.LogUtilities;
import net.dalmedex.icecore.icecad.ice.dialog.CannotConnectCadDialog;
import net.dalmedex.icecore.icecad.ice.exception.IceCadLoadAbortedException;
import net.dalmedex.icecore.icecad.ice.exception.IceCadLoadException;
import net.dalmedex.icecore.icecad.ice.util.AutoCADMajorMinorVersion;
import net.dalmedex.icecore.icecad.ice.util.IceCadResourceUtil;

import org.apache.log4j.Logger;

/**
 * Loads ICEcad.dll into AutoCAD.
 */
public class IceCadLoader {
    /** Named pipe used by ICEbox to read data from the loader */
    private static final String PIPE_IN_NAME = "\\\\.\\pipe\\ICE_CAD_LOADER_B";

    /** Named pipe used by ICEbox to write data to the loader */
    private static final String PIPE_OUT_NAME = "\\\\.\\pipe\\ICE_CAD_LOADER_A";

    /** Path of the ICEcad dll within the version resources */
    private static final String ICECAD_DLL_PATH = "/ICEcad.dll";

    /** The ICEcad properties file location. */
    private static final File ICE_CAD_PROPS = new File(
            "resources\\IceCad\\dlls\\ICEcad.properties");

    /** The ICEcad logger configuration file location. */
    private static final File ICE_CAD_LOGGER_CONFIG = new File(
            "resources\\IceCad\\dlls\\icecad_log4net.config");

    /** Message returned by ICEcad over the pipe when ICEcad has been loaded into AutoCAD */
    private static final String ICE_CAD_READY_MSG = "ICECAD_READY";

    /** The out message for the properties line to set the properties in ICEcad */
    private static final String PROPERTIES_LINE_PREFIX = "PROPERTIES:";

    /** Reference to the current ICEcad app instance */
    private final IceCadIceApp iceCadIceApp;

    /** Reading data from the pipe into Ice */
    private final File inPipe;

    /** Writing data to the loader from Ice */
    private final File outPipe;

    /** The logger */
    private static final Logger LOG = Logger.getLogger(IceCadLoader.class);

    /**
     * Constructs an instance of IceCadLoader.
     *
     * @param iceCadIceApp the icecad Ice App
     */
    public IceCadLoader(IceCadIceApp iceCadIceApp) {
        // Only path objects are created here. The pipes are opened in load, and a new open is
        // tried on each retry.
        this.iceCadIceApp = iceCadIceApp;
        this.inPipe = new File(PIPE_IN_NAME);
        this.outPipe = new File(PIPE_OUT_NAME);
    }

    /**
     * Load ICEcad into AutoCAD.
     *
     * @return true if ICEcad was loaded successfully.
     * @throws IceCadLoadException        if there was an error loading ICEcad.
     * @throws IceCadLoadAbortedException if the user chose not to retry connecting
     * @throws IOException                if there was an error from the pipes
     */
    public boolean load() throws IceCadLoadException, IceCadLoadAbortedException, IOException {
        LOG.info("Loading ICEcad into AutoCAD");
        int count = 0;
        boolean success = false;
        BufferedReader reader = null;
        BufferedWriter writer = null;

        try {
            // Each FileNotFoundException, meaning a pipe could not be opened, asks the user
            // whether to retry. The loop runs until both pipes open or the user declines, which
            // throws the abort exception.
            while (!success) {
                try {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(inPipe)));
                    writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outPipe)));
                    success = true;

                } catch (FileNotFoundException e) {
                    if (!new CannotConnectCadDialog(iceCadIceApp.getPluginInstaller().getPluginInstalledIn()).isRetry()) {
                        throw new IceCadLoadAbortedException();
                    }
                } finally {
                    // If the reader opened but the writer failed, the reader is closed before the
                    // next attempt, so retries do not leave pipe handles open.
                    if (!success) {
                        close(reader);
                        close(writer);
                    }
                }
            }
            return doLoad(reader, writer);
        } finally {
            // Closes both streams after the exchange, whether it succeeded or threw. Closing an
            // already closed stream has no effect, so the double close on the abort path is
            // harmless.
            close(reader);
            close(writer);
        }
    }

    private boolean doLoad(BufferedReader reader, BufferedWriter writer) throws IceCadLoadException, IOException {
        // the first line from the loader is the AutoCAD version
        final String versionString = reader.readLine();
        LOG.info("ICEcad loader connecting to AutoCAD " + versionString);

        AutoCADMajorMinorVersion version = parseAutoCADVersion(versionString);
        // Set before the dll is resolved because the dll location depends on the version. It stays
        // set even if the ready message does not arrive.
        iceCadIceApp.setVersion(version);

        // The loader reads six lines in this fixed order: properties, dll path, properties file,
        // log directory, log file name, logger config. Reordering them breaks the exchange.
        writer.write(PROPERTIES_LINE_PREFIX + getProperties());
        writer.newLine();

        File iceCadDllLocation = getIceCadDllLocation(version);
        LOG.info("ICEcad loader loading dll " + iceCadDllLocation.getAbsolutePath());
        writer.write(iceCadDllLocation.getAbsolutePath());
        writer.newLine();
        writer.write(ICE_CAD_PROPS.getAbsolutePath());
        writer.newLine();
        writer.write(LogUtilities.getLogDirectory());
        writer.newLine();
        writer.write(LogUtilities.getLogFileName());
        writer.newLine();
        writer.write(ICE_CAD_LOGGER_CONFIG.getAbsolutePath());
        writer.newLine();
        // Without the flush the lines could sit in the buffer while readLine below waits for a
        // reply.
        writer.flush();

        String result = reader.readLine();
        LOG.info("Received from ICEcad startup: " + result);
        // Only an exact ICECAD_READY line counts as success. Any other text, or a null line from a
        // closed pipe, returns false.
        return ICE_CAD_READY_MSG.equals(result);

    }


    /**
     * @return Properties to be sent to ICEcad as a string.
     */
    private String getProperties() {
        StringBuilder properties = new StringBuilder();

        // A single key is sent. Its value comes from the debug bundle and falls back to the empty
        // default when unset.
        properties.append("messaging.serialization=");
        properties.append(IceApp.getPropertyValue(IceApp.DEBUG_RESOURCE_BUNDLE, "debug.icecad.messaging.serialization", ""));

        return properties.toString();
    }

    /**
     * Close the closeable object.
     *
     * @param closeable Closeable object.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // Logged rather than thrown so that cleanup inside finally blocks never hides the
                // exception already in flight.
                LOG.warn("Error closing stream", e);
            }
        }
    }

    private AutoCADMajorMinorVersion parseAutoCADVersion(final String versionString) throws IceCadLoadException {
        AutoCADMajorMinorVersion version = null;
        for (AutoCADMajorMinorVersion iAutoCADVersion : AutoCADMajorMinorVersion.values()) {
            // Requires an exact string match against each supported version's major/minor text.
            // The first match wins.
            if (iAutoCADVersion.getMajMinVersion().equals(versionString)) {
                version = iAutoCADVersion;
                break;
            }
        }

        // An unknown or missing version stops the load before any path is written to the loader.
        if (version == null) {
            throw new IceCadLoadException("Unsupported AutoCAD version: " + versionString);
        }
        return version;
    }

    private File getIceCadDllLocation(AutoCADMajorMinorVersion version) {
        return IceCadResourceUtil.getIceCadResourceFile(version, ICECAD_DLL_PATH);
    }
}
