/*
 * Requests a remote experience session and returns whether it succeeded. It first checks the
 * license signature, then builds an INIT_EXP message with the file name, the private flag, the
 * license data and the local host's MAC address. That message goes through the class's own proxy
 * rather than a scene-graph base class. A true OK reply stores the remote composite address, the
 * experience code and the layout id in IceApp static fields. The transmitter is kept only to tell
 * a closed connection apart from a real failure.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.swing.JOptionPane;

import net.lanmerex.IceApp;
import net.lanmerex.LicenseUtility;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.licensing.IceLicense;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvoker;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class InitializeExperienceCommandInvoker extends AbstractCommandInvoker {
    private static final String TYPE = "INIT_EXP";
    private static final String FILENAME_KEY = "F_NAME";
    private static final String GEOMETRY_SOURCE_ID_KEY = "GS_ID";
    private static final String PRIVATE_EXPERIENCE_KEY = "P";
    private final RemoteSceneGraphTransmitter transmitter;

    public InitializeExperienceCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(true);
        transmitter = remoteSceneGraphTransmitter;
    }

    public boolean intializeExperience(IceLicense license, String filename, boolean privateExp)
    {
        try
        {
            // An AgentVersionException shows an error dialog on the main panel and then throws
            // IllegalStateException, so no message goes out.
            LicenseUtility.requireSignatureOrThrow(license);
        }
        catch (LicenseUtility.AgentVersionException e)
        {
            IceOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), "Incorrect ICEagent version. Please re-install ICE or contact our info team.",
                    "ICEreality Error",
                    JOptionPane.ERROR_MESSAGE);
            throw new IllegalStateException("Incorrect ICEagent version when connecting to ICEreality", e);
        }
        final MessageData data = new MessageData();
        data.putString(FILENAME_KEY, filename);
        data.putBoolean(PRIVATE_EXPERIENCE_KEY, privateExp);
        LicenseUtility.putIceLicense(data, license);

        try
        {
            // The MAC address comes from the interface bound to the local host address. If there
            // is no such interface, or it has no hardware address, the method throws instead of
            // sending.
            final NetworkInterface networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
            final byte[] hardwareAddress = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (hardwareAddress == null)
            {
                throw new IllegalStateException("Error querying MAC address");
            }
            final StringBuilder builder = new StringBuilder();

            for (int i = 0; i < hardwareAddress.length; i++)
            {
                // Each byte prints as two uppercase hex digits, joined by dashes with none after
                // the last byte; bytes 0x0A and 0x1B give 0A-1B. Because %02X formats a Byte using
                // eight bits, a negative byte such as -1 prints as FF.
                builder.append(String.format("%02X%s", hardwareAddress[i], (i < hardwareAddress.length - 1) ? "-" : ""));
            }
            data.putString(GEOMETRY_SOURCE_ID_KEY, builder.toString());
        }
        catch (SocketException e)
        {
            throw new IllegalStateException("Error querying MAC address", e);
        }
        catch (UnknownHostException e)
        {
            throw new IllegalStateException("Error querying MAC address", e);
        }

        try
        {
            final MessageData result = getProxy().invoke(data);
            // A reply without an OK flag counts as success and leaves the IceApp fields untouched.
            if (!result.containsBoolean("OK"))
            {
                return true;
            }
            final boolean success = result.getBoolean("OK");
            // On a true OK, the reply's IP, PORT, CODE and LAYOUT are copied into IceApp statics
            // before true is returned.
            if (success)
            {
                IceApp.REMOTE_COMPOSITE_IP = result.getString("IP");
                IceApp.REMOTE_COMPOSITE_PORT = result.getInt("PORT");
                // set code
                IceApp.EXPERIENCE_CODE = result.getInt("CODE");
                // set layout id
                IceApp.LAYOUT_ID = result.getString("LAYOUT");
            }
            return success;
        }
        catch (CommandInvokeException e)
        {
            // An invoke failure after the transmitter has closed is reported as true rather than
            // raised; while the transmitter is still open, the failure is wrapped in
            // IllegalStateException.
            if (transmitter.isClosed())
            {
                return true;
            }
            else
            {
                throw new IllegalStateException("Error executing command " + getType(), e);
            }
        }
    }

    @Override public String getType(){
        return TYPE;
    }
}
